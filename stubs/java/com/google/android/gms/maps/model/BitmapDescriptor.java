// Stand-in for the Google Maps BitmapDescriptor, since the Play services maps library cannot be had here.
// It names the image of a marker by its drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{resource=" + resourceId + "}";
    }
}
