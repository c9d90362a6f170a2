/*
 * Stand-in for the Facebook SDK's CallbackManager, written from the app's callers. The real one
 * routes the result of a Facebook activity to the registered callbacks. The stand-in starts no
 * activity (its sign-in and shares answer their callbacks directly), so onActivityResult finds
 * nothing of its own and answers false.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
