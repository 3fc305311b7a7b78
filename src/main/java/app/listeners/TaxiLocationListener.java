/*
 * Location listener for ServiceTaxi that records each fix and, once the map exists, saves it,
 * centres the camera on it and stops updates. On the first fix while cntPendingCheck is 0, the fix
 * also becomes the pickup point: the address lookup starts, a pickup marker is placed and the
 * driver choice resets to its first mode. Fixes before the map is ready only update the current
 * coordinates. Any exception is swallowed.
 */
package app.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.ServiceTaxi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class TaxiLocationListener implements LocationListener
{
    public final ServiceTaxi taxi;

    public TaxiLocationListener(ServiceTaxi taxi){
        this.taxi = taxi;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            taxi.currentLatitude = location.getLatitude();
            taxi.currentLongitude = location.getLongitude();

            // With no map yet, updates keep coming so a later fix can do the setup.
            if(taxi.map != null) {

                taxi.dh.openDatabase();
                // Stored as microdegrees, degrees times 1E6 cast to int, e.g. 1.5 becomes 1500000.
                taxi.dh.updateSettingsPair(String.valueOf((int) (taxi.currentLatitude * 1E6)), String.valueOf((int) (taxi.currentLongitude * 1E6)));
                taxi.dh.close();

                // Setting cntPendingCheck to 1 makes the pickup setup run once;
                // TaxiLocationPickClick also sets it to 1, which skips this block too.
                if (taxi.cntPendingCheck == 0) {
                    taxi.cntPendingCheck = 1;
                    taxi.fromLatitude = taxi.currentLatitude;
                    taxi.fromLongitude = taxi.currentLongitude;

                    taxi.new AddressTask().execute();

                    // A zero coordinate counts as no position, so no marker is added.
                    if (taxi.fromLatitude != 0 && taxi.fromLongitude != 0) {
                        LatLng newLatLng = new LatLng(taxi.fromLatitude, taxi.fromLongitude);
                        MarkerOptions taxiOptions = new MarkerOptions();
                        taxiOptions.position(newLatLng);
                        taxiOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_from_small));
                        taxiOptions.zIndex(1f);
                        taxi.fromMarker = taxi.map.addMarker(taxiOptions);
                    }

                    if (!taxi.smallScreen)
                        taxi.showDetailFromButton.setVisibility(View.VISIBLE);

                    // Resets to mode 0 with an empty driver id, the same as position 0 of
                    // TaxiModeDialogClick.
                    String[] modes = taxi.getResources().getStringArray(R.array.ArrayOpsiDriverKhusus);
                    taxi.driverMode = 0;
                    taxi.driverId = "";
                    taxi.driverOptionEdit.setText(modes[0]);
                }

                LatLng mapLocation = new LatLng(taxi.currentLatitude, taxi.currentLongitude);
                // Jumps instantly to zoom 12, then animates to zoom 14 over 1000 ms.
                taxi.map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapLocation, 12.0F));

                taxi.map.animateCamera(CameraUpdateFactory.zoomTo(14.0F), 1000, null);

                // Removes the listener stored on taxi, not necessarily this object.
                if(taxi.locationManager != null && taxi.locationListener != null)
                    taxi.locationManager.removeUpdates(taxi.locationListener);
            }
        }
        catch (Exception ex) {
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
