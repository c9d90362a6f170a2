/*
 * Stand-in for Google Play services' LocationSettingsResult, written from the app's callers: the
 * answer of SettingsApi.checkLocationSettings, holding only its Status.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult {

    private final Status status;

    public LocationSettingsResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
