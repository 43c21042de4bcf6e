// Stand-in for the Google Maps MapView, since the Play services maps library cannot be had here:
// a plain FrameLayout that serves as the container the app adds a MapFragment into.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows no map; the library's MapView draws one and has getMapAsync.
 */
public class MapView extends FrameLayout {
    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
