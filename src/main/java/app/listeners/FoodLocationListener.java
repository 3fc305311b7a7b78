/*
 * Records location fixes for the food screen and stops listening once a fix is good enough. Each
 * fix overwrites latitude and longitude on the held ServiceFood and increments its pageIndex
 * counter. When the counter passes 5, or the fix is accurate to under 50 metres, the position is
 * saved through the database and updates are removed.
 */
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
            food.latitude = loCurLoc.getLatitude();
            food.longitude = loCurLoc.getLongitude();
            food.pageIndex = food.pageIndex+1;
            if( food.pageIndex > 5 || loCurLoc.getAccuracy() < 50 ) {
                food.database.openDatabase();
                // Coordinates are saved as integer millionths of a degree, truncated toward zero,
                // so 1.5 becomes "1500000".
                food.database.updateSettingsPair(
                        String.valueOf((int) (food.latitude * 1E06)),
                        String.valueOf((int) (food.longitude * 1E06))
                );
                food.database.close();
                // Removes the listener held on food, and only when both it and the location
                // manager are set.
                if (food.locationManager != null && food.locationListener != null) {
                    food.locationManager.removeUpdates(food.locationListener);
                }
            }
        } catch(Exception e){}
    }
    @Override
    public void onProviderDisabled(String pProvider) {}
    @Override
    public void onProviderEnabled(String pProvider) {}
    @Override
    public void onStatusChanged(String cProvider,int cStatus,Bundle cExtras){}
}
