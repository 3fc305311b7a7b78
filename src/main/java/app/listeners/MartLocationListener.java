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
            ServiceMart.setLatitude(mart, location.getLatitude());
            ServiceMart.setLongitude(mart, location.getLongitude());

            // Each fix increments the slide index. Once the index passes 5, or a fix's accuracy is
            // under 50 m, the location is saved and updates stop.
            ServiceMart.setSlideIndex(mart, ServiceMart.getSlideIndex(mart) + 1);

            if(ServiceMart.getSlideIndex(mart) > 5 || location.getAccuracy() < 50.0F){

                ServiceMart.getDatabase(mart).open();
                // Degrees times 1E6 truncated to int, e.g. 1.5 becomes "1500000".
                ServiceMart.getDatabase(mart).saveLocation(String.valueOf((int) (ServiceMart.getLatitude(mart) * 1E6)), String.valueOf((int) (ServiceMart.getLongitude(mart) * 1E6)));
                ServiceMart.getDatabase(mart).close();

                // Removing updates after the first saved fix means later fixes never overwrite it.
                if (ServiceMart.getLocationManager(mart) != null && ServiceMart.getLocationListener(mart) != null)
                    ServiceMart.getLocationManager(mart).removeUpdates(ServiceMart.getLocationListener(mart));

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
