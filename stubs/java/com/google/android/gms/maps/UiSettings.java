// Stand-in for the Google Maps UiSettings, since the Play services maps library cannot be had here.
// It only records which controls and gestures are switched on.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean allGestures = true;

    UiSettings() {
    }

    /**
     * Write-only here; the library has isMyLocationButtonEnabled to read this back.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
    }
}
