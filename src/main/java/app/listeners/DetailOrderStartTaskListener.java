package app.listeners;

import android.view.View;

import com.lordedor.jakintat.DetailOrder;

public class DetailOrderStartTaskListener implements View.OnClickListener 
{
	public final DetailOrder screen;
	
	public DetailOrderStartTaskListener(DetailOrder screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v)
	{
		// Each click builds and runs a new OrderDetailTask bound to this screen.
		screen.new OrderDetailTask().execute();
	}

}
