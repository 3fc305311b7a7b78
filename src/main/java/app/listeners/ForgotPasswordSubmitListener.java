/*
 * Forwards a click on whatever view it is attached to into ForgotPassword.submitPhoneNumber, for
 * the activity given at construction.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ForgotPassword;

public class ForgotPasswordSubmitListener implements View.OnClickListener {

    public final ForgotPassword password;

    public ForgotPasswordSubmitListener(ForgotPassword password) {
        this.password = password;
    }

    @Override
    public void onClick(View v) {
        ForgotPassword.submitPhoneNumber(password);
    }
}
