/*
 * Handles location fixes for ServiceRide. Each fix updates the current coordinates. Once the map
 * exists, the handler saves the coordinates to the settings database, sets up the pickup point on
 * the first fix, centres the camera and stops further updates. While the map is null, only the
 * coordinates change and updates keep arriving. Exceptions anywhere in the handler are caught and
 * dropped.
 */
package app.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.ServiceRide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ServiceRideLocationListener implements LocationListener {

    public final ServiceRide ride;

    public ServiceRideLocationListener(ServiceRide ride) {
        this.ride = ride;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            ride.curLat = location.getLatitude();
            ride.curLng = location.getLongitude();
            if (ride.map != null) {
                // The cast truncates to whole micro-degrees, so a latitude of 1.5 is saved as
                // "1500000".
                ride.dbHelper.openDatabase();
                // Coordinates are stored as micro-degrees
                ride.dbHelper.updateSettingsPair(
                    String.valueOf((int) (ride.curLat * 1E6)),
                    String.valueOf((int) (ride.curLng * 1E6))
                );
                ride.dbHelper.close();

                // First fix: use it as the pickup point
                if (ride.pendingValue == 0) {
                    // Setting pendingValue to 1 keeps this block from running again on later
                    // fixes.
                    ride.pendingValue = 1;
                    ride.fromLat = ride.curLat;
                    ride.fromLng = ride.curLng;

                    ride.new AddressTask().execute();

                    // A coordinate of exactly 0 on either axis skips the pickup marker.
                    if (ride.fromLat != 0 && ride.fromLng != 0) {
                        LatLng latLng = new LatLng(ride.fromLat, ride.fromLng);
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_from_small);
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(latLng);
                        markerOptions.icon(icon);
                        markerOptions.zIndex(1.0F);
                        ride.fromMarker = ride.map.addMarker(markerOptions);
                    }

                    if (!ride.smallScreen) {
                        ride.fromDetailIcon.setVisibility(View.VISIBLE);
                    }

                    String[] arrayDrivers = ride.getResources().getStringArray(R.array.ArrayOpsiDriverKhusus);
                    // The driver choice resets to the first option, matching case 0 of
                    // ServiceRideModeDialogListener.
                    ride.driverOption = 0;
                    ride.reqDriver = "";
                    ride.driverEdit.setText(arrayDrivers[0]);
                }

                LatLng currentLatLng = new LatLng(ride.curLat, ride.curLng);
                // The camera jumps to zoom 12 and then animates in to zoom 14 over 1000 ms.
                ride.map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 12.0F));
                ride.map.animateCamera(CameraUpdateFactory.zoomTo(14.0F), 1000, null);

                if (ride.locationManager != null && ride.locationListener != null) {
                    // Removing the registered listener makes the map setup a one-time step once
                    // the map is ready.
                    ride.locationManager.removeUpdates(ride.locationListener);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStatusChanged(String s, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String s) {}

    @Override
    public void onProviderDisabled(String s) {}
}
