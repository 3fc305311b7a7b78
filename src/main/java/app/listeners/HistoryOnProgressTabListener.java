/*
 * Binds History's in-progress tab control to History.showOnProgressTab; the listener keeps only
 * the screen reference.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.History;

public class HistoryOnProgressTabListener implements View.OnClickListener 
{
	public final History screen;
	
	public HistoryOnProgressTabListener(History screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Each click shows the in-progress tab of the history screen.
		screen.showOnProgressTab();
	}
}
