/*
 * Stand-in for the host's Google account record (Google Play services), which this build does not
 * include: the values of one signed-in account, as GoogleSignIn hands them out.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String mId, mIdToken, mGivenName, mFamilyName, mEmail;
    private final Uri mPhotoUrl;

    GoogleSignInAccount(String id, String idToken, String givenName, String familyName, String email,
                        Uri photoUrl) {
        mId = id;
        mIdToken = idToken;
        mGivenName = givenName;
        mFamilyName = familyName;
        mEmail = email;
        mPhotoUrl = photoUrl;
    }

    public String getId() {
        return mId;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getGivenName() {
        return mGivenName;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public String getEmail() {
        return mEmail;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }
}
