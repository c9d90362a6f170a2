/*
 * Sends one JSON request through the app's shared Volley queue and reports the outcome to an
 * APIResult callback. The background step checks connectivity, builds the URL from
 * TaxiUtil.MAIN_URL plus the path passed to execute, and queues a JsonObjectRequest that carries
 * session headers. It does not wait for the reply. The Volley listeners later call dismissProgress
 * and then getResult, while onPostExecute reports only the offline case. The isSuccess flag links
 * the two paths: it is set false only when offline, which tells onPostExecute that nothing was
 * queued.
 */
package com.ixdelio.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixdelio.MainActivity;
import com.ixdelio.R;
import com.ixdelio.interfaces.APIResult;
import com.ixdelio.util.AppController;
import com.ixdelio.util.NetworkStatus;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Volley_JSON_No_ProgressBar extends AsyncTask<String, String, String> {
    private APIResult response;
    private JSONObject data;
    /**
     * True selects GET and false selects POST; either constructor sets it once.
     */
    private boolean GetMethod = true;
    int requestingMethod = Request.Method.GET;
    StringRequest ObjReq;
    JsonObjectRequest JOR;
    HashMap<String, String> map;
    final String check_internet = "Check your Internet Connection";
    String result = "";
    final String please_try_again = "Please try again later!";
    private InputStream in;
    public Context mContext;
    public Dialog mProgressdialog;
    /**
     * Stays true once a request is queued, so the response listener passes true to getResult even
     * for a body whose status is 401.
     */
    private boolean isSuccess = true;

    /**
     * data becomes the JSON request body. The constructor without j leaves it null.
     */
    public Volley_JSON_No_ProgressBar(Context ctx, APIResult res, JSONObject j, boolean getmethod) {
        this.mContext = ctx;
        this.response = res;
        this.data = j;
        this.GetMethod = getmethod;
    }

    public Volley_JSON_No_ProgressBar(Context ctx, APIResult res, boolean getmethod) {
        this.mContext = ctx;
        this.response = res;
        this.GetMethod = getmethod;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // The offline check runs before any request is built. Nothing is queued; onPostExecute
        // hands the message to getResult(false, ...).
        if (!NetworkStatus.isOnline(mContext)) {
            isSuccess = false;
            result = "" + mContext.getResources().getString(R.string.check_internet_connection);
            return result;
        } else {
            // params[0] is the endpoint path appended to the base URL, so execute must be given at
            // least one argument.
            final String url = TaxiUtil.MAIN_URL + params[0];
            Log.d("Pass Api request", url + "\n data" + data);
            if (GetMethod) {
                requestingMethod = Request.Method.GET;
            } else {
                requestingMethod = Request.Method.POST;
            }

            // The request is sent with the method chosen above; the response arrives asynchronously through the listeners.
            JOR = new JsonObjectRequest(requestingMethod, url, data,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject jresponse) {
                            try {
                                // A status of "401", compared as a string and ignoring case,
                                // raises a login alert on the UI thread unless the activity is
                                // finishing; the body is still passed on below.
                                if (jresponse.has("status")) {
                                    if (jresponse.getString("status").equalsIgnoreCase("401")) {
                                        if (!((Activity) mContext).isFinishing()) {
                                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MainActivity.alertView_with_activity(mContext, "Authentication Failed",
                                                            "Please login again or contact DRIVELINE customer care for more details", "OK");
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("Error : ", e.toString());
                            }
                            // The dialog is closed before the callback, so the caller's handler
                            // runs with no progress dialog on screen.
                            dismissProgress();
                            // Passes isSuccess, which is true on this path, and the raw body text;
                            // the caller must read the body's own status field to tell a rejected
                            // call from a good one.
                            response.getResult(isSuccess, jresponse.toString());
                            result = jresponse.toString();
                            System.out.println("Pass Api response" + result);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Builds the failure text from the first matching error class; for example, a
                    // TimeoutError gives "Please Try Again,  Request Timeout", and an error that
                    // matches no branch leaves only the prefix.
                    String msg = "Please Try Again, ";
                    if (error instanceof NetworkError) {
                        msg += " Network Connection Error ";
                    } else if (error instanceof ClientError) {
                        msg += " Client Error ";
                    } else if (error instanceof ServerError) {
                        msg += " Server connection Error ";
                    } else if (error instanceof AuthFailureError) {
                        msg += " AuthFailureError ";
                    } else if (error instanceof ParseError) {
                        msg += " ParseError ";
                    } else if (error instanceof NoConnectionError) {
                        msg += " Network Connection Error ";
                    } else if (error instanceof TimeoutError) {
                        msg += " Request Timeout";
                    }
                    dismissProgress();
                    response.getResult(false, msg);
                }
            }) {
                // The authKey, userId and userType values are read from the session store when
                // Volley sends the request, not when the task is created.
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("authKey", SessionSave.getSession("Auth_Key", mContext));
                    params.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    params.put("userId", SessionSave.getSession("Id", mContext));
                    params.put("userType", SessionSave.getSession("User_Type", mContext));
                    return params;
                }
            };
            // Each attempt times out after 15000 ms, with one retry; on retry Volley adds the
            // timeout times the 1.0 multiplier, so the second attempt waits 30000 ms.
            JOR.setRetryPolicy(new DefaultRetryPolicy(
                    15000,
                    1,
                    1.0f));
            // Queueing returns at once, and result is still the empty string here; onPostExecute
            // sees isSuccess true and does nothing, so only the listeners deliver the reply.
            AppController.getInstance().addToRequestQueue(JOR);
            return result;
        }
    }

    /**
     * Offline nothing was queued, so the caller gets the message here as a failure.
     */
    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);
        if (!isSuccess) {
            dismissProgress();
            response.getResult(false, res);
        }
    }

    /**
     * Closes the progress dialog a subclass shows (Volley_JSON) before the caller's getResult runs.
     */
    protected void dismissProgress() {
        try {
            // mProgressdialog stays null unless something assigns it, and the isShowing check
            // turns repeated calls into no-ops.
            if (mProgressdialog != null && mProgressdialog.isShowing()) {
                mProgressdialog.dismiss();
            }
        } catch (Exception e) {
            // The screen's window may already be gone.
            Log.e("Error : ", e.toString());
        }
    }
}
