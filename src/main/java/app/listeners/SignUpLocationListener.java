/*
 * One-shot location listener for SignUp: it copies the fix into the screen, saves it to the
 * database as microdegrees when neither coordinate is zero, then unregisters itself. Any exception
 * is swallowed, which also skips the removal.
 */
package app.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lordedor.jakintat.SignUp;

public class SignUpLocationListener implements LocationListener
{
    public final SignUp signUp;

    public SignUpLocationListener(SignUp signUp){
        this.signUp = signUp;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            SignUp.setLatitude(signUp, location.getLatitude());
            SignUp.setLongitude(signUp, location.getLongitude());

            // A coordinate of exactly 0 counts as no fix, so a position on the equator or prime
            // meridian is not saved.
            if (SignUp.getLatitude(signUp) != 0 && SignUp.getLongitude(signUp) != 0) {

                SignUp.getSessionStore(signUp).openDatabase();
                // Each coordinate is multiplied by 1E6 and cast to int, e.g. -6.2 becomes
                // -6200000.
                SignUp.getSessionStore(signUp).updateSettingsPair(String.valueOf((int) (SignUp.getLatitude(signUp) * 1E6)), String.valueOf((int) (SignUp.getLongitude(signUp) * 1E6)));
                SignUp.getSessionStore(signUp).close();

            }

            // Updates stop after any fix, even a zero one; the listener removes itself.
            SignUp.getLocationManager(signUp).removeUpdates(this);

        }
        catch (Exception ex){
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
