/*
 * Hides the ServiceSend loading layout with GONE, so it also stops taking space, when the attached
 * view is clicked.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceSend;

public class ServiceSendHideListener implements View.OnClickListener
{
	public final ServiceSend screen;
	
	public ServiceSendHideListener(ServiceSend screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v)
	{
		screen.loadingLayout.setVisibility(View.GONE);
	}
}
