/*
 * Stand-in for Google Play services' PendingResult, written from the app's callers. The
 * stand-in's results are known when the PendingResult is made; setResultCallback hands the result
 * to the callback on the main looper, as the real one answers on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
