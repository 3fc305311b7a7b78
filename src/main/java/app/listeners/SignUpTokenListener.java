package app.listeners;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.SignUp;

public class SignUpTokenListener implements c.c.a.a.m.e_2<c.c.b.b.q> {

    public final SignUpTokenRequest pending;

    @Override
    public void onComplete(c.c.a.a.m.k<c.c.b.b.q> task) {

        // On success the token is stored before the activation code send is triggered. On failure
        // an error dialog is shown and nothing is sent.
        if(task.d()){
            // Success
            SignUp.setFidToken(pending.signUp, task.b().a);
            SignUp.triggerSendActivationCode(pending.signUp);
        }
        else{
            // Error
            SignUp.showErrorDialogStatic(pending.signUp, pending.signUp.getResources().getString(R.string.ErrFIDInvalid));
        }
    }

    public SignUpTokenListener(SignUpTokenRequest pending){
        this.pending = pending;
    }
}
