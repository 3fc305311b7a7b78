/*
 * Centres the picker's map again on the screen's stored current position, which the GPS listener
 * fills in.
 */
package app.listeners;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.lordedor.jakintat.ChooseLocation;

/**
 * Brings the map back to the current position, at the zoom the picker opens with.
 */
public class ChooseLocationMoveCameraListener implements View.OnClickListener {

    public final ChooseLocation screen;

    public ChooseLocationMoveCameraListener(ChooseLocation screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // Zero in either coordinate counts as no fix yet, so a position exactly on the equator or
        // the prime meridian is also skipped. With no map, nothing happens.
        if (screen.map != null && screen.currentLatitude != 0 && screen.currentLongitude != 0) {
            screen.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(screen.currentLatitude, screen.currentLongitude), 16.0F));
        }
    }
}
