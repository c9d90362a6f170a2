/*
 * Stand-in for the Facebook SDK's AppEventsLogger, written from the app's callers. App
 * activation events are only logged locally; nothing is sent.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        Log.d("AppEventsLogger", "activateApp " + context.getClass().getSimpleName());
    }

    public static void deactivateApp(Context context) {
        Log.d("AppEventsLogger", "deactivateApp " + context.getClass().getSimpleName());
    }
}
