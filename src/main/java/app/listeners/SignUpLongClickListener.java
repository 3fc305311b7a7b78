/*
 * Consumes every long click by returning true; the SignUp argument is not kept.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.SignUp;

public class SignUpLongClickListener implements View.OnLongClickListener 
{
	public SignUpLongClickListener(SignUp screen)
	{
		
	}
	
	@Override
	public boolean onLongClick(View v)
	{
		return true;
	}
}
