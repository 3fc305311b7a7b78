/*
 * Cancels the given dialog when the attached view is clicked; the OrderOnProcess argument is
 * accepted but not stored.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.lordedor.jakintat.OrderOnProcess;

public class OrderProcessCancelListener implements View.OnClickListener 
{
	public final Dialog dialog;
	
	public OrderProcessCancelListener(OrderOnProcess owner, Dialog dialog)
	{
		this.dialog	=	dialog;
	}
	
	@Override
	public void onClick(View v) 
	{
		dialog.cancel();
	}
}
