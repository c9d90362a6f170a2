package com.ixdelio;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.ixdelio.data.MenuSlider;
import com.ixdelio.interfaces.APIResult;
import com.ixdelio.menu.SlidingMenu;
import com.ixdelio.route.Route;
import com.ixdelio.service.GetRideUpdate;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own fused location listener, as the connection callback target of the API client
 * and as the ready callback of the map fragment in its layout; setLayout and Initialize override
 * hooks declared by MainActivity.
 */
public class OnGoingTripClass extends MainActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

    private DisplayImageOptions options;
    private TextView DoneTxt;
    private View viewHorizontalSwipeToRight;
    private SlidingMenu menu;
    private MenuSlider menuSlider;
    private TextView BookBtn, Estm_Txt;
    private LinearLayout SlideTxt;
    private ImageView Call_Icon;
    private RelativeLayout SOS_event;
    private RelativeLayout Call_event;
    private RelativeLayout Share_event;
    private RelativeLayout PicknDropView;
    private TextView Driver_name;
    private TextView Driver_lname;
    private String drivername;
    private ImageView driver_imag;
    private RatingBar driver_rating;
    private String givenrat;
    private RatingBar GivenRating;
    private Button Btn_BillSummay;
    private TextView PickupText, DropoffText;
    /**
     * The location request asks for a fix about every 6000 ms and accepts fixes as often as every
     * 4000 ms. With a smallest displacement of 0, fixes are delivered even when the device has not
     * moved.
     */
    private static int UPDATE_INTERVAL = 6000;
    private static int FATEST_INTERVAL = 4000;
    private static int DISPLACEMENT = 0;
    /**
     * Request code handed to the Play Services error dialog shown by checkPlayServices when the
     * problem can be resolved by the user.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    private LinearLayout RatingView;
    private LinearLayout RatingView_C;
    private LinearLayout BillSummaryView_C;
    private LinearLayout CallnShareView;
    private LinearLayout TotalAmt_C;
    private LinearLayout EstimateView;
    private TextView TotalAmt;
    private String Totalam;
    /**
     * Filled from the trip detail response. The pickup strings feed mrunTrackRide, and driver_PHNO
     * stays null until that response arrives, so the call button passes null before then.
     */
    private String pickuplat, pickuplong, driver_PHNO;
    /**
     * Built only when checkPlayServices succeeds. Otherwise it stays null, onStart skips
     * connecting it, and the null checks around location work fall through.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private Location mLastLocation;
    private Marker dmarker;
    /**
     * Latitude and Longitude are declared here, but the live position this class uses is kept in
     * Lat and Lng below.
     */
    private double Latitude, Longitude;
    private String Current_Location;
    private LatLng myLocation;
    private Route mRoute;
    /**
     * Stays 0 when the screen is opened with a trip_id extra, and is parsed from the session
     * otherwise. The bill summary button uses it when nonzero and falls back to the intent's
     * trip_id string when it is 0.
     */
    private int mTripid = 0;
    /**
     * The passenger's latest fix, set by onConnected and onLocationChanged. Both stay 0.0 until a
     * first fix, and those zeros are what the emergency report and the share link carry in that
     * case.
     */
    private double Lat, Lng;
    /**
     * Starting camera zoom. onLocationChanged overwrites it with the map's current zoom, so later
     * redraws in transit keep whatever zoom the user chose.
     */
    private float zoom = 15;
    private LatLng pickLocation, dropLocation;
    private TextView CancelTxt;
    private Bundle alert_bundle = new Bundle();
    private String alert_msg;
    private Dialog gps_alert;
    private int STATUS;
    /**
     * Static handle to the live instance. It is set in Initialize and cleared in onDestroy only
     * while it still points at that instance.
     */
    public static OnGoingTripClass mOngoing;
    private String driverrating;
    private double distancemtr;
    private Handler mHandlerTrackRide = new Handler();
    private GoogleMap map;
    private SupportMapFragment mapFrag;
    Dialog mDialog;
    RelativeLayout lay_no_data;
    private TextView Title;
    private TextView nodataTxt;
    public static TextView back_text;
    FrameLayout map_lay;
    public static TextView minfareTxt;
    private String estimate_time;
    /**
     * True only when the screen was opened with a non-empty trip_id extra. It lets the back key
     * leave the screen and lets the monthly booking menu entry open.
     */
    private boolean ISCOMPLETED_TRIP = false;
    /**
     * Travel status from the last trip detail response, with 1 folded into 5. It chooses the
     * layout in TripDetail, what transit draws, and whether onLocationChanged redraws the map.
     */
    private int mTravelstatus;
    private Handler handler = new Handler();
    private String googleDistanceETA, TripPlan;
    float bearing;
    /**
     * Three numbers from ageConvert that getAge turns into the age text of the driver info dialog.
     * Stays null when the response has no age or an empty one, and then the age text is left
     * unset.
     */
    private int[] driverAge;
    public String driverExperience, driverLang, timetoreach;
    public String driverRating;
    /**
     * Static copies of the pickup and drop coordinate strings from the trip response. mHandler
     * passes them to transit, and runnableDistanceMatricAPI uses the pickup pair as the origin.
     */
    private static String pLatitude, pLongitude, dLatitude, dLongitude;
    private String FARE_TYPE;

    // Show Pixel Perfect Size
    public static int getPixelsFromDp(Context context, float dp) {
        // Scales dp by the display density and rounds to the nearest pixel by adding 0.5 before
        // truncating. For example, 15 dp at density 1.5 gives 22.5, plus 0.5 is 23.0, so the
        // result is 23.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public int setLayout() {
        return R.layout.ongoing_layout;
    }

    @Override
    public void Initialize() {

        //Initialize Google API Client
        if (checkPlayServices()) {
            buildGoogleApiClient();
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FATEST_INTERVAL);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
        }
        //UI variables
        CancelTxt = this.findViewById(R.id.leftIcon);
        CancelTxt.setVisibility(View.VISIBLE);

        // Records this screen as the current one in the shared utility state, before any trip data
        // is loaded.
        TaxiUtil.current_act = "OnGoingTripClass";

        map_lay = findViewById(R.id.map_lay);
        nodataTxt = findViewById(R.id.nodataTxt);
        lay_no_data = findViewById(R.id.lay_no_data);

        mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady. Until then map is null, which driverlocation
        // and transit check before drawing.
        mapFrag.getMapAsync(this);

        mOngoing = this;
        TaxiUtil.mActivitylist.add(this);
        mRoute = new Route();
        menuSlider = new MenuSlider(this, menu);
        // The slide menu that every later toggle uses, in the back key handler, the swipe
        // listener, the menu icon and ClickMethod, is the one returned here.
        menu = menuSlider.slidemenu(this);

        SlideTxt = (LinearLayout) findViewById(R.id.leftIconTxt);
        DoneTxt = (TextView) findViewById(R.id.rightIconTxt);
        DoneTxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_green_to_white));
        DoneTxt.setText(getResources().getString(R.string.cancel_drive));
        // The cancel button stays hidden here. TripDetail shows it only for travel status 9 and
        // hides it for the others it lays out.
        DoneTxt.setVisibility(View.INVISIBLE);
        Call_Icon = (ImageView) findViewById(R.id.call_icon);
        Estm_Txt = (TextView) findViewById(R.id.EstmTxt);
        EstimateView = (LinearLayout) findViewById(R.id.EstimateA_View);
        BookBtn = (TextView) findViewById(R.id.BookDriverBtn);
        back_text = findViewById(R.id.back_text);
        back_text.setVisibility(View.GONE);
        Title = findViewById(R.id.header_titleTxt);
        Title.setText(getResources().getString(R.string.drive_details));
        TaxiUtil.sContext = this;

        try {
            // When launched with extras, the whole bundle replaces the default empty one, and its
            // alert_message, if any, is shown as a message dialog.
            if (getIntent().getExtras() != null) {
                alert_bundle = getIntent().getExtras();
                alert_msg = alert_bundle.getString("alert_message");
            }
            if (alert_msg != null) {
                // An empty message shows nothing. A message of any length shows the dialog and
                // schedules the cleanup below.
                if (!(alert_msg.length() == 0) && !alert_msg.equalsIgnoreCase("")) {
                    alert_view(OnGoingTripClass.this, "" + getResources().getString(R.string.message), "" + alert_msg, "" + getResources().getString(R.string.ok), "");
                    // After 10000 ms, if the activity is still running, the ride notification is
                    // cancelled and the message dialog is dismissed if the user has not closed it.
                    // alertmDialog is the shared dialog field, so by then it may point at a later
                    // dialog, which is dismissed instead.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!OnGoingTripClass.this.isFinishing()) {
                                GetRideUpdate.cancelNotify();
                                if (OnGoingTripClass.this.alertmDialog != null && alertmDialog.isShowing()) {
                                    OnGoingTripClass.this.alertmDialog.dismiss();
                                }
                            }
                        }
                    }, 10000);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        // First entry path: a non-empty trip_id extra means a finished trip is being viewed.
        // mTripid stays 0 and the id is sent as the string received.
        if (getIntent().hasExtra("trip_id") && !getIntent().getStringExtra("trip_id").equalsIgnoreCase("")) {
            mTripid = 0;
            ISCOMPLETED_TRIP = true;
            try {
                String tripid = getIntent().getStringExtra("trip_id");
                if (!tripid.equalsIgnoreCase("")) {
                    if (TaxiUtil.isOnline(this)) {
                        JSONObject j = new JSONObject();
                        j.put("trip_id", tripid);
                        Log.e("Completed_Trip_Id","" + tripid);
                        new TripDetail("get_trip_detail", j);

                    } else {
                        alert_view(OnGoingTripClass.this, "Message", "" + getResources().getString(R.string.check_internet_connection), "OK", "");
                    }
                } else {
                    // Reached only for an empty id, which the outer check already excludes. In
                    // that case the map is hidden and the no-data panel shown.
                    map_lay.setVisibility(View.GONE);
                    lay_no_data.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                map_lay.setVisibility(View.GONE);
                lay_no_data.setVisibility(View.VISIBLE);
            }
        } else {
            // Second entry path: the current trip, whose id is read from the session as a whole
            // number.
            ISCOMPLETED_TRIP = false;
            if (!(SessionSave.getSession("trip_id", OnGoingTripClass.this).equalsIgnoreCase(""))) {
                mTripid = Integer.parseInt(SessionSave.getSession("trip_id", OnGoingTripClass.this));
                try {
                    if (TaxiUtil.isOnline(this)) {
                        JSONObject j = new JSONObject();
                        j.put("trip_id", mTripid);
                        Log.e("Trip ID ", "" + mTripid);
                        new TripDetail("get_trip_detail", j);
                    } else {
                        alert_view(OnGoingTripClass.this, "Message", "" + getResources().getString(R.string.check_internet_connection), "OK", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    map_lay.setVisibility(View.GONE);
                    lay_no_data.setVisibility(View.VISIBLE);
                }
            } else {
                // With no trip id in the session there is nothing to show, so the map is replaced
                // by the no-data panel.
                Toast.makeText(getApplicationContext(), "Please try again later", Toast.LENGTH_SHORT).show();
                map_lay.setVisibility(View.GONE);
                lay_no_data.setVisibility(View.VISIBLE);
            }
        }

        viewHorizontalSwipeToRight = findViewById(R.id.view_horizontal_view);
        // A right swipe on this strip opens or closes the slide menu. onTouch sends every touch
        // event to the gesture detector of OnSwipeTouchListener, so taps on the strip are consumed
        // only when the detector reports them handled.
        viewHorizontalSwipeToRight.setOnTouchListener(new OnSwipeTouchListener(OnGoingTripClass.this) {
            @Override
            public void onSwipeRight() {
                menu.toggle();
            }

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        FontHelper.applyFont(this, findViewById(R.id.ongoing_contains), "DroidSans.ttf");


        // Images start loading after a 1000 ms delay, with no placeholder for loading, empty or
        // failed loads. They are cached in memory and on disk, stretched to the view size, and
        // decoded as RGB_565 at 2 bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(null)
                .showImageOnFail(null).resetViewBeforeLoading(false)
                .delayBeforeLoading(1000)
                .cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler()).build();
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(
                        OnGoingTripClass.this).defaultDisplayImageOptions(options).build();
        // Initializes the shared image loader with the options above as defaults. TripDetail later
        // uses the same options for the driver photo.
        ImageLoader.getInstance().init(config);
        Driver_name = (TextView) findViewById(R.id.driver_fname);
        driver_imag = (ImageView) findViewById(R.id.driver_img_icon);
        driver_rating = (RatingBar) findViewById(R.id.ratingBar);
        Driver_lname = (TextView) findViewById(R.id.driver_lname);
        SOS_event = (RelativeLayout) findViewById(R.id.sos);
        Call_event = (RelativeLayout) findViewById(R.id.call_event);
        Share_event = (RelativeLayout) findViewById(R.id.share_event);
        RatingView = (LinearLayout) findViewById(R.id.rating_view);
        RatingView_C = (LinearLayout) findViewById(R.id.Rating_CompletedView);
        TotalAmt_C = (LinearLayout) findViewById(R.id.Totalamt_CompletedView);
        BillSummaryView_C = (LinearLayout) findViewById(R.id.billsummatyview);
        CallnShareView = (LinearLayout) findViewById(R.id.call_share_view);
        PicknDropView = (RelativeLayout) findViewById(R.id.pick_drop_view_c);
        PickupText = (TextView) findViewById(R.id.pick_loc_C);
        DropoffText = (TextView) findViewById(R.id.dropoff_loc);
        TotalAmt = (TextView) findViewById(R.id.total_amt);
        GivenRating = (RatingBar) findViewById(R.id.ratedbar);
        Btn_BillSummay = (Button) findViewById(R.id.Btn_ViewBill);

        // Opens a dialog with the driver's name, language, age and experience from the last trip
        // response. Before that response, string concatenation with null shows the text "null",
        // and any exception is ignored, so a tap may simply show nothing.
        driver_imag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    View view1 = View.inflate(OnGoingTripClass.this, R.layout.driver_info, null);
                    alertmDialog = new Dialog(OnGoingTripClass.this, R.style.dialogwinddow);
                    alertmDialog.setContentView(view1);
                    alertmDialog.setCancelable(true);

                    FontHelper.applyFont(OnGoingTripClass.this, alertmDialog.findViewById(R.id.alert_id), "DroidSans.ttf");
                    alertmDialog.show();

                    TextView txtOngoingDriverName = alertmDialog.findViewById(R.id.txt_ongoing_driver_name);
                    TextView txtOngoingDriverLang = alertmDialog.findViewById(R.id.txt_ongoing_driver_language);
                    TextView txtOngoingDriverAge = alertmDialog.findViewById(R.id.txt_ongoing_driver_age);
                    TextView txtOngoingDriverExp = alertmDialog.findViewById(R.id.txt_ongoing_driver_experience);

                    txtOngoingDriverName.setText("" + drivername);
                    txtOngoingDriverLang.setText("" + driverLang);

                    // The age line is filled only when the response carried an age.
                    if (driverAge != null) {
                        String age = getAge(driverAge[0], driverAge[1], driverAge[2]);
                        txtOngoingDriverAge.setText(age);
                    }

                    txtOngoingDriverExp.setText("" + driverExperience);
                } catch (Exception e) {
                }
            }
        });

        // A pending payment flag in the session takes priority and opens the payment prompt.
        // Otherwise the trip detail is fetched again, using mTripid for a current trip or the
        // intent's trip_id string for a completed one, and BillSummary decides from the reply
        // whether the bill screen can open.
        Btn_BillSummay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (TaxiUtil.isOnline(OnGoingTripClass.this)) {
                        if(SessionSave.getSession("PaytmPayment", OnGoingTripClass.this).equalsIgnoreCase("pending")){
                            alert_view_Paytm(OnGoingTripClass.this, "Message", "Please make the trip payment via PAYTM", "OK", "");
                        }else if (!(mTripid == 0)) {
                            JSONObject j = new JSONObject();
                            j.put("trip_id", mTripid);
                            new BillSummary("get_trip_detail", j);
                        } else if (getIntent().getStringExtra("trip_id") != null) {
                            JSONObject j = new JSONObject();
                            j.put("trip_id", getIntent().getStringExtra("trip_id"));
                            new BillSummary("get_trip_detail", j);
                        }
                    } else {
                        alert_view(OnGoingTripClass.this, "Message", "" + getResources().getString(R.string.check_internet_connection), "OK", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Clears the request status, trip id, passenger trip id and rating status kept in the
        // session, stops the ride update service and opens the booking screen. This activity
        // itself is not finished here.
        BookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionSave.saveSession("Request_Status", "", OnGoingTripClass.this);
                SessionSave.saveSession("trip_id", "", OnGoingTripClass.this);
                SessionSave.saveSession("Pass_Tripid", "", OnGoingTripClass.this);
                SessionSave.saveSession("RATING_STATUS", "", OnGoingTripClass.this);
                stopService(new Intent(OnGoingTripClass.this, GetRideUpdate.class));
                startActivity(new Intent(OnGoingTripClass.this, BookTaxiAct.class));
                TaxiUtil.Animation(OnGoingTripClass.this);
            }
        });

        // Share Driver Details
        Share_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertShareDrive();
            }
        });

        // Call Driver Manually
        Call_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // driver_PHNO comes from the trip detail response and is null before it arrives.
                CallDriver(OnGoingTripClass.this, driver_PHNO);
            }
        });

        // Call Customer Care
        Call_Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallCustomerCare(OnGoingTripClass.this);
            }
        });

        //Trip Cancellation
        DoneTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cancellation screen. This button is visible only for travel status 9.
                Intent intent = new Intent(OnGoingTripClass.this, CancellationAct.class);
                startActivity(intent);
            }
        });

        //Emergency (SOS)
        SOS_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SOS_AlertView();

            }
        });

        // Menu Call
        CancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.toggle();


            }
        });
    }

    // On Map Ready Function
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // On API 23 and above, if neither location permission is granted, the fine permission is
        // requested and the my-location layer waits for onRequestPermissionsResult. Below API 23,
        // permissions are granted at install, so the layer is enabled at once.
        map = googleMap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(OnGoingTripClass.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(OnGoingTripClass.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(OnGoingTripClass.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            map.setMyLocationEnabled(true);
        }
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(true);

        // Cur Location Button Moving To Bottom-Left
        View myLocationButton = mapFrag.getView().findViewById(Integer.parseInt("1"));

        if (myLocationButton != null && myLocationButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myLocationButton.getLayoutParams();
            // The bottom and left rules are added and the right and top rules are cleared, a value
            // of 0 removes a rule, so the button moves to the lower-left corner.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            // 100 dp in pixels for this screen; at density 2.0 that is 200 px. It is applied as
            // both right and bottom margin.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
            params.setMargins(0, 0, margin, margin);

            myLocationButton.setLayoutParams(params);
        }
    }

    // SOS Function
    public void SOS_AlertView() {

        // Asks for confirmation before sending an emergency report. Cancelling only closes the
        // dialog.
        View alert_view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alertdialog_call, null);
        FontHelper.applyFont(OnGoingTripClass.this, alert_view.findViewById(R.id.alert_view), "DroidSans.ttf");
        final AlertDialog.Builder builder = new AlertDialog.Builder(OnGoingTripClass.this);
        builder.setView(alert_view);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        final Button call = (Button) alert_view.findViewById(R.id.yes);
        Button cancel = (Button) alert_view.findViewById(R.id.no);
        TextView titleText = (TextView) alert_view.findViewById(R.id.t_msg);
        TextView contentText = (TextView) alert_view.findViewById(R.id.t_content);
        titleText.setText("Emergency Alert");
        contentText.setText("Are you sure want to alert");
        titleText.setTextColor(getResources().getColor(R.color.black_bg_SE));
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    // The report carries the passenger id from the session and the last fix in Lat
                    // and Lng, which are 0.0 before any fix. Current_Location is null until a
                    // geocode succeeds, and putting null into a JSONObject leaves that key out.
                    JSONObject j = new JSONObject();
                    j.put("passenger_id", SessionSave.getSession("Id", OnGoingTripClass.this));
                    j.put("latitude", Lat);
                    j.put("longitude", Lng);
                    j.put("current_location", Current_Location);
                    Log.e("Emergency inputs",""+ j.toString());
                    String url = "emergency_report";
                    // EmergencyReport sends the request at construction and shows the server's
                    // answer in its callback.
                    new EmergencyReport(url, j);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    //Google Play Failure DialogBox
    private boolean checkPlayServices() {
        // Returns true only when Play Services report success. A user-resolvable problem shows the
        // library's error dialog; any other problem shows a toast and finishes the activity. In
        // both of those cases the caller skips building the location client.
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Registers this activity for connection success and failure callbacks and adds only the
     * location API. The client is connected in onStart, and onConnected runs once it connects.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Shows a non-cancelable dialog with only the confirm button visible. Confirming opens the
     * payment screen with the fare and trip id stored in the session under the paytm_tripfare and
     * paytm_tripid keys.
     */
    public void alert_view_Paytm(Context mContext, String title, String message, String success_txt, String failure_txt) {
        try {
            View view = View.inflate(mContext, R.layout.alert_view, null);
            // alertmDialog is the shared dialog field also used by the driver info and share
            // dialogs and by the delayed dismiss in Initialize. Opening this dialog replaces that
            // reference.
            alertmDialog = new Dialog(mContext, R.style.dialogwinddow);
            alertmDialog.setContentView(view);
            alertmDialog.setCancelable(false);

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
                @Override
                public void onClick(View v) {

                    Intent in = new Intent(OnGoingTripClass.this, PaytmAct.class);
                    in.putExtra("amount", SessionSave.getSession("paytm_tripfare", OnGoingTripClass.this));
                    in.putExtra("trip_id", SessionSave.getSession("paytm_tripid", OnGoingTripClass.this));
                    // CLEAR_TOP with SINGLE_TOP reuses an existing payment screen already on the
                    // back stack instead of opening a second one, clearing any screens above it.
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(in);
                    alertmDialog.dismiss();
                    alertmDialog.cancel();
                }
            });
            button_failure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertmDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // GPS Alert
    public void GPS_ALERT(Context mContext, boolean isconnect) {
        // With isconnect false, it shows a non-cancelable prompt whose only visible button opens
        // the system location settings. With isconnect true, it closes that prompt if it is
        // showing.
        if (!isconnect) {
            // The alert still showing from an earlier onStart is kept, so only one is ever up.
            if (gps_alert != null && gps_alert.isShowing()) return;
            View view = View.inflate(mContext, R.layout.alert_view, null);
            gps_alert = new Dialog(mContext, R.style.NewDialog);
            gps_alert.setContentView(view);
            FontHelper.applyFont(mContext, gps_alert.findViewById(R.id.alert_id), "DroidSans.ttf");
            gps_alert.setCancelable(false);
            if (!gps_alert.isShowing()) {
                gps_alert.show();
            }
            TextView title_text = (TextView) gps_alert.findViewById(R.id.title_text);
            TextView message_text = (TextView) gps_alert.findViewById(R.id.message_text);
            Button button_success = (Button) gps_alert.findViewById(R.id.button_success);
            Button button_failure = (Button) gps_alert.findViewById(R.id.button_failure);
            button_failure.setVisibility(View.GONE);
            title_text.setText("" + mContext.getResources().getString(R.string.location_disable));
            message_text.setText("" + mContext.getResources().getString(R.string.location_enable));
            button_success.setText("" + mContext.getResources().getString(R.string.enable));
            button_success.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gps_alert.dismiss();
                    // Leaving for the settings screen stops this activity. When the user returns,
                    // onStart checks the location setting again and closes or reopens the prompt.
                    Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mContext.startActivity(mIntent);
                }
            });
            button_failure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gps_alert.dismiss();
                }
            });
        } else {
            try {
                if (gps_alert != null && gps_alert.isShowing()) {
                    gps_alert.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including after coming back from the location settings, so the
        // prompt matches the current setting each time.
        if (!isGpsEnabled(OnGoingTripClass.this)) {
            GPS_ALERT(OnGoingTripClass.this, false);
        } else {
            GPS_ALERT(OnGoingTripClass.this, true);
        }
        // mGoogleApiClient is null when Play Services were missing in Initialize, and then no
        // location client is connected.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        // An open slide menu is closed before the screen resumes, so the trip screen reappears
        // uncovered.
        if (menu != null && menu.isMenuShowing()) {
            menu.toggle();
        }
        super.onResume();
    }

    /**
     * Averages the two latitudes and the two longitudes separately. For example, (10, 20) and (12,
     * 24) give (11, 22). Index 0 holds the latitude and index 1 the longitude.
     */
    public Double[] midPoint(double lat1, double lon1, double lat2, double lon2) {
        double xlat3;    // Latitude of point 3 (to be found)
        double ylon3;    // Longitude of point 3 (to be found)
        xlat3 = (lat1 + lat2) / 2;
        ylon3 = (lon1 + lon2) / 2;
        return (new Double[]{xlat3, ylon3});
    }

    // Draw Direction
    public void driverlocation(String p_lat, String p_long, String d_lat, String d_long) {
        try {
            if (map != null) {
                map.clear();
                double dLat = 0.0;
                double dLong = 0.0;
                double pLat = 0.0;
                double pLong = 0.0;

                // An empty or null pickup leaves both values at 0.0, and then no pickup pin is
                // drawn.
                if (p_lat != null && (!p_lat.equalsIgnoreCase("")) && p_long != null && (!p_long.equalsIgnoreCase(""))) {
                    pLat = Double.parseDouble(p_lat);
                    pLong = Double.parseDouble(p_long);
                }
                // Drop coordinates that are empty, or whose text starts with "0.00" (for example
                // "0.000000"), are treated as absent. In that case only the pickup marker is drawn
                // and no route.
                if (d_lat != null && !d_lat.startsWith("0.00") && (!d_lat.equalsIgnoreCase("")) && d_long != null && !d_long.startsWith("0.00") && (!d_long.equalsIgnoreCase(""))) {
                    dLat = Double.parseDouble(d_lat);
                    dLong = Double.parseDouble(d_long);
                }
                // Only the pickup latitude is tested, so a pickup at latitude 0 is treated as
                // absent.
                if (pLat != 0.0d) {
                    map.addMarker(new MarkerOptions().position(new LatLng(pLat, pLong)).icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_pin)).title("" + getResources().getString(R.string.picklocation)));
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pLat, pLong), 16F));
                }
                if (dLat != 0.0d && dLong != 0.0d) {
                    map.addMarker(new MarkerOptions().position(new LatLng(dLat, dLong)).icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_pin)).title("" + getResources().getString(R.string.droplocation)));
                    try {
                        // The route runs from pickup to drop even when the pickup was absent and
                        // left at 0.0, 0.0. A route error is logged without affecting the pins
                        // already placed.
                        mRoute.drawRoute(map, OnGoingTripClass.this, new LatLng(pLat, pLong), new LatLng(dLat, dLong), "en", getResources().getColor(R.color.drkgreen));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error on Tracking", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Draws a live trip from mTravelstatus. For 9 it shows pickup, the driver at myLocation and a
     * route from pickup to driver. For 3 it shows the driver, plus the drop pin and a
     * pickup-to-drop route when a drop exists. For 2 it shows the drop pin and route with the
     * camera on myLocation, then a marker at myLocation. Nothing is drawn while the map is null or
     * the pickup latitude is 0.
     */
    public void transit(String pickuplat, String pickuplong, String droplat, String droplong) {
        try {
            double dLat = 0.0;
            double dLong = 0.0;
            double pLat = 0.0;
            double pLong = 0.0;
            if (pickuplat != null && (!pickuplat.equalsIgnoreCase("")) && pickuplong != null && (!pickuplong.equalsIgnoreCase(""))) {
                pLat = Double.parseDouble(pickuplat);
                pLong = Double.parseDouble(pickuplong);
            }
            // Unlike driverlocation, drop strings such as "0.0" are parsed here. They become 0.0,
            // which the dLat checks below treat as no drop.
            if (droplat != null && (!droplat.equalsIgnoreCase("")) && droplong != null && (!droplong.equalsIgnoreCase(""))) {
                dLat = Double.parseDouble(droplat);
                dLong = Double.parseDouble(droplong);
            }
            if (map != null) {
                map.clear();
                if (pLat != 0.0d) {
                    map.addMarker(new MarkerOptions().position(new LatLng(pLat, pLong)).icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_pin)).title("" + getResources().getString(R.string.picklocation)));
                    // For statuses 9 and 3, the driver marker and everything after it wait for
                    // myLocation. That value is set only in onLocationChanged, so until the first
                    // fix after the trip loads only the pickup pin appears.
                    if (mTravelstatus == 9 || mTravelstatus == 3) {
                        if (myLocation != null) {
                            if (myLocation.latitude != 0.0d) {
                                // dmarker keeps the latest driver marker; map.clear at the start
                                // of each call removes the previous one.
                                dmarker = map.addMarker(new MarkerOptions().position(myLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon)).title("" + getResources().getString(R.string.driver_location)));
                                if (mTravelstatus == 9) {
                                    try {
                                        mRoute.drawRoute(map, OnGoingTripClass.this, new LatLng(pLat, pLong), new LatLng(myLocation.latitude, myLocation.longitude), "en", getResources().getColor(R.color.drkblue));
                                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pLat, pLong), zoom));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (dLat != 0.0d) {
                                        map.addMarker(new MarkerOptions().position(new LatLng(dLat, dLong)).icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_pin)).title("" + getResources().getString(R.string.droplocation)));
                                        try {
                                            mRoute.drawRoute(map, OnGoingTripClass.this, new LatLng(pLat, pLong), new LatLng(dLat, dLong), "en", getResources().getColor(R.color.drkblue));
                                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pLat, pLong), zoom));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    } else if (mTravelstatus == 2) {
                        if (dLat != 0.0d) {
                            map.addMarker(new MarkerOptions().position(new LatLng(dLat, dLong)).icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_pin)).title("" + getResources().getString(R.string.droplocation)));
                            try {
                                mRoute.drawRoute(map, OnGoingTripClass.this, new LatLng(pLat, pLong), new LatLng(dLat, dLong), "en", getResources().getColor(R.color.drkblue));
                                // If myLocation is still null here, building the camera update
                                // fails and the catch below logs it after the route has been
                                // requested.
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, zoom));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (myLocation != null && myLocation.latitude != 0.0d) {
                            dmarker = map.addMarker(new MarkerOptions().position(myLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.cur_mark)).title("Your are Here..."));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Error on Transit", e.getMessage());
        }
    }

    // Current Location
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    transit(pLatitude, pLongitude, dLatitude, dLongitude);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * When posted, it asks the distance matrix service for the driving time from pickup to the
     * driver's position saved in the session.
     */
    private Runnable runnableDistanceMatricAPI = new Runnable() {
        @Override
        public void run() {
            googleMatrixDistanceAPI(pLatitude, pLongitude, SessionSave.getSession("driver_latitute", OnGoingTripClass.this), SessionSave.getSession("driver_longtitute", OnGoingTripClass.this));
        }
    };

    // Redraws the route from pickup to the driver every 10 seconds
    private Runnable mrunTrackRide = new Runnable() {
        @Override
        public void run() {
            double pLat = 0.0;
            double pLong = 0.0;
            try {
                // A null pickup string leaves its value at 0.0. The driver position comes from the
                // session, and an empty or non-numeric value there throws, skipping this round's
                // drawing.
                if (pickuplat != null) {
                    pLat = Double.parseDouble(pickuplat);
                }
                if (pickuplong != null) {
                    pLong = Double.parseDouble(pickuplong);
                }
                double dLat = Double.parseDouble(SessionSave.getSession("driver_latitute", OnGoingTripClass.this));
                double dLong = Double.parseDouble(SessionSave.getSession("driver_longtitute", OnGoingTripClass.this));
                // Clearing first removes the previous route and markers, so each round shows only
                // the latest driver position.
                map.clear();
                mRoute.drawRoute(map, OnGoingTripClass.this, new LatLng(pLat, pLong), new LatLng(dLat, dLong), "en", getResources().getColor(R.color.drkblue));
                map.addMarker(new MarkerOptions().position(new LatLng(pLat, pLong)).icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_pin)).title("" + getResources().getString(R.string.picklocation)));
                dmarker = map.addMarker(new MarkerOptions().position(new LatLng(dLat, dLong)).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon)).title("" + getResources().getString(R.string.driver_location)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rescheduling sits outside the try, so the loop keeps running every 10000 ms even
            // after a failed round until its callbacks are removed from mHandlerTrackRide.
            mHandlerTrackRide.postDelayed(mrunTrackRide, 10000);
        }
    };

    /**
     * Handles taps on the slide menu's entries. Most entries open their screen and finish this
     * one, so the trip screen is not kept on the back stack.
     */
    public void ClickMethod(View v) {
        switch (v.getId()) {
            case R.id.menu_me:
                Intent i = new Intent(OnGoingTripClass.this, ProfileAct.class);
                startActivity(i);
                finish();
                break;
            case R.id.menu_gettaxi:

                // A request status of "2" in the session blocks opening the booking screen; the
                // toast is shown and the menu is closed instead.
                if (SessionSave.getSession("Request_Status", OnGoingTripClass.this).equalsIgnoreCase("2")) {
                    Toast.makeText(getApplicationContext(), "You are in trip!", Toast.LENGTH_LONG).show();
                    menu.toggle();
                } else {
                    Intent i1 = new Intent(OnGoingTripClass.this, BookTaxiAct.class);
                    startActivity(i1);
                    finish();

                }

                break;
            case R.id.menu_monthlyBooking:
                // Monthly booking opens only when a finished trip is being viewed. showLoading
                // runs before the new screen is started, and during a live trip only a toast is
                // shown.
                if (ISCOMPLETED_TRIP == true) {
                    showLoading(this);
                    Intent i2 = new Intent(OnGoingTripClass.this, MonthlySubscriptionAct.class);
                    startActivity(i2);
                    OnGoingTripClass.this.finish();
                } else {
                    Toast.makeText(getApplicationContext(), "You are in trip!", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menu_fare:
                Intent i3 = new Intent(OnGoingTripClass.this, RateCardAct.class);
                startActivity(i3);
                finish();
                break;
            case R.id.menu_history:
                Intent i4 = new Intent(OnGoingTripClass.this, TripHistoryAct.class);
                startActivity(i4);
                finish();
                break;
            case R.id.menu_qd_money:
                Intent i5 = new Intent(OnGoingTripClass.this, QDMoneyAct.class);
                startActivity(i5);
                finish();
                break;
            case R.id.menu_invite_people:
                Intent i6 = new Intent(OnGoingTripClass.this, InvitePeopleAct.class);
                startActivity(i6);
                finish();
                break;
            case R.id.menu_call_support:
                Intent i7 = new Intent(OnGoingTripClass.this, CallAndReportissue.class);
                startActivity(i7);
                finish();
                break;
            case R.id.menu_about:
                Intent i8 = new Intent(OnGoingTripClass.this, AboutAct.class);
                startActivity(i8);
                finish();
                break;
            case R.id.menu_logout:
                menu.toggle();
                // Any exception from logout is ignored, with the menu already closed.
                try {
                    logout(this);
                } catch (Exception e) {
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the shared activity list, stops fixes and disconnects the client. It
        // then drops pending work on handler and mHandler so neither the delayed dialog dismiss
        // nor a queued redraw runs after destruction.
        TaxiUtil.mActivitylist.remove(OnGoingTripClass.this);
        // Nothing outside this class reads these; a newer trip screen keeps its own.
        if (mOngoing == this) {
            mOngoing = null;
            back_text = null;
        }
        stopLocationUpdates();
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        handler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Sends the trip detail request as soon as it is constructed, and in getResult fills the
     * shared trip fields and lays out the screen for the returned travel status. trip_id starts at
     * "0" and holds the server's id once a reply with status 1 is read.
     */
    private class TripDetail implements APIResult {
        private String driverimage, pickuploc, droploc, droplat, droplong, driverlat, driverlong;
        private String trip_id = "0";

        public TripDetail(String url, JSONObject data) {
            // Volley_JSON sends the given data to the named endpoint and passes the outcome to
            // getResult of this object.
            new Volley_JSON(OnGoingTripClass.this, TripDetail.this, data, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            Log.e("Ongoing Trip",""+ result.toString());
            if (isSuccess) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Status 1 carries the trip. -1 means the id was not recognised and shows the
                    // no-data panel. Any other status changes nothing on screen.
                    if (json.getInt("status") == 1) {
                        // Every getString below throws when its key is missing, which abandons the
                        // rest of this update. The catch at the end of this method logs it and
                        // leaves the screen as it was.
                        driverimage = json.getJSONObject("detail").getString("driver_image");
                        trip_id = json.getJSONObject("detail").getString("trip_id");
                        drivername = json.getJSONObject("detail").getString("driver_name");
                        pickuploc = json.getJSONObject("detail").getString("current_location");
                        pickuplat = json.getJSONObject("detail").getString("pickup_latitude");
                        pickuplong = json.getJSONObject("detail").getString("pickup_longitude");
                        droploc = json.getJSONObject("detail").getString("drop_location");
                        droplat = json.getJSONObject("detail").getString("drop_latitude");
                        droplong = json.getJSONObject("detail").getString("drop_longitude");
                        driver_PHNO = json.getJSONObject("detail").getString("driver_phone");
                        driverlat = json.getJSONObject("detail").getString("driver_latitute");
                        driverlong = json.getJSONObject("detail").getString("driver_longtitute");
                        timetoreach = json.getJSONObject("detail").getString("time_to_reach_passen");
                        TripPlan = json.getJSONObject("detail").getString("trip_plan");
                        driverLang = json.getJSONObject("detail").getString("driver_language");
                        driverExperience = json.getJSONObject("detail").getString("driver_experience");

                        // The age key is optional. When absent or empty, driverAge keeps its
                        // previous value, null on first load.
                        if (json.getJSONObject("detail").has("age")) {
                            if (!json.getJSONObject("detail").getString("age").equalsIgnoreCase("")) {
                                driverAge = ageConvert(json.getJSONObject("detail").getString("age"));
                            }
                        }

                        driverrating = json.getJSONObject("detail").getString("driver_rating");
                        givenrat = json.getJSONObject("detail").getString("rating");
                        Totalam = json.getJSONObject("detail").getString("amt");
                        FARE_TYPE = json.getJSONObject("detail").getString("faretype");

                        // The driver image and name are also kept in the session. A null value is
                        // stored as the text "null" because of the string concatenation.
                        SessionSave.saveSession("Driver_Image",""+driverimage, OnGoingTripClass.this);
                        SessionSave.saveSession("Driver_Name", ""+drivername, OnGoingTripClass.this);

                        // Both pickup strings must be numbers, or the update stops here. A drop is
                        // parsed only when its latitude is neither "0.0" nor empty.
                        pickLocation = new LatLng(Double.parseDouble(pickuplat), Double.parseDouble(pickuplong));
                        if (!(droplat.equalsIgnoreCase("0.0")) && !(droplat.equalsIgnoreCase("")))
                            dropLocation = new LatLng(Double.parseDouble(droplat), Double.parseDouble(droplong));
                        mTravelstatus = Integer.parseInt(json.getJSONObject("detail").getString("travel_status"));

                        // Status 1 is handled exactly like 5 in every later check, including the
                        // layout below.
                        if (mTravelstatus == 1) {
                            mTravelstatus = 5;
                        }
                        // Capitalizes only the first character, for example "driver" becomes
                        // "Driver", and leaves the rest unchanged. An empty name is kept as it is.
                        if (drivername.length() > 0) {
                            drivername = Character.toUpperCase(drivername.charAt(0)) + drivername.substring(1);
                        }

                        // The static copies are what mHandler passes to transit on each location
                        // fix.
                        pLatitude = pickuplat;
                        pLongitude = pickuplong;
                        dLatitude = droplat;
                        dLongitude = droplong;
                        Driver_name.setText(drivername);

                        // Location updates run only for statuses 9, 2 and 3. If the client is not
                        // connected yet, onConnected starts them once it connects. Without Play
                        // Services there is no client and the layout below still applies.
                        if (mTravelstatus == 9 || mTravelstatus == 2 || mTravelstatus == 3) {
                            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                                startLocationUpdates();
                            }
                        } else {
                            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                                stopLocationUpdates();
                            }
                        }
                        // Status 2 shows SOS, call and share, the driver's rating and the
                        // trip-in-progress title. Float.valueOf throws if the rating is not a
                        // number, leaving the rest of the layout unchanged.
                        if (mTravelstatus == 2) {
                            SOS_event.setVisibility(View.VISIBLE);
                            EstimateView.setVisibility(View.GONE);
                            DoneTxt.setVisibility(View.GONE);
                            Call_Icon.setVisibility(View.VISIBLE);
                            PicknDropView.setVisibility(View.GONE);
                            CallnShareView.setVisibility(View.VISIBLE);
                            TotalAmt_C.setVisibility(View.GONE);
                            RatingView_C.setVisibility(View.GONE);
                            RatingView.setVisibility(View.VISIBLE);
                            BillSummaryView_C.setVisibility(View.GONE);
                            Title.setText(getResources().getString(R.string.Trip_in_progress));
                            driver_rating.setRating(Float.valueOf(driverrating));

                        } else if (mTravelstatus == 9) {
                            DoneTxt.setVisibility(View.VISIBLE);
                            SOS_event.setVisibility(View.GONE);
                            EstimateView.setVisibility(View.GONE);
                            Title.setText(getResources().getString(R.string.drive_details));
                            PicknDropView.setVisibility(View.GONE);
                            CallnShareView.setVisibility(View.VISIBLE);
                            TotalAmt_C.setVisibility(View.GONE);
                            RatingView_C.setVisibility(View.GONE);
                            RatingView.setVisibility(View.VISIBLE);
                            BillSummaryView_C.setVisibility(View.GONE);
                            driver_rating.setRating(Float.valueOf(driverrating));
                        } else if (mTravelstatus == 3) {
                            SOS_event.setVisibility(View.VISIBLE);
                            EstimateView.setVisibility(View.GONE);

                            Title.setText(getResources().getString(R.string.drive_arrvd));
                            DoneTxt.setVisibility(View.GONE);
                            Call_Icon.setVisibility(View.VISIBLE);
                            PicknDropView.setVisibility(View.GONE);
                            CallnShareView.setVisibility(View.VISIBLE);
                            TotalAmt_C.setVisibility(View.GONE);
                            RatingView_C.setVisibility(View.GONE);
                            RatingView.setVisibility(View.VISIBLE);
                            BillSummaryView_C.setVisibility(View.GONE);
                            driver_rating.setRating(Float.valueOf(driverrating));
                        } else if (mTravelstatus == 5) {
                            EstimateView.setVisibility(View.GONE);
                            SOS_event.setVisibility(View.GONE);
                            DoneTxt.setVisibility(View.GONE);
                            Call_Icon.setVisibility(View.VISIBLE);
                            Title.setText(getResources().getString(R.string.trip_completed));
                            TotalAmt.setText(Totalam);
                            GivenRating.setRating(Float.parseFloat(givenrat));
                            PickupText.setText(pickuploc);
                            DropoffText.setText(droploc);
                            PicknDropView.setVisibility(View.VISIBLE);
                            TotalAmt_C.setVisibility(View.VISIBLE);
                            RatingView_C.setVisibility(View.VISIBLE);
                            RatingView.setVisibility(View.INVISIBLE);
                            BillSummaryView_C.setVisibility(View.VISIBLE);
                            SessionSave.saveSession("PaytmPayment", "", OnGoingTripClass.this);
                            Btn_BillSummay.setText("View Bill Summary");
                            CallnShareView.setVisibility(View.GONE);
                            // A rating of "0.0", "0" or "" counts as not yet rated. The trip id
                            // and a BillSummary marker are then stored in the session.
                            if (givenrat.equalsIgnoreCase("0.0") || givenrat.equalsIgnoreCase("0") || givenrat.equalsIgnoreCase("")) {

                                SessionSave.saveSession("Pass_Tripid", trip_id, OnGoingTripClass.this);
                                SessionSave.saveSession("BillSummary", "BillSummary", OnGoingTripClass.this);
                            }
                            driverlocation(pLatitude, pLongitude, dLatitude, dLongitude);
                        } else if (mTravelstatus == 11) {
                            EstimateView.setVisibility(View.GONE);
                            DoneTxt.setVisibility(View.GONE);
                            Call_Icon.setVisibility(View.VISIBLE);
                            SOS_event.setVisibility(View.GONE);
                            Title.setText(getResources().getString(R.string.trip_completed));
                            TotalAmt.setText(Totalam);
                            GivenRating.setRating(Float.parseFloat(givenrat));
                            PickupText.setText(pickuploc);
                            DropoffText.setText(droploc);

                            PicknDropView.setVisibility(View.VISIBLE);
                            TotalAmt_C.setVisibility(View.VISIBLE);
                            RatingView_C.setVisibility(View.VISIBLE);
                            RatingView.setVisibility(View.INVISIBLE);
                            BillSummaryView_C.setVisibility(View.VISIBLE);
                            Btn_BillSummay.setText("Pay with Paytm");
                            CallnShareView.setVisibility(View.GONE);
                            driverlocation(pLatitude, pLongitude, dLatitude, dLongitude);
                            if (givenrat.equalsIgnoreCase("0.0") || givenrat.equalsIgnoreCase("0") || givenrat.equalsIgnoreCase("")) {
                                SessionSave.saveSession("Pass_Tripid", trip_id, OnGoingTripClass.this);
                                SessionSave.saveSession("BillSummary", "BillSummary", OnGoingTripClass.this);
                            }
                        } else if (mTravelstatus == 6) {
                            EstimateView.setVisibility(View.GONE);
                            DoneTxt.setVisibility(View.GONE);
                            Call_Icon.setVisibility(View.VISIBLE);
                            SOS_event.setVisibility(View.GONE);
                            Title.setText(getResources().getString(R.string.trip_completed));
                            TotalAmt.setText(Totalam);
                            GivenRating.setRating(Float.parseFloat(givenrat));
                            PickupText.setText(pickuploc);
                            DropoffText.setText(droploc);
                            PicknDropView.setVisibility(View.VISIBLE);
                            TotalAmt_C.setVisibility(View.VISIBLE);
                            RatingView_C.setVisibility(View.VISIBLE);
                            RatingView.setVisibility(View.INVISIBLE);
                            BillSummaryView_C.setVisibility(View.VISIBLE);
                            Btn_BillSummay.setText("Pay with Paytm");
                            CallnShareView.setVisibility(View.GONE);
                            driverlocation(pLatitude, pLongitude, dLatitude, dLongitude);
                            if (givenrat.equalsIgnoreCase("0.0")) {
                                SessionSave.saveSession("Pass_Tripid", trip_id, OnGoingTripClass.this);
                                SessionSave.saveSession("BillSummary", "BillSummary", OnGoingTripClass.this);
                            }
                            try {
                                // Loads the photo asynchronously through the image loader set up
                                // in Initialize, with the same display options.
                                ImageLoader.getInstance().displayImage(driverimage, driver_imag, options);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            stopLocationUpdates();
                            ShowToast(OnGoingTripClass.this, "Invalid Status");
                            map_lay.setVisibility(View.GONE);
                            lay_no_data.setVisibility(View.VISIBLE);
                        }

                    } else if (json.getInt("status") == -1) {
                        stopLocationUpdates();
                        ShowToast(OnGoingTripClass.this, "Invalid Trip ID");
                        Log.e("Travel Status -1", "Invalid Trip ID");
                        map_lay.setVisibility(View.GONE);
                        lay_no_data.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Trip Error", e.toString());
                }
            } else {
                // On a failed request, the text passed back as the result is shown as the dialog's
                // message.
                alert_view(OnGoingTripClass.this, "" + getResources().getString(R.string.message), "" + result, "" + getResources().getString(R.string.ok), "");
            }
        }
    }

    /**
     * On API 23 and above, without either location permission it only asks for one;
     * onRequestPermissionsResult later calls onConnected, which calls back here. With a
     * permission, fixes are requested through the client, and a null or unconnected client throws,
     * which the catch logs.
     */
    protected void startLocationUpdates() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(OnGoingTripClass.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(OnGoingTripClass.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(OnGoingTripClass.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, OnGoingTripClass.this);
                }
            } else {
                // Below API 23, an unconnected client is connected instead, and onConnected then
                // calls back here to request fixes.
                if (mGoogleApiClient != null) {
                    if (mGoogleApiClient.isConnected()) {
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, OnGoingTripClass.this);
                    } else {
                        mGoogleApiClient.connect();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Any exception, such as with a missing or unconnected client, is logged and ignored, so
     * callers may stop fixes in any state.
     */
    protected void stopLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,
                    this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void test(View v) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The map's location layer and the first fix wait for the grant.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && map != null) {
            map.setMyLocationEnabled(true);
            // Re-running onConnected with the client already connected requests fixes and centres
            // the camera on the last known location.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
                onConnected(null);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        try {

            // Fixes are requested on every connection whatever the travel status. TripDetail stops
            // them later for statuses outside 9, 2 and 3.
            if (mGoogleApiClient.isConnected()) {
                startLocationUpdates();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ActivityCompat.checkSelfPermission(OnGoingTripClass.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(OnGoingTripClass.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(OnGoingTripClass.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // The last known location may be null right after connecting; then the camera stays
            // where it is until the first fix.
            mLastLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                Lat = mLastLocation.getLatitude();
                Lng = mLastLocation.getLongitude();
                // If the map is not ready yet, this throws and the catch logs it. The first fix in
                // onLocationChanged does not move the camera.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Lat, Lng), zoom));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once; onConnected then requests fixes again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix updates Lat, Lng and the last location, keeps the user's current zoom,
        // refreshes the shared pickup address and, for live statuses, redraws the map from the
        // driver's saved position.
        if (location != null) {
            Lat = location.getLatitude();
            Lng = location.getLongitude();
            mLastLocation = location;
            try {
                bearing = location.getBearing();
                // Shifts the bearing by 90 degrees away from zero; for example, 30 becomes 120.
                // The value is reset to 0 at the end of this block.
                if (bearing >= 0) {
                    bearing += 90;
                } else {
                    bearing -= 90;
                }

                // Reads the camera's zoom so the next redraw in transit keeps it. If the map is
                // not ready, this throws and skips the rest of the handling for this fix.
                zoom = map.getCameraPosition().zoom;
                Geocoder geocoder = new Geocoder(getApplication(), Locale.getDefault());
                if (Geocoder.isPresent()) {
                    // Asks for at most one address. An empty list leaves Current_Location and the
                    // shared pickup address unchanged.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses.size() > 0) {
                        String a1 = addresses.get(0).getAddressLine(0);
                        String a2 = addresses.get(0).getAddressLine(1);
                        String a3 = addresses.get(0).getAddressLine(2);
                        // The first result's first three address lines are joined without
                        // separators; a line the address does not have adds nothing. The result is
                        // also stored as the pickup location used in the share messages.
                        Current_Location = a1 + (a2 != null ? a2 : "") + (a3 != null ? a3 : "");

                        TaxiUtil.setPickUpLocation(Current_Location);
                    }
                }
                if (mTravelstatus == 9 || mTravelstatus == 3 || mTravelstatus == 2) {
                    // The driver's position comes from the session, not from this fix. An empty or
                    // non-numeric value there throws and skips this redraw.
                    myLocation = new LatLng(Double.parseDouble(SessionSave.getSession("driver_latitute",OnGoingTripClass.this)),
                            Double.parseDouble(SessionSave.getSession("driver_longtitute",OnGoingTripClass.this)));
                    // Message 2 makes mHandler call transit, so the redraw runs after this
                    // callback returns.
                    mHandler.sendEmptyMessage(2);
                }
                bearing = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * All three options share the same text: the tell-a-friend message from the session, a space,
     * the shared pickup address, a newline and a map link built from Lat and Lng. Each option
     * closes the dialog first.
     */
    public void alertShareDrive() {
        try {
            View view = View.inflate(OnGoingTripClass.this, R.layout.alert_share_drive, null);
            alertmDialog = new Dialog(OnGoingTripClass.this, R.style.dialogwinddow);
            alertmDialog.setContentView(view);
            alertmDialog.setCancelable(true);

            FontHelper.applyFont(OnGoingTripClass.this, alertmDialog.findViewById(R.id.alert_id), "DroidSans.ttf");
            alertmDialog.show();

            LinearLayout laySMS = alertmDialog.findViewById(R.id.lay_alt_sms);
            LinearLayout layMail = alertmDialog.findViewById(R.id.lay_alt_mail);
            LinearLayout layWhatsApp = alertmDialog.findViewById(R.id.lay_alt_whatsapp);

            // Locale.ENGLISH keeps a decimal point whatever the device locale, and %f writes six
            // decimals. For example, 12.5 and 77.25 become 12.500000,77.250000. Before any fix,
            // both are 0.000000.
            String uridata = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f", Lat, Lng);

            laySMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertmDialog.dismiss();

                    // On API 23 and above, the SMS option first needs the SMS permission. Without
                    // it, the permission is requested and the user must tap the option again once
                    // it is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkPermission_phone(OnGoingTripClass.this, Manifest.permission.SEND_SMS)) {
                            try {
                                String number = "";
                                Intent intentSMS = new Intent(Intent.ACTION_VIEW);
                                // An empty address leaves the recipient for the user to choose in
                                // the messaging app.
                                intentSMS.setData(Uri.parse("sms:"));
                                intentSMS.putExtra("address", number);
                                intentSMS.putExtra("sms_body", SessionSave.getSession("TellfrdMsg", OnGoingTripClass.this) + " " + TaxiUtil.getPickUpLocation() + "\n" + Uri.parse(uridata));
                                startActivity(intentSMS);

                            } catch (ActivityNotFoundException ex) {
                                Log.d("ClassNotFoundException", ex.toString());
                            }
                        } else {
                            requestPermission(OnGoingTripClass.this, android.Manifest.permission.SEND_SMS);
                        }
                    } else {
                        String number = "";
                        Uri smsUri = Uri.parse("tel:" + number);
                        Intent intentSMS = new Intent(Intent.ACTION_VIEW, smsUri);
                        intentSMS.putExtra("sms_body", SessionSave.getSession("TellfrdMsg", OnGoingTripClass.this) + " " + TaxiUtil.getPickUpLocation() + "\n" + Uri.parse(uridata));
                        intentSMS.setType("vnd.android-dir/mms-sms");
                        startActivity(intentSMS);
                    }
                }
            });

            layMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertmDialog.dismiss();
                    Intent intentGmail = new Intent(Intent.ACTION_SENDTO);
                    intentGmail.setType("text/plain");
                    // Sends the same text by email with a fixed subject, through the mailto:
                    // scheme, in a new task.
                    intentGmail.putExtra(Intent.EXTRA_SUBJECT, "Zuver APP");
                    intentGmail.putExtra(Intent.EXTRA_TEXT, SessionSave.getSession("TellfrdMsg", OnGoingTripClass.this) + " " + TaxiUtil.getPickUpLocation() + "\n" + Uri.parse(uridata));
                    intentGmail.setData(Uri.parse("mailto:"));
                    intentGmail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentGmail);
                }
            });

            layWhatsApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertmDialog.dismiss();
                    try {
                        String text = SessionSave.getSession("TellfrdMsg", OnGoingTripClass.this) + " " + TaxiUtil.getPickUpLocation() + "\n" + Uri.parse(uridata);
                        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                        whatsappIntent.setType("text/plain");
                        // The share intent is limited to one messaging app's package. When that
                        // app is not installed, the start fails with ActivityNotFoundException and
                        // a message dialog explains it.
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, text);
                        startActivity(whatsappIntent);
                    } catch (ActivityNotFoundException exception) {
                        alert_view(OnGoingTripClass.this, "Message", "WhatsApp not Installed in this device", "OK", "");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // An open menu is closed first. A finished trip leaves normally with the transition
        // animation; during a live trip a toast is shown and the menu is opened instead, so the
        // back key never leaves the screen.
        if (menu != null && menu.isMenuShowing()) {
            menu.toggle();
        } else {
            if (ISCOMPLETED_TRIP) {
                super.onBackPressed();
                TaxiUtil.Animation(OnGoingTripClass.this);
            } else {
                Toast.makeText(getApplicationContext(), "You are in trip", Toast.LENGTH_SHORT).show();
                menu.toggle();
            }
        }
    }

    /**
     * Builds a distance matrix GET request from the origin to the destination coordinates, in
     * driving mode with English result text. A new request queue is created on every call.
     */
    public void googleMatrixDistanceAPI(String pLat, String pLong, String dLat, String dLong) {

        try {
            final String googleMapUrl = TaxiUtil.GOOGLE_API_URL + "/maps/api/distancematrix/json?origins="
                    + pLat + "," + pLong + "&destinations=" + dLat + "," + dLong + "&mode=driving&language=en-IN";
            Log.e("GoogleURL", "GoogleURL"+ googleMapUrl);

            RequestQueue queue = Volley.newRequestQueue(this);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.GET, googleMapUrl, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject result) {
                            Log.e("Google API", "Google API"+ result.toString());
                            try {
                                JSONObject response = new JSONObject(result.toString());
                                // Walks every row and element of the reply and reads the duration
                                // in seconds. When there are several elements, googleDistanceETA
                                // keeps the last one read.
                                for (int i = 0; i < response.length(); i++) {
                                    JSONArray rows = response.optJSONArray("rows");
                                    for (int j = 0; j < rows.length(); j++) {
                                        JSONArray elements = rows.getJSONObject(j).getJSONArray("elements");
                                        for (int k = 0; k < elements.length(); k++) {
                                            JSONObject jsonDuration = elements.getJSONObject(k).getJSONObject("duration");
                                            googleDistanceETA = jsonDuration.getString("value");

                                            if (!googleDistanceETA.equalsIgnoreCase("") || googleDistanceETA != null) {
                                                // Integer division gives whole minutes; for example,
                                                // 540 seconds gives 9 and 599 seconds also gives 9.
                                                int seconds = Integer.parseInt(googleDistanceETA);
                                                int min = seconds / 60;
                                            }

                                            Log.e("Minutes", "Minutes"+ jsonDuration.getString("value"));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        // Network and server errors are dropped without a message;
                        // googleDistanceETA keeps its previous value.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            queue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the emergency report as soon as it is constructed and shows the server's message,
     * whatever its status. A failed request shows nothing.
     */
    private class EmergencyReport implements APIResult {
        private String Message;

        public EmergencyReport(String url, JSONObject data) {
            new Volley_JSON(OnGoingTripClass.this, EmergencyReport.this, data, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            if (isSuccess) {
                try {
                    JSONObject json = new JSONObject(result);
                    Log.e("emergency_result",""+ result);
                    // A reply without a message key throws here, before any dialog, and the catch
                    // below only logs it.
                    Message = json.getString("message");
                    if (json.getInt("status") == 1) {
                        alert_view(OnGoingTripClass.this, "" + getResources().getString(R.string.message), "" + Message, "" + getResources().getString(R.string.ok), "");
                    } else if (json.getInt("status") == 2) {
                        alert_view(OnGoingTripClass.this, "" + getResources().getString(R.string.message), "" + Message, "" + getResources().getString(R.string.ok), "");
                    } else {
                        alert_view(OnGoingTripClass.this, "" + getResources().getString(R.string.message), "" + Message, "" + getResources().getString(R.string.ok), "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the trip again and opens the bill summary screen with the server's trip id. If the
     * server still reports travel status "5", a not-updated message is shown instead.
     */
    private class BillSummary implements APIResult {

        public BillSummary(String url, JSONObject data) {
            new Volley_JSON(OnGoingTripClass.this, BillSummary.this, data, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            if (isSuccess) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Replies with a status other than 1, failed requests and parse errors leave
                    // the screen unchanged.
                    if (json.getInt("status") == 1) {
                        JSONObject obj = json.getJSONObject("detail");

                        if (obj.getString("travel_status").equalsIgnoreCase("5")) {
                            alert_view(OnGoingTripClass.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.trip_not_updated), "" + getResources().getString(R.string.ok), "");
                        } else {
                            Intent intent = new Intent(OnGoingTripClass.this, BillSummaryAct.class);
                            Bundle extras = new Bundle();
                            extras.putString("trip_id", "" + obj.getString("trip_id"));
                            intent.putExtras(extras);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
