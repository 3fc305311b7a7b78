/*
 * Camera-idle callback for the picker map. It overwrites the screen's selected coordinates at
 * every stop, so the pin listener and this callback share those two fields.
 */
package app.listeners;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.lordedor.jakintat.ChooseLocation;

/**
 * Keeps the picked point at the map centre, under the pin, whenever the camera comes to rest.
 */
public class ChooseLocationStateCallback implements GoogleMap.OnCameraIdleListener {

    public final ChooseLocation screen;

    public ChooseLocationStateCallback(ChooseLocation screen) {
        this.screen = screen;
    }

    @Override
    public void onCameraIdle() {
        LatLng target = screen.map.getCameraPosition().target;
        screen.selectedLatitude = target.latitude;
        screen.selectedLongitude = target.longitude;
    }
}
