/*
 * Robolectric tests that drive the passenger app's side menu and the screens it opens. Each test
 * builds a fresh passenger with AppDriver helpers (newPassenger, click, text, next, idle), taps
 * menu rows or buttons, and checks the Intent each tap starts, the dialog text, or the events Tune
 * has recorded. Robolectric queues started activities, so a test drains that queue before tapping
 * whenever an earlier start, such as a permission request, would otherwise be read as the tap's
 * result. The private helpers find SlidingMenu views by walking the decor view tree, tell which
 * row is highlighted by its label colour, and fake a rightward swipe with three touch events.
 */
package com.ixdelio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelio.menu.SlidingMenu;
import com.ixdelio.util.SessionSave;
import com.tune.Tune;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static com.ixdelio.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J47-J57 and J62: side menu, invite, about and terms, customer care, report issue, live chat and FAQ, Tune. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /**
     * Runs before every test: calls AppDriver's backend() and grants location, camera, storage and
     * phone-state permissions on the application, so the screens under test find them already
     * granted when they check.
     */
    @Before
    public void setUp() {
        backend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void j57MenuOpensByIconAndSwipeShowsHeaderAndOpensEachScreen() throws Exception {
        Activity booking = newPassenger();
        // The first SlidingMenu in the booking activity's view tree;
        // menuHighlightsTheCurrentScreenOnly checks that there is exactly one.
        SlidingMenu menu = menus(booking).get(0);
        // Tapping the header's left icon must open the menu. It is then toggled shut and idled, so
        // the swipe below starts from a closed menu.
        click(booking, R.id.leftIcon);
        assertTrue(menu.isMenuShowing());
        menu.toggle();
        idle();
        swipeRight(booking.findViewById(R.id.view_horizontal_view));
        assertTrue(menu.isMenuShowing());
        assertEquals("Ravi", text(booking, R.id.txt_driver_profile_name));
        assertEquals(SessionSave.getSession("Email", booking), text(booking, R.id.emailTxt));
        assertTrue(text(booking, R.id.wallet_amt).endsWith(" 0"));
        assertEquals("V 1.0", text(booking, R.id.versioncode));
        // rows and screens are parallel arrays: tapping rows[i] must start screens[i], so both
        // must keep the same length and order.
        int[] rows = {R.id.menu_me, R.id.menu_monthlyBooking, R.id.menu_fare, R.id.menu_history, R.id.menu_qd_money,
                R.id.menu_invite_people, R.id.menu_call_support, R.id.menu_about};
        Class<?>[] screens = {ProfileAct.class, MonthlySubscriptionAct.class, RateCardAct.class, TripHistoryAct.class,
                QDMoneyAct.class, InvitePeopleAct.class, CallAndReportissue.class, AboutAct.class};
        while (shadowOf(booking).getNextStartedActivity() != null) ;
        // The empty while loop above drains every activity already queued, so each
        // getNextStartedActivity in this loop returns only the start caused by that row's tap.
        for (int i = 0; i < rows.length; i++) {
            click(booking, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(booking).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void j47InviteSharesByReferralCodeBySmsMailWhatsAppTwitter() throws Exception {
        Activity invite = menuScreen(R.id.menu_invite_people);
        // The share message is read from the session before any tap; every share channel below
        // must carry it unchanged.
        String share = SessionSave.getSession("ShareMsg", invite);
        assertEquals(SessionSave.getSession("referral_code", invite), text(invite, R.id.referral_code));
        assertTrue(text(invite, R.id.referral_amount).endsWith(" 50"));
        // SEND_SMS is not among the permissions setUp grants, so it is granted here, just before
        // the SMS row is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        click(invite, R.id.sms_view);
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        assertEquals(share, sms.getStringExtra("sms_body"));
        click(invite, R.id.gmail_view);
        Intent mail = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(share, mail.getStringExtra(Intent.EXTRA_TEXT));
        click(invite, R.id.whatsapp_view);
        // No app resolves the messaging-app intent yet, so the first tap must show the
        // not-installed dialog instead of starting anything.
        assertTrue(texts(dialogView()).contains("WhatsApp not Installed"));
        // Registers a ResolveInfo for an ACTION_SEND text/plain intent aimed at that package, so
        // the shadow package manager reports the app as installed on the second tap.
        Intent wa = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp");
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.whatsapp";
        ri.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(invite.getPackageManager()).addResolveInfoForIntent(wa, ri);
        click(invite, R.id.whatsapp_view);
        // The second tap starts a wrapping intent; its EXTRA_INTENT parcel holds the share intent
        // that targets the package and carries the message.
        Intent chosen = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", chosen.getPackage());
        assertEquals(share, chosen.getStringExtra(Intent.EXTRA_TEXT));
        // No resolver is registered for this app, so the tap is expected to open its store page
        // URL.
        click(invite, R.id.twitter_view);
        assertEquals("https://play.google.com/store/apps/details?id=com.twitter.android",
                shadowOf(invite).getNextStartedActivity().getDataString());
        // At least one of the taps above must record the "invite" event.
        assertTrue(Tune.getInstance().getMeasuredEvents().contains("invite"));
    }

    @Test
    public void j48InviteOnFacebookSendsTuneInvite() throws Exception {
        Activity invite = menuScreen(R.id.menu_invite_people);
        // Records the list size first, so the tap's event is read at that index whatever
        // newPassenger recorded before. For example, with 2 earlier events the tap's event must
        // sit at index 2.
        int before = Tune.getInstance().getMeasuredEvents().size();
        click(invite, R.id.fb_view);
        assertEquals("invite", Tune.getInstance().getMeasuredEvents().get(before));
    }

    @Test
    public void j49j51j52j53AboutVersionPagesRateUsAndCustomerCare() throws Exception {
        Activity about = menuScreen(R.id.menu_about);
        // The actual text is passed as the failure message, so a mismatch shows what was
        // displayed.
        assertTrue(text(about, R.id.versionNo), text(about, R.id.versionNo).endsWith(" 1.0"));
        // dataOfClick taps the view and returns the data URI of the activity that the tap started.
        assertEquals("https://www.facebook.com/exampletaxi/?fref=nf", dataOfClick(about, R.id.like_us_fb));
        assertEquals("https://twitter.com/ExampleTaxi", dataOfClick(about, R.id.twitter_lay_view));
        assertEquals("https://play.google.com/store/apps/details?id=com.ixdelio", dataOfClick(about, R.id.rateapplay));
        click(about, R.id.call_icon);
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1800 200 3000", dial.getDataString());
    }

    @Test
    public void j50TermsPageShowsTheStandInText() throws Exception {
        Activity about = menuScreen(R.id.menu_about);
        click(about, R.id.terms_contain);
        // peekNextStartedActivity does not consume the queued intent, so next(about) can still
        // build the terms activity from it once the wait succeeds.
        waitUntil("the terms page", () -> shadowOf(about).peekNextStartedActivity() != null);
        Activity terms = next(about);
        assertEquals("Terms and Conditions", text(terms, R.id.header_titleTxt));
        assertTrue(text(terms, R.id.terms_content).contains("We arrange a trained driver to drive the passenger's own car."));
    }

    @Test
    public void j54j55j56SupportMailLiveChatAndFaq() throws Exception {
        Activity support = menuScreen(R.id.menu_call_support);
        assertEquals("support@example.com", text(support, R.id.mail));
        click(support, R.id.mail);
        Intent mail = shadowOf(support).getNextStartedActivity();
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is compared exactly, including its trailing space.
        assertEquals("IXDELIO FEEDBACK ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        click(support, R.id.live_chat);
        click(support, R.id.faq);
        // Live chat and FAQ start nothing checkable here. Their effect is read from the log
        // entries under tag "Hotline", turned into one string, and the whole string is shown if
        // the check fails.
        String hotline = ShadowLog.getLogsForTag("Hotline").toString();
        assertTrue(hotline, hotline.contains("conversations") && hotline.contains("FAQs"));
        click(support, R.id.call_customercare);
        assertEquals("tel:1800 200 3000", shadowOf(support).getNextStartedActivity().getDataString());
    }

    @Test
    public void j62TuneTakesRegistrationAndAppOpen() throws Exception {
        // Creating a passenger alone must record both the registration and the session event.
        newPassenger();
        List<String> events = Tune.getInstance().getMeasuredEvents();
        assertTrue(events.toString(), events.contains("registration") && events.contains("session"));
    }

    // ---- rules

    @Test
    public void menuHighlightsTheCurrentScreenOnly() throws Exception {
        Activity booking = newPassenger();
        assertEquals(1, menus(booking).size());
        // assertBold checks colour, not typeface: the get-taxi label of the booking screen must
        // have the highlight colour.
        assertBold(booking, R.id.menu_gettaxiTxt, true);
        // rows and labels are parallel arrays: the screen started by rows[i] must highlight
        // labels[i].
        int[] rows = {R.id.menu_monthlyBooking, R.id.menu_fare, R.id.menu_history, R.id.menu_qd_money,
                R.id.menu_invite_people, R.id.menu_call_support, R.id.menu_about};
        int[] labels = {R.id.menu_monthly_text, R.id.menu_fare_text, R.id.menu_historyTxt, R.id.menu_qd_Txt,
                R.id.menu_invite_text, R.id.menu_support_text, R.id.menu_aboutTxt};
        for (int i = 0; i < rows.length; i++) {
            while (shadowOf(booking).getNextStartedActivity() != null) ;
            // The queue was drained just before this tap, so next(booking) builds the screen that
            // this row started and not one left from the previous pass.
            click(booking, rows[i]);
            Activity screen = next(booking);
            assertEquals(1, menus(screen).size());
            assertBold(screen, labels[i], true);
            // Each screen must highlight only its own row, so the get-taxi label loses the colour
            // everywhere else.
            assertBold(screen, R.id.menu_gettaxiTxt, false);
        }
    }

    @Test
    public void duringTripGetTaxiAndMonthlyLeadToTheTripScreen() throws Exception {
        Activity booking = booking();
        // TripJobsTest books a cash trip to Bandra and the backend's driver accepts it. The
        // ongoing-trip screen is checked, and the poller is stopped before the menu taps.
        backend.driverAct("accept", TripJobsTest.book(booking, "Bandra", R.id.cash_btn));
        TripJobsTest.screen(OnGoingTripClass.class);
        TripJobsTest.stopPoller();
        click(booking, R.id.menu_about);
        Activity about = next(booking);
        // While a trip is active, the get-taxi row must lead to the ongoing-trip screen instead of
        // booking.
        click(about, R.id.menu_gettaxi);
        assertEquals(OnGoingTripClass.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        // The invite screen is opened directly, to show that the monthly row redirects the same
        // way from a second screen.
        Activity invite = open(new Intent(about, InvitePeopleAct.class));
        click(invite, R.id.menu_monthlyBooking);
        assertEquals(OnGoingTripClass.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers

    /** A new passenger opens a screen from the booking screen's side menu. */
    private static Activity menuScreen(int row) throws Exception {
        Activity booking = newPassenger();
        while (shadowOf(booking).getNextStartedActivity() != null) ; // its permission request
        click(booking, row);
        // Returns the activity built from the intent that the tapped row started.
        return next(booking);
    }

    /**
     * Throws a NullPointerException if the tap starts no activity, so a dead row fails the test.
     */
    private static String dataOfClick(Activity a, int id) {
        click(a, id);
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    /**
     * The highlight is detected by the label's current text colour being equal to R.color.skyblue.
     * The message names the activity and the resource entry, for example "AboutAct menu_aboutTxt".
     */
    private static void assertBold(Activity a, int id, boolean bold) {
        int colour = ((TextView) a.findViewById(id)).getCurrentTextColor();
        assertEquals(a.getClass().getSimpleName() + " " + a.getResources().getResourceEntryName(id), bold,
                colour == a.getResources().getColor(R.color.skyblue));
    }

    /**
     * Collects every SlidingMenu in the window, depth-first from the decor view.
     */
    private static List<SlidingMenu> menus(Activity a) {
        List<SlidingMenu> found = new ArrayList<>();
        collectMenus(a.getWindow().getDecorView(), found);
        return found;
    }

    private static void collectMenus(View v, List<SlidingMenu> found) {
        // A match is added before its children are visited, so a menu nested inside another is
        // also found.
        if (v instanceof SlidingMenu) found.add((SlidingMenu) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectMenus(((ViewGroup) v).getChildAt(i), found);
        }
    }

    private static void swipeRight(View v) {
        // All three events share the down time t and are spaced 30 ms apart. x moves from 5 to 150
        // to 300 while y drifts only from 50 to 55, a mostly horizontal drag of 295 px to the
        // right. idle then runs the work the gesture posted to the main looper.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 150, 52, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 55, 0));
        idle();
    }
}
