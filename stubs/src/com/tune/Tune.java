/*
 * Stand-in for the Tune (attribution) SDK's Tune, written from the app's callers. It sends
 * nothing outside the app: the user details are only kept, and each measured event is recorded
 * by name (measureSession as "session"). getInstance() is null until init(...) has run (the app's
 * AppController calls it; advertiser id and conversion key are not used). Stand-in only, for tests: getMeasuredEvents().
 */
package com.tune;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Tune {

    private static Tune instance;

    private final List<String> measuredEvents = new ArrayList<String>();
    private String userId;
    private String userEmail;
    private String userName;
    private String facebookUserId;
    private String googleUserId;
    private String twitterUserId;
    private String referralSource;
    private Location location;

    private Tune() {
    }

    public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
        if (instance == null) {
            instance = new Tune();
        }
        return instance;
    }

    public static synchronized Tune getInstance() {
        return instance;
    }

    public synchronized void measureEvent(String eventName) {
        measuredEvents.add(eventName);
        Log.d("Tune", "event " + eventName + " user " + userId);
    }

    public synchronized void measureSession() {
        measuredEvents.add("session");
        Log.d("Tune", "session user " + userId + " referral " + referralSource);
    }

    public void setReferralSources(Activity activity) {
        referralSource = activity.getCallingPackage();
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public void setGoogleUserId(String googleUserId) {
        this.googleUserId = googleUserId;
    }

    public void setTwitterUserId(String twitterUserId) {
        this.twitterUserId = twitterUserId;
    }

    /** Stand-in only: names of the events measured so far, oldest first. */
    public synchronized List<String> getMeasuredEvents() {
        return new ArrayList<String>(measuredEvents);
    }

    /** Stand-in only: the user id last set. */
    public String getUserId() {
        return userId;
    }
}
