package app.listeners;

import android.widget.Toast;

import c.c.b.f_2;

import com.lordedor.jakintat.EditAccount;

public class EditAccountCallback extends c.c.b.b.v.b_2 {

    public final EditAccount account;

    public EditAccountCallback(EditAccount account) {
        this.account = account;
    }

    /**
     * Shows the exception's message as a long toast.
     */
    @Override
    public void a(f_2 e) {
        Toast.makeText(account, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Keeps the verification id for code entry and shows the wait dialog.
     */
    @Override
    public void a(String verificationId, c.c.b.b.v.a_2 token) {
        EditAccount.setVerificationId(account, verificationId);
        EditAccount.runShowWaitDialog(account);
    }

    @Override
    public void a(c.c.b.b.u credential) {
        // With a code, fills the field and verifies it; otherwise signs in with the credential
        // directly.
        String smsCode = credential.b;
        if (smsCode != null) {
            EditAccount.getCodeField(account).setText(smsCode);
            EditAccount.verifyCode(account, smsCode);
        } else {
            EditAccount.signInWithCredential(account, credential);
        }
    }
}
