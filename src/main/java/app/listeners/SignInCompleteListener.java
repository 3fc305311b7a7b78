/*
 * Receives the result of the phone-code sign-in started for ForgotPassword. On success it chains a
 * token request whose completion goes to ForgotPasswordTokenListener with the same screen.
 */
package app.listeners;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import com.lordedor.jakintat.ForgotPassword;

/**
 * After the phone code signs in, asks for the ID token that ForgotPasswordTokenListener sends to
 * the server. A refused code only shows the error.
 */
public class SignInCompleteListener implements OnCompleteListener<AuthResult> {

    public final ForgotPassword forgotPassword;

    public SignInCompleteListener(ForgotPassword forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // getIdToken(true) forces a fresh token rather than a cached one, taken from the user
            // that the sign-in has just set.
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new ForgotPasswordTokenListener(forgotPassword));
        } else {
            // The exception's own message is shown as a long toast, and nothing is retried.
            Toast.makeText(forgotPassword, task.getException().getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
