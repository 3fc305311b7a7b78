/*
 * Click listener that swaps two ServiceTaxi panels on each click. Clicking again leaves the same
 * state, because nothing here switches them back.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceTaxi;

/**
 * Shows the taxi's "more" fields (note and driver option) in place of their links.
 */
public class NoteClickListener implements View.OnClickListener
{
	public final ServiceTaxi taxi;

	public NoteClickListener(ServiceTaxi taxi)
	{
		this.taxi = taxi;
	}

	@Override
	public void onClick(View v)
	{
		taxi.showMoreLayout.setVisibility(View.GONE);
		taxi.moreLayout.setVisibility(View.VISIBLE);
	}
}
