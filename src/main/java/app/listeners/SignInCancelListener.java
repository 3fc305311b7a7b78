/*
 * Cancels the dialog whose button was clicked, which also runs that dialog's cancel listener if
 * one is set.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.SignIn;

public class SignInCancelListener implements DialogInterface.OnClickListener {

    public SignInCancelListener(SignIn signIn) {}

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
