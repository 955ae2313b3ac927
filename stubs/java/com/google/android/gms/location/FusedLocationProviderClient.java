// Stand-in for Google Play services' FusedLocationProviderClient: hands on to Android's
// LocationManager. The last location is the newest last known fix of the enabled providers;
// updates come from the network provider for a balanced-power request when it is enabled, else
// from every enabled provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("MissingPermission")
    public Task<Location> getLastLocation() {
        Location last = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return new Task<>(last);
    }

    @SuppressWarnings("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        removeLocationUpdates(callback);
        listeners.put(callback, listener);
        List<String> providers = locationManager.getProviders(true);
        if (request.priority == LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            providers = Collections.singletonList(LocationManager.NETWORK_PROVIDER);
        }
        for (String provider : providers) {
            // Every chosen provider sends to the one listener, so the callback can get a result
            // from each provider, unlike the single fused stream of Play services.
            locationManager.requestLocationUpdates(provider, request.interval, 0, listener, looper);
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
