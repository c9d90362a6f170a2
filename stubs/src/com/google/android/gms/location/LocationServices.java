/*
 * Stand-in for Google Play services' LocationServices, written from the app's callers: the API
 * token for GoogleApiClient.Builder.addApi and the two location services the app uses, both of
 * which hand on to the device's LocationManager (see FusedLocationProviderApi, SettingsApi).
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }
}
