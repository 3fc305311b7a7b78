/*
 * Switches the sign-up retype-password field between masked and plain text on each click. It keeps
 * three things in step: the flag on the SignUp screen, the field's input type and the button icon.
 * It mirrors the first password field's toggle but touches only the retype field and its own
 * button.
 */
package app.listeners;

import android.text.InputType;
import android.view.View;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.SignUp;

public class SignUpPasswordVisibilityClickListener implements View.OnClickListener {
    public final SignUp signUp;
    public SignUpPasswordVisibilityClickListener(SignUp pReference) {
        signUp = pReference;
    }
    @Override
    public void onClick(View cView) {
        try {
            // retypePasswordShown is the visibility flag for the retype field. 0 means it is
            // masked and 1 means it is shown.
            if (SignUp.getRetypePasswordShown(signUp) == 0) {
                SignUp.setRetypePasswordShown(signUp, 1);
                // TYPE_CLASS_TEXT alone shows the characters, while adding
                // TYPE_TEXT_VARIATION_PASSWORD masks them.
                SignUp.getRetypePasswordField(signUp).setInputType(InputType.TYPE_CLASS_TEXT);
                SignUp.getShowRetypePasswordButton(signUp).setImageResource(R.drawable.ic_visibility_on);
                // Puts the cursor back after the last character once the input type has changed.
                SignUp.getRetypePasswordField(signUp).setSelection(SignUp.getRetypePasswordField(signUp).getText().length());
            } else {
                SignUp.setRetypePasswordShown(signUp, 0);
                SignUp.getRetypePasswordField(signUp).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                SignUp.getShowRetypePasswordButton(signUp).setImageResource(R.drawable.ic_visibility_off);
                SignUp.getRetypePasswordField(signUp).setSelection(SignUp.getRetypePasswordField(signUp).getText().length());
            }
        } catch(Exception cE) {}
    }
}
