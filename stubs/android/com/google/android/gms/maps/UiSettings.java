// Stand-in for Google Maps' UiSettings: the map's on-screen controls (there is no drawn map here).
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled;
    private boolean mapToolbarEnabled = true;

    UiSettings() {}

    public void setZoomControlsEnabled(boolean enabled) {
        // Only stored; no controls are shown or hidden.
        zoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
