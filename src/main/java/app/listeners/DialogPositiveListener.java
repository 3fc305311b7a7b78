/*
 * Positive button of a SignIn dialog. It opens ForgotPassword and finishes SignIn, so going back
 * from the code screen does not return to the sign-in form.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.lordedor.jakintat.ForgotPassword;
import com.lordedor.jakintat.SignIn;

/**
 * "Yes" on the server's question after a refused sign-in: sign in by SMS code instead.
 */
public class DialogPositiveListener implements DialogInterface.OnClickListener {

    public final SignIn signIn;

    public DialogPositiveListener(SignIn signIn) {
        this.signIn = signIn;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        signIn.startActivity(new Intent(signIn, ForgotPassword.class));
        signIn.finish();
    }
}
