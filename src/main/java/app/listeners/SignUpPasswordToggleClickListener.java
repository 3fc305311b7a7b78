/*
 * Switches the sign-up password field between masked and plain text on each click. It keeps three
 * things in step: the flag on the SignUp screen, the field's input type and the button icon. The
 * flag is read and written through static accessors on SignUp.
 */
package app.listeners;

import android.text.InputType;
import android.view.View;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.SignUp;

public class SignUpPasswordToggleClickListener implements View.OnClickListener {
    public final SignUp signUp;
    public SignUpPasswordToggleClickListener(SignUp pReference) {
        signUp = pReference;
    }
    @Override
    public void onClick(View cView) {
        try {
            // passwordShown is the visibility flag here. 0 means the password is masked and 1
            // means it is shown.
            if (SignUp.getPasswordShown(signUp) == 0) {
                SignUp.setPasswordShown(signUp, 1);
                // TYPE_CLASS_TEXT alone shows the characters, while adding
                // TYPE_TEXT_VARIATION_PASSWORD masks them.
                SignUp.getPasswordField(signUp).setInputType(InputType.TYPE_CLASS_TEXT);
                SignUp.getShowPasswordButton(signUp).setImageResource(R.drawable.ic_visibility_on);
                // Puts the cursor back after the last character once the input type has changed.
                SignUp.getPasswordField(signUp).setSelection(SignUp.getPasswordField(signUp).getText().length());
            } else {
                SignUp.setPasswordShown(signUp, 0);
                SignUp.getPasswordField(signUp).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                SignUp.getShowPasswordButton(signUp).setImageResource(R.drawable.ic_visibility_off);
                SignUp.getPasswordField(signUp).setSelection(SignUp.getPasswordField(signUp).getText().length());
            }
        } catch(Exception cE) {}
    }
}
