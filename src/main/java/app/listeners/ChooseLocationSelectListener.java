/*
 * Confirms the pin. It copies the camera target into the selected coordinates, sets the screen's
 * mode flag and starts a ReverseGeocodeTask.
 */
package app.listeners;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.lordedor.jakintat.ChooseLocation;

/**
 * The pin: takes the map centre as the picked point and turns it into an address, which
 * ReverseGeocodeTask returns to the caller (mode 1).
 */
public class ChooseLocationSelectListener implements View.OnClickListener {

    public final ChooseLocation screen;

    public ChooseLocationSelectListener(ChooseLocation screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // Without a map, the selected fields keep their last values, such as those set by the
        // camera-idle callback, and geocoding still runs.
        if (screen.map != null) {
            LatLng target = screen.map.getCameraPosition().target;
            screen.selectedLatitude = target.latitude;
            screen.selectedLongitude = target.longitude;
        }
        screen.mode = 1;
        screen.new ReverseGeocodeTask().execute();
    }
}
