/*
 * Stand-in for Google Maps' OnMapReadyCallback, written from the app's callers: receives the
 * GoogleMap from SupportMapFragment.getMapAsync on the main thread.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
