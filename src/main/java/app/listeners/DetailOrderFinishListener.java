/*
 * Closes the DetailOrder screen by finishing its activity when the attached view is clicked.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.DetailOrder;

public class DetailOrderFinishListener implements View.OnClickListener 
{
	public final DetailOrder screen;
	
	public DetailOrderFinishListener(DetailOrder screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v) 
	{
		screen.finish();
	}
}
