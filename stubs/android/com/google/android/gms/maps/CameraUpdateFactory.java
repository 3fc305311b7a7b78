// Stand-in for Google Maps' CameraUpdateFactory: the camera moves the screens make.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(current -> CameraPosition.fromLatLngZoom(target, zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(current -> CameraPosition.fromLatLngZoom(current.target, zoom));
    }

    /** Centres the box and takes the closest zoom (256-pixel world at zoom 0) at which it fits inside the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latSpan = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
        double fit = Math.min((width - 2.0 * padding) / (256 * lngSpan), (height - 2.0 * padding) / (256 * latSpan));
        float zoom = (float) Math.max(2, Math.min(21, Math.log(fit) / Math.log(2)));
        return new CameraUpdate(current -> CameraPosition.fromLatLngZoom(bounds.getCenter(), zoom));
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
