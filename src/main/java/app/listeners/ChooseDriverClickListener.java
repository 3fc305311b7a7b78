/*
 * Opens the taxi form's extra section by swapping the visibility of two views, then opens the
 * driver chooser. Each click repeats both steps.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceTaxi;

/**
 * Shows the taxi's "more" fields in place of their links and opens the driver options.
 */
public class ChooseDriverClickListener implements View.OnClickListener
{
	public final ServiceTaxi taxi;

	public ChooseDriverClickListener(ServiceTaxi taxi)
	{
		this.taxi = taxi;
	}

	@Override
	public void onClick(View v)
	{
		taxi.showMoreLayout.setVisibility(View.GONE);
		taxi.moreLayout.setVisibility(View.VISIBLE);
		taxi.showChooseDriverDialog();
	}
}
