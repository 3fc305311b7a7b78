/*
 * Success callback of a Firebase instance-id request made for ForgotPassword.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

import com.lordedor.jakintat.ForgotPassword;

/**
 * Keeps the device's push token for the sign-in by SMS code.
 */
public class InstanceIdListener implements OnSuccessListener<InstanceIdResult> {

    public final ForgotPassword forgotPassword;

    public InstanceIdListener(ForgotPassword forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    @Override
    public void onSuccess(InstanceIdResult result) {
        // Only success is handled here; on failure setGcmToken is never called, and whatever token
        // ForgotPassword had stays as it was.
        ForgotPassword.setGcmToken(forgotPassword, result.getToken());
    }
}
