/*
 * Stand-in for the Facebook SDK's LoginManager, written from the callers. There is no Facebook
 * service in this build: the app is signed out until a sign-in through this stand-in, which
 * signs in the stand-in's one device account (the constants below) without any screen:
 * logInWithReadPermissions posts to the main looper a new AccessToken (token and user id
 * generated per sign-in, the asked-for permissions granted), the account's Profile, and then
 * onSuccess to the callback given to registerCallback. logOut clears token and profile.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Random;
import java.util.UUID;

public class LoginManager {

    /** The stand-in's device account. */
    public static final String ACCOUNT_FIRST_NAME = "Device";
    public static final String ACCOUNT_LAST_NAME = "Account";
    public static final String ACCOUNT_EMAIL = "device.account@example.com";

    private static LoginManager instance;

    private final Random random = new Random();
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final File pictureDir = activity.getApplicationContext().getCacheDir();
        final HashSet<String> granted = new HashSet<String>(permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String userId = String.valueOf(100000000000000L + (long) (random.nextDouble() * 899999999999999L));
                AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId, granted);
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(userId, ACCOUNT_FIRST_NAME, ACCOUNT_LAST_NAME,
                        ACCOUNT_EMAIL, pictureDir));
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
