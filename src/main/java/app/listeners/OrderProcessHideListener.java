/*
 * Hides the OrderOnProcess loading layout with GONE, so it also stops taking space, when the
 * attached view is clicked.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.OrderOnProcess;

public class OrderProcessHideListener implements View.OnClickListener
{
	public final OrderOnProcess screen;
	
	public OrderProcessHideListener(OrderOnProcess screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v)
	{
		screen.loadingLayout.setVisibility(View.GONE);	
	}
}
