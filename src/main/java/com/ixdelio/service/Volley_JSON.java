package com.ixdelio.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.ixdelio.interfaces.APIResult;

import org.json.JSONObject;

/**
 * Runs one JSON request like Volley_JSON_No_ProgressBar (same URL, body, headers and answers) and
 * shows a progress dialog until the answer reaches getResult.
 */
public class Volley_JSON extends Volley_JSON_No_ProgressBar {

    public Volley_JSON(Context ctx, APIResult res, JSONObject j, boolean getmethod) {
        super(ctx, res, j, getmethod);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog needs a live screen's window; the base class closes it before getResult.
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            ProgressDialog progress = new ProgressDialog(mContext);
            progress.setMessage("Please wait...");
            progress.setCancelable(false);
            progress.show();
            mProgressdialog = progress;
        }
    }
}
