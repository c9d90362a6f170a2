package com.ixdelio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineConfig;
import com.freshdesk.hotline.HotlineUser;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.SessionSave;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class BookTaxiAct extends MainActivity implements
		GoogleMap.OnCameraIdleListener,
		GoogleMap.OnCameraMoveStartedListener,
		View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

	private static GoogleMap map;
	public static TextView txtSearchTitle;
	public static LinearLayout Marker_view;
	private ImageView header_icon;
	private TextView Title_head, Back_icon, Drp_icon;
	private RelativeLayout upper_view, pickup_drop_view;
	private Button ConfirmAdd_Btn;

	private View viewHorizontalSwipeToRight;
	private int _hour = 0, _min = 0, _date = 0, _month = 0, _year = 0;
	private String _ampm = "AM";
	private int minute;

	private DatePicker _datePicker;
	private TimePicker _timePicker;
	private Button butConfirmTime;
	private Dialog dt_mDialog;
	private TextView txtAlertTime;
	private int selectd_hr;
	private int selectd_mn;

	private String PickupTimeandDate = "";
	private String BuildingName = "";
	private String LandMark = "";
	private TextView slide_icon;
	private EditText land_mark, builnd_no;
	private String ONBACKPRESS = "0";

	private LinearLayout setExactView;
	private TextView C_dropofftime;
	private EditText selected_add;
	private String C_PickupTime = "", C_startDt = "", C_endDt = "";

	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			map = googleMap;
			// On API 23 and above, permission is requested only when neither fine nor coarse
			// location is granted. The map setup below still runs straight away.
			if (Build.VERSION.SDK_INT >= 23) {
				if (ActivityCompat.checkSelfPermission(BookTaxiAct.this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(BookTaxiAct.this,
								Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

					requestPermission(BookTaxiAct.this,
							Manifest.permission.ACCESS_FINE_LOCATION);
				}
			}
			map.getUiSettings().setMyLocationButtonEnabled(false);
			map.setMyLocationEnabled(true);
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setScrollGesturesEnabled(true);
			map.setOnCameraIdleListener(this);
			map.setOnCameraMoveStartedListener(this);

			// A Request_Status of "1" locks all map gestures. Any other value, including an empty
			// one, enables them.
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
			// Every exception in this block ends in the same toast. That includes a
			// SecurityException from setMyLocationEnabled when location permission is missing.
			Log.e("Google Play Error", e.toString());
			ShowToast(BookTaxiAct.this, ""
					+ getResources().getString(R.string.device_not_support_map));
		}
	}

	/**
	 * Lets the user pick a drop time that must fall 1 to 16 whole hours after the pickup. IsOut
	 * also shows the date picker.
	 */
	void EstimateAlertView(boolean IsOut) {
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

		// The drop time is prefilled one hour after the pickup hour stored by hour_min_convert,
		// which is the shortest gap the confirm check accepts.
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

		// Days before today cannot be picked, but today stays selectable.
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
			public void onClick(View arg0) {

				getCurrentDateAndTime();
				int selMin, selHour;
				selMin = _timePicker.getCurrentMinute();
				selHour = _timePicker.getCurrentHour();
				String splitTime = PickupTimeandDate.split(" ")[1];
				String splitHr = splitTime.split(":")[0];
				String splitMin = splitTime.split(":")[1];
				Calendar calenderLocal = Calendar.getInstance();

				// Pickup as minutes since midnight, taken from the second space-separated token of
				// PickupTimeandDate. A value without a space or a colon there throws instead of
				// reaching the checks.
				int diffTotalTime = (Integer.parseInt(splitHr) * 60 + Integer
						.parseInt(splitMin));
				int selTotalTime = (selHour * 60) + selMin;
				int totalHr;
				// A drop time earlier than the pickup time falls on the next day
				if (diffTotalTime > selTotalTime) {
					calenderLocal.add(Calendar.DATE, 1);
					// Crossing midnight adds 1440 minutes. For example, pickup 22:30 is 1350 and
					// drop 01:15 is 75, so 1440 - 1350 + 75 = 165 minutes. Despite its name,
					// totalHr holds minutes.
					totalHr = 1440 - (diffTotalTime) + selTotalTime;
				} else {
					totalHr = selTotalTime - diffTotalTime;
				}

				// Integer division sets the bounds. A 59-minute gap gives 0 and is rejected. 1019
				// minutes (16h59m) gives 16 and passes. 1020 minutes gives 17 and is rejected.
				if (totalHr / 60 < 1) {
					// The picker stays on screen behind the alert, so the user can choose again.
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
					C_startDt = PickupTimeandDate;
					// Without the date picker, the drop date is today, or tomorrow when the drop
					// time wraps past midnight. With it, the drop date comes from the _year,
					// _month and _date fields.
					if (!IsOut)
						C_endDt = new SimpleDateFormat("yyyy-MM-dd")
								.format(calenderLocal.getTime()) + " "
								+ selHour + ":" + selMin + ":00";
					else
						C_endDt = _year + "-" + _month + "-" + _date + " "
								+ _timePicker.getCurrentHour() + ":"
								+ _timePicker.getCurrentMinute() + ":00";

					// Parsing and formatting with the same pattern zero-pads the parts built
					// above, so "9:5:00" becomes "09:05:00". If parsing fails, the result is an
					// empty string.
					C_endDt = convertTo24Hour(C_endDt);
					C_dropofftime.setText(converttime(C_endDt));
					Drp_icon.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Reformats a "yyyy-MM-dd HH:mm:ss" value as 12-hour time, so 21:05 shows as "09:05 PM" with
	 * the locale's marker. Unparsable input gives an empty string.
	 */
	public String converttime(String time) {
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

		// The one-hour buffer is applied before the confirm listener reads the pickers.
		addoneHourbuffer();

		butConfirmTime = (Button) dt_mDialog
				.findViewById(R.id.butConfirmTime);
		butConfirmTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				getCurrentDateAndTime();

				String seletecedString = _year + "/" + _month + "/" + _date
						+ " " + _timePicker.getCurrentHour() + ":"
						+ _timePicker.getCurrentMinute();
				// Only values of 59 or more from MainActivity.time_interval are accepted as a
				// pickup time. Anything lower keeps the picker open and shows an alert.
				if (MainActivity.time_interval(seletecedString) >= 59) {
					// After a pickup time is accepted, the map is locked so the marker position
					// stays fixed.
					map.getUiSettings().setAllGesturesEnabled(false);
					ONBACKPRESS = "1";
					dt_mDialog.dismiss();
					C_PickupTime = ConvertTime(_year + "-" + _month + "-"
							+ _date + " " + _hour + ":" + _min + " " + _ampm);
					hour_min_convert(C_PickupTime);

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
					land_mark.setText(LandMark);
					builnd_no.setText(BuildingName);
					selected_add.setText("" + txtSearchTitle.getText().toString());
					Log.e("PickupTimeandDate", PickupTimeandDate);

				} else {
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

	/**
	 * Turns a 12-hour "hh:mm a" string into 24-hour fields, so "09:30 PM" gives 21 and 30. Null or
	 * unparsable input leaves the previous values in place.
	 */
	public void hour_min_convert(String time) {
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
			// The phone number is always sent with the "+91" country code.
			hlUser.setPhone("+91",
					SessionSave.getSession("Phone", BookTaxiAct.this));
			Hotline.getInstance(getApplicationContext()).updateUser(hlUser);

		} catch (Exception e) {
			// Chat setup failures are only logged, and the screen carries on.
			Log.e("HotLineError", e.toString());
		}
	}

	public void showFav_popup(Context mContext, String loc, String buildno,
			String land_m, boolean isPickup) {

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

				// The index follows the order of the buttons in the group. Only the third button
				// opens the field for a custom title.
				View radioButton = radioGroup.findViewById(checkedId);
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
				// -1 means no button in the group is checked.
				if (radioGroup.getCheckedRadioButtonId() == -1) {
					ShowToastatBottom(
							BookTaxiAct.this,
							getResources().getString(
									R.string.alertd));
				} else {
					// The "other" choice needs a typed title, which is saved trimmed.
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
						// For the other two choices, the favourite's title is the label text of
						// the checked button.
						set_fav(loc, radiobtn.getText().toString().trim(),
								buildno, land_m, isPickup);
					}

				}

			}
		});
	}

	
}
