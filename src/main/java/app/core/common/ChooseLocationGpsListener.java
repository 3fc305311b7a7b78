/*
 * Receives location updates for ChooseLocation, writes each fix into the screen's fields and the
 * settings table, then unregisters the screen's listener. The screen owns the location manager,
 * the database helper and the listener reference; this class only reads and sets them.
 */
package app.core.common;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lordedor.jakintat.ChooseLocation;

/**
 * Takes the first GPS fix of the place picker as the current position, stores it in micro-degrees
 * and stops the updates.
 */
public class ChooseLocationGpsListener implements LocationListener {

    public final ChooseLocation screen;

    public ChooseLocationGpsListener(ChooseLocation screen) {
        this.screen = screen;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            screen.currentLatitude = location.getLatitude();
            screen.currentLongitude = location.getLongitude();
            screen.dbHelper.openDatabase();
            // Scaling by 1E6 and casting truncates toward zero, so a latitude of -6.2000004
            // becomes -6200000, which is stored as text.
            screen.dbHelper.updateSettingsPair(
                    String.valueOf((int) (screen.currentLatitude * 1E6)),
                    String.valueOf((int) (screen.currentLongitude * 1E6)));
            screen.dbHelper.close();
            // Stops the listener stored on the screen, and the null checks cover a screen whose
            // manager or listener was never set. An exception at any earlier step skips this.
            if (screen.locationManager != null && screen.locationListener != null) {
                screen.locationManager.removeUpdates(screen.locationListener);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
