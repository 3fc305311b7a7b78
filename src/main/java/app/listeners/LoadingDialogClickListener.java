/*
 * Hides ForgotPassword's loading view when it is clicked; the view comes from
 * ForgotPassword.getLoadingDialog and is set GONE so the screen beneath can be used again.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ForgotPassword;

public class LoadingDialogClickListener implements View.OnClickListener {

    public final ForgotPassword forgotPassword;

    public LoadingDialogClickListener(ForgotPassword forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    @Override
    public void onClick(View v) {
        ForgotPassword.getLoadingDialog(forgotPassword).setVisibility(View.GONE);
    }
}
