/*
 * Runs the passenger's cancel-trip screen. Five checkboxes act as a single-choice list, and the
 * "others" box enables a free-text comment. The cancel button picks the reason text, checks that
 * one is given, and posts a cancel_trip request through Volley_JSON, with Cancel_afterTrip
 * receiving the reply. On statuses 1, 2 and -1 the reply handler clears the trip's session keys,
 * stops the GetRideUpdate service and returns to BookTaxiAct. The policy link fetches a dynamic
 * page and shows it in TermsAndConditions. The view fields are bound in Initialize, and OnChecked
 * and every listener rely on them being set.
 */
package com.ixdelio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelio.interfaces.APIResult;
import com.ixdelio.service.GetRideUpdate;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CancellationAct extends MainActivity {

    /**
     * Passed to both Volley_JSON requests this screen makes; it is final and false, so both
     * requests are sent the same way.
     */
    private final boolean useGetMethod = false;
    private TextView headerLeft, headerRight, headerTitle, leftIcon,
            txt_cancel_policy;
    private CheckBox chckReason1, chckReason2, chckReason3, chckReason4,
            chckReason5;
    private Button btnCancel;
    /**
     * Trip id read from the session key trip_id. It stays 0 when that key is empty, and that 0 is
     * then sent as passenger_log_id.
     */
    private int mTripid;
    /**
     * Reason text sent as remarks. It is only assigned inside the cancel click, so a tap with no
     * box checked keeps the value chosen on an earlier tap.
     */
    private String message;
    private EditText edtComments;
    private String edtMessage;
    /**
     * Mirrors the checked state of the others box. When true, the cancel click requires a typed
     * comment instead of a picked reason.
     */
    boolean bookCommentFlag = false;

    @Override
    public int setLayout() {
        return R.layout.cancellation_lay;
    }

    @Override
    public void Initialize() {
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        headerRight = (TextView) findViewById(R.id.rightIconTxt);
        headerRight.setVisibility(View.GONE);
        leftIcon = (TextView) findViewById(R.id.leftIcon);
        leftIcon.setVisibility(View.GONE);
        txt_cancel_policy = (TextView) findViewById(R.id.txt_cancel_policy);
        headerLeft = (TextView) findViewById(R.id.back_text);
        headerLeft.setVisibility(View.VISIBLE);
        headerTitle = (TextView) findViewById(R.id.header_titleTxt);
        edtComments = (EditText) findViewById(R.id.edt_comments);
        headerTitle.setText(getResources().getString(R.string.cancel_alert));
        // Integer.parseInt runs only on a non-empty value; a non-numeric value would still throw
        // NumberFormatException out of Initialize.
        if (!SessionSave.getSession("trip_id", CancellationAct.this).equals("")) {
            mTripid = Integer.parseInt(SessionSave.getSession("trip_id",
                    CancellationAct.this));
        }
        headerLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        chckReason1 = (CheckBox) findViewById(R.id.chk_reason1);
        chckReason2 = (CheckBox) findViewById(R.id.chk_reason2);
        chckReason3 = (CheckBox) findViewById(R.id.chk_reason3);
        chckReason4 = (CheckBox) findViewById(R.id.chk_others);
        chckReason5 = (CheckBox) findViewById(R.id.chk_reason5);
        // setChecked fires these listeners only when the state actually changes. So selecting a
        // box through OnChecked clears the comment text whenever any of reasons 1, 2, 3 or 5 flips
        // either way.
        chckReason1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                edtComments.setText("");
            }
        });
        chckReason2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                edtComments.setText("");
            }
        });
        chckReason3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                edtComments.setText("");
            }
        });

        chckReason5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                edtComments.setText("");
            }
        });
        // The others box does not clear the comment. It only records its state in bookCommentFlag,
        // which decides which check the cancel click applies.
        chckReason4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Log.e("Message: ", " " + message);
                if (isChecked) {
                    bookCommentFlag = true;
                } else {
                    bookCommentFlag = false;
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reasons are tested in the order 1, 2, 3, 5, then others, and the first checked
                // one wins. Since OnChecked keeps one box checked at a time, this order matters
                // only if several end up checked together.
                if (chckReason1.isChecked()) {
                    message = getResources().getString(R.string.cancel_reason1);
                } else if (chckReason2.isChecked()) {
                    message = getResources().getString(R.string.cancel_reason2);
                } else if (chckReason3.isChecked()) {
                    message = getResources().getString(R.string.cancel_reason3);
                } else if (chckReason5.isChecked()) {
                    message = getResources().getString(R.string.cancel_reason5);
                } else if (chckReason4.isChecked()) {
                    message = edtComments.getText().toString();
                }
                edtMessage = edtComments.getText().toString();
                // There are two checks. With others checked, an empty comment shows the
                // comment_fields alert; otherwise a null or empty message shows the pick-a-reason
                // alert. Either way the method returns before any request is built.
                if (bookCommentFlag) {
                    if (edtMessage.equals("")) {
                        alert_view(CancellationAct.this, getResources()
                                        .getString(R.string.message),
                                getResources().getString(R.string.comment_fields),
                                getResources().getString(R.string.ok), null
                        );
                        return;
                    }
                } else {
                    if (message == null || message.equals("")) {
                        alert_view(CancellationAct.this, getResources()
                                        .getString(R.string.message),
                                "Please Pick the reason from the list", "OK",
                                "");
                        return;
                    }
                }
                // Request body for cancel_trip: travel_status 4 and pay_mod_id 0 are fixed, the
                // CVV is empty, and remarks carries the chosen reason text.
                JSONObject j = new JSONObject();
                try {
                    j.put("passenger_log_id", mTripid);
                    j.put("travel_status", "4");
                    j.put("remarks", "" + message);
                    j.put("pay_mod_id", "0");
                    j.put("creditcard_cvv", "");
                    // Constructing Cancel_afterTrip sends the request at once; the response
                    // arrives later through its getResult.
                    new Cancel_afterTrip("cancel_trip", j);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        txt_cancel_policy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    JSONObject j = new JSONObject();
                    // Asks the dynamic_page endpoint for the cancellation policy page with
                    // device_type 2; the reply is handled in ShowWebpage.getResult.
                    j.put("pagename", "app-cancellation-policy");
                    j.put("device_type", "2");
                    String url = "dynamic_page";
                    new ShowWebpage(url, j, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Makes the five boxes act as a single-choice group: the box whose id matches v is checked and
     * the other four are cleared. Only the others box enables the comment field and leaves the
     * keyboard up; the preset reasons disable it and hide the keyboard. Ids not listed fall to
     * default and change nothing.
     */
    public void OnChecked(View v) {
        switch (v.getId()) {
            case R.id.chk_reason1:
                chckReason1.setChecked(true);
                chckReason2.setChecked(false);
                chckReason3.setChecked(false);
                chckReason4.setChecked(false);
                chckReason5.setChecked(false);
                edtComments.setEnabled(false);
                hide_keyboard(this);
                break;
            case R.id.chk_reason2:
                chckReason1.setChecked(false);
                chckReason2.setChecked(true);
                chckReason3.setChecked(false);
                chckReason4.setChecked(false);
                chckReason5.setChecked(false);
                edtComments.setEnabled(false);
                hide_keyboard(this);
                break;
            case R.id.chk_reason3:
                chckReason1.setChecked(false);
                chckReason2.setChecked(false);
                chckReason3.setChecked(true);
                chckReason4.setChecked(false);
                chckReason5.setChecked(false);
                edtComments.setEnabled(false);
                hide_keyboard(this);
                break;
            case R.id.chk_reason5:
                chckReason1.setChecked(false);
                chckReason2.setChecked(false);
                chckReason3.setChecked(false);
                chckReason4.setChecked(false);
                chckReason5.setChecked(true);
                edtComments.setEnabled(false);
                hide_keyboard(this);
                break;
            case R.id.chk_others:
                chckReason1.setChecked(false);
                chckReason2.setChecked(false);
                chckReason3.setChecked(false);
                chckReason4.setChecked(true);
                chckReason5.setChecked(false);
                edtComments.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * Callback for the policy request. The constructor starts the request with this object as the
     * APIResult receiver and keeps pagetype in type.
     */
    private class ShowWebpage implements APIResult {
        int type;

        public ShowWebpage(String url, JSONObject data, int pagetype) {
            this.type = pagetype;
            new Volley_JSON(CancellationAct.this, ShowWebpage.this, data, useGetMethod)
                    .execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    try {
                        JSONObject data = new JSONObject(result);
                        // On status 1 the page's detail object supplies content and title. Content
                        // goes in as an intent extra, while title goes in as name, together with
                        // status false, in a bundle that putExtras merges into the same intent.
                        if (data.getInt("status") == 1) {
                            String content = data.getJSONObject("detail")
                                    .getString("content");
                            String title = data.getJSONObject("detail")
                                    .getString("title");
                            Intent intent = new Intent(CancellationAct.this,
                                    TermsAndConditions.class);
                            Bundle bundle = new Bundle();
                            intent.putExtra("content", content);
                            bundle.putString("name", title);
                            bundle.putBoolean("status", false);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        } else {
                            // Any other status, or a missing key that throws inside the inner try,
                            // is reported as a toast instead of opening the page.
                            ShowToast(CancellationAct.this, " Status Error : "
                                    + data.getString("status"));
                        }
                    } catch (Exception e) {
                        ShowToast(CancellationAct.this, " Exception Error : " + e.toString());
                    }

                } else {
                    // On a failed request, result carries the error text, which is shown as is.
                    ShowToast(CancellationAct.this, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback for cancel_trip. As in ShowWebpage, the constructor sends the request and getResult
     * handles the reply on this activity.
     */
    private class Cancel_afterTrip implements APIResult {

        public Cancel_afterTrip(String url, JSONObject data) {
            new Volley_JSON(CancellationAct.this, Cancel_afterTrip.this, data,
                    useGetMethod).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    JSONObject json = new JSONObject(result);
                    // Statuses 1, 2 and -1 all end the trip locally: they blank trip_id,
                    // Pass_Tripid, Request_Status and TaxiStatus, show the server message, stop
                    // the GetRideUpdate service and replace this screen with BookTaxiAct. Status 3
                    // and any other value only show the message and leave the user on this screen.
                    if (json.getInt("status") == 1) {
                        SessionSave.saveSession("trip_id", "", CancellationAct.this);
                        SessionSave.saveSession("Pass_Tripid", "", CancellationAct.this);
                        SessionSave.saveSession("Request_Status", "", CancellationAct.this);
                        SessionSave.saveSession("TaxiStatus", "", CancellationAct.this);
                        ShowToast(CancellationAct.this, json.getString("message"));
                        Intent intent = new Intent(getApplicationContext(),
                                GetRideUpdate.class);
                        getApplicationContext().stopService(intent);
                        startActivity(new Intent(CancellationAct.this,
                                BookTaxiAct.class));
                        finish();
                        TaxiUtil.Animation(CancellationAct.this);
                    } else if (json.getInt("status") == 2) {
                        SessionSave.saveSession("trip_id", "", CancellationAct.this);
                        SessionSave.saveSession("Pass_Tripid", "", CancellationAct.this);
                        SessionSave.saveSession("Request_Status", "", CancellationAct.this);
                        SessionSave.saveSession("TaxiStatus", "", CancellationAct.this);
                        ShowToast(CancellationAct.this, json.getString("message"));
                        Intent intent = new Intent(getApplicationContext(),
                                GetRideUpdate.class);
                        getApplicationContext().stopService(intent);
                        Intent i_gettaxi = new Intent(CancellationAct.this,
                                BookTaxiAct.class);
                        startActivity(i_gettaxi);
                        finish();
                        TaxiUtil.Animation(CancellationAct.this);
                    } else if (json.getInt("status") == -1) {
                        SessionSave.saveSession("trip_id", "", CancellationAct.this);
                        SessionSave.saveSession("Pass_Tripid", "", CancellationAct.this);
                        SessionSave.saveSession("Request_Status", "", CancellationAct.this);
                        ShowToast(CancellationAct.this, json.getString("message"));
                        SessionSave.saveSession(
                                "TaxiStatus", "",
                                CancellationAct.this);
                        SessionSave.saveSession(
                                "trip_id", "",
                                CancellationAct.this);
                        Intent intent = new Intent(getApplicationContext(),
                                GetRideUpdate.class);
                        getApplicationContext().stopService(intent);
                        Intent i_gettaxi = new Intent(CancellationAct.this,
                                BookTaxiAct.class);
                        startActivity(i_gettaxi);
                        finish();
                        TaxiUtil.Animation(CancellationAct.this);
                    } else if (json.getInt("status") == 3) {
                        ShowToast(CancellationAct.this, json.getString("message"));
                    } else {
                        ShowToast(CancellationAct.this, json.getString("message"));
                    }
                } else {
                    ShowToast(CancellationAct.this, result);
                }
            } catch (Exception e) {
                // A reply that is not JSON or lacks status or message ends up here and is only
                // printed, so the user sees no toast.
                e.printStackTrace();
            }
        }
    }

}
