/*
 * Hides EditAccount's loading layout when it is clicked, setting it GONE so it no longer covers
 * the screen or takes touches.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.EditAccount;

public class EditAccountHideListener implements View.OnClickListener {

    public final EditAccount account;

    public EditAccountHideListener(EditAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        EditAccount.getLoadingLayout(account).setVisibility(View.GONE);
    }
}
