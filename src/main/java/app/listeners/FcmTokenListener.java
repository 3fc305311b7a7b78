/*
 * Success callback for a Firebase instance-id request, shared by SignIn and SignUp: the
 * constructor used decides which screen's setGcmToken receives the token.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

import com.lordedor.jakintat.SignIn;
import com.lordedor.jakintat.SignUp;

/**
 * Keeps the device's push token on the screen that asked for it (SignIn or SignUp).
 */
public class FcmTokenListener implements OnSuccessListener<InstanceIdResult> {

    /**
     * Exactly one of these two is non-null, according to the constructor called.
     */
    public final SignIn signIn;
    public final SignUp signUp;

    public FcmTokenListener(SignIn signIn) {
        this.signIn = signIn;
        this.signUp = null;
    }

    public FcmTokenListener(SignUp signUp) {
        this.signIn = null;
        this.signUp = signUp;
    }

    @Override
    public void onSuccess(InstanceIdResult result) {
        if (signIn != null) {
            SignIn.setGcmToken(signIn, result.getToken());
        } else {
            SignUp.setGcmToken(signUp, result.getToken());
        }
    }
}
