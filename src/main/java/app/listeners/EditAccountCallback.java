/*
 * Relays phone-number verification events from Firebase to EditAccount. A failure shows the error
 * message in a long toast. A sent code stores the verification id before showing the wait dialog.
 * A completed verification either goes through the SMS code or signs in with the credential
 * directly.
 */
package app.listeners;

import android.widget.Toast;

import com.google.firebase.FirebaseException;

import com.lordedor.jakintat.EditAccount;

public class EditAccountCallback extends com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks {

    public final EditAccount account;

    public EditAccountCallback(EditAccount account) {
        this.account = account;
    }

    @Override
    public void onVerificationFailed(FirebaseException e) {
        Toast.makeText(account, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCodeSent(String verificationId, com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken token) {
        EditAccount.setVerificationId(account, verificationId);
        EditAccount.runShowWaitDialog(account);
    }

    @Override
    public void onVerificationCompleted(com.google.firebase.auth.PhoneAuthCredential credential) {
        String smsCode = credential.getSmsCode();
        // Firebase leaves the SMS code null when a number is verified without an SMS, so the
        // credential is used as is.
        if (smsCode != null) {
            EditAccount.getCodeField(account).setText(smsCode);
            EditAccount.verifyCode(account, smsCode);
        } else {
            EditAccount.signInWithCredential(account, credential);
        }
    }
}
