package com.ixdelio.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * Gives the device's last known position (used at sign-up to find the city).
 */
public class GpsLocationTracker {
    private Context mContext;

    public GpsLocationTracker(Context context) {
        this.mContext = context;
    }

    /**
     * The newest last known fix of the enabled providers, or null without a location permission or
     * without any fix.
     */
    public Location getLocation() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // A provider that needs the fine permission when only the coarse one is granted.
                e.printStackTrace();
            }
        }
        return best;
    }
}
