/*
 * Stand-in for the Facebook SDK's FacebookSdk, written from the app's callers. There is no
 * Facebook service in this build; initialising only keeps the application context.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
