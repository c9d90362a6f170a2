/*
 * Robolectric tests that drive the booking screen through AppDriver's taps, typing and waits
 * against the backend prepared in setUp. They check visible texts, the GoogleMap read by
 * reflection from BookTaxiAct, global TaxiUtil fields, shown dialogs and toasts, and the newest
 * records in the backend's JSON state. Much of this is static and outlives a single case: the map
 * field, TaxiUtil's cities and the backend's drivers. That is why a case that starts a trip
 * finishes it again. The private helpers combine AppDriver steps into multi-step gestures, such as
 * dragging the map and then waiting for the address lookup.
 */
package com.ixdelio;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixdelio.service.GetRideUpdate;
import com.tune.Tune;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.ixdelio.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J7-J16, J34, J38-J40 on the booking screen, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    @Before
    public void setUp() {
        // Every case below reads backend.state() or drives trips through backend, so AppDriver's
        // backend() runs before each test.
        backend();
    }

    @Test
    public void j7StartsOnTheMapAtMyPositionWithItsAddress() throws Exception {
        Activity b = booking();
        // The camera target and the reverse-geocoded title must agree on Dadar, which is where the
        // device is placed for these cases.
        assertEquals(new LatLng(19.0178, 72.8478), map().getCameraPosition().target);
        assertEquals("Dadar, Mumbai, Maharashtra 400014, India", text(b, R.id.txt_search_title));
        assertTrue(map().isMyLocationEnabled());
    }

    @Test
    public void j7AsksForLocationAndCentresOnceGranted() throws Exception {
        standAtDadar();
        Activity b = newPassenger();
        // The activity must have asked for fine location on its own; the request code and
        // permission array are reused below to answer that same request.
        ShadowActivity.PermissionsRequest asked = shadowOf(b).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        assertFalse(ShadowToast.showedToast(b.getString(R.string.device_not_support_map)));
        // Granting on the shadow application comes before the callback, so that any permission
        // check the activity makes inside onRequestPermissionsResult already sees the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        b.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil("the pickup address", () -> text(b, R.id.txt_search_title).startsWith("Dadar"));
        assertEquals(new LatLng(19.0178, 72.8478), map().getCameraPosition().target);
        assertTrue(map().isMyLocationEnabled());
    }

    @Test
    public void j7LocationOffAsksOnceEachTimeTheScreenComesBack() throws Exception {
        standAtDadar();
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity b = newPassenger();
        // Replays the lifecycle of leaving with Home and returning, in the order the platform
        // calls it: pause, stop, restart, start, resume.
        Instrumentation home = InstrumentationRegistry.getInstrumentation(); // Home, then back to the app
        home.callActivityOnPause(b);
        home.callActivityOnStop(b);
        home.callActivityOnRestart(b);
        home.callActivityOnStart(b);
        home.callActivityOnResume(b);
        idle();
        // Only dialogs still showing and carrying the location_disable text are counted. One
        // launch plus one return must leave exactly one, so a second prompt stacked on resume
        // fails the case.
        long asking = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && texts(d.getWindow().getDecorView()).contains(b.getString(R.string.location_disable))).count();
        assertEquals(1, asking);
    }

    @Test
    public void j8j9DraggingTheMapSetsTheNewPickupAndItsDrivers() throws Exception {
        Activity b = booking();
        // Waiting for the Dadar car first makes the exact-list check below meaningful, because it
        // proves the old car was replaced and not merely joined.
        waitUntil("a car near Dadar", () -> cars().contains(new LatLng(19.06, 72.84)));
        drag(b, new LatLng(19.186, 72.9757));
        waitUntil("the new address", () -> text(b, R.id.txt_search_title).startsWith("Thane Railway Station"));
        waitUntil("the cars near Thane", () -> cars().equals(Collections.singletonList(new LatLng(19.19, 72.97))));
        // The drag must also update the global pickup city that later requests read.
        assertEquals("Thane", TaxiUtil.City);
        assertTrue(b.findViewById(R.id.Hideselection).isShown());
    }

    @Test
    public void j10SearchingAnAddressMovesTheMapAndBackRestoresThePickup() throws Exception {
        Activity b = booking();
        search(b, R.id.txt_search_title, "Powai");
        // The camera moves before the address lookup answers, so settle is still needed before the
        // title can be checked.
        waitUntil("the map at Powai", () -> new LatLng(19.1176, 72.9060).equals(map().getCameraPosition().target));
        settle(b);
        assertEquals("Powai, Mumbai, Maharashtra 400076, India", text(b, R.id.txt_search_title));
        drag(b, new LatLng(19.0178, 72.8478));
        // Tapping the pickup field empties it for typing, and the search icon then puts back the
        // address of the map's current position, Dadar after the drag.
        click(b, R.id.txt_search_title);
        assertEquals("", text(b, R.id.txt_search_title));
        click(b, R.id.search1_icon);
        assertEquals("Dadar, Mumbai, Maharashtra 400014, India", text(b, R.id.txt_search_title));
    }

    @Test
    public void j38j11SavesADropOffFavouriteAndUsesIt() throws Exception {
        Activity b = bandraFavourite();
        JSONObject fav = stored("favourites");
        assertEquals("19.0596", fav.getString("p_fav_latitude"));
        assertEquals("Mumbai", fav.getString("notes"));
        // Clearing D_City first means the assertion after the tap proves that choosing the
        // favourite sets the drop-off city from its stored notes.
        TaxiUtil.D_City = "";
        View row = favouriteRow(b);
        assertTrue(texts(row).contains("Home"));
        ((ListView) b.findViewById(R.id.fav_list_view)).performItemClick(row, 0, 0);
        idle();
        assertEquals("Bandra West, Mumbai, Maharashtra 400050, India", text(b, R.id.txt_search_title1));
        assertEquals("Mumbai", TaxiUtil.D_City);
        assertEquals(new LatLng(19.0596, 72.8295), map().getCameraPosition().target);
    }

    @Test
    public void j39EditsAFavouriteKeepingItsPlaceAndCity() throws Exception {
        Activity b = bandraFavourite();
        click(favouriteRow(b), R.id.edit_fav);
        type(dialogView(), R.id.edit_buld, "Sea View");
        type(dialogView(), R.id.edit_flt, "12B");
        click(dialogView(), R.id.save_btn);
        // The backend's state is polled as raw JSON text until the new building name shows up
        // there.
        waitUntil("the edit", () -> backend.state().contains("Sea View"));
        JSONObject fav = stored("favourites");
        assertEquals("12B", fav.getString("flat_number"));
        assertEquals("Mumbai", fav.getString("notes"));
        assertEquals("19.0596", fav.getString("p_fav_latitude"));
        // The backend holds the edit before the app reloads its favourites, so the in-app list is
        // waited for separately.
        waitUntil("the reloaded favourites", () -> "Sea View".equals(TaxiUtil.mFavouritelist.get(0).getBuildName()));
        click(favouriteRow(b), R.id.edit_fav);
        // Saving empty building and flat fields must still go through, and must store an empty
        // flat_number rather than keep the old one.
        type(dialogView(), R.id.edit_buld, "");
        type(dialogView(), R.id.edit_flt, "");
        click(dialogView(), R.id.save_btn);
        waitUntil("the cleared building and flat", () -> !backend.state().contains("Sea View"));
        assertEquals("", stored("favourites").getString("flat_number"));
    }

    @Test
    public void j40DeletesAFavourite() throws Exception {
        Activity b = bandraFavourite();
        // Builds the id exactly as it appears in the backend's JSON text, so its absence below
        // proves that this record went away.
        String id = "\"p_favourite_id\":\"" + stored("favourites").getString("p_favourite_id") + "\"";
        click(favouriteRow(b), R.id.delete_fav);
        click(dialogView(), R.id.yes);
        // The list empties as soon as Yes is tapped, without waiting for the backend.
        assertEquals(0, ((ListView) b.findViewById(R.id.fav_list_view)).getAdapter().getCount());
        waitUntil("the deletion", () -> !backend.state().contains(id));
    }

    @Test
    public void j12BookOneWayShowsSuccessAndStartsRideUpdates() throws Exception {
        Activity b = booking();
        request(b, R.id.oneway_btn, "Bandra");
        confirm(b, 120, R.id.cash_btn);
        assertTrue(texts(b).contains("Confirmation | Request Driver | Trip type | One Way Trip"));
        click(b, R.id.lay_rate_card);
        waitUntil("the rate card", () -> dialog().findViewById(R.id.rc_oneway_day) != null);
        assertEquals("Rs. 149", ((TextView) dialogView().findViewById(R.id.rc_oneway_day)).getText().toString());
        click(dialogView(), R.id.rc_ok);
        // Counts the purchase events measured so far, so the later assertion checks that
        // requesting the driver adds exactly one.
        int purchases = Collections.frequency(Tune.getInstance().getMeasuredEvents(), "purchase");
        click(b, R.id.c_req_driver);
        waitUntil("the Success panel", () -> b.findViewById(R.id.success_view).isShown());
        assertEquals(purchases + 1, Collections.frequency(Tune.getInstance().getMeasuredEvents(), "purchase"));
        assertTrue(texts(dialogView()).contains("Your booking has been received."));
        String shown = texts(b);
        assertTrue(shown, shown.contains("One Way Trip") && shown.contains("Bandra West, Mumbai") && shown.contains("Cash"));
        assertFalse(b.findViewById(R.id.confirm_address_btn).isShown());
        JSONObject trip = stored("trips");
        // tripType "1" is what a one-way booking stores, "2" a return booking and "XO" an
        // outstation one-way booking (see the other cases).
        assertEquals("1", trip.getString("tripType"));
        assertEquals("19.0596", trip.getString("dlat"));
        assertEquals("Mumbai", trip.getString("city"));
        // started drains the started-service queue, so this also clears it for anything checked
        // later in the case.
        assertTrue(started(GetRideUpdate.class));
    }

    @Test
    public void j12j13OutstationEstimateThenBooking() throws Exception {
        Activity b = booking();
        outstation(b, "Pune Railway", true);
        confirm(b, 120, R.id.cash_btn);
        assertTrue(texts(b).contains("Outstation Oneway"));
        // Drop-off five hours after pickup; the estimate screen is then expected to show "5 "
        // among its texts.
        dropTime(b, 300);
        click(b, R.id.lay_driver_estimate);
        // The estimate is opened as a new activity, so the case waits for the started intent
        // before next builds it.
        waitUntil("the estimate", () -> shadowOf(b).peekNextStartedActivity() != null);
        Activity est = next(b);
        assertEquals(DriverEstAct.class, est.getClass());
        String shown = texts(est);
        assertTrue(shown, shown.contains("One way") && shown.contains("5 "));
        click(b, R.id.c_req_driver);
        waitUntil("the Success panel", () -> b.findViewById(R.id.success_view).isShown());
        JSONObject trip = stored("trips");
        assertEquals("XO", trip.getString("tripType"));
        assertEquals("Pune Railway Station, Agarkar Nagar, Pune, Maharashtra 411001, India", trip.getString("drop"));
    }

    @Test
    public void j14CouponGoesOutWithTheBooking() throws Exception {
        Activity b = booking();
        request(b, R.id.return_btn, null);
        confirm(b, 120, R.id.cash_btn);
        click(b, R.id.lay_coupon);
        type(dialogView(), R.id.forgotmail, "WELCOME50");
        click(dialogView(), R.id.okbtn);
        click(b, R.id.c_req_driver);
        waitUntil("the Success panel", () -> b.findViewById(R.id.success_view).isShown());
        JSONObject trip = stored("trips");
        assertEquals("WELCOME50", trip.getString("promo"));
        assertEquals("2", trip.getString("tripType"));
    }

    @Test
    public void j15CancelsThePendingBooking() throws Exception {
        Activity b = bookOneWay();
        click(b, R.id.s_cancel_bk);
        click(dialogView(), R.id.button_success);
        waitUntil("the cancellation", () -> texts(dialogView()).contains("Your booking has been cancelled."));
        // Status "4" is what the backend records for a trip the passenger cancelled.
        assertEquals("4", backend.tripStatus(backend.lastTripId()));
        // Cancelling must stop the ride-update service; its stop is the next one in the shadow's
        // queue.
        assertEquals(GetRideUpdate.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertFalse(b.findViewById(R.id.success_view).isShown());
        assertTrue(b.findViewById(R.id.pick_drop_view).isShown());
    }

    @Test
    public void j15AStartedTripIsNotCancelledAndStaysBooked() throws Exception {
        Activity b = bookOneWay();
        String trip = backend.lastTripId();
        backend.driverAct("accept", trip, "driver_id", "8");
        backend.driverAct("arrive", trip);
        backend.driverAct("start", trip);
        click(b, R.id.s_cancel_bk);
        click(dialogView(), R.id.button_success);
        waitUntil("the refusal", () -> texts(dialogView()).contains("This trip can no longer be cancelled."));
        // After the refusal the session still points at the started trip.
        assertEquals(trip, SessionSave.getSession("Pass_Tripid", b));
        backend.driverAct("finish", trip); // the driver is free again for the other cases
    }

    @Test
    public void j16ComingBackShowsThePendingBooking() throws Exception {
        Activity b = bookOneWay();
        // Drains the start made by the booking itself, so that the check at the end sees only a
        // start caused by reopening the screen.
        started(GetRideUpdate.class);
        // A fresh BookTaxiAct, opened while the trip is pending, must come up on the Success panel
        // rather than on pickup and drop selection.
        Activity again = open(new Intent(b, BookTaxiAct.class));
        assertTrue(again.findViewById(R.id.success_view).isShown());
        String shown = texts(again);
        assertTrue(shown, shown.contains("One Way Trip") && shown.contains("Bandra West, Mumbai"));
        assertTrue(started(GetRideUpdate.class));
    }

    @Test
    public void j34WalletBalanceOnThePaymentPanelAndInTheMenu() throws Exception {
        Activity b = booking();
        click(b, R.id.leftIcon);
        // The menu shows the balance as "Rs. 0", while the payment panel below shows "Rs 0"; both
        // formats are asserted literally.
        assertEquals("Rs. 0", text(b, R.id.wallet_amt));
        request(b, R.id.return_btn, null);
        pickTime(120);
        click(b, R.id.confirm_address_btn);
        assertEquals("Rs 0", text(b, R.id.walt_amount));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void unknownCityShowsThePanelAndNoCars() throws Exception {
        Activity b = booking();
        // Waiting for cars first makes the later empty list prove that moving to Nashik removed
        // them.
        waitUntil("a car near Dadar", () -> !cars().isEmpty());
        drag(b, new LatLng(19.9975, 73.7898));
        waitUntil("the Nashik address", () -> text(b, R.id.txt_search_title).startsWith("Nashik"));
        assertTrue(texts(b).contains("Sorry, we do not serve this area yet."));
        assertFalse(b.findViewById(R.id.Hideselection).isShown());
        waitUntil("no cars", () -> cars().isEmpty());
    }

    @Test
    public void oneWayNeedsOneCityAndOutstationTwo() throws Exception {
        Activity b = booking();
        // Pune is a different city from the Dadar pickup, so a one-way request is refused.
        request(b, R.id.oneway_btn, "Pune Railway");
        assertTrue(texts(dialogView()).contains("Pickup and drop location should be within the same city"));
        // Switching to outstation with the same drop-off first asks for the outstation trip type.
        click(b, R.id.req_driver_btn);
        click(b, R.id.OutstationBtn);
        click(b, R.id.req_driver_btn);
        assertTrue(texts(dialogView()).contains("Outstation Trip Type"));
        dialog().dismiss();
        // Bandra shares Mumbai with the pickup, so outstation is refused, and switching back to
        // one-way reaches the pickup time dialog.
        request(b, R.id.OutstationBtn, "Bandra");
        assertTrue(texts(dialogView()).contains("Pickup and drop location should not be within the same city"));
        click(b, R.id.oneway_btn);
        click(b, R.id.req_driver_btn);
        assertNotNull(dialogView().findViewById(R.id.butConfirmTime));
    }

    @Test
    public void pickupMustBeAboutAnHourAhead() throws Exception {
        Activity b = booking();
        request(b, R.id.return_btn, null);
        View times = dialogView();
        // 30 minutes ahead is refused and leaves the exact-time view hidden; 65 minutes is
        // accepted on the same, still-open dialog.
        setPickers(times, 30);
        click(times, R.id.butConfirmTime);
        assertTrue(texts(dialogView()).contains(b.getString(R.string.invalid_pickuptime)));
        assertFalse(b.findViewById(R.id.set_exactView).isShown());
        setPickers(times, 65);
        click(times, R.id.butConfirmTime);
        assertTrue(b.findViewById(R.id.set_exactView).isShown());
    }

    @Test
    public void outstationDropTimeIsOneToSixteenHoursAfterPickup() throws Exception {
        Activity b = booking();
        outstation(b, "Pune Railway", false);
        confirm(b, 120, R.id.cash_btn);
        // 30 minutes is under the one-hour minimum; 17 h 05 and 25 h 05 both exceed the
        // sixteen-hour limit, so times more than a day later are refused too.
        dropTime(b, 30);
        assertTrue(texts(dialogView()).contains(b.getString(R.string.one_alert_message)));
        dropTime(b, 17 * 60 + 5);
        assertTrue(texts(dialogView()).contains(b.getString(R.string.hour_alert_message)));
        dropTime(b, 25 * 60 + 5);
        assertTrue(texts(dialogView()).contains(b.getString(R.string.hour_alert_message)));
        // Refused drop times leave the field showing ADD.
        assertEquals("ADD", text(b, R.id.dropoff_time_txt));
        // Exactly sixteen hours is accepted, so the upper bound is inclusive.
        dropTime(b, 16 * 60);
        assertNotEquals("ADD", text(b, R.id.dropoff_time_txt));
    }

    @Test
    public void lowWalletPromptsARefillOrSkip() throws Exception {
        Activity b = booking();
        request(b, R.id.return_btn, null);
        pickTime(120);
        click(b, R.id.confirm_address_btn);
        click(b, R.id.wallet_option);
        String prompt = texts(dialogView());
        assertTrue(prompt, prompt.contains("Low Wallet Balance") && prompt.contains("Refill") && prompt.contains("Skip"));
        // Skip keeps wallet payment selected despite the low balance; Refill instead opens the
        // wallet top-up screen.
        click(dialogView(), R.id.cancelbtn);
        assertTrue(((RadioButton) b.findViewById(R.id.wallet_btn)).isChecked());
        click(b, R.id.wallet_option);
        click(dialogView(), R.id.okbtn);
        assertEquals(QDMoneyAct.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    /** An outstation request to the drop-off, answering the one-way/return choice. */
    private static void outstation(Activity b, String drop, boolean oneWay) {
        // In out_group the first child is one-way and the second is return.
        request(b, R.id.OutstationBtn, drop);
        ((RadioGroup) dialogView().findViewById(R.id.out_group)).getChildAt(oneWay ? 0 : 1).performClick();
        click(dialogView(), R.id.select_out);
    }

    /** Sets the outstation drop time, minutes after a pickup two hours ahead, on the Confirmation panel. */
    private static void dropTime(Activity b, int minutesAfterPickup) {
        click(b, R.id.dropoff_time_txt);
        // Minutes from now to the pickup are found by integer division, which truncates; e.g. with
        // 7,199,999 ms left this gives 119. The requested offset is added to that, so 300 after a
        // two-hour pickup sets the pickers about 420 minutes ahead.
        setPickers(dialogView(), (int) ((pickup.getTimeInMillis() - System.currentTimeMillis()) / 60000) + minutesAfterPickup);
        click(dialogView(), R.id.btnTimeConfirm);
    }

    /** The booking screen with Bandra West as drop-off, saved as the Home favourite from the heart on that field. */
    private static Activity bandraFavourite() throws Exception {
        Activity b = booking();
        search(b, R.id.txt_search_title1, "Bandra");
        waitUntil("the drop-off", () -> text(b, R.id.txt_search_title1).startsWith("Bandra"));
        // ficon1 is the heart on the drop-off field, and it opens the favourite dialog where Home
        // is chosen.
        click(b, R.id.ficon1);
        ((RadioButton) dialogView().findViewById(R.id.home)).setChecked(true);
        click(dialogView(), R.id.add_fav);
        // The confirmation toast is the only sign waited on that the backend stored the favourite.
        waitUntil("the saved favourite", () -> "The place has been added to your favourites.".equals(ShadowToast.getTextOfLatestToast()));
        return b;
    }

    /** Opens the drop-off search panel and waits for the favourites list; returns its first row. */
    private static View favouriteRow(Activity b) {
        click(b, R.id.txt_search_title1);
        final ListView list = (ListView) b.findViewById(R.id.fav_list_view);
        // The ListView only has child rows once the adapter is filled and the list laid out, which
        // is why this waits.
        waitUntil("the favourites", () -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /** Drags the map to the point and waits for the address lookup to finish. */
    private static void drag(Activity b, LatLng to) {
        // dragTo reports whether the move took place; a false result fails the case before any
        // waiting.
        assertTrue(map().dragTo(to));
        settle(b);
    }

    /** Lets the map's delayed address lookup run (the clock stands still in tests) and waits for its answer. */
    private static void settle(Activity b) {
        final String fetching = b.getString(R.string.fetching_address);
        // A one-element array, because the anonymous watcher can only change the contents of a
        // captured final variable.
        final boolean[] asked = {false};
        ((TextView) b.findViewById(R.id.txt_search_title)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records whether the field ever showed the fetching text, so the wait below
                // cannot pass on the old address before the lookup has even begun.
                asked[0] |= s.toString().equals(fetching);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // The main looper's clock is paused, so advancing it 100 ms lets the lookup, which the map
        // posts with a delay, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil("the address", () -> asked[0] && !text(b, R.id.txt_search_title).equals(fetching));
    }

    /** Positions of the car markers on the map. */
    private static List<LatLng> cars() {
        List<LatLng> l = new ArrayList<LatLng>();
        // Every marker on the map counts, whatever it marks.
        for (Marker m : map().getMarkers()) l.add(m.getPosition());
        return l;
    }

    /** Whether a service of the class was started since the last look. */
    private static boolean started(Class<?> service) {
        Intent i;
        // Each call takes intents off the shadow's queue until it finds a match. Everything before
        // the match is lost, and when nothing matches the queue is left empty.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(service.getName())) return true;
        }
        return false;
    }

    /** The newest record of a kind the stand-in stored. */
    private static JSONObject stored(String kind) throws Exception {
        JSONArray a = new JSONObject(backend.state()).getJSONArray(kind);
        // Takes the last element of the array; a missing kind or an empty array throws
        // JSONException.
        return a.getJSONObject(a.length() - 1);
    }

    private static GoogleMap map() {
        try {
            // Reads BookTaxiAct's static field named map; get(null) only works because the field
            // is static, and it returns null before the screen has set it.
            Field f = BookTaxiAct.class.getDeclaredField("map");
            f.setAccessible(true);
            return (GoogleMap) f.get(null);
        } catch (Exception e) {
            // Reflection failures become an AssertionError, so the case fails instead of needing
            // checked exceptions at every call.
            throw new AssertionError(e);
        }
    }
}
