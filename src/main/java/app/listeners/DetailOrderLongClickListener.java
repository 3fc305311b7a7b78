/*
 * Consumes every long click by returning true; the DetailOrder argument is not kept.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.DetailOrder;

public class DetailOrderLongClickListener implements View.OnLongClickListener
{	
	public DetailOrderLongClickListener(DetailOrder screen)
	{
		
	}
	
	@Override
	public boolean onLongClick(View v) 
	{
		return true;
	}
}
