package com.ixdelio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.ixdelio.interfaces.APIResult;
import com.ixdelio.menu.SlidingMenu;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;
import com.tune.Tune;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BookTaxiAct extends MainActivity implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback {

    /**
     * Static, so shared by every instance. set_fav reads these as the favourite's coordinates.
     */
    public static double P_latitude, P_longitude;
    public static LinearLayout Marker_view;
    private static GoogleMap map;
    private CardView dropoffview;
    private SlidingMenu menu;
    private View viewHorizontalSwipeToRight;
    private DatePickerDialog datePicker;
    private TextView OneWayBtn, ReturnBtn, OutstationBtn, slide_icon;
    public static TextView txtSearchTitle;
    private RelativeLayout pickup_drop_view, map_root_lay, layBottom, upper_view;
    private LinearLayout lay_suggested_location;
    private Button ConfirmAdd_Btn;
    private ImageView header_icon;
    private TextView Title_head;
    private int mYear, mMonth, mDay;
    /**
     * Today's date as the lower bound for the pickers. The month is zero-based, as
     * DatePickerDialog uses it.
     */
    private int pYear, pMonth, pDay;
    /**
     * Values read from the pickers. _month is stored one-based.
     */
    private int _hour = 0, _min = 0, _date = 0, _month = 0, _year = 0;
    private String _ampm = "AM";
    private String BuildingName = "", LandMark = "";
    private TextView P_WalletText, Back_icon;
    private RelativeLayout PaymentView;
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * TripType and OutStationType ("XO" or "XR") are set together by outstationWindow.
     */
    private String TripType = "One Way";
    private String OutStationType = "XO";
    /**
     * Screen state that drives onBackPressed: "0" is the map, "1" is Set Exact Location, "2" is
     * the suggested location list, "3" is Payment Mode and "4" is a step after payment. Back moves
     * 4 to 3, 3 to 1, and 1 or 2 to 0.
     */
    private String ONBACKPRESS = "0";
    private static String waletAmount = "";
    private int hour, minute, chour, cminute, month;
    private DatePicker _datePicker;
    private TimePicker _timePicker;
    private LinearLayout setExactView;
    private ImageView marker_icon;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the current point as a favourite. isPickup chooses which city goes into "notes". The
     * coordinates always come from the static P_latitude/P_longitude, and the drop-off fields are
     * sent empty.
     */
    public void set_fav(String fav_loc, String favTitle, String bld, String lm, boolean isPickup) {
        try {
            String city = "";
            if (isPickup) {
                city = TaxiUtil.City;
            } else {
                city = TaxiUtil.D_City;
            }
            JSONObject j = new JSONObject();
            j.put("passenger_id", SessionSave.getSession("Id", this));
            j.put("p_favourite_place", fav_loc);
            // Id "0" and the edit_favourite endpoint are what this request sends for a new entry.
            // Key names are kept exactly as the server reads them.
            j.put("p_favourite_id", "0");
            j.put("p_fav_latitude", P_latitude);
            j.put("p_fav_longtitute", P_longitude);
            j.put("d_favourite_place", "");
            j.put("d_fav_latitude", "");
            j.put("d_fav_longtitute", "");
            j.put("fav_comments", "");
            j.put("flat_number", lm);
            j.put("building_name", bld);
            j.put("notes", city);
            j.put("p_fav_locationtype", favTitle);
            // The request starts inside the addFavourite constructor, so creating the object is
            // enough.
            new addFavourite("edit_favourite", j);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Presets the time picker to one hour from now, e.g. 14:05 becomes 15:05. HH is the 24-hour
     * field that setCurrentHour expects. Only the time picker is changed, and any exception is
     * only logged.
     */
    public void addoneHourbuffer() {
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
        _hour = _timePicker.getCurrentHour();
        _min = _timePicker.getCurrentMinute();
        _date = _datePicker.getDayOfMonth();
        // Month is zero-based
        _month = _datePicker.getMonth() + 1;
        _year = _datePicker.getYear();
        // ampmValidation overwrites _hour in 12-hour form, so afterwards _hour is 1 to 12 and
        // _ampm holds the half. Examples: 0 gives 12 AM, 12 gives 12 PM and 13 gives 1 PM.
        ampmValidation(_hour);
    }

    /**
     * Writes both _hour and _ampm as side effects and also returns _ampm. Hours 1 to 12 leave
     * _hour unchanged.
     */
    private String ampmValidation(int inputHour) {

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

    /**
     * A failed call or a status other than 1, 2 or 3 shows nothing. JSON errors are only printed.
     */
    public class addFavourite implements APIResult {
        public addFavourite(String url, JSONObject jsonObject) {
            new Volley_JSON(BookTaxiAct.this, addFavourite.this, jsonObject, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            if (isSuccess) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("status") == 1) {
                        ShowToastatBottom(BookTaxiAct.this, json.getString("message"));
                    }
                    if (json.getInt("status") == 2) {
                        ShowToastatBottom(BookTaxiAct.this, json.getString("message"));
                    }
                    if (json.getInt("status") == 3) {
                        ShowToastatBottom(BookTaxiAct.this, json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes the sliding menu if it was left open, and fetches bank details again on every resume.
     * Tune is only called when an instance exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hide_keyboard(this);
        if ((menu != null) && menu.isMenuShowing()) {
            menu.togglee();
        }
        new GetQDBankDetails("bank_name");

        try {
            if (Tune.getInstance() != null) {
                Tune.getInstance().setReferralSources(this);
                Tune.getInstance().measureSession();
            }
        } catch (NullPointerException e) {
            Log.e("Tune Error", e.toString());
        }
    }

    /**
     * Submitting with nothing selected keeps the dialog open and shows a toast. out_return sets
     * "XR" and any other choice sets "XO". Both set TripType to "Outstation", show the drop-off
     * view and dismiss the dialog before opening the timer.
     */
    public void outstationWindow() {
        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View alert_view = factory.inflate(R.layout.outstationpopup, null);
        FontHelper.applyFont(BookTaxiAct.this, alert_view.findViewById(R.id.out_popup), "DroidSans.ttf");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alert_view);
        final AlertDialog al = builder.create();
        al.setCancelable(true);
        al.show();
        TextView headertxt = (TextView) alert_view.findViewById(R.id.headertext);
        headertxt.setTypeface(Typeface.DEFAULT_BOLD);
        final RadioButton button = (RadioButton) alert_view.findViewById(R.id.out_return);
        final RadioGroup radioGroup = (RadioGroup) alert_view.findViewById(R.id.out_group);
        final Button submit = (Button) alert_view.findViewById(R.id.select_out);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    al.show();
                    ShowToast(BookTaxiAct.this, "Please select trip type");
                } else {
                    if (radioGroup.getCheckedRadioButtonId() == R.id.out_return) {
                        dropoffview.setVisibility(View.VISIBLE);
                        OutStationType = "XR";
                        TripType = "Outstation";
                        OneWayBtn.setBackgroundResource(R.drawable.onewy_rect_btn_black);
                        ReturnBtn.setBackgroundResource(R.color.myblack);
                        OutstationBtn.setBackgroundResource(R.drawable.outs_rect_blue);
                        al.dismiss();
                        select_timer();
                    } else {
                        dropoffview.setVisibility(View.VISIBLE);
                        TripType = "Outstation";
                        OutStationType = "XO";
                        OneWayBtn.setBackgroundResource(R.drawable.onewy_rect_btn_black);
                        ReturnBtn.setBackgroundResource(R.color.myblack);
                        OutstationBtn.setBackgroundResource(R.drawable.outs_rect_blue);
                        al.dismiss();
                        select_timer();
                    }
                }
            }
        });
    }

    public void CancelAlertView(String titel, final String message) {
        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View alert_view = factory.inflate(R.layout.alertimage_popup, null);
        FontHelper.applyFont(this, alert_view.findViewById(R.id.alert_view), "DroidSans.ttf");
        AlertDialog.Builder builder = new AlertDialog.Builder(BookTaxiAct.this);
        builder.setView(alert_view);
        final AlertDialog al = builder.create();
        al.setCancelable(true);
        al.show();
        final TextView tit = (TextView) alert_view.findViewById(R.id.title_text);
        final TextView msg = (TextView) alert_view.findViewById(R.id.message_text);
        final Button submit = (Button) alert_view.findViewById(R.id.button_success);
        Button cancel = (Button) alert_view.findViewById(R.id.button_failure);
        tit.setText(titel);
        msg.setText(message);
        // Cancels the trip whose id is stored in the session under "Pass_Tripid".
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                al.dismiss();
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
                al.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Id 1111 builds the time dialog from the current clock and 2222 builds the date dialog
     * bounded by the p-date. Any other id returns null. With showDialog the platform keeps the
     * dialog it created, so these values are read the first time each id is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Calendar cal = Calendar.getInstance();
        AlertDialog dialog = null;
        switch (id) {
            case 1111:
                hour = cal.get(Calendar.HOUR_OF_DAY);
                minute = cal.get(Calendar.MINUTE);
                dialog = timeSet(hour, minute);
                break;
            case 2222:
                datePicker = customPicker(pYear, pMonth, pDay);
                dialog = datePicker;
                break;
        }
        return dialog;
    }

    private DatePickerDialog customPicker(int Year, int Month, int Day) {
        mYear = Year;
        mMonth = Month;
        mDay = Day;
        // Keeps the chosen date between today (pYear/pMonth/pDay) and the same day one year later.
        // Most out-of-range picks snap back to today. A year beyond next year snaps to today's
        // month and day next year. Example: with today as day 10 of month 5, picking day 9 of
        // month 5 this year, or day 11 of month 5 next year, resets the picker to today.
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

    /**
     * month stores pMonth + 1 in a field before the dialog is built.
     */
    public TimePickerDialog timeSet(int hour, int minute) {
        chour = hour;
        cminute = minute;
        month = pMonth + 1;
        TimePickerDialog time_dialog = new TimePickerDialog(this, timePickerListener, hour, minute, false) {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                super.onTimeChanged(view, hourOfDay, minute);
                try {
                    // When the selected date is today, a time earlier than the current hour and
                    // minute is pushed back up to it. The lambda parameter minute shadows the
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

    /**
     * Despite the name, this opens the time dialog (id 1111).
     */
    protected void updateDate() {
        showDialog(1111);
    }

    /**
     * Converts 24-hour input to 12-hour with a padded minute. Examples: 0:05 gives "12:05 AM" and
     * 13:07 gives "1:07 PM".
     */
    public void updateTimer(int hours, int mins, int day, int month, int year) {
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
        // Takes this activity out of the shared TaxiUtil.mActivitylist before teardown so the list
        // holds no destroyed instance.
        TaxiUtil.mActivitylist.remove(BookTaxiAct.this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // While a request is in progress (Request_Status "1"), only the base state "0" reacts to
        // back; any other ONBACKPRESS value makes the press do nothing.
        if (SessionSave.getSession("Request_Status", BookTaxiAct.this).equalsIgnoreCase("1")) {
            if (ONBACKPRESS.equals("0")) {
                map.getUiSettings().setAllGesturesEnabled(true);
                if (menu.isMenuShowing()) {
                    menu.toggle(true);
                } else {
                    viewHorizontalSwipeToRight.setVisibility(View.VISIBLE);
                    // A second press within 2000 ms sends the user to the home screen and then
                    // finishes this activity. The first press only arms the flag.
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

                    // Disarms the double-press flag after 2 seconds, so a later press starts over.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }
            }
        } else {
            // Outside an active request, every back press clears the promo code, whichever screen
            // is showing.
            TaxiUtil.setPromoCode("");
            if (ONBACKPRESS.equals("1")) {
                // Leaving Set Exact Location drops the entered building name and landmark, and
                // restores the map view and its gestures.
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
                txtSearchTitle.setText("" + TaxiUtil.pAddress);
            } else if (ONBACKPRESS.equals("3")) {
                // From Payment Mode, back returns to Set Exact Location, so its views are shown
                // again here.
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
                // Goes back to Payment Mode and refreshes the wallet line with the session
                // currency and the stored amount.
                ONBACKPRESS = "3";
                Title_head.setVisibility(View.VISIBLE);
                PaymentView.setVisibility(View.VISIBLE);
                viewHorizontalSwipeToRight.setVisibility(View.GONE);
                map_root_lay.setVisibility(View.GONE);
                Back_icon.setVisibility(View.VISIBLE);
                Title_head.setText("Payment Mode");
                layBottom.setVisibility(View.GONE);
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

}
