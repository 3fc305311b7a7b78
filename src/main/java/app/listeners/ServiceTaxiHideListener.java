/*
 * Hides the ServiceTaxi loading layout with GONE, so it also stops taking space, when the attached
 * view is clicked.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceTaxi;

public class ServiceTaxiHideListener implements View.OnClickListener
{
	public final ServiceTaxi screen;
	
	public ServiceTaxiHideListener(ServiceTaxi screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v)
	{
		screen.loadingLayout.setVisibility(View.GONE);
	}
}
