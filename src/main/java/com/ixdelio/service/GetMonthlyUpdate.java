/*
 * A started service that polls the server every 5000 ms about the trip whose id is stored under
 * tripIdKey(), and reacts to each reply's status. A timer task builds the request JSON, and an
 * AsyncTask posts it form-encoded with auth headers taken from session storage. In onPostExecute
 * it parses the reply, stores the driver's position and trip details, and opens screens or posts
 * notifications by status. The fields mStatus, msg and tempStatus persist between polls, so each
 * reply is handled in the light of earlier ones. Polling ends on onDestroy, which the 401 and
 * status-9 branches bring about through stopService.
 */
package com.ixdelio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixdelio.BillSummaryAct;
import com.ixdelio.BookTaxiAct;
import com.ixdelio.MainActivity;
import com.ixdelio.OnGoingTripClass;
import com.ixdelio.PaytmAct;
import com.ixdelio.R;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GetMonthlyUpdate extends Service {
    /**
     * Runs its tasks on one background thread and is cancelled in onDestroy.
     */
    private final Timer mTimer = new Timer();
    /**
     * Poll period in milliseconds, read once when the schedule is set in onCreate, so changing it
     * later has no effect on a running service.
     */
    private int timeInterval = 5000;
    private Context mContext;
    private String  driver_latitute,driver_longtitute;
    private String msg;
    /**
     * Last status received; it is only overwritten when a reply contains "status", so it can carry
     * over from an earlier reply.
     */
    private int mStatus;
    /**
     * Stays 0 until the bill summary has been opened once, then stays 1 for the life of this
     * instance, so repeated status-5 replies do not reopen it.
     */
    int tempStatus = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is used only through start/stop.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts polling.
        return Service.START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service is its own context for session access, intents and notifications; the
        // schedule below uses delay 0, so the first request goes out at once and then every
        // timeInterval ms.
        mContext = GetMonthlyUpdate.this;
        // Poll the server for trip updates at a fixed interval.
        mTimer.scheduleAtFixedRate(new getRideUpdates(), 0, timeInterval);
    }

    /**
     * Each tick only builds the request and starts a new AsyncTask; the timer does not wait for
     * replies, so a slow reply can overlap the next tick's request.
     */
    private class getRideUpdates extends TimerTask {
        @Override
        public void run() {
            try {
                // Request fields are the stored trip id, a fixed request_type of "0" and the
                // stored passenger id; getPostDataString turns them into the form body.
                JSONObject j = new JSONObject();
                j.put("trip_id", SessionSave.getSession(tripIdKey(), mContext));
                j.put("request_type", "0");
                j.put("passenger_id", SessionSave.getSession("Id", mContext));

                String url = TaxiUtil.MAIN_URL + "getpassenger_update";
                new getRideUpdate(url, j).execute();

            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    /**
     * Session key of the trip this poller asks about: the monthly plan's next trip. GetRideUpdate
     * asks about the normal booking instead.
     */
    protected String tripIdKey() {
        return "next_trip_id";
    }

    @Override
    public void onDestroy() {
        // Cancelling stops future ticks; an AsyncTask already started still completes and may
        // still act on its reply.
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * One POST per instance; the result is the first line of a 200 response body, or "" on any
     * other response code or on any exception.
     */
    private class getRideUpdate extends AsyncTask<String, Void, String> {
        private JSONObject mInputData;
        private String mUrl;

        private getRideUpdate(String url, JSONObject data) {
            this.mInputData = data;
            this.mUrl = url;
        }

        /**
         * params is ignored; the URL and body come from the constructor.
         */
        protected String doInBackground(String... params) {
            String last_res = "";
            try {
                URL url;
                HttpURLConnection conn;
                url = new URL(this.mUrl);
                conn = (HttpURLConnection) url.openConnection();
                // Each timeout is 15 s, longer than the 5 s poll period, so several requests can
                // be in flight at once.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded;charset=UTF-8");
              
                  // Concatenating with "" turns a missing (null) session value into the text
                  // "null" rather than throwing.
                  conn.setRequestProperty("authKey", ""
							+ SessionSave.getSession("Auth_Key",
									mContext));
				conn.setRequestProperty("userType", ""
							+ SessionSave.getSession("User_Type",
									mContext));
				conn.setRequestProperty("userId", ""
							+ SessionSave.getSession("Id", mContext));
				
                conn.setDoInput(true);
                // Output must be enabled before getOutputStream can be used to send the form body.
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                // For example {"trip_id":"12","request_type":"0"} is sent as
                // trip_id=12&request_type=0, in the order the JSONObject yields its keys.
                writer.write(getPostDataString(this.mInputData));
                writer.flush();
                writer.close();
                os.close();


                int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				// Only the first line of the response is used.
				while ((line = in.readLine()) != null) {
					sb.append(line);
					break;
				}
				in.close();
				last_res = sb.toString();
			} else {
				last_res = "";

			}
               


            } catch (Exception e) {
                // We make an empty result
            }
            // An empty string is the failure signal; onPostExecute ignores it and leaves all state
            // unchanged.
            return last_res;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null && !result.equalsIgnoreCase("")) {

                try {
                    JSONObject json = new JSONObject(result);



                    // If "status" is absent, mStatus keeps the previous reply's value, and the
                    // branches below act on that value.
                    if (json.has("status"))
                        mStatus = json.getInt("status");

                    // On 401 polling stops and an alert is shown; nothing else in the reply is
                    // read.
                    if (mStatus == 401) {
                        stopService(new Intent(mContext, GetMonthlyUpdate.this.getClass()));
                        MainActivity.alertView_with_activity(mContext,
                                "Authentication Failed",
                                "Please contact RIDEFLOW customer care for more details", "OK");
                    } else {
                        // "message" is required; if it is missing, getString throws and the catch
                        // below drops the rest of the reply.
                        msg = json.getString("message");

                        // The driver position is stored only when both keys are present, as the
                        // strings the server sent.
                        if (json.has("driver_latitute") && json.has("driver_longtitute")){

                            driver_latitute = json.getString("driver_latitute");
                            driver_longtitute = json.getString("driver_longtitute");

                            SessionSave.saveSession("driver_latitute", driver_latitute,mContext);
                            SessionSave.saveSession("driver_longtitute", driver_longtitute,mContext);

                        }
                        // The default "0" means that no status branch runs unless the reply
                        // carries display equal to "1".
                        String mdisplay="0";

                        if (json.has("display")){
                              mdisplay = json.getString("display");

                            if (mdisplay.equals("1")) {

                                // Compares the whole message text, ignoring case; a match records
                                // request status "2" before the status branches run.
                                if (msg.equalsIgnoreCase("Your booking has been confirmed.")) {
                                    SessionSave.saveSession("Request_Status", "2",
                                            mContext);
                                }

                                    // Status 5 (completed): stores the whole raw reply as
                                    // receipt_details and marks the rating as pending, so later
                                    // screens can read the receipt.
                                    if (mStatus == 5) {
                                        Log.e("Trip Status","Completed "+ mStatus);
                                        SessionSave.saveSession("BillSummary", "BillSummary", mContext);
                                        SessionSave.saveSession("receipt_details",result, mContext);
                                        SessionSave.saveSession("RATING_STATUS", "pending", mContext);

                                        TaxiUtil.setBillSummaryMessage(msg);
                                         // The flags and session values above are written on every
                                         // status-5 reply, but the screen and notification appear
                                         // only on the first.
                                         if (tempStatus==0){

                                            Intent intent = new Intent(mContext, BillSummaryAct.class);
                                            Bundle extrasBillSummary = new Bundle();
                                            extrasBillSummary.putString("trip_id", ""+SessionSave.getSession(tripIdKey(), mContext));
                                            intent.putExtras(extrasBillSummary);
                                            intent.setAction(Intent.ACTION_MAIN);
                                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                            // NEW_TASK with CLEAR_TASK clears the existing task
                                            // before the bill screen starts, so the user cannot go
                                            // back to the trip screens.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                                                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_ANIMATION
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            // The notification uses the same intent as
                                            // startActivity, so tapping it reopens the bill
                                            // summary with the same trip_id extra.
                                            generateNotification(mContext, json.getString("message"), intent);
                                            startActivity(intent);
                                            tempStatus=1;
                                        }

                                    } else if (mStatus == 8) {
                                        // Status 8: clears notifications, sets request status "1"
                                        // and returns to the booking screen with an empty alert
                                        // message.
                                        Log.e("TripStatus","CancelledByDriver "+ mStatus);
                                        cancelNotify();
                                        SessionSave.saveSession("Request_Status", "1", mContext);
                                        Intent home = new Intent();
                                        Bundle extras = new Bundle();
                                        extras.putString("alert_message", "");
                                        home.putExtras(extras);
                                        home.setAction(Intent.ACTION_MAIN);
                                        home.addCategory(Intent.CATEGORY_LAUNCHER);
                                        home.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                                                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        ComponentName cn = new ComponentName(mContext,
                                                BookTaxiAct.class);
                                        home.setComponent(cn);
                                        startActivity(home);

                                    } else if (mStatus == 9) {

                                        // Status 9: stops polling, blanks the stored trip fields
                                        // and opens the booking screen with the server message as
                                        // its alert.
                                        stopService(new Intent(mContext, GetMonthlyUpdate.this.getClass()));
                                        SessionSave.saveSession("trip_id", "", mContext);
                                        SessionSave.saveSession("Request_Status", "", mContext);
                                        SessionSave.saveSession("Request_Status", "", mContext);
                                        SessionSave.saveSession("Pass_Tripid", "", mContext);
                                        SessionSave.saveSession("trip_id", "", mContext);
                                        SessionSave.saveSession("pick_up_location", "", mContext);
                                        SessionSave.saveSession("message", "", mContext);
                                        SessionSave.saveSession("booking_date_and_time", "", mContext);
                                        SessionSave.saveSession("drop_off_location", "", mContext);
                                        SessionSave.saveSession("pick_up_time", "", mContext);
                                        SessionSave.saveSession("car", "", mContext);
                                        SessionSave.saveSession("triptype", "", mContext);

                                        Intent home = new Intent();
                                        Bundle extras = new Bundle();
                                        extras.putString("alert_message", msg);
                                        home.putExtras(extras);
                                        home.setAction(Intent.ACTION_MAIN);
                                        home.addCategory(Intent.CATEGORY_LAUNCHER);
                                        home.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                                                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        ComponentName cn = new ComponentName(mContext,
                                                BookTaxiAct.class);
                                        home.setComponent(cn);
                                        startActivity(home);

                                    }else if(mStatus==11){
                                        // Status 11: needs trip_fare and trip_id in the reply, or
                                        // getString throws and the reply is dropped; both are
                                        // stored and passed to the payment screen.
                                        Log.e("TripStatus","Paytm "+mStatus);
                                        SessionSave.saveSession("PaytmPayment", "pending", mContext);
                                        SessionSave.saveSession("paytm_tripfare",json.getString("trip_fare").toString(), mContext);
                                        SessionSave.saveSession("paytm_tripid",json.getString("trip_id"), mContext);

                                        Intent in= new Intent(mContext, PaytmAct.class);
                                        in.putExtra("amount",json.getString("trip_fare").toString());
                                        in.putExtra("trip_id",json.getString("trip_id"));
                                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                        generateNotification(mContext, json.getString("message"), in);
                                        startActivity(in);

                                    }else {

                                        // Any other status shown with display "1" replaces all
                                        // notifications with one for the ongoing-trip screen and
                                        // opens that screen with the raw reply under "Message".
                                        Log.e("Status", "Status" + msg);
                                        cancelNotify();
                                        generateNotification(mContext, json.getString("message"),
                                                OnGoingTripClass.class);
                                        Intent home = new Intent();
                                        home.putExtra("Message", result);
                                        Bundle extras = new Bundle();
                                        extras.putString("alert_message", msg);
                                        home.putExtras(extras);
                                        home.setAction(Intent.ACTION_MAIN);
                                        home.addCategory(Intent.CATEGORY_LAUNCHER);
                                        home.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                                                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_ANIMATION
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        ComponentName cn = new ComponentName(mContext,
                                                OnGoingTripClass.class);
                                        home.setComponent(cn);
                                        // Started from the application context; the NEW_TASK flag
                                        // set above is what lets a non-activity context start it.
                                        getApplication().startActivity(home);

                                    }
                            }
                        }




                            }
                    } catch(Exception e){
                        // A malformed reply or missing required key is printed and ignored; the
                        // timer keeps polling.
                        e.printStackTrace();
                    }
            }
        }
    }




    /**
     * Builds an application/x-www-form-urlencoded body, UTF-8 encoding each key and value; an
     * empty object gives "", and {"a":"x y"} gives a=x+y. Values go through toString, so
     * JSONObject.NULL is sent as "null".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            // Puts "&" before every pair except the first.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Shared static handle, set each time a notification is posted; until then cancelNotify does
     * nothing.
     */
    private static NotificationManager notificationManager;

    /**
     * Shows one notification that opens activityClass when tapped.
     */
    public static void generateNotification(Context context, String message,
                                            Class<?> activityClass) {
        generateNotification(context, message, new Intent(context, activityClass));
    }

    /**
     * Shows one notification that opens the given intent, with its extras, when tapped.
     */
    public static void generateNotification(Context context, String message, Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT means intents that match by component and action
        // share one PendingIntent, whose extras are replaced by the newest ones.
        int icon = R.mipmap.ic_launcher;
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder b;
        b = new NotificationCompat.Builder(context);
        // The second setDefaults replaces the first, so only sound and lights are used, without
        // vibration.
        b.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis()).setSmallIcon(icon)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(message).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(contentIntent).setContentInfo("Info");
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 0 makes each new notification replace the previous one instead of
        // stacking.
        notificationManager.notify(0, b.build());
    }

    /**
     * cancelAll removes every notification this app has posted, not only id 0.
     */
    public static void cancelNotify() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
}
