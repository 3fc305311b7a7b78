/*
 * Binds History's completed-tab control to History.showCompletedTab; the listener keeps only the
 * screen reference.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.History;

public class HistoryCompletedTabListener implements View.OnClickListener 
{
	public final History screen;
	
	public HistoryCompletedTabListener(History screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Each click shows the completed tab of the history screen.
		screen.showCompletedTab();
	}
}
