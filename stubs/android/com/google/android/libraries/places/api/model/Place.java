// Stand-in for Places' Place: a named place and where it is.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    private final String name;
    private final LatLng latLng;

    /** Made by the stand-in PlacesClient. */
    public Place(String name, LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public enum Field { NAME, LAT_LNG }
}
