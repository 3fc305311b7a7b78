/*
 * Location listener for ServiceMart that copies each fix into the screen's latitude and longitude
 * and counts fixes in its status field. Once a fix is accurate enough or enough fixes have
 * arrived, the position is saved to the database as microdegrees and location updates stop. Any
 * exception is swallowed.
 */
package app.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lordedor.jakintat.ServiceMart;

public class MartLocationListener implements LocationListener
{
    public final ServiceMart mart;

    public MartLocationListener(ServiceMart mart){
        this.mart = mart;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            mart.latitude = location.getLatitude();
            mart.longitude = location.getLongitude();

            // Each fix increments the fix counter. Once it passes 5, or a fix's accuracy is
            // under 50 m, the location is saved and updates stop.
            mart.status = mart.status + 1;

            // Example from status 0: a fix with 30 m accuracy stops at once, while fixes of 80 m
            // each stop at the sixth.
            if(mart.status > 5 || location.getAccuracy() < 50.0F){

                mart.dbh.openDatabase();
                // Degrees times 1E6 cast to int, e.g. 12.345678 becomes 12345678.
                mart.dbh.updateSettingsPair(String.valueOf((int) (mart.latitude * 1E6)), String.valueOf((int) (mart.longitude * 1E6)));
                mart.dbh.close();

                // Removes the listener stored on mart, not necessarily this object.
                if (mart.manager != null && mart.locationListener != null)
                    mart.manager.removeUpdates(mart.locationListener);

            }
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
