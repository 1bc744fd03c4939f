// Stand-in for the Google Maps SDK's BitmapDescriptor: a marker image, kept as its drawable id (0: the default pin).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
