/*
 * Cancels the dialog on any button press; the ServiceSend passed in is not stored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.ServiceSend;

public class DialogCancelListener implements DialogInterface.OnClickListener
{
	public DialogCancelListener(ServiceSend send)
	{

	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
