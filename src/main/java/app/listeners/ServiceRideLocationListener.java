package app.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.ServiceRide;
import com.google.android.gms.maps.model.LatLng;

/**
 * Handles the first usable fix for ServiceRide: stores it, seeds the pickup point once, then
 * removes location updates.
 */
public class ServiceRideLocationListener implements LocationListener {

    public final ServiceRide ride;

    public ServiceRideLocationListener(ServiceRide ride) {
        this.ride = ride;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any failure, including a null location, drops the fix silently.
        try {
            ServiceRide.setCurLat(ride, location.getLatitude());
            ServiceRide.setCurLng(ride, location.getLongitude());
            // Without a map only the current coordinates are kept; nothing is saved and updates
            // continue.
            if (ServiceRide.getMap(ride) != null) {
                // Example: latitude -8.1234567 is saved as "-8123456"; the int cast truncates
                // toward zero.
                ServiceRide.getDbHelper(ride).open();
                // Coordinates are stored as micro-degrees
                ServiceRide.getDbHelper(ride).saveLocation(
                    String.valueOf((int) (ServiceRide.getCurLat(ride) * 1E6)),
                    String.valueOf((int) (ServiceRide.getCurLng(ride) * 1E6))
                );
                ServiceRide.getDbHelper(ride).close();

                // First fix: use it as the pickup point
                if (ServiceRide.getPendingValue(ride) == 0) {
                    // Set first so later fixes skip this block.
                    ServiceRide.setPendingValue(ride, 1);
                    ServiceRide.setFromLat(ride, ServiceRide.getCurLat(ride));
                    ServiceRide.setFromLng(ride, ServiceRide.getCurLng(ride));

                    ride.new ConfigTask(null).execute();

                    // A coordinate of exactly 0 on either axis gets no pickup marker.
                    if (ServiceRide.getFromLat(ride) != 0 && ServiceRide.getFromLng(ride) != 0) {
                        LatLng latLng = new LatLng(ServiceRide.getFromLat(ride), ServiceRide.getFromLng(ride));
                        c.c.a.a.i.b.a_2 icon = c.c.a.a.d.c.s.a(R.mipmap.marker_from_small);
                        c.c.a.a.i.b.e_2 markerOptions = new c.c.a.a.i.b.e_2();
                        markerOptions.a(latLng);
                        markerOptions.d = icon;
                        markerOptions.n = 1.0F;
                        ServiceRide.setFromMarker(ride, ServiceRide.getMap(ride).a(markerOptions));
                    }

                    if (!ServiceRide.isSmallScreen(ride)) {
                        ServiceRide.getFromDetailIcon(ride).setVisibility(View.VISIBLE);
                    }

                    // Resets the driver choice to the first option, as case 0 of
                    // ServiceRideModeDialogListener does.
                    String[] arrayDrivers = ride.getResources().getStringArray(R.array.ArrayOpsiDriverKhusus);
                    ServiceRide.setDriverOption(ride, 0);
                    ServiceRide.setReqDriver(ride, "");
                    ServiceRide.getDriverEdit(ride).setText(arrayDrivers[0]);
                }

                LatLng currentLatLng = new LatLng(ServiceRide.getCurLat(ride), ServiceRide.getCurLng(ride));
                ServiceRide.getMap(ride).a(c.c.a.a.d.c.s.a(currentLatLng, 12.0F));
                ServiceRide.getMap(ride).a(c.c.a.a.d.c.s.a(14.0F), 1000, null);

                // Removes the listener ServiceRide holds; when that is this one, later fixes stop.
                if (ServiceRide.getLocationManager(ride) != null && ServiceRide.getLocationListener(ride) != null) {
                    ServiceRide.getLocationManager(ride).removeUpdates(ServiceRide.getLocationListener(ride));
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
