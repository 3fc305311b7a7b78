/*
 * Handles the two-item action dialog on the History screen: item 0 opens the selected transaction
 * and item 1 asks the screen to show its cancel dialog.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.lordedor.jakintat.DetailOrder;
import com.lordedor.jakintat.History;
import com.lordedor.jakintat.OrderOnProcess;

public class HistoryDialogListener implements DialogInterface.OnClickListener
{
	public final History screen;
	
	public HistoryDialogListener(History screen)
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
				Intent in;
				
				// Order type 6, or status 0, opens DetailOrder with FromInvoice set to 0; any
				// other status opens OrderOnProcess instead.
				if(screen.orderType==6)
				{
					in = new Intent(screen, DetailOrder.class);
				}
				else
				{
					if(screen.status == 0){in = new Intent(screen, DetailOrder.class);}
					else
					{
						in = new Intent(screen, OrderOnProcess.class);
						in.putExtra("id_transaksi", screen.transactionId);
						in.putExtra("from_history", 1);
						// Reorder-to-front reuses an OrderOnProcess instance already in the task
						// instead of stacking a new one.
						in.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						screen.startActivity(in);
						screen.finish();
						// Returns early because History is already finished here and the
						// DetailOrder extras below must not be added.
						return;
					}
				}
				
				in.putExtra("FromInvoice", 0);
				in.putExtra("id_transaksi", screen.transactionId);
				screen.startActivity(in);
				break;
			}
			case 1:
			{
				screen.showCancelDialog();
				break;
			}
		}
	}
	
}
