/*
 * Positive-button handler of SignUp's exit dialog.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.lordedor.jakintat.SignIn;
import com.lordedor.jakintat.SignUp;

/**
 * Leaves the code step of the registration: back to SignIn.
 */
public class ExitDialogPositiveListener implements DialogInterface.OnClickListener {

    public final SignUp signUp;

    public ExitDialogPositiveListener(SignUp signUp) {
        this.signUp = signUp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // SignIn is started before SignUp finishes; finishing SignUp drops the partly filled
        // registration from the back stack.
        signUp.startActivity(new Intent(signUp, SignIn.class));
        signUp.finish();
    }
}
