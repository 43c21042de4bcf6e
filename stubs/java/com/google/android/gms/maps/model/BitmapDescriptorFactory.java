// Stand-in for the Google Maps BitmapDescriptorFactory, since the Play services maps library cannot be had here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** A marker image taken from the drawable with this resource id. */
    public static BitmapDescriptor fromResource(int resourceId) {
        // Needs no initialization, unlike the library, which throws before maps are initialized.
        return new BitmapDescriptor(resourceId);
    }
}
