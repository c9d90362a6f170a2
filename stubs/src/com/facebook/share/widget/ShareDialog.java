/*
 * Stand-in for the Facebook SDK's ShareDialog, written from the app's callers. It can always be
 * shown (canShow is true) but opens no screen and posts nothing anywhere: show() reports onSuccess
 * with a generated post id (user id, or 0 when signed out, and a random number) to the callback
 * given to registerCallback, posted to the main looper.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.Random;

public final class ShareDialog {

    private final Random random = new Random();
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(new Sharer.Result((token == null ? "0" : token.getUserId()) + "_"
                            + (1000000000L + (long) (random.nextDouble() * 8999999999L))));
                }
            }
        });
    }
}
