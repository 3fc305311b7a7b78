package app.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lordedor.jakintat.SignUp;

/**
 * GPS updates for SignUp: keeps and stores the first fix, then removes the GPS listener
 * (SignUpLocationListener does the same for the network one).
 */
public class SignUpGpsListener implements LocationListener {

    public final SignUp signUp;

    public SignUpGpsListener(SignUp signUp) {
        this.signUp = signUp;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            SignUp.setLatitude(signUp, location.getLatitude());
            SignUp.setLongitude(signUp, location.getLongitude());
            if (SignUp.getLatitude(signUp) != 0 && SignUp.getLongitude(signUp) != 0) {
                SignUp.getSessionStore(signUp).openDatabase();
                SignUp.getSessionStore(signUp).updateSettingsPair(String.valueOf((int) (SignUp.getLatitude(signUp) * 1E6)), String.valueOf((int) (SignUp.getLongitude(signUp) * 1E6)));
                SignUp.getSessionStore(signUp).close();
            }
            if (SignUp.getGpsListener(signUp) != null) {
                SignUp.getLocationManager(signUp).removeUpdates(SignUp.getGpsListener(signUp));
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
