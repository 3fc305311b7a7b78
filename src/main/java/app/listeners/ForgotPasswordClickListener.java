/*
 * Click handler on SignIn's forgot-password link.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lordedor.jakintat.ForgotPassword;
import com.lordedor.jakintat.SignIn;

/**
 * Opens the sign-in by SMS code and finishes SignIn; ForgotPassword starts SignIn again on Back.
 */
public class ForgotPasswordClickListener implements View.OnClickListener {

    public final SignIn signIn;

    public ForgotPasswordClickListener(SignIn signIn) {
        this.signIn = signIn;
    }

    @Override
    public void onClick(View v) {
        // ForgotPassword is started before SignIn is finished, so SignIn leaves the back stack
        // once the new screen is up.
        signIn.startActivity(new Intent(signIn, ForgotPassword.class));
        signIn.finish();
    }
}
