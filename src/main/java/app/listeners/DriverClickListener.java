package app.listeners;

import android.view.View;

import com.lordedor.jakintat.NearDriver;

/**
 * Any click passes the stored driver to NearDriver.callGoHome.
 */
public class DriverClickListener implements View.OnClickListener
{
	public final NearDriver driver;

	public DriverClickListener(NearDriver driver)
	{
		this.driver = driver;
	}

	@Override
	public void onClick(View v)
	{
		NearDriver.callGoHome(driver);
	}
}
