// Stand-in for Google Play services maps' UiSettings: keeps which map controls are on.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * All start off here, while on the real map each starts on.
     */
    private boolean zoomControlsEnabled;
    private boolean myLocationButtonEnabled;
    private boolean mapToolbarEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
