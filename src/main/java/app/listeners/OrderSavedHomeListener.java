/*
 * Opens Home and finishes OrderSaved on click, so pressing back from Home does not return to the
 * saved order screen.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lordedor.jakintat.Home;
import com.lordedor.jakintat.OrderSaved;

public class OrderSavedHomeListener implements View.OnClickListener
{
	public final OrderSaved screen;
	
	public OrderSavedHomeListener(OrderSaved screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v)
	{
		Intent in = new Intent(screen, Home.class);
		screen.startActivity(in);
		screen.finish();
	}
}
