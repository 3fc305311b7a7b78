/*
 * Firebase Auth phone verification callbacks for SignUp: a sent code stores its verification id
 * and shows the wait dialog, an auto-verified credential signs in, and a failure shows the
 * exception message as a toast.
 */
package app.listeners;

import android.widget.Toast;

import com.google.firebase.FirebaseException;

import com.lordedor.jakintat.SignUp;

public class SignUpRequestCallback extends com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks
{
    public final SignUp signUp;

    public SignUpRequestCallback(SignUp signUp){
        super();
        this.signUp = signUp;
    }

    @Override
    public void onCodeSent(String verificationId, com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken token) {
        SignUp.setVerificationId(signUp, verificationId);
        SignUp.showWaitActivationDialogStatic(signUp);
    }

    @Override
    public void onVerificationCompleted(com.google.firebase.auth.PhoneAuthCredential credential) {

        String smsCode = credential.getSmsCode();

        // When the SMS code is known it is shown in the activation field and used to sign in;
        // otherwise the credential itself is used.
        if(smsCode != null){
            SignUp.getActivationCodeField(signUp).setText(smsCode);
            SignUp.signInWithCode(signUp, smsCode);
        }
        else {
            SignUp.signInWithCredentialStatic(signUp, credential);
        }
    }

    @Override
    public void onVerificationFailed(FirebaseException firebaseException) {

        // Long toast carrying Firebase's own message text.
        Toast.makeText(
                signUp,
                firebaseException.getMessage(),
                Toast.LENGTH_LONG
        ).show();
    }
}
