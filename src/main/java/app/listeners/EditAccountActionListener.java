package app.listeners;

import android.view.View;

import com.lordedor.jakintat.EditAccount;

public class EditAccountActionListener implements View.OnClickListener {

    public final EditAccount account;

    public EditAccountActionListener(EditAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        EditAccount.runHandleBack(account);
    }
}
