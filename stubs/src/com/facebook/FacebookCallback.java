/*
 * Stand-in for the Facebook SDK's FacebookCallback, written from the app's callers: the outcome of
 * a sign-in or a share, delivered on the main thread.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
