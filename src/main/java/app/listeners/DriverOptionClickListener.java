/*
 * Opens ServiceTaxi's driver dialog on click, without the view swap that ChooseDriverClickListener
 * does first.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceTaxi;

public class DriverOptionClickListener implements View.OnClickListener
{
	public final ServiceTaxi taxi;

	public DriverOptionClickListener(ServiceTaxi taxi)
	{
		this.taxi = taxi;
	}

	@Override
	public void onClick(View v)
	{
		taxi.showChooseDriverDialog();
	}
}
