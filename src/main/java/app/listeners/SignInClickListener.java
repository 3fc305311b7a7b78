/*
 * Calls the static SignIn.validateAndSignIn with the held screen; the listener keeps no state and
 * ignores which view was clicked.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.SignIn;

/**
 * Forwards the sign-in button to SignIn.validateAndSignIn, which holds all checks.
 */
public class SignInClickListener implements View.OnClickListener {

    public final SignIn signIn;

    public SignInClickListener(SignIn signIn) {
        this.signIn = signIn;
    }

    @Override
    public void onClick(View v) {
        SignIn.validateAndSignIn(signIn);
    }
}
