/*
 * Hides the SignUp loading overlay with GONE, so it also stops taking space, when the attached
 * view is clicked.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.SignUp;

public class SignUpHideOverlayListener implements View.OnClickListener
{
	public final SignUp screen;
	
	public SignUpHideOverlayListener(SignUp screen)
	{
		this.screen	=	screen;
	}

	@Override
	public void onClick(View v)
	{
		SignUp.getLoadingLayout(screen).setVisibility(View.GONE);
	}
}
