/*
 * On click, a form step of 1 shows the order form, and any other step value submits the order.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceSend;

public class ServiceSendToggleListener implements View.OnClickListener 
{
	public final ServiceSend screen;
	
	public ServiceSendToggleListener(ServiceSend screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v)
	{
		if(screen.formStep == 1)
		{
			screen.showOrderForm();
		}
		else
		{
			screen.submitOrder();
		}
	}
}
