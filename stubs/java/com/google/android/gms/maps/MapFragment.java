// Stand-in for the Google Maps MapFragment, since the Play services maps library cannot be had here.
// Its view is a MapView; each getMapAsync callback gets this fragment's GoogleMap once the view exists.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private boolean viewReady;

    public MapFragment() {
    }

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    /** Calls back at once when the view already exists, otherwise right after it is created. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // No main-thread check, unlike the library, whose getMapAsync throws IllegalStateException
        // off the main thread.
        if (callback == null) {
            throw new NullPointerException("callback must not be null");
        }
        if (viewReady) {
            callback.onMapReady(map);
        } else {
            pending.add(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewReady = true;
        List<OnMapReadyCallback> ready = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : ready) {
            callback.onMapReady(map);
        }
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        super.onDestroyView();
    }
}
