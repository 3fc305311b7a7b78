/*
 * Moves from sign-in to registration: SignUp is started first and SignIn is finished right after,
 * so SignIn does not stay beneath it.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lordedor.jakintat.SignIn;
import com.lordedor.jakintat.SignUp;

/**
 * Opens the registration and finishes SignIn; SignUp starts SignIn again on Back.
 */
public class SignUpClickListener implements View.OnClickListener {

    public final SignIn signIn;

    public SignUpClickListener(SignIn signIn) {
        this.signIn = signIn;
    }

    @Override
    public void onClick(View v) {
        signIn.startActivity(new Intent(signIn, SignUp.class));
        signIn.finish();
    }
}
