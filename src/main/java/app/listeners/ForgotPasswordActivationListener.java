/*
 * Handles the activation button of ForgotPassword's SMS code step: with no ID token held it checks
 * the typed code through signInWithCode, otherwise it calls requestActivation again.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import app.ui.UiUtils;

import com.lordedor.jakintat.ForgotPassword;
import com.lordedor.jakintat.R;

public class ForgotPasswordActivationListener implements View.OnClickListener {

    public final ForgotPassword forgotPassword;

    public ForgotPasswordActivationListener(ForgotPassword forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    @Override
    public void onClick(View v) {
        // Without an ID token the typed code is checked first; with one, the sign-in request is
        // sent again.
        String fidToken = ForgotPassword.getFidToken(forgotPassword);
        // Unlike EditAccount's verify listener, a null token is handled here the same way as an
        // empty one.
        if (fidToken == null || fidToken.equals("")) {
            String code = ForgotPassword.getCodeInput(forgotPassword).getText().toString();
            // An empty code only shows the ErrOTPEmpty toast.
            if (code.equals("")) {
                UiUtils.showToast(forgotPassword, R.string.ErrOTPEmpty, forgotPassword, Toast.LENGTH_LONG);
            } else if (ForgotPassword.getVerificationId(forgotPassword) != null && !ForgotPassword.getVerificationId(forgotPassword).equals("")) {
                ForgotPassword.signInWithCode(forgotPassword, code);
            }
        } else {
            ForgotPassword.requestActivation(forgotPassword);
        }
    }
}
