/*
 * Follows a booked trip through the ride poller service GetRideUpdate. The backend's driver acts
 * are triggered with backend.driverAct, and screen(Class) and driver() wait for the poller to open
 * the screen that each act leads to. book() books One Way through the booking screen, stops any
 * earlier poller, and runs a new one from the start intent the app queued. The static poller is
 * shared by the helpers and is destroyed in tearDown, so at most one poller runs across tests. The
 * Paytm processor is set back there too.
 */
package com.ixdelio;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.ixdelio.service.GetRideUpdate;
import com.ixdelio.util.SessionSave;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.app.FragmentActivity;
import android.widget.RatingBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import static com.ixdelio.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J17-J26 and J59: a booked trip followed by the ride poller to the bill, rating and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {

    /**
     * Static so that the static book() helpers can keep the running poller and stop it later.
     */
    private static ServiceController<GetRideUpdate> poller;

    @Before
    public void setUp() {
        backend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.SEND_SMS);
    }

    @After
    public void tearDown() {
        stopPoller();
        // The Paytm processor is set back to UNPAID, so a test that changes it does not affect the
        // next test.
        PaytmPGService.processor = PaytmPGService.UNPAID;
    }

    static void stopPoller() {
        if (poller != null) poller.destroy();
        poller = null;
    }

    /** A new passenger's One Way booking through the booking screen; runs the ride poller it starts. */
    static String book() throws Exception {
        return book(booking(), "Bandra", R.id.cash_btn);
    }

    static String book(Activity booking, String drop, int payment) throws Exception {
        bookOneWay(booking, drop, payment);
        // Any earlier poller is destroyed before the new booking's poller starts.
        stopPoller();
        poller = runPoller(GetRideUpdate.class, started(booking, GetRideUpdate.class));
        // The trip id is the one the booking saved in the session.
        return SessionSave.getSession("trip_id", booking);
    }

    /** The last service of this type the app started (or null). */
    static Intent started(Activity from, Class<?> type) {
        Intent i, found = null;
        // The whole started-service queue is drained, so a later call sees only newer starts; the
        // last matching intent is kept, and null is returned if none matched.
        while ((i = shadowOf(from).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(type.getName())) found = i;
        }
        return found;
    }

    /** Waits until the app starts an activity of this type and opens the newest (other started intents are dropped). */
    static Activity screen(Class<?> type) throws Exception {
        // The array lets the lambda keep the match across checks of waitUntil.
        final Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName(), () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Every started activity intent is taken off at each check; only the first match
                // is kept, because found[0] is set only while it is null, and later matches are
                // dropped.
                if (found[0] == null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return open(found[0]);
    }

    /** The driver acts; the poller then reopens the trip screen, which loads the trip. */
    static Activity driver(String act, String trip, String title, String... params) throws Exception {
        backend.driverAct(act, trip, params);
        Activity a = screen(OnGoingTripClass.class);
        try {
            // On a timeout the error is thrown again with the screen's texts as its message, so
            // the failure shows what the screen did hold.
            waitUntil(title, () -> texts(a).contains(title));
        } catch (AssertionError e) {
            throw new AssertionError(texts(a), e);
        }
        return a;
    }

    static GoogleMap map(Activity a) {
        // The array catches the map from the async callback; idle() lets the callback run, and
        // null comes back if it never did.
        final GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    public void onMapReady(GoogleMap g) {
                        m[0] = g;
                    }
                });
        idle();
        return m[0];
    }

    /** The device reports a position (the host's part). */
    static void fix(Activity a, double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix is stamped with the current time before LocationManager's listeners receive it;
        // idle() then runs the work they posted.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void j17j18j19j20j21j59FollowTheTripWithDriverDetailsCallShareAndSos() throws Exception {
        String trip = book();
        // Accept passes driver_id 5, and the trip screen must show "Vijay" for that driver.
        Activity t = driver("accept", trip, "Vijay", "driver_id", "5");
        assertTrue(texts(t).contains(str(R.string.drive_details)));
        // Request_Status "2" is what the session holds once a driver has accepted.
        assertEquals("2", SessionSave.getSession("Request_Status", t));
        fix(t, 19.0182, 72.8482);
        // After a device fix, the map holds exactly one polyline.
        assertEquals(1, map(t).getPolylines().size());
        click(t, R.id.driver_img_icon);
        assertTrue(texts(dialogView()).contains("Vijay"));
        dialog().dismiss();
        click(t, R.id.call_event);
        Intent call = shadowOf(t).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The call goes to the dialer with the driver's number.
        assertTrue(call.getDataString().endsWith("9880011005"));
        click(t, R.id.share_event);
        click(dialogView(), R.id.lay_alt_sms);
        Intent sms = shadowOf(t).getNextStartedActivity();
        assertTrue(sms.getDataString().startsWith("sms"));
        // The SMS share carries the passenger's sign-up invitation as its body.
        assertTrue(sms.getStringExtra("sms_body").startsWith("Sign up with my code"));

        Activity arrived = driver("arrive", trip, str(R.string.drive_arrvd));
        // After arrival the cancel button (rightIconTxt) is hidden; j25 shows it while the driver
        // is only assigned.
        assertFalse(arrived.findViewById(R.id.rightIconTxt).isShown());
        fix(arrived, 19.0178, 72.8478);
        click(arrived, R.id.sos);
        click(dialogView(), R.id.yes);
        waitUntil("the SOS reply", () -> texts(dialogView()).contains("Your SOS has been recorded"));
        // The SOS request carries the last device fix as its current_location.
        assertTrue(backend.state().contains("\"current_location\":\"19.0178,72.8478\""));
    }

    @Test
    public void j17LocationOffAlertIsShownOnceAndGoesWhenLocationIsOn() throws Exception {
        String trip = book();
        // The accept is made without waiting for the poller; the trip screen is built directly
        // below.
        backend.driverAct("accept", trip);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<OnGoingTripClass> t = Robolectric.buildActivity(OnGoingTripClass.class).setup();
        // The alert comes up when the passenger leaves the screen and comes back with GPS off.
        t.pause().stop().restart().start().resume(); // the passenger leaves the screen and comes back
        assertTrue(texts(dialogView()).contains(str(R.string.location_disable)));
        click(dialogView(), R.id.button_success); // Enable: the location settings
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        t.pause().stop().restart().start().resume();
        // After GPS is on and the screen is left and reopened, no dialog that is still showing may
        // carry the location-off text.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d.isShowing() && texts(d.getWindow().getDecorView()).contains(str(R.string.location_disable)));
    }

    @Test
    public void j22BookAnotherDriverLeavesTheTrip() throws Exception {
        String trip = book();
        Activity t = driver("accept", trip, "Ramesh", "driver_id", "1");
        click(t, R.id.BookDriverBtn);
        // Booking another driver clears the trip from the session and opens the booking screen.
        assertEquals("", SessionSave.getSession("trip_id", t));
        assertEquals(BookTaxiAct.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j23j24TheFinishedTripShowsTheBillAndIsRated() throws Exception {
        String trip = book();
        driver("accept", trip, "Manjunath", "driver_id", "6");
        driver("arrive", trip, str(R.string.drive_arrvd));
        driver("start", trip, str(R.string.Trip_in_progress));
        // Finish with 2 hours, 10 km and a parking charge of 50, which the bill shows below.
        backend.driverAct("finish", trip, "hours", "2", "km", "10", "parking", "50");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The bill comes as notification 0, whose content intent opens BillSummaryAct for this
        // trip.
        waitUntil("the bill notice", () -> shadowOf(nm).getNotification(0) != null && shadowOf(shadowOf(nm).getNotification(0)
                .contentIntent).getSavedIntent().getComponent().getClassName().equals(BillSummaryAct.class.getName()));
        assertEquals(trip, shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent().getStringExtra("trip_id"));
        Activity bill = screen(BillSummaryAct.class);
        waitUntil("the bill", () -> texts(bill).contains("Manjunath Gowda"));
        // The rate card's One Way charge is 149 from 7 AM to 9 PM and 199 at night.
        int hour = java.time.LocalDateTime.now().getHour();
        boolean day = hour >= 7 && hour < 21;
        // Fare 198.00 for 2 hours is 99 an hour; by day 198 + 149 = 347, plus 15% tax of 52.05 and
        // parking of 50, gives 449.05; by night (198 + 199) * 1.15 + 50 = 506.55.
        assertTrue(texts(bill).contains("Fare | ₹ 198.00 | Convenience charge | ₹ " + (day ? "149.00" : "199.00") + " | Parking charges | ₹ 50.00"));
        String total = day ? "449.05" : "506.55";
        assertTrue(texts(bill).contains("Total charged | ₹ " + total + " | Cash | ₹ " + total));
        bill.onBackPressed();
        // Back is refused until the driver is rated: only a toast, and the screen stays open.
        assertEquals("Please Rate the Driver", ShadowToast.getTextOfLatestToast());
        assertFalse(bill.isFinishing());
        click(bill, R.id.rightIconTxt);
        Activity receipt = screen(ReceiptAct.class);
        // A second ReceiptAct is built from the same intent and recreated; the completion dialog
        // is read after that.
        Robolectric.buildActivity(ReceiptAct.class, receipt.getIntent()).setup().recreate();
        assertTrue(texts(dialogView()).contains("Your trip has been completed."));
        // Submitting with no stars is refused with a prompt.
        click(receipt, R.id.sr_btn_submit_rating);
        assertTrue(texts(dialogView()).contains("Please provide rating"));
        ((RatingBar) receipt.findViewById(R.id.ratingBar)).setRating(4);
        type(receipt, R.id.feedbacktext, "Smooth drive");
        click(receipt, R.id.sr_btn_submit_rating);
        waitUntil("the rating reply", () -> texts(dialogView()).contains("Thank you for rating your driver."));
        click(dialogView(), R.id.button_success);
        assertEquals(BookTaxiAct.class.getName(), shadowOf(receipt).getNextStartedActivity().getComponent().getClassName());
        // After rating, the server's trip status is "1", and its rating is stored as "4.0", as the
        // RatingBar gives it.
        assertEquals("1", backend.tripStatus(trip));
        assertTrue(backend.state().contains("\"rating\":\"4.0\",\"comments\":\"Smooth drive\""));
    }

    @Test
    public void j25j26CancelAnAssignedTripWithAReasonAfterReadingThePolicy() throws Exception {
        String trip = book();
        Activity t = driver("accept", trip, "Suresh", "driver_id", "2");
        // While a driver is assigned but has not arrived, the cancel button is shown.
        assertTrue(t.findViewById(R.id.rightIconTxt).isShown());
        click(t, R.id.rightIconTxt);
        Activity cancel = next(t);
        click(cancel, R.id.txt_cancel_policy);
        Activity policy = screen(TermsAndConditions.class);
        assertTrue(texts(policy).contains("until the driver has arrived at the pickup point"));
        // Cancelling without a reason is refused with a prompt.
        click(cancel, R.id.btn_cancel);
        assertTrue(texts(dialogView()).contains("Please Pick the reason from the list"));
        click(cancel, R.id.chk_reason2);
        click(cancel, R.id.btn_cancel);
        waitUntil("the cancel reply", () -> "Your trip has been cancelled.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(BookTaxiAct.class.getName(), shadowOf(cancel).getNextStartedActivity().getComponent().getClassName());
        // The cancelled trip has status "4" on the server, and the chosen reason's text is stored
        // with it.
        assertEquals("4", backend.tripStatus(trip));
        assertTrue(backend.state().contains(str(R.string.cancel_reason2)));
        assertEquals("", SessionSave.getSession("trip_id", cancel));
    }

    @Test
    public void pollStatusesDriverCancelledBackToWaitingNoDriverForgetsTheBooking() throws Exception {
        String trip = book();
        driver("accept", trip, "Anil", "driver_id", "3");
        // When the driver cancels, the poller goes back to the booking screen, with Request_Status
        // "1" for waiting again.
        backend.driverAct("cancel", trip);
        Activity waiting = screen(BookTaxiAct.class);
        assertEquals("1", SessionSave.getSession("Request_Status", waiting));
        // When no driver is found, the trip id leaves the session and the passenger gets a dialog.
        backend.driverAct("no_driver", trip);
        Activity again = screen(BookTaxiAct.class);
        assertEquals("", SessionSave.getSession("trip_id", again));
        assertTrue(texts(dialogView()).contains("Sorry, no driver is available"));
    }
}
