/*
 * Stand-in for the Hotline (Freshdesk) chat SDK's Hotline, written from the app's callers. There
 * is no chat service in this build and nothing is sent outside the app: init and updateUser only
 * keep and log what they get, and showFAQs / showConversations open no screen, they only log
 * that the support chat is not available.
 */
package com.freshdesk.hotline;

import android.content.Context;
import android.util.Log;

public final class Hotline {

    private static Hotline instance;

    private HotlineConfig config;
    private final HotlineUser user = new HotlineUser();

    private Hotline() {
    }

    public static synchronized Hotline getInstance(Context context) {
        if (instance == null) {
            instance = new Hotline();
        }
        return instance;
    }

    public void init(HotlineConfig config) {
        this.config = config;
        Log.d("Hotline", "init app " + config.getAppId());
    }

    public HotlineUser getUser() {
        return user;
    }

    public void updateUser(HotlineUser user) {
        Log.d("Hotline", "user " + user);
    }

    public static void showFAQs(Context context) {
        Log.i("Hotline", "FAQs not available: no support chat service in this build");
    }

    public static void showConversations(Context context) {
        Log.i("Hotline", "conversations not available: no support chat service in this build");
    }
}
