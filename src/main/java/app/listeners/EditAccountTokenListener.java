/*
 * Receives the result of a Firebase ID-token request made for EditAccount, then either continues
 * with runGenerateActivationCode or shows an error dialog.
 */
package app.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;

import com.lordedor.jakintat.EditAccount;
import com.lordedor.jakintat.R;

public class EditAccountTokenListener implements OnCompleteListener<GetTokenResult> {

    public final EditAccount account;

    public EditAccountTokenListener(EditAccount account) {
        this.account = account;
    }

    @Override
    public void onComplete(Task<GetTokenResult> task) {
        // The token is stored before the profile is sent; without it only the error shows.
        if (task.isSuccessful()) {
            // getResult is read only inside the success branch, because on a failed Task it throws
            // instead of returning a result.
            EditAccount.setFidToken(account, task.getResult().getToken());
            EditAccount.runGenerateActivationCode(account);
        } else {
            // The message is the ErrFIDInvalid string resource, resolved through the screen's own
            // resources.
            EditAccount.showErrorDialog(account, account.getResources().getString(R.string.ErrFIDInvalid));
        }
    }
}
