/*
 * Click listener holding one OrderOnProcess screen, fixed at construction. The clicked view is
 * ignored, and the click does nothing beyond the hand-off.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.OrderOnProcess;

public class OrderProcessCancelButtonListener implements  View.OnClickListener
{
	public final OrderOnProcess screen;
	
	public OrderProcessCancelButtonListener (OrderOnProcess screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Each click shows the cancel dialog of the screen this was built for.
		screen.showCancelDialog();
	}

}
