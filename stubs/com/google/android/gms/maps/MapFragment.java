// Stand-in for the Google Maps SDK (served, but it draws through the Google Play services app, which
// Robolectric lacks, so no map would call back): a fragment with a plain view whose map is a
// GoogleMap stand-in keeping what it is given.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private GoogleMap map;

    /** Used by a layout's {@code <fragment android:name="com.google.android.gms.maps.MapFragment">}. */
    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Hands the map to the callback on the main thread after this call returns, as the real
     * fragment does once its map is ready. Every call gets the same map.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * For tests: the map handed out by getMapAsync, or null before the first call.
     */
    public GoogleMap getMap() {
        return map;
    }
}
