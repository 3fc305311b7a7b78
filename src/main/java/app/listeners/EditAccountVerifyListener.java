/*
 * Handles the verify button of EditAccount's SMS code step, choosing by whether an ID token is
 * already held between checking the typed code and resending the profile.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import app.ui.UiUtils;

import com.lordedor.jakintat.EditAccount;
import com.lordedor.jakintat.R;

public class EditAccountVerifyListener implements View.OnClickListener {

    public final EditAccount account;

    public EditAccountVerifyListener(EditAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        // Without an ID token the typed code is checked first; with one, the profile is sent
        // again.
        if (EditAccount.getFidToken(account).equals("")) {
            String code = EditAccount.getCodeField(account).getText().toString();
            // An empty code only shows the ErrOTPEmpty toast; verifyCode is not called.
            if (code.equals("")) {
                UiUtils.showToast(account, R.string.ErrOTPEmpty, account, Toast.LENGTH_LONG);
            } else if (EditAccount.getVerificationId(account) != null && !EditAccount.getVerificationId(account).equals("")) {
                EditAccount.verifyCode(account, code);
            }
        } else {
            EditAccount.runGenerateActivationCode(account);
        }
    }
}
