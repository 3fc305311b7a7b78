/*
 * Completion callback of a Firebase phone sign-in for SignUp. On success it asks for an ID token
 * and hands that token task to SignUpTokenListener, which gets this object and through it the
 * SignUp screen.
 */
package app.listeners;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import com.lordedor.jakintat.SignUp;

/**
 * After the phone code signs in, asks for the ID token that SignUpTokenListener passes to the
 * registration. A refused code only shows the error.
 */
public class AuthSuccessListener implements OnCompleteListener<AuthResult> {

    public final SignUp signUp;

    public AuthSuccessListener(SignUp signUp) {
        this.signUp = signUp;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // Passing true forces a fresh token rather than a cached one.
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new SignUpTokenListener(this));
        } else {
            Toast.makeText(signUp, task.getException().getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
