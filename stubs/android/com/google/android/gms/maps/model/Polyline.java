// Stand-in for Google Maps' Polyline: a line kept on its map until removed or cleared.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> map;
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolyline; map is the map's list of lines. */
    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.map = map;
        // Keeps only the points; the options' width and colour are dropped.
        this.points = new ArrayList<>(options.points);
        map.add(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        map.remove(this);
    }
}
