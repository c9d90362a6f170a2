package com.ixdelio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixdelio.adapter.AutocompleteAdapter;
import com.ixdelio.adapter.PickFavAdapter;
import com.ixdelio.data.MenuSlider;
import com.ixdelio.menu.SlidingMenu;
import com.ixdelio.util.Address_s;
import com.ixdelio.util.RoundImageSlide;

/**
 * This suppresses lint warnings about calls above the minimum SDK level; it adds no runtime
 * version checks.
 */
@SuppressLint("NewApi")
public class BookTaxiAct extends MainActivity implements
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {


    /**
     * These two ids must stay distinct so the time and date dialogs can be told apart.
     */
    private static final int TIME_DIALOG_ID = 1111;
    private static final int DATE_DIALOG_ID = 2222;
    private static double E_time;
    public float Zoom = 15;
    public static int z = 0;
    public static BookTaxiAct mTag;
    private static GoogleMap map;
    public static BookTaxiAct bookTaxiActivity;
    private int _hour = 0, _min = 0, _date = 0, _month = 0, _year = 0;
    private String _ampm = "AM";
    public static LinearLayout mapcenterIcon;
    public static LinearLayout UNknown_City;
    public static TextView txtSearchTitle;
    private String trip_type = "1";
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
    public static String CompanyId = "0";
    private static ListView Favlist_view;
    private static PickFavAdapter adapter;
    private RadioButton cash_btn, wallet_btn, paytm_btn;
    private String drop_off_location;
    private EditText search_box, builnd_no, land_mark, selected_add;
    private LinearLayout lay_suggested_location;
    private TextView S_TriptimeB, wallet_amt, manual_t, fav_helptxt, Drp_icon, P_WalletText;
    private static String carModel = "1";
    private static TextView NoDataTxt;
    private static String minBalance = "", waletAmount = "";
    private MenuSlider menu1;
    private static double driverAroundMiles;
    private int pYear;
    private int pMonth;
    private int pDay;
    /**
     * Starts true, so the pickup point is the one being chosen until this flag is changed.
     */
    public static boolean isPickup = true;
    private RoundImageSlide imgProfile;
    private SlidingMenu menu;
    private Dialog mDialog, gps_alert, dt_mDialog;
    public static double P_latitude;
    public static double P_longitude;
    private double D_latitude;
    private double D_longitude;
    private int month;
    private DatePickerDialog datePicker;
    private DatePicker _datePicker;
    public GoogleApiClient mGoogleApiClient;
    private TimePicker _timePicker;
    private ListView listSuggestions;
    private Button butConfirmTime, ConfirmAdd_Btn, confirm_paymentBtn;
    private AutocompleteAdapter autoadapter;
    public static Marker m;
    private Marker customIcon;
    private SupportMapFragment mapFrag;
    private int mYear, mMonth, mDay, chour, cminute, selectd_hr,
            selectd_mn;
    private final TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        // The hourOfDay and minutes passed in here are not used; updateTimer receives the time and
        // date already held in fields.
        public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
            updateTimer(chour, cminute, mDay, mMonth, mYear);
        }
    };
    private int hour, minute;
    private View mToolBarView;
    private DatePickerDialog.OnDateSetListener DateSetListner = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            mYear = year;
            // DatePicker reports months from zero, so one is added to store them as 1 to 12; March
            // arrives as 2 and is kept as 3.
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
            updateDate();

        }
    };
    private String alert_msg;
    private AlertDialog al;
    private Bundle alert_bundle = new Bundle();
    private boolean doubleBackToExitPressedOnce = false;
    private Location mLastLocation, LastLoc;
    private boolean isManual = true;
    /**
     * These defaults describe a one-way, manual-transmission trip until the user picks otherwise.
     */
    private String TripType = "One Way", OutStationType = "XO", Transmission = "MANUAL";
    private String ONBACKPRESS = "0";
    /**
     * A Handler built without a Looper argument binds to the thread that creates the activity, so
     * anything posted to it runs on that thread and a blocking runnable would hold that thread for
     * the whole lookup.
     */
    private Handler mHandler = new Handler();
    private String C_PickupTime = "", C_startDt = "", C_endDt = "";
    private String PaymentMode = "0";

    // Resolves the address of the current pickup coordinates, waiting for the lookup to finish.
    private final Runnable confirmClickRunnable = new Runnable() {
        public void run() {
            try {
                // The get() call blocks whichever thread runs this until the lookup completes. The
                // coordinates are read from the static fields when the runnable runs, not when it
                // is posted.
                new Address_s(BookTaxiAct.this, new LatLng(P_latitude, P_longitude))
                        .execute(new String[0]).get();
            } catch (Exception e) {
                // Any failure, including an interrupted wait, is only printed, and the runnable
                // returns normally without an address.
                e.printStackTrace();
            }
        }
    };


    @Override
    public int setLayout() {
        return R.layout.tagmytaxilay;
    }





}
