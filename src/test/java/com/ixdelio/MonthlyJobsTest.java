/*
 * Robolectric tests for the monthly plan flow. planMap opens the monthly screen from a new
 * passenger's side menu. subscribe sets the pickup by moving the map, the drop-off by typing, the
 * hours, the days and an optional coupon, tops up the wallet with a direct HTTP call, and books;
 * tests then read the backend's state and the screen. startPoller takes the GetMonthlyUpdate
 * service intent the screen started and runs it through runPoller, keeping the controller in the
 * poller field so tearDown destroys it. After that, each backend.driverAct moves a trip, and
 * nextScreen waits for the activity the poller starts, so subscribe and startPoller must both come
 * before any driverAct a test follows.
 */
package com.ixdelio;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ixdelio.data.DelayAutoCompleteText;
import com.ixdelio.service.GetMonthlyUpdate;
import com.ixdelio.util.SessionSave;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import static com.ixdelio.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J29-J32 and J60: the monthly plan, its rate card, cancelling, and the monthly trip poller. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyJobsTest {

    /**
     * Set only by startPoller; it stays null in tests that never poll, which is why tearDown
     * checks it.
     */
    private ServiceController<GetMonthlyUpdate> poller;

    @Before
    public void setUp() {
        // Same setup as the menu tests: reset through backend() and grant the runtime permissions
        // the screens check.
        backend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        // Destroys the service after each test, so a poller from one test does not keep starting
        // screens in the next.
        if (poller != null) poller.destroy();
    }

    @Test
    public void j29NoPlanShowsPlanMapWithHourlyTiers() throws Exception {
        Activity m = planMap();
        assertTrue(m.findViewById(R.id.MapView).isShown());
        assertFalse(m.findViewById(R.id.successView).isShown());
        // The first tier must begin with digits and a space; both tiers are shown if the check
        // fails.
        assertTrue(text(m, R.id.t1_4) + " " + text(m, R.id.above_12), text(m, R.id.t1_4).matches("\\d+ .+"));
    }

    @Test
    public void j29FirstOpenAsksForLocationAndTakesThePickupOnceGranted() throws Exception {
        // Location is denied before the screen opens, so the screen has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity m = planMap();
        // The shadow only records the request. The test grants the permission and delivers the
        // result itself, using the same request code and permission array.
        ShadowActivity.PermissionsRequest asked = shadowOf(m).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        m.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Setting the pickup proves that the map flow continues once the permission is granted.
        pickup(m);
    }

    @Test
    public void j30SubscribeWithCouponShowsTheStandInSummary() throws Exception {
        Activity m = planMap();
        subscribe(m, 3, "WELCOME50");
        // The last plan in the backend's state is taken to be the one just booked; it must hold
        // one trip per selected day.
        org.json.JSONArray plans = new JSONObject(backend.state()).getJSONArray("plans");
        JSONObject plan = plans.getJSONObject(plans.length() - 1);
        assertEquals(3, plan.getJSONArray("trips").length());
        assertTrue(plan.getString("body"), plan.getString("body").contains("WELCOME50"));
        assertEquals("3", text(m, R.id.remining_trip_count));
        assertEquals("0", text(m, R.id.completed_trips));
        assertTrue(text(m, R.id.next_journey).length() > 0);
        assertEquals("1456", text(m, R.id.wallet_mon)); // 2000 topped up less (99 x 2 h x 3 days - 50)
        assertTrue(texts(dialogView()).contains("has been paid from your wallet"));
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("dd MMM yyyy");
        Calendar inAnHour = Calendar.getInstance();
        inAnHour.add(Calendar.HOUR_OF_DAY, 1);
        String shown = text(m, R.id.pickuptime_txt); // the default daily time: an hour from now, today
        // Either today's date or the date an hour ahead is accepted, so a run near midnight
        // passes. For example, at 23:30 inAnHour falls on tomorrow at 00:30.
        assertTrue(shown, shown.startsWith(day.format(new java.util.Date())) || shown.startsWith(day.format(inAnHour.getTime())));
    }

    @Test
    public void j31MonthlyRateCardShowsHourlyTiers() throws Exception {
        Activity m = planMap();
        click(m, R.id.lay_rate_card);
        // The rate card opens as a dialog, so the wait polls until that dialog exists and contains
        // the 1-4 hour tier view.
        waitUntil("the rate card", () -> dialog() != null && dialog().findViewById(R.id.rc_1to4) != null);
        // The dialog's tier must show the same text as the tier on the plan map.
        assertEquals(text(m, R.id.t1_4), ((TextView) dialog().findViewById(R.id.rc_1to4)).getText().toString());
        assertTrue(dialog().findViewById(R.id.rc_hourly_lay).isShown());
    }

    @Test
    public void j32CancelNextTripClearsThePlanOnly() throws Exception {
        Activity m = planMap();
        subscribe(m, 2, null);
        // An unrelated trip_id is stored first, to prove that cancelling the plan leaves it
        // untouched.
        SessionSave.saveSession("trip_id", "77", m);
        // The plan's next trip id is read before cancelling, because the cancel clears it from the
        // session.
        String next = SessionSave.getSession("next_trip_id", m);
        click(m, R.id.s_cancel_bk);
        click(dialogView(), R.id.button_success);
        waitUntil("the plan map", () -> m.findViewById(R.id.MapView).isShown());
        // The backend must hold status "4" for that trip, and only next_trip_id is emptied.
        assertEquals("4", backend.tripStatus(next));
        assertEquals("", SessionSave.getSession("next_trip_id", m));
        assertEquals("77", SessionSave.getSession("trip_id", m));
        assertTrue(texts(dialogView()).contains("Your monthly plan has been cancelled"));
    }

    @Test
    public void j60PollerFollowsMonthlyTripToItsBill() throws Exception {
        Activity m = planMap();
        subscribe(m, 2, null);
        String trip = SessionSave.getSession("next_trip_id", m);
        startPoller(m);
        backend.driverAct("accept", trip);
        // Accepting moves the poller to the ongoing-trip screen and sets Request_Status to "2".
        assertEquals(OnGoingTripClass.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("2", SessionSave.getSession("Request_Status", m));
        backend.driverAct("arrive", trip);
        // The arrive and start screens are consumed without checks, so the finish can be read
        // next.
        nextScreen();
        backend.driverAct("start", trip);
        nextScreen();
        // Finishing with 2 hours must lead to the bill for the same trip.
        backend.driverAct("finish", trip, "hours", "2");
        Intent bill = nextScreen();
        assertEquals(BillSummaryAct.class.getName(), bill.getComponent().getClassName());
        assertEquals(trip, bill.getStringExtra("trip_id"));
        NotificationManager nm = m.getSystemService(NotificationManager.class);
        // Notification 0's content intent must also carry the trip id, so tapping it opens the
        // right bill.
        Intent tapped = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(trip, tapped.getStringExtra("trip_id"));
    }

    // ---- rules

    @Test
    public void hoursPerTripStayWithin1To24() throws Exception {
        Activity m = planMap();
        pickup(m);
        click(m, R.id.return_way);
        click(m, R.id.select_timeBtn);
        // The count must not go below 1, and 30 increments run past 24 to show the upper cap.
        click(m, R.id.decrement);
        assertEquals("1", text(m, R.id.countView));
        for (int i = 0; i < 30; i++) click(m, R.id.increment);
        assertEquals("24", text(m, R.id.countView));
    }

    @Test
    public void planNeedsAtLeastTwoDays() throws Exception {
        Activity m = planMap();
        pickup(m);
        click(m, R.id.return_way);
        click(m, R.id.select_timeBtn);
        click(m, R.id.select_DaysBtn);
        // Confirming with no days selected gives one message, with a single day gives another, and
        // the confirmation view stays hidden.
        click(m, R.id.confirmBtn);
        assertEquals("Please Select Days", ShadowToast.getTextOfLatestToast());
        pickDays(m, 1);
        click(m, R.id.confirmBtn);
        assertEquals("Please Select Minimum two Days", ShadowToast.getTextOfLatestToast());
        assertFalse(m.findViewById(R.id.confirmationView).isShown());
    }

    @Test
    public void dropOutsideTheServedCitiesIsRefused() throws Exception {
        Activity m = planMap();
        DelayAutoCompleteText drop = m.findViewById(R.id.auto_complete_text);
        type(m, R.id.auto_complete_text, "Nashik");
        waitUntil("suggestions", () -> drop.getAdapter().getCount() > 0);
        // The first suggestion is chosen by calling the item-click listener directly with a null
        // parent.
        drop.getOnItemClickListener().onItemClick(null, drop, 0, 0);
        waitUntil("the refusal", () -> "Please Select Valid Drop Location".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the drop-off field must be cleared.
        assertEquals("", drop.getText().toString());
    }

    @Test
    public void pickedTimeShowsItsAmPm() throws Exception {
        Activity m = planMap();
        // Times are given on a 24-hour clock: 15:00 shows as 03 PM, and 9:05 shows zero-padded as
        // 09 : 05 AM.
        pickTime(m, 15, 0);
        assertEquals("03 : 00 PM", text(m, R.id.p_hour) + " : " + text(m, R.id.p_min) + " " + text(m, R.id.p_am_pm));
        pickTime(m, 9, 5);
        assertEquals("09 : 05 AM", text(m, R.id.p_hour) + " : " + text(m, R.id.p_min) + " " + text(m, R.id.p_am_pm));
    }

    @Test
    public void eachPollStatusMovesTheMonthlyTrip() throws Exception {
        Activity m = planMap();
        subscribe(m, 3, null);
        String trip = SessionSave.getSession("next_trip_id", m);
        startPoller(m);
        backend.driverAct("accept", trip);
        nextScreen();
        backend.driverAct("cancel", trip);
        // A driver cancelling after accepting sends the passenger back to the booking screen; the
        // trip can then be accepted again.
        assertEquals(BookTaxiAct.class.getName(), nextScreen().getComponent().getClassName());
        backend.driverAct("accept", trip);
        nextScreen();
        backend.driverAct("arrive", trip);
        nextScreen();
        backend.driverAct("start", trip);
        nextScreen();
        backend.driverAct("payment_due", trip, "hours", "2");
        Intent pay = nextScreen();
        assertEquals(PaytmAct.class.getName(), pay.getComponent().getClassName());
        assertEquals(trip, pay.getStringExtra("trip_id"));
        // The payment screen gets the trip id and an amount made only of digits and dots.
        assertTrue(pay.getStringExtra("amount").matches("[\\d.]+"));
        // The no-driver case is acted on the backend's latest trip, which is also stored in the
        // session under next_trip_id, the same key the plan's first trip was read from.
        backend.driverAct("no_driver", trip = backend.lastTripId());
        SessionSave.saveSession("next_trip_id", trip, m);
        Intent closed = nextScreen();
        assertEquals(BookTaxiAct.class.getName(), closed.getComponent().getClassName());
        // The booking screen must receive an alert message about the missing driver.
        assertTrue(closed.getStringExtra("alert_message").contains("no driver is available"));
    }

    // ---- helpers

    /** A new passenger opens "Monthly booking" from the side menu; without a plan the plan map shows. */
    private static Activity planMap() throws Exception {
        Activity booking = newPassenger();
        while (shadowOf(booking).getNextStartedActivity() != null) ; // its permission request
        click(booking, R.id.menu_monthlyBooking);
        Activity m = next(booking);
        // The screen counts as ready only once the first hourly tier has text.
        waitUntil("the hourly tiers", () -> text(m, R.id.t1_4).length() > 0);
        return m;
    }

    private static void pickup(Activity m) {
        // A one-element array lets the getMapAsync lambda hand out the map, and idle runs that
        // callback so map[0] is set before use.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) m).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(g -> map[0] = g);
        idle();
        map[0].dragTo(new LatLng(18.9398, 72.8355));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the lookup is posted 50 ms later
        // Waits until the pickup field holds an address containing "Mumbai".
        waitUntil("the pickup address", () -> text(m, R.id.pickup).contains("Mumbai"));
    }

    private static void pickTime(Activity m, int hour, int minute) {
        click(m, R.id.select_time);
        android.widget.TimePicker picker = dialog().findViewById(R.id.timePicker);
        // setCurrentHour takes 0-23, so the callers' 15 means 3 PM.
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        click(dialogView(), R.id.selectTimeBtn);
    }

    private static void pickDays(Activity m, int days) {
        MaterialCalendarView cal = m.findViewById(R.id.calendarViewm);
        // Selects the next `days` dates starting tomorrow and never today. For example, days = 2
        // selects today+1 and today+2, and days = 0 selects none.
        for (int i = 1; i <= days; i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, i);
            cal.setDateSelected(CalendarDay.from(c), true);
        }
    }

    /** Pickup by moving the map, drop-off by typing, 2 hours, the days, the estimate, the coupon, then the booking. */
    static void subscribe(Activity m, int days, String coupon) throws Exception {
        pickup(m);
        DelayAutoCompleteText drop = m.findViewById(R.id.auto_complete_text);
        type(m, R.id.auto_complete_text, "Bandra");
        waitUntil("suggestions", () -> drop.getAdapter().getCount() > 0);
        // The drop-off is chosen through the listener directly, as in the refusal test.
        drop.getOnItemClickListener().onItemClick(null, drop, 0, 0);
        waitUntil("the drop-off", () -> drop.getText().toString().contains("Bandra"));
        click(m, R.id.select_timeBtn);
        // One increment gives the 2 hours per trip that the wallet total relies on.
        click(m, R.id.increment);
        click(m, R.id.select_DaysBtn);
        pickDays(m, days);
        click(m, R.id.confirmBtn);
        waitUntil("the estimate", () -> m.findViewById(R.id.confirmationView).isShown());
        // The transit fare is fixed, and the day count must match the days picked.
        assertEquals("Rs 50", text(m, R.id.transit_fare));
        assertEquals(days + " days", text(m, R.id.total_days));
        if (coupon != null) {
            click(m, R.id.apply_promo);
            // The coupon dialog takes its code in the forgotmail field.
            type(dialogView(), R.id.forgotmail, coupon);
            click(dialogView(), R.id.okbtn);
        }
        // The wallet is topped up before paying, so the booking can be paid from it.
        topUp(m, 2000);
        click(m, R.id.pay_amnt_Btn);
        waitUntil("the summary", () -> m.findViewById(R.id.successView).isShown());
    }

    /** The wallet top-up a passenger makes elsewhere (add_money), sent straight to the stand-in. */
    private static void topUp(Activity a, int amount) throws Exception {
        // Setting doOutput makes this a POST. The body is form-encoded with a transaction id taken
        // from System.nanoTime, so repeated top-ups differ. The session's auth key, user type and
        // id go in the headers, and the reply must contain "status":1.
        HttpURLConnection h = (HttpURLConnection) new URL(com.ixdelio.util.TaxiUtil.MAIN_URL + "add_money").openConnection();
        h.setDoOutput(true);
        h.setRequestProperty("authKey", SessionSave.getSession("Auth_Key", a));
        h.setRequestProperty("userType", SessionSave.getSession("User_Type", a));
        h.setRequestProperty("userId", SessionSave.getSession("Id", a));
        try (OutputStream o = h.getOutputStream()) {
            o.write(("amount=" + amount + "&transaction_id=T" + System.nanoTime()).getBytes("UTF-8"));
        }
        assertTrue(new String(h.getInputStream().readAllBytes(), "UTF-8").contains("\"status\":1"));
    }

    /** Runs the poller the monthly screen started (a started service does not run by itself here). */
    private void startPoller(Activity m) throws Exception {
        Intent started;
        // Skips started services until GetMonthlyUpdate appears; it throws a NullPointerException
        // if the screen started none.
        do started = shadowOf(m).getNextStartedService();
        while (!started.getComponent().getClassName().equals(GetMonthlyUpdate.class.getName()));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // Before this, the application's activity queue is drained, so nextScreen sees only
        // activities started after the poller runs.
        poller = runPoller(GetMonthlyUpdate.class, started);
    }

    /** The next screen the poller opens. */
    private static Intent nextScreen() {
        // The lambda stores the intent it took from the queue in the array, because that poll
        // consumes it. Activities started through the application's context are read, and the
        // first one found is returned.
        final Intent[] next = new Intent[1];
        waitUntil("the poller's next screen",
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
