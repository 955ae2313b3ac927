// Stand-in for Google Play services maps' CameraUpdate: a new centre and zoom, and a tilt when
// one is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final Float tilt;

    CameraUpdate(LatLng target, float zoom, Float tilt) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target, zoom, tilt != null ? tilt : current.tilt);
    }
}
