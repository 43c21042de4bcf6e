// Stand-in for the Google Maps callback interface, since the Play services maps library cannot be had here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
