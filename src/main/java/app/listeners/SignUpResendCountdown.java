/*
 * Countdown runnable for SignUp's resend text: each run takes one second off the counter, shows it
 * after the resend label and reposts itself a second later. At zero it stops and restores the
 * plain label in black.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.TextView;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.SignUp;

public class SignUpResendCountdown implements Runnable
{
    public final SignUp signUp;

    public SignUpResendCountdown(SignUp signUp){
        this.signUp = signUp;
    }

    @Override
    public void run() {

        // From 3 the text shows 2, 1, 0; the next run sees 0 and ends.
        if(SignUp.getCountdownSeconds(signUp) == 0) {
            // Clears any queued copy of this runnable.
            SignUp.getCountdownHandler(signUp).removeCallbacks(this);
            SignUp.getResendText(signUp).setTextColor(Color.BLACK);
            SignUp.getResendText(signUp).setText(signUp.getResources().getString(R.string.SignUpXMLTVResend));
        }
        else {

            SignUp.setCountdownSeconds(signUp, SignUp.getCountdownSeconds(signUp) - 1);
            SignUp.getCountdownHandler(signUp).postDelayed(this, 1000);

            String text = String.format("%s (%s)", signUp.getResources().getString(R.string.SignUpXMLTVResend), String.valueOf(SignUp.getCountdownSeconds(signUp)));
            TextView resendText = SignUp.getResendText(signUp);
            resendText.setText(text);
        }
    }
}
