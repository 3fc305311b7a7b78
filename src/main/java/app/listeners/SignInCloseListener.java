/*
 * A dialog button that ends the sign-in screen. The SignIn it finishes is fixed at construction,
 * so each dialog's listener must be built with that screen.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.SignIn;

public class SignInCloseListener implements DialogInterface.OnClickListener {
    public final SignIn signIn;
    public SignInCloseListener(SignIn pReference) {
        signIn = pReference;
    }
    @Override
    public void onClick(DialogInterface cDialog, int cWhich) {
        // The dialog is cancelled first, then the sign-in screen itself is finished.
        cDialog.cancel();
        signIn.finish();
    }
}
