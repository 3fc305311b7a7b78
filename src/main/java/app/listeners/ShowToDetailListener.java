/*
 * Changes only visibility on ServiceTaxi: the destination detail button becomes GONE, so it gives
 * up its space, and the note layout becomes visible.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceTaxi;

/**
 * Swaps the taxi destination detail button for the destination note field.
 */
public class ShowToDetailListener implements View.OnClickListener
{
	public final ServiceTaxi taxi;

	public ShowToDetailListener(ServiceTaxi taxi)
	{
		this.taxi = taxi;
	}

	@Override
	public void onClick(View v)
	{
		taxi.showDetailToButton.setVisibility(View.GONE);
		taxi.detailToLayout.setVisibility(View.VISIBLE);
	}
}
