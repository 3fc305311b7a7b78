/*
 * Cancels the dialog whose button was clicked, which also fires that dialog's cancel listener if
 * one is set.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.ForgotPassword;

public class ForgotPasswordCancelListener implements DialogInterface.OnClickListener {

    public ForgotPasswordCancelListener(ForgotPassword password) {}

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
