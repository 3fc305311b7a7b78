/*
 * Changes only visibility on ServiceTaxi: the pickup detail button becomes GONE, so it gives up
 * its space, and the note layout becomes visible.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceTaxi;

/**
 * Swaps the taxi pickup detail button for the pickup note field.
 */
public class ShowFromDetailListener implements View.OnClickListener
{
	public final ServiceTaxi taxi;

	public ShowFromDetailListener(ServiceTaxi taxi)
	{
		this.taxi = taxi;
	}

	@Override
	public void onClick(View v)
	{
		taxi.showDetailFromButton.setVisibility(View.GONE);
		taxi.detailFromLayout.setVisibility(View.VISIBLE);
	}
}
