/*
 * Stand-in for Google Maps' BitmapDescriptor, written from the app's callers: names the drawable
 * resource a marker is drawn with. getResourceId() is the stand-in's own, for tests.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in only: the drawable resource id given to BitmapDescriptorFactory.fromResource. */
    public int getResourceId() {
        return resourceId;
    }
}
