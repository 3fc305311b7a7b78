package app.listeners;

import android.view.View;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.SignUp;

public class OtpVerifyClickListener implements View.OnClickListener {
    public final SignUp signUp;
    public OtpVerifyClickListener(SignUp pReference) {
        signUp = pReference;
    }
    @Override
    public void onClick(View cView) {
        // An empty fid token selects code verification, and any other token makes the click resend
        // the activation code.
        if (SignUp.getFidToken(signUp).equals("")) {
            String loTxtCode = SignUp.getActivationCodeField(signUp).getText().toString();
            if (loTxtCode.equals("")) {
                app.ui.UiUtils.showToast(signUp, R.string.ErrOTPEmpty, signUp, 1);
            } else if(!SignUp.getVerificationId(signUp).equals("")) {
                SignUp.signInWithCode(signUp, loTxtCode);
            }
        } else {
            SignUp.triggerSendActivationCode(signUp);
        }
    }
}
