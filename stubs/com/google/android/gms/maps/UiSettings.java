// Stand-in for the Google Maps SDK (served, but it draws through the Google Play services app, which
// Robolectric lacks): keeps whether the zoom buttons are shown.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
