/*
 * Runs the passenger's booking flow on one map screen. The pickup follows the map centre and is
 * reverse-geocoded when the camera stops, and the drop-off comes from address search or saved
 * favourites. The user then picks the trip type, the transmission, a pickup time, the exact
 * address, a payment mode and, for outstation trips, a drop time before a savebooking request is
 * sent. Which step is showing is held in the ONBACKPRESS string, which onBackPressed walks
 * backwards. Pickup coordinates, CompanyId, TaxiUtil.City and TaxiUtil.D_City are shared statics
 * written by whichever geocoding task finishes last, and the request reads them as they stand.
 * Location arrives through a GoogleApiClient connected in onStart, and a placed booking is stored
 * in the session so Initialize can reopen its success panel.
 */
package com.ixdelio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineConfig;
import com.freshdesk.hotline.HotlineUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.ixdelio.adapter.AutocompleteAdapter;
import com.ixdelio.adapter.PickFavAdapter;
import com.ixdelio.data.DriverData;
import com.ixdelio.data.FavouriteData;
import com.ixdelio.data.MenuSlider;
import com.ixdelio.interfaces.APIResult;
import com.ixdelio.menu.SlidingMenu;
import com.ixdelio.service.GetRideUpdate;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.service.Volley_JSON_No_ProgressBar;
import com.ixdelio.util.Address_s;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.NetworkStatus;
import com.ixdelio.util.RoundImageSlide;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;
import com.squareup.picasso.Picasso;
import com.tune.Tune;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Booking screen. The nested APIResult classes each send one request in their constructor and
 * update this screen from getResult.
 *
 * This suppresses lint warnings about calls above the minimum SDK level; it adds no runtime
 * version checks.
 */
@SuppressLint("NewApi")
public class BookTaxiAct extends MainActivity implements
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {


    /**
     * Ids passed to showDialog and matched in onCreateDialog; updateDate opens the time dialog
     * with TIME_DIALOG_ID once a date is chosen.
     */
    private static final int TIME_DIALOG_ID = 1111;
    private static final int DATE_DIALOG_ID = 2222;
    /**
     * Static minutes value written only by calculatetime and sent as distance_away in the
     * savebooking body; it keeps the last computed value across instances and starts at 0.
     */
    private static double E_time;
    /**
     * Zoom level used when the camera jumps to a favourite, a searched address or the first
     * location reading; gps() animates to a fixed 16 instead.
     */
    public float Zoom = 15;
    public static int z = 0;
    /**
     * Static handle to the latest instance; Initialize adds it to TaxiUtil.mActivitylist, and
     * calculatetime uses it as the Context for reading the session.
     */
    public static BookTaxiAct mTag;
    /**
     * Static map set in onMapReady. It is null until the asynchronous map load finishes, and most
     * handlers here call it without a check, so they assume the map is ready before the user can
     * reach them.
     */
    private static GoogleMap map;
    /**
     * Static reference used where no instance is at hand: the static GetFavlist class and
     * setfetch_address reach the activity through it.
     */
    public static BookTaxiAct bookTaxiActivity;
    /**
     * Filled by getCurrentDateAndTime from whichever picker dialog is open. _hour is stored in
     * 12-hour form by ampmValidation while _ampm holds the suffix, so a picker hour of 15 leaves
     * _hour 3 and _ampm "PM"; _month is 1-based.
     */
    private int _hour = 0, _min = 0, _date = 0, _month = 0, _year = 0;
    private String _ampm = "AM";
    public static LinearLayout mapcenterIcon;
    /**
     * Shown in place of the pickup marker when the resolved pickup city is not in
     * TaxiUtil.Valid_City.
     */
    public static LinearLayout UNknown_City;
    /**
     * Holds the pickup address, and its text doubles as the pickup state. The fetching_address
     * string or "Could not find exact location" makes the request and favourite handlers treat the
     * pickup as not set.
     */
    public static TextView txtSearchTitle;
    /**
     * Value sent as trip_type and plan_type: "1" for one way, "2" for return, otherwise
     * OutStationType. It is recomputed from TripType just before each request that sends it.
     */
    private String trip_type = "1";
    /**
     * P_Address ends up as the composed exact address at Confirm Address, and D_Address is
     * replaced by the drop-off field text when the request is sent. PickupTimeandDate is set by
     * select_timer and must read as "date time" with the time as hour:minute, because
     * EstimateAlertView splits it on the space and the colon. BuildingName and LandMark prefill
     * the exact-address fields.
     */
    private String P_Address = "", D_Address = "", PickupTimeandDate = "", BuildingName = "", LandMark = "";
    private View viewHorizontalSwipeToRight;
    private RelativeLayout upper_view, map_root_lay, WalletView, SuccessView, PaymentView,
            CashView, PaytmView, D_EstAlertView;
    public static LinearLayout Marker_view;
    private LinearLayout returnway, oneway, layRateCard, req_driver_view, layDrvEstimate,
            layCoupon, transmission_view, S_RatecardView, S_HwlpView, S_CancelBk,
            setExactView, C_DropoffView, S_DropoffView;
    public static LinearLayout HideSelectionView;
    private RelativeLayout pickup_drop_view, layBottom;
    private LinearLayout layHeader;
    private ImageView right_call_icon, header_icon, imgFav, marker_icon, dropoff_fav, delete_search_item, SetExtFav;
    private TextView slide_icon, backicon, ReturnBtn, OneWayBtn, OutstationBtn,
            S_Paymode, S_Tripres, Title_head, S_PickLoc, S_DropLoc, C_Triptype,
            C_Transmode, C_dropoff_loc, C_Pickuploc, C_dropofftime, C_pickuptime,
            S_PickTime, PayMode, Back_icon, txtPassProfileName, txtAlertTime, S_CarType, dropofftext;
    private Button S_Triptype, C_ReqBtn;
    private CardView dropoffview;
    /**
     * "0" or blank means no company is known yet, and confirming the address triggers a city
     * lookup.
     *
     * This is shared static state, overwritten by whichever pickup lookup finishes last. It stays
     * "0" until a locality is matched.
     */
    public static String CompanyId = "0";
    /**
     * Static because the static GetFavlist callback shows and hides it.
     */
    private static ListView Favlist_view;
    /**
     * Rebuilt on every favourites reply that has entries.
     */
    private static PickFavAdapter adapter;
    private RadioButton cash_btn, wallet_btn, paytm_btn;
    /**
     * Text of the drop-off field, read when Request or Outstation is pressed. A return trip clears
     * it, and C_ReqBtn copies it into D_Address.
     */
    private String drop_off_location;
    private EditText search_box, builnd_no, land_mark, selected_add;
    private LinearLayout lay_suggested_location;
    private TextView S_TriptimeB, wallet_amt, manual_t, fav_helptxt, Drp_icon, P_WalletText;
    /**
     * Sent as motor_model in savebooking. No code in this class assigns it again, so bookings from
     * here go out with "1".
     */
    private static String carModel = "1";
    private static TextView NoDataTxt;
    /**
     * Kept as a string and parsed with Float.parseFloat only when it is not empty. An empty value
     * counts as 0.
     *
     * These are static, so they outlive this activity instance and keep the last values a
     * successful response set.
     */
    private static String minBalance = "", waletAmount = "";
    private MenuSlider menuSlider;
    /**
     * Set by calculatetime from the driver_around_miles session value that getNearestDriver
     * stores.
     */
    private static double driverAroundMiles;
    /**
     * Today's date captured in Initialize, with pMonth 0-based. customPicker and timeSet use these
     * as the lower bound for a chosen date and time.
     */
    private int pYear;
    private int pMonth;
    private int pDay;
    /**
     * Starts true, so the pickup point is the one being chosen until this flag is changed.
     *
     * Static, so every listener sees which end, pickup or drop-off, the open search is filling.
     */
    public static boolean isPickup = true;
    private RoundImageSlide imgProfile;
    private SlidingMenu menu;
    /**
     * mDialog is the low-balance wallet popup and gps_alert the location-off prompt. dt_mDialog is
     * the date-time picker shared by select_timer and EstimateAlertView, so only the latest one is
     * reachable.
     */
    private Dialog mDialog, gps_alert, dt_mDialog;
    /**
     * Static, so shared by every instance. set_fav reads these as the favourite's coordinates.
     *
     * Pickup coordinates are static and stay 0 until a pickup lookup succeeds. Drop-off
     * coordinates belong to this instance.
     */
    public static double P_latitude;
    public static double P_longitude;
    /**
     * Drop-off coordinates; C_ReqBtn sends 0.0 for both on a return trip and clears these fields.
     */
    private double D_latitude;
    private double D_longitude;
    /**
     * 1-based copy of pMonth set in timeSet, so it can be compared with mMonth, which onDateSet
     * stores 1-based.
     */
    private int month;
    private DatePickerDialog datePicker;
    private DatePicker _datePicker;
    /**
     * Built only when Play services are available; otherwise it stays null, which is why onStart
     * and onActivityResult check it before connecting.
     */
    public GoogleApiClient mGoogleApiClient;
    private TimePicker _timePicker;
    private ListView listSuggestions;
    private Button butConfirmTime, ConfirmAdd_Btn, confirm_paymentBtn;
    private AutocompleteAdapter autoadapter;
    /**
     * Static; after FindNearestLocal it refers only to the last driver marker added.
     */
    public static Marker driverMarker;
    private Marker customIcon;
    private SupportMapFragment mapFrag;
    /**
     * mYear, mMonth and mDay hold the date chosen in the date dialog, and chour and cminute hold
     * the last time timeSet accepted. selectd_hr and selectd_mn are the pickup time in 24-hour
     * form from hour_min_convert, and they seed the drop-time picker one hour later.
     */
    private int mYear, mMonth, mDay, chour, cminute, selectd_hr,
            selectd_mn;
    /**
     * Called when the time dialog is confirmed. It forwards chour and cminute, as last accepted by
     * timeSet's onTimeChanged, with the chosen date to updateTimer.
     */
    private final TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
            updateTimer(chour, cminute, mDay, mMonth, mYear);
        }
    };
    /**
     * Current hour and minute captured in onCreateDialog; timeSet's onTimeChanged uses them as the
     * earliest time allowed for today.
     */
    private int hour, minute;
    private View mToolBarView;
    /**
     * Stores the date with monthOfYear made 1-based, then updateDate opens the time dialog, so the
     * date is always chosen before the time.
     */
    private DatePickerDialog.OnDateSetListener DateSetListner = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            mYear = year;
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
            updateDate();

        }
    };
    /**
     * Message passed in the alert_message extra; it is shown once in Initialize when non-empty.
     */
    private String alert_msg;
    private AlertDialog al;
    private Bundle alert_bundle = new Bundle();
    /**
     * True for 2000 ms after a first back press on the map; a second press inside that window
     * sends the user home.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * mLastLocation is the latest position from the fused provider or, in gps(), from
     * LocationManager; SearchTaxi passes it to Tune with the purchase event.
     */
    private Location mLastLocation, LastLoc;
    /**
     * Toggled together with Transmission and the manual_t label; it also decides the transmission
     * text on the confirmation and success panels.
     */
    private boolean isManual = true;
    /**
     * These defaults describe a one-way, manual-transmission trip until the user picks otherwise.
     *
     * Compared ignoring case. The values used are "One Way", "Return" and "Outstation".
     *
     * TripType and OutStationType ("XO" or "XR") are set together by outstationWindow.
     *
     * The default "XO" makes an outstation booking show as "Outstation Oneway" unless it is
     * changed.
     */
    private String TripType = "One Way", OutStationType = "XO", Transmission = "MANUAL";
    /**
     * Records which step of the booking flow is showing. "0" is the plain map, "1" means a
     * location was just chosen, and "2" means the search list is open. "3" is set when the address
     * is confirmed and payment is chosen, and "4" is the final confirmation panel.
     *
     * Screen state that drives onBackPressed: "0" is the map, "1" is Set Exact Location, "2" is
     * the suggested location list, "3" is Payment Mode and "4" is a step after payment. Back moves
     * 4 to 3, 3 to 1, and 1 or 2 to 0.
     *
     * This is reset to "0" after a booking succeeds or is cancelled.
     */
    private String ONBACKPRESS = "0";
    // handler
    /**
     * A Handler built without a Looper argument binds to the thread that creates the activity, so
     * anything posted to it runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * C_PickupTime is the display pickup time that hour_min_convert parses with "hh:mm a". C_endDt
     * is the drop time as "yyyy-MM-dd HH:mm:ss", sent as end_date for the driver estimate.
     * C_startDt copies PickupTimeandDate when a drop time is accepted.
     */
    private String C_PickupTime = "", C_startDt = "", C_endDt = "";
    /**
     * Sent as faretype: "1" cash, "2" for the paytm_btn option and "3" wallet. "0" means none
     * chosen yet; confirm_paymentBtn checks the radio buttons rather than this value.
     */
    private String PaymentMode = "0";

    // Starts a lookup of the address of the current pickup coordinates.
    /**
     * The run reads P_latitude and P_longitude when it fires, not when it is posted. It starts the
     * Address_s lookup and returns without waiting for the result.
     */
    private final Runnable confirmClickRunnable = new Runnable() {
        public void run() {
            try {
                // The lookup runs in the background. The coordinates are read from the static
                // fields when the runnable runs, not when it is posted.
                new Address_s(BookTaxiAct.this, new LatLng(P_latitude, P_longitude))
                        .execute();
            } catch (Exception e) {
                // Any failure to start the lookup is only printed, and the runnable returns
                // normally without an address.
                e.printStackTrace();
            }
        }
    };


    @Override
    public int setLayout() {
        return R.layout.tagmytaxilay;
    }

    /**
     * Runs all one-time setup: the location client and permission, static back-references, side
     * menu, map, chat user, view lookups, restoring a placed booking from the session, and every
     * click handler. The whole body sits in one try, so an exception in any lookup skips all
     * wiring after it and is only logged.
     */
    @Override
    public void Initialize() {
        try {
            if (servicesConnected()) {
                buildGoogleApiClient();
                // Permission is requested only when neither fine nor coarse location is granted.
                // The client is still built, and onConnected checks the permission again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
            TaxiUtil.sContext = this;
            bookTaxiActivity = this;
            FontHelper.applyFont(BookTaxiAct.this, findViewById(R.id.container),
                    "DroidSans.ttf");
            mTag = this;
            TaxiUtil.mActivitylist.add(mTag);
            TaxiUtil.current_act = "MyTaxiAct";
            // Finishes the UserHomeAct instance if one is recorded, so back from here does not
            // return to it.
            if (UserHomeAct.mAct != null) {
                UserHomeAct.mAct.finish();

            }
            // The MenuSlider is constructed while menu is still unassigned; menu itself comes from
            // slidemenu's return value.
            menuSlider = new MenuSlider(this, menu);
            menu = menuSlider.slidemenu(BookTaxiAct.this);

            // ########## SHOW THE ALERT MESSAGE FROM THE INTENT EXTRAS #########################

            try {
                alert_bundle = this.getIntent().getExtras();

                // Extras may be absent; the alert appears only for a non-null, non-empty message.
                if (alert_bundle != null) {
                    alert_msg = alert_bundle.getString("alert_message");
                    Log.e("Notification MSG", ""+alert_msg);
                }

                if (alert_msg != null) {
                    if (alert_msg.length() != 0) {
                        alert_view(BookTaxiAct.this, "" + getResources().getString(R.string.message), "" + alert_msg, ""
                                + getResources().getString(R.string.ok), "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // ###### MAP FRAGEMENT VIEWS ##################
            mapFrag = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // The map loads asynchronously, and onMapReady assigns map later.
            mapFrag.getMapAsync(BookTaxiAct.this);

            // Registers the chat user from the session; failures are only logged inside live_chat.
            live_chat();
            // ###### SLIDE MAIN VIEWS ##################
            imgProfile = (RoundImageSlide) findViewById(R.id.dash_image);
            txtPassProfileName = (TextView) findViewById(R.id.txt_driver_profile_name);
            search_box = (EditText) findViewById(R.id.search_box);
            // ##### HEADER VIEW
            fav_helptxt = (TextView) findViewById(R.id.help_text);
            Title_head = (TextView) findViewById(R.id.header_titleTxt);
            slide_icon = (TextView) findViewById(R.id.leftIcon);
            Back_icon = (TextView) findViewById(R.id.back_text);

            right_call_icon = (ImageView) findViewById(R.id.call_icon);
            header_icon = (ImageView) findViewById(R.id.header_icon);
            right_call_icon.setVisibility(View.VISIBLE);
            header_icon.setVisibility(View.VISIBLE);
            delete_search_item = (ImageView) findViewById(R.id.del_search_item);

            backicon = (TextView) findViewById(R.id.search1_icon);
            txtSearchTitle = (TextView) findViewById(R.id.txt_search_title);
            upper_view = (RelativeLayout) findViewById(R.id.upper_view);
            mapcenterIcon = (LinearLayout) findViewById(R.id.mapcenterIcon);
            ConfirmAdd_Btn = (Button) findViewById(R.id.confirm_address_btn);
            C_ReqBtn = (Button) findViewById(R.id.c_req_driver);

            setExactView = (LinearLayout) findViewById(R.id.set_exactView);
            Marker_view = (LinearLayout) findViewById(R.id.marker_view);
            pickup_drop_view = (RelativeLayout) findViewById(R.id.pick_drop_view);
            SuccessView = (RelativeLayout) findViewById(R.id.success_view);
            layHeader = (LinearLayout) findViewById(R.id.lay_head);
            layHeader.setVisibility(View.VISIBLE);
            layBottom = (RelativeLayout) findViewById(R.id.bottom_lay);
            // The confirmation panel stays hidden until a payment mode is confirmed.
            layBottom.setVisibility(View.GONE);


            layRateCard = (LinearLayout) findViewById(R.id.lay_rate_card);
            layDrvEstimate = (LinearLayout) findViewById(R.id.lay_driver_estimate);
            layCoupon = (LinearLayout) findViewById(R.id.lay_coupon);

            layBottom.setVisibility(View.GONE);

            imgFav = (ImageView) findViewById(R.id.ficon);
            dropoffview = (CardView) findViewById(R.id.drop_off_view);
            dropofftext = (TextView) findViewById(R.id.txt_search_title1);

            OneWayBtn = (TextView) findViewById(R.id.oneway_btn);
            ReturnBtn = (TextView) findViewById(R.id.return_btn);
            OutstationBtn = (TextView) findViewById(R.id.OutstationBtn);
            oneway = (LinearLayout) findViewById(R.id.one_way);
            returnway = (LinearLayout) findViewById(R.id.return_way);
            transmission_view = (LinearLayout) findViewById(R.id.toggle_btn);
            dropoff_fav = (ImageView) findViewById(R.id.ficon1);

            manual_t = (TextView) findViewById(R.id.manual);

            req_driver_view = (LinearLayout) findViewById(R.id.req_driver_btn);
            listSuggestions = (ListView) findViewById(R.id.list_suggested_location);

            Favlist_view = (ListView) findViewById(R.id.fav_list_view);
            listSuggestions.setVisibility(View.GONE);
            wallet_amt = (TextView) findViewById(R.id.wallet_amt);

            // ######################### SET EXACT VIEW ######################

            land_mark = (EditText) findViewById(R.id.lnd_mark);
            builnd_no = (EditText) findViewById(R.id.buld_no);
            selected_add = (EditText) findViewById(R.id.seled_add);
            SetExtFav = (ImageView) findViewById(R.id.setExct_fa);

            // ############	DRIVER ESTIMATE VIEW #################
            mToolBarView = findViewById(R.id.toolbarView);
            D_EstAlertView = (RelativeLayout) findViewById(R.id.driver_alert_view);
            // ################# CONFIRM ADDRESS VIEW ###################
            C_DropoffView = (LinearLayout) findViewById(R.id.c_dropoff_view);
            C_Triptype = (TextView) findViewById(R.id.trip_type_txt);
            C_Pickuploc = (TextView) findViewById(R.id.pickup_loc_txt);
            C_dropoff_loc = (TextView) findViewById(R.id.dropoff_loc_txt);
            C_pickuptime = (TextView) findViewById(R.id.pickuptime_txt);
            C_dropofftime = (TextView) findViewById(R.id.dropoff_time_txt);
            Drp_icon = (TextView) findViewById(R.id.drp_icon);
            C_Transmode = (TextView) findViewById(R.id.trns_mode_txt);

            // ########### CONFIRMATION VIEW AFTER REQ  CAR ##############
            S_Triptype = (Button) findViewById(R.id.s_triptype);
            S_Tripres = (TextView) findViewById(R.id.s_tripres);
            S_TriptimeB = (TextView) findViewById(R.id.s_triptime);
            S_PickLoc = (TextView) findViewById(R.id.s_pickloc);
            S_DropLoc = (TextView) findViewById(R.id.s_dropoffloc);
            S_PickTime = (TextView) findViewById(R.id.s_picktime);
            S_CarType = (TextView) findViewById(R.id.s_cartype);
            S_RatecardView = (LinearLayout) findViewById(R.id.s_ratecard);
            S_HwlpView = (LinearLayout) findViewById(R.id.s_help);
            S_CancelBk = (LinearLayout) findViewById(R.id.s_cancel_bk);
            S_DropoffView = (LinearLayout) findViewById(R.id.s_dropoffView);
            S_Paymode = (TextView) findViewById(R.id.paymode);

            marker_icon = (ImageView) findViewById(R.id.marker);
            NoDataTxt = (TextView) findViewById(R.id.NodataText);
            lay_suggested_location = (LinearLayout) findViewById(R.id.lay_suggested_location);
            map_root_lay = (RelativeLayout) findViewById(R.id.map_root_lay);
            lay_suggested_location.setVisibility(View.GONE);
            viewHorizontalSwipeToRight = findViewById(R.id.view_horizontal_view);
            UNknown_City = (LinearLayout) findViewById(R.id.Unknown_Area);

            // ###### HIDE SELECTION VIEW ######
            HideSelectionView = (LinearLayout) findViewById(R.id.Hideselection);
            // ##### PAYMENT MOD SELECTION VIEW ######
            PaymentView = (RelativeLayout) findViewById(R.id.paymentmodeView);
            WalletView = (RelativeLayout) findViewById(R.id.wallet_option);
            CashView = (RelativeLayout) findViewById(R.id.cash_option);
            PaytmView = (RelativeLayout) findViewById(R.id.paytm_option);
            wallet_btn = (RadioButton) findViewById(R.id.wallet_btn);
            cash_btn = (RadioButton) findViewById(R.id.cash_btn);
            paytm_btn = (RadioButton) findViewById(R.id.paytm_btn);
            confirm_paymentBtn = (Button) findViewById(R.id.confirm_paymentMode);
            P_WalletText = (TextView) findViewById(R.id.walt_amount);

            // ##### PAYMENT MOD SELECTION VIEW ######
            PaymentView.setVisibility(View.GONE);
            PayMode = (TextView) findViewById(R.id.pay_mode);

            //################# CHECK THE STATUS ###################
            if (SessionSave.getSession("Request_Status", BookTaxiAct.this)
                    .equalsIgnoreCase("1")) {
                startService(new Intent(BookTaxiAct.this, GetRideUpdate.class));
                ONBACKPRESS = "0";
                slide_icon.setVisibility(View.VISIBLE);
                header_icon.setVisibility(View.GONE);
                Back_icon.setVisibility(View.GONE);
                layBottom.setVisibility(View.GONE);
                pickup_drop_view.setVisibility(View.GONE);
                setExactView.setVisibility(View.GONE);
                upper_view.setVisibility(View.GONE);
                map_root_lay.setVisibility(View.VISIBLE);
                SuccessView.setVisibility(View.VISIBLE);
                Title_head.setVisibility(View.VISIBLE);
                Title_head.setText("Success");
                // Only triptype "1" and "2" are matched. Any other stored value leaves the
                // trip-type label and drop-off row as the layout set them.
                if (SessionSave.getSession("triptype", BookTaxiAct.this).equals(
                        "1")) {
                    S_Triptype.setText("One Way Trip");
                    S_DropoffView.setVisibility(View.VISIBLE);
                } else if (SessionSave.getSession("triptype", BookTaxiAct.this)
                        .equals("2")) {
                    S_Triptype.setText("Return Trip");
                    S_DropoffView.setVisibility(View.GONE);
                }
                S_Tripres.setText(SessionSave.getSession("message",
                        BookTaxiAct.this));
                S_CarType
                        .setText(SessionSave.getSession("car", BookTaxiAct.this));
                S_PickLoc.setText(SessionSave.getSession("pick_up_location",
                        BookTaxiAct.this));
                S_DropLoc.setText(SessionSave.getSession("drop_off_location",
                        BookTaxiAct.this));
                S_PickTime.setText(SessionSave.getSession("pick_up_time",
                        BookTaxiAct.this));
                S_TriptimeB.setText(SessionSave.getSession(
                        "booking_date_and_time", BookTaxiAct.this));
                S_Paymode.setText(SessionSave.getSession("Paymode",BookTaxiAct.this));

            }
            // ##################### OPEN ONGOING CLASS ##################
            else if (SessionSave.getSession("Request_Status", BookTaxiAct.this)
                    .equalsIgnoreCase("2")) {
                // This activity is not finished, and the listener wiring below still runs.
                startActivity(new Intent(BookTaxiAct.this, OnGoingTripClass.class));
                startService(new Intent(BookTaxiAct.this, GetRideUpdate.class));

                TaxiUtil.Animation(BookTaxiAct.this);

            }
            // ################################## ONE WAY
            // #####################################
            OneWayBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v1) {
                    // Only TripType, the drop-off card and the button backgrounds change;
                    // OutStationType keeps whatever outstationWindow last set.
                    dropoffview.setVisibility(View.VISIBLE);
                    TripType = "One Way";
                    OneWayBtn.setBackgroundResource(R.drawable.onewy_rect_blue);
                    ReturnBtn.setBackgroundResource(R.color.myblack);
                    OutstationBtn.setBackgroundResource(R.drawable.outs_rect_black);
                }

            });
            // ################################## RETURN WAY
            // #####################################
            ReturnBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v1) {
                    // The drop-off card is hidden, but the drop-off text and coordinates are kept;
                    // C_ReqBtn clears them for a return trip when the request is built.
                    dropoffview.setVisibility(View.GONE);
                    TripType = "Return";
                    ReturnBtn.setBackgroundResource(R.color.myblue);
                    OneWayBtn.setBackgroundResource(R.drawable.onewy_rect_btn_black);
                    OutstationBtn.setBackgroundResource(R.drawable.outs_rect_black);
                }
            });

            // ################################## OUT STATION
            // #####################################
            OutstationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dropoffview.setVisibility(View.VISIBLE);
                    // Outstation needs some drop-off text first. Without it, TripType stays as it
                    // was and an alert asks for the drop-off. Choosing one-way or return
                    // outstation happens later, in outstationWindow.
                    drop_off_location = dropofftext.getText().toString();

                    if (drop_off_location.length() > 0) {
                        TripType = "Outstation";
                        OneWayBtn.setBackgroundResource(R.drawable.onewy_rect_btn_black);
                        ReturnBtn.setBackgroundResource(R.color.myblack);
                        OutstationBtn
                                .setBackgroundResource(R.drawable.outs_rect_blue);
                    } else {
                        alert_view(
                                BookTaxiAct.this,
                                getResources().getString(
                                        R.string.message),
                                getResources().getString(
                                        R.string.dropoffloc),
                                getResources().getString(
                                        R.string.ok), "");
                    }

                }
            });
            // ################################## REQUEST DRIVER
            // #####################################

            req_driver_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    // The checks depend on TripType. One way and outstation reject an empty
                    // pickup, the fetching text or the not-found text, and the same for the
                    // drop-off plus the adddropoff placeholder. Return rejects only the fetching
                    // and not-found pickup texts.
                    drop_off_location = dropofftext.getText().toString();
                    String pickp = txtSearchTitle.getText().toString();
                    // Check the pickup and drop-off locations before going on
                    if (TripType.equalsIgnoreCase("One Way")) {
                        if (pickp.equalsIgnoreCase("")
                                || pickp.equalsIgnoreCase(getResources()
                                .getString(
                                        R.string.fetching_address))
                                || pickp.equalsIgnoreCase("Could not find exact location")) {
                            alert_view(
                                    BookTaxiAct.this,
                                    getResources().getString(
                                            R.string.message),
                                    getResources().getString(
                                            R.string.enter_the_pickup_location),
                                    getResources().getString(
                                            R.string.ok), "");
                        } else if (drop_off_location.equalsIgnoreCase("")
                                || drop_off_location.equalsIgnoreCase(getResources()
                                .getString(R.string.adddropoff))|| drop_off_location.equalsIgnoreCase(getResources()
                                .getString(R.string.fetching_address))
                                || drop_off_location.equalsIgnoreCase("Could not find exact location")) {
                            alert_view(
                                    BookTaxiAct.this,
                                    getResources().getString(
                                            R.string.message),
                                    getResources().getString(
                                            R.string.dropoffloc),
                                    getResources().getString(
                                            R.string.ok), "");
                        } else {
                            // An unknown city on either side lets the booking through. Otherwise
                            // the cities must match ignoring case: "Pune" and "pune" go on to
                            // select_timer, while two different cities show the one-way alert.
                            if(TaxiUtil.City.equalsIgnoreCase("") || TaxiUtil.D_City.equalsIgnoreCase(""))
                                select_timer();
                            else if(TaxiUtil.City.equalsIgnoreCase(TaxiUtil.D_City)){
                                select_timer();
                            }
                            else {
                                alert_view(
                                        BookTaxiAct.this,
                                        "Oneway alert",
                                        "Pickup and drop location should be within the same city",
                                        getResources().getString(
                                                R.string.ok), "");
                            }
                        }
                    } else if(TripType.equalsIgnoreCase("Outstation")){
                        if (pickp.equalsIgnoreCase("")
                                || pickp.equalsIgnoreCase(getResources()
                                .getString(R.string.fetching_address))
                                || pickp.equalsIgnoreCase("Could not find exact location")){
                            alert_view(
                                    BookTaxiAct.this,
                                    getResources().getString(
                                            R.string.message),
                                    getResources().getString(
                                            R.string.enter_the_pickup_location),
                                    getResources().getString(
                                            R.string.ok), "");
                        } else if (drop_off_location.equalsIgnoreCase("")
                                || drop_off_location.equalsIgnoreCase(getResources()
                                .getString(R.string.adddropoff))|| drop_off_location.equalsIgnoreCase(getResources()
                                .getString(R.string.fetching_address))
                                || drop_off_location.equalsIgnoreCase("Could not find exact location")) {
                            alert_view(
                                    BookTaxiAct.this,
                                    getResources().getString(
                                            R.string.message),
                                    getResources().getString(
                                            R.string.dropoffloc),
                                    getResources().getString(
                                            R.string.ok), "");
                        } else {
                            // This is the reverse of the one-way rule: an unknown city passes and
                            // matching cities are refused. Different cities open outstationWindow,
                            // which sets OutStationType before select_timer.
                            if(TaxiUtil.City.equalsIgnoreCase("") || TaxiUtil.D_City.equalsIgnoreCase(""))
                                outstationWindow();
                            else if(TaxiUtil.City.equalsIgnoreCase(TaxiUtil.D_City)){
                                alert_view(BookTaxiAct.this, "Outstation alert", "Pickup and drop location should not be within the same city", getResources().getString(R.string.ok), "");
                            }else {
                                outstationWindow();
                            }
                        }
                    } else {
                        if (pickp.equalsIgnoreCase(getResources().getString(R.string.fetching_address)) || pickp.equalsIgnoreCase("Could not find exact location") ) {
                            alert_view(
                                    BookTaxiAct.this,
                                    getResources().getString(
                                            R.string.message),
                                    getResources().getString(
                                            R.string.enter_the_pickup_location),
                                    getResources().getString(
                                            R.string.ok), "");
                        } else {
                            // A return trip carries no drop-off, so the text read above is
                            // discarded.
                            drop_off_location = "";
                            select_timer();
                        }
                    }
                }
            });

            builnd_no.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touching any exact-address field hides the centre marker icon; returning
                    // false lets the field still take focus and place the cursor.
                    marker_icon.setVisibility(View.GONE);
                    return false;
                }
            });
            land_mark.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    marker_icon.setVisibility(View.GONE);
                    return false;
                }
            });
            selected_add.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    marker_icon.setVisibility(View.GONE);
                    return false;
                }
            });

            Back_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The promo code is cleared on every press of this button; onBackPressed also
                    // clears it outside the booked state.
                    TaxiUtil.setPromoCode("");

                    onBackPressed();

                }
            });
            // ################## ONTOUCH TRANSMISSION #####################
            transmission_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips between manual and automatic; Transmission is the value sent as
                    // vehicle_type.
                    if (isManual) {
                        isManual = false;
                        manual_t.setText("Auto");
                        Transmission = "AUTO";

                    } else {
                        isManual = true;
                        manual_t.setText("Manual");
                        Transmission = "MANUAL";
                    }
                }
            });

            viewHorizontalSwipeToRight.setOnTouchListener(new OnSwipeTouchListener(this) {
                @Override
                public void onSwipeRight() {
                    // A right swipe on the edge strip opens or closes the menu and refreshes the
                    // wallet label from the session.
                    menu.toggle();
                    wallet_amt.setText(getResources().getString(R.string.rs_s) + " " + SessionSave.getSession("wallet_amount", BookTaxiAct.this));
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            right_call_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CallCustomerCare(BookTaxiAct.this);
                }
            });
            // ################ SEND AVAILABLE CAR REQUEST ########
            C_ReqBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // D_Address takes the drop-off text read at the last Request press, so the
                    // request carries the displayed drop-off rather than the earlier search
                    // string.
                    D_Address = drop_off_location;
                    if (TripType.equalsIgnoreCase("One Way")) {
                        // Outstation trips send OutStationType, "XO" or "XR", as trip_type.
                        trip_type = "1";
                    } else if (TripType.equalsIgnoreCase("Return")) {
                        trip_type = "2";
                        // Return trips send an empty drop place and 0.0 coordinates. The instance
                        // fields are cleared too, so a later request also sends them empty.
                        D_Address = "";
                        D_latitude = 0.0;
                        D_longitude = 0.0;
                    } else {
                        trip_type = OutStationType;
                    }
                    Log.e("City_Name and ID",TaxiUtil.City +" "+CompanyId);

                    try {
                        // The body mixes shared statics (P_latitude, P_longitude, CompanyId,
                        // TaxiUtil.City, E_time) with this instance's choices. Each is read as it
                        // stands at the click, so a geocoding task that finishes just before can
                        // change them.
                        JSONObject j = new JSONObject();
                        j.put("latitude", P_latitude);
                        j.put("longitude", P_longitude);
                        j.put("pickupplace", P_Address);
                        j.put("dropplace", D_Address);
                        j.put("drop_latitude", D_latitude);
                        j.put("drop_longitude", D_longitude);
                        j.put("pickup_time", PickupTimeandDate);
                        j.put("motor_model", carModel);
                        j.put("cityname", TaxiUtil.City);
                        j.put("company_id", CompanyId);
                        j.put("roundtrip", "");
                        j.put("faretype", PaymentMode);
                        j.put("distance_away", E_time);
                        j.put("sub_logid", "");
                        j.put("vehicle_type", Transmission);
                        j.put("passenger_id", SessionSave.getSession("Id", BookTaxiAct.this));
                        j.put("request_type", "1");
                        j.put("promo_code", TaxiUtil.getPromoCode());
                        j.put("now_after", "1");
                        j.put("notes", SessionSave.getSession("notes", BookTaxiAct.this));
                        j.put("trip_type", trip_type);
                        Log.e("SaveBooking Inputs : ", j.toString());
                        // SearchTaxi sends the request from its constructor and handles the reply
                        // in getResult.
                        new SearchTaxi("savebooking", j);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });

            // ############## CONFIRM ADDRESS BUTTON ####################
            ConfirmAdd_Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the city or company is unknown, a background lookup of the pickup city
                    // starts. This handler does not wait for it, and CompanyId changes only when
                    // that lookup completes.
                    if(TaxiUtil.City.equalsIgnoreCase("") || CompanyId.equalsIgnoreCase("") || CompanyId.equalsIgnoreCase("0")){
                        new getCityFromGoogleAPI(P_latitude,P_longitude).execute();
                    }
                    hide_keyboard(BookTaxiAct.this);
                    // Map gestures are switched off so the pickup cannot be dragged while the
                    // address and payment steps are open; a camera gesture would reset the pickup
                    // through onCameraMoveStarted and onCameraIdle.
                    map.getUiSettings().setAllGesturesEnabled(false);
                    ONBACKPRESS = "3";
                    // flat_no reads the land_mark field and building_no reads the builnd_no field.
                    // Each non-empty part gains ", ", so a landmark "Near gate", building "B-12"
                    // and address "Main Road" make "Near gate, B-12, Main Road". Empty parts drop
                    // out.
                    String flat_no = land_mark.getText().toString().trim();
                    String building_no = builnd_no.getText().toString().trim();
                    String selectd_ad = selected_add.getText().toString()
                            .trim();

                    if (!building_no.equalsIgnoreCase("")) {
                        building_no = building_no + ", ";
                    }
                    if (!flat_no.equalsIgnoreCase("")) {
                        flat_no = flat_no + ", ";
                    }
                    String complete_add = flat_no + building_no + selectd_ad;
                    P_Address = complete_add;

                    setExactView.setVisibility(View.GONE);
                    marker_icon.setVisibility(View.GONE);

                    // All three radios start unchecked, so confirm_paymentBtn refuses until the
                    // user picks one again.
                    wallet_btn.setChecked(false);
                    cash_btn.setChecked(false);
                    paytm_btn.setChecked(false);
                    map_root_lay.setVisibility(View.GONE);
                    PaymentView.setVisibility(View.VISIBLE);
                    Title_head.setVisibility(View.VISIBLE);
                    Back_icon.setVisibility(View.VISIBLE);
                    Title_head.setText("Payment Mode");
                    // The balance shown is the static waletAmount from the last successful
                    // GetQDBankDetails reply.
                    P_WalletText.setText(SessionSave.getSession("Currency_Rupee", BookTaxiAct.this) + " " + waletAmount);
                }
            });

            // ########## WALLET OPTION CLICK ##########
            WalletView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // PaymentMode becomes wallet before the balance check, so it stays wallet
                    // whether or not the low-balance popup is skipped.
                    PaymentMode = "3";
                    wallet_btn.setChecked(true);
                    paytm_btn.setChecked(false);
                    cash_btn.setChecked(false);
                    float walletMinBal = 0, walletAmt = 0;

                    // Empty strings count as 0. For example, min_balance "100" and wallet_amount
                    // "40.5" give 40.5 < 100 and open the popup, while two empty values give 0 < 0
                    // and no popup.
                    if (minBalance != null
                            && !minBalance.equalsIgnoreCase(""))
                        walletMinBal = Float.parseFloat(minBalance);
                    if (waletAmount != null
                            && !waletAmount.equalsIgnoreCase(""))
                        walletAmt = Float.parseFloat(waletAmount);

                    if (walletAmt < walletMinBal) {
                        View view = View.inflate(BookTaxiAct.this,
                                R.layout.forgot_popup, null);
                        mDialog = new Dialog(BookTaxiAct.this,
                                R.style.dialogwinddow);
                        mDialog.setContentView(view);
                        mDialog.setCancelable(true);
                        mDialog.show();
                        FontHelper.applyFont(BookTaxiAct.this, mDialog
                                        .findViewById(R.id.inner_content),
                                "DroidSans.ttf");
                        mDialog.findViewById(R.id.f_textview);
                        // The popup reuses a layout that has an email field; that field is hidden
                        // and the balance text is shown in its place.
                        View view1 = (EditText) mDialog
                                .findViewById(R.id.forgotmail);
                        Button OK = (Button) mDialog.findViewById(R.id.okbtn);
                        Button Cancel = (Button) mDialog
                                .findViewById(R.id.cancelbtn);
                        TextView qdTitle = (TextView) mDialog
                                .findViewById(R.id.f_textview);
                        TextView txtQDContent = (TextView) mDialog
                                .findViewById(R.id.txt_qd);
                        qdTitle.setText(""
                                + getResources().getString(
                                R.string.qd_alert_title));
                        view1.setVisibility(View.GONE);
                        txtQDContent.setVisibility(View.VISIBLE);
                        txtQDContent.setText(getResources().getString(
                                R.string.qd_money_balance)
                                + " "
                                + waletAmount
                                + ". "
                                + getResources().getString(
                                R.string.qd_balance));
                        OK.setText("" + getResources().getString(R.string.refill));
                        Cancel.setText(""
                                + getResources().getString(
                                R.string.txt_skip));
                        // Refill keeps wallet as the mode and opens QDMoneyAct; onResume refreshes
                        // the balance on return.
                        OK.setOnClickListener(new View.OnClickListener() {
                            private String mobilenumber;

                            @Override
                            public void onClick(View v) {
                                PaymentMode = "3";
                                mDialog.dismiss();
                                startActivity(new Intent(BookTaxiAct.this,
                                        QDMoneyAct.class));
                                TaxiUtil.Animation(BookTaxiAct.this);
                            }
                        });
                        Cancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Skip closes the popup and keeps wallet selected despite the low
                                // balance.
                                mDialog.dismiss();
                                wallet_btn.setChecked(true);
                                cash_btn.setChecked(false);
                                paytm_btn.setChecked(false);
                            }
                        });
                    } else {
                        wallet_btn.setChecked(true);
                        cash_btn.setChecked(false);
                        paytm_btn.setChecked(false);
                    }
                }
            });

            // ########## CASH OPTION CLICK ##########
            CashView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a row checks its radio and unchecks the other two, so at most one
                    // radio is checked at a time.
                    cash_btn.setChecked(true);
                    wallet_btn.setChecked(false);
                    paytm_btn.setChecked(false);
                    PaymentMode = "1";
                }
            });

            // ########## PAYTM OPTION CLICK ##########
            PaytmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paytm_btn.setChecked(true);
                    wallet_btn.setChecked(false);
                    cash_btn.setChecked(false);
                    PaymentMode = "2";
                }
            });

            // Same wallet handling as the wallet row: the popup appears only when the balance is
            // below the minimum.
            wallet_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PaymentMode = "3";
                    wallet_btn.setChecked(true);
                    paytm_btn.setChecked(false);
                    cash_btn.setChecked(false);
                    float tempMinBal = 0, tempAmount = 0;

                    if (minBalance != null && !minBalance.equalsIgnoreCase(""))
                        tempMinBal = Float.parseFloat(minBalance);
                    if (waletAmount != null && !waletAmount.equalsIgnoreCase(""))
                        tempAmount = Float.parseFloat(waletAmount);

                    if (tempAmount < tempMinBal) {
                        View view = View.inflate(BookTaxiAct.this, R.layout.forgot_popup, null);
                        mDialog = new Dialog(BookTaxiAct.this, R.style.dialogwinddow);
                        mDialog.setContentView(view);
                        mDialog.setCancelable(true);
                        mDialog.show();
                        FontHelper.applyFont(BookTaxiAct.this, mDialog.findViewById(R.id.inner_content), "DroidSans.ttf");
                        mDialog.findViewById(R.id.f_textview);
                        View view1 = (EditText) mDialog.findViewById(R.id.forgotmail);
                        Button OK = (Button) mDialog.findViewById(R.id.okbtn);
                        Button Cancel = (Button) mDialog.findViewById(R.id.cancelbtn);
                        TextView qdTitle = (TextView) mDialog.findViewById(R.id.f_textview);
                        TextView txtQDContent = (TextView) mDialog.findViewById(R.id.txt_qd);
                        qdTitle.setText("" + getResources().getString(R.string.qd_alert_title));
                        view1.setVisibility(View.GONE);
                        txtQDContent.setVisibility(View.VISIBLE);
                        txtQDContent.setText(getResources().getString(R.string.qd_money_balance) + " " + waletAmount + ". " + getResources().getString(R.string.qd_balance));
                        OK.setText("" + getResources().getString(R.string.refill));
                        Cancel.setText("" + getResources().getString(R.string.txt_skip));
                        OK.setOnClickListener(new View.OnClickListener() {
                            private String mobilenumber;

                            @Override
                            public void onClick(View v) {
                                // Unlike Refill in the wallet row's popup, this one leaves
                                // PaymentMode as it was set above.
                                mDialog.dismiss();
                                startActivity(new Intent(BookTaxiAct.this, QDMoneyAct.class));
                                TaxiUtil.Animation(BookTaxiAct.this);
                            }
                        });
                        Cancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                wallet_btn.setChecked(true);
                                cash_btn.setChecked(false);
                                paytm_btn.setChecked(false);
                            }
                        });
                    } else {
                        wallet_btn.setChecked(true);
                        cash_btn.setChecked(false);
                        paytm_btn.setChecked(false);
                        PaymentMode = "3";
                    }
                }
            });

            cash_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cash_btn.setChecked(true);
                    paytm_btn.setChecked(false);
                    wallet_btn.setChecked(false);
                    PaymentMode = "1";
                }
            });

            paytm_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    paytm_btn.setChecked(true);
                    wallet_btn.setChecked(false);
                    cash_btn.setChecked(false);
                    PaymentMode = "2";
                }
            });

            // ##### CONFIRM THE PAYMENT MODE ########
            confirm_paymentBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any checked radio is enough; the panel then shows the mode named by
                    // PaymentMode.
                    if (wallet_btn.isChecked() || cash_btn.isChecked()
                            || paytm_btn.isChecked()) {
                        // State "4" is the confirmation panel; back returns to Payment Mode.
                        ONBACKPRESS = "4";
                        viewHorizontalSwipeToRight.setVisibility(View.GONE);
                        PaymentView.setVisibility(View.GONE);
                        map_root_lay.setVisibility(View.GONE);
                        layBottom.setVisibility(View.VISIBLE);
                        D_EstAlertView.setVisibility(View.GONE);
                        // The text "ADD" marks that no drop time is set yet. layDrvEstimate checks
                        // for it, and EstimateAlertView replaces it with the chosen time.
                        C_dropofftime.setText("ADD");
                        Drp_icon.setVisibility(View.VISIBLE);
                        Title_head.setVisibility(View.VISIBLE);
                        Title_head.setText("Confirmation");
                        if (PaymentMode.equalsIgnoreCase("1"))
                            PayMode.setText("Cash");
                        else if (PaymentMode.equalsIgnoreCase("2"))
                            PayMode.setText("Paytm");
                        else if (PaymentMode.equalsIgnoreCase("3"))
                            PayMode.setText("Wallet");

                        // The driver-estimate row is shown only for outstation trips, where
                        // OutStationType also picks the label.
                        layDrvEstimate.setVisibility(View.GONE);
                        if (TripType.equalsIgnoreCase("One Way")) {
                            C_DropoffView.setVisibility(View.VISIBLE);
                            C_Triptype.setText("One Way Trip");
                        } else if (TripType.equalsIgnoreCase("Outstation")) {
                            layDrvEstimate.setVisibility(View.VISIBLE);
                            C_DropoffView.setVisibility(View.VISIBLE);
                            if (OutStationType.equalsIgnoreCase("XO"))
                                C_Triptype.setText("Outstation Oneway");
                            else
                                C_Triptype.setText("Outstation Return");
                        } else {
                            C_DropoffView.setVisibility(View.GONE);
                            C_Triptype.setText("Return Trip");
                        }
                        C_Pickuploc.setText(P_Address);
                        // D_Address here is whatever the last drop-off search or favourite set;
                        // the drop-off text replaces it only when the request is sent.
                        C_dropoff_loc.setText(D_Address);
                        C_pickuptime.setText(C_PickupTime);

                        if (isManual)
                            C_Transmode.setText("Manual Transmission");
                        else
                            C_Transmode.setText("Auto Transmission");
                    } else {
                        alert_view(BookTaxiAct.this, "Message",
                                "Please select payment mode", "OK",
                                "");
                    }
                }
            });

            // ################## RATE CARD VIEW ##################

            S_RatecardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Asks for the rate card of the current CompanyId, which is "0" when no
                        // known city was matched; GetRatecard sends the request.
                        JSONObject j = new JSONObject();
                        j.put("company_id", CompanyId);
                        j.put("is_monthly", "0");
                        Log.e("City_Name", TaxiUtil.City);
                        new GetRatecard(BookTaxiAct.this, "get_rate_card",j,"0");
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            });

            //################## CANCEL BOOKING VIEW ##################

            S_CancelBk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Asks for confirmation first; only the dialog's confirm button sends the
                    // cancel request.
                    CancelAlertView("Message",
                            "Are you sure want to cancel this trip");
                }
            });

            // ################## ESTIMATED TIME VIEW ##################
            C_dropofftime.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Outstation drop times also need a date, so the date picker is shown only for
                    // them.
                    if (TripType.equalsIgnoreCase("Outstation")) {
                        EstimateAlertView(true);
                    } else {
                        EstimateAlertView(false);
                    }
                }
            });

            // ################## AUTO ADAPTER
            // #######################################
            autoadapter = new AutocompleteAdapter(this,
                    R.layout.google_places_listitem);
            listSuggestions.setAdapter(autoadapter);
            listSuggestions.setTextFilterEnabled(true);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View footerView = inflater.inflate(
                    R.layout.list_item_google_logo, null, false);
            // The logo footer is added as not selectable, so taps on it produce no item click;
            // suggestion positions still start at 0.
            listSuggestions.addFooterView(footerView, null, false);

            // Start with the current date and time
            Calendar c = Calendar.getInstance();
            pYear = c.get(Calendar.YEAR);
            pMonth = c.get(Calendar.MONTH);
            pDay = c.get(Calendar.DAY_OF_MONTH);
            updateTimer(c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE), pDay, (pMonth + 1), pYear);

            // ################ RATE CARD
            // #######################################
            layRateCard.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Same request as the success panel's rate card row.
                        JSONObject j = new JSONObject();
                        j.put("company_id", CompanyId);
                        j.put("is_monthly", "0");
                        Log.e("City_Name", TaxiUtil.City);
                        new GetRatecard(BookTaxiAct.this, "get_rate_card",j,"0");
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });

            // ################# ONITEM LISTNER #######################
            listSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // position is used directly as an index into TaxiUtil.resultList, so that list
                    // must hold the same rows, in the same order, as the adapter. The chosen text
                    // is then geocoded in the background for the side named by isPickup.
                    hide_keyboard(
                            BookTaxiAct.this);
                    if (isPickup) {
                        ONBACKPRESS = "1";
                        viewHorizontalSwipeToRight.setVisibility(View.VISIBLE);
                        P_Address = "" + TaxiUtil.resultList.get(position);
                        map_root_lay.setVisibility(View.VISIBLE);
                        lay_suggested_location.setVisibility(View.GONE);

                        // getLocationFromAddress fills the coordinates and city, and it falls back
                        // to the web geocoder when the device geocoder finds nothing.
                        new getLocationFromAddress(P_Address, isPickup)
                                .execute();
                    } else {
                        ONBACKPRESS = "1";
                        viewHorizontalSwipeToRight.setVisibility(View.VISIBLE);
                        D_Address = TaxiUtil.resultList.get(position);
                        map_root_lay.setVisibility(View.VISIBLE);
                        lay_suggested_location.setVisibility(View.GONE);

                        new getLocationFromAddress(D_Address, isPickup)
                                .execute();
                    }
                }
            });

            // ####### FAV LIST ON CLICK ACTION #############
            Favlist_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Favourites already carry coordinates, so no geocoding runs. A pickup
                    // favourite sets P_latitude and P_longitude, the exact-address prefill, and
                    // TaxiUtil.City from its notes, which set_fav filled with the city. A drop-off
                    // favourite sets the D_ fields and TaxiUtil.D_City.
                    if (isPickup) {
                        ONBACKPRESS = "1";
                        viewHorizontalSwipeToRight.setVisibility(View.VISIBLE);
                        map_root_lay.setVisibility(View.VISIBLE);
                        lay_suggested_location.setVisibility(View.GONE);
                        txtSearchTitle.setText(""
                                + TaxiUtil.mFavouritelist.get(position).getPlace());
                        hide_keyboard(BookTaxiAct.this);
                        // The marker is added with visible(false), so nothing is drawn; the next
                        // map.clear() in FindNearestLocal removes it.
                        map.addMarker(new MarkerOptions()
                                        .icon(BitmapDescriptorFactory
                                                .fromResource(R.drawable.loc_pin))
                                        .position(
                                                new LatLng(Double
                                                        .parseDouble(TaxiUtil.mFavouritelist
                                                                .get(position).getF_lat()),
                                                        Double.parseDouble(TaxiUtil.mFavouritelist
                                                                .get(position).getF_lng())))
                                        .draggable(false).visible(false));
                        // moveCamera fires onCameraIdle. isPickup is still true here, so the idle
                        // handler sets the pickup to the camera target, which is the same
                        // favourite point, and starts an address lookup and a nearby-driver
                        // lookup.
                        map.moveCamera(CameraUpdateFactory
                                .newLatLngZoom(
                                        new LatLng(
                                                Double.parseDouble(TaxiUtil.mFavouritelist
                                                        .get(position).getF_lat()),
                                                Double.parseDouble(TaxiUtil.mFavouritelist
                                                        .get(position).getF_lng())),
                                        Zoom));
                        P_latitude = Double.parseDouble(TaxiUtil.mFavouritelist
                                .get(position).getF_lat());
                        P_longitude = Double.parseDouble(TaxiUtil.mFavouritelist
                                .get(position).getF_lng());
                        BuildingName = TaxiUtil.mFavouritelist.get(position)
                                .getBuildName();
                        LandMark = TaxiUtil.mFavouritelist.get(position).getFlatNo();
                        P_Address = TaxiUtil.mFavouritelist.get(position).getPlace();
                        // CompanyId is not updated here; Confirm Address runs the city lookup when
                        // CompanyId is still "0" or empty.
                        TaxiUtil.City = TaxiUtil.mFavouritelist.get(position).getNotes();

                    } else {
                        ONBACKPRESS = "1";
                        viewHorizontalSwipeToRight.setVisibility(View.VISIBLE);
                        map_root_lay.setVisibility(View.VISIBLE);
                        lay_suggested_location.setVisibility(View.GONE);
                        dropofftext.setText(""
                                + TaxiUtil.mFavouritelist.get(position).getPlace());
                        hide_keyboard(BookTaxiAct.this);
                        map.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.loc_pin))
                                .position(
                                        new LatLng(Double
                                                .parseDouble(TaxiUtil.mFavouritelist
                                                        .get(position).getF_lat()),
                                                Double.parseDouble(TaxiUtil.mFavouritelist
                                                        .get(position).getF_lng())))
                                .draggable(false).visible(false));
                        // With isPickup false, the camera idle that follows leaves the pickup
                        // alone.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(Double.parseDouble(TaxiUtil.mFavouritelist
                                        .get(position).getF_lat()),
                                        Double.parseDouble(TaxiUtil.mFavouritelist
                                                .get(position).getF_lng())),
                                Zoom));
                        D_latitude = Double.parseDouble(TaxiUtil.mFavouritelist
                                .get(position).getF_lat());
                        D_longitude = Double.parseDouble(TaxiUtil.mFavouritelist
                                .get(position).getF_lng());
                        D_Address = TaxiUtil.mFavouritelist.get(position).getPlace();
                        TaxiUtil.D_City = TaxiUtil.mFavouritelist.get(position).getNotes();
                    }
                }
            });

            // ####################### DRIVER ESTIMATE
            // #############################

            layDrvEstimate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // While the drop time still reads "ADD", the drop-time hint is shown instead
                    // of sending a request.
                    if (C_dropofftime.getText().toString()
                            .equalsIgnoreCase("ADD")) {
                        D_EstAlertView.setVisibility(View.VISIBLE);
                    } else {
                        D_EstAlertView.setVisibility(View.GONE);
                        try {
                            if (TripType.equalsIgnoreCase("One Way"))
                                trip_type = "1";
                            else if (TripType.equalsIgnoreCase("Return"))
                                trip_type = "2";
                            else
                                trip_type = OutStationType;
                            // Sends the pickup time and drop time as start and end; C_endDt is set
                            // only by a drop time accepted in EstimateAlertView.
                            JSONObject j = new JSONObject();
                            j.put("passenger_id",
                                    SessionSave.getSession("Id",
                                            BookTaxiAct.this));
                            j.put("start_date", PickupTimeandDate);
                            j.put("end_date", C_endDt);
                            j.put("plan_type", trip_type);
                            j.put("company_id", CompanyId);
                            j.put("actual_distance", "");

                            // DriverEst opens the estimate screen on success.
                            new DriverEst("driver_estimate", j);
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }

                }
            });
            // ################### GET COUPON ###############

            layCoupon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GetPromoCode(BookTaxiAct.this);

                }
            });
            // ############## ONCLICK PROFILE DRAWER ###############
            slide_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Also refreshes the wallet and profile name from the session each time the
                    // menu is toggled.
                    menu.toggle();
                    wallet_amt.setText(getResources().getString(R.string.rs_s) + " " + SessionSave.getSession("wallet_amount", BookTaxiAct.this));
                    txtPassProfileName.setText("" + SessionSave.getSession("ProfileName", BookTaxiAct.this));
                }
            });

            // ############## on click back button ##########
            backicon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Leaves the search list without choosing. The pickup text is restored from
                    // TaxiUtil.pAddress, the same as back from state "2".
                    hide_keyboard(BookTaxiAct.this);
                    lay_suggested_location.setVisibility(View.GONE);
                    ONBACKPRESS = "0";
                    viewHorizontalSwipeToRight.setVisibility(View.VISIBLE);
                    map_root_lay.setVisibility(View.VISIBLE);
                    txtSearchTitle.setText(""+ TaxiUtil.pAddress);
                }
            });
            // ############## set search text view
            // ########################
            txtSearchTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Opens the search for the pickup: the state becomes "2", the shared
                        // isPickup flag is set true, and both texts and the old suggestions are
                        // cleared. The saved favourites are fetched again each time and shown
                        // until the user types.
                        ONBACKPRESS = "2";
                        viewHorizontalSwipeToRight.setVisibility(View.GONE);
                        isPickup = true;
                        search_box.setText("");
                        txtSearchTitle.setText("");
                        if (TaxiUtil.resultList != null && TaxiUtil.resultList.size() > 0)
                            TaxiUtil.resultList.clear();
                        lay_suggested_location.setVisibility(View.VISIBLE);
                        fav_helptxt.setVisibility(View.VISIBLE);
                        map_root_lay.setVisibility(View.GONE);
                        JSONObject j = new JSONObject();
                        j.put("passenger_id", SessionSave.getSession("Id",
                                BookTaxiAct.this));
                        // GetFavlist is static and reaches the views through bookTaxiActivity.
                        new GetFavlist("get_favourite_list", j);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


            //##################### ONCLICK DROPOFF ################################
            dropofftext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        ONBACKPRESS = "2";
                        viewHorizontalSwipeToRight.setVisibility(View.GONE);
                        // Same as the pickup search, but isPickup false sends the chosen place to
                        // the drop-off fields.
                        isPickup = false;
                        search_box.setText("");
                        dropofftext.setText("");
                        if (TaxiUtil.resultList != null && TaxiUtil.resultList.size() > 0) {
                            TaxiUtil.resultList.clear();
                        }
                        lay_suggested_location.setVisibility(View.VISIBLE);
                        fav_helptxt.setVisibility(View.VISIBLE);
                        map_root_lay.setVisibility(View.GONE);
                        JSONObject j = new JSONObject();
                        j.put("passenger_id", SessionSave.getSession("Id", BookTaxiAct.this));
                        new GetFavlist("get_favourite_list", j);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // ####Call when Enter the suggestion text display Text Change Listener###
            search_box.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any text switches from favourites to suggestions and filters them, and
                    // clearing the text switches back. NoDataTxt is hidden only on the typing
                    // side.
                    if (search_box.getText().toString().length() > 0) {
                        fav_helptxt.setVisibility(View.GONE);
                        NoDataTxt.setVisibility(View.GONE);
                        Favlist_view.setVisibility(View.GONE);
                        listSuggestions.setVisibility(View.VISIBLE);
                        autoadapter.getFilter().filter(s.toString());
                    } else {
                        fav_helptxt.setVisibility(View.VISIBLE);
                        Favlist_view.setVisibility(View.VISIBLE);
                        listSuggestions.setVisibility(View.GONE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // ############################### DELETE SEARCH ITEMS
            // #############################
            delete_search_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing the box runs the watcher's empty branch, so the favourites list
                    // returns.
                    search_box.setText("");
                }
            });

            // ############## FAVOURITE POPUP BUTTON CLICK ##############

            imgFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the fetching text is refused here. Any other pickup text, including the
                    // not-found text, opens the favourite popup.
                    if (txtSearchTitle.getText().toString().equalsIgnoreCase(
                            getResources().getString(
                                    R.string.fetching_address))) {
                        alert_view(
                                BookTaxiAct.this,
                                ""
                                        + getResources().getString(
                                        R.string.message),
                                ""
                                        + getResources().getString(
                                        R.string.enter_the_pickup_location),
                                "" + getResources().getString(R.string.ok), "");
                    } else {
                        showFav_popup(BookTaxiAct.this, txtSearchTitle.getText()
                                .toString(), "", "", true);
                    }
                }
            });

            // #################### SET THE EXTENDED FAVOURITE
            // ###################################
            SetExtFav.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Saves the exact-address fields with the favourite: in set_fav, the building
                    // number goes to building_name and the landmark to flat_number.
                    String buld_no = builnd_no.getText().toString()
                            .trim();
                    String landmark = land_mark.getText().toString()
                            .trim();
                    String fullAdd = selected_add.getText().toString()
                            .trim();
                    showFav_popup(BookTaxiAct.this, fullAdd, buld_no, landmark,
                            true);
                }
            });

            // ############## FAVOURITE DROPOFF POPUP BUTTON CLICK
            // ##############

            dropoff_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drop-off favourite needs a non-empty drop-off that is not still being
                    // fetched.
                    if (dropofftext.getText().toString().equalsIgnoreCase("")
                            || dropofftext
                            .getText()
                            .toString()
                            .equalsIgnoreCase(
                                    getResources().getString(
                                            R.string.fetching_address))) {
                        alert_view(
                                BookTaxiAct.this,
                                ""
                                        + getResources().getString(
                                        R.string.message),
                                ""
                                        + getResources().getString(
                                        R.string.enter_the_dropoff_location),
                                "" + getResources().getString(R.string.ok), "");
                    } else {
                        showFav_popup(BookTaxiAct.this, dropofftext.getText()
                                .toString(), "", "", false);
                    }

                }
            });
        } catch (Exception e) {
            // Logged only; listeners after the failing step are never set.
            Log.e("SetView Error",e.toString());
        }

    }

	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			// Stored in the static map field that every handler uses. This method also runs again
			// from onRequestPermissionsResult after a grant.
			map = googleMap;
			// On API 23 and above, permission is requested only when neither fine nor coarse
			// location is granted. The map setup below still runs straight away; the my-location
			// layer waits for the grant, which runs this method again.
			boolean located = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ActivityCompat.checkSelfPermission(BookTaxiAct.this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(BookTaxiAct.this,
								Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					located = false;
					requestPermission(BookTaxiAct.this,
							Manifest.permission.ACCESS_FINE_LOCATION);
				}
			}
			map.getUiSettings().setMyLocationButtonEnabled(false);
			if (located)
				map.setMyLocationEnabled(true);
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setScrollGesturesEnabled(true);
			// The activity receives camera events: user drags set the pickup through
			// onCameraMoveStarted, and every stop triggers onCameraIdle.
			map.setOnCameraIdleListener(this);
			map.setOnCameraMoveStartedListener(this);

			// With a booking placed, gestures are off so dragging cannot move the pickup;
			// otherwise they are on.
			if (SessionSave.getSession("Request_Status", BookTaxiAct.this)
					.equalsIgnoreCase("1")) {
				if (map.getUiSettings() != null) {
					map.getUiSettings().setAllGesturesEnabled(false);
				}
			} else {
				if (map.getUiSettings() != null) {
					map.getUiSettings().setAllGesturesEnabled(true);
				}
			}
		} catch (Exception e) {
			// Every exception in this block ends in the same toast.
			Log.e("Google Play Error", e.toString());
			ShowToast(BookTaxiAct.this, ""
					+ getResources().getString(R.string.device_not_support_map));
		}
	}

	void EstimateAlertView(boolean IsOut) {
		// Builds the drop-time dialog in dt_mDialog. The time picker starts at the hour after the
		// pickup, in 24-hour form from selectd_hr, and the date picker is shown only for
		// outstation trips.
		View r_view = View.inflate(BookTaxiAct.this,
				R.layout.date_time_picker_dialog, null);
		dt_mDialog = new Dialog(BookTaxiAct.this, R.style.dialogwinddow);
		dt_mDialog.setContentView(r_view);
		dt_mDialog.setCancelable(true);
		dt_mDialog.show();
		_datePicker = (DatePicker) dt_mDialog.findViewById(R.id.datePicker1);
		_timePicker = (TimePicker) dt_mDialog.findViewById(R.id.timePicker1);
		butConfirmTime = (Button) dt_mDialog
				.findViewById(R.id.butConfirmTime);

		Button btnTimeCancel = (Button) dt_mDialog
				.findViewById(R.id.btnTimeCancel);
		Button btnTimeConfirm = (Button) dt_mDialog
				.findViewById(R.id.btnTimeConfirm);

		butConfirmTime.setVisibility(View.GONE);

		// selectd_hr comes from hour_min_convert, so a 15:07 pickup starts the picker at 16:07.
		_timePicker.setCurrentHour(selectd_hr + 1);
		_timePicker.setCurrentMinute(selectd_mn);
		_timePicker.setIs24HourView(true);

		LinearLayout layTimerBottom = (LinearLayout) dt_mDialog
				.findViewById(R.id.lay_timer_bottom);
		layTimerBottom.setVisibility(View.VISIBLE);

		if (IsOut)
			_datePicker.setVisibility(View.VISIBLE);
		else
			_datePicker.setVisibility(View.GONE);

		// The minimum date is one second before now, so today stays selectable.
		_datePicker.setMinDate(System.currentTimeMillis() - 1000);

		txtAlertTime = (TextView) dt_mDialog.findViewById(R.id.f_textview);
		txtAlertTime.setText(""
				+ getResources().getString(R.string.drop_time));

		_timePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						Calendar datetime = Calendar.getInstance();

						datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
						datetime.set(Calendar.MINUTE, minute);

					}
				});

		btnTimeCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dt_mDialog.dismiss();

			}
		});

		btnTimeConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// getCurrentDateAndTime reads this dialog's pickers. It overwrites _hour, _min,
				// _date, _month, _year and _ampm, which the outstation branch and C_endDt then
				// use.
				getCurrentDateAndTime();
				int selMin, selHour;
				selMin = _timePicker.getCurrentMinute();
				selHour = _timePicker.getCurrentHour();
				// The pickup clock time is taken from the second space-separated part of
				// PickupTimeandDate; its hour and minute become minutes since midnight.
				String splitTime = PickupTimeandDate.split(" ")[1];
				String splitHr = splitTime.split(":")[0];
				String splitMin = splitTime.split(":")[1];
				Calendar calenderLocal = Calendar.getInstance();

				int diffTotalTime = (Integer.parseInt(splitHr) * 60 + Integer
						.parseInt(splitMin));
				int selTotalTime = (selHour * 60) + selMin;
				int totalHr;
				// A drop time earlier than the pickup time falls on the next day
				if (diffTotalTime > selTotalTime) {
					// For a pickup at 22:30 and a drop at 01:15, 1350 > 75, so the drop goes to
					// the next day and the gap is 1440 - 1350 + 75 = 165 minutes.
					calenderLocal.add(Calendar.DATE, 1);
					totalHr = 1440 - (diffTotalTime) + selTotalTime;
				} else {
					// Otherwise the gap is the plain difference; a 09:00 pickup and an 11:30 drop
					// give 150 minutes.
					totalHr = selTotalTime - diffTotalTime;
				}
				if (IsOut) {
					// The outstation drop date picked here counts too, not only the clock time.
					try {
						SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
						// The outstation gap is the full date-time difference in minutes. If
						// either value fails to parse, the clock-time gap computed above stays.
						totalHr = (int) ((f.parse(_year + "-" + _month + "-" + _date + " " + selHour + ":" + selMin).getTime()
								- f.parse(PickupTimeandDate).getTime()) / 60000);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				// totalHr holds minutes, and dividing by 60 truncates to whole hours. 59 minutes
				// gives 0 and is refused, 1019 minutes gives 16 and is accepted, and 1020 gives 17
				// and is refused. A negative outstation gap also gives less than 1 and is refused.
				if (totalHr / 60 < 1) {
					// The dialog stays up behind the alert so the user can pick again.
					dt_mDialog.show();
					alert_view(
							BookTaxiAct.this,
							getResources().getString(R.string.message),
							getResources().getString(
									R.string.one_alert_message),
							getResources().getString(R.string.ok), "");
				} else if (totalHr / 60 > 16) {
					dt_mDialog.show();
					alert_view(
							BookTaxiAct.this,
							getResources().getString(R.string.message),
							getResources().getString(
									R.string.hour_alert_message),
							getResources().getString(R.string.ok), "");
				} else {
					dt_mDialog.dismiss();
					// For non-outstation trips the drop date comes from calenderLocal: today,
					// moved one day ahead when the drop clock time is earlier than the pickup
					// clock time. Outstation trips use the picked date.
					C_startDt = PickupTimeandDate;
					if (!IsOut)
						C_endDt = new SimpleDateFormat("yyyy-MM-dd")
								.format(calenderLocal.getTime()) + " "
								+ selHour + ":" + selMin + ":00";
					else
						C_endDt = _year + "-" + _month + "-" + _date + " "
								+ _timePicker.getCurrentHour() + ":"
								+ _timePicker.getCurrentMinute() + ":00";

					// Parsing and formatting with the same pattern zero-pads the parts, so a time
					// written as 7:5:00 becomes 07:05:00. A parse failure makes C_endDt empty.
					C_endDt = convertTo24Hour(C_endDt);
					// The label shows 12-hour time; for example, 21:05:00 shows as 09:05 PM in an
					// English locale.
					C_dropofftime.setText(converttime(C_endDt));
					Drp_icon.setVisibility(View.GONE);
				}
			}
		});

	}

	public String converttime(String time) {
		// Parses "yyyy-MM-dd HH:mm:ss" and returns only the time as "hh:mm a" in the default
		// locale; input that does not parse returns an empty string.
		String convertedTime = "";

		try {
			SimpleDateFormat parseFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault()); // 24 hour
			SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a",
					Locale.getDefault()); // 12 hour
			Date date = parseFormat
					.parse(time);
			convertedTime = displayFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return convertedTime;

	}

	public String convertTo24Hour(String Time) {
		// Round-trips the value through the same 24-hour pattern, which zero-pads single-digit
		// fields; input that does not parse returns an empty string.
		DateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());

		String x = "";
		Date d;
		try {
			d = f1.parse(Time);
			DateFormat f2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault()); // 24 hour
			x = f2.format(d);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return x;
	}

	/***********************************************
	 * TIME AND DATE PICKER FOR SCHEDULE ALERT
	 ***************************************************/
	void select_timer() {

		// Opens the pickup date-time dialog in dt_mDialog, with a 24-hour time preset one hour
		// ahead and dates from today on. Confirming fills the pickup time fields and moves to the
		// Set Exact Location step, while a time that is too early keeps the dialog open.
		View r_view = View.inflate(BookTaxiAct.this,
				R.layout.date_time_picker_dialog, null);
		dt_mDialog = new Dialog(BookTaxiAct.this, R.style.dialogwinddow);
		dt_mDialog.setContentView(r_view);
		dt_mDialog.setCancelable(true);
		dt_mDialog.show();
		_datePicker = (DatePicker) dt_mDialog.findViewById(R.id.datePicker1);
		_timePicker = (TimePicker) dt_mDialog.findViewById(R.id.timePicker1);
		_timePicker.setIs24HourView(true);
		_datePicker.setMinDate(System.currentTimeMillis() - 1000);

		// Sets the time picker to the current time plus one hour.
		addoneHourbuffer();

		butConfirmTime = (Button) dt_mDialog
				.findViewById(R.id.butConfirmTime);
		butConfirmTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getCurrentDateAndTime();

				// The check string uses the picker's 24-hour hour, while the stored values below
				// use the 12-hour _hour with _ampm. MainActivity.time_interval decides acceptance,
				// and a result of 59 or more passes.
				String seletecedString = _year + "/" + _month + "/" + _date
						+ " " + _timePicker.getCurrentHour() + ":"
						+ _timePicker.getCurrentMinute();
				if (MainActivity.time_interval(seletecedString) >= 59) {
					// State "1" is Set Exact Location. Map gestures are off so the pickup cannot
					// move while the address is refined.
					map.getUiSettings().setAllGesturesEnabled(false);
					ONBACKPRESS = "1";
					dt_mDialog.dismiss();
					// ConvertTime and ConvertDate receive the same 12-hour string; a picker time
					// of 15:07, for example, ends it with "3:7 PM". hour_min_convert then reads
					// C_PickupTime with "hh:mm a" to seed the drop-time picker.
					C_PickupTime = ConvertTime(_year + "-" + _month + "-"
							+ _date + " " + _hour + ":" + _min + " " + _ampm);
					hour_min_convert(C_PickupTime);

					// PickupTimeandDate is sent as pickup_time and start_date, and
					// EstimateAlertView parses it as "yyyy-MM-dd HH:mm", so ConvertDate's output
					// has to keep that shape.
					PickupTimeandDate = ConvertDate(_year + "-" + _month + "-"
							+ _date + " " + _hour + ":" + _min + " " + _ampm);

					pickup_drop_view.setVisibility(View.GONE);
					viewHorizontalSwipeToRight.setVisibility(View.GONE);
					upper_view.setVisibility(View.GONE);
					Marker_view.setVisibility(View.INVISIBLE);

					slide_icon.setVisibility(View.GONE);

					ConfirmAdd_Btn.setVisibility(View.VISIBLE);

					Back_icon.setVisibility(View.VISIBLE);
					Title_head.setVisibility(View.VISIBLE);
					Title_head.setText("Set Exact Location");
					header_icon.setVisibility(View.GONE);
					setExactView.setVisibility(View.VISIBLE);
					// The exact-address fields are prefilled from a chosen favourite, or left
					// empty, and from the pickup text.
					land_mark.setText(LandMark);
					builnd_no.setText(BuildingName);
					selected_add.setText("" + txtSearchTitle.getText().toString());
					Log.e("PickupTimeandDate", PickupTimeandDate);

				} else {
					// The dialog stays open behind the alert so a later time can be picked.
					dt_mDialog.show();
					alert_view(
							BookTaxiAct.this,
							""
									+ getResources().getString(
											R.string.invalid_pickuptime),
							""
									+ getResources().getString(
											R.string.hour_must_greater_than_40),
							""
									+ getResources()
											.getString(R.string.ok), "");
				}
			}
		});

	}

	public void hour_min_convert(String time) {
		// Reads a 12-hour "hh:mm a" time and stores it in 24-hour form, so "03:07 PM" gives
		// selectd_hr 15 and selectd_mn 7. Null or unparseable input leaves the previous values.
		SimpleDateFormat form = new SimpleDateFormat("hh:mm a",
				Locale.getDefault());
		if (time != null) {
			try {
				String hr = new SimpleDateFormat("HH", Locale.getDefault())
						.format(form.parse(time));

				String min = new SimpleDateFormat("mm", Locale.getDefault())
						.format(form.parse(time));
				selectd_hr = Integer.parseInt(hr);
				selectd_mn = Integer.parseInt(min);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

	}

	void live_chat() {
		// Initialises the Hotline chat SDK with the configured app id and key, then copies the
		// session's name, email, id and phone, with a fixed country code, onto its user. Any
		// exception is logged, and the screen carries on without chat.
		try {
			HotlineConfig hlConfig = new HotlineConfig(
					"YOUR_HOTLINE_APP_ID",
					"YOUR_HOTLINE_APP_KEY");
			Hotline.getInstance(getApplicationContext()).init(hlConfig);

			HotlineUser hlUser = Hotline.getInstance(getApplicationContext())
					.getUser();
			hlUser.setName(SessionSave.getSession("ProfileName",
					BookTaxiAct.this));
			hlUser.setEmail(SessionSave.getSession("Email", BookTaxiAct.this));
			hlUser.setExternalId(SessionSave.getSession("Id",
					BookTaxiAct.this));
			hlUser.setPhone("+91",
					SessionSave.getSession("Phone", BookTaxiAct.this));
			Hotline.getInstance(getApplicationContext()).updateUser(hlUser);

		} catch (Exception e) {
			Log.e("HotLineError", e.toString());
		}
	}

	public void showFav_popup(Context mContext, String loc, String buildno,
			String land_m, boolean isPickup) {

		// Shows the add-favourite dialog for loc. The radio choice sets the icon, only the third
		// option opens a custom title field, and Add then calls set_fav with the title. The
		// isPickup parameter hides the static field of the same name inside this method.
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.fav_popupview, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(view);
		final AlertDialog alert = builder.create();
		alert.show();
		FontHelper.applyFont(mContext,
				alert.findViewById(R.id.favpopup), "DroidSans.ttf");

		final RadioGroup radioGroup = (RadioGroup) alert
				.findViewById(R.id.radioGroup);
		final EditText favTit = (EditText) alert.findViewById(R.id.favT);
		final ImageView mFavImg = (ImageView) alert.findViewById(R.id.favimg);
		final LinearLayout mFavEditView = (LinearLayout) alert
				.findViewById(R.id.editFView);
		RadioButton button = (RadioButton) alert.findViewById(R.id.home);
		RadioButton button1 = (RadioButton) alert.findViewById(R.id.work);
		Button cancel = (Button) alert.findViewById(R.id.cancelbtn);
		RadioButton button2 = (RadioButton) alert.findViewById(R.id.other);
		final TextView selectd_loc = (TextView) alert
				.findViewById(R.id.selected_Loca);
		Button addFav = (Button) alert.findViewById(R.id.add_fav);
		selectd_loc.setText(loc);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				View radioButton = radioGroup.findViewById(checkedId);
				// The index comes from the child position in the group, so the switch follows the
				// layout's child order rather than the button ids.
				int index = radioGroup.indexOfChild(radioButton);

				switch (index) {
				case 0: // first button
					mFavImg.setBackgroundResource(R.drawable.home_fav);
					mFavEditView.setVisibility(View.GONE);
					break;
				case 1: // secondbutton
					mFavImg.setBackgroundResource(R.drawable.workicon);
					mFavEditView.setVisibility(View.GONE);
					break;
				case 2: // third button
					mFavImg.setBackgroundResource(R.drawable.heartfav);
					mFavEditView.setVisibility(View.VISIBLE);
					break;
				}

			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		addFav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 means no radio is checked.
				if (radioGroup.getCheckedRadioButtonId() == -1) {
					ShowToastatBottom(
							BookTaxiAct.this,
							getResources().getString(
									R.string.alertd));
				} else {
					// The custom option needs a typed title; the other options use their own label
					// text as the title.
					if (radioGroup.getCheckedRadioButtonId() == R.id.other) {
						if (favTit.getText().toString()
								.equalsIgnoreCase("")) {
							ShowToastatBottom(BookTaxiAct.this,
									"Please enter favourite title");
						} else {
							alert.dismiss();
							set_fav(loc, favTit.getText().toString().trim(),
									buildno, land_m, isPickup);
						}

					} else {
						alert.dismiss();
						int selectedId = radioGroup.getCheckedRadioButtonId();
						RadioButton radiobtn = (RadioButton) alert
								.findViewById(selectedId);
						set_fav(loc, radiobtn.getText().toString().trim(),
								buildno, land_m, isPickup);
					}

				}

			}
		});
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the current point as a favourite. isPickup chooses which city and coordinates (pickup
     * or drop-off) are saved, and the drop-off fields are sent empty.
     */
    public void set_fav(String fav_loc, String favTitle, String bld, String lm, boolean isPickup) {
        try {
            // The city goes into notes, and the favourite click handler reads notes back into
            // TaxiUtil.City or TaxiUtil.D_City.
            String city = "";
            if (isPickup) {
                city = TaxiUtil.City;
            } else {
                city = TaxiUtil.D_City;
            }
            JSONObject j = new JSONObject();
            j.put("passenger_id", SessionSave.getSession("Id", this));
            j.put("p_favourite_place", fav_loc);
            j.put("p_favourite_id", "0");
            // For a pickup these are the static P_ coordinates, which track the map centre; for a
            // drop-off they are the D_ fields set by search or by a favourite.
            j.put("p_fav_latitude", isPickup ? P_latitude : D_latitude);
            j.put("p_fav_longtitute", isPickup ? P_longitude : D_longitude);
            j.put("d_favourite_place", "");
            j.put("d_fav_latitude", "");
            j.put("d_fav_longtitute", "");
            j.put("fav_comments", "");
            j.put("flat_number", lm);
            j.put("building_name", bld);
            j.put("notes", city);
            j.put("p_fav_locationtype", favTitle);
            // addFavourite only shows the server message; the favourites list reloads the next
            // time a search opens.
            new addFavourite("edit_favourite", j);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addoneHourbuffer() {
        // Sets the time picker to now plus 3,600,000 ms, formatted with the 24-hour "HH" pattern
        // to match the 24-hour picker, so at 23:40 it shows 00:40. Only the time picker changes,
        // not the date picker, and _timePicker must already be assigned.
        try {
            final SimpleDateFormat hm = new SimpleDateFormat("HH");
            final SimpleDateFormat mm = new SimpleDateFormat("mm");
            Date defaulttime_hour = new Date();
            long ONE_HOUR = 60 * 60 * 1000L; /* milliseconds */
            Date updttime_hour = new Date(defaulttime_hour.getTime() + (ONE_HOUR));
            _timePicker.setCurrentHour(Integer.valueOf(hm.format(updttime_hour)));
            _timePicker.setCurrentMinute(Integer.valueOf(mm.format(updttime_hour)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getCurrentDateAndTime() {
        // Reads the pickers last assigned to _timePicker and _datePicker into the shared fields.
        // The month is made 1-based, and ampmValidation turns _hour into 12-hour form.
        _hour = _timePicker.getCurrentHour();
        _min = _timePicker.getCurrentMinute();
        _date = _datePicker.getDayOfMonth();
        // Month is zero-based
        _month = _datePicker.getMonth() + 1;
        _year = _datePicker.getYear();
        ampmValidation(_hour);
    }

    private String ampmValidation(int inputHour) {

        // Hours 13 to 23 lose 12 and become PM, 12 stays 12 PM, 0 becomes 12 AM, and 1 to 11 stay
        // AM; for example, 18 gives 6 PM and 0 gives 12 AM.
        if (inputHour >= 13) {
            _hour = inputHour - 12;
            _ampm = "PM";
        } else if (inputHour == 12) {
            _ampm = "PM";
        } else if (inputHour == 0) {
            _hour = 12;
            _ampm = "AM";
        } else if (inputHour == 0) {
            _hour = 12;
            _ampm = "AM";
        } else if (inputHour < 12) {
            _ampm = "AM";
        }
        return _ampm;
    }

    @Override
    protected void onResume() {
        // Each resume closes the side menu and asks for the wallet balance again, so returning
        // from QDMoneyAct refreshes minBalance and waletAmount before the next wallet check.
        super.onResume();
        hide_keyboard(this);
        if ((menu != null) && menu.isMenuShowing()) {
            menu.toggle();
        }
        new GetQDBankDetails("bank_name");

        try {
            // Tune records a session with referral data; a null pointer from it is only logged.
            if (Tune.getInstance() != null) {
                Tune.getInstance().setReferralSources(this);
                Tune.getInstance().measureSession();
            }
        } catch (NullPointerException e) {
            Log.e("Tune Error", e.toString());
        }
    }

    public void outstationWindow() {
        // Asks whether the outstation trip is one way or return. Submit without a choice keeps the
        // dialog and shows a toast. A choice sets OutStationType to "XR" for return or "XO"
        // otherwise, marks the outstation button and goes on to select_timer.
        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View alert_view = factory.inflate(R.layout.outstationpopup, null);
        FontHelper.applyFont(BookTaxiAct.this, alert_view.findViewById(R.id.out_popup), "DroidSans.ttf");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alert_view);
        final AlertDialog alert = builder.create();
        alert.setCancelable(true);
        alert.show();
        TextView headertxt = (TextView) alert_view.findViewById(R.id.headertext);
        headertxt.setTypeface(Typeface.DEFAULT_BOLD);
        final RadioButton button = (RadioButton) alert_view.findViewById(R.id.out_return);
        final RadioGroup radioGroup = (RadioGroup) alert_view.findViewById(R.id.out_group);
        final Button submit = (Button) alert_view.findViewById(R.id.select_out);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    alert.show();
                    ShowToast(BookTaxiAct.this, "Please select trip type");
                } else {
                    if (radioGroup.getCheckedRadioButtonId() == R.id.out_return) {
                        dropoffview.setVisibility(View.VISIBLE);
                        OutStationType = "XR";
                        TripType = "Outstation";
                        OneWayBtn.setBackgroundResource(R.drawable.onewy_rect_btn_black);
                        ReturnBtn.setBackgroundResource(R.color.myblack);
                        OutstationBtn.setBackgroundResource(R.drawable.outs_rect_blue);
                        alert.dismiss();
                        select_timer();
                    } else {
                        dropoffview.setVisibility(View.VISIBLE);
                        TripType = "Outstation";
                        OutStationType = "XO";
                        OneWayBtn.setBackgroundResource(R.drawable.onewy_rect_btn_black);
                        ReturnBtn.setBackgroundResource(R.color.myblack);
                        OutstationBtn.setBackgroundResource(R.drawable.outs_rect_blue);
                        alert.dismiss();
                        select_timer();
                    }
                }
            }
        });
    }

    public void CancelAlertView(String titel, final String message) {
        // Confirms cancelling. Yes sends getdriver_reply with the stored Pass_Tripid through
        // CancelTrip, whose reply decides how the screen resets.
        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View alert_view = factory.inflate(R.layout.alertimage_popup, null);
        FontHelper.applyFont(this, alert_view.findViewById(R.id.alert_view), "DroidSans.ttf");
        AlertDialog.Builder builder = new AlertDialog.Builder(BookTaxiAct.this);
        builder.setView(alert_view);
        final AlertDialog alert = builder.create();
        alert.setCancelable(true);
        alert.show();
        final TextView tit = (TextView) alert_view.findViewById(R.id.title_text);
        final TextView msg = (TextView) alert_view.findViewById(R.id.message_text);
        final Button submit = (Button) alert_view.findViewById(R.id.button_success);
        Button cancel = (Button) alert_view.findViewById(R.id.button_failure);
        tit.setText(titel);
        msg.setText(message);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                try {
                    JSONObject j = new JSONObject();
                    j.put("passenger_tripid", SessionSave.getSession("Pass_Tripid", BookTaxiAct.this));
                    new CancelTrip("getdriver_reply", j);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the dialog for an id passed to showDialog; an unknown id returns null. The time
        // dialog records the current hour and minute as today's lower bound.
        Calendar cal = Calendar.getInstance();
        AlertDialog dialog = null;
        switch (id) {
            case TIME_DIALOG_ID:
                hour = cal.get(Calendar.HOUR_OF_DAY);
                minute = cal.get(Calendar.MINUTE);
                dialog = timeSet(hour, minute);
                break;
            case DATE_DIALOG_ID:
                datePicker = customPicker(pYear, pMonth, pDay);
                dialog = datePicker;
                break;
        }
        return dialog;
    }

    private DatePickerDialog customPicker(int Year, int Month, int Day) {
        // Builds a date dialog starting on the given date, with DateSetListner as the callback.
        // onDateChanged pulls the picker back when it leaves the window from today to the same day
        // next year. An earlier year, or an earlier month or day this year, returns to today; a
        // later month or day next year also returns to today; a year beyond next year jumps to the
        // same day next year.
        mYear = Year;
        mMonth = Month;
        mDay = Day;
        DatePickerDialog dpds = new DatePickerDialog(this, DateSetListner, mYear, mMonth, mDay) {
            @Override
            public void onDateChanged(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                // Keep the selection between today and one year ahead
                if (pYear > year)
                    view.updateDate(pYear, pMonth, pDay);
                else if ((pYear + 1) < year)
                    view.updateDate(pYear + 1, pMonth, pDay);

                else if (((pMonth > monthOfYear) && (pYear == year))
                        || ((pMonth < monthOfYear) && ((pYear + 1) == year)))
                    view.updateDate(pYear, pMonth, pDay);

                else if (((pDay > dayOfMonth) && (pMonth == monthOfYear) && (pYear == year))
                        || ((pDay < dayOfMonth) && (pMonth == monthOfYear) && ((pYear + 1) == year)))
                    view.updateDate(pYear, pMonth, pDay);
            }

        };
        return dpds;
    }

    public TimePickerDialog timeSet(int hour, int minute) {
        // Builds a 12-hour time dialog whose onTimeChanged keeps today's times at or after now.
        // With now at 14:30, picking 13:50 is moved to 14:50 and 14:10 to 14:30. chour and
        // cminute, which timePickerListener reports, change only when the chosen date is not
        // today.
        chour = hour;
        cminute = minute;
        month = pMonth + 1;
        TimePickerDialog time_dialog = new TimePickerDialog(this, timePickerListener, hour, minute, false) {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                super.onTimeChanged(view, hourOfDay, minute);
                try {
                    // When the selected date is today, a time earlier than the current hour and
                    // minute is pushed back up to it. The parameter minute shadows the
                    // field, so the field is reached through BookTaxiAct.this.
                    if ((mYear == pYear) && (mMonth == month) && (mDay == pDay)) {

                        if (hourOfDay < BookTaxiAct.this.hour) {
                            updateTime(BookTaxiAct.this.hour, minute);

                        }

                        else if ((hourOfDay == BookTaxiAct.this.hour) && minute<BookTaxiAct.this.minute) {
                            updateTime(BookTaxiAct.this.hour, BookTaxiAct.this.minute);

                        }
                    }   else {
                        updateTime(hourOfDay, minute);
                        chour = hourOfDay;
                        cminute = minute;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void dismiss() {
                super.dismiss();
            }
        };
        return time_dialog;
    }

    protected void updateDate() {
        showDialog(TIME_DIALOG_ID);
    }

    public void updateTimer(int hours, int mins, int day, int month, int year) {
        // Converts a 24-hour time to 12-hour with a zero-padded minute: 0:05 gives "12:05 AM",
        // 12:30 gives "12:30 PM" and 13:07 gives "1:07 PM". The day, month and year arguments do
        // not affect the text.
        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12) {
            timeSet = "PM";
        } else {
            timeSet = "AM";
        }
        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        String aTime = new StringBuilder().append(hours).append(':').append(minutes).append(" ").append(timeSet).toString();
    }

    public void ClickMethod(View v) {
        // Handles the side menu items by view id. Most open another screen, get-taxi only closes
        // the menu, monthly booking shows a loader first, and logout closes the menu before
        // logging out. Ids not listed do nothing.
        switch (v.getId()) {
            case R.id.menu_me:
                startActivity(new Intent(BookTaxiAct.this, ProfileAct.class));
                break;
            case R.id.menu_gettaxi:
                menu.toggle();
                break;
            case R.id.menu_monthlyBooking:
                showLoading(this);
                startActivity(new Intent(BookTaxiAct.this, MonthlySubscriptionAct.class));
                break;
            case R.id.menu_fare:
                startActivity(new Intent(BookTaxiAct.this, RateCardAct.class));
                break;
            case R.id.menu_history:
                startActivity(new Intent(BookTaxiAct.this, TripHistoryAct.class));
                break;
            case R.id.menu_qd_money:
                startActivity(new Intent(BookTaxiAct.this, QDMoneyAct.class));
                break;
            case R.id.menu_invite_people:
                startActivity(new Intent(BookTaxiAct.this, InvitePeopleAct.class));
                break;
            case R.id.menu_call_support:
                startActivity(new Intent(BookTaxiAct.this, CallAndReportissue.class));
                break;
            case R.id.menu_about:
                startActivity(new Intent(BookTaxiAct.this, AboutAct.class));
                break;
            case R.id.menu_logout:
                menu.toggle();
                try {
                    logout(BookTaxiAct.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Removes the entry Initialize added to TaxiUtil.mActivitylist.
        TaxiUtil.mActivitylist.remove(BookTaxiAct.this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // With a booking placed, only state "0" reacts: it closes the menu or runs the
        // double-press exit, and other states ignore back. Without a booking, back walks the
        // ONBACKPRESS steps: 1 and 2 return to the map, 3 returns to Set Exact Location and 4
        // returns to Payment Mode.
        if (SessionSave.getSession("Request_Status", BookTaxiAct.this).equalsIgnoreCase("1")) {
            if (ONBACKPRESS.equals("0")) {
                map.getUiSettings().setAllGesturesEnabled(true);
                if (menu.isMenuShowing()) {
                    menu.toggle(true);
                } else {
                    viewHorizontalSwipeToRight.setVisibility(View.VISIBLE);
                    // A second press within 2000 ms of the first starts the home screen and then
                    // calls super.onBackPressed.
                    if (doubleBackToExitPressedOnce) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        super.onBackPressed();
                        return;
                    }

                    doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

                    // A Handler created here binds to the main thread's looper, so the flag is
                    // cleared on the same thread that reads it.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }
            }
        } else {
            // The promo code is dropped on every back press outside the booked state.
            TaxiUtil.setPromoCode("");
            if (ONBACKPRESS.equals("1")) {
                // Leaving Set Exact Location also drops the favourite's building and landmark, so
                // the next exact-address step starts empty unless a favourite is chosen again.
                BuildingName = "";
                LandMark = "";
                map.getUiSettings().setAllGesturesEnabled(true);
                ONBACKPRESS = "0";
                hide_keyboard(this);
                viewHorizontalSwipeToRight.setVisibility(View.VISIBLE);
                pickup_drop_view.setVisibility(View.VISIBLE);
                Marker_view.setVisibility(View.VISIBLE);
                map_root_lay.setVisibility(View.VISIBLE);
                ConfirmAdd_Btn.setVisibility(View.GONE);
                slide_icon.setVisibility(View.VISIBLE);
                upper_view.setVisibility(View.VISIBLE);
                Back_icon.setVisibility(View.GONE);
                setExactView.setVisibility(View.GONE);
                Title_head.setText("");
                header_icon.setVisibility(View.VISIBLE);
                marker_icon.setVisibility(View.VISIBLE);
            } else if (ONBACKPRESS.equals("2")) {
                map.getUiSettings().setAllGesturesEnabled(true);
                viewHorizontalSwipeToRight.setVisibility(View.VISIBLE);
                ONBACKPRESS = "0";
                lay_suggested_location.setVisibility(View.GONE);
                map_root_lay.setVisibility(View.VISIBLE);
                // The pickup text is restored from TaxiUtil.pAddress because opening the search
                // cleared it.
                txtSearchTitle.setText("" + TaxiUtil.pAddress);
            } else if (ONBACKPRESS.equals("3")) {
                // Map gestures stay off in this step, as select_timer left them.
                ONBACKPRESS = "1";
                viewHorizontalSwipeToRight.setVisibility(View.GONE);
                PaymentView.setVisibility(View.GONE);
                map_root_lay.setVisibility(View.VISIBLE);
                layBottom.setVisibility(View.GONE);
                pickup_drop_view.setVisibility(View.GONE);
                Marker_view.setVisibility(View.INVISIBLE);
                slide_icon.setVisibility(View.GONE);
                upper_view.setVisibility(View.GONE);
                header_icon.setVisibility(View.GONE);
                Title_head.setText("Set Exact Location");
                ConfirmAdd_Btn.setVisibility(View.VISIBLE);
                Back_icon.setVisibility(View.VISIBLE);
                setExactView.setVisibility(View.VISIBLE);
                marker_icon.setVisibility(View.VISIBLE);
            } else if (ONBACKPRESS.equals("4")) {
                ONBACKPRESS = "3";
                Title_head.setVisibility(View.VISIBLE);
                PaymentView.setVisibility(View.VISIBLE);
                viewHorizontalSwipeToRight.setVisibility(View.GONE);
                map_root_lay.setVisibility(View.GONE);
                Back_icon.setVisibility(View.VISIBLE);
                Title_head.setText("Payment Mode");
                layBottom.setVisibility(View.GONE);
                // The wallet text is refreshed from the static waletAmount, which onResume may
                // have updated.
                P_WalletText.setText(SessionSave.getSession("Currency_Rupee", this) + " " + waletAmount);
            } else if (ONBACKPRESS.equals("0")) {
                map.getUiSettings().setAllGesturesEnabled(true);
                if (menu.isMenuShowing()) {
                    menu.toggle(true);
                } else {
                    viewHorizontalSwipeToRight.setVisibility(View.VISIBLE);
                    if (doubleBackToExitPressedOnce) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        super.onBackPressed();
                        return;
                    }

                    doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);

                }
            }
        }

    }


	@Override
	public void onClick(View v) {

	}


	public Polygon drawCircle(LatLng center, int radius) {
		// Clears the whole map first, removing driver markers and hidden place markers. It then
		// draws a 30-sided polygon around center with radius in metres, each vertex 12 degrees (2π
		// / 30) apart and placed by getPoint.
		map.clear();
		// generate circle points
		List<LatLng> points = new ArrayList<LatLng>();

		int totalPonts = 30;// number of vector points to draw circle

		int i = 0;
		while (i < totalPonts) {
			points.add(getPoint(center, radius, i * 2 * Math.PI / totalPonts));
			i++;
		}

		return map.addPolygon(new PolygonOptions().addAll(points).strokeWidth(2).strokeColor(0x700A420B));
	}

	private LatLng getPoint(LatLng center, int radious, double angle) {
		// Offsets center by radius metres at angle (0 is east, π/2 is north) on a flat
		// approximation. North metres become degrees by dividing by the 6,371,000 m earth radius,
		// and east metres use that radius scaled by cos(latitude). For 1000 m due north this adds
		// 1000 / 6371000 × 180 / π ≈ 0.00899 degrees of latitude.
		int EARTH_RADIUS = 6371000;
		double east = radious * Math.cos(angle);
		double north = radious * Math.sin(angle);

		double cLat = center.latitude;
		double cLng = center.longitude;

		double latRadius = EARTH_RADIUS * Math.cos(cLat / 180 * Math.PI);
		double newLat = cLat + (north / EARTH_RADIUS) / Math.PI * 180;
		double newLng = cLng + (east / latRadius) / Math.PI * 180;

		return new LatLng(newLat, newLng);
	}

	public void gps(View v) {
		// Click handler that takes the clicked View. With location on, it dismisses the GPS prompt
		// and uses mLastLocation or, if that is missing or at latitude 0, the first last-known
		// position from LocationManager. It then animates there at zoom 16 and reverse-geocodes
		// the point into the pickup text; with location off, nothing happens.
		if (isGpsEnabled(this)) {
			GPS_ALERT(this, true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// On API 23 and above, the position is read only when checkPermission_phone
				// returns true for fine location; otherwise permission is requested and the camera
				// does not move.
				if (checkPermission_phone(BookTaxiAct.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					if (mLastLocation == null || mLastLocation.getLatitude() == 0) {
						mLastLocation = getLastKnownLoaction(true);
						if (mLastLocation != null) {
							P_latitude = mLastLocation.getLatitude();
							P_longitude = mLastLocation.getLongitude();
						}
					} else {
						P_latitude = mLastLocation.getLatitude();
						P_longitude = mLastLocation.getLongitude();
					}
					try {
						// A latitude of exactly 0 counts as no position, so the camera and address
						// stay as they were.
						if (P_latitude != 0) {

							map.animateCamera(CameraUpdateFactory.newLatLngZoom(
									new LatLng(P_latitude, P_longitude), 16));
							new getAddressFromLatLng(P_latitude, P_longitude).execute();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					requestPermission(BookTaxiAct.this, Manifest.permission.ACCESS_FINE_LOCATION);
				}
			} else {
				// Below API 23 the same steps run without a runtime permission check.
				if (mLastLocation == null || mLastLocation.getLatitude() == 0) {
					mLastLocation = getLastKnownLoaction(true);
					if (mLastLocation != null) {
						P_latitude = mLastLocation.getLatitude();
						P_longitude = mLastLocation.getLongitude();
					}
				} else {
					P_latitude = mLastLocation.getLatitude();
					P_longitude = mLastLocation.getLongitude();
				}
				try {
					if (P_latitude != 0) {

						map.animateCamera(CameraUpdateFactory.newLatLngZoom(
								new LatLng(P_latitude, P_longitude), 16));
						new getAddressFromLatLng(P_latitude, P_longitude).execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressLint("MissingPermission")
	private Location getLastKnownLoaction(boolean enabledProviders) {
		// Returns the first non-null last-known position in the order LocationManager lists its
		// providers, with no comparison of age or accuracy; enabledProviders true limits the list
		// to enabled providers. Without fine location it requests permission and returns null.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			LocationManager mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = mLocationManager.getProviders(enabledProviders);
			for (String provider : providers) {
				Location l = mLocationManager.getLastKnownLocation(provider);
				if (l != null) {
					return l;
				}
			}
		} else {
			// Request permission.
			requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		}
		return null;
	}

	@SuppressLint("MissingPermission")
	@Override
	public void onConnected(Bundle connectionHint) {
		// Runs when the location client connects, and again from onRequestPermissionsResult after
		// a grant. A usable position becomes the pickup and starts the nearby-driver and address
		// lookups before the camera jumps there.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) { // Request permission.
					requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
				} else {
					mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
					// On API 23 and above, a null position or a failed Play-services or network
					// check does nothing, while a latitude of exactly 0 shows the GPS mode alert.
					if (servicesConnected() && isOnline() && mLastLocation != null) {
						if (mLastLocation.getLatitude() != 0) {
							P_latitude = mLastLocation.getLatitude();
							P_longitude = mLastLocation.getLongitude();
							LatLng coordinate = new LatLng(
									mLastLocation.getLatitude(), mLastLocation.getLongitude());

							new getNearestDriver(coordinate).execute();

							try {
								new Address_s(BookTaxiAct.this, coordinate).execute();
							} catch (Exception e) {
								Log.e("Getting address Error", e.toString());
							}
							// moveCamera jumps without animating, while the address lookup runs
							// in the background.
							map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, Zoom));
						} else {
							GPSModeAlert(this, true);
						}
					}
				}
			} else {
				mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
				// Below API 23, a null position or latitude 0 both show the GPS mode alert, but
				// only when Play services and the network are available.
				if (servicesConnected() && isOnline()) {
					if (mLastLocation != null && mLastLocation.getLatitude() != 0) {
						P_latitude = mLastLocation.getLatitude();
						P_longitude = mLastLocation.getLongitude();
						LatLng coordinate = new LatLng(
								mLastLocation.getLatitude(), mLastLocation.getLongitude());

						new getNearestDriver(coordinate).execute();

						try {
							new Address_s(BookTaxiAct.this, coordinate).execute();
						} catch (Exception e) {
							Log.e("Getting address Error", e.toString());
						}
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, Zoom));
					} else {
						GPSModeAlert(this, true);
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including one from a map that is not ready yet, ends in this toast.
			Log.e("GPS Error : ", e.toString());
			ShowToast(this, "GPS Location Error");
		}
	}


	public void settingsrequest() {
		// Checks whether high-accuracy location with a 30 s interval and a 5 s fastest interval is
		// satisfied, with setAlwaysShow(true) passed on the request. Only RESOLUTION_REQUIRED
		// acts: it opens the system dialog under request code 143, which onActivityResult handles.
		// Every other status is ignored.
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(30 * 1000);
		locationRequest.setFastestInterval(5 * 1000);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(locationRequest);

		builder.setAlwaysShow(true);

		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
				.checkLocationSettings(mGoogleApiClient, builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult result) {
				final Status status = result.getStatus();
				switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						// Location settings are not satisfied. But could be
						// fixed by showing the user
						// a dialog.
						try {
							// Show the dialog by calling
							// startResolutionForResult(),
							// and check the result in onActivityResult().
							status.startResolutionForResult(BookTaxiAct.this, 143);
						} catch (IntentSender.SendIntentException e) {
							// Ignore the error.
						}
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only request code 143, from settingsrequest, is handled. On OK the client is asked to
		// connect so a position can be fetched, and on cancel a toast says location is needed.
		switch (requestCode) {
			case 143:
				switch (resultCode) {
					case Activity.RESULT_OK:
						ShowToast(this, "Location enabled successfully");
						if (mGoogleApiClient != null) {
							mGoogleApiClient.connect();
						}
						break;
					case Activity.RESULT_CANCELED:
						ShowToast(this, "Enable Location Services to get your current location");
						break;
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The map set-up and the first fix ran before the grant, so they run again once granted.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && map != null) {
			onMapReady(map);
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
				onConnected(null);
		}
	}

	protected synchronized void buildGoogleApiClient() {
		// Registers this activity for connection callbacks with only the location API; connecting
		// is left to onStart.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
	}

	/**
	 * With isconnect false, a new non-cancelable dialog is built unless the one stored in
	 * gps_alert is still showing. With true, the stored one is dismissed.
	 */
	public void GPS_ALERT(final Context mContext, boolean isconnect) {
		if (!isconnect) {
			// Returning early keeps a second prompt from stacking on one already shown.
			if (gps_alert != null && gps_alert.isShowing()) return;
			View view = View.inflate(mContext, R.layout.alert_view, null);
			gps_alert = new Dialog(mContext, R.style.NewDialog);
			gps_alert.setContentView(view);
			FontHelper.applyFont(mContext, gps_alert.findViewById(R.id.alert_id), "DroidSans.ttf");
			gps_alert.setCancelable(false);
			if (!gps_alert.isShowing()) gps_alert.show();

			TextView title_text = (TextView) gps_alert.findViewById(R.id.title_text);
			TextView message_text = (TextView) gps_alert.findViewById(R.id.message_text);
			Button button_success = (Button) gps_alert.findViewById(R.id.button_success);
			Button button_failure = (Button) gps_alert.findViewById(R.id.button_failure);
			// The prompt has a single button, because the failure button is hidden.
			button_failure.setVisibility(View.GONE);
			title_text.setText("" + mContext.getResources().getString(R.string.location_disable));
			message_text.setText("" + mContext.getResources().getString(R.string.location_enable));
			button_success.setText("" + mContext.getResources().getString(R.string.enable));

			button_success.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gps_alert.dismiss();
					// The prompt opens the system location settings screen by its action string.
					Intent mIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
					mContext.startActivity(mIntent);
				}
			});
			button_failure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gps_alert.dismiss();
				}
			});
		} else {
			try {
				if (gps_alert != null && gps_alert.isShowing()) gps_alert.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		// Each start reloads the profile photo, with a fallback icon on error, and the name from
		// the session. It then shows or dismisses the location prompt and connects the location
		// client if it exists and is not connected; onConnected runs once the connection is made.
		super.onStart();

		if (!SessionSave.getSession("MENU_PROFILE_URL", this).equalsIgnoreCase("")) {
			Picasso.with(this).load("" + SessionSave.getSession("MENU_PROFILE_URL", this)).fit().error(R.drawable.personblue_icon).into(imgProfile);
		}

		if (!SessionSave.getSession("ProfileName", this).equalsIgnoreCase("")) {
			txtPassProfileName.setText("" + SessionSave.getSession("ProfileName", this));
		}


		try {
			if (!isGpsEnabled(this)) {
				GPS_ALERT(this, false);
			} else {
				GPS_ALERT(this, true);
			}
			if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
				mGoogleApiClient.connect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects right away; onConnected runs again when the connection succeeds.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only logs the error code; the map is left without a position.
		Log.i("TAXI", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
	}

	private boolean servicesConnected() {
		// Any result other than SUCCESS, such as a needed update, counts as unavailable.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		} else {
			return false;
		}
	}

	public static int getPixelsFromDp(final Context iContext, final float dp) {
		// Adds 0.5 before truncating, so it rounds to the nearest pixel: 10 dp at density 2.625
		// gives 26.25 + 0.5 = 26.75, cut to 26.
		final float scale = iContext.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static void calculatetime(double from, String metric) {

		double calculated_miles = 0;
		// Reads driver_around_miles, which getNearestDriver saves, from the session through mTag.
		// The step is that value divided by 25.
		driverAroundMiles = Double.parseDouble(SessionSave.getSession("driver_around_miles", mTag));
		calculated_miles = driverAroundMiles / 25;
		switch (metric) {
			// For "k", whole multiples of the step plus 10 minutes, at least 11 and at most 30.
			// With driver_around_miles 5 the step is 0.2: from 1.3 gives 6.5, cut to 6, so 16;
			// from 0.1 is below the step and gives 1 + 10 = 11; from 5 gives 25 + 10, capped to
			// 30.
			case "k":
				Double multipleTime = new Double(from / calculated_miles);
				if (from >= calculated_miles) {
					E_time = multipleTime.intValue() * 1;
				} else {
					E_time = 1;
				}
				E_time = E_time + 10;
				if (E_time >= 30) {
					E_time = 30;
				}
				break;

			case "m":

				// For "m", fixed bands plus 10 minutes: under 1 gives 15, between 1 and 2 gives
				// 17, between 2 and 3 gives 22, between 3 and 5 gives 29, and above 5 gives from ×
				// 7 + 10, so 6 gives 52. Exactly 1, 2, 3 or 5 fits none of the open ranges and
				// takes the last branch, 15. A from of 0 leaves E_time unchanged, as does any
				// other metric.
				if (from != 0) {
					if (from < 1) {
						E_time = 5;
					} else if (from > 1 && from < 2) {
						E_time = 7;
					} else if (from > 2 && from < 3) {
						E_time = 12;
					} else if (from > 3 && from < 5) {
						E_time = 19;
					} else if (from > 5) {
						E_time = from * 7;
					} else {
						E_time = 5;
					}
					E_time = E_time + 10;
				}
				break;
		}
	}

	public String getPostDataString(JSONObject params) throws Exception {

		StringBuilder result = new StringBuilder();
		boolean first = true;

		Iterator<String> itr = params.keys();

		while (itr.hasNext()) {

			String key = itr.next();
			Object value = params.get(key);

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


	public void FindNearestLocal() {

		// Redraws driver markers from TaxiUtil.mDriverdata, parsing each stored latitude and
		// longitude string. A value that fails to parse stops the loop, and the markers added
		// before it remain.
		try {
				if (driverMarker != null)
					driverMarker.remove();

				// This also removes any pickup circle and, with no drivers, the old cars.
				// Afterwards driverMarker refers only to the last driver marker added.
				map.clear();
				for (int i = 0; i < TaxiUtil.mDriverdata.size(); i++) {
					driverMarker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.driv)).position(
							new LatLng(Double.parseDouble(
									TaxiUtil.mDriverdata.get(i).getLat()),
									Double.parseDouble(
											TaxiUtil.mDriverdata
													.get(i).getLng()
									))));
				}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public static void setfetch_address() {
		// Static, so it can be called without an instance; it relies on bookTaxiActivity being set
		// by Initialize. The fetching text also blocks the request and favourite buttons until a
		// lookup replaces it.
		try {
			txtSearchTitle.setText(bookTaxiActivity
					.getResources().getString(R.string.fetching_address));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onCameraMoveStarted(int reason) {
		// Only user gestures switch the search to the pickup side; programmatic moves from search
		// results or favourites leave isPickup as it is.
		if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
			isPickup = true;
			setfetch_address();
		}
	}

	@Override
	public void onCameraIdle() {
		try {
			// Fires after every camera stop, programmatic ones included. While the pickup is being
			// chosen, the pickup becomes the camera target, the address lookup is posted to run 50
			// ms later on the main thread, and nearby drivers are reloaded. While the drop-off is
			// being chosen nothing changes, and offline an alert is shown on each stop.
			if (NetworkStatus.isOnline(this)) {
				if (isPickup) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtSearchTitle.getWindowToken(),
							0);

					P_latitude = map.getCameraPosition().target.latitude;
					P_longitude = map.getCameraPosition().target.longitude;

					mHandler.postDelayed(confirmClickRunnable, 50);

					if (map.getCameraPosition().target != null) {
						new getNearestDriver(map.getCameraPosition().target).execute();
					}
				}
			} else {
				alert_view(this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.check_internet_connection), "" + getResources().getString(R.string.ok), "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancel_alert_view(final Context mContext, String title, String message, String success_txt, String failure_txt) {
		// Single-button alert used after a cancel reply; OK starts this screen again with
		// CLEAR_TOP and NEW_TASK.
		try {
			View view = View.inflate(mContext, R.layout.alert_view, null);
			alertmDialog = new Dialog(mContext, R.style.dialogwinddow);
			alertmDialog.setContentView(view);
			alertmDialog.setCancelable(true);
			FontHelper.applyFont(mContext, alertmDialog.findViewById(R.id.alert_id), "DroidSans.ttf");
			alertmDialog.show();

			TextView title_text = (TextView) alertmDialog.findViewById(R.id.title_text);
			TextView message_text = (TextView) alertmDialog.findViewById(R.id.message_text);
			Button button_success = (Button) alertmDialog.findViewById(R.id.button_success);
			Button button_failure = (Button) alertmDialog.findViewById(R.id.button_failure);
			button_failure.setVisibility(View.GONE);
			title_text.setText(title);
			message_text.setText(message);
			button_success.setText(success_txt);

			button_success.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertmDialog.dismiss();
					alertmDialog.cancel();
					Intent i = new Intent(BookTaxiAct.this, BookTaxiAct.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					TaxiUtil.Animation(BookTaxiAct.this);
				}
			});
			button_failure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertmDialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private class CancelTrip implements APIResult {

        public CancelTrip(String url, JSONObject obj) {
            // Sends the cancel request as soon as it is constructed; a failed call leaves the
            // booking and the screen unchanged.
            Volley_JSON service_request = new Volley_JSON(BookTaxiAct.this, this, obj, false);
            service_request.execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            if (isSuccess) {
                try {
                    JSONObject jobject = new JSONObject(result);
                    // Status 3 resets this screen in place. Status 0 is a refusal: its message is
                    // shown and the booking stays as it is. Any other status that parses restarts
                    // the activity in a fresh task instead. Both of those branches stop
                    // GetRideUpdate and blank the same trip keys, so a key added in one branch must
                    // be added in the other.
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
                    } else if (jobject.getInt("status") == 0) {
                        alert_view(BookTaxiAct.this, "Message", jobject.getString("message"), "OK", "");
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
                        ONBACKPRESS = "0";
                    }
                } catch (Exception e) {
                    Log.e("CancellingError", e.toString());
                }
            }
        }
    }

    public static class GetFavlist implements APIResult {

        public GetFavlist(String url, JSONObject obj) {
            // Static, so it reaches the activity only through bookTaxiActivity; the request runs
            // without a progress bar.
            Volley_JSON_No_ProgressBar service_request = new Volley_JSON_No_ProgressBar(bookTaxiActivity, this, obj, false);
            service_request.execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {

            // The shared list is emptied before the success check, so a failed call leaves it
            // empty while the views stay as they were.
            if (TaxiUtil.mFavouritelist.size() != 0) {
                TaxiUtil.mFavouritelist.clear();
            }
            if (isSuccess) {
                try {

                    JSONObject jobject = new JSONObject(result);
                    // Only status 1 adds entries; any other status leaves the list empty, and the
                    // no-data text is shown below.
                    if (jobject.getInt("status") == 1) {
                        FavouriteData f_data = null;
                        Favlist_view.setVisibility(View.VISIBLE);
                        JSONArray jArry = jobject.getJSONArray("detail");
                        int length = jArry.length();

                        if (length != 0) {
                            for (int i = 0; i < length; i++) {
                                // Each detail entry becomes one FavouriteData. A missing key
                                // throws, the remaining entries are skipped, and the views are not
                                // updated for that reply.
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

                    if (TaxiUtil.mFavouritelist.size() != 0) {
                        NoDataTxt.setVisibility(View.GONE);
                        // A new adapter is set on each reply that has entries.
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

    private class GetQDBankDetails implements APIResult {

        /**
         * Sends passenger_id as soon as it is constructed; onResume creates one each time.
         */
        public GetQDBankDetails(String url) {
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
                    // Status 1 stores the minimum and current balance in the static fields the
                    // wallet checks read, saves the amount in the session for the menu, and
                    // updates the menu label. Other statuses change nothing, and a failed call
                    // shows the failure text as a toast.
                    if (jobject.getInt("status") == 1) {
                        minBalance = jobject.getString("min_balance");
                        waletAmount = jobject.getString("wallet_amount");
                        SessionSave.saveSession("wallet_amount", jobject.getString("wallet_amount").toString(), BookTaxiAct.this);

                        Log.e("Min Balance : ", "Wallet Amount : " + minBalance + " : " + waletAmount);

                        wallet_amt.setText(getResources().getString(R.string.rs_s) + " " + waletAmount);
                    }
                } else {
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
            // Statuses 1, 2 and 3 all show the server message at the bottom; any other status or a
            // failed call shows nothing.
            if (isSuccess) {
                try {
                    JSONObject jobject = new JSONObject(result);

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

    public class DriverEst implements APIResult {

        public DriverEst(String url, JSONObject obj) {
            Volley_JSON service_request = new Volley_JSON(BookTaxiAct.this, this, obj, false);
            service_request.execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            // Status 1 saves fare and hours in the session and opens DriverEstAct with the raw
            // reply, the trip type and the pickup address. Status -2 shows the start_date text
            // from detail, and any other status shows the message.
            if (isSuccess) {
                try {
                    JSONObject jobject = new JSONObject(result);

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

    public class SearchTaxi implements APIResult {

        public SearchTaxi(String url, JSONObject obj) {
            Volley_JSON service_request = new Volley_JSON(BookTaxiAct.this, this, obj, false);
            service_request.execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            // Status -1 means the booking was saved. The trip details go into the session with
            // Request_Status "1", so Initialize can rebuild the success panel after a restart, and
            // GetRideUpdate starts. Statuses 2, 3, 5 and 6 show the server message and drop the
            // promo code, and other statuses are ignored. A failed call shows nothing, and a parse
            // error shows a retry toast.
            if (isSuccess) {
                Log.e("SaveBooking", "Result" + result.toString());
                try {
                    JSONObject jobject = new JSONObject(result);
                    // The promo code is cleared once the booking uses it.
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

                        // The screen switches to the success panel, and back from here behaves as
                        // in the booked state.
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
                        ConfirmAdd_Btn.setVisibility(View.GONE);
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

                        // The payment label is saved as text under Paymode so Initialize can show
                        // it again.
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
                        // Tune records a purchase event with the passenger id and the last known
                        // position.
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
                        TaxiUtil.setPromoCode("");
                        alert_view(BookTaxiAct.this, ""
                                + getResources().getString(R.string.message), ""
                                + jobject.getString("message"), ""
                                + getResources().getString(R.string.ok), "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Please try again later", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

	/*******************************
	 * For Convert LatLng to address
	 ************************************/

	private class getAddressFromLatLng extends AsyncTask<String, String, String> {
		/**
		 * Reverse-geocodes a point into the pickup text for gps(): the device geocoder first, then
		 * GetAddressFromLatLngInGoogleAPI when that returns nothing. The address stays empty when
		 * the geocoder is missing, finds nothing or throws.
		 */
		private String address = "";
		private double latitude;

		private double longitude;

		private getAddressFromLatLng(double lat, double lng) {
			latitude = lat;
			longitude = lng;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the lookup; the fetching text blocks the request
			// buttons until a result or the fallback replaces it.
			txtSearchTitle.setText(getResources().getText(
					R.string.fetching_address));
		}

		@Override
		protected String doInBackground(String... params) {
			Geocoder geocoder = new Geocoder(getApplicationContext(),
					Locale.getDefault());

			if (geocoder.isPresent()) {
				try {
					// Asks for a single match.
					List<Address> addresses = geocoder.getFromLocation(
							latitude, longitude, 1); // 1 num of possible
														// location returned

					if (addresses.size() > 0) {

						// Up to three lines are joined. Once a match exists the result is never
						// empty and the web fallback is not used.
						address = addresses.get(0).getAddressLine(0);
						for (int i = 1; i <= Math.min(2, addresses.get(0).getMaxAddressLineIndex()); i++)
							address += ", " + addresses.get(0).getAddressLine(i);

						if (addresses.get(0).getLocality() != null) {

							// The locality decides CompanyId from a fixed list: four locality
							// names map to "1", one to "2", one to "3", and any other to "0". A
							// null locality leaves both City and CompanyId as they were.
							TaxiUtil.City = addresses.get(0).getLocality();

							if (TaxiUtil.City.equalsIgnoreCase("Mumbai")
									|| TaxiUtil.City
											.equalsIgnoreCase("Mira Bhayandar")
									|| TaxiUtil.City.equalsIgnoreCase("Thane")
									|| TaxiUtil.City
											.equalsIgnoreCase("Navi Mumbai")) {
								CompanyId = "1";
							} else if (TaxiUtil.City
									.equalsIgnoreCase("Bengaluru")) {
								CompanyId = "2";
							} else if (TaxiUtil.City.equalsIgnoreCase("Pune")) {
								CompanyId = "3";
							} else {
								CompanyId = "0";
							}

						}

					}
				} catch (Exception e) {
					Log.e("GeoCodeError", e.toString());
				}
			}
			return address;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.equalsIgnoreCase("")) {
				txtSearchTitle.setText(result);
				// The address is also stored through TaxiUtil.setPickUpLocation.
				TaxiUtil.setPickUpLocation(result);
			} else {
				new GetAddressFromLatLngInGoogleAPI(latitude, longitude)
						.execute();
			}

		}
	}

	/*************************** If Getting Empty Address From Geocoder ***********************/
	private class GetAddressFromLatLngInGoogleAPI extends
			AsyncTask<String, String, String> {

		/**
		 * Accumulates the response body. Lines are joined without separators, and on a network
		 * error it keeps what was read, possibly nothing.
		 */
		private String response = "";
		private double latitude;

		private double longitude;

		private GetAddressFromLatLngInGoogleAPI(double lat, double lng) {
			latitude = lat;
			longitude = lng;
		}

		@Override
		protected void onPreExecute() {
			txtSearchTitle.setText(getResources().getText(
					R.string.fetching_address));
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Reverse geocoding through the web service at TaxiUtil.GOOGLE_API_URL, with the
				// point passed as latlng.
				String googleMapUrl = TaxiUtil.GOOGLE_API_URL + "/maps/api/geocode/json?latlng="
						+ latitude + "," + longitude + "&sensor=false";
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(googleMapUrl);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				InputStream inputStream = httpResponse.getEntity().getContent();
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(inputStream));
				String s = "";
				while ((s = buffer.readLine()) != null) {
					response += s;
				}
				buffer.close();
			} catch (Exception e) {
				Log.e("Error", e.toString());
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					// Only the first result is used; an empty results array throws, and the pickup
					// shows the not-found text.
					JSONObject object = new JSONObject(result);
					JSONArray array = object.getJSONArray("results");
					JSONObject firstResult = array.getJSONObject(0);

					txtSearchTitle.setText(firstResult.getString("formatted_address"));

					TaxiUtil.setPickUpLocation(firstResult
							.getString("formatted_address"));

					// Only the first type of each component is checked. A "locality" component
					// sets TaxiUtil.City and CompanyId with the same mapping as the device lookup.
					JSONArray address_components = firstResult
							.getJSONArray("address_components");
					for (int i = 0; i < address_components.length(); i++) {
						JSONObject component = address_components.getJSONObject(i);
						String long_name = component.getString("long_name");
						JSONArray mtypes = component.getJSONArray("types");
						String Type = mtypes.getString(0);

						if (!TextUtils.isEmpty(long_name) || long_name != null
								|| long_name.length() > 0 || long_name != "") {
							if (Type.equalsIgnoreCase("locality")) {
								TaxiUtil.City = long_name;
								if (TaxiUtil.City.equalsIgnoreCase("Mumbai")
										|| TaxiUtil.City
												.equalsIgnoreCase("Mira Bhayandar")
										|| TaxiUtil.City
												.equalsIgnoreCase("Thane")
										|| TaxiUtil.City
												.equalsIgnoreCase("Navi Mumbai")) {
									CompanyId = "1";
								} else if (TaxiUtil.City
										.equalsIgnoreCase("Bengaluru")) {
									CompanyId = "2";
								} else if (TaxiUtil.City
										.equalsIgnoreCase("Pune")) {
									CompanyId = "3";
								} else {
									CompanyId = "0";
								}
							}
						}
					}
					// Valid_City is checked with exact, case-sensitive equals, unlike the
					// ignore-case company mapping. A listed city shows the selection views and
					// marker, and any other shows the unknown-area notice.
					if (Arrays.asList(TaxiUtil.Valid_City).contains(
							TaxiUtil.City)) {
						HideSelectionView.setVisibility(View.VISIBLE);

						Marker_view.setVisibility(View.VISIBLE);

						UNknown_City.setVisibility(View.GONE);
					} else {
						HideSelectionView.setVisibility(View.INVISIBLE);
						UNknown_City.setVisibility(View.VISIBLE);
						Marker_view.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					Log.e("Error", e.toString());
					txtSearchTitle.setText("Could not find exact location");
				}
			} else
				txtSearchTitle.setText("Could not find exact location");
		}
	}

    /*************************** City of the pickup point, for Confirm Address ***********************/
    private class getCityFromGoogleAPI extends AsyncTask<String, String, String> {

        private double latitude;

        private double longitude;

        private getCityFromGoogleAPI(double lat, double lng) {
            latitude = lat;
            longitude = lng;
        }

        @Override
        protected String doInBackground(String... params) {
            // The same reverse-geocoding request as GetAddressFromLatLngInGoogleAPI, made without
            // that task's changes to the pickup text and views.
            return new GetAddressFromLatLngInGoogleAPI(latitude, longitude).doInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Only TaxiUtil.City and CompanyId change, and no view is touched. A missing results
            // entry throws and leaves both as they were, and with no locality component they also
            // stay.
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONArray address_components = new JSONObject(result).getJSONArray("results")
                            .getJSONObject(0).getJSONArray("address_components");
                    for (int i = 0; i < address_components.length(); i++) {
                        JSONObject component = address_components.getJSONObject(i);
                        if (component.getJSONArray("types").getString(0).equalsIgnoreCase("locality")) {
                            TaxiUtil.City = component.getString("long_name");
                            if (TaxiUtil.City.equalsIgnoreCase("Mumbai")
                                    || TaxiUtil.City.equalsIgnoreCase("Mira Bhayandar")
                                    || TaxiUtil.City.equalsIgnoreCase("Thane")
                                    || TaxiUtil.City.equalsIgnoreCase("Navi Mumbai")) {
                                CompanyId = "1";
                            } else if (TaxiUtil.City.equalsIgnoreCase("Bengaluru")) {
                                CompanyId = "2";
                            } else if (TaxiUtil.City.equalsIgnoreCase("Pune")) {
                                CompanyId = "3";
                            } else {
                                CompanyId = "0";
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }
            }
        }
    }

	/********************************
	 * Get Nearest Driver List from WebServices
	 **********************************/

	public class getNearestDriver extends AsyncTask<String, Void, String> {

		/**
		 * Point to search around; the request always sends motor_model "1".
		 */
		private LatLng mPoints;

		public getNearestDriver(LatLng points) {
			super();
			mPoints = points;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				// POSTs the form-encoded body from getPostDataString with the session's auth key,
				// user type and id as headers; both timeouts are 15 s.
				URL url = new URL(TaxiUtil.MAIN_URL + "nearestdriver_list");
				JSONObject postDataParams = new JSONObject();
				postDataParams.put("latitude", mPoints.latitude);
				postDataParams.put("longitude", mPoints.longitude);
				postDataParams.put("motor_model", "1");
				postDataParams.put("passenger_id",
						SessionSave.getSession("Id", BookTaxiAct.this));

				Log.e("params", postDataParams.toString());

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				conn.setRequestProperty("authKey",
						"" + SessionSave.getSession("Auth_Key", BookTaxiAct.this));
				conn.setRequestProperty("userType",
						"" + SessionSave.getSession("User_Type", BookTaxiAct.this));
				conn.setRequestProperty("userId",
						"" + SessionSave.getSession("Id", BookTaxiAct.this));
				
				conn.setDoInput(true);
				conn.setDoOutput(true);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(getPostDataString(postDataParams));
				writer.flush();
				writer.close();
				os.close();

				// Only an HTTP 200 reply is read, and only its first line is kept, so the JSON
				// must arrive on one line. Any other code or an exception returns an empty string,
				// and onPostExecute then does nothing.
				int responseCode = conn.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					if ((line = in.readLine()) != null) {
						sb.append(line);
					}
					in.close();

					result = sb.toString();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					// The driver list is emptied before the status check, so a status other than 1
					// leaves it empty while the markers already drawn stay.
					if (TaxiUtil.mDriverdata.size() > 0) {
						TaxiUtil.mDriverdata.clear();
					}

					JSONObject json = new JSONObject(result);
					Log.d("NearestDriverList", json.toString());
					if (json.getInt("status") == 1) {
						JSONArray jarray = json.getJSONArray("detail");
						// driver_around_miles is saved for calculatetime.
						SessionSave
								.saveSession(
										"driver_around_miles",
										json.getString("driver_around_miles"),
										BookTaxiAct.this);
						int l = jarray.length();
						for (int i = 0; i < l; i++) {

							String lat = jarray.getJSONObject(i).getString(
									"latitude");
							String lng = jarray.getJSONObject(i).getString(
									"longitude");

							DriverData data = new DriverData(lat, lng);

							TaxiUtil.mDriverdata.add(data);

						}
						// FindNearestLocal clears the map and redraws every driver.
						FindNearestLocal();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	/********************** Lat/Lng From Address ***********************/
	private class getAddressFromGoogleAPI extends
			AsyncTask<String, Void, String> {

		/**
		 * Forward geocoding through the web service, used when the device geocoder found nothing
		 * for a chosen suggestion. The side being filled is fixed by IS_PICKUP at construction.
		 */
		private String InputAddress;

		private boolean IS_PICKUP = false;

		private getAddressFromGoogleAPI(String address, boolean IsPickUP) {
			InputAddress = address;
			IS_PICKUP = IsPickUP;
		}

		@Override
		protected void onPreExecute() {
			if (IS_PICKUP) {
				txtSearchTitle.setText(getResources().getText(
						R.string.fetching_address));
			} else {
				dropofftext.setText(getResources().getText(
						R.string.fetching_address));
			}
		}

		@Override
		protected String doInBackground(String... urls) {
			String response = "";
			try {
				// The address is URL-encoded into the query.
				String googleMapUrl = TaxiUtil.GOOGLE_MAPS_URL + "/maps/api/geocode/json?address="
						+ URLEncoder.encode(InputAddress, "UTF-8")
						+ "&sensor=false";

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(googleMapUrl);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				InputStream inputStream = httpResponse.getEntity().getContent();
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(inputStream));
				String s = "";
				while ((s = buffer.readLine()) != null) {
					response += s;
				}
				buffer.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					JSONObject object = new JSONObject(result);
					JSONArray array = object.getJSONArray("results");
					JSONObject firstResult = array.getJSONObject(0);

					Double lon = new Double(0);
					Double lat = new Double(0);

					// Latitude and longitude come from the first result's geometry.location.
					lat = ((JSONArray) object.get("results"))
							.getJSONObject(0).getJSONObject("geometry")
							.getJSONObject("location").getDouble("lat");

					lon = ((JSONArray) object.get("results"))
							.getJSONObject(0).getJSONObject("geometry")
							.getJSONObject("location").getDouble("lng");

					map.addMarker(
							new MarkerOptions()
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.loc_pin))
									.position(new LatLng(lat, lon))
									.draggable(false).visible(false));

					// The camera jump triggers onCameraIdle. When isPickup is true, the idle
					// handler also resets the pickup to this point and starts a reverse lookup.
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(lat, lon), Zoom));

					// The typed suggestion text is shown rather than the service's formatted
					// address.
					if (IS_PICKUP) {
						txtSearchTitle.setText(InputAddress);

						P_latitude = lat;
						P_longitude = lon;

					} else {
						dropofftext.setText(InputAddress);
						D_latitude = lat;
						D_longitude = lon;
					}

					// Here i got City name

					JSONArray address_components = firstResult
							.getJSONArray("address_components");

					for (int i = 0; i < address_components.length(); i++) {
						JSONObject component = address_components.getJSONObject(i);
						String long_name = component.getString("long_name");
						JSONArray mtypes = component.getJSONArray("types");
						String Type = mtypes.getString(0);

						if (!TextUtils.isEmpty(long_name) || long_name != null
								|| long_name.length() > 0 || long_name != "") {
							// A pickup locality sets TaxiUtil.City and CompanyId, and a drop-off
							// locality sets only TaxiUtil.D_City. Unlike getLocationFromAddress,
							// this task does not update the Valid_City views.
							if (IS_PICKUP) {
								if (Type.equalsIgnoreCase("locality")) {
									TaxiUtil.City = long_name;
									if (TaxiUtil.City
											.equalsIgnoreCase("Mumbai")
											|| TaxiUtil.City
													.equalsIgnoreCase("Mira Bhayandar")
											|| TaxiUtil.City
													.equalsIgnoreCase("Thane")
											|| TaxiUtil.City
													.equalsIgnoreCase("Navi Mumbai")) {
										CompanyId = "1";
									} else if (TaxiUtil.City
											.equalsIgnoreCase("Bengaluru")) {
										CompanyId = "2";
									} else if (TaxiUtil.City.equalsIgnoreCase("Pune")) {
										CompanyId = "3";
									} else {
										CompanyId = "0";
									}

								}
							} else if (Type.equalsIgnoreCase("locality")) {
								TaxiUtil.D_City = long_name;
							}
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("GoogleAPIError : ", e.toString());
					// Any parse failure, such as an empty results array, shows the not-found text
					// on the side being filled.
					if (IS_PICKUP) {
						txtSearchTitle.setText("Could not find exact location");
					} else {
						dropofftext.setText("Could not find exact location");
					}
				}

			}

		}

	}

	public class getLocationFromAddress extends

	AsyncTask<String, Void, String> {

		/**
		 * Suggestion text to geocode; after a match it is also the text shown, rather than the
		 * geocoder's own address.
		 */
		private String InputAddress;

		/**
		 * Set in doInBackground and read in onPostExecute; they stay 0 when nothing matches.
		 */
		private double latitude = 0;

		private double longitude = 0;

		private boolean IS_PICKUP = false;

		public getLocationFromAddress(String strAddress, boolean IsPickUp) {
			super();
			this.InputAddress = strAddress;
			IS_PICKUP = IsPickUp;
		}

		@Override
		protected void onPreExecute() {
			if (IS_PICKUP) {
				txtSearchTitle.setText(getResources().getText(
						R.string.fetching_address));
			} else {
				dropofftext.setText(getResources().getText(
						R.string.fetching_address));
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread and writes the shared coordinates, City, D_City and
			// CompanyId there as soon as a match is found.
			Geocoder coder = new Geocoder(BookTaxiAct.this, Locale.getDefault());
			List<Address> address;
			String reaultsaddress = "";

			try {
				// May throw an IOException
				if (Geocoder.isPresent()) {
					// Up to five matches are requested, and only the first is used.
					address = coder.getFromLocationName(InputAddress, 5);
					if (address.size() > 0) {

						Log.e("SearchBox", address.toString());

						latitude = address.get(0).getLatitude();
						longitude = address.get(0).getLongitude();

						// The first three address lines are joined, and a missing line is appended
						// as "null", as in "Main Road, null, null". The string only needs to be
						// non-empty for onPostExecute to accept the match.
						reaultsaddress = address.get(0).getAddressLine(0)
								+ ", " + address.get(0).getAddressLine(1) + ", "
								+ address.get(0).getAddressLine(2);

						// Only a non-empty locality changes the city; for a pickup it is also
						// mapped to CompanyId.
						if (address.get(0).getLocality() != null) {
							if (address.get(0).getLocality().length() > 0) {

								String city = address.get(0).getLocality();

								if (IS_PICKUP) {

									TaxiUtil.City = city;

									if (TaxiUtil.City.equalsIgnoreCase("Mumbai")
											|| TaxiUtil.City
													.equalsIgnoreCase("Mira Bhayandar")
											|| TaxiUtil.City
													.equalsIgnoreCase("Thane")
											|| TaxiUtil.City
													.equalsIgnoreCase("Navi Mumbai")) {
										CompanyId = "1";
									} else if (TaxiUtil.City
											.equalsIgnoreCase("Bengaluru")) {
										CompanyId = "2";
									} else if (TaxiUtil.City
											.equalsIgnoreCase("Pune")) {
										CompanyId = "3";
									} else {
										CompanyId = "0";
									}

								} else {
									TaxiUtil.D_City = city;
								}
							}
						}

						if (IS_PICKUP) {
							P_latitude = latitude;
							P_longitude = longitude;
						} else {
							D_latitude = latitude;
							D_longitude = longitude;
						}

					}
				}
			} catch (Exception ex) {
				Log.e("GeoCodeError", ex.toString());
			}
			return reaultsaddress;
		}

		@Override
		protected void onPostExecute(String address) {
			// An empty result, from no match, a missing geocoder or an exception, falls back to
			// getAddressFromGoogleAPI.
			if (address != null && !address.equalsIgnoreCase("")) {
				if (IS_PICKUP) {
					txtSearchTitle.setText(InputAddress);
				} else {
					dropofftext.setText(InputAddress);
				}
				map.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.loc_pin))
						.position(new LatLng(latitude, longitude))
						.draggable(false).visible(false));
				// The camera jump fires onCameraIdle, which on the pickup side reverse-geocodes
				// the same point again.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						latitude, longitude), Zoom));

				if (IS_PICKUP) {
					// Only the pickup side toggles the service-area views, using the
					// case-sensitive Valid_City check.
					if (Arrays.asList(TaxiUtil.Valid_City).contains(
							TaxiUtil.City)) {
						HideSelectionView.setVisibility(View.VISIBLE);

						Marker_view.setVisibility(View.VISIBLE);
						UNknown_City.setVisibility(View.GONE);

					} else {
						HideSelectionView.setVisibility(View.INVISIBLE);
						UNknown_City.setVisibility(View.VISIBLE);
						Marker_view.setVisibility(View.GONE);
					}
				}

			} else {

				new getAddressFromGoogleAPI(InputAddress, IS_PICKUP).execute();

			}

		}

	}
}
