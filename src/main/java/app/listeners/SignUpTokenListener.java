/*
 * Completion listener for a Firebase ID token request made on behalf of an AuthSuccessListener's
 * SignUp: on success the token is stored and the activation code is sent; on failure an
 * invalid-token error dialog appears.
 */
package app.listeners;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.SignUp;

public class SignUpTokenListener implements com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.GetTokenResult> {

    public final AuthSuccessListener pending;

    @Override
    public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.GetTokenResult> task) {

        if(task.isSuccessful()){
            // Success
            SignUp.setFidToken(pending.signUp, task.getResult().getToken());
            // Runs only after the token has been stored.
            SignUp.triggerSendActivationCode(pending.signUp);
        }
        else{
            // Error
            SignUp.showErrorDialogStatic(pending.signUp, pending.signUp.getResources().getString(R.string.ErrFIDInvalid));
        }
    }

    public SignUpTokenListener(AuthSuccessListener pending){
        this.pending = pending;
    }
}
