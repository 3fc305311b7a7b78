/*
 * Submit button of the registration screen: it keeps the SignUp given at construction and passes
 * it to the static validation on every click.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.SignUp;

public class SignUpSubmitListener implements View.OnClickListener {
    public final SignUp signUp;
    public SignUpSubmitListener(SignUp pReference) {
        signUp = pReference;
    }
    @Override
    public void onClick(View cView) {
        // All checks live in SignUp.runValidation, and this listener only forwards the click.
        SignUp.runValidation(signUp);
    }
}
