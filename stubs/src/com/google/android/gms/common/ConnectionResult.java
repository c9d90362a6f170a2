/*
 * Stand-in for Google Play services' ConnectionResult (play-services-base), written from the
 * app's callers: it carries the error code of a failed GoogleApiClient connection. The stand-in
 * client never fails, so only SUCCESS is ever seen in practice.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
