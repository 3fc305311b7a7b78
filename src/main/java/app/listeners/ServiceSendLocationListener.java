/*
 * Turns location fixes into state on ServiceSend's public fields. Every fix updates currentLat and
 * currentLng. Once map is set, the fix is also written to the local settings, becomes the pickup
 * if nearbyCount is still 0, centres the camera, and ends the updates through the screen's own
 * locationManager and locationListener. nearbyCount is therefore the flag shared between this
 * listener and a pickup chosen elsewhere on the screen.
 */
package app.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.lordedor.jakintat.R;
import com.lordedor.jakintat.ServiceSend;

/**
 * Takes GPS fixes for ServiceSend: stores the position and, on the first fix while no pickup was
 * chosen, makes it the pickup point with its address, then stops location updates.
 */
public class ServiceSendLocationListener implements LocationListener {

    public final ServiceSend send;

    public ServiceSendLocationListener(ServiceSend send) {
        this.send = send;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            send.currentLat = location.getLatitude();
            send.currentLng = location.getLongitude();
            // Without a map only the current coordinates are kept, and updates continue.
            if (send.map != null) {
                // Stored as micro-degrees, as the screens read them back.
                send.localDb.openDatabase();
                // The int cast truncates toward zero and drops digits past the sixth decimal, so
                // 1.5 degrees is stored as "1500000".
                send.localDb.updateSettingsPair(String.valueOf((int) (send.currentLat * 1E6)), String.valueOf((int) (send.currentLng * 1E6)));
                send.localDb.close();

                // A pickup chosen through ChooseLocation has already set nearbyCount.
                if (send.nearbyCount == 0) {
                    send.nearbyCount = 1;
                    send.fromLat = send.currentLat;
                    send.fromLng = send.currentLng;

                    // The address lookup is started here and not awaited, so its result arrives
                    // after this method returns.
                    send.new AddressLookupTask().execute();
                    send.drawMarkers();

                    if (!send.showDetailToggles)
                        send.fromDetailToggle.setVisibility(View.VISIBLE);

                    String[] options = send.getResources().getStringArray(R.array.ArrayOpsiDriver);
                    // Each automatic pickup resets the driver choice to the first ArrayOpsiDriver
                    // option, with an empty driver id.
                    send.driverMode = 0;
                    send.selectedDriverId = "";
                    send.driverOptionEdit.setText(options[0]);
                }

                LatLng latLng = new LatLng(send.currentLat, send.currentLng);
                // The camera jumps to zoom 12 on the fix, then animates to 14 over 1000 ms.
                send.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));
                send.map.animateCamera(CameraUpdateFactory.zoomTo(14.0f), 1000, null);

                // Updates end only on this path, so until map exists every fix keeps arriving and
                // only refreshes the coordinates.
                if (send.locationManager != null && send.locationListener != null)
                    send.locationManager.removeUpdates(send.locationListener);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The provider callbacks are required by LocationListener and do nothing here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
