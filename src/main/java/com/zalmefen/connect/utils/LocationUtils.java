/*
 * Reports whether the device has location available through either the network or the GPS
 * provider.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {


    public static boolean isLocationEnabled(Context context) {
        try {
            LocationManager locationManager;
            boolean gpsProvider;
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkProvider = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Either enabled provider gives true. Any exception, for example from a null context,
            // is printed and the method returns false.
            if (networkProvider) {
                return true;
            } else if (gpsProvider) {

                return true;

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;

    }

}
