/*
 * Writes each location fix it receives into Home's latitude and longitude fields, stores non-zero
 * pairs in Home's database, then unregisters itself.
 */
package app.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lordedor.jakintat.Home;

/**
 * Takes one fix (GPS or network) for Home, saves it as the last known position and stops that provider's updates.
 */
public class GpsLocationListener implements LocationListener
{
	public final Home home;

	public GpsLocationListener(Home home)
	{
		this.home = home;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		try
		{
			// Home's fields are set before the zero check, so Home sees even a discarded fix.
			home.latitude = location.getLatitude();
			home.longitude = location.getLongitude();

			// A zero latitude or longitude is treated as no fix, so nothing is stored.
			if (home.latitude != 0 && home.longitude != 0)
			{
				home.database.openDatabase();
				// Degrees are stored as whole millionths: -6.2 becomes -6200000, the int cast
				// truncates toward zero, and 180 degrees gives 180000000, well inside int range.
				home.database.updateSettingsPair(String.valueOf((int) (home.latitude * 1000000)), String.valueOf((int) (home.longitude * 1000000)));
				home.database.close();
			}

			// Runs whether or not the pair was stored, so a zero fix also ends the updates.
			home.locationManager.removeUpdates(this);
		}
		catch (Exception e)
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
