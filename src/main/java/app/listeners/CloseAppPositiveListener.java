package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.SignIn;

/**
 * Closes the app from the sign-in screen.
 */
public class CloseAppPositiveListener implements DialogInterface.OnClickListener {

    public final SignIn signIn;

    public CloseAppPositiveListener(SignIn signIn) {
        this.signIn = signIn;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        signIn.finish();
    }
}
