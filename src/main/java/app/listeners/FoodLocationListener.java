package app.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lordedor.jakintat.ServiceFood;

public class FoodLocationListener implements LocationListener {
    public final ServiceFood food;
    public FoodLocationListener(ServiceFood pReference){
        food = pReference;
    }
    @Override
    public void onLocationChanged(Location loCurLoc) {
        try {
            ServiceFood.setLatitude(food, loCurLoc.getLatitude());
            ServiceFood.setLongitude(food, loCurLoc.getLongitude());
            // The page index counts the fixes received. The location is saved once more than 5
            // fixes have arrived, or once a fix is accurate to under 50 m.
            ServiceFood.setPageIndex(food, ServiceFood.getPageIndex(food)+1);
            if( ServiceFood.getPageIndex(food) > 5 || loCurLoc.getAccuracy() < 50 ) {
                ServiceFood.getDatabase(food).open();
                // Coordinates are stored as integer microdegrees truncated toward zero, so 12.25
                // is stored as "12250000".
                ServiceFood.getDatabase(food).saveLocation(
                        String.valueOf((int) (ServiceFood.getLatitude(food) * 1E06)),
                        String.valueOf((int) (ServiceFood.getLongitude(food) * 1E06))
                );
                ServiceFood.getDatabase(food).close();
                if (ServiceFood.getLocationManager(food) != null && ServiceFood.getLocationListener(food) != null) {
                    // Updates stop only when both manager and listener are set. Otherwise every
                    // later fix passes the check and saves again.
                    ServiceFood.getLocationManager(food).removeUpdates(ServiceFood.getLocationListener(food));
                }
            }
        } catch(Exception loPrun){}
    }
    @Override
    public void onProviderDisabled(String pProvider) {}
    @Override
    public void onProviderEnabled(String pProvider) {}
    @Override
    public void onStatusChanged(String cProvider,int cStatus,Bundle cExtras){}
}
