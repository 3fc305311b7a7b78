/*
 * Sends a click on EditAccount's back control to EditAccount.runHandleBack, passing the screen it
 * was built with; the clicked view is ignored.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.EditAccount;

public class EditAccountBackListener implements View.OnClickListener {

    public final EditAccount account;

    public EditAccountBackListener(EditAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        EditAccount.runHandleBack(account);
    }
}
