// Stand-in for Google Maps' Marker: a marker kept on its map until removed or cleared.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> map;
    private LatLng position;

    /** Made by GoogleMap.addMarker; map is the map's list of markers. */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        // Keeps only the position; the options' title, snippet, icon and zIndex are dropped.
        this.position = options.position;
        map.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
        map.remove(this);
    }
}
