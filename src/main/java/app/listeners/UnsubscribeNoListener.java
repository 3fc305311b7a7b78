/*
 * Negative button of DriverSubscribe's unsubscribe dialog; cancelling leaves the subscription list
 * and its storage untouched.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.DriverSubscribe;

/**
 * No in the unsubscribe confirmation: closes the dialog and keeps the driver.
 */
public class UnsubscribeNoListener implements DialogInterface.OnClickListener
{
	public UnsubscribeNoListener(DriverSubscribe subscribe)
	{

	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
