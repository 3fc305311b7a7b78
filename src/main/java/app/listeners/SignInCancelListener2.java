package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.SignIn;

public class SignInCancelListener2 implements DialogInterface.OnClickListener {
    public final SignIn signIn;
    public SignInCancelListener2(SignIn pReference) {
        signIn = pReference;
    }
    @Override
    public void onClick(DialogInterface cDialog, int cWhich) {
        // The dialog is cancelled first, then the sign-in screen itself is finished.
        cDialog.cancel();
        signIn.finish();
    }
}
