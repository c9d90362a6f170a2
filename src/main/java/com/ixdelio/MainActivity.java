/*
 * Abstract base of the app's screens. onCreate stores the saved bundle and the app version, sets
 * the layout from setLayout() and only then calls Initialize(), so views are already inflated when
 * a screen looks them up. The rest is shared helpers: dialogs built on the alert_view layout, a
 * loading dialog cleared on pause and destroy, dialer and mail intents, side-menu routing in
 * ClickMethod, date conversions, validation and image decoding. Request classes post JSON through
 * Volley_JSON and get the reply in getResult. alertView_with_activity reads TaxiUtil.mActivitylist
 * to find a live screen when it is called from a non-Activity context. getCity reverse-geocodes
 * off the main thread and writes TaxiUtil.mCompany_id.
 */
package com.ixdelio;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.ixdelio.gcm.MyGcmRegistrationService;
import com.ixdelio.interfaces.APIResult;
import com.ixdelio.service.GetRideUpdate;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.service.Volley_JSON_No_ProgressBar;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.NetworkStatus;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base of every screen: sets the screen's layout and calls Initialize(), and holds the shared
 * alerts, toasts, side-menu actions, requests and helpers the screens call.
 */
public abstract class MainActivity extends AppCompatActivity {

    /** The bundle onCreate received; read by the screens at the start of Initialize(). */
    public Bundle BsavedInstanceState;
    /** The last alert shown by alert_view / alertWindow; screens also put their own alerts here. */
    public Dialog alertmDialog;
    /** Confirm and popup dialogs (logout, coupon); screens also use it for their own popups. */
    public Dialog mDialog;
    /**
     * At most one loading dialog at a time. hideLoading nulls the field, so the next showLoading
     * builds a fresh dialog.
     */
    private Dialog mLoadingDialog;
    /**
     * Kept so GPSModeAlert can avoid stacking a second alert and close the first, and so onDestroy
     * can dismiss it.
     */
    private Dialog mGpsModeDialog;

    /**
     * Every requestPermission call uses this one code, so results cannot be told apart by request
     * code.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    /** Validation kinds for validations(...). */
    public enum ValidateAction {
        isValidFirstname, isValidMail, isValueNULL
    }

    /**
     * Name fields: lets letters and spaces through and drops every other character.
     */
    public InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean changed = false;
            // Example: pasting "Ann3 B" gives "Ann B". Typing a single "x" changes nothing, so
            // null is returned and the text stays as typed.
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isLetter(c) || Character.isSpaceChar(c)) {
                    kept.append(c);
                } else {
                    changed = true;
                }
            }
            // null keeps the input as typed.
            return changed ? kept.toString() : null;
        }
    };

    /** The layout id of the screen, set as content view before Initialize() runs. */
    public abstract int setLayout();

    /** Looks up the views, sets the listeners and sends the first requests of the screen. */
    public abstract void Initialize();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for screens that need the saved state inside Initialize, which takes no parameter.
        BsavedInstanceState = savedInstanceState;
        try {
            // The side menu and About show the installed version (session "app_version").
            SessionSave.saveSession("app_version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName, this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The layout must be set before Initialize, because findViewById returns null while no
        // content view is set.
        setContentView(setLayout());
        // Called once, from onCreate only; a screen that is recreated runs Initialize again with
        // the new bundle.
        Initialize();
    }

    @Override
    protected void onPause() {
        // showLoading is called right before startActivity / finish and nothing hides it, so it
        // goes when the screen leaves the foreground.
        hideLoading();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dialogs owned by this base are dismissed here so none is left attached to a destroyed
        // window.
        hideLoading();
        if (mGpsModeDialog != null && mGpsModeDialog.isShowing()) {
            mGpsModeDialog.dismiss();
        }
        super.onDestroy();
    }

    // ################## ALERTS AND MESSAGES ##################

    /**
     * Alert with a title, a message and an OK button that dismisses it. An empty or null
     * failure_txt hides the second button; otherwise it also dismisses.
     */
    public void alert_view(Context mContext, String title, String message, String success_txt, String failure_txt) {
        try {
            View view = View.inflate(mContext, R.layout.alert_view, null);
            // Each call builds a new dialog and stores it in alertmDialog; an alert already
            // showing is not closed.
            alertmDialog = new Dialog(mContext, R.style.dialogwinddow);
            alertmDialog.setContentView(view);
            alertmDialog.setCancelable(true);
            FontHelper.applyFont(mContext, alertmDialog.findViewById(R.id.alert_id), "DroidSans.ttf");

            TextView title_text = (TextView) alertmDialog.findViewById(R.id.title_text);
            TextView message_text = (TextView) alertmDialog.findViewById(R.id.message_text);
            Button button_success = (Button) alertmDialog.findViewById(R.id.button_success);
            Button button_failure = (Button) alertmDialog.findViewById(R.id.button_failure);
            title_text.setText(title);
            message_text.setText(message);
            button_success.setText(success_txt);
            if (failure_txt == null || failure_txt.length() == 0) {
                button_failure.setVisibility(View.GONE);
            } else {
                button_failure.setVisibility(View.VISIBLE);
                button_failure.setText(failure_txt);
            }
            // The listeners capture this dialog rather than the field, so a later alert
            // reassigning alertmDialog does not change which dialog these buttons close.
            final Dialog dialog = alertmDialog;
            button_success.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            button_failure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            alertmDialog.show();
        } catch (Exception e) {
            // Any failure while building or showing the alert is only printed, and the caller gets
            // no sign of it.
            e.printStackTrace();
        }
    }

    /**
     * The same alert as alert_view (used for the sign-up reply message).
     */
    public void alertWindow(Context mContext, String title, String message, String success_txt, String failure_txt) {
        alert_view(mContext, title, message, success_txt, failure_txt);
    }

    /**
     * Alert that also works from a Service or another non-Activity context: it is shown on the
     * given Activity, else on the newest live screen of TaxiUtil.mActivitylist, else as a toast.
     */
    public static void alertView_with_activity(Context mContext, String title, String message, String button) {
        Activity activity = null;
        // An Activity passed in is used directly, even if it is finishing; the check after the
        // search then falls back to a toast.
        if (mContext instanceof Activity) {
            activity = (Activity) mContext;
        } else if (TaxiUtil.mActivitylist != null) {
            // The list is searched from the end, so the most recently added screen that is not
            // finishing is chosen. Entries that are not Activities are skipped.
            for (int i = TaxiUtil.mActivitylist.size() - 1; i >= 0; i--) {
                Object item = TaxiUtil.mActivitylist.get(i);
                if (item instanceof Activity && !((Activity) item).isFinishing()) {
                    activity = (Activity) item;
                    break;
                }
            }
        }
        if (activity == null || activity.isFinishing()) {
            // The application context keeps the toast independent of any screen, since no usable
            // screen was found.
            Toast.makeText(mContext.getApplicationContext(), title + " : " + message, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            View view = View.inflate(activity, R.layout.alert_view, null);
            final Dialog dialog = new Dialog(activity, R.style.dialogwinddow);
            dialog.setContentView(view);
            // Unlike alert_view, this alert cannot be cancelled: only its button closes it.
            dialog.setCancelable(false);
            FontHelper.applyFont(activity, dialog.findViewById(R.id.alert_id), "DroidSans.ttf");
            TextView title_text = (TextView) dialog.findViewById(R.id.title_text);
            TextView message_text = (TextView) dialog.findViewById(R.id.message_text);
            Button button_success = (Button) dialog.findViewById(R.id.button_success);
            Button button_failure = (Button) dialog.findViewById(R.id.button_failure);
            button_failure.setVisibility(View.GONE);
            title_text.setText(title);
            message_text.setText(message);
            button_success.setText(button);
            button_success.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            // If the dialog cannot be built or shown, the same text is still given as a toast.
            Toast.makeText(mContext.getApplicationContext(), title + " : " + message, Toast.LENGTH_LONG).show();
        }
    }

    public void ShowToast(Context contxt, String str) {
        Toast.makeText(contxt, str, Toast.LENGTH_SHORT).show();
    }

    public void ShowToastatBottom(Context contxt, String str) {
        Toast toast = Toast.makeText(contxt, str, Toast.LENGTH_SHORT);
        // The toast is placed at the bottom centre, lifted 100 pixels from the edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }

    /**
     * Progress dialog shown while the next screen opens; dismissed in onPause / onDestroy.
     */
    public void showLoading(Context context) {
        try {
            // A second call while the dialog is showing returns at once, so repeated calls give
            // one dialog.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                return;
            }
            View view = View.inflate(context, R.layout.progress_bar, null);
            mLoadingDialog = new Dialog(context, R.style.NewDialog);
            mLoadingDialog.setContentView(view);
            // Not cancelable, so only hideLoading, from onPause or onDestroy, removes it.
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The field is cleared even if dismiss threw, so a broken dialog is never reused.
        mLoadingDialog = null;
    }

    /** Hides the soft keyboard of the given screen. */
    public void hide_keyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            // With no focused view, the decor view's window token is used, which still hides the
            // keyboard of this window.
            if (view == null) {
                view = activity.getWindow().getDecorView();
            }
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ################## CALLS, ACCOUNT AND MENU ##################

    /**
     * To call admin Number: opens the dialer with the customer care number stored at sign-in
     * (session "customer_care_no").
     */
    public void CallCustomerCare(Context context) {
        dial(context, SessionSave.getSession("customer_care_no", context));
    }

    /** Opens the dialer with the driver's phone number. */
    public void CallDriver(Context context, String phone) {
        dial(context, phone);
    }

    private void dial(Context context, String phone) {
        // A null phone gives a bare "tel:", so the dialer opens with no number filled in.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone.trim())));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Devices with no app for ACTION_DIAL get a toast instead of a crash.
            ShowToast(context, "No phone app found in this device");
        }
    }

    /**
     * Refreshes the wallet balance (bank_name) like the booking screen does: the balance goes to
     * session "wallet_amount" (shown by the side menu) and the minimum to "min_balance".
     */
    public void getWalletAmount(Context context) {
        try {
            JSONObject j = new JSONObject();
            j.put("passenger_id", SessionSave.getSession("Id", context));
            // The reply is handled by GetWalletAmount, which keeps the same context for the
            // session writes.
            new Volley_JSON_No_ProgressBar(context, new GetWalletAmount(context), j, false).execute("bank_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class GetWalletAmount implements APIResult {
        private final Context mContext;

        GetWalletAmount(Context context) {
            mContext = context;
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    JSONObject jobject = new JSONObject(result);
                    // Any other status leaves both stored values as they were, and nothing is
                    // shown.
                    if (jobject.getInt("status") == 1) {
                        String walletAmount = jobject.getString("wallet_amount");
                        SessionSave.saveSession("wallet_amount", walletAmount, mContext);
                        SessionSave.saveSession("min_balance", jobject.getString("min_balance"), mContext);
                        // The side menu of this screen shows the new balance at once.
                        View walletView = findViewById(R.id.wallet_amt);
                        if (walletView instanceof TextView) {
                            ((TextView) walletView).setText(getResources().getString(R.string.rs_s) + " " + walletAmount);
                        }
                    }
                } else {
                    // When isSuccess is false, the failure text is shown as a toast.
                    ShowToast(mContext, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Coupon dialog: the typed code is kept with TaxiUtil.setPromoCode and sent as promo_code by
     * the next savebooking / monthly_booking, where the server checks it.
     */
    public void GetPromoCode(final Context context) {
        try {
            // Reuses the forgot_popup layout, with its title, hint and buttons relabelled for
            // coupons.
            View view = View.inflate(context, R.layout.forgot_popup, null);
            final Dialog promoDialog = new Dialog(context, R.style.dialogwinddow);
            // Also stored in mDialog, so a screen can reach the popup that is currently open.
            mDialog = promoDialog;
            promoDialog.setContentView(view);
            promoDialog.setCancelable(true);
            FontHelper.applyFont(context, promoDialog.findViewById(R.id.inner_content), "DroidSans.ttf");
            TextView titleTxt = (TextView) promoDialog.findViewById(R.id.f_textview);
            final EditText codeEdt = (EditText) promoDialog.findViewById(R.id.forgotmail);
            Button applyBtn = (Button) promoDialog.findViewById(R.id.okbtn);
            Button cancelBtn = (Button) promoDialog.findViewById(R.id.cancelbtn);
            titleTxt.setText("Apply Coupon");
            codeEdt.setHint("Enter coupon code");
            // The caps flag only sets the keyboard; lowercase text that is typed or pasted is kept
            // as it is.
            codeEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            applyBtn.setText("Apply");
            cancelBtn.setText("Cancel");
            applyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = codeEdt.getText().toString().trim();
                    // The text is trimmed, so "  SAVE10 " is kept as "SAVE10", and a blank entry
                    // only shows a toast and leaves the popup open.
                    if (code.length() == 0) {
                        ShowToast(context, "Please enter the coupon code");
                    } else {
                        TaxiUtil.setPromoCode(code);
                        promoDialog.dismiss();
                        ShowToast(context, "Coupon " + code + " will be applied to your booking");
                    }
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promoDialog.dismiss();
                }
            });
            promoDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logout confirm popup. While a trip is booked (Request_Status not empty) only a dismiss
     * button shows; on OK the background services stop and passenger_logout is sent.
     */
    public void logout(final Context context) {
        try {
            View view = View.inflate(context, R.layout.alertimage_popup, null);
            final Dialog logoutDialog = new Dialog(context, R.style.dialogwinddow);
            mDialog = logoutDialog;
            logoutDialog.setContentView(view);
            logoutDialog.setCancelable(false);
            // The popup is shown before its texts are set; they are filled in immediately
            // afterwards.
            logoutDialog.show();
            FontHelper.applyFont(context, logoutDialog.findViewById(R.id.alert_id), "DroidSans.ttf");
            TextView tital_txt = (TextView) logoutDialog.findViewById(R.id.title_text);
            TextView msg_txt = (TextView) logoutDialog.findViewById(R.id.message_text);
            Button ok = (Button) logoutDialog.findViewById(R.id.button_success);
            Button canceal = (Button) logoutDialog.findViewById(R.id.button_failure);
            tital_txt.setText("" + getResources().getString(R.string.message));
            // An empty Request_Status means no trip. Any other value, e.g. "2" during a trip,
            // hides OK, so the only button left closes the popup.
            if (!SessionSave.getSession("Request_Status", context).equalsIgnoreCase("")) {
                ok.setVisibility(View.GONE);
                msg_txt.setText("" + getResources().getString(R.string.bookedtaxi));
                canceal.setText("OK");
            } else {
                ok.setVisibility(View.VISIBLE);
                msg_txt.setText("" + getResources().getString(R.string.confirmlogout));
                canceal.setText("" + getResources().getString(R.string.no));
            }
            ok.setText("" + getResources().getString(R.string.ok));
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        logoutDialog.dismiss();
                        JSONObject j = new JSONObject();
                        j.put("id", SessionSave.getSession("Id", context));
                        // Background services are stopped before the logout request is sent.
                        context.stopService(new Intent(context, MyGcmRegistrationService.class));
                        context.stopService(new Intent(context, GetRideUpdate.class));
                        // The request runs on its own; Facebook sign-out follows at once without
                        // waiting for the reply.
                        new TaxiUtil.Logout("passenger_logout", context, j);
                        fbLogout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            canceal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutDialog.dismiss();
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /** Signs out of Facebook. */
    public void fbLogout() {
        try {
            // Called on every confirmed logout, including for accounts that never used Facebook.
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            Log.e("FB Logout", e.toString());
        }
    }

    /**
     * Side-menu entries (android:onClick="ClickMethod" in sliderlay) for the screens that do not
     * handle them themselves: each entry opens its screen and closes this one; during a trip
     * (Request_Status "2") Get taxi and Monthly booking open the trip screen.
     */
    public void ClickMethod(View v) {
        // Read once per click. Only "2" counts as a trip here, while logout treats any non-empty
        // value as booked.
        boolean inTrip = SessionSave.getSession("Request_Status", this).equalsIgnoreCase("2");
        switch (v.getId()) {
            case R.id.menu_me:
                openMenuScreen(ProfileAct.class, false);
                break;
            case R.id.menu_gettaxi:
                // During a trip, Get taxi opens OnGoingTripClass instead of the booking screen.
                openMenuScreen(inTrip ? OnGoingTripClass.class : BookTaxiAct.class, false);
                break;
            case R.id.menu_monthlyBooking:
                // Monthly booking is the only entry that shows the loading dialog while its screen
                // opens.
                openMenuScreen(inTrip ? OnGoingTripClass.class : MonthlySubscriptionAct.class, true);
                break;
            case R.id.menu_fare:
                openMenuScreen(RateCardAct.class, false);
                break;
            case R.id.menu_history:
                openMenuScreen(TripHistoryAct.class, false);
                break;
            case R.id.menu_qd_money:
                openMenuScreen(QDMoneyAct.class, false);
                break;
            case R.id.menu_invite_people:
                openMenuScreen(InvitePeopleAct.class, false);
                break;
            case R.id.menu_call_support:
                openMenuScreen(CallAndReportissue.class, false);
                break;
            case R.id.menu_about:
                openMenuScreen(AboutAct.class, false);
                break;
            case R.id.menu_logout:
                try {
                    // Logout opens its confirm popup and keeps this screen open, unlike the other
                    // entries.
                    logout(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void openMenuScreen(Class<?> screen, boolean withLoading) {
        // The entry of the screen already showing opens nothing.
        if (screen == getClass()) {
            return;
        }
        if (withLoading) {
            // The dialog is hidden again by onPause once the new screen covers this one.
            showLoading(this);
        }
        startActivity(new Intent(this, screen));
        // This screen closes, so Back from the opened screen does not return to it.
        finish();
    }

    /**
     * Report an issue: a mail to the admin address. The support screen gives its own version.
     */
    public void showReportIssue() {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("mailto:" + SessionSave.getSession("AdminMail", this)));
            // The subject is the app name followed by " FEEDBACK".
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " FEEDBACK");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ShowToast(this, "No mail app found in this device");
        }
    }

    /** Applies the app's language (English) to the resources; called before setContentView. */
    public void setLocale() {
        Resources res = getResources();
        // The configuration is copied first, so the change reaches the resources only through
        // updateConfiguration.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(new Locale("en"));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    // ################## PERMISSIONS AND LOCATION ##################

    public void requestPermission(Activity activity, String permission) {
        // The result arrives in the Activity's onRequestPermissionsResult under
        // PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    public static boolean checkPermission_phone(Context context, String permission) {
        // True only when the permission is already granted; it never prompts the user.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when the GPS provider is switched on. */
    public boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS off.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isOnline() {
        return NetworkStatus.isOnline(this);
    }

    /**
     * Asks the user to set the location mode to high accuracy when no usable position is
     * known (show true); show false closes that alert.
     */
    public void GPSModeAlert(final Context mContext, boolean show) {
        try {
            // A call with show false only dismisses; nothing is built.
            if (!show) {
                if (mGpsModeDialog != null && mGpsModeDialog.isShowing()) {
                    mGpsModeDialog.dismiss();
                }
                return;
            }
            // While the alert is showing, further calls return, so the alert never stacks.
            if (mGpsModeDialog != null && mGpsModeDialog.isShowing()) {
                return;
            }
            View view = View.inflate(mContext, R.layout.alert_view, null);
            final Dialog dialog = new Dialog(mContext, R.style.dialogwinddow);
            mGpsModeDialog = dialog;
            dialog.setContentView(view);
            dialog.setCancelable(true);
            FontHelper.applyFont(mContext, dialog.findViewById(R.id.alert_id), "DroidSans.ttf");
            TextView title_text = (TextView) dialog.findViewById(R.id.title_text);
            TextView message_text = (TextView) dialog.findViewById(R.id.message_text);
            Button button_success = (Button) dialog.findViewById(R.id.button_success);
            Button button_failure = (Button) dialog.findViewById(R.id.button_failure);
            button_failure.setVisibility(View.GONE);
            title_text.setText("" + mContext.getResources().getString(R.string.message));
            message_text.setText("Your location could not be found. Please set the location mode to High accuracy.");
            button_success.setText("" + mContext.getResources().getString(R.string.enable));
            button_success.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, then the location settings screen opens.
                    dialog.dismiss();
                    mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ################## DATE AND TIME ##################

    /** Minutes from now to a "yyyy/M/d H:m" time (negative when it has passed). */
    public static long time_interval(String dateTime) {
        try {
            Date selected = new SimpleDateFormat("yyyy/M/d H:m", Locale.ENGLISH).parse(dateTime);
            // Example: a time 90 minutes and 30 seconds ahead gives 5,430,000 ms divided by
            // 60,000, which is 90. The integer division drops the seconds, so a time 30 seconds in
            // the past gives 0.
            return (selected.getTime() - System.currentTimeMillis()) / (60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable text also gives 0, the same value as a time within the current minute.
            return 0;
        }
    }

    /** "yyyy-M-d h:m a" to the time "hh:mm a". */
    public String ConvertTime(String dateTime) {
        // Example: a time part "4:7 PM" becomes "04:07 PM"; the output follows the device
        // language.
        return convert(dateTime, "yyyy-M-d h:m a", "hh:mm a", Locale.getDefault());
    }

    /** "yyyy-M-d h:m a" to "yyyy-MM-dd HH:mm:ss", the form sent as pickup_time. */
    public String ConvertDate(String dateTime) {
        // Output uses English digits so the server always gets the same form; the time part "4:7
        // PM" becomes "16:07:00".
        return convert(dateTime, "yyyy-M-d h:m a", "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    /** A server date and time ("yyyy-MM-dd HH:mm:ss") for display. */
    public String date_time(String dateTime) {
        return convert(dateTime, SERVER_FORMAT, "dd MMM yyyy, hh:mm a", Locale.getDefault());
    }

    /** The date part of a server date and time. */
    public String date_time_fl(String dateTime) {
        return convert(dateTime, SERVER_FORMAT, "dd MMM yyyy", Locale.getDefault());
    }

    /** The time part of a server date and time. */
    public String datetime(String dateTime) {
        return convert(dateTime, SERVER_FORMAT, "hh:mm a", Locale.getDefault());
    }

    /** A server date and time for the trip lists. */
    public static String date_time_conv(String dateTime) {
        // Static, so adapters and classes without a screen instance can use it.
        return convert(dateTime, SERVER_FORMAT, "dd MMM yyyy, hh:mm a", Locale.getDefault());
    }

    /** Epoch milliseconds in the given pattern. */
    public String getDate(long milliSeconds, String dateFormat) {
        // English locale keeps the digits and month names the same on every device.
        return new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(new Date(milliSeconds));
    }

    /**
     * A compile-time constant, so the methods above it can use it despite coming first.
     */
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Re-formats a date text; a text that does not parse is returned as it is. */
    private static String convert(String value, String from, String to, Locale toLocale) {
        // A null value gives "", so callers can set the result on a TextView directly.
        if (value == null) {
            return "";
        }
        try {
            // Input is always parsed in English, so month names and AM/PM match whatever the
            // device language is.
            Date date = new SimpleDateFormat(from, Locale.ENGLISH).parse(value.trim());
            return new SimpleDateFormat(to, toLocale).format(date);
        } catch (ParseException e) {
            Log.e("Date format", value + " : " + e.toString());
            // The unparsed input is returned, so an unexpected format is still shown as the server
            // sent it.
            return value;
        }
    }

    /**
     * The driver's date of birth ("yyyy-MM-dd" or "dd-MM-yyyy"; a plain number is taken as years)
     * as {year, month, day}; null when it cannot be read.
     */
    public int[] ageConvert(String age) {
        try {
            // Splits on runs of non-digits, so "yyyy-MM-dd" and "dd/MM/yyyy" texts both give three
            // parts.
            String[] parts = age.trim().split("[^0-9]+");
            if (parts.length >= 3) {
                int first = Integer.parseInt(parts[0]);
                int second = Integer.parseInt(parts[1]);
                int third = Integer.parseInt(parts[2]);
                // A four-digit first part means year first; any other length is read as day first
                // with the year last.
                if (parts[0].length() == 4) {
                    return new int[]{first, second, third};
                }
                return new int[]{third, second, first};
            }
            Calendar now = Calendar.getInstance();
            // A single number such as "30" gives this year minus 30, with today's month and day,
            // so getAge then returns "30".
            return new int[]{now.get(Calendar.YEAR) - Integer.parseInt(parts[0]),
                    now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
        } catch (Exception e) {
            Log.e("Age", age + " : " + e.toString());
            // Null input, or text with no digits, ends here: parsing throws and null is returned,
            // so callers must check for null.
            return null;
        }
    }

    /** Age in full years today of someone born on year / month / day. */
    public String getAge(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        int thisMonth = today.get(Calendar.MONTH) + 1;
        // Example: born in month 6 on day 20, with today month 6 day 10. The birthday has not come
        // yet this year, so one year is taken off.
        if (thisMonth < month || (thisMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return String.valueOf(age);
    }

    // ################## VALIDATION ##################

    public boolean validdmail(String email) {
        // The address is trimmed before matching, so surrounding spaces do not fail it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** Checks a value by kind and shows the alert for it when it fails. */
    public boolean validations(ValidateAction action, Context context, String value) {
        String message = null;
        // Whitespace-only text counts as empty for every kind.
        boolean empty = value == null || value.trim().length() == 0;
        switch (action) {
            case isValidFirstname:
                if (empty) {
                    message = getResources().getString(R.string.enter_the_first_name);
                }
                break;
            case isValidMail:
                if (empty || !validdmail(value)) {
                    message = getResources().getString(R.string.enter_the_valid_email);
                }
                break;
            case isValueNULL:
                if (empty) {
                    message = getResources().getString(R.string.enter_values);
                }
                break;
            default:
                break;
        }
        // At most one alert is shown, via alert_view, and false is returned so the caller can
        // stop.
        if (message != null) {
            alert_view(context, "" + getResources().getString(R.string.message), message,
                    "" + getResources().getString(R.string.ok), "");
            return false;
        }
        return true;
    }

    // ################## IMAGES ##################

    /** File path of a picked (content://) or taken (file://) image. */
    public String getRealPathFromURI(String contentURI) {
        Uri uri = Uri.parse(contentURI);
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(scheme)) {
            Cursor cursor = null;
            try {
                // Asks the content resolver for the MediaStore DATA column of the picked image.
                cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0 && cursor.getString(index) != null) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                Log.e("Image path", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // If the column is missing or null, or the query fails, the URI's own path is
            // returned.
            return uri.getPath();
        }
        // Any other scheme, or none, returns the input text unchanged.
        return contentURI;
    }

    /** Decodes an image file scaled down to about 512 px on its shorter side. */
    public Bitmap decodeImageFile(File f) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size, without allocating pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), bounds);
            final int REQUIRED_SIZE = 512;
            int scale = 1;
            // Example: 3000 by 2000 gives scale 2, because 3000/2/2 = 750 but 2000/2/2 = 500 is
            // below 512. The image is decoded at 1500 by 1000.
            while (bounds.outWidth / scale / 2 >= REQUIRED_SIZE && bounds.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        } catch (Exception e) {
            Log.e("Decode image", e.toString());
            // Any exception gives null, so callers must check before using the bitmap.
            return null;
        }
    }

    // ################## REQUESTS ##################

    /**
     * Sends an edited favourite (edit_favourite), shows the server message and reloads the
     * favourites list of the booking screen.
     */
    public static class UpdateFav implements APIResult {
        private final Context mContext;

        public UpdateFav(String url, JSONObject data, Context context) {
            mContext = context;
            // The constructor sends the request; the reply comes to getResult on this object.
            new Volley_JSON(context, this, data, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    JSONObject json = new JSONObject(result);
                    Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                    // The list is reloaded only while a booking screen instance exists; otherwise
                    // only the toast shows.
                    if (BookTaxiAct.bookTaxiActivity != null) {
                        JSONObject j = new JSONObject();
                        j.put("passenger_id", SessionSave.getSession("Id", mContext));
                        new BookTaxiAct.GetFavlist("get_favourite_list", j);
                    }
                } else {
                    Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes a favourite (delete_favourite_locations) and shows the server message; the list
     * row is removed by the caller.
     */
    public static class deleteFavPlace implements APIResult {
        private final Context mContext;

        public deleteFavPlace(String url, JSONObject data, Context context) {
            mContext = context;
            // Any row on screen is left as it is; the caller removes it, whatever the reply.
            new Volley_JSON(context, this, data, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    JSONObject json = new JSONObject(result);
                    Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends get_rate_card and shows the rate card of detail.driver_fare in a popup: the trip fares
     * and service tax, or for the monthly plan (isMonthly "1") the hourly tiers.
     */
    public static class GetRatecard implements APIResult {
        private final Context mContext;
        private final String mIsMonthly;

        public GetRatecard(Context context, String url, JSONObject data, String isMonthly) {
            mContext = context;
            mIsMonthly = isMonthly;
            // isMonthly is kept for getResult, which picks the popup layout with it.
            new Volley_JSON(context, this, data, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            if (isSuccess) {
                try {
                    JSONObject json = new JSONObject(result);
                    Log.e("RateCard_API", json.toString());
                    if (json.getInt("status") == 1) {
                        // Only status 1 opens the popup. A missing detail or driver_fare key
                        // throws and is only logged.
                        showRateCard(json.getJSONObject("detail").getJSONObject("driver_fare"));
                    } else {
                        Toast.makeText(mContext, "Please try again later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            } else {
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
            }
        }

        private void showRateCard(JSONObject fare) throws JSONException {
            // A finishing screen gets no popup, because showing a dialog on it would fail.
            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                return;
            }
            Resources res = mContext.getResources();
            String rs = res.getString(R.string.rs_s);
            View view = View.inflate(mContext, R.layout.rate_card_popup, null);
            final Dialog dialog = new Dialog(mContext, R.style.dialogwinddow);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            FontHelper.applyFont(mContext, dialog.findViewById(R.id.rate_card_popup), "DroidSans.ttf");
            ((TextView) dialog.findViewById(R.id.rc_title)).setText(res.getString(R.string.menu_rate_card));
            View tripLay = dialog.findViewById(R.id.rc_trip_lay);
            View hourlyLay = dialog.findViewById(R.id.rc_hourly_lay);
            // Only exactly "1" selects the hourly tiers; any other value, including null, shows
            // the trip fares.
            if ("1".equals(mIsMonthly)) {
                tripLay.setVisibility(View.GONE);
                hourlyLay.setVisibility(View.VISIBLE);
                String perHour = " " + rs + res.getString(R.string.hr);
                ((TextView) dialog.findViewById(R.id.rc_1to4)).setText(fare.getString("1hr_to_4hr") + perHour);
                ((TextView) dialog.findViewById(R.id.rc_5to8)).setText(fare.getString("5hr_to_8hr") + perHour);
                ((TextView) dialog.findViewById(R.id.rc_9to12)).setText(fare.getString("9hr_to_12hr") + perHour);
                ((TextView) dialog.findViewById(R.id.rc_above12)).setText(fare.getString("above_12hr") + perHour);
            } else {
                tripLay.setVisibility(View.VISIBLE);
                hourlyLay.setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.rc_oneway_day)).setText(rs + " " + fare.getString("Oneway_7am_9pm"));
                ((TextView) dialog.findViewById(R.id.rc_oneway_night)).setText(rs + " " + fare.getString("Oneway_9pm_7am"));
                ((TextView) dialog.findViewById(R.id.rc_return_day)).setText(rs + " " + fare.getString("Return_7am_9pm"));
                ((TextView) dialog.findViewById(R.id.rc_return_night)).setText(rs + " " + fare.getString("Return_9pm_7am"));
                ((TextView) dialog.findViewById(R.id.rc_service_tax)).setText(fare.getString("service_tax") + res.getString(R.string.sertx));
            }
            Button ok = (Button) dialog.findViewById(R.id.rc_ok);
            ok.setText(res.getString(R.string.ok));
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reverse-geocodes the sign-up position (the device Geocoder first, then the Google geocode
     * web address) and sets TaxiUtil.mCompany_id from the city, as the booking screen maps it.
     */
    public class getCity extends AsyncTask<String, Void, String> {
        private final double latitude, longitude;

        public getCity(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * Runs off the main thread, so both the device lookup and the web request may block here.
         */
        @Override
        protected String doInBackground(String... params) {
            String city = "";
            try {
                // When no Geocoder backend is present, the web lookup below is used instead.
                if (Geocoder.isPresent()) {
                    List<Address> addresses = new Geocoder(getApplicationContext(), Locale.getDefault())
                            .getFromLocation(latitude, longitude, 1);
                    if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null) {
                        city = addresses.get(0).getLocality();
                    }
                }
            } catch (Exception e) {
                Log.e("GeoCode Error", e.toString());
            }
            // An empty city, whether from no locality or from an error, triggers the web request.
            if (city.length() == 0) {
                city = cityFromGoogleAPI();
            }
            return city;
        }

        private String cityFromGoogleAPI() {
            String city = "";
            HttpURLConnection connection = null;
            try {
                URL url = new URL(TaxiUtil.GOOGLE_API_URL + "/maps/api/geocode/json?latlng=" + latitude
                        + "," + longitude + "&sensor=false");
                connection = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 15 seconds, and a timeout is caught below,
                // leaving the city empty.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                // Only the first result is read; a missing or empty results array throws, and the
                // city stays empty.
                JSONArray results = new JSONObject(response.toString()).getJSONArray("results");
                JSONArray add_comp = results.getJSONObject(0).getJSONArray("address_components");
                for (int i = 0; i < add_comp.length(); i++) {
                    JSONObject ob = add_comp.getJSONObject(i);
                    // Only components whose first type is locality count; if several do, the last
                    // one wins.
                    if (ob.getJSONArray("types").getString(0).equalsIgnoreCase("locality")) {
                        city = ob.getString("long_name");
                    }
                }
            } catch (Exception e) {
                Log.e("GoogleAPIError : ", e.toString());
            } finally {
                if (connection != null) {
                    // The connection is closed whether the lookup succeeded or not.
                    connection.disconnect();
                }
            }
            return city;
        }

        @Override
        protected void onPostExecute(String city) {
            // Without a city the company id stays as it was.
            if (city != null && city.length() != 0) {
                // Matching ignores case. The four listed names share one id, and any other named
                // city sets "0".
                if (city.equalsIgnoreCase("Mumbai") ||
                        city.equalsIgnoreCase("Mira Bhayandar") ||
                        city.equalsIgnoreCase("Thane") ||
                        city.equalsIgnoreCase("Navi Mumbai")) {
                    TaxiUtil.mCompany_id = "1";
                } else if (city.equalsIgnoreCase("Bengaluru")) {
                    TaxiUtil.mCompany_id = "2";
                } else if (city.equalsIgnoreCase("Pune")) {
                    TaxiUtil.mCompany_id = "3";
                } else {
                    TaxiUtil.mCompany_id = "0";
                }
            }
        }
    }
}
