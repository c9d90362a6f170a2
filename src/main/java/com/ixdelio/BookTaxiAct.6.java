package com.ixdelio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.ixdelio.adapter.PickFavAdapter;
import com.ixdelio.data.FavouriteData;
import com.ixdelio.interfaces.APIResult;
import com.ixdelio.service.GetRideUpdate;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.service.Volley_JSON_No_ProgressBar;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;
import com.tune.Tune;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Booking screen. The nested APIResult classes each send one request in their constructor and
 * update this screen from getResult.
 */
@SuppressLint("NewApi")
public class BookTaxiAct extends MainActivity implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    public static TextView txtSearchTitle;

    private TextView slide_icon, Title_head;
    private ImageView header_icon, marker_icon;
    private TextView Back_icon, S_TriptimeB, S_Tripres, S_PickLoc, S_DropLoc, S_PickTime;
    private Button S_Triptype;
    private TextView S_Paymode, S_CarType;
    public static LinearLayout Marker_view;

    private String BuildingName = "";
    private String LandMark = "";
    /**
     * The default true makes the success view show "Manual" unless it is changed.
     */
    private boolean isManual = true;
    /**
     * The default "XO" makes an outstation booking show as "Outstation Oneway" unless it is
     * changed.
     */
    private String OutStationType = "XO";
    /**
     * This is reset to "0" after a booking succeeds or is cancelled.
     */
    private String ONBACKPRESS = "0";
    private String PaymentMode = "0";
    private Location mLastLocation;

    /**
     * Sends the cancel request and, on success, tears down the pending trip. Nothing happens when
     * the request itself fails.
     */
    private class CancelTrip implements APIResult {

        public CancelTrip(String url, JSONObject obj) {
            Volley_JSON service_request = new Volley_JSON(BookTaxiAct.this, this, obj, false);
            service_request.execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            if (isSuccess) {
                try {
                    JSONObject jobject = new JSONObject(result);
                    // Status 3 resets this screen in place. Any other status that parses restarts
                    // the activity in a fresh task instead. Both branches stop GetRideUpdate and
                    // blank the same trip keys, so a key added in one branch must be added in the
                    // other.
                    if (jobject.getInt("status") == 3) {
                        Intent i = new Intent(BookTaxiAct.this, GetRideUpdate.class);
                        stopService(i);
                        cancel_alert_view(BookTaxiAct.this, "Message", jobject.getString("message"), "OK", "");
                        SessionSave.saveSession("Request_Status", "", BookTaxiAct.this);
                        SessionSave.saveSession("Pass_Tripid", "", BookTaxiAct.this);
                        SessionSave.saveSession("trip_id", "", BookTaxiAct.this);
                        SessionSave.saveSession("pick_up_location", "", BookTaxiAct.this);
                        SessionSave.saveSession("message", "", BookTaxiAct.this);
                        SessionSave.saveSession("booking_date_and_time", "", BookTaxiAct.this);
                        SessionSave.saveSession("drop_off_location", "", BookTaxiAct.this);
                        SessionSave.saveSession("pick_up_time", "", BookTaxiAct.this);
                        SessionSave.saveSession("car", "", BookTaxiAct.this);
                        SessionSave.saveSession("triptype", "", BookTaxiAct.this);

                        ONBACKPRESS = "0";
                        BuildingName = "";
                        LandMark = "";
                        // map is static and assigned elsewhere. If it is still null here, the
                        // NullPointerException lands in the catch below after the session keys are
                        // already blanked, and the views are left as they were.
                        map.getUiSettings().setAllGesturesEnabled(true);
                        viewHorizontalSwipeToRight.setVisibility(View.VISIBLE);
                        pickup_drop_view.setVisibility(View.VISIBLE);
                        Marker_view.setVisibility(View.VISIBLE);
                        map_root_lay.setVisibility(View.VISIBLE);
                        slide_icon.setVisibility(View.VISIBLE);
                        upper_view.setVisibility(View.VISIBLE);
                        header_icon.setVisibility(View.VISIBLE);
                        marker_icon.setVisibility(View.VISIBLE);
                        Back_icon.setVisibility(View.GONE);
                        ConfirmAdd_Btn.setVisibility(View.GONE);
                        PaymentView.setVisibility(View.GONE);
                        setExactView.setVisibility(View.GONE);
                        Title_head.setText("");
                        SuccessView.setVisibility(View.GONE);
                        layBottom.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(getApplication(), "Cancelled", Toast.LENGTH_LONG).show();
                        Intent i = new Intent(BookTaxiAct.this, GetRideUpdate.class);
                        stopService(i);
                        SessionSave.saveSession("Request_Status", "", BookTaxiAct.this);
                        SessionSave.saveSession("Pass_Tripid", "", BookTaxiAct.this);
                        SessionSave.saveSession("trip_id", "", BookTaxiAct.this);
                        SessionSave.saveSession("pick_up_location", "", BookTaxiAct.this);
                        SessionSave.saveSession("message", "", BookTaxiAct.this);
                        SessionSave.saveSession("booking_date_and_time", "", BookTaxiAct.this);
                        SessionSave.saveSession("drop_off_location", "", BookTaxiAct.this);
                        SessionSave.saveSession("pick_up_time", "", BookTaxiAct.this);
                        SessionSave.saveSession("car", "", BookTaxiAct.this);
                        SessionSave.saveSession("triptype", "", BookTaxiAct.this);
                        txtSearchTitle.setText(getResources().getString(R.string.fetching_address));
                        // Restart this screen in a fresh task
                        Intent intent = new Intent(BookTaxiAct.this, BookTaxiAct.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        TaxiUtil.Animation(BookTaxiAct.this);
                        // This runs on the old instance after the restart has been requested, so
                        // it affects only that instance.
                        ONBACKPRESS = "0";
                    }
                } catch (Exception e) {
                    Log.e("CancellingError", e.toString());
                }
            }
        }
    }

    private static GoogleMap map;

    /**
     * Static handle used by the static GetFavlist callback to build its request and adapter.
     */
    public static BookTaxiAct bookTaxiActivity;

    private static ListView Favlist_view;
    private static PickFavAdapter adapter;
    private static TextView NoDataTxt;

    /**
     * This class is static, so it reaches the screen only through the static bookTaxiActivity,
     * Favlist_view and NoDataTxt fields. They must be set before the response arrives.
     */
    public static class GetFavlist implements APIResult {

        public GetFavlist(String url, JSONObject obj) {
            Volley_JSON_No_ProgressBar service_request = new Volley_JSON_No_ProgressBar(bookTaxiActivity, this, obj, false);
            service_request.execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {

            // The shared list is emptied before isSuccess is checked. A failed request therefore
            // leaves it empty while the list view keeps showing its old adapter.
            if (TaxiUtil.mFavouritelist.size() != 0) {
                TaxiUtil.mFavouritelist.clear();
            }
            if (isSuccess) {
                try {

                    JSONObject jobject = new JSONObject(result);
                    if (jobject.getInt("status") == 1) {
                        FavouriteData f_data = null;
                        Favlist_view.setVisibility(View.VISIBLE);
                        JSONArray jArry = jobject.getJSONArray("detail");
                        int length = jArry.length();

                        if (length != 0) {
                            for (int i = 0; i < length; i++) {
                                // Every key is read with getString, so one missing key throws
                                // JSONException. Entries added before it stay in the shared list,
                                // but the view update below is skipped.
                                f_data = new FavouriteData(jArry
                                        .getJSONObject(i)
                                        .getString("p_favourite_id"), jArry
                                        .getJSONObject(i).getString(
                                                "p_fav_latitude"), jArry
                                        .getJSONObject(i).getString(
                                                "p_fav_longtitute"), jArry
                                        .getJSONObject(i).getString(
                                                "p_favourite_place"), jArry
                                        .getJSONObject(i).getString(
                                                "d_favourite_place"), jArry
                                        .getJSONObject(i).getString(
                                                "d_fav_latitude"), jArry
                                        .getJSONObject(i).getString(
                                                "d_fav_longtitute"), jArry
                                        .getJSONObject(i).getString(
                                                "fav_comments"), jArry
                                        .getJSONObject(i).getString("notes"),
                                        jArry.getJSONObject(i).getString(
                                                "fav_loction_type"), jArry
                                        .getJSONObject(i).getString(
                                                "flat_number"), jArry
                                        .getJSONObject(i).getString(
                                                "building_name"));
                                TaxiUtil.mFavouritelist.add(f_data);
                            }
                        }
                    }

                    // This is also reached when status is not 1. The list was cleared above, so
                    // the empty-state text is shown and the list hidden.
                    if (TaxiUtil.mFavouritelist.size() != 0) {
                        NoDataTxt.setVisibility(View.GONE);
                        adapter = new PickFavAdapter(bookTaxiActivity);
                        Favlist_view.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        NoDataTxt.setVisibility(View.VISIBLE);
                        Favlist_view.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * These are static, so they outlive this activity instance and keep the last values a
     * successful response set.
     */
    private static String minBalance = "", waletAmount = "";
    private TextView wallet_amt;

    private class GetQDBankDetails implements APIResult {

        public GetQDBankDetails(String url) {
            // If building the body throws, no request is sent and getResult never runs.
            try {
                JSONObject j = new JSONObject();
                j.put("passenger_id", SessionSave.getSession("Id", BookTaxiAct.this));
                Volley_JSON_No_ProgressBar service_request = new Volley_JSON_No_ProgressBar(BookTaxiAct.this, this, j, false);
                service_request.execute(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    JSONObject jobject = new JSONObject(result);
                    if (jobject.getInt("status") == 1) {
                        minBalance = jobject.getString("min_balance");
                        waletAmount = jobject.getString("wallet_amount");
                        // The wallet amount is also stored in the session so other screens can
                        // read it without repeating this request.
                        SessionSave.saveSession("wallet_amount", jobject.getString("wallet_amount").toString(), BookTaxiAct.this);

                        Log.e("Min Balance : ", "Wallet Amount : " + minBalance + " : " + waletAmount);

                        wallet_amt.setText(getResources().getString(R.string.rs_s) + " " + waletAmount);
                    }
                } else {
                    // On failure, the result string itself is shown as the toast text.
                    ShowToast(BookTaxiAct.this, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public class addFavourite implements APIResult {
        public addFavourite(String url, JSONObject obj) {
            Volley_JSON service_request = new Volley_JSON(BookTaxiAct.this, this, obj, false);
            service_request.execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            if (isSuccess) {
                try {
                    JSONObject jobject = new JSONObject(result);

                    // Statuses 1, 2 and 3 all show the server message the same way. Any other
                    // status is silent.
                    if (jobject.getInt("status") == 1) {
                        ShowToastatBottom(BookTaxiAct.this, jobject.getString("message"));
                    }

                    if (jobject.getInt("status") == 2) {
                        ShowToastatBottom(BookTaxiAct.this, jobject.getString("message"));
                    }

                    if (jobject.getInt("status") == 3) {
                        ShowToastatBottom(BookTaxiAct.this, jobject.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

    private String trip_type = "1";

    /**
     * Requests a fare estimate for trip_type and opens the estimate screen when the server answers
     * with status 1.
     */
    public class DriverEst implements APIResult {

        public DriverEst(String url, JSONObject obj) {
            Volley_JSON service_request = new Volley_JSON(BookTaxiAct.this, this, obj, false);
            service_request.execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            if (isSuccess) {
                try {
                    JSONObject jobject = new JSONObject(result);

                    // On status 1, fare and hours go to the session, and the raw response travels
                    // to DriverEstAct as alert_message together with the trip type and pickup
                    // address.
                    if (jobject.getInt("status") == 1) {
                        Log.e("Drive Estimate : ", result);

                        SessionSave.saveSession("fare", jobject.getString("fare"), BookTaxiAct.this);
                        SessionSave.saveSession("hours", jobject.getString("hours"), BookTaxiAct.this);
                        Intent home = new Intent(BookTaxiAct.this, DriverEstAct.class);
                        Bundle extras = new Bundle();
                        extras.putString("alert_message", result);
                        extras.putString("TripType", trip_type);
                        extras.putString("Pickup", P_Address);
                        home.putExtras(extras);
                        startActivity(home);
                        TaxiUtil.Animation(BookTaxiAct.this);
                    } else if (jobject.getInt("status") == -2) {
                        // Status -2 expects a detail object holding start_date. If it is missing,
                        // the read throws into the catch and no alert appears.
                        alert_view(
                                BookTaxiAct.this,
                                ""
                                        + getResources().getString(
                                        R.string.message),
                                ""
                                        + jobject.getJSONObject("detail")
                                        .getString("start_date"), ""
                                        + getResources()
                                        .getString(R.string.ok), "");
                    } else {
                        alert_view(BookTaxiAct.this, ""
                                + getResources().getString(R.string.message), ""
                                + jobject.getString("message"), ""
                                + getResources().getString(R.string.ok), "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private String P_Address = "", D_Address = "";

    /**
     * Submits the booking and switches the screen to the success view when the server answers with
     * status -1.
     */
    public class SearchTaxi implements APIResult {

        public SearchTaxi(String url, JSONObject obj) {
            Volley_JSON service_request = new Volley_JSON(BookTaxiAct.this, this, obj, false);
            service_request.execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            // There is no else branch: a failed request shows nothing from here.
            if (isSuccess) {
                Log.e("SaveBooking", "Result" + result.toString());
                try {
                    JSONObject jobject = new JSONObject(result);
                    // Status -1 is the accepted-booking path. It stores the trip in the session,
                    // sets Request_Status to "1" and starts GetRideUpdate, which CancelTrip later
                    // stops and clears.
                    if (jobject.getInt("status") == -1) {
                        TaxiUtil.setPromoCode("");
                        SessionSave.saveSession("Pass_Tripid", jobject.getString("trip_id"), BookTaxiAct.this);
                        SessionSave.saveSession("trip_id", jobject.getString("trip_id"), BookTaxiAct.this);
                        SessionSave.saveSession("pick_up_location", jobject.getString("pick_up_location"), BookTaxiAct.this);
                        SessionSave.saveSession("message", jobject.getString("message"), BookTaxiAct.this);
                        SessionSave.saveSession("booking_date_and_time", date_time_fl(jobject.getString("booking_date_and_time")), BookTaxiAct.this);
                        SessionSave.saveSession("drop_off_location", jobject.getString("drop_off_location"), BookTaxiAct.this);
                        SessionSave.saveSession("pick_up_time", date_time(jobject.getString("pick_up_time")), BookTaxiAct.this);
                        SessionSave.saveSession("car", jobject.getString("car"), BookTaxiAct.this);
                        SessionSave.saveSession("triptype", jobject.getString("triptype"), BookTaxiAct.this);
                        SessionSave.saveSession("Request_Status", "1", BookTaxiAct.this);

                        startService(new Intent(BookTaxiAct.this, GetRideUpdate.class));

                        ONBACKPRESS = "0";
                        viewHorizontalSwipeToRight.setVisibility(View.VISIBLE);
                        header_icon.setVisibility(View.GONE);
                        slide_icon.setVisibility(View.VISIBLE);
                        Back_icon.setVisibility(View.GONE);
                        layBottom.setVisibility(View.GONE);
                        pickup_drop_view.setVisibility(View.GONE);
                        setExactView.setVisibility(View.GONE);
                        upper_view.setVisibility(View.GONE);
                        PaymentView.setVisibility(View.GONE);
                        map_root_lay.setVisibility(View.VISIBLE);
                        SuccessView.setVisibility(View.VISIBLE);
                        Title_head.setVisibility(View.VISIBLE);
                        Title_head.setText("Success");
                        if (TripType.equalsIgnoreCase("One Way")) {
                            S_Triptype.setText("One Way Trip");
                            S_DropoffView.setVisibility(View.VISIBLE);
                        } else if (TripType.equalsIgnoreCase("Outstation")) {
                            S_Triptype.setText(OutStationType);
                            S_DropoffView.setVisibility(View.VISIBLE);
                            // Only "XO" is labelled one way. Any other outstation code shows as a
                            // return trip.
                            if (OutStationType.equalsIgnoreCase("XO")) {
                                S_Triptype.setText("Outstation Oneway");
                            } else {
                                S_Triptype.setText("Outstation Return");
                            }
                        } else {
                            S_Triptype.setText("Return Trip");
                            S_DropoffView.setVisibility(View.GONE);
                        }
                        if (isManual) {
                            S_CarType.setText("Manual");
                        } else {
                            S_CarType.setText("Auto");
                        }

                        // PaymentMode starts at "0", which matches none of these branches. In that
                        // case the label keeps its layout text and no Paymode is saved.
                        if (PaymentMode.equalsIgnoreCase("1")) {
                            SessionSave.saveSession("Paymode", "Cash", BookTaxiAct.this);
                            S_Paymode.setText("Cash");
                        } else if (PaymentMode.equalsIgnoreCase("2")) {
                            S_Paymode.setText("Paytm");
                            SessionSave.saveSession("Paymode", "Paytm", BookTaxiAct.this);
                        } else if (PaymentMode.equalsIgnoreCase("3")) {
                            S_Paymode.setText("Wallet");
                            SessionSave.saveSession("Paymode", "Wallet", BookTaxiAct.this);
                        }

                        S_Tripres.setText(jobject.getString("message"));
                        S_TriptimeB.setText(date_time_fl(jobject.getString("booking_date_and_time")));
                        S_PickLoc.setText(P_Address);
                        S_DropLoc.setText(D_Address);
                        S_PickTime.setText(date_time(jobject.getString("pick_up_time")));

                        alert_view(BookTaxiAct.this, ""
                                + getResources().getString(R.string.message), ""
                                + jobject.getString("message"), ""
                                + getResources().getString(R.string.ok), "");
                        // Tracking runs only when a Tune instance exists. The booking is already
                        // stored and shown by this point, so skipping it changes nothing else.
                        if (Tune.getInstance() != null) {
                            Tune tune = Tune.getInstance();
                            tune.setUserId(SessionSave.getSession("Id", BookTaxiAct.this));
                            tune.setLocation(mLastLocation);
                            // Measure a purchase event in TUNE
                            tune.measureEvent("purchase");
                        }
                    } else if (jobject.getInt("status") == 2
                            || jobject.getInt("status") == 5
                            || jobject.getInt("status") == 6
                            || jobject.getInt("status") == 3) {
                        // This is reached for statuses 2, 3, 5 and 6. Any other status besides -1
                        // does nothing at all, and the promo code is kept.
                        TaxiUtil.setPromoCode("");
                        alert_view(BookTaxiAct.this, ""
                                + getResources().getString(R.string.message), ""
                                + jobject.getString("message"), ""
                                + getResources().getString(R.string.ok), "");
                    }
                } catch (Exception e) {
                    // Session values written before the failing read stay saved, even though the
                    // user is told to try again.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Please try again later", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private RelativeLayout layBottom, upper_view, PaymentView, map_root_lay,
            SuccessView;
    private RelativeLayout pickup_drop_view;
    private LinearLayout S_DropoffView;
    private LinearLayout setExactView;
    private Button ConfirmAdd_Btn;
    private String TripType = "One Way";

    private View viewHorizontalSwipeToRight;
}
