/*
 * Click listener holding one ServiceMart screen, set once in the constructor. The clicked view is
 * ignored, and the screen method handles the navigation.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceMart;

public class ServiceMartBackListener implements View.OnClickListener
{
	public final ServiceMart screen;	
	
	public ServiceMartBackListener(ServiceMart screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v) 
	{
		// The click calls startHomeActivity; the search text is not read here.
		screen.startHomeActivity();
	}
}
