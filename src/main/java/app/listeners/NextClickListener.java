/*
 * Click listener that starts order submission on the ServiceTaxi screen it was built for,
 * whichever view was clicked.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceTaxi;

public class NextClickListener implements View.OnClickListener
{
	public final ServiceTaxi taxi;

	public NextClickListener(ServiceTaxi taxi)
	{
		this.taxi = taxi;
	}

	@Override
	public void onClick(View v)
	{
		taxi.submitOrder();
	}
}
