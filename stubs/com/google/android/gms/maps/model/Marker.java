// Stand-in for the Google Maps SDK (served, but it draws through the Google Play services app, which
// Robolectric lacks): a marker on a GoogleMap stand-in, with whether its info window is shown.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private boolean infoWindowShown;

    /**
     * Copies the options, so options reused for a next marker do not change this one.
     */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
