package app.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.ServiceTaxi;
import com.google.android.gms.maps.model.LatLng;

/**
 * Takes location fixes for ServiceTaxi. On the first fix with status 0 it sets the pickup point,
 * then stops location updates.
 */
public class TaxiLocationListener implements LocationListener
{
    public final ServiceTaxi taxi;

    public TaxiLocationListener(ServiceTaxi taxi){
        this.taxi = taxi;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any exception ends the handler silently, and steps already done, such as status 1, stay
        // in place.
        try {
            ServiceTaxi.setCurrentLatitude(taxi, location.getLatitude());
            ServiceTaxi.setCurrentLongitude(taxi, location.getLongitude());

            // With no map yet, nothing is saved and updates are not removed, so later fixes try
            // again.
            if(ServiceTaxi.getMap(taxi) != null) {

                ServiceTaxi.getDatabase(taxi).open();
                // Stored as degrees times 1E6 truncated to int, e.g. -8.6500009 becomes
                // "-8650000".
                ServiceTaxi.getDatabase(taxi).saveLocation(String.valueOf((int) (ServiceTaxi.getCurrentLatitude(taxi) * 1E6)), String.valueOf((int) (ServiceTaxi.getCurrentLongitude(taxi) * 1E6)));
                ServiceTaxi.getDatabase(taxi).close();

                // Only status 0 runs this setup. It is set to 1 first, so later fixes and the
                // route task see it as done.
                if (ServiceTaxi.getStatus(taxi) == 0) {
                    ServiceTaxi.setStatus(taxi, 1);
                    ServiceTaxi.setFromLatitude(taxi, ServiceTaxi.getCurrentLatitude(taxi));
                    ServiceTaxi.setFromLongitude(taxi, ServiceTaxi.getCurrentLongitude(taxi));

                    taxi.new RouteTask(null).execute();

                    // The from point was just copied from the current fix, so a zero coordinate
                    // skips the marker.
                    if (ServiceTaxi.getFromLatitude(taxi) != 0 && ServiceTaxi.getFromLongitude(taxi) != 0) {
                        LatLng newLatLng = new LatLng(ServiceTaxi.getFromLatitude(taxi), ServiceTaxi.getFromLongitude(taxi));
                        c.c.a.a.i.b.e_2 taxiOptions = new c.c.a.a.i.b.e_2();
                        taxiOptions.a(newLatLng);
                        taxiOptions.d = c.c.a.a.d.c.s.a(R.mipmap.marker_from_small);
                        taxiOptions.n = 1f;
                        ServiceTaxi.setFromMarker(taxi, ServiceTaxi.getMap(taxi).a(taxiOptions));
                    }

                    if (!ServiceTaxi.isSearching(taxi))
                        ServiceTaxi.getWaitingLayout(taxi).setVisibility(View.VISIBLE);

                    String[] modes = taxi.getResources().getStringArray(R.array.ArrayOpsiDriverKhusus);
                    // Same reset as choice 0 in TaxiModeDialogClick: mode 0, empty code and the
                    // first label.
                    ServiceTaxi.setMode(taxi, 0);
                    ServiceTaxi.setSelectedCode(taxi, "");
                    ServiceTaxi.getModeText(taxi).setText(modes[0]);
                }

                LatLng mapLocation = new LatLng(ServiceTaxi.getCurrentLatitude(taxi), ServiceTaxi.getCurrentLongitude(taxi));
                ServiceTaxi.getMap(taxi).a(c.c.a.a.d.c.s.a(mapLocation, 12.0F));

                ServiceTaxi.getMap(taxi).a(c.c.a.a.d.c.s.a(14.0F), 1000, null);

                // Removing updates here makes this a one-shot listener once a map exists.
                if(ServiceTaxi.getLocationManager(taxi) != null && ServiceTaxi.getLocationListener(taxi) != null)
                    ServiceTaxi.getLocationManager(taxi).removeUpdates(ServiceTaxi.getLocationListener(taxi));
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
