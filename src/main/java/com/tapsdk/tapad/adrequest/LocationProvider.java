/*
 * Chooses, among the enabled location providers, the last known fix with the latest time and
 * returns it with that time. It needs SdkContext.appContext to be set and the app to hold fine or
 * coarse location permission.
 */
package com.tapsdk.tapad.adrequest;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Pair;

import com.tapsdk.tapad.SdkContext;
import com.tapsdk.tapad.TapAdLocation;

/**
 * The newest last known location of the enabled providers, and the fix's time in ms. Null when the
 * app holds no location permission or no fix is known.
 */
public class LocationProvider {
    private static final LocationProvider INSTANCE = new LocationProvider();

    public static LocationProvider getInstance() {
        return INSTANCE;
    }

    public Pair<TapAdLocation, Long> getLocationAndTime() {
        Context context = SdkContext.appContext;
        // Either permission is enough; the method returns null only when both are denied.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // getProviders(true) lists enabled providers only, so a fix from a disabled provider is
        // never read.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Only a strictly newer fix replaces the current one, so on equal times the first
            // provider keeps it; e.g. gps at 1000 ms and network at 2000 ms yield the network fix.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest == null) {
            return null;
        }
        return new Pair<>(new TapAdLocation(newest.getLatitude(), newest.getLongitude(), newest.getAccuracy()),
                newest.getTime());
    }
}
