/*
 * Drives the resend countdown on EditAccount by reposting itself on the activity's handler every
 * second, until the shared seconds counter reaches zero.
 */
package app.listeners;

import android.widget.TextView;

import com.lordedor.jakintat.EditAccount;
import com.lordedor.jakintat.R;

public class EditAccountResendTimer implements Runnable {

    public final EditAccount account;

    public EditAccountResendTimer(EditAccount account) {
        this.account = account;
    }

    // Counts the resend delay down once per second and shows the remaining seconds.
    @Override
    public void run() {
        // At zero, the repost chain stops, any pending post of this runnable is removed, and the
        // plain resend text returns in opaque black.
        if (EditAccount.getCountdownSeconds(account) == 0) {
            EditAccount.getHandler(account).removeCallbacks(this);
            EditAccount.getResendText(account).setTextColor(0xFF000000);
            EditAccount.getResendText(account).setText(account.getResources().getString(R.string.EditAccountXMLTVResend));
        } else {
            // The decrement happens before the display. Starting from 3, the label reads "(2)",
            // "(1)" and "(0)", and the next tick restores the plain text.
            EditAccount.setCountdownSeconds(account, EditAccount.getCountdownSeconds(account) - 1);
            EditAccount.getHandler(account).postDelayed(this, 1000);
            EditAccount.getResendText(account).setText(String.format("%s (%s)", account.getResources().getString(R.string.EditAccountXMLTVResend), String.valueOf(EditAccount.getCountdownSeconds(account))));
        }
    }
}
