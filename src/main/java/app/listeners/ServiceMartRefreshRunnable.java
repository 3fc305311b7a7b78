/*
 * Tells the ServiceMart list adapter that its data changed so the list redraws; any exception is
 * swallowed.
 */
package app.listeners;

import com.lordedor.jakintat.ServiceMart;

public class ServiceMartRefreshRunnable implements Runnable
{
	public final ServiceMart screen;
	
	public ServiceMartRefreshRunnable(ServiceMart screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void run()
	{
		try
		{
			screen.adapterCus.notifyDataSetChanged();
		}
		catch(Exception e)
		{  }
	}

}
