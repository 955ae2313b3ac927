// Stand-in for Google Play services maps' Projection: works out the visible region from the
// camera and the size of the map's view with the Web Mercator projection (256 dp tiles, the
// world 256 * 2^zoom dp wide). Tilt is not taken into account.
package com.google.android.gms.maps;

import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    public VisibleRegion getVisibleRegion() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // Before layout the view has no size, and the screen's size is used instead.
        float width = (view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels) / metrics.density;
        float height = (view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels) / metrics.density;
        double worldSize = 256 * Math.pow(2, camera.zoom);
        double centreX = (camera.target.longitude + 180) / 360 * worldSize;
        double sinLat = Math.sin(Math.toRadians(camera.target.latitude));
        double centreY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
        double bottomY = centreY + height / 2;
        return new VisibleRegion(toLatLng(centreX - width / 2, bottomY, worldSize),
                toLatLng(centreX + width / 2, bottomY, worldSize));
    }

    private static LatLng toLatLng(double x, double y, double worldSize) {
        // Nothing wraps the result, so it can fall outside -180..180 when the view is wider than
        // the world.
        double longitude = x / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }
}
