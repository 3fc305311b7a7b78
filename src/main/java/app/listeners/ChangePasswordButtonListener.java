/*
 * Validates the two password fields of EditAccount. When they pass, it stores the value on the
 * screen and starts the screen's ChangePasswordTask. The checks run in order, and only the first
 * one that fails shows a toast.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import app.ui.UiUtils;

import com.lordedor.jakintat.EditAccount;
import com.lordedor.jakintat.R;

/**
 * Checks the new password as the registration does (letters and digits, both fields equal, at
 * least 5) and sends it.
 */
public class ChangePasswordButtonListener implements View.OnClickListener {

    public final EditAccount account;

    public ChangePasswordButtonListener(EditAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        // Every character outside A-Z, a-z and 0-9 is removed before the checks, so "ab c!12"
        // becomes "abc12", which is five characters and passes.
        String password = EditAccount.getPasswordField(account).getText().toString().replaceAll("[^A-Za-z0-9]", "").trim();
        String retypedPassword = EditAccount.getRetypePasswordField(account).getText().toString().replaceAll("[^A-Za-z0-9]", "").trim();
        if (password.equals("") || retypedPassword.equals("")) {
            UiUtils.showToast(account, R.string.ErrFormEmpty, account, Toast.LENGTH_LONG);
        } else if (!password.equals(retypedPassword)) {
            UiUtils.showToast(account, R.string.ErrPasswordMismatch, account, Toast.LENGTH_LONG);
        } else if (password.length() < 5) {
            UiUtils.showToast(account, R.string.ErrPasswordInvalid, account, Toast.LENGTH_LONG);
        } else {
            // The filtered value, not the raw field text, is what gets stored.
            EditAccount.setNewPassword(account, password);
            account.new ChangePasswordTask().execute();
        }
    }
}
