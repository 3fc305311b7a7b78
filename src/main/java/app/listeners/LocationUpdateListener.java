/*
 * Takes a location fix, stores its coordinates on the SignIn screen and, when neither coordinate
 * is exactly 0, writes them to row '1' of tb_a as integers in millionths of a degree. It then
 * removes the SignIn network listener from the location manager. Any exception along the way is
 * caught and ignored.
 */
package app.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lordedor.jakintat.SignIn;

public class LocationUpdateListener implements LocationListener
{
	public final SignIn signIn;

	public LocationUpdateListener(SignIn signIn)
	{
		this.signIn = signIn;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		try
		{
			SignIn.setLatitude(signIn, location.getLatitude());
			SignIn.setLongitude(signIn, location.getLongitude());

			if (SignIn.getLatitude(signIn) != 0 && SignIn.getLongitude(signIn) != 0)
			{
				SignIn.getDatabase(signIn).openDatabase();
				// The cast truncates; for example, latitude 43.25 becomes 43250000 and longitude
				// -2.5 becomes -2500000.
				SignIn.getDatabase(signIn).updateSettingsPair(String.valueOf((int) (SignIn.getLatitude(signIn) * 1e6)),
						String.valueOf((int) (SignIn.getLongitude(signIn) * 1e6)));
				SignIn.getDatabase(signIn).close();
			}

			// A single fix is enough; stop further updates.
			if (SignIn.getNetworkListener(signIn) != null)
			{
				SignIn.getLocationManager(signIn).removeUpdates(SignIn.getNetworkListener(signIn));
			}

		} catch (Exception e)
		{

		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}
