/*
 * Sends a click on EditAccount's submit control to EditAccount.triggerValidateAndSave, which does
 * the checking and saving; the listener holds no state.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.EditAccount;

public class EditAccountSubmitListener implements View.OnClickListener {

    public final EditAccount account;

    public EditAccountSubmitListener(EditAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        EditAccount.triggerValidateAndSave(account);
    }
}
