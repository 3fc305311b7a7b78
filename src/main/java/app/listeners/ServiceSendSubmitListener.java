/*
 * Opens the driver chooser on ServiceSend once a pickup position is set, and otherwise shows the
 * empty-pickup toast.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.ServiceSend;
import app.ui.UiUtils;

public class ServiceSendSubmitListener implements View.OnClickListener 
{
	public final ServiceSend screen;
	
	public ServiceSendSubmitListener(ServiceSend screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Both coordinates must be non-zero; zero in either one means no pickup position has been
		// chosen.
		if(!(screen.fromLat == 0) && !(screen.fromLng == 0))
		{
			screen.showDriverChooser();
		}
		else
		{
			UiUtils.showToast(screen, R.string.ErrPickUpLocationEmpty, screen, Toast.LENGTH_LONG);
		}
	}
}
