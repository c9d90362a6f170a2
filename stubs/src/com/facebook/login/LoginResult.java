/*
 * Stand-in for the Facebook SDK's LoginResult, written from the callers: the outcome of a
 * sign-in through the stand-in's LoginManager.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
