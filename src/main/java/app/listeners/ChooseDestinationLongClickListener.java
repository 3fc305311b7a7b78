/*
 * Consumes every long click by returning true, so no other handler reacts to it; the screen
 * argument is not kept.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseDestination;

public class ChooseDestinationLongClickListener implements View.OnLongClickListener
{	
	public ChooseDestinationLongClickListener(ChooseDestination screen)
	{
		
	}
	
	@Override
	public boolean onLongClick(View v) 
	{
		return true;
	}
}
