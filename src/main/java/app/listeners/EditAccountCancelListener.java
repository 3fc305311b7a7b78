/*
 * Negative-button handler of an EditAccount dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.EditAccount;

/**
 * Only cancels the dialog.
 */
public class EditAccountCancelListener implements DialogInterface.OnClickListener {

    /**
     * Kept but never read by onClick; the dialog passed in is what gets cancelled.
     */
    public final EditAccount account;

    public EditAccountCancelListener(EditAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
