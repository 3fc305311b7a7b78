/*
 * Click listener bound to one NearDriver screen. It keeps no state besides that reference and
 * never reads the clicked view.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.NearDriver;

/**
 * Any click passes the stored driver to NearDriver.callGoHome.
 */
public class NearDriverBackListener implements View.OnClickListener
{
	public final NearDriver driver;

	public NearDriverBackListener(NearDriver driver)
	{
		this.driver = driver;
	}

	@Override
	public void onClick(View v)
	{
		NearDriver.callGoHome(driver);
	}
}
