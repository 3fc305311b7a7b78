/*
 * Takes the first location fix for SignIn. It stores the latitude and longitude on SignIn and
 * saves them to its database as integer microdegrees. It then removes the GPS listener SignIn
 * holds, so no further updates arrive.
 */
package app.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lordedor.jakintat.SignIn;

public class SignInLocationListener implements LocationListener {

    public final SignIn signIn;

    public SignInLocationListener(SignIn sIn) {
        signIn = sIn;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            SignIn.setLatitude(signIn, location.getLatitude());
            SignIn.setLongitude(signIn, location.getLongitude());
            if (SignIn.getLatitude(signIn)!=0 && SignIn.getLongitude(signIn)!=0) {
                SignIn.getDatabase(signIn).openDatabase();
                // Coordinates are multiplied by 1E6 and truncated to int: latitude 51.5 is saved
                // as "51500000". Nothing is saved when either value is exactly 0.
                SignIn.getDatabase(signIn).updateSettingsPair(String.valueOf((int) (SignIn.getLatitude(signIn) * 1E6)), String.valueOf((int) (SignIn.getLongitude(signIn) * 1E6)));
                SignIn.getDatabase(signIn).close();
            }
            // An exception from the database also skips this removal, and updates then keep
            // arriving.
            if (SignIn.getGpsListener(signIn)!=null) {
                SignIn.getLocationManager(signIn).removeUpdates(SignIn.getGpsListener(signIn));
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
