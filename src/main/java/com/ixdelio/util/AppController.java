package com.ixdelio.util;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.tune.Tune;

/**
 * The application: starts Facebook and Tune and holds the one Volley request queue.
 */
public class AppController extends Application {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Placeholder ids, like the app's other service keys.
        Tune.init(getApplicationContext(), "YOUR_TUNE_ADVERTISER_ID", "YOUR_TUNE_CONVERSION_KEY");
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /** Queues the request; the queue is made on first use. Called from request tasks' threads. */
    public synchronized <T> void addToRequestQueue(Request<T> req) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(req);
    }
}
