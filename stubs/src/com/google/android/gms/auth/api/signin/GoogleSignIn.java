/*
 * Stand-in for the host's Google sign-in (Google Play services), which this build does not include.
 * The device is taken to have one Google account that has already signed in to this app:
 * getLastSignedInAccount hands it out. No account picker and no network are involved.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {
    /**
     * The device's account. The photo is left out (null), as for an account without a picture.
     */
    public static final GoogleSignInAccount DEVICE_ACCOUNT = new GoogleSignInAccount(
            "100000000000000000001", "stand-in-id-token", "Device", "User", "device.user@example.com",
            null);

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return DEVICE_ACCOUNT;
    }
}
