/*
 * Receives Firebase phone-verification events for the ForgotPassword screen and turns each one
 * into a step on that screen. A sent code stores the verification id, an automatic completion
 * signs in, and a failure shows the error. All screen access goes through ForgotPassword's static
 * helpers, with the held screen passed as an argument.
 */
package app.listeners;

import android.widget.Toast;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import com.lordedor.jakintat.ForgotPassword;

public class PhoneVerificationCallback extends PhoneAuthProvider.OnVerificationStateChangedCallbacks {

    public final ForgotPassword forgotPassword;

    public PhoneVerificationCallback(ForgotPassword forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    /**
     * Keeps the verification id for the typed code and shows the wait dialog.
     */
    @Override
    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
        ForgotPassword.setVerificationId(forgotPassword, verificationId);
        ForgotPassword.showWaitDialog(forgotPassword);
    }

    @Override
    public void onVerificationCompleted(PhoneAuthCredential credential) {
        // With a code, fills the field and signs in with it; otherwise signs in with the
        // credential directly.
        String smsCode = credential.getSmsCode();
        // getSmsCode is null when the number was verified without an SMS, as with instant
        // verification, so the credential itself is used instead.
        if (smsCode != null) {
            // The code is put in the field before sign-in, so the field shows the code that was
            // used.
            ForgotPassword.getCodeInput(forgotPassword).setText(smsCode);
            ForgotPassword.signInWithCode(forgotPassword, smsCode);
        } else {
            ForgotPassword.signInWithCredential(forgotPassword, credential);
        }
    }

    @Override
    public void onVerificationFailed(FirebaseException e) {
        // The exception's own message is shown as a long toast. No other state changes here.
        Toast.makeText(forgotPassword, e.getMessage(), Toast.LENGTH_LONG).show();
    }
}
