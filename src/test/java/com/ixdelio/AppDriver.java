package com.ixdelio;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixdelio.service.GetMonthlyUpdate;
import com.ixdelio.util.TaxiUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: drives the app the way a user would, from its launcher activity, against the stand-in. */
public class AppDriver {

    static Backend backend;

    /** Starts the backend stand-in in-process on a free port (once) and points the app's settings at it. */
    static Backend backend() {
        if (backend == null) {
            backend = Backend.start(0);
        }
        TaxiUtil.MAIN_URL = backend.baseUrl() + "api/";
        TaxiUtil.GOOGLE_API_URL = backend.googleUrl();
        TaxiUtil.GOOGLE_MAPS_URL = TaxiUtil.GOOGLE_API_URL;
        return backend;
    }

    /** Launches the manifest's launcher activity. */
    static Activity launchApp() throws Exception {
        // A fresh start is a fresh process: the app's static state begins anew.
        TaxiUtil.City = "";
        TaxiUtil.D_City = "";
        TaxiUtil.setPromoCode("");
        BookTaxiAct.CompanyId = "0";
        // The device has no geocoding backend (the host's part), so the app asks the web geocoder
        // at once instead of waiting out the device lookup.
        ShadowGeocoder.setIsPresent(false);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return open(intent);
    }

    /** Opens the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the next activity that the given one started. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) fail("no activity started from " + from.getClass().getSimpleName());
        return open(intent);
    }

    /** Signs a new passenger up from the app's start and confirms the OTP; returns the booking screen. */
    static Activity signUp(String first, String mobile, String email, String password) throws Exception {
        Activity home = launchApp();
        click(home, R.id.sighup);
        Activity register = next(home);
        type(register, R.id.edtFirstName, first);
        type(register, R.id.edtLastName, "Rao");
        type(register, R.id.emailEdt, email);
        type(register, R.id.mobileEdt, mobile);
        type(register, R.id.passwordEdt, password);
        click(register, R.id.sign_up_button);
        waitUntil("the OTP", () -> backend.lastOtp(mobile) != null);
        waitUntil("the OTP dialog", () -> dialog() != null && dialog().findViewById(R.id.forgotmail) != null);
        type(dialogView(), R.id.forgotmail, backend.lastOtp(mobile));
        click(dialogView(), R.id.okbtn);
        waitUntil("the booking screen", () -> shadowOf(register).peekNextStartedActivity() != null
                && shadowOf(register).peekNextStartedActivity().getComponent() != null);
        return next(register);
    }

    private static int passengers;

    /** A new passenger, signed up from the app's start; returns the booking screen. */
    static Activity newPassenger() throws Exception {
        passengers++;
        String n = String.format("%05d", passengers);
        return signUp("Ravi", "98760" + n, "ravi" + n + "@example.com", "secret12");
    }

    /** The booking screen of a new passenger standing at Dadar, Mumbai, with the pickup address shown. */
    static Activity booking() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        standAtDadar();
        Activity b = newPassenger();
        waitUntil("the pickup address", () -> text(b, R.id.txt_search_title).startsWith("Dadar"));
        return b;
    }

    /** The device's position at Dadar, Mumbai (phone-state permission given, so the launcher asks nothing). */
    static void standAtDadar() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(19.0178);
        l.setLongitude(72.8478);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        shadowOf(lm).simulateLocation(l);
    }

    /** A new passenger's One Way booking from Dadar to Bandra paid in cash; returns the booking screen on its Success panel. */
    static Activity bookOneWay() throws Exception {
        return bookOneWay(booking(), "Bandra", R.id.cash_btn);
    }

    /** A One Way booking on the booking screen to the drop-off, two hours ahead, paid as chosen, up to the Success panel. */
    static Activity bookOneWay(Activity b, String drop, int payment) {
        request(b, R.id.oneway_btn, drop);
        confirm(b, 120, payment);
        click(b, R.id.c_req_driver);
        waitUntil("the Success panel", () -> b.findViewById(R.id.success_view).isShown());
        return b;
    }

    /** Chooses the first suggestion for the typed text in the search panel opened by the given field. */
    static void search(Activity b, int field, String text) {
        click(b, field);
        type(b, R.id.search_box, text);
        final ListView list = (ListView) b.findViewById(R.id.list_suggested_location);
        waitUntil("suggestions", () -> list.getAdapter().getCount() > 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
    }

    /** Drop-off from the search (if any), then the trip type and Request driver. */
    static void request(Activity b, int tripType, String drop) {
        if (drop != null) {
            search(b, R.id.txt_search_title1, drop);
            waitUntil("the drop-off", () -> text(b, R.id.txt_search_title1).startsWith(drop));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the map's pickup lookup, 50 ms after it moved
            CountDownLatch queued = new CountDownLatch(1); // its device step runs in the background before "fetching" shows
            AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
            waitUntil("the queued lookups", () -> queued.getCount() == 0);
            waitUntil("the map at rest", () -> !text(b, R.id.txt_search_title).equals(b.getString(R.string.fetching_address)));
        }
        click(b, tripType);
        click(b, R.id.req_driver_btn);
    }

    static Calendar pickup;

    /** Picks the pickup time ahead by the given minutes in the date/time dialog and confirms it. */
    static void pickTime(int minutes) {
        pickup = setPickers(dialogView(), minutes);
        click(dialogView(), R.id.butConfirmTime);
    }

    /** From the time dialog through the exact location and payment mode to the Confirmation panel. */
    static void confirm(Activity b, int minutes, int payment) {
        pickTime(minutes);
        click(b, R.id.confirm_address_btn);
        click(b, payment);
        click(b, R.id.confirm_paymentMode);
    }

    /** Sets the date and time pickers of a dialog to the given minutes from now; returns that time. */
    static Calendar setPickers(View dialog, int minutesAhead) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesAhead);
        ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker t = (TimePicker) dialog.findViewById(R.id.timePicker1);
        t.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        t.setCurrentMinute(c.get(Calendar.MINUTE));
        return c;
    }

    /** Runs a trip poller the app started (a started service does not run by itself here), asking every 0.5 s, not 5 s. */
    static <T extends GetMonthlyUpdate> ServiceController<T> runPoller(Class<T> type, Intent started) throws Exception {
        ServiceController<T> poller = Robolectric.buildService(type, started);
        Field f = GetMonthlyUpdate.class.getDeclaredField("timeInterval");
        f.setAccessible(true);
        f.setInt(poller.get(), 500);
        return poller.create().startCommand(0, 1);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    static void click(View root, int id) {
        View v = root.findViewById(id);
        if (v == null) fail("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        v.performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
        idle();
    }

    static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static View dialogView() {
        return dialog().getWindow().getDecorView();
    }

    /** Every visible text under a view, joined by " | ". */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }
}
