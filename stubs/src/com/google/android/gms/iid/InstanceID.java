/*
 * Stand-in for the host's instance-id service (Google Play services, GCM), which this build does not
 * include. It hands out a token generated on this device, once per process and sender; no push
 * message ever arrives with it.
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstanceID {
    private static InstanceID sInstance;
    private final Map<String, String> mTokens = new HashMap<String, String>();

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID();
        }
        return sInstance;
    }

    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        String key = authorizedEntity + "/" + scope;
        String token = mTokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            mTokens.put(key, token);
        }
        return token;
    }
}
