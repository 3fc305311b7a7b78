/*
 * Receives the result of a Firebase ID-token request made for ForgotPassword, then either stores
 * the token and calls requestActivation, or shows the ErrFIDInvalid message.
 */
package app.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;

import com.lordedor.jakintat.ForgotPassword;
import com.lordedor.jakintat.R;

public class ForgotPasswordTokenListener implements OnCompleteListener<GetTokenResult> {

    public final ForgotPassword forgotPassword;

    public ForgotPasswordTokenListener(ForgotPassword forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    @Override
    public void onComplete(Task<GetTokenResult> task) {
        // The token is stored before the sign-in request; without it only the error shows.
        if (task.isSuccessful()) {
            // Stored first: ForgotPasswordActivationListener reads it back to decide whether a
            // later click resends the request instead of checking a code.
            ForgotPassword.setFidToken(forgotPassword, task.getResult().getToken());
            ForgotPassword.requestActivation(forgotPassword);
        } else {
            // getResult is not touched on failure, since a failed Task throws from it.
            ForgotPassword.showMessageDialog(forgotPassword, forgotPassword.getResources().getString(R.string.ErrFIDInvalid));
        }
    }
}
