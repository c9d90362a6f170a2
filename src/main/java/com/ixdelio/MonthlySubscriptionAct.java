/*
 * Runs the monthly-subscription booking screen. The user sets a pickup by panning the map, a drop
 * through address autocomplete (one-way trips only), a pickup time, the hours per trip and at
 * least two calendar days, then gets a server estimate and books. The screen's state is which of
 * five stacked panels is visible: map, day selection, calendar, confirmation and success. onClick
 * moves forward through them and onBackPressed steps back. Each server call is an inner APIResult
 * class whose constructor sends the request at once and whose getResult updates panels and session
 * keys. A trip-details request at start-up decides whether an existing plan's summary or the map
 * appears.
 */
package com.ixdelio;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.ixdelio.adapter.AutocompleteAdapter;
import com.ixdelio.data.DelayAutoCompleteText;
import com.ixdelio.data.MenuSlider;
import com.ixdelio.interfaces.APIResult;
import com.ixdelio.menu.SlidingMenu;
import com.ixdelio.service.GetMonthlyUpdate;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.service.Volley_JSON_No_ProgressBar;
import com.ixdelio.util.Address_s;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.NetworkStatus;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, map-ready, camera-idle and camera-move listener, so the map callbacks and
 * most button clicks arrive in methods of this class.
 */
public class MonthlySubscriptionAct extends MainActivity implements
		View.OnClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback {
	private SlidingMenu menu;
	private MenuSlider menuSlider;
	private Calendar calendar;
	/**
	 * Holds "AM" or "PM" as last set by updateAM_PM; callers read it into mAM_PM right after
	 * calling that method.
	 */
	private String timeSet = "";
	private TextView mBackIcon, mLeftIcon, mCountTxt, mHour, mMin,
			mAM_PM;
	private ImageView mIncrement, mDecrement;
	private RelativeLayout mMapView, mSelectDayView, mCalendar_View,
			mConfirmationView, mSuccessView;

	private CardView mRateCardBtn;
	private LinearLayout mReturnWay, mOneWay, mRateCard, mDropOffView,
			mCustomerCare, mApplyPromo, mS_TopupWallet, mS_CancelRide,
			mSetTime;
	private TextView mHeaderText, mHintTxt, mS_WalletAmt, mS_Nxtjourney,
			mS_PickTime, mS_CompletedTrips, mS_remaningTripCount;
	/**
	 * isOneWay and TRIPTYPE are changed together by the two trip-type listeners. isOneWay chooses
	 * the validation path, the plan_type and trip_type codes, and whether the drop row is shown.
	 */
	private boolean isOneWay = true;
	private String TRIPTYPE = "One Way";
	private Button mSelectDayBtn, mViewRateBtn, mConfirmBookBtn,
			mConfirmPayBtn, mSelectTimeBtn;
	private MaterialCalendarView mNewCalandar;
	/**
	 * Static and null until onMapReady runs. onCameraIdle reads the camera target from it, so
	 * camera events can only arrive after it is set.
	 */
	private static GoogleMap map;
	private Date today;
	/**
	 * Selected days as yyyy-MM-dd strings. The confirm click rebuilds this list, its size becomes
	 * trip_days, and the booking request sends its toString form as pickup_date.
	 */
	ArrayList<String> date_list = new ArrayList<String>();
	/**
	 * Per-hour rates for the four hour bands, filled by GetRatecardm from the rate-card reply and
	 * shown in the rate table.
	 */
	private String onetofour = "", fivetoeight = "", ninetotwele = "",
			abovetwele = "";

	/**
	 * Hours per trip, kept between 1 and 24 by the increment and decrement cases and sent as
	 * trip_hours.
	 */
	private int mCount = 1;
	/**
	 * Created on the main thread, so confirmClickRunnable runs there; onCameraIdle posts that
	 * runnable through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * mPickuptime is the HH:mm:ss part from hour_min and goes to the booking request. mPickupAdd
	 * and mDropAdd are copied from the address fields when the user leaves the map panel.
	 */
	private String mPickuptime = "", mPickupAdd = "", mDropAdd = "";
	/**
	 * Public static coordinates shared across the screen. onCameraIdle writes the pickup pair, and
	 * the geocoding tasks write the drop pair. A return trip resets the drop pair to 0 just before
	 * booking.
	 */
	public static double P_latitude = 0.00, P_longitude = 0.00, D_latitude = 0,
			D_longitude = 0;

	private TextView mC_TripType, mC_PickTxt, mC_dropoffTxt,
			mC_PickTime, mC_HoursTxt, mC_TotalDay, mC_TotalHours, mC_RatePH,
			mC_TotalCharge, mC_TransitTxt;
	private TimePicker _timePicker;
	private Dialog dt_mDialog;
	private int hour, min;
	private TextView mText1_4, mText5_8, mText9_12, mTextAbove_12, mmHintTxt;

	private Location LastLoc;
	private String selected_time = "";
	/**
	 * Full yyyy-MM-dd HH:mm:ss pickup date-time from hour_min index 3. The estimate panel converts
	 * it through date_time_conv for display.
	 */
	private String mF_pick;
	private SupportMapFragment mapFrag;
	private View viewHorizontalSwipeToRight;
	/**
	 * Public static references to this activity and two of its fields, assigned in Initialize so
	 * that code without an instance can reach them.
	 */
	public static MonthlySubscriptionAct MonthlyBookAct;
	public static DelayAutoCompleteText mAutoCompleteTxt;
	public static TextView mPickupAddress;
	private AutocompleteAdapter mAdapterAuto;

	@Override
	public int setLayout() {
		// One layout holds all five panels; the code switches between them by changing visibility,
		// not by loading new layouts.
		return R.layout.monthly_subcrips;
	}

	/**
	 * The whole body sits in one try block, so an exception at any step is only logged, and every
	 * listener after that step stays unregistered.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public void Initialize() {
		try {

			// Registers this activity in TaxiUtil's shared fields. onDestroy removes it from
			// mActivitylist again, which keeps the add and remove paired.
			TaxiUtil.sContext = MonthlySubscriptionAct.this;

			MonthlyBookAct = this;
			menuSlider = new MenuSlider(MonthlySubscriptionAct.this, menu);
			menu = menuSlider.slidemenu(MonthlySubscriptionAct.this);

			TaxiUtil.mActivitylist.add(MonthlySubscriptionAct.this);

			TaxiUtil.current_act = "MonthlySubscription";
			// today is the calendar's minimum date, the month shown when the calendar opens, and
			// the date part of the default pickup time string.
			today = new Date();
			calendar = Calendar.getInstance();
			// One hour ahead of now is the default pickup hour. At 23:xx this gives 24, and the
			// lenient default parsing in hour_min reads 24:mm as 00:mm of the following day, so
			// the AM/PM label is taken from hour % 24.
			hour = calendar.get(Calendar.HOUR_OF_DAY) + 1;
			min = calendar.get(Calendar.MINUTE);

			// From here on calendar is two years ahead; it serves as mNewCalandar's maximum date.
			// hour and min were read before this shift.
			calendar.add(Calendar.YEAR, 2);

			mPickupAddress = (TextView) findViewById(R.id.pickup);
			mLeftIcon = (TextView) findViewById(R.id.leftIcon);
			mDropOffView = (LinearLayout) findViewById(R.id.dropView);
			mBackIcon = (TextView) findViewById(R.id.back_text);

			mHeaderText = (TextView) findViewById(R.id.header_titleTxt);
			viewHorizontalSwipeToRight = findViewById(R.id.view_horizontal_view);

			FontHelper.applyFont(MonthlySubscriptionAct.this,
					findViewById(R.id.monthlyView), "DroidSans.ttf");

			mapFrag = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			// The map arrives later in onMapReady. Until then the static map field stays null and
			// no camera callbacks are registered.
			mapFrag.getMapAsync(this);

			mOneWay = (LinearLayout) findViewById(R.id.one_way);
			mHintTxt = (TextView) findViewById(R.id.hhh);
			mReturnWay = (LinearLayout) findViewById(R.id.return_way);
			mMapView = (RelativeLayout) findViewById(R.id.MapView);
			mSelectDayView = (RelativeLayout) findViewById(R.id.selectDayView);
			mIncrement = (ImageView) findViewById(R.id.increment);
			mDecrement = (ImageView) findViewById(R.id.decrement);
			mCountTxt = (TextView) findViewById(R.id.countView);

			mSelectTimeBtn = (Button) findViewById(R.id.select_timeBtn);
			mSelectDayBtn = (Button) findViewById(R.id.select_DaysBtn);

			mmHintTxt = (TextView) findViewById(R.id.hh);
			mmHintTxt.setTypeface(null, Typeface.ITALIC);
			mConfirmBookBtn = (Button) findViewById(R.id.confirmBtn);
			mCalendar_View = (RelativeLayout) findViewById(R.id.calenderView);
			mConfirmationView = (RelativeLayout) findViewById(R.id.confirmationView);

			mHeaderText.setText(getResources().getString(R.string.menu_mnthly_subs));
			mText1_4 = (TextView) findViewById(R.id.t1_4);
			mText5_8 = (TextView) findViewById(R.id.t5_8);
			mText9_12 = (TextView) findViewById(R.id.t9_12);
			mTextAbove_12 = (TextView) findViewById(R.id.above_12);

			mNewCalandar = (MaterialCalendarView) findViewById(R.id.calendarViewm);

			mRateCardBtn = (CardView) findViewById(R.id.card2);
			mViewRateBtn = (Button) findViewById(R.id.viewRateBtn);
			mSuccessView = (RelativeLayout) findViewById(R.id.successView);

			mConfirmPayBtn = (Button) findViewById(R.id.pay_amnt_Btn);

			// Estimated Charges Detail's
			mC_TripType = (TextView) findViewById(R.id.trip_type_txt);
			mC_PickTxt = (TextView) findViewById(R.id.pickup_loc_txt);
			mC_PickTime = (TextView) findViewById(R.id.pickuptime_txt);
			mC_TransitTxt = (TextView) findViewById(R.id.transit_fare);
			mC_HoursTxt = (TextView) findViewById(R.id.app_hours);
			mC_TotalDay = (TextView) findViewById(R.id.total_days);
			mC_TotalHours = (TextView) findViewById(R.id.total_hr);
			mC_RatePH = (TextView) findViewById(R.id.rate_hr);
			mC_TotalCharge = (TextView) findViewById(R.id.total_charge);
			mC_dropoffTxt = (TextView) findViewById(R.id.drop_loc_txt);

			mRateCard = (LinearLayout) findViewById(R.id.lay_rate_card);
			mCustomerCare = (LinearLayout) findViewById(R.id.call_customer_care);
			mApplyPromo = (LinearLayout) findViewById(R.id.apply_promo);
			mHour = (TextView) findViewById(R.id.p_hour);
			mMin = (TextView) findViewById(R.id.p_min);
			mAM_PM = (TextView) findViewById(R.id.p_am_pm);
			mSetTime = (LinearLayout) findViewById(R.id.select_time);

			mS_remaningTripCount = (TextView) findViewById(R.id.remining_trip_count);
			mS_Nxtjourney = (TextView) findViewById(R.id.next_journey);
			mS_PickTime = (TextView) findViewById(R.id.s_picktime);
			mS_CompletedTrips = (TextView) findViewById(R.id.completed_trips);
			mS_WalletAmt = (TextView) findViewById(R.id.wallet_mon);
			mS_CancelRide = (LinearLayout) findViewById(R.id.s_cancel_bk);
			mS_TopupWallet = (LinearLayout) findViewById(R.id.s_topup);

			try {
				JSONObject j = new JSONObject();
				j.put("passenger_id", SessionSave.getSession("Id", MonthlySubscriptionAct.this));
				// The constructor sends the request at once. Its reply chooses the first panel
				// shown: an active plan shows the success summary, and a reply with status 2 shows
				// the map.
				new MonthlyTripDetails("monthly_trip_details", j);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Weeks start on Sunday, and days before today or more than two years ahead cannot be
			// selected.
			mNewCalandar
					.state()
					.edit()
					.setFirstDayOfWeek(Calendar.SUNDAY)
					.setMinimumDate(today)
					.setMaximumDate(calendar.getTime())
					.setCalendarDisplayMode(CalendarMode.MONTHS).commit();
			// Multiple selection lets the user pick any set of days. The confirm click later
			// requires at least two of them.
			mNewCalandar.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
			mNewCalandar.setCurrentDate(today);
			mNewCalandar.setHeaderTextAppearance(R.style.HeaderText);
			mNewCalandar.setDateTextAppearance(R.style.DateText);
			mNewCalandar.setWeekDayTextAppearance(R.style.UiTestTextView);

			updateAM_PM(hour % 24);
			// Example at 9:05: hour is 10, so the string ends in "10:5", and hour_min gives "10",
			// "05", "10:05:00" and the full date-time. updateAM_PM(10) sets AM.
			String dd = new SimpleDateFormat("yyyy/MM/dd").format(today) + " "
					+ hour + ":" + min;
			String[] ss = hour_min(dd);
			mHour.setText(String.valueOf(ss[0]));
			mMin.setText(String.valueOf(ss[1]));
			mPickuptime = ss[2];
			mF_pick = ss[3];
			mAM_PM.setText(timeSet);

			mAutoCompleteTxt = (DelayAutoCompleteText) findViewById(R.id.auto_complete_text);
			// A threshold of 1 starts showing suggestions after the first typed character.
			mAutoCompleteTxt.setThreshold(1);
			mAdapterAuto = new AutocompleteAdapter(this, R.layout.google_places_listitem);
			mAutoCompleteTxt.setAdapter(mAdapterAuto);
			mAutoCompleteTxt.setLoadingIndicator(
					(ProgressBar) findViewById(R.id.pb_loading_indicator),
					(TextView) findViewById(R.id.clearTxt));
			mAutoCompleteTxt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

					if (!s.equals("")) {
						mAdapterAuto.getFilter().filter(s.toString());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			mAutoCompleteTxt
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int position, long id) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mAutoCompleteTxt.getWindowToken(), 0);
							// The chosen suggestion is saved and the field is cleared.
							// getLocationFromAddress writes it back only when the drop city passes
							// the Valid_City check, so an invalid choice leaves the field empty.
							mDropAdd = mAdapterAuto.getItem(position).toString();
							mAutoCompleteTxt.setText("");
							// IsPickUp is false, so the geocoded locality goes to TaxiUtil.D_City
							// and the coordinates go to D_latitude and D_longitude, not to the
							// pickup or company fields.
							new getLocationFromAddress(mDropAdd,false).execute();
						}
					});

			/** Handling right swipe action*/
			viewHorizontalSwipeToRight
					.setOnTouchListener(new OnSwipeTouchListener(MonthlySubscriptionAct.this) {
						public boolean onTouch(View v, MotionEvent event) {
							return gestureDetector.onTouchEvent(event);
						}

						// A right swipe on the edge strip opens or closes the slide menu, the same
						// as tapping the left icon.
						public void onSwipeRight() {
							menu.toggle();
						}
					});

			// Opens a dialog with a time picker. Nothing changes until its confirm button is
			// pressed, and cancelling the dialog keeps the previous time.
			mSetTime.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View r_view = View.inflate(MonthlySubscriptionAct.this, R.layout.select_time_view, null);
					dt_mDialog = new Dialog(MonthlySubscriptionAct.this);
					dt_mDialog.setContentView(r_view);
					dt_mDialog.setCancelable(true);
					dt_mDialog.show();

					_timePicker = (TimePicker) dt_mDialog
							.findViewById(R.id.timePicker);
					Button btnTimeConfirm = (Button) dt_mDialog
							.findViewById(R.id.selectTimeBtn);
					// set current time into timepicker
					_timePicker.setCurrentHour(hour);
					_timePicker.setCurrentMinute(min);
					// In 24-hour view, getCurrentHour returns 0 to 23, which is why updateAM_PM
					// below gets the raw hour without the % 24 used at start-up.
					_timePicker.setIs24HourView(true);

					_timePicker
							.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
								@Override
								public void onTimeChanged(TimePicker view,
										int hourOfDay, int minute) {
									Calendar datetime = Calendar.getInstance();
									datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
									datetime.set(Calendar.MINUTE, minute);
								}
							});

					btnTimeConfirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Calendar mcurrentTime = Calendar.getInstance();
							// The picked hour and minute are attached to the current date and run
							// through hour_min. Example: 18 and 7 give "06", "07", "18:07:00", and
							// PM from updateAM_PM(18).
							selected_time = new SimpleDateFormat("yyyy/MM/dd").format(mcurrentTime.getTime())
									+ " "	+ _timePicker.getCurrentHour()+ ":" + _timePicker.getCurrentMinute();
							dt_mDialog.dismiss();
							String[] ss = hour_min(selected_time);
							mHour.setText(ss[0]);
							mMin.setText(ss[1]);
							mPickuptime = ss[2];
							mF_pick = ss[3];
							updateAM_PM(_timePicker.getCurrentHour());
							mAM_PM.setText(timeSet);
						}
					});
				}
			});

			// These buttons share this activity's onClick, which uses each view's id to choose the
			// action.
			mViewRateBtn.setOnClickListener(this);

			mConfirmPayBtn.setOnClickListener(this);

			mS_TopupWallet.setOnClickListener(this);

			mS_CancelRide.setOnClickListener(this);

			mIncrement.setOnClickListener(this);
			mDecrement.setOnClickListener(this);
			mSelectTimeBtn.setOnClickListener(this);
			mSelectDayBtn.setOnClickListener(this);
			mBackIcon.setOnClickListener(this);
			mLeftIcon.setOnClickListener(this);
			mConfirmBookBtn.setOnClickListener(this);
			mCustomerCare.setOnClickListener(this);
			mApplyPromo.setOnClickListener(this);
			mRateCard.setOnClickListener(this);
			mRateCardBtn.setOnClickListener(this);

			// A return trip hides the drop field. The select-time case then skips the drop check,
			// and the booking clears the drop address and coordinates.
			mReturnWay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAutoCompleteTxt.setVisibility(View.GONE);
					isOneWay = false;
					TRIPTYPE = "Return";
					mReturnWay.setBackgroundResource(R.drawable.returnway_bg);
					mOneWay.setBackgroundResource(R.drawable.oneway_bg);
				}
			});

			// One-way shows the drop field again. The select-time case then requires a drop
			// address before the user can continue.
			mOneWay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAutoCompleteTxt.setVisibility(View.VISIBLE);
					isOneWay = true;
					TRIPTYPE = "One Way";
					mOneWay.setBackgroundResource(R.drawable.rect_shape_vtn_blue);
					mReturnWay.setBackgroundResource(R.drawable.rect_shape_btn_black);
				}
			});
		} catch (Exception e1) {
			Log.e("SetView Error", e1.toString());
		}

	}


	@Override
	public void onCameraMoveStarted(int reason) {

		// Only camera moves started by a user gesture show the fetching text; the first moveCamera
		// in onMapReady does not. The select-time case refuses to go on while this text is
		// showing.
		if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
			mPickupAddress.setText(getResources().getText(R.string.fetching_address));
		}
	}

	@Override
	public void onCameraIdle() {
		try {
			if (NetworkStatus.isOnline(MonthlySubscriptionAct.this)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mPickupAddress.getWindowToken(), 0);

				// The pickup is the point at the centre of the map when the camera stops, not the
				// device's location.
				P_latitude = map.getCameraPosition().target.latitude;
				P_longitude = map.getCameraPosition().target.longitude;
				// The address lookup starts 50 ms after the camera settles, on the main thread,
				// through confirmClickRunnable.
				mHandler.postDelayed(confirmClickRunnable, 50);

			} else {
				// When offline, only a message dialog is shown, and P_latitude and P_longitude
				// keep their last values.
				alert_view(MonthlySubscriptionAct.this, ""	+ getResources().getString(R.string.message),
						"" + getResources().getString(R.string.check_internet_connection),
						"" + getResources().getString(R.string.ok),	"");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftIcon:
				menu.toggle();
				break;
			case R.id.back_text:
				onBackPressed();
				break;
			case R.id.select_timeBtn:
				if (isOneWay) {
					// The pickup counts as missing when it is empty, the geocoding failure text,
					// or the fetching placeholder set while the map is being dragged.
					if (mPickupAddress.getText().toString().equalsIgnoreCase("") ||
							mPickupAddress.getText().toString().equalsIgnoreCase("Could not find exact location") ||
							mPickupAddress.getText().toString().equalsIgnoreCase(getResources().getString(R.string.fetching_address))) {
						ShowToast(MonthlySubscriptionAct.this,getResources().getString(R.string.enter_the_pickup_location));
					} else if (mAutoCompleteTxt.getText().toString().equals("") ||
							mAutoCompleteTxt.getText().toString().equalsIgnoreCase("Could not find exact location")) {
						ShowToast(MonthlySubscriptionAct.this,getResources().getString(R.string.enter_the_dropoff_location));
					} else {
						// The addresses are copied here, when the user leaves the map. Later
						// changes to the fields do not reach the estimate or the booking.
						mPickupAdd = mPickupAddress.getText().toString();
						mDropAdd = mAutoCompleteTxt.getText().toString();
						mMapView.setVisibility(View.GONE);
						mLeftIcon.setVisibility(View.GONE);
						mBackIcon.setVisibility(View.VISIBLE);
						mSelectDayView.setVisibility(View.VISIBLE);
					}
				} else {
					if (mPickupAddress.getText().toString().equalsIgnoreCase("") ||
							mPickupAddress.getText().toString().equalsIgnoreCase("Could not find exact location")
							|| mPickupAddress.getText().toString().equalsIgnoreCase(getResources().getString(R.string.fetching_address))) {
						ShowToast(MonthlySubscriptionAct.this, getResources().getString(R.string.enter_the_pickup_location));
					} else {
						// On a return trip mDropAdd takes whatever the hidden field holds; the pay
						// case then sets it to an empty string before sending.
						mPickupAdd = mPickupAddress.getText().toString();
						mDropAdd = mAutoCompleteTxt.getText().toString();
						mMapView.setVisibility(View.GONE);
						mLeftIcon.setVisibility(View.GONE);
						mBackIcon.setVisibility(View.VISIBLE);
						mSelectDayView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.decrement:
				// The count cannot go below 1. Reaching 1 dims the decrement icon to half alpha.
				if (mCount > 1) {
					mIncrement.setAlpha(1.0f);
					mCount--;
					mCountTxt.setText(String.valueOf(mCount));
					if (mCount == 1) {
						mDecrement.setAlpha(0.5f);
						mIncrement.setAlpha(1.0f);
					}
				}
				break;
			case R.id.increment:
				// The check allows 23 to become 24 and stops there. Example: from 23 a tap gives
				// 24 and dims the increment icon.
				if (mCount <= 23) {
					mDecrement.setAlpha(1.0f);
					mCount++;
					mCountTxt.setText(String.valueOf(mCount));
					if (mCount == 24) {
						mIncrement.setAlpha(0.5f);
						mDecrement.setAlpha(1.0f);
					}
				}
				break;
			// The card, the view-rate button and the rate-card row all send the same request: the
			// current BookTaxiAct.CompanyId with is_monthly set to "1".
			case R.id.card2:
				try {
					JSONObject j = new JSONObject();
					j.put("company_id", BookTaxiAct.CompanyId);
					j.put("is_monthly", "1");
					Log.e("City_Name",TaxiUtil.City+"---"+BookTaxiAct.CompanyId);
					new GetRatecard(MonthlySubscriptionAct.this,
							"get_rate_card", j,"1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.viewRateBtn:// Rate card View
				try {
					JSONObject j = new JSONObject();
					j.put("company_id", BookTaxiAct.CompanyId);
					j.put("is_monthly", "1");
					Log.e("City_Name",TaxiUtil.City+"---"+BookTaxiAct.CompanyId);
					new GetRatecard(MonthlySubscriptionAct.this,
							"get_rate_card", j,"1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.select_DaysBtn:
				mBackIcon.setVisibility(View.VISIBLE);
				mCalendar_View.setVisibility(View.VISIBLE);
				// Earlier selections are cleared each time the calendar is opened, so the user
				// picks the full set of days again.
				mNewCalandar.clearSelection();
				mNewCalandar.setCurrentDate(today);
				mMapView.setVisibility(View.GONE);
				mLeftIcon.setVisibility(View.GONE);
				mSelectDayView.setVisibility(View.GONE);
				break;
			case R.id.confirmBtn:
				List<CalendarDay> dates = mNewCalandar.getSelectedDates();
				// The list is rebuilt from the calendar on each confirm, so days from a previous
				// confirm do not stay in it.
				if (date_list.size() > 0) {
					date_list.clear();
				}
				if (dates.size() == 0) {
					ShowToast(MonthlySubscriptionAct.this,"Please Select Days");
				} else if (dates.size() == 1) {
					ShowToast(MonthlySubscriptionAct.this,"Please Select Minimum two Days");
				} else {
					for (int i = 0; i < dates.size(); i++) {
						// Each selected day is turned into a yyyy-MM-dd string through getDate,
						// using that day's time in milliseconds.
						date_list.add(getDate(dates.get(i).getDate().getTime(),"yyyy-MM-dd"));
					}
					try {
						String tripType;
						// Plan type "1" is one-way and "2" is return; the same codes go out as
						// trip_type in the booking.
						if (isOneWay) {
							tripType = "1";
						} else {
							tripType = "2";
						}
						JSONObject j = new JSONObject();
						// The estimate sends only hours, passenger, plan, company and the number
						// of days; the actual dates go out with the booking.
						j.put("trip_hours", String.valueOf(mCount));
						j.put("passenger_id", SessionSave.getSession("Id", MonthlySubscriptionAct.this));
						j.put("plan_type", tripType);
						j.put("company_id",BookTaxiAct.CompanyId);
						j.put("trip_days", String.valueOf(date_list.size()));
						new Estimate("monthly_estimate", j);
					} catch (Exception e) {
						Log.e("Error", e.toString());
					}
				}
				break;
			case R.id.pay_amnt_Btn:
				try {
					String trip_type;
					if (isOneWay) {
						trip_type = "1";
					} else {
						// For a return trip the drop coordinates and address are reset here, so
						// values from an earlier one-way lookup are not sent.
						D_latitude = 0;
						D_longitude = 0;
						trip_type = "2";
						mDropAdd = "";
					}
					JSONObject j = new JSONObject();
					j.put("latitude", P_latitude);
					j.put("longitude", P_longitude);
					j.put("pickupplace", mPickupAdd);
					j.put("dropplace", mDropAdd);
					j.put("drop_latitude", D_latitude);
					j.put("drop_longitude", D_longitude);
				    // mPickuptime is HH:mm:ss, for example "18:07:00"; it is the same time on
				    // every selected day.
				    j.put("pickup_time", mPickuptime);
					// ArrayList.toString sends the days as one string in the form "[d1, d2]", with
					// a comma and a space between entries.
					j.put("pickup_date", date_list.toString());
					j.put("motor_model", "1");
					j.put("cityname", TaxiUtil.City);
					j.put("company_id",BookTaxiAct.CompanyId);
					j.put("roundtrip", "");
					j.put("faretype", "3");
					j.put("distance_away", "");
					j.put("sub_logid", "");
					j.put("vehicle_type", "");
					j.put("passenger_id", SessionSave.getSession("Id", MonthlySubscriptionAct.this));
					j.put("request_type", "1");
					j.put("promo_code", TaxiUtil.getPromoCode());
					j.put("now_after", "1");
				    j.put("notes", "");
					j.put("trip_type", trip_type);
					Log.e("Monthly InputData", j.toString());
					String url = "monthly_booking";
					// The request goes out as soon as the object is created;
					// MonthlyBooking.getResult handles the reply.
					new MonthlyBooking(url, j);
				} catch (Exception e) {
					Log.e("Error", e.toString());
				}
				break;

			case R.id.lay_rate_card:
				try {
					JSONObject j = new JSONObject();
					j.put("company_id", BookTaxiAct.CompanyId);
					j.put("is_monthly", "1");
					Log.e("City_Name",TaxiUtil.City+"---"+BookTaxiAct.CompanyId);
					new GetRatecard(MonthlySubscriptionAct.this,
							"get_rate_card", j,"1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case R.id.call_customer_care:
				CallCustomerCare(MonthlySubscriptionAct.this);
				break;
			case R.id.apply_promo:
				GetPromoCode(MonthlySubscriptionAct.this);
				break;

			case R.id.s_topup:
				// Top-up opens the wallet screen, as the app's other top-up entries do.
				startActivity(new Intent(MonthlySubscriptionAct.this, QDMoneyAct.class));
				break;
			case R.id.s_cancel_bk:
				// Asks for confirmation first; only the confirm button in that dialog sends the
				// cancel request.
				CancelAlertView("Message", "Are you sure want to cancel this trip");
				break;

		}
	}

	/**
	 * Confirmation dialog for cancelling the plan. Cancel only closes it; confirm closes it and
	 * sends the getdriver_reply request.
	 */
	public void CancelAlertView(String title, String msg) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View alert_view = inflater.inflate(R.layout.alertimage_popup, null);
		FontHelper.applyFont(MonthlySubscriptionAct.this, alert_view.findViewById(R.id.alert_view), "DroidSans.ttf");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(alert_view);
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.show();
		TextView tit = (TextView) alert_view.findViewById(R.id.title_text);
		TextView msgt = (TextView) alert_view.findViewById(R.id.message_text);
		Button submit = (Button) alert_view.findViewById(R.id.button_success);
		Button cancel = (Button) alert_view.findViewById(R.id.button_failure);
		tit.setText(title);
		msgt.setText(msg);

		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				try {
					JSONObject j = new JSONObject();
					// The trip id comes from the next_trip_id session key, written by
					// MonthlyBooking or MonthlyTripDetails. Without one of them running first, the
					// key holds whatever the session last stored.
					j.put("passenger_tripid", SessionSave.getSession("next_trip_id", MonthlySubscriptionAct.this));
					new CancelTrip("getdriver_reply", j);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	void setTextToElements() {

	}

	/**
	 * Converts dp to pixels and rounds half up by adding 0.5 before truncating. Example: 3 dp at
	 * density 1.5 is 4.5, plus 0.5 is 5.0, which gives 5.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Sets timeSet from a 0 to 23 hour: 12 and anything above 12 give PM, and 0 to 11 give AM.
	 * Example: 13 gives PM and 0 gives AM.
	 */
	void updateAM_PM(int hh) {
		// 0(midnight)-11(forenoon) == AM
		if (hh > 12) {
			hh -= 12;
			timeSet = "PM";
		} else if (hh == 0) {
			hh += 12;
			timeSet = "AM";
		} else if (hh == 12)
			timeSet = "PM";
		else
			timeSet = "AM";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard is hidden each time the screen comes back to the foreground.
		hide_keyboard(MonthlySubscriptionAct.this);
	}

	/**
	 * One-button message dialog; the failure button is hidden, and pressing OK dismisses the
	 * dialog. The cancel reply uses it to show the server's message.
	 */
	public void cancel_alert_view(Context mContext, String title, String message,String success_txt, String failure_txt) {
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

			button_success.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertmDialog.dismiss();
					alertmDialog.cancel();
				}
			});

			button_failure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertmDialog.dismiss();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Goes back one panel at a time: confirmation to calendar, calendar to day selection, day
	 * selection to map, and map to leaving the screen.
	 */
	@Override
	public void onBackPressed() {
		// An ongoing trip (Request_Status "2") takes precedence over the panels and sends the user
		// to the ongoing-trip screen.
		if (SessionSave.getSession("Request_Status", MonthlySubscriptionAct.this).equalsIgnoreCase("2")) {
			startActivity(new Intent(MonthlySubscriptionAct.this,OnGoingTripClass.class));
			TaxiUtil.Animation(MonthlySubscriptionAct.this);
			finish();

		} else if (!mSuccessView.isShown()) {
			// While the success panel is visible, none of these branches runs, so back does
			// nothing there.
			if (mConfirmationView.isShown()) {
				mMapView.setVisibility(View.GONE);
				mLeftIcon.setVisibility(View.GONE);
				mBackIcon.setVisibility(View.VISIBLE);
				mSelectDayView.setVisibility(View.GONE);
				mConfirmationView.setVisibility(View.GONE);
				mCalendar_View.setVisibility(View.VISIBLE);
			} else if (mCalendar_View.isShown()) {
				mMapView.setVisibility(View.GONE);
				mLeftIcon.setVisibility(View.GONE);
				mBackIcon.setVisibility(View.VISIBLE);
				mSelectDayView.setVisibility(View.VISIBLE);
				mCalendar_View.setVisibility(View.GONE);
			} else if (mSelectDayView.isShown()) {
				mSelectDayView.setVisibility(View.GONE);
				mBackIcon.setVisibility(View.GONE);
				mLeftIcon.setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.VISIBLE);
			} else if (mMapView.isShown()) {
				// Leaving from the map goes to the booking screen and stops GetMonthlyUpdate.
				startActivity(new Intent(MonthlySubscriptionAct.this,BookTaxiAct.class));
				TaxiUtil.Animation(MonthlySubscriptionAct.this);
				finish();
				stopService(new Intent(this, GetMonthlyUpdate.class));
			}
		}
	}

	/**
	 * Handles slide-menu entries. Most of them start a screen and finish this one; the
	 * monthly-booking entry only closes the menu because the user is already here.
	 */
	public void ClickMethod(View v) {
		switch (v.getId()) {
			case R.id.menu_me:
				Intent i = new Intent(MonthlySubscriptionAct.this, ProfileAct.class);
				startActivity(i);
				finish();
				break;

			case R.id.menu_gettaxi:

				if (SessionSave.getSession("Request_Status", MonthlySubscriptionAct.this).equalsIgnoreCase("2")) {

					i = new Intent(MonthlySubscriptionAct.this,	OnGoingTripClass.class);
					startActivity(i);
					finish();

				} else {
					i = new Intent(MonthlySubscriptionAct.this,	BookTaxiAct.class);
					startActivity(i);
					finish();
				}
				break;
			case R.id.menu_monthlyBooking:
				menu.toggle();
				break;

			case R.id.menu_fare:
				i = new Intent(MonthlySubscriptionAct.this, RateCardAct.class);
				startActivity(i);
				finish();
				break;
			case R.id.menu_history:
				i = new Intent(MonthlySubscriptionAct.this, TripHistoryAct.class);
				startActivity(i);
				finish();
				break;
			case R.id.menu_qd_money:
				i = new Intent(MonthlySubscriptionAct.this, QDMoneyAct.class);
				startActivity(i);
				finish();
				break;
			case R.id.menu_invite_people:
				i = new Intent(MonthlySubscriptionAct.this, InvitePeopleAct.class);
				overridePendingTransition(0, 0);
				startActivity(i);
				finish();
				break;
			case R.id.menu_call_support:
				i = new Intent(MonthlySubscriptionAct.this, CallAndReportissue.class);
				startActivity(i);
				finish();
				break;
			case R.id.menu_about:
				i = new Intent(MonthlySubscriptionAct.this, AboutAct.class);
				startActivity(i);
				finish();
				break;
			case R.id.menu_logout:
				menu.toggle();
				try {
					// An exception from logout is discarded, so a failed logout leaves the user on
					// this screen with the menu closed.
					logout(MonthlySubscriptionAct.this);
				} catch (Exception e) {
				}
				break;

		}

	}

	/**
	 * Parses "yyyy/MM/dd HH:mm" and returns four strings: the 12-hour hour, the two-digit minute,
	 * HH:mm:ss, and yyyy-MM-dd HH:mm:ss.
	 */
	public static String[] hour_min(String date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
		String hourText = null, minuteText = null, timeText = null, dateTimeText = "";
		try {
			// "hh" is the 12-hour clock, so 14 becomes "02" and 0 becomes "12"; the AM or PM label
			// comes separately from updateAM_PM.
			hourText = new SimpleDateFormat("hh", Locale.getDefault()).format(simpleDateFormat.parse(date));
			timeText = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(simpleDateFormat.parse(date));
			minuteText = new SimpleDateFormat("mm", Locale.getDefault()).format(simpleDateFormat.parse(date));
			dateTimeText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault()).format(simpleDateFormat.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing fails, the first three entries are null and the fourth is an empty string.
		return new String[] { hourText, minuteText, timeText, dateTimeText };
	}
	/**
	 * Runs on the main thread 50 ms after the camera settles, using the P_latitude and P_longitude
	 * that onCameraIdle wrote.
	 */
	private final Runnable confirmClickRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Address_s mAddress_s = new Address_s(MonthlySubscriptionAct.this,new LatLng(P_latitude,P_longitude));
				// The address lookup runs off the main thread and fills the pickup when done; any
				// further pending runs of this runnable are dropped.
				mAddress_s.execute();
				mHandler.removeCallbacks(confirmClickRunnable);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes this activity from the shared list that Initialize added it to.
		TaxiUtil.mActivitylist.remove(MonthlySubscriptionAct.this);
		super.onDestroy();
	}

	/**
	 * Rate-card loader used when there is no active plan. It fills the four band labels on this
	 * screen and does nothing when the request fails.
	 */
	private class GetRatecardm implements APIResult {
		public GetRatecardm(String url, JSONObject data) {

			new Volley_JSON_No_ProgressBar(MonthlySubscriptionAct.this, this, data, false).execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {

			if (isSuccess) {
				try {
					JSONObject json = new JSONObject(result);
					Log.e("RateCard_API", json.toString());
					// The rates are read from detail.driver_fare, one key per band. Any other
					// status only shows a retry toast.
					if (json.getInt("status") == 1) {
						JSONObject rate_card_json = json.getJSONObject("detail").getJSONObject("driver_fare");
						onetofour = "" + rate_card_json.getString("1hr_to_4hr");
						fivetoeight = "" + rate_card_json.getString("5hr_to_8hr");
						ninetotwele = "" + rate_card_json.getString("9hr_to_12hr");
						abovetwele = "" + rate_card_json.getString("above_12hr");
						// Each label shows the rate, a space, the currency string and the hour
						// suffix.
						mText1_4.setText(onetofour + " " + getResources().getString(R.string.rs_s) + getResources().getString(R.string.hr));
						mText5_8.setText(fivetoeight + " "	+ getResources().getString(R.string.rs_s)+ getResources().getString(R.string.hr));
						mText9_12.setText(ninetotwele + " "	+ getResources().getString(R.string.rs_s) + getResources().getString(R.string.hr));
						mTextAbove_12.setText(abovetwele + " " + getResources().getString(R.string.rs_s) + getResources().getString(R.string.hr));
					} else {
						ShowToast(MonthlySubscriptionAct.this,"Please try again later");

					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
				}

			}
		}
	}

	/**
	 * Estimate call. On status 1 it moves from the calendar to the confirmation panel and fills it
	 * from local choices and the server's rate and fare.
	 */
	private class Estimate implements APIResult {
		public Estimate(String url, JSONObject data) {
			new Volley_JSON(MonthlySubscriptionAct.this, this, data, false).execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			try {
				if (isSuccess) {
					JSONObject json = new JSONObject(result);
					// Any other status, or a failed request, leaves the calendar panel showing and
					// gives no message.
					if (json.getInt("status") == 1) {
						mBackIcon.setVisibility(View.VISIBLE);
						mConfirmationView.setVisibility(View.VISIBLE);
						setTextToElements();
						mCalendar_View.setVisibility(View.GONE);

						// The drop-off row appears only for one-way trips.
						if (isOneWay) {
							mDropOffView.setVisibility(View.VISIBLE);
						} else {
							mDropOffView.setVisibility(View.GONE);
						}
						// Days, hours, pickup and drop come from local state; only rate_per_hour
						// and fare are taken from the reply.
						mC_TotalDay.setText(String.valueOf(date_list.size()) + " days");

						mC_TripType.setText(TRIPTYPE);
						mC_RatePH.setText("Rs " + json.getString("rate_per_hour"));
						mC_PickTxt.setText(mPickupAdd);
						mC_dropoffTxt.setText(mDropAdd);
						// The transit fare is fixed text and is not read from the reply.
						mC_TransitTxt.setText("Rs 50");
						mC_PickTime.setText(date_time_conv(mF_pick));
						mC_HoursTxt.setText(String.valueOf(mCount)+ " hours");
						mC_TotalHours.setText(String.valueOf(mCount)+ " hours");
						mC_TotalCharge.setText("Rs " + json.getString("fare"));

					}
				}
			} catch (Exception e) {
				Log.e("Estimate Error", e.toString());
			}
		}
	}

	/**
	 * Booking call. On status 1 it starts GetMonthlyUpdate, fills the success panel and stores the
	 * plan in the session, then shows the server message and hides every other panel.
	 */
	public class MonthlyBooking implements APIResult {
		public MonthlyBooking(String url, JSONObject data) {

			new Volley_JSON(MonthlySubscriptionAct.this, this, data, false).execute(url);

		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			if (isSuccess) {
				try {
					JSONObject json = new JSONObject(result);
					Log.e("Monthly Response", json.toString());
					if (json.getInt("status") == 1) {
						startService(new Intent(MonthlySubscriptionAct.this,
								GetMonthlyUpdate.class));

						mS_remaningTripCount.setText(json.getString("pending_trips"));
						mS_CompletedTrips.setText(json.getString("completed_trip"));
						mS_WalletAmt.setText(json.getString("wallet_balance"));
						mS_Nxtjourney.setText(date_time_fl(json.getString("next_trip_date")));
						mS_PickTime.setText(datetime(json.getString("next_trip_date")));

						SessionSave.saveSession("MonthlyRequest_Status", "1", MonthlySubscriptionAct.this);
						// Here the trip id is read from the reply's trip_id field; the details
						// reply supplies it as next_trip_id instead.
						SessionSave.saveSession("next_trip_id", json.getString("trip_id"), MonthlySubscriptionAct.this);

						alert_view(MonthlySubscriptionAct.this,	"" + getResources().getString(R.string.message),
								"" + json.getString("message"),
								""	+ getResources().getString(R.string.ok),
								"");
						mLeftIcon.setVisibility(View.VISIBLE);
						mBackIcon.setVisibility(View.GONE);
						mSuccessView.setVisibility(View.VISIBLE);
						mMapView.setVisibility(View.GONE);
						mConfirmationView.setVisibility(View.GONE);
						mCalendar_View.setVisibility(View.GONE);
						mSelectDayView.setVisibility(View.GONE);

					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
				}
			}
		}
	}

	/**
	 * Start-up check for an existing plan. Status 1 shows and stores the plan summary, status 2
	 * shows the map and loads the rate card, and a failed request changes nothing.
	 */
	private class MonthlyTripDetails implements APIResult {
		public MonthlyTripDetails(String url, JSONObject data) {

			new Volley_JSON(MonthlySubscriptionAct.this, this, data, false).execute(url);

		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			if (isSuccess) {
				try {
					JSONObject json = new JSONObject(result);
					// If any summary field is missing, the inner catch switches to the map instead
					// of showing a half-filled success panel.
					if (json.getInt("status") == 1) {
						try {
							mLeftIcon.setVisibility(View.VISIBLE);
							mBackIcon.setVisibility(View.GONE);
							mSuccessView.setVisibility(View.VISIBLE);
							mMapView.setVisibility(View.GONE);
							mConfirmationView.setVisibility(View.GONE);
							mCalendar_View.setVisibility(View.GONE);
							mSelectDayView.setVisibility(View.GONE);

							mS_Nxtjourney.setText(date_time_fl(json.getString("next_trip_date")));
							mS_PickTime.setText(datetime(json.getString("next_trip_date")));
							mS_remaningTripCount.setText(json.getString("pending_trips"));
							mS_CompletedTrips.setText(json.getString("completed_trip"));
							mS_WalletAmt.setText(json.getString("wallet_balance"));

							SessionSave.saveSession("MonthlyRequest_Status", "1", MonthlySubscriptionAct.this);
							// The saved trip id is what CancelAlertView later sends to cancel the
							// plan.
							SessionSave.saveSession("next_trip_id", json.getString("next_trip_id"), MonthlySubscriptionAct.this);

							startService(new Intent(MonthlySubscriptionAct.this,	GetMonthlyUpdate.class));
						} catch (Exception e) {
							Log.e("Error", e.toString());
							mMapView.setVisibility(View.VISIBLE);
							mLeftIcon.setVisibility(View.VISIBLE);
							mBackIcon.setVisibility(View.GONE);
							mSuccessView.setVisibility(View.GONE);
							mConfirmationView.setVisibility(View.GONE);
							mCalendar_View.setVisibility(View.GONE);
							mSelectDayView.setVisibility(View.GONE);
						}

					} else if (json.getInt("status") == 2) {
						// With status 2, the update service is stopped and the map is shown so
						// that a new plan can be booked.
						stopService(new Intent(MonthlySubscriptionAct.this,
								GetMonthlyUpdate.class));
						mMapView.setVisibility(View.VISIBLE);
						mLeftIcon.setVisibility(View.VISIBLE);
						mBackIcon.setVisibility(View.GONE);
						mSuccessView.setVisibility(View.GONE);
						mConfirmationView.setVisibility(View.GONE);
						mCalendar_View.setVisibility(View.GONE);
						mSelectDayView.setVisibility(View.GONE);

						try {
							JSONObject j = new JSONObject();
							j.put("company_id", BookTaxiAct.CompanyId);
							j.put("is_monthly", "1");
							Log.e("City_Name",TaxiUtil.City+"---"+BookTaxiAct.CompanyId);
							// GetRatecardm is used here, not GetRatecard, so the rates fill this
							// screen's band labels.
							new GetRatecardm("get_rate_card", j);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					// Unreadable JSON or a missing status also stops the service and shows the
					// map.
					Log.e("Error", e.toString());
					stopService(new Intent(MonthlySubscriptionAct.this,
							GetMonthlyUpdate.class));
					mMapView.setVisibility(View.VISIBLE);
					mLeftIcon.setVisibility(View.VISIBLE);
					mBackIcon.setVisibility(View.GONE);
					mSuccessView.setVisibility(View.GONE);
					mConfirmationView.setVisibility(View.GONE);
					mCalendar_View.setVisibility(View.GONE);
					mSelectDayView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Cancel call. Apart from a status 0 refusal, it stops GetMonthlyUpdate, clears the monthly
	 * session keys and returns to the map.
	 */
	private class CancelTrip implements APIResult {
		public CancelTrip(String url, JSONObject data) {

			new Volley_JSON(MonthlySubscriptionAct.this, this, data, false).execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			// A failed request changes nothing and gives no message, and the plan stays.
			if (isSuccess) {
				try {
					JSONObject json = new JSONObject(result);

					// Status 3 shows the server message in a dialog. Status 0 is a refusal: its
					// message is shown and the plan stays. Every other outcome, including a parse
					// failure, still stops the service, clears the same monthly session keys and
					// returns to the map.
					if (json.getInt("status") == 3) {

						stopService(new Intent(MonthlySubscriptionAct.this,
								GetMonthlyUpdate.class));

						// Shows the server message in the one-button dialog defined above.
						cancel_alert_view(MonthlySubscriptionAct.this,	"Message",
								json.getString("message"), "OK", "");

						// These are the keys cleared for every cancel reply but a refusal. Keep them
						// in step with the else branch and the catch below.
						SessionSave.saveSession("MonthlyRequest_Status","", MonthlySubscriptionAct.this);
						SessionSave.saveSession("next_trip_id", "",MonthlySubscriptionAct.this);
						SessionSave.saveSession("pending_trips","", MonthlySubscriptionAct.this);
						SessionSave.saveSession("next_trip_date","", MonthlySubscriptionAct.this);
						SessionSave.saveSession("completed_trip","", MonthlySubscriptionAct.this);
						SessionSave.saveSession("wallet_balance","", MonthlySubscriptionAct.this);

						mMapView.setVisibility(View.VISIBLE);
						mLeftIcon.setVisibility(View.VISIBLE);
						mBackIcon.setVisibility(View.GONE);
						mSuccessView.setVisibility(View.GONE);
						mConfirmationView.setVisibility(View.GONE);
						mCalendar_View.setVisibility(View.GONE);
						mSelectDayView.setVisibility(View.GONE);
						// This is the only branch that makes the swipe strip visible again.
						viewHorizontalSwipeToRight.setVisibility(View.VISIBLE);

					} else if (json.getInt("status") == 0) {
						alert_view(MonthlySubscriptionAct.this, "Message", json.getString("message"), "OK", "");
					} else {
						// Other statuses show a fixed "Cancelled" toast instead of the server
						// message.
						Toast.makeText(getApplication(), "Cancelled", Toast.LENGTH_LONG).show();
						stopService(new Intent(MonthlySubscriptionAct.this,
								GetMonthlyUpdate.class));
						SessionSave.saveSession("MonthlyRequest_Status","", MonthlySubscriptionAct.this);
						SessionSave.saveSession("next_trip_id", "",MonthlySubscriptionAct.this);
						SessionSave.saveSession("pending_trips","", MonthlySubscriptionAct.this);
						SessionSave.saveSession("next_trip_date","", MonthlySubscriptionAct.this);
						SessionSave.saveSession("completed_trip","", MonthlySubscriptionAct.this);
						SessionSave.saveSession("wallet_balance","", MonthlySubscriptionAct.this);

						mMapView.setVisibility(View.VISIBLE);
						mLeftIcon.setVisibility(View.VISIBLE);
						mBackIcon.setVisibility(View.GONE);
						mSuccessView.setVisibility(View.GONE);
						mConfirmationView.setVisibility(View.GONE);
						mCalendar_View.setVisibility(View.GONE);
						mSelectDayView.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					Log.e("CancellingError", e.toString());
					// The exception text itself is shown to the user as a toast before the same
					// clean-up runs.
					Toast.makeText(getApplication(), e.toString(), Toast.LENGTH_LONG).show();
					stopService(new Intent(MonthlySubscriptionAct.this,	GetMonthlyUpdate.class));
					SessionSave.saveSession("MonthlyRequest_Status", "",MonthlySubscriptionAct.this);
					SessionSave.saveSession("next_trip_id", "",MonthlySubscriptionAct.this);
					SessionSave.saveSession("pending_trips", "",MonthlySubscriptionAct.this);
					SessionSave.saveSession("next_trip_date", "",MonthlySubscriptionAct.this);
					SessionSave.saveSession("completed_trip", "",MonthlySubscriptionAct.this);
					SessionSave.saveSession("wallet_balance", "",MonthlySubscriptionAct.this);

					mMapView.setVisibility(View.VISIBLE);
					mLeftIcon.setVisibility(View.VISIBLE);
					mBackIcon.setVisibility(View.GONE);
					mSuccessView.setVisibility(View.GONE);
					mConfirmationView.setVisibility(View.GONE);
					mCalendar_View.setVisibility(View.GONE);
					mSelectDayView.setVisibility(View.GONE);

				}
			}
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			// Stored in the static field so that onCameraIdle and onRequestPermissionsResult can
			// use it.
			map = googleMap;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// The runtime check applies only from Android 6.0 onward; earlier versions grant
				// permissions at install time.
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
						!=  PackageManager.PERMISSION_GRANTED &&
						ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
								PackageManager.PERMISSION_GRANTED) {
					requestPermission(this,Manifest.permission.ACCESS_FINE_LOCATION);
				}
			}
			// Without either location permission, this call throws a SecurityException. The catch
			// below logs it, so the gesture, listener and camera set-up after it are skipped.
			map.setMyLocationEnabled(true);
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setScrollGesturesEnabled(true);
			map.setOnCameraIdleListener(this);
			map.setOnCameraMoveStartedListener(this);
			// The camera starts at the booking screen's pickup point at zoom 15. The idle callback
			// that follows geocodes it into the pickup field.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(BookTaxiAct.P_latitude, BookTaxiAct.P_longitude), 15));
		} catch (Exception e) {
			Log.e("Error", e.toString());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked, so a grant of fine location triggers the set-up again.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The map set-up ran before the grant, so it runs again once granted.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && map != null) {
			onMapReady(map);
		}
	}

	/**
	 * This is the fallback lookup by address text through the public geocoding web service. It
	 * fills the drop field and coordinates from the first result, and takes the drop city from its
	 * locality.
	 */
	private class getAddressFromGoogleAPI extends AsyncTask<String, Void, String> {
		private String InputAddress;
		private boolean IS_PICKUP;
		/**
		 * IS_PICKUP decides whether the locality sets TaxiUtil.City and the company id, or
		 * TaxiUtil.D_City.
		 */
		private getAddressFromGoogleAPI(String address,boolean IsPickUP) {
			InputAddress = address;
			IS_PICKUP = IsPickUP;
		}
		@Override
		protected String doInBackground(String... urls) {
			String response = "";
			try {
				// The address is URL-encoded as UTF-8 and added to the geocode JSON endpoint under
				// TaxiUtil.GOOGLE_MAPS_URL.
				String googleMapUrl = TaxiUtil.GOOGLE_MAPS_URL + "/maps/api/geocode/json?address="+URLEncoder.encode(InputAddress, "UTF-8") + "&sensor=false";
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(googleMapUrl);
				HttpResponse httpResponse = client.execute(httpGet);
				InputStream content = httpResponse.getEntity().getContent();

				BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
				String s = "";
				// The lines are joined without separators; this does not matter for JSON.
				while ((s = buffer.readLine()) != null) {
					response += s;
				}
				buffer.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Any network or read error returns an empty string, and onPostExecute ignores an
			// empty string, so the drop field keeps its value.
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.equalsIgnoreCase("")) {
				JSONObject object;
				try {
					object = new JSONObject(result);
					JSONArray array = object.getJSONArray("results");
					// Only the first result is used. An empty results array throws, and the catch
					// writes the failure text into the drop field.
					JSONObject firstResult = array.getJSONObject(0);
					double lat = firstResult
							.getJSONObject("geometry").getJSONObject("location")
							.getDouble("lat");
					double lng = firstResult
							.getJSONObject("geometry").getJSONObject("location")
							.getDouble("lng");

					// The field gets the service's formatted address, not the text the user
					// picked.
					mAutoCompleteTxt.setText(firstResult.getString("formatted_address"));
					D_latitude = lat;
					D_longitude = lng;
					JSONArray address_components = firstResult.getJSONArray("address_components");

					for (int i = 0; i < address_components.length(); i++) {
						JSONObject component = address_components.getJSONObject(i);
						String long_name = component.getString("long_name");
						JSONArray mtypes = component.getJSONArray("types");
						// Only the first type listed for each component is compared with
						// "locality".
						String Type = mtypes.getString(0);
						if (!TextUtils.isEmpty(long_name) || long_name != null
								|| long_name.length() > 0 || long_name != "") {
							if (IS_PICKUP) {
								if (Type.equalsIgnoreCase("locality")) {
									TaxiUtil.City = long_name;
									// For a pickup, the locality picks the company id: the four
									// named cities give 1, Bengaluru gives 2, Pune gives 3, and
									// any other city gives 0.
									if (TaxiUtil.City.equalsIgnoreCase("Mumbai")
											|| TaxiUtil.City.equalsIgnoreCase("Mira Bhayandar")
											|| TaxiUtil.City.equalsIgnoreCase("Thane")
											|| TaxiUtil.City.equalsIgnoreCase("Navi Mumbai")) {
										BookTaxiAct.CompanyId = "1";
									} else if (TaxiUtil.City.equalsIgnoreCase("Bengaluru")) {
										BookTaxiAct.CompanyId = "2";
									} else if (TaxiUtil.City.equalsIgnoreCase("Pune")) {
										BookTaxiAct.CompanyId = "3";
									} else {
										BookTaxiAct.CompanyId = "0";
									}
								}
							} else if (Type.equalsIgnoreCase("locality")) {
								TaxiUtil.D_City = long_name;
							}
						}
					}
					// As with a Geocoder hit, the drop is kept only when D_City is one of
					// TaxiUtil.Valid_City.
					if (!Arrays.asList(TaxiUtil.Valid_City).contains(TaxiUtil.D_City)) {
						mAutoCompleteTxt.setText("");
						Toast.makeText(getApplicationContext(),"Please Select Valid Drop Location", Toast.LENGTH_LONG).show();
						mAutoCompleteTxt.setHint(getResources().getText(R.string.adddropoff));
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					Log.e("GoogleAPIError : ", ex.toString());
					// This text is one that the select-time case rejects, so the user must pick
					// another drop before going on.
					mAutoCompleteTxt.setText("Could not find exact location");
				}
			}
		}
	}
	/**
	 * First-choice lookup through the platform Geocoder. It stores the first match's coordinates
	 * and locality in background, and falls back to getAddressFromGoogleAPI when nothing is found.
	 */
	public class getLocationFromAddress extends AsyncTask<String, Void, String> {
		private String InputAddress;
		private boolean IS_PICKUP;
		/**
		 * Start at 0 and are changed only when the Geocoder returns at least one match.
		 */
		private double latitude = 0, longitude = 0;
		public getLocationFromAddress(String strAddress,boolean IsPickUp) {
			this.InputAddress = strAddress;
			this.IS_PICKUP = IsPickUp;
		}
		@Override
		protected String doInBackground(String... params) {
			Geocoder coder = new Geocoder(MonthlySubscriptionAct.this, Locale.getDefault());
			List<Address> address;
			String addressTxt = "";
			try {
				if(Geocoder.isPresent()){
					// Up to five matches are requested, but only the first one is used.
					address = coder.getFromLocationName(InputAddress, 5);

					if (address.size() > 0) {
						Log.e("SearchBox", address.toString());
						latitude = address.get(0).getLatitude();
						longitude = address.get(0).getLongitude();
						// addressTxt is returned only so that onPostExecute can tell a match from
						// no match. The field is later set to InputAddress, not to this text.
						addressTxt = address.get(0).getAddressLine(0) + ", "+ address.get(0).getAddressLine(1) + ", "+ address.get(0).getAddressLine(2);

						if((address.get(0).getLocality() != null) && (address.get(0).getLocality().length() > 0)){
							String city = address.get(0).getLocality();
							// The city is split by IS_PICKUP in the same way as in
							// getAddressFromGoogleAPI.
							if (IS_PICKUP) {
								TaxiUtil.City = city;
								if (TaxiUtil.City.equalsIgnoreCase("Mumbai")
										|| TaxiUtil.City.equalsIgnoreCase("Mira Bhayandar")
										|| TaxiUtil.City.equalsIgnoreCase("Thane")
										|| TaxiUtil.City.equalsIgnoreCase("Navi Mumbai")) {
									BookTaxiAct.CompanyId = "1";
								} else if (TaxiUtil.City.equalsIgnoreCase("Bengaluru")) {
									BookTaxiAct.CompanyId = "2";
								} else if (TaxiUtil.City.equalsIgnoreCase("Pune")) {
									BookTaxiAct.CompanyId = "3";
								} else {
									BookTaxiAct.CompanyId = "0";
								}
							} else {
								TaxiUtil.D_City = city;
							}

						}
						// The drop coordinates are stored for any match, before the city check in
						// onPostExecute runs.
						D_latitude = latitude;
						D_longitude = longitude;
					}
				}
			}
			catch(Exception e){
				Log.e("GeoCodeError",e.toString());
			}
			// An empty string here means no Geocoder, no match, or an exception, and each of these
			// leads to the web fallback.
			return addressTxt;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result==null || result.equalsIgnoreCase("")){
				/*
				 * If the Geocoder gives no address, fall back to the Google geocoding API
				 */
				new getAddressFromGoogleAPI(InputAddress,this.IS_PICKUP).execute();
			}else{
				// A valid drop city puts the picked suggestion text back into the field that the
				// item click had cleared. Otherwise the field stays empty and shows the add-drop
				// hint.
				if (Arrays.asList(TaxiUtil.Valid_City).contains(TaxiUtil.D_City)){
					mAutoCompleteTxt.setText(InputAddress);
				}else{
					Toast.makeText(getApplicationContext(),"Please Select Valid Drop Location", Toast.LENGTH_LONG).show();
					mAutoCompleteTxt.setHint(getResources().getText(R.string.adddropoff));
				}
			}
		}
	}
}
