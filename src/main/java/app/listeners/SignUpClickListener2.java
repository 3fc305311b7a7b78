package app.listeners;

import android.view.View;

import com.lordedor.jakintat.SignUp;

public class SignUpClickListener2 implements View.OnClickListener {
    public final SignUp signUp;
    public SignUpClickListener2(SignUp pReference) {
        signUp = pReference;
    }
    @Override
    public void onClick(View cView) {
        // All checks live in SignUp.runValidation, and this listener only forwards the click.
        SignUp.runValidation(signUp);
    }
}
