package com.ixdelio.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.ixdelio.util.SessionSave;

/**
 * Push registration: asks the instance-id service for this device's token, keeps it in the session
 * as "device_token" (sent as devicetoken at sign-in), then stops itself. Started once a passenger is
 * signed in and stopped at logout.
 */
public class MyGcmRegistrationService extends Service {

    /**
     * GCM sender id (the project number of the push account).
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // getToken may block on the network, so it runs off the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String token = InstanceID.getInstance(MyGcmRegistrationService.this)
                            .getToken(SENDER_ID, "GCM");
                    SessionSave.saveSession("device_token", token, MyGcmRegistrationService.this);
                    Log.e("GCM Token", token);
                } catch (Exception e) {
                    Log.e("GCM Registration", e.toString());
                }
                stopSelf(startId);
            }
        }.start();
        return Service.START_NOT_STICKY;
    }
}
