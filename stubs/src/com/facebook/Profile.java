/*
 * Stand-in for the Facebook SDK's Profile, written from the callers: the signed-in account's
 * profile, set by the stand-in's LoginManager on sign-in and cleared on logOut; changes are told
 * to the live ProfileTrackers. getEmail() is the stand-in's own (the real SDK reads the e-mail
 * through a Graph request, which this build cannot make). getProfilePictureUri gives a file:
 * Uri of a plain picture the stand-in writes into the app's cache folder, so nothing is fetched
 * from outside.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class Profile {

    private static Profile current;

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final File pictureDir;

    public Profile(String id, String firstName, String lastName, String email, File pictureDir) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.pictureDir = pictureDir;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = current;
            current = profile;
        }
        if (old != profile) {
            ProfileTracker.notifyAll(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /** Stand-in only: the account's e-mail. */
    public String getEmail() {
        return email;
    }

    public Uri getProfilePictureUri(int width, int height) {
        File file = new File(pictureDir, "fb_profile_" + id + "_" + width + "x" + height + ".png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff3b5998);
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (IOException e) {
                Log.e("Profile", "profile picture not written: " + e);
            }
        }
        return Uri.fromFile(file);
    }
}
