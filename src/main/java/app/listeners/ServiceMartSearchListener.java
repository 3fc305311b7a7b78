package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceMart;

public class ServiceMartSearchListener implements View.OnClickListener
{
	public final ServiceMart screen;	
	
	public ServiceMartSearchListener(ServiceMart screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v) 
	{
		// The click calls openHomeScreen; the search text is not read here.
		ServiceMart.openHomeScreen(screen);
	}
}
