package app.listeners;

import android.widget.Toast;

import c.c.b.f_2;

import com.lordedor.jakintat.SignUp;

public class SignUpRequestCallback extends c.c.b.b.v.b_2
{
    public final SignUp signUp;

    public SignUpRequestCallback(SignUp signUp){
        super();
        this.signUp = signUp;
    }

    @Override
    public void a(String verificationId, c.c.b.b.v.a_2 token) {
        SignUp.setVerificationId(signUp, verificationId);
        SignUp.showWaitActivationDialogStatic(signUp);
    }

    @Override
    public void a(c.c.b.b.u credential) {

        String smsCode = credential.b;

        if(smsCode != null){
            SignUp.getActivationCodeField(signUp).setText(smsCode);
            SignUp.signInWithCode(signUp, smsCode);
        }
        else {
            SignUp.authenticateUser(signUp, credential);
        }
    }

    /**
     * The exception message is only shown as a long toast; no state changes.
     */
    @Override
    public void a(f_2 firebaseException) {

        Toast.makeText(
                signUp,
                firebaseException.getMessage(),
                Toast.LENGTH_LONG
        ).show();
    }
}
