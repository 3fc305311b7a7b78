/*
 * Hides SignIn's loading view on click; it is fetched through SignIn.getLoadingDialog and set GONE
 * so it stops covering the form.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.SignIn;

public class LoadingDismissListener implements View.OnClickListener {

    public final SignIn signIn;

    public LoadingDismissListener(SignIn signIn) {
        this.signIn = signIn;
    }

    @Override
    public void onClick(View v) {
        SignIn.getLoadingDialog(signIn).setVisibility(View.GONE);
    }
}
