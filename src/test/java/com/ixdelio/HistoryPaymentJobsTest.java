/*
 * Robolectric tests for trip history, Paytm payment, wallet top-up and the rate card, reusing
 * TripJobsTest's fixture and its helpers for booking, screens and started services. Trips are
 * booked through the UI, then moved through driver steps on the backend, and the app's reaction is
 * checked on screens, toasts, session values and the backend's stored statuses. Paytm outcomes are
 * chosen by assigning the static PaytmPGService.processor, either PAID below or
 * PaytmPGService.UNPAID.
 */
package com.ixdelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import com.ixdelio.service.GetRideUpdate;
import com.ixdelio.util.SessionSave;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.ixdelio.AppDriver.*;
import static com.ixdelio.TripJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J27, J28, J33, J35-J37: trip history and its tabs, Paytm payment, wallet top-up, rate card. */
@RunWith(RobolectricTestRunner.class)
public class HistoryPaymentJobsTest {

    /** Paytm paid: what only a test may make the billing stand-in answer. */
    static final PaytmPGService.Processor PAID = new PaytmPGService.Processor() {
        // Answers synchronously with a success bundle that echoes the order's id and amount; the
        // transaction id is that order id prefixed with "TXN".
        public void process(Map<String, String> order, PaytmPaymentTransactionCallback callback) {
            Bundle b = new Bundle();
            b.putString("STATUS", "TXN_SUCCESS");
            b.putString("ORDERID", order.get("ORDER_ID"));
            b.putString("TXNAMOUNT", order.get("TXN_AMOUNT"));
            b.putString("TXNID", "TXN" + order.get("ORDER_ID"));
            callback.onTransactionSuccess(b);
        }
    };

    @Before
    public void setUp() {
        // Borrows TripJobsTest's set-up and tear-down through a new instance, so both classes
        // start each case from the same state.
        new TripJobsTest().setUp();
    }

    @After
    public void tearDown() {
        new TripJobsTest().tearDown();
    }

    static void drive(String trip, String driverId, String... acts) {
        // The driver accepts first, then every further step is applied in the order given.
        backend.driverAct("accept", trip, "driver_id", driverId);
        for (String act : acts) backend.driverAct(act, trip);
    }

    /** Taps the history row showing this pickup. */
    static void tapRow(Activity history, String pickup) {
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // Only rows currently laid out as children are searched, and the first row whose texts
        // contain the pickup is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(pickup)) {
                row.performClick();
                idle();
                return;
            }
        }
        fail("no row " + pickup + " in " + texts(list));
    }

    /** Opens a tab and waits until it lists the first pickup and not the second. */
    static String tab(Activity history, int tab, String shown, String hidden) {
        click(history, tab);
        // Also waits for the hidden pickup to go, because rows from the previous tab can stay
        // until the new list loads.
        waitUntil(shown, () -> texts(history.findViewById(R.id.recyclerView)).contains(shown)
                && !texts(history.findViewById(R.id.recyclerView)).contains(hidden));
        return texts(history.findViewById(R.id.recyclerView));
    }

    /** The booking screen, once it shows its own pickup, with the pickup searched for instead. */
    static Activity pickupAt(Activity b, String place) {
        // The screen's own Dadar lookup must answer first, so the searched place is not
        // overwritten by it afterwards.
        waitUntil("the pickup address", () -> text(b, R.id.txt_search_title).startsWith("Dadar"));
        search(b, R.id.txt_search_title, place);
        waitUntil("the pickup", () -> text(b, R.id.txt_search_title).startsWith(place));
        return b;
    }

    @Test
    public void j27j28HistoryTabsListTheTripsByStatusAndOpenThem() throws Exception {
        Activity booking = booking();
        // Three trips are made: Dadar to Bandra finished and rated, Powai to Andheri accepted and
        // ongoing, and Juhu to Andheri still pending.
        String done = book(booking, "Bandra", R.id.cash_btn);
        drive(done, "4", "arrive", "start", "finish");
        Activity receipt = open(new Intent(booking, ReceiptAct.class));
        ((RatingBar) receipt.findViewById(R.id.ratingBar)).setRating(5);
        click(receipt, R.id.sr_btn_submit_rating);
        // Status "1" is stored once the rating is submitted.
        waitUntil("the rating", () -> "1".equals(backend.tripStatus(done)));
        String ride = book(pickupAt(open(new Intent(booking, BookTaxiAct.class)), "Powai"), "Andheri", R.id.cash_btn);
        drive(ride, "7");
        click(screen(OnGoingTripClass.class), R.id.BookDriverBtn);
        book(pickupAt(screen(BookTaxiAct.class), "Juhu"), "Andheri", R.id.cash_btn);
        // Ride updates are stopped before the history opens, so that only the history's taps start
        // them again.
        stopPoller();

        click(booking, R.id.menu_history);
        Activity history = screen(TripHistoryAct.class);
        waitUntil("the list", () -> texts(history).contains("Powai"));
        String ongoing = texts(history.findViewById(R.id.recyclerView));
        assertTrue(ongoing, ongoing.contains("Dadar") && !ongoing.contains("Juhu"));
        // The upcoming tab lists Juhu and Powai but not Dadar, while the past tab lists Dadar
        // only.
        assertTrue(tab(history, R.id.txt_up_coming, "Juhu", "Dadar").contains("Powai"));
        tapRow(history, "Juhu");
        assertEquals("Your booking has been confirmed", ShadowToast.getTextOfLatestToast());
        tapRow(history, "Powai");
        // Tapping the ongoing Powai trip stores its status and id in the session and starts ride
        // updates.
        assertEquals("2", SessionSave.getSession("Request_Status", history));
        assertEquals(ride, SessionSave.getSession("trip_id", history));
        assertNotNull(started(history, GetRideUpdate.class));
        assertFalse(tab(history, R.id.txt_past_booking, "Dadar", "Powai").contains("Juhu"));
        tapRow(history, "Dadar");
        Activity trip = screen(OnGoingTripClass.class);
        waitUntil("the completed trip", () -> texts(trip).contains("View Bill Summary"));
        assertTrue(texts(trip).contains("Trip Completed | Mahesh | Dadar"));
        // The completed trip's screen draws exactly one route polyline.
        assertEquals(1, map(trip).getPolylines().size());
    }

    @Test
    public void anEmptyHistoryOffersBookADriver() throws Exception {
        Activity booking = newPassenger();
        click(booking, R.id.menu_history);
        Activity history = screen(TripHistoryAct.class);
        waitUntil("the empty list", () -> history.findViewById(R.id.bookdriver_1).isShown());
        click(history, R.id.bookdriver_1);
        screen(BookTaxiAct.class);
    }

    @Test
    public void j33PaytmPaymentReportsUnpaidThenPaid() throws Exception {
        String trip = book(booking(), "Bandra", R.id.paytm_btn);
        drive(trip, "8", "arrive", "start", "finish");
        Activity paytm = screen(PaytmAct.class);
        Activity back = screen(OnGoingTripClass.class);
        // Under the default processor the payment fails: the app toasts the retry message and
        // reports FAILURE, and the trip stays at status "11".
        assertEquals("Please try again\n or Go with Cash", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.state().contains("\"payment_status\":\"FAILURE\""));
        assertEquals("11", backend.tripStatus(trip));
        PaytmPGService.processor = PAID;
        click(paytm, R.id.pay_btn);
        waitUntil("the payment", () -> "Your payment was successful.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", backend.tripStatus(trip));
        // A successful payment moves the trip to "5" and clears the PaytmPayment session value.
        assertEquals("", SessionSave.getSession("PaytmPayment", paytm));
    }

    @Test
    public void j33PaidTripWhoseReportFailsIsReportedAgainNotPaidAgain() throws Exception {
        String trip = book(booking(), "Bandra", R.id.paytm_btn);
        drive(trip, "8", "arrive", "start", "finish");
        Activity paytm = screen(PaytmAct.class);
        screen(OnGoingTripClass.class);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the paid result cannot be reported, so the trip stays at "11" and
        // Pay is offered again.
        shadowOf(cm).setActiveNetworkInfo(null);
        PaytmPGService.processor = PAID;
        click(paytm, R.id.pay_btn);
        waitUntil("the retry", () -> paytm.findViewById(R.id.pay_btn).isShown());
        assertEquals("11", backend.tripStatus(trip));
        shadowOf(cm).setActiveNetworkInfo(online);
        // The second attempt runs with UNPAID, so reaching "success" proves that the stored
        // payment was reported rather than paid again.
        PaytmPGService.processor = PaytmPGService.UNPAID;
        click(paytm, R.id.pay_btn);
        waitUntil("the payment", () -> "Your payment was successful.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", backend.tripStatus(trip));
    }

    @Test
    public void j35j36WalletTopUpUnpaidThenPaidShowsTheReceipt() throws Exception {
        Activity booking = newPassenger();
        click(booking, R.id.menu_qd_money);
        Activity wallet = screen(QDMoneyAct.class);
        waitUntil("the balance", () -> texts(wallet).contains("0"));
        type(wallet, R.id.edt_amount, "500");
        click(wallet, R.id.btn_add_money);
        // The first top-up runs under the default processor and must fail with a dialog before
        // PAID is set.
        waitUntil("the failure", () -> dialog() != null && texts(dialogView()).contains("Payment failed"));
        PaytmPGService.processor = PAID;
        click(wallet, R.id.btn_add_money);
        Activity receipt = screen(QDReceipt.class);
        assertTrue(texts(receipt).contains("500"));
        assertEquals("500", SessionSave.getSession("wallet_amount", receipt));
        // The backend stores the balance as a number, 500.0, while the session keeps "500".
        assertTrue(backend.state().contains("\"wallet\":500.0"));
        assertTrue(texts(receipt).contains("Your wallet balance"));
        click(receipt, R.id.sr_btn_submit_rating);
        click(screen(BookTaxiAct.class), R.id.menu_monthlyBooking);
        Activity monthly = screen(MonthlySubscriptionAct.class);
        waitUntil("the hourly tiers", () -> text(monthly, R.id.t1_4).length() > 0);
        MonthlyJobsTest.subscribe(monthly, 2, null);
        click(monthly, R.id.s_topup);
        Activity topUp = screen(QDMoneyAct.class);
        waitUntil("the balance", () -> texts(topUp).contains("2104")); // 500 + 2000 less 99 x 2 h x 2 days
    }

    @Test
    public void j37RateCardScreenAndPopupShowTheCityFares() throws Exception {
        Activity booking = booking();
        click(booking, R.id.menu_fare);
        Activity card = screen(RateCardAct.class);
        // The rate card screen and the booking popup must both show the city's day fare of 149 and
        // its night fare of 199.
        waitUntil("the fares", () -> texts(card).contains("One way transit charge | 7 AM to 9 PM | Rs. 149 | 9 PM to 7 AM | Rs. 199"));
        assertTrue(texts(card).contains("1 to 4 hours | 99 Rs./hr") && texts(card).contains("First 12Hours | Rs. 999"));
        book(booking, "Bandra", R.id.cash_btn);
        click(booking, R.id.s_ratecard);
        waitUntil("the popup", () -> dialog() != null && dialog().findViewById(R.id.rc_oneway_day) != null);
        assertTrue(texts(dialogView()).contains("One Way (7am - 9pm) | Rs. 149 | One Way (9pm - 7am) | Rs. 199"));
    }
}
