/*
 * Handles the sign-up screen's verification button, which does one of two things. While
 * getFidToken returns an empty string, a click signs in with the typed code, or shows a toast when
 * the field is empty. Once that token is set, a click requests the activation code again.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import app.ui.UiUtils;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.SignUp;

public class OtpVerifyClickListener implements View.OnClickListener {
    public final SignUp signUp;
    public OtpVerifyClickListener(SignUp pReference) {
        signUp = pReference;
    }
    @Override
    public void onClick(View cView) {
        if (SignUp.getFidToken(signUp).equals("")) {
            String loTxtCode = SignUp.getActivationCodeField(signUp).getText().toString();
            if (loTxtCode.equals("")) {
                UiUtils.showToast(signUp, R.string.ErrOTPEmpty, signUp, Toast.LENGTH_LONG);
            } else if(!SignUp.getVerificationId(signUp).equals("")) {
                SignUp.signInWithCode(signUp, loTxtCode);
            }
        } else {
            SignUp.triggerSendActivationCode(signUp);
        }
    }
}
