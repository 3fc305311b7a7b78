/*
 * Receives the result of the code sign-in started from EditAccount. On success it chains a token
 * request whose completion goes to EditAccountTokenListener with the same screen.
 */
package app.listeners;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import com.lordedor.jakintat.EditAccount;

/**
 * After the code for the new phone signs in, asks for the ID token that EditAccountTokenListener
 * sends with the profile. A refused code only shows the error.
 */
public class SignInSuccessListener implements OnCompleteListener<AuthResult> {

    public final EditAccount account;

    public SignInSuccessListener(EditAccount account) {
        this.account = account;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // getIdToken(true) forces a fresh token rather than a cached one, taken from the user
            // that the sign-in has just set.
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new EditAccountTokenListener(account));
        } else {
            // The exception's message is shown as a long toast on EditAccount, and nothing is
            // retried.
            Toast.makeText(account, task.getException().getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
