// Stand-in for Google Play services maps' Marker: a marker kept by the map stand-in.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    /**
     * Unlike maps' Marker, position can't be read back.
     */
    public String getTitle() {
        return title;
    }
}
