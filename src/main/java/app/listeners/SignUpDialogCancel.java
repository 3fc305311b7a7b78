/*
 * Dialog button listener that cancels its dialog; the SignUp argument is not stored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.SignUp;

public class SignUpDialogCancel implements DialogInterface.OnClickListener
{
    public SignUpDialogCancel(SignUp signUp) {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
