/*
 * Stand-in for Google Maps' CameraUpdate, written from the app's callers: a new camera target
 * and, if set, a new zoom (NaN keeps the current zoom). Made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
