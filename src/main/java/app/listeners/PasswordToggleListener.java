/*
 * Toggles the SignIn password field between masked and plain text on each click. It keeps the
 * screen's passwordShown flag, the field's input type and the eye icon in step.
 */
package app.listeners;

import android.text.InputType;
import android.view.View;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.SignIn;

public class PasswordToggleListener implements View.OnClickListener {
    public final SignIn signIn;
    public PasswordToggleListener(SignIn pReference) {
        signIn = pReference;
    }
    @Override
    public void onClick(View cView) {
        // Any exception during the toggle is caught and dropped.
        try {
            // The passwordShown field is the visibility flag: 0 means the password is masked and 1
            // means it is shown.
            if (SignIn.getPasswordShown(signIn) == 0) {
                SignIn.setPasswordShown(signIn, 1);
                // Plain TYPE_CLASS_TEXT has no password variation, so the characters are shown.
                SignIn.getPasswordField(signIn).setInputType(InputType.TYPE_CLASS_TEXT);
                SignIn.getShowPasswordButton(signIn).setImageResource(R.drawable.ic_visibility_on);
                // The cursor is placed after the last character, for example at offset 8 for an
                // eight-character password, so typing continues at the end.
                SignIn.getPasswordField(signIn).setSelection(SignIn.getPasswordField(signIn).getText().length());
            } else {
                SignIn.setPasswordShown(signIn, 0);
                // Adding TYPE_TEXT_VARIATION_PASSWORD to the text class masks the characters
                // again.
                SignIn.getPasswordField(signIn).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                SignIn.getShowPasswordButton(signIn).setImageResource(R.drawable.ic_visibility_off);
                SignIn.getPasswordField(signIn).setSelection(SignIn.getPasswordField(signIn).getText().length());
            }
        } catch(Exception cE) {}
    }
}
