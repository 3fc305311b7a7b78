/*
 * Cancels the given dialog when the attached view is clicked; the SignUp argument is accepted but
 * not stored.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.lordedor.jakintat.SignUp;

public class SignUpCancelListener implements View.OnClickListener 
{
	public final Dialog dialog;
	
	public SignUpCancelListener(SignUp owner, Dialog dialog)
	{
		this.dialog	=	dialog;
	}
	
	@Override
	public void onClick(View v) 
	{
		dialog.cancel();
	}
}
