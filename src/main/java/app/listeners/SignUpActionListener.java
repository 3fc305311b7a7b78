package app.listeners;

import android.view.View;

import com.lordedor.jakintat.SignUp;

/**
 * Opens the Google account chooser; the chosen account's e-mail fills ETEmail.
 */
public class SignUpActionListener implements View.OnClickListener {

    public final SignUp signUp;

    public SignUpActionListener(SignUp signUp) {
        this.signUp = signUp;
    }

    @Override
    public void onClick(View v) {
        SignUp.requestAccountPicker(signUp);
    }
}
