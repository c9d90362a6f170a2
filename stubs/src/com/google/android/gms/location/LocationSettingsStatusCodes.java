/*
 * Stand-in for Google Play services' LocationSettingsStatusCodes, written from the app's callers:
 * the two codes the settings stand-in answers with.
 */
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;

    private LocationSettingsStatusCodes() {
    }
}
