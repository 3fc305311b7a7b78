/*
 * Handles the resend control of EditAccount's SMS code step, sending a new code once the countdown
 * has run out.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.EditAccount;

public class EditAccountSendListener implements View.OnClickListener {

    public final EditAccount account;

    public EditAccountSendListener(EditAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        // Clicks during the countdown are ignored; at 0 the code is sent again and the resend
        // text hidden.
        if (EditAccount.getCountdownSeconds(account) == 0) {
            // The number comes from EditAccount.getPhone, so the new code goes to the number
            // already entered rather than one typed afresh.
            EditAccount.runSendSmsCode(account, EditAccount.getPhone(account));
            EditAccount.getResendText(account).setVisibility(View.GONE);
        }
    }
}
