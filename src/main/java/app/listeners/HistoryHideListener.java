/*
 * Hides the History screen's loading layout with GONE, so it also stops taking space, when the
 * attached view is clicked.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.History;

public class HistoryHideListener implements View.OnClickListener
{
	public final History screen;
		
		public HistoryHideListener(History screen)
		{
			this.screen				=	screen;
		}

		@Override
		public void onClick(View v)
		{
			screen.loadingLayout.setVisibility(View.GONE);
		}
}
