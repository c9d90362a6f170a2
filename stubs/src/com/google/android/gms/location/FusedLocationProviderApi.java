/*
 * Stand-in for Google Play services' FusedLocationProviderApi, written from the app's callers. It
 * hands on to Android's own LocationManager of the GoogleApiClient's context:
 * - getLastLocation: the newest of the providers' last known fixes (null if there is none);
 * - requestLocationUpdates: registers a LocationManager listener on the main looper (GPS and
 *   network for PRIORITY_HIGH_ACCURACY, network otherwise; providers the device lacks are
 *   skipped) that forwards each fix to the given gms LocationListener;
 * - removeLocationUpdates: unregisters it.
 * Like the real one, it throws IllegalStateException while the client is not connected and
 * SecurityException without ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> registered =
            new HashMap<LocationListener, android.location.LocationListener>();

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = locationManager(client);
        Location best = null;
        for (String provider : lm.getAllProviders()) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        LocationManager lm = locationManager(client);
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        List<String> providers = lm.getAllProviders();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (provider.equals(LocationManager.GPS_PROVIDER)
                    && request.getPriority() != LocationRequest.PRIORITY_HIGH_ACCURACY) {
                continue;
            }
            if (providers.contains(provider)) {
                lm.requestLocationUpdates(provider, request.getInterval(),
                        request.getSmallestDisplacement(), forward, Looper.getMainLooper());
            }
        }
        registered.put(listener, forward);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationManager lm = locationManager(client);
        android.location.LocationListener forward = registered.remove(listener);
        if (forward != null) {
            lm.removeUpdates(forward);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Context context = client.getContext();
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED
                && context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission.");
        }
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
