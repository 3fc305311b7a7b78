/*
 * Dispatches a pick from a two-item dialog on ServiceMart: item 0 calls openWhatsApp and item 1
 * calls openRegister. The dialog is dismissed first, and any other index does nothing.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.ServiceMart;

public class ServiceMartDialogListener implements DialogInterface.OnClickListener
{
	public final ServiceMart screen;
	
	public ServiceMartDialogListener(ServiceMart screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
    
    switch(which)
    {
	    case 0:
	    {
	      screen.openWhatsApp();                                  
	      break;
	    }
	    case 1:
	    {
	      screen.openRegister();
	      break;
	    }
    }
	}

}
