/*
 * Dialog button handler that opens the SignIn activity and then finishes ForgotPassword, so
 * pressing back from sign-in does not return to the password screen.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.lordedor.jakintat.ForgotPassword;
import com.lordedor.jakintat.SignIn;

public class ForgotPasswordSignInListener implements DialogInterface.OnClickListener {

    public final ForgotPassword password;

    public ForgotPasswordSignInListener(ForgotPassword password) {
        this.password = password;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent myIntent = new Intent(password, SignIn.class);
        password.startActivity(myIntent);
        password.finish();
    }
}
