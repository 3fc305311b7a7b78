/*
 * Closes the ChooseDestination screen by finishing its activity when the attached view is clicked.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseDestination;

public class ChooseDestinationCloseListener implements View.OnClickListener
{
	public final ChooseDestination screen;
	
	public ChooseDestinationCloseListener(ChooseDestination screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v)
	{
		screen.finish();
	}
}
