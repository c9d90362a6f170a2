/*
 * Runs one payment through the Paytm SDK for the amount and trip passed in the intent, then
 * reports the result to the backend and returns to OnGoingTripClass. Initialize builds an order
 * ID, reads the extras and starts a thread that calls onStartTransaction after about one second;
 * that method sets up the order through the static initialize and hands control to the SDK
 * callbacks. The success and failure callbacks send a JSON report through NotifyToServer, whose
 * getResult picks the next screen from the server's status. The other callbacks and the back key
 * leave straight away with an alert message. The pay button stays hidden until a report fails to
 * arrive; the report is then kept in unreported, and a tap sends it again.
 */
package com.ixdelio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.ixdelio.interfaces.APIResult;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmAct extends MainActivity {

    /**
     * Replaced with a fresh production service on every onStartTransaction call.
     */
    private PaytmPGService Service = null;
    private String ORDER_ID = "";
    private Button PayBtn;
    private Random r;
    private String AMOUNT = "";
    private String TRIP_ID = "";
    /**
     * A report whose request failed. While it is non-null, a tap on PayBtn resends it instead of
     * starting a new payment.
     */
    private JSONObject unreported;

    @Override
    public int setLayout() {
        return R.layout.paytm_demo;
    }

    @Override
    public void Initialize() {

        PayBtn = (Button) findViewById(R.id.pay_btn);
        // Shown only by NotifyToServer.getResult when a report cannot reach the server.
        PayBtn.setVisibility(View.INVISIBLE);
        // add activity to activity list
        TaxiUtil.mActivitylist.add(this);


        // The order ID is "ORDER", then the current millis, then a number from 0 to 9999, joined
        // with no separator. For example, 1234567890123 and 42 give "ORDER123456789012342", so IDs
        // can differ in length.
        r = new Random(System.currentTimeMillis());
        ORDER_ID = "ORDER" + System.currentTimeMillis()
                + r.nextInt(10000);

        // get amount from previous activity
        if (getIntent().getStringExtra("amount") != null)
            AMOUNT = getIntent().getStringExtra("amount");

        // If an extra is missing, AMOUNT or TRIP_ID stays "". The empty value then goes on as
        // TXN_AMOUNT or as trip_id in the reports.
        if (getIntent().getStringExtra("trip_id") != null)
            TRIP_ID = getIntent().getStringExtra("trip_id");

        // avoid keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // set font
        FontHelper.applyFont(this, findViewById(R.id.paytmdemo), "DroidSans.ttf");

        // start the payment after a short delay
        Thread splashThread = new Thread() {
            // Runs on this background thread, so onStartTransaction is first called off the UI
            // thread.
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // The lock and the wait use the Thread object itself. Nothing notifies it,
                        // so it returns after the 1000 ms timeout.
                        wait(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {

                    // Placed in finally so the payment still starts if the wait is interrupted.
                    onStartTransaction();
                }
            }
        };

        // start thread
        splashThread.start();

        PayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A non-null unreported means the payment already went through the SDK. Only the
                // report is repeated.
                if (unreported != null) {
                    // A payment whose report failed is reported again, not paid again.
                    PayBtn.setVisibility(View.INVISIBLE);
                    new NotifyToServer("getPaytmStatus", unreported);
                    // Cleared once resent. If the new request fails too, getResult stores the same
                    // data again and shows the button.
                    unreported = null;
                    return;
                }
                // A new order ID is built the same way as in Initialize before the payment starts
                // again.
                r = new Random(System.currentTimeMillis());
                ORDER_ID = "ORDER" + System.currentTimeMillis()
                        + r.nextInt(10000);
                onStartTransaction();

            }
        });

    }


    @Override
    protected void onDestroy() {

        // Undoes the add to TaxiUtil.mActivitylist made in Initialize.
        TaxiUtil.mActivitylist.remove(this);

        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Hides the soft keyboard again each time the activity starts, not only in Initialize.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Sets up the Paytm order and merchant for an amount; the wallet top-up (QDMoneyAct) pays
     * with the same parameters.
     */
    static void initialize(PaytmPGService service, Context context, String orderId, String amount) {
        //Hashmap for paramter
        Map<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("REQUEST_TYPE", "DEFAULT");

        // Each call receives its orderId from the caller, which keeps the ID unchanged when
        // reused.
        paramMap.put("ORDER_ID", orderId);

        paramMap.put("MID", "YOUR_PAYTM_MID");

        // CUST_ID, EMAIL and MOBILE_NO come from the session keys "Id", "Email" and "Phone". The
        // same "Id" is sent as passenger_id in the reports.
        paramMap.put("CUST_ID", SessionSave.getSession("Id", context));

        paramMap.put("CHANNEL_ID", "WEB");

        paramMap.put("INDUSTRY_TYPE_ID", "Retail120");

        paramMap.put("WEBSITE", "YOUR_PAYTM_WEBSITE");

        // The amount goes in as the caller's string, unparsed.
        paramMap.put("TXN_AMOUNT", amount);

        paramMap.put("THEME", "merchant");

        paramMap.put("EMAIL", SessionSave.getSession("Email", context));

        paramMap.put("MOBILE_NO", SessionSave.getSession("Phone", context));

        // Order object of the paytm
        PaytmOrder Order = new PaytmOrder(paramMap);

        // Marchant object of the paytm
        // The checksum pages stand on the backend's host (the ixdelio.main_url setting)
        String paytmHost = TaxiUtil.MAIN_URL.substring(0, TaxiUtil.MAIN_URL.indexOf('/', 8));
        PaytmMerchant Merchant = new PaytmMerchant(paytmHost + "/public/PAYTM/generateChecksum.php", paytmHost + "/public/PAYTM/verifyChecksum.php");

        // The third argument passed to the SDK is null.
        service.initialize(Order, Merchant, null);
    }

    public void onStartTransaction() {
        // ---------get production for Original Transcation----------------
        Service = PaytmPGService.getProductionService();
        initialize(Service, PaytmAct.this, ORDER_ID, AMOUNT);

        // From here on the SDK owns the screen. Every outcome arrives through exactly one of the
        // callbacks below.
        Service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {

            // Sends the SDK's error text back as alert_message.
            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
                Log.e("LOG", "UIErrorOccurred " + inErrorMessage);

                Intent i = new Intent(PaytmAct.this,
                        OnGoingTripClass.class);
                Bundle bundle = new Bundle();
                bundle.putString("alert_message", inErrorMessage);
                i.putExtras(bundle);
                // With NEW_TASK, CLEAR_TASK clears the current task, so OnGoingTripClass starts as
                // its new root and this screen cannot be reached with Back.
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                // The transition animation is applied before finish() closes this activity.
                TaxiUtil.Animation(PaytmAct.this);
                finish();

            }

            // Reports SUCCESS using the SDK's TXNID and TXNAMOUNT, so the amount sent is the one
            // the SDK returns, not AMOUNT.
            @Override
            public void onTransactionSuccess(Bundle inResponse) {
                // After successful transaction this method gets called.
                // Response bundle contains the merchant response parameters.
                Log.e("Status ",inResponse.getString("STATUS"));
                Log.e("ORDER ID ", inResponse.getString("ORDERID"));
                Log.e("Amount ", inResponse.getString("TXNAMOUNT"));
                Log.e("TXN ID ", inResponse.getString("TXNID"));

                JSONObject j=new JSONObject();
                // If a put throws, nothing is sent and the activity stays open with the button
                // hidden.
                try {
                    j.put("passenger_id",SessionSave.getSession("Id",PaytmAct.this));
                    j.put("transaction_id",inResponse.getString("TXNID"));
                    j.put("amount", inResponse.getString("TXNAMOUNT"));
                    j.put("payment_status","SUCCESS");
                    j.put("trip_id",TRIP_ID);
                    // The same payment_type "2" appears in both the success and failure reports.
                    j.put("payment_type","2");

                    new NotifyToServer("getPaytmStatus", j);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Builds the same report as the success path, with payment_status "FAILURE", and reads
            // TXNID and TXNAMOUNT from the failure bundle.
            @Override
            public void onTransactionFailure(String inErrorMessage,
                                             Bundle inResponse) {
                // Transaction is completed, but with a failure; report it to the server.

                JSONObject j=new JSONObject();
                try {
                    j.put("passenger_id",SessionSave.getSession("Id",PaytmAct.this));
                    j.put("transaction_id",inResponse.getString("TXNID"));
                    j.put("amount", inResponse.getString("TXNAMOUNT"));
                    j.put("payment_status","FAILURE");
                    j.put("trip_id",TRIP_ID);
                    j.put("payment_type","2");

                    // The outcome is decided by the server's reply in getResult, as on success.
                    new NotifyToServer("getPaytmStatus", j);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reported to the user only. Nothing is sent to the server.
            @Override
            public void networkNotAvailable() {
                // If network is not available, then this method gets called.
                ShowToast(PaytmAct.this, "Check Internet Connection");

                Intent i = new Intent(PaytmAct.this,
                        OnGoingTripClass.class);
                Bundle bundle = new Bundle();
                bundle.putString("alert_message",
                        "Check Internet Connection");
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                TaxiUtil.Animation(PaytmAct.this);
                finish();
            }

            // Shows the SDK's message as a toast and also passes it on as alert_message.
            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {
                // This method gets called if client authentication failed.
                Log.e("LOG", "clientAuthenticationFailed" + inErrorMessage);
                ShowToast(PaytmAct.this, "" + inErrorMessage);

                Intent i = new Intent(PaytmAct.this,
                        OnGoingTripClass.class);
                Bundle bundle = new Bundle();
                bundle.putString("alert_message", inErrorMessage);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                TaxiUtil.Animation(PaytmAct.this);
                finish();
            }

            // Logs the code and message but shows the user the fixed text "Please try again".
            @Override
            public void onErrorLoadingWebPage(int iniErrorCode,
                                              String inErrorMessage, String inFailingUrl) {
                Log.e("LOG", "Error Loading WebPage " + iniErrorCode + inErrorMessage);


                Intent i = new Intent(PaytmAct.this,
                        OnGoingTripClass.class);
                Bundle bundle = new Bundle();
                bundle.putString("alert_message",
                        "Please try again");
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                TaxiUtil.Animation(PaytmAct.this);
                finish();
            }

            // Cancelling inside the SDK page ends like the activity's own back key, with
            // "Transaction Cancelled".
            @Override
            public void onBackPressedCancelTransaction() {
                Intent i = new Intent(PaytmAct.this,
                        OnGoingTripClass.class);
                Bundle bundle = new Bundle();
                bundle.putString("alert_message",
                        "Transaction Cancelled");
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                TaxiUtil.Animation(PaytmAct.this);
                finish();
            }

        });

    }

    /**
     * Pressing back on this screen, before or after the SDK page, counts as a cancelled payment
     * and no report is sent.
     */
    @Override
    public void onBackPressed() {

        Intent i = new Intent(PaytmAct.this,
                OnGoingTripClass.class);
        Bundle bundle = new Bundle();
        bundle.putString("alert_message",
                "Transaction Cancelled");
        i.putExtras(bundle);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        TaxiUtil.Animation(PaytmAct.this);
        finish();
    }


    /**
     * The constructor sends the request at once. The result arrives through getResult, and data is
     * kept so a failed report can be stored for resending.
     */
    private class NotifyToServer implements APIResult {
        private JSONObject data;

        public NotifyToServer(String url, JSONObject data) {
            this.data = data;
            new Volley_JSON(PaytmAct.this, this, data, false)
                    .execute(url);
        }

        /**
         * Branches are checked in this order: request failure (kept for retry), status 1 (paid),
         * status 0 (server message as alert), any other status, and any exception (for example, a
         * body that is not JSON or has no "status").
         */
        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("status") == 1) {

                        // Clears the three Paytm session keys by writing "". The status 0 branch
                        // is the only branch that leaves them as they are.
                        SessionSave.saveSession("paytm_tripfare","",PaytmAct.this);
                        SessionSave.saveSession("paytm_tripid","",PaytmAct.this);
                        SessionSave.saveSession("PaytmPayment", "", PaytmAct.this);

                        Log.e("ON SUCCESS : ", result.toString());

                        ShowToast(PaytmAct.this, "" + json.getString("message"));


                        Intent i = new Intent(PaytmAct.this,
                                OnGoingTripClass.class);
                        // Unlike the other exits, this one uses NEW_TASK|CLEAR_TOP and passes no
                        // alert_message.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);


                        TaxiUtil.Animation(PaytmAct.this);
                        finish();
                    }
                    else if(json.getInt("status")==0)
                    {
                        Log.e("ON FAILURE : ", result.toString());
                        Intent i = new Intent(PaytmAct.this,
                                OnGoingTripClass.class);
                        Bundle bundle = new Bundle();
                        // The server's message is passed on as the alert, while the toast suggests
                        // trying again or paying cash.
                        bundle.putString("alert_message", json.getString("message"));
                        ShowToast(PaytmAct.this,"Please try again\n or Go with Cash");
                        i.putExtras(bundle);
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_ANIMATION
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        TaxiUtil.Animation(PaytmAct.this);
                        finish();
                    }

                    else
                    {
                        // The status is neither 1 nor 0. The keys are cleared and a generic alert
                        // is shown.
                        SessionSave.saveSession("paytm_tripfare","",PaytmAct.this);
                        SessionSave.saveSession("paytm_tripid","",PaytmAct.this);
                        SessionSave.saveSession("PaytmPayment","",PaytmAct.this);
                        ShowToast(PaytmAct.this, "Please try again\n or Go with Cash");
                        Intent i = new Intent(PaytmAct.this,
                                OnGoingTripClass.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("alert_message","Please try again");
                        i.putExtras(bundle);
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_ANIMATION
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        TaxiUtil.Animation(PaytmAct.this);
                        finish();

                    }
                } else{

                    // The request never got a usable reply. This is the only branch that keeps the
                    // activity open.
                    ShowToast(PaytmAct.this, result);
                    // The server has not heard of the transaction: the button sends the same report again.
                    unreported = data;
                    PayBtn.setText("Retry");
                    PayBtn.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                SessionSave.saveSession("paytm_tripfare","",PaytmAct.this);
                SessionSave.saveSession("paytm_tripid","",PaytmAct.this);
                SessionSave.saveSession("PaytmPayment", "", PaytmAct.this);
                Intent i = new Intent(PaytmAct.this,
                        OnGoingTripClass.class);
                Bundle bundle = new Bundle();
                bundle.putString("alert_message", "Please try again");
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                TaxiUtil.Animation(PaytmAct.this);
                finish();

            }
        }
    }



}
