/*
 * Calls the static SignUp.showPolicyDialog with the held screen; building and showing the dialog
 * are left entirely to SignUp.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.SignUp;

/**
 * Shows the privacy policy and terms in a dialog.
 */
public class SignUpPolicyListener implements View.OnClickListener {

    public final SignUp signUp;

    public SignUpPolicyListener(SignUp signUp) {
        this.signUp = signUp;
    }

    @Override
    public void onClick(View v) {
        SignUp.showPolicyDialog(signUp);
    }
}
