// Stand-in for the Google Maps SDK's LatLngBounds: a box given by its southwest and northeast corners.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    // A southwest longitude east of the northeast one means the box crosses the 180th meridian.
    public LatLng getCenter() {
        double lng = (southwest.longitude + northeast.longitude) / 2;
        if (southwest.longitude > northeast.longitude) lng = lng > 0 ? lng - 180 : lng + 180;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, lng);
    }
}
