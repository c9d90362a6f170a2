/*
 * Entry screen that offers sign-in and sign-up. Setup joins the shared TaxiUtil activity list,
 * stores the device id when phone-state permission is held, applies the font, calls fbLogout and
 * wires both buttons. Each button starts its target screen with TaxiUtil.Animation and finishes
 * this one. Any key press clears a pending "Register" value of "1" or "2" before normal handling,
 * and onDestroy leaves the activity list joined during setup.
 */
package com.ixdelio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

public class UserHomeAct extends MainActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {


    private TextView sign_in;
    private Button sign_up;

    public static Activity mAct;
    private LinearLayout RegisterLay, SigninLay;
    private TextView Title, DoneTxt;
    private LinearLayout SlideTxt;
    private GoogleApiClient mGoogleApiClient;


    @Override
    public int setLayout() {
        return R.layout.userhomelay;
    }

    @Override
    public void Initialize() {
        // Joins the shared activity list; onDestroy removes it again, so each add here is paired
        // with one remove.
        TaxiUtil.mActivitylist.add(UserHomeAct.this);

        // The device id is read only when phone-state permission is already held; otherwise the
        // permission is requested with request code 1 and TaxiUtil.mDevice_id keeps whatever value
        // it had before.
        if (ActivityCompat.checkSelfPermission(UserHomeAct.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = ((TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE));
            TaxiUtil.mDevice_id = telephonyManager.getDeviceId();
        } else {
            ActivityCompat.requestPermissions(UserHomeAct.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        Log.e("Device ID : ", TaxiUtil.mDevice_id);

        FontHelper.applyFont(UserHomeAct.this, findViewById(R.id.userhome_contain), "DroidSans.ttf");

        mAct = UserHomeAct.this;

        fbLogout();

        sign_in = (TextView) findViewById(R.id.signin);
        sign_up = (Button) findViewById(R.id.sighup);
        SigninLay = (LinearLayout) findViewById(R.id.signinlay);
        RegisterLay = (LinearLayout) findViewById(R.id.signuplay);

        sign_in.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(UserHomeAct.this, LoginAct.class);
                startActivity(i);
                TaxiUtil.Animation(UserHomeAct.this);
                // Finishing takes this screen off the back stack, so pressing back from the login
                // screen does not return here.
                finish();
            }
        });

        sign_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both social-login values are blanked before registration so the registration
                // screen starts with them empty.
                SessionSave.saveSession("google_plus", "", UserHomeAct.this);
                SessionSave.saveSession("facebook", "", UserHomeAct.this);
                Intent i = new Intent(UserHomeAct.this, RegisterAct1.class);
                startActivity(i);
                TaxiUtil.Animation(UserHomeAct.this);
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Runs for every key, not only back; any other Register value is left as it is, and the
        // return value always comes from the base class.
        if (SessionSave.getSession("Register", UserHomeAct.this).equals("1")
                || SessionSave.getSession("Register", UserHomeAct.this).equals("2")) {
            SessionSave.saveSession("Register", "", UserHomeAct.this);

        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * Required by the two GoogleApiClient listener interfaces; all three callbacks do nothing
     * here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaxiUtil.mActivitylist.remove(UserHomeAct.this);
    }
}
