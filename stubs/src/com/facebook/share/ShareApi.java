/*
 * Stand-in for the Facebook SDK's ShareApi, written from the app's callers. Nothing is posted
 * anywhere: with a signed-in stand-in account (AccessToken.getCurrentAccessToken() not null) the
 * callback gets onSuccess with a generated post id, else onError; either is posted to the main
 * looper.
 */
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

import java.util.Random;

public final class ShareApi {

    private static final Random random = new Random();

    private ShareApi() {
    }

    public static void share(ShareContent content, final FacebookCallback<Sharer.Result> callback) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    callback.onError(new FacebookException("Sharing needs a signed-in account."));
                } else {
                    callback.onSuccess(new Sharer.Result(token.getUserId() + "_"
                            + (1000000000L + (long) (random.nextDouble() * 8999999999L))));
                }
            }
        });
    }
}
