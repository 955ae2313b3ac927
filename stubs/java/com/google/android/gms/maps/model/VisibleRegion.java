// Stand-in for Google Play services maps' VisibleRegion: the bottom corners of the map's view.
package com.google.android.gms.maps.model;

/**
 * Maps' VisibleRegion also has far corners and bounds.
 */
public final class VisibleRegion {
    public final LatLng nearLeft;
    public final LatLng nearRight;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
    }
}
