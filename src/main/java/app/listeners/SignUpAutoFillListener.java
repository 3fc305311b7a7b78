/*
 * Requests a new verification code for the user's phone and hides the resend text, but only after
 * the screen's countdown has reached zero; clicks before that do nothing.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.SignUp;

public class SignUpAutoFillListener implements View.OnClickListener 
{
	public final SignUp screen;
	
	public SignUpAutoFillListener(SignUp screen)
	{
		this.screen	=	screen;
	}

	@Override
	public void onClick(View v) 
	{
		if(SignUp.getCountdownSeconds(screen) ==0)
		{
			SignUp.requestVerificationCodeStatic(screen,SignUp.getUserPhone(screen));
			SignUp.getResendText(screen).setVisibility(View.GONE);
		}
	}
}
