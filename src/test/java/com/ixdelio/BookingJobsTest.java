package com.ixdelio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.Calendar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import com.ixdelio.service.GetRideUpdate;
import com.ixdelio.util.TaxiUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ixdelio.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    @Before
    public void setUp() {
        backend();
    }

    private static void at(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        shadowOf(lm).simulateLocation(l);
    }

    /** Chooses the first suggestion for the typed text in the search panel opened by the given field. */
    private static void search(Activity b, int field, String text) {
        click(b, field);
        type(b, R.id.search_box, text);
        final ListView list = (ListView) b.findViewById(R.id.list_suggested_location);
        waitUntil("suggestions", () -> list.getAdapter().getCount() > 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
    }

    /** Picks the pickup time ahead by the given minutes in the date/time dialog and confirms it. */
    private static void pickTime(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        DatePicker d = (DatePicker) dialogView().findViewById(R.id.datePicker1);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker t = (TimePicker) dialogView().findViewById(R.id.timePicker1);
        t.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        t.setCurrentMinute(c.get(Calendar.MINUTE));
        click(dialogView(), R.id.butConfirmTime);
    }

    /** The booking screen of a new passenger standing at Dadar, Mumbai, with the pickup address shown. */
    private static Activity booking() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        at(19.0178, 72.8478);
        Activity b = newPassenger();
        waitUntil("the pickup address", () -> text(b, R.id.txt_search_title).startsWith("Dadar"));
        return b;
    }

    /** Drop-off from the search, then Request driver for the trip type button; returns the alert or dialog shown. */
    private static void request(Activity b, int tripType, String drop) {
        click(b, tripType);
        if (drop != null) {
            search(b, R.id.txt_search_title1, drop);
            waitUntil("the drop-off", () -> text(b, R.id.txt_search_title1).startsWith(drop));
            waitUntil("the map at rest", () -> !text(b, R.id.txt_search_title).equals(b.getString(R.string.fetching_address)));
        }
        click(b, R.id.req_driver_btn);
    }

    /** From the time dialog through the exact location and payment mode to the Confirmation panel. */
    private static void confirm(Activity b, int minutes, int payment) {
        pickTime(minutes);
        click(b, R.id.confirm_address_btn);
        click(b, payment);
        click(b, R.id.confirm_paymentMode);
    }

    @Test
    public void j7StartsOnTheMapAtMyPositionWithItsAddress() throws Exception {
        Activity b = booking();
        assertEquals(new LatLng(19.0178, 72.8478), map().getCameraPosition().target);
        assertEquals("Dadar, Mumbai, Maharashtra 400014, India", text(b, R.id.txt_search_title));
        assertTrue(map().isMyLocationEnabled());
    }

    @Test
    public void j8j9DraggingTheMapSetsTheNewPickupAndItsDrivers() throws Exception {
        Activity b = booking();
        waitUntil("a car near Dadar", () -> cars().contains(new LatLng(19.06, 72.84)));
        drag(b, new LatLng(19.186, 72.9757));
        waitUntil("the new address", () -> text(b, R.id.txt_search_title).startsWith("Thane Railway Station"));
        waitUntil("the cars near Thane", () -> cars().equals(java.util.Collections.singletonList(new LatLng(19.19, 72.97))));
        assertEquals("Thane", TaxiUtil.City);
        assertTrue(b.findViewById(R.id.Hideselection).isShown());
    }

    @Test
    public void j12BookOneWayShowsSuccessAndStartsRideUpdates() throws Exception {
        Activity b = booking();
        request(b, R.id.oneway_btn, "Bandra");
        confirm(b, 120, R.id.cash_btn);
        assertTrue(texts(b).contains("Confirmation | Request Driver | Trip type | One Way Trip"));
        click(b, R.id.c_req_driver);
        waitUntil("the Success panel", () -> b.findViewById(R.id.success_view).isShown());
        assertTrue(texts(dialogView()).contains("Your booking has been received."));
        String shown = texts(b);
        assertTrue(shown, shown.contains("One Way Trip") && shown.contains("Bandra West, Mumbai") && shown.contains("Cash"));
        JSONObject trip = stored("trips");
        assertEquals("1", trip.getString("tripType"));
        assertEquals("19.0596", trip.getString("dlat"));
        assertEquals("Mumbai", trip.getString("city"));
        assertTrue(started(GetRideUpdate.class));
    }

    /** Whether a service of the class was started since the last look. */
    private static boolean started(Class<?> service) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(service.getName())) return true;
        }
        return false;
    }

    /** The newest record of a kind the stand-in stored. */
    private static JSONObject stored(String kind) throws Exception {
        JSONArray a = new JSONObject(backend.state()).getJSONArray(kind);
        return a.getJSONObject(a.length() - 1);
    }

    /** Drags the map to the point and waits for the address lookup to finish. */
    private static void drag(Activity b, LatLng to) {
        assertTrue(map().dragTo(to));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        waitUntil("the address", () -> !text(b, R.id.txt_search_title).equals(b.getString(R.string.fetching_address)));
    }

    /** Positions of the car markers on the map. */
    private static java.util.List<LatLng> cars() {
        java.util.List<LatLng> l = new java.util.ArrayList<LatLng>();
        for (com.google.android.gms.maps.model.Marker m : map().getMarkers()) {
            l.add(m.getPosition());
        }
        return l;
    }

    private static GoogleMap map() {
        try {
            Field f = BookTaxiAct.class.getDeclaredField("map");
            f.setAccessible(true);
            return (GoogleMap) f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void unknownCityShowsThePanelAndNoCars() throws Exception {
        Activity b = booking();
        waitUntil("a car near Dadar", () -> !cars().isEmpty());
        drag(b, new LatLng(19.9975, 73.7898));
        waitUntil("the Nashik address", () -> text(b, R.id.txt_search_title).startsWith("Nashik"));
        assertTrue(texts(b).contains("Sorry, we do not serve this area yet."));
        assertFalse(b.findViewById(R.id.Hideselection).isShown());
        waitUntil("no cars", () -> cars().isEmpty());
    }
}
