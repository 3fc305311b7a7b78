/*
 * Positive-button handler of an EditAccount dialog that hands control to
 * EditAccount.showPhoneActivation.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.EditAccount;

/**
 * Confirms the new phone number: its SMS code is asked for before the profile is saved.
 */
public class EditAccountConfirmListener implements DialogInterface.OnClickListener {

    public final EditAccount account;

    public EditAccountConfirmListener(EditAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is ignored, so any button given this listener starts the phone activation step.
        EditAccount.showPhoneActivation(account);
    }
}
