/*
 * Stand-in for Google Play services' Api token (play-services-base), written from the app's
 * callers: an API a GoogleApiClient is built with (only LocationServices.API here). It holds
 * just a name; the stand-in client needs nothing else from it.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
