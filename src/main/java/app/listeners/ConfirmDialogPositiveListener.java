/*
 * Dialog button on EditAccount that starts Setting and finishes EditAccount. No account data is
 * written on this path.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.lordedor.jakintat.EditAccount;
import com.lordedor.jakintat.Setting;

/**
 * Leaves the unconfirmed phone change: back to Setting, nothing saved.
 */
public class ConfirmDialogPositiveListener implements DialogInterface.OnClickListener {

    public final EditAccount account;

    public ConfirmDialogPositiveListener(EditAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        account.startActivity(new Intent(account, Setting.class));
        // Finishing removes EditAccount from the back stack, so going back from Setting does not
        // return to the edit.
        account.finish();
    }
}
