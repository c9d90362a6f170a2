package com.ixdelio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixdelio.adapter.AutocompleteAdapter;
import com.ixdelio.data.MenuSlider;
import com.ixdelio.menu.SlidingMenu;
import com.ixdelio.service.GetRideUpdate;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.RoundImageSlide;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;
import java.util.Calendar;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BookTaxiAct extends MainActivity implements
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

    /**
     * Sent as distance_away in the savebooking request.
     */
    private static double E_time;
    private static ListView Favlist_view;
    public static LinearLayout HideSelectionView, Marker_view, UNknown_City, mapcenterIcon;
    private static TextView NoDataTxt;
    public static double P_latitude, P_longitude;
    public static BookTaxiAct bookTaxiActivity;
    public static BookTaxiAct mTag;
    private static GoogleMap map;
    public static TextView txtSearchTitle;
    /**
     * "0" or blank means no company is known yet, and confirming the address triggers a city
     * lookup.
     */
    public static String CompanyId = "0";
    /**
     * Sent as motor_model in the savebooking request.
     */
    private static String carModel = "1";
    /**
     * Kept as a string and parsed with Float.parseFloat only when it is not empty. An empty value
     * counts as 0.
     */
    private static String waletAmount = "";
    private static String minBalance = "";
    /**
     * Static, so every listener sees which end, pickup or drop-off, the open search is filling.
     */
    public static boolean isPickup = true;

    private TextView backicon;
    private EditText search_box;
    private ImageView delete_search_item;
    private TextView manual_t,
            S_Tripres, S_TriptimeB, S_Paymode,
            dropofftext, slide_icon;
    private ImageView imgFav, dropoff_fav, SetExtFav, header_icon;

    private LinearLayout transmission_view, lay_suggested_location;

    private EditText land_mark, builnd_no, selected_add;

    private ImageView right_call_icon, marker_icon;

    private Dialog mDialog;
    private SlidingMenu menu;

    private RelativeLayout layBottom, SuccessView,
            upper_view, map_root_lay,

            D_EstAlertView, PaytmView,
            CashView, PaymentView, WalletView;

    private ListView listSuggestions;

    private CardView dropoffview;
    private RelativeLayout pickup_drop_view;

    private LinearLayout returnway;

    private RadioButton wallet_btn, cash_btn, paytm_btn;

    private Button S_Triptype, confirm_paymentBtn;

    private SupportMapFragment mapFrag;

    private AutocompleteAdapter autoadapter;

    private View mToolBarView;

    private LinearLayout C_DropoffView,
            S_DropoffView, S_HwlpView, S_RatecardView,
            S_CancelBk, setExactView, req_driver_view,
            oneway, layRateCard, layCoupon, layDrvEstimate, layHeader;

    private TextView Back_icon, Drp_icon, Title_head,
            C_Pickuploc, fav_helptxt, C_dropoff_loc,
            C_Transmode, S_PickLoc, S_DropLoc, S_PickTime,
            wallet_amt, P_WalletText;

    private Button C_ReqBtn, ConfirmAdd_Btn;

    /**
     * Zoom level used when the camera jumps to a favourite.
     */
    public float Zoom = 15;

    private RoundImageSlide imgProfile;
    private MenuSlider menu1;
    /**
     * "1" means one way, "2" means return, and anything else is an outstation code taken from
     * OutStationType.
     */
    private String trip_type = "1";
    private double D_latitude, D_longitude;
    private String P_Address = "", D_Address = "", PickupTimeandDate = "",
            BuildingName = "", LandMark = "";
    private boolean isManual = true;
    private TextView txtPassProfileName, C_Triptype, C_pickuptime,
            S_CarType, C_dropofftime;
    private TextView OneWayBtn, ReturnBtn, OutstationBtn;
    private TextView PayMode;
    /**
     * Compared ignoring case. The values used are "One Way", "Return" and "Outstation".
     */
    private String TripType = "One Way",
            OutStationType = "XO", Transmission = "MANUAL";
    /**
     * Records which step of the booking flow is showing. "0" is the plain map, "1" means a
     * location was just chosen, and "2" means the search list is open. "3" is set when the address
     * is confirmed and payment is chosen, and "4" is the final confirmation panel.
     */
    private String ONBACKPRESS = "0";
    /**
     * Payment codes used throughout: "0" means nothing chosen yet, "1" cash, "2" Paytm and "3"
     * wallet. The value is sent as faretype in savebooking.
     */
    private String C_PickupTime = "", C_endDt = "", PaymentMode = "0";
    private String drop_off_location;
    private int pDay, pMonth, pYear;
    private Bundle alert_bundle = new Bundle();
    private String alert_msg;
    private View viewHorizontalSwipeToRight;

    /**
     * Finds all views and attaches every listener. The whole body sits in one try block. An
     * exception part-way logs "SetView Error" and leaves every later listener unattached.
     */
    @Override
    public void Initialize() {
        try {
            if (servicesConnected()) {
                buildGoogleApiClient();
                // Runtime permission is only requested on Android 6.0 and above, and only when
                // neither fine nor coarse location is granted. Only fine location is asked for.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
            TaxiUtil.sContext = this;
            bookTaxiActivity = this;
            FontHelper.applyFont(BookTaxiAct.this, findViewById(R.id.container),
                    "DroidSans.ttf");
            mTag = this;
            // Registers this instance in the shared activity list each time Initialize runs.
            TaxiUtil.mActivitylist.add(mTag);
            TaxiUtil.current_act = "MyTaxiAct";
            // Finishes the home screen so it is not left underneath this one.
            if (UserHomeAct.mAct != null) {
                UserHomeAct.mAct.finish();

            }
            menu1 = new MenuSlider(this, menu);
            // menu is taken from slidemenu's return value. Later toggles from the swipe and the
            // slide icon use this instance.
            menu = menu1.slidemenu(BookTaxiAct.this);

            // ########## SHOW THE ALERT MESSAGE FROM THE INTENT EXTRAS #########################

            try {
                // Extras can be absent. The alert shows only when a non-empty alert_message was
                // passed, and any failure here does not stop the rest of setup.
                alert_bundle = this.getIntent().getExtras();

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
            // The map arrives asynchronously through this activity's OnMapReadyCallback.
            mapFrag.getMapAsync(BookTaxiAct.this);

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
            mToolBarView = (View) findViewById(R.id.toolbarView);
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
                // triptype "1" shows the drop-off row and "2" hides it. Any other value leaves the
                // button text as it is.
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
                startActivity(new Intent(BookTaxiAct.this, OnGoingTripClass.class));
                startService(new Intent(BookTaxiAct.this, GetRideUpdate.class));

                TaxiUtil.Animation(BookTaxiAct.this);

            }
            // ################################## ONE WAY
            // #####################################
            OneWayBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v1) {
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
                    // Return trips have no separate drop-off, so the field is hidden.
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
                    // Outstation is accepted only when the drop-off text is not empty. Otherwise
                    // TripType keeps its previous value and an alert asks for a drop-off.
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
                    // Validates the booking before a time is picked. The texts "fetching address",
                    // "Could not find exact location" and the add-drop-off prompt are
                    // placeholders, so they count as missing input just like an empty string.
                    // drop_off_location is captured here and later becomes D_Address when the
                    // request is sent.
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
                            // One Way needs pickup and drop-off in the same city, compared
                            // ignoring case. If either city is still unknown (empty), the check is
                            // skipped and booking goes ahead.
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
                            // Outstation is the reverse of One Way: the two cities must differ.
                            // When either city is unknown (empty), the outstation window still
                            // opens.
                            if(TaxiUtil.City.equalsIgnoreCase("") || TaxiUtil.D_City.equalsIgnoreCase(""))
                                outstationWindow();
                            else if(TaxiUtil.City.equalsIgnoreCase(TaxiUtil.D_City)){
                                alert_view(BookTaxiAct.this, "Outstation alert", "Pickup and drop location should not be within the same city", getResources().getString(R.string.ok), "");
                            }else {
                                outstationWindow();
                            }
                        }
                    } else {
                        // Return and any other trip type only reject the placeholder pickup texts,
                        // not an empty one. The drop-off is cleared, because a return trip ends
                        // where it starts.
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
                            drop_off_location = "";
                            select_timer();
                        }
                    }
                }
            });

            builnd_no.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Hides the centre pin while an address field is touched. Returning false lets
                    // the EditText still take focus and show the keyboard.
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

                    // Going back from here drops any promo code already entered.
                    TaxiUtil.setPromoCode("");

                    onBackPressed();

                }
            });
            // ################## ONTOUCH TRANSMISSION #####################
            transmission_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isManual and Transmission change together. Transmission ("MANUAL" or "AUTO")
                    // is sent as vehicle_type.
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

            // A right swipe on the edge view opens the menu and refreshes the wallet amount from
            // the session. Touches go to the gesture detector so the swipe can be recognised.
            viewHorizontalSwipeToRight.setOnTouchListener(new OnSwipeTouchListener(this) {
                @Override
                public void onSwipeRight() {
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

                    // Turns TripType into the trip_type code sent to the server: "One Way" gives
                    // "1" and "Return" gives "2". Anything else sends OutStationType ("XO" or
                    // another outstation code). A return trip also sends an empty drop place and
                    // 0.0/0.0 drop coordinates.
                    D_Address = drop_off_location;
                    if (TripType.equalsIgnoreCase("One Way")) {
                        trip_type = "1";
                    } else if (TripType.equalsIgnoreCase("Return")) {
                        trip_type = "2";
                        D_Address = "";
                        D_latitude = 0.0;
                        D_longitude = 0.0;
                    } else {
                        trip_type = OutStationType;
                    }
                    Log.e("City_Name and ID",TaxiUtil.City +" "+CompanyId);

                    try {
                        JSONObject j = new JSONObject();
                        // Pickup coordinates come from the static fields and go in as JSON
                        // numbers.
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
                    // A city lookup from the pickup coordinates starts whenever the city is blank
                    // or the company id is blank or "0". The rest of this handler does not depend
                    // on its result and carries on straight away.
                    if(TaxiUtil.City.equalsIgnoreCase("") || CompanyId.equalsIgnoreCase("") || CompanyId.equalsIgnoreCase("0")){
                        new getCityFromGoogleAPI(P_latitude,P_longitude).execute();
                    }
                    hide_keyboard(BookTaxiAct.this);
                    // Map gestures are disabled from the address-confirm step on.
                    map.getUiSettings().setAllGesturesEnabled(false);
                    ONBACKPRESS = "3";
                    String flat_no = land_mark.getText().toString().trim();
                    String building_no = builnd_no.getText().toString().trim();
                    String selectd_ad = selected_add.getText().toString()
                            .trim();

                    // Builds the pickup address from the three fields, adding ", " only after
                    // parts that are not empty. For example, landmark "12B", building "Rose Apts"
                    // and address "MG Road" give "12B, Rose Apts, MG Road". With both optional
                    // fields empty, the result is just "MG Road".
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

                    // All three payment radios are cleared, so a mode has to be picked again. The
                    // confirm button refuses to continue until one is checked.
                    wallet_btn.setChecked(false);
                    cash_btn.setChecked(false);
                    paytm_btn.setChecked(false);
                    map_root_lay.setVisibility(View.GONE);
                    PaymentView.setVisibility(View.VISIBLE);
                    Title_head.setVisibility(View.VISIBLE);
                    Back_icon.setVisibility(View.VISIBLE);
                    Title_head.setText("Payment Mode");
                    // The wallet line shows the session currency followed by the raw waletAmount
                    // string.
                    P_WalletText.setText(SessionSave.getSession("Currency_Rupee", BookTaxiAct.this) + " " + waletAmount);
                }
            });

            // ########## WALLET OPTION CLICK ##########
            WalletView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wallet is recorded as the payment mode before the balance is checked, so it
                    // stays selected whether or not the low-balance popup opens. The popup appears
                    // only when the balance is strictly below the minimum. For example, min "100"
                    // and amount "50" shows it, while min "100" and amount "100" does not. Empty
                    // strings count as 0. A non-numeric string makes Float.parseFloat throw
                    // NumberFormatException.
                    PaymentMode = "3";
                    wallet_btn.setChecked(true);
                    paytm_btn.setChecked(false);
                    cash_btn.setChecked(false);
                    float walletMinBal = 0, walletAmt = 0;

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
                        // The shared popup layout also contains an email field, which is hidden
                        // here so only the balance text shows.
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
                        // Refill keeps wallet as the payment mode and opens the wallet top-up
                        // screen.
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
                        // Skip closes the popup and leaves wallet selected.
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
                    }
                }
            });

            // ########## CASH OPTION CLICK ##########
            CashView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

            // Same wallet handling as the wallet row, except the popup also appears when the
            // balance equals the minimum (min >= amount). With both strings empty, 0 >= 0 is true,
            // so the popup appears. For example, min "100" and amount "100" prompts a refill here.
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

                    if (tempMinBal >= tempAmount) {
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
                    if (wallet_btn.isChecked() || cash_btn.isChecked()
                            || paytm_btn.isChecked()) {
                        ONBACKPRESS = "4";
                        viewHorizontalSwipeToRight.setVisibility(View.GONE);
                        PaymentView.setVisibility(View.GONE);
                        map_root_lay.setVisibility(View.GONE);
                        layBottom.setVisibility(View.VISIBLE);
                        D_EstAlertView.setVisibility(View.GONE);
                        // "ADD" works as a marker for "no end time chosen yet". The driver
                        // estimate row checks for this exact text and shows the estimate alert
                        // instead of sending a request.
                        C_dropofftime.setText("ADD");
                        Drp_icon.setVisibility(View.VISIBLE);
                        Title_head.setVisibility(View.VISIBLE);
                        Title_head.setText("Confirmation");
                        // PaymentMode "0" leaves the label unchanged. The checked-radio guard
                        // above normally prevents that case.
                        if (PaymentMode.equalsIgnoreCase("1"))
                            PayMode.setText("Cash");
                        else if (PaymentMode.equalsIgnoreCase("2"))
                            PayMode.setText("Paytm");
                        else if (PaymentMode.equalsIgnoreCase("3"))
                            PayMode.setText("Wallet");

                        // Only Outstation shows the driver estimate row. OutStationType "XO" is
                        // labelled one way, and every other code is labelled return.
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
                        JSONObject j = new JSONObject();
                        j.put("company_id", CompanyId);
                        j.put("is_monthly", "0");
                        Log.e("City_Name", TaxiUtil.City);
                        // Rate card request sends only company_id and is_monthly "0". The city is
                        // logged but not sent.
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
                    CancelAlertView("Message",
                            "Are you sure want to cancel this trip");
                }
            });

            // ################## ESTIMATED TIME VIEW ##################
            C_dropofftime.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The estimate alert gets true for outstation trips and false for all others.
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
            // The Google logo footer is added as not selectable, so tapping it does not fire
            // onItemClick.
            listSuggestions.addFooterView(footerView, null, false);

            // Start with the current date and time
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so one is added before it is passed on. In March,
            // MONTH is 2 and updateTimer receives 3. The pickup time starts at the current date
            // and time.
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
                    hide_keyboard(
                            BookTaxiAct.this);
                    // position indexes TaxiUtil.resultList directly. The footer below the list
                    // does not shift item positions. The chosen text is geocoded, and isPickup
                    // decides whether it fills the pickup end or the drop-off end.
                    if (isPickup) {
                        ONBACKPRESS = "1";
                        viewHorizontalSwipeToRight.setVisibility(View.VISIBLE);
                        P_Address = "" + TaxiUtil.resultList.get(position);
                        map_root_lay.setVisibility(View.VISIBLE);
                        lay_suggested_location.setVisibility(View.GONE);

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
                public void onItemClick(AdapterView<?> arg0, View view,
                                        int position, long id) {
                    // Favourites store latitude and longitude as strings, and they are parsed on
                    // every use. A non-numeric value throws NumberFormatException. The marker is
                    // added with visible(false), so only the camera move shows the place. The
                    // favourite's notes field becomes the city used by the same-city and
                    // different-city checks.
                    if (isPickup) {
                        ONBACKPRESS = "1";
                        viewHorizontalSwipeToRight.setVisibility(View.VISIBLE);
                        map_root_lay.setVisibility(View.VISIBLE);
                        lay_suggested_location.setVisibility(View.GONE);
                        txtSearchTitle.setText(""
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
                        TaxiUtil.City = TaxiUtil.mFavouritelist.get(position).getNotes();

                    } else {
                        // Drop-off version of the favourite pick. It fills the drop-off
                        // coordinates and address, and it sets TaxiUtil.D_City instead of
                        // TaxiUtil.City.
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
                    // While the end time still reads "ADD", the estimate alert opens and nothing
                    // is sent. Once a time is set, a driver_estimate request goes out with the
                    // pickup time as start_date, C_endDt as end_date, and the same trip_type
                    // mapping used for booking.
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
                            JSONObject j = new JSONObject();
                            j.put("passenger_id",
                                    SessionSave.getSession("Id",
                                            BookTaxiAct.this));
                            j.put("start_date", PickupTimeandDate);
                            j.put("end_date", C_endDt);
                            j.put("plan_type", trip_type);
                            j.put("company_id", CompanyId);
                            j.put("actual_distance", "");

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
                public void onClick(View arg0) {
                    // Opening the drawer refreshes the wallet amount and profile name from the
                    // session each time.
                    menu.toggle();
                    wallet_amt.setText(getResources().getString(R.string.rs_s) + " " + SessionSave.getSession("wallet_amount", BookTaxiAct.this));
                    txtPassProfileName.setText("" + SessionSave.getSession("ProfileName", BookTaxiAct.this));
                }
            });

            // ############## on click back button ##########
            backicon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hide_keyboard(BookTaxiAct.this);
                    lay_suggested_location.setVisibility(View.GONE);
                    ONBACKPRESS = "0";
                    viewHorizontalSwipeToRight.setVisibility(View.VISIBLE);
                    map_root_lay.setVisibility(View.VISIBLE);
                    // Leaving the search without choosing restores the pickup text from
                    // TaxiUtil.pAddress, because opening the search cleared it.
                    txtSearchTitle.setText(""+ TaxiUtil.pAddress);
                }
            });
            // ############## set search text view
            // ########################
            txtSearchTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Opens the search for the pickup. It clears the shown pickup text and the
                        // shared result list, so suggestions from the drop-off search cannot be
                        // picked up here, and then loads the favourites list. isPickup = true
                        // routes the next selection to the pickup.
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
                        // Same as the pickup search but for the drop-off. isPickup = false makes
                        // suggestion and favourite clicks fill the drop-off fields.
                        ONBACKPRESS = "2";
                        viewHorizontalSwipeToRight.setVisibility(View.GONE);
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
                    // Typing filters the Places adapter and hides the favourites. Clearing the box
                    // brings the favourites back and hides the suggestions.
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
                    search_box.setText("");
                }
            });

            // ############## FAVOURITE POPUP BUTTON CLICK ##############

            imgFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Only the "fetching address" placeholder blocks saving a pickup favourite.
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
                        // The last argument true marks the favourite as a pickup; the drop-off
                        // button passes false.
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
                    // Saves the pickup as a favourite together with the building number and
                    // landmark fields.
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
                public void onClick(View arg0) {
                    // A drop-off favourite needs a drop-off that is not empty and is not still
                    // being fetched.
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
            // Any failure during setup is only logged. The screen stays open with whatever was
            // wired up before the failure.
            Log.e("SetView Error",e.toString());
        }

    }

}
