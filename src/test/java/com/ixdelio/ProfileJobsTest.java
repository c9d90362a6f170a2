/*
 * Drives the passenger's profile, password change, emergency contacts and logout through the app's
 * own screens under Robolectric, and checks both what the screens show and the text that
 * backend.state() returns. Each test gets its backend and the phone-state grant in setUp before
 * any screen is opened. The helpers chain together: profile() and emergency() tap a row, use
 * screen() to open what was started, then wait for the loaded data. screen() must call opened()
 * first, because opened() drops the component-less intents queued ahead of the real screen so that
 * next() takes the right one. rows() and texts() read lists and screens as text with " | " between
 * the shown pieces.
 */
package com.ixdelio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelio.gcm.MyGcmRegistrationService;
import com.ixdelio.service.GetRideUpdate;
import com.ixdelio.util.SessionSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.ixdelio.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J41-J46, J58, J61: profile, password, emergency contacts, logout, push registration. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Before
    public void setUp() {
        backend();
        // The landing screen's phone-state prompt, answered "Allow".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void j44ProfileShowsNameMobileAndEmail() throws Exception {
        // profile() returns only after FName is in the session, so the Phone and Email read below
        // already hold the server's values.
        Activity profile = profile(newPassenger());
        String shown = texts(profile);
        // texts() puts " | " after each shown text, so this needs a piece that ends in "Ravi"; a
        // text such as "Ravindra" would not match.
        assertTrue(shown, shown.contains("Ravi | "));
        // Phone and email are compared with the session rather than fixed strings, so the test
        // does not depend on what newPassenger() picks.
        assertTrue(shown, shown.contains(SessionSave.getSession("Phone", profile)));
        assertTrue(shown, shown.contains(SessionSave.getSession("Email", profile)));
    }

    @Test
    public void j45EditNameAndPhotoKeptByTheServerAndShownAgain() throws Exception {
        Activity profile = profile(newPassenger());
        click(profile, R.id.edit_name);
        type(profile, R.id.txt_profile_name, "Ravindra");
        // Storage read is granted before the photo is tapped, so picking from the gallery can go
        // ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(profile, R.id.profile_img);
        // The negative button of the photo-source dialog is the choice that leads to ACTION_PICK,
        // which the loop below looks for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent pick;
        // Intents started for a result are taken one by one until the pick, and earlier ones are
        // thrown away; if no pick was started, the call returns null and the test fails on
        // .intent.
        do {
            pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_PICK.equals(pick.getAction()));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The "picked" photo is a real 40x40 PNG in the cache dir, handed back as a file: URI, so
        // the app has bytes to read and upload.
        File photo = new File(profile.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The profile receives RESULT_OK with the file URI, as if the gallery had answered.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Save must wait until the dialog shown while the photo is handled has gone (dialog() null
        // or hidden).
        waitUntil("the picked photo", () -> !(dialog() != null && dialog().isShowing()));
        click(profile, R.id.rightIconTxt);
        waitUntil("the reply", () -> opened(profile));
        assertEquals("Your profile has been updated.", alertMessage());
        // The server's stored name must be the typed one, and its image field must be a kept file
        // name of the form passenger_<n>_<n>.jpg, not the file: link.
        String state = backend.state();
        assertTrue(state, state.contains("\"fname\":\"Ravindra\""));
        assertTrue(state, state.matches("(?s).*\"image\":\"passenger_\\d+_\\d+\\.jpg\".*"));
        // The newly started profile screen loads the profile again from the server.
        Activity again = screen(profile);
        waitUntil("the new name", () -> text(again, R.id.txt_profile_name).equals("Ravindra"));
        // The menu picture is now a full http link ending in the kept image name.
        assertTrue(SessionSave.getSession("MENU_PROFILE_URL", again).matches("http.*passenger_\\d+_\\d+\\.jpg"));
        // Once the kept photo is shown again, Save without a change is refused.
        ImageView photoView = (ImageView) again.findViewById(R.id.profile_img);
        // The placeholder bitmap is compared by identity: the wait below ends once the view shows
        // any other bitmap object.
        Bitmap placeholder = ((BitmapDrawable) again.getResources().getDrawable(R.drawable.personblue_icon)).getBitmap();
        waitUntil("the kept photo", () -> ((BitmapDrawable) photoView.getDrawable()).getBitmap() != placeholder);
        click(again, R.id.rightIconTxt);
        // With the kept name and photo back in place, Save finds nothing changed.
        assertEquals(again.getString(R.string.no_changes), alertMessage());
    }

    @Test
    public void j46ChangedPasswordSignsIn() throws Exception {
        Activity profile = profile(newPassenger());
        // The phone is read before leaving the profile, because signing in again needs it.
        String phone = SessionSave.getSession("Phone", profile);
        click(profile, R.id.chg_pswrd);
        Activity change = screen(profile);
        type(change, R.id.edt_old_password, "secret12");
        type(change, R.id.edt_new_password, "newpass34");
        type(change, R.id.edt_confirm_password, "newpass34");
        click(change, R.id.btn_change_password);
        // On success the change screen finishes itself, and the toast is read after that.
        waitUntil("the screen to close", change::isFinishing);
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        // signIn() starts the app afresh and returns without waiting; only the booking screen
        // opening afterwards proves that the new password was accepted.
        Activity login = signIn(phone, "newpass34");
        waitUntil("the booking screen", () -> opened(login));
        assertEquals(BookTaxiAct.class, screen(login).getClass());
    }

    @Test
    public void j41j42j43EmergencyContactsListAddDelete() throws Exception {
        Activity profile = profile(newPassenger());
        // The phone's contacts, readable once the prompt is answered "Allow".
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity emergency = emergency(profile);
        // With no saved contacts, the list holds only the add row.
        assertEquals("[ADD NEW CONTACT]", rows(emergency));
        ListView list = (ListView) emergency.findViewById(R.id.list);
        // Position 0 is the add row while the list is empty.
        list.performItemClick(null, 0, 0);
        idle();
        AutoCompleteTextView search = (AutoCompleteTextView) emergency.findViewById(R.id.searchAutoComplete);
        type(emergency, R.id.searchAutoComplete, "mo");
        // Of the provider's two people, only Mom should remain after typing "mo".
        waitUntil("the suggestions", () -> search.getAdapter().getCount() == 1);
        // The listener is called directly with position 0, which stands for a tap on the first
        // suggestion and fills the name and mobile fields.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Mom", text(emergency, R.id.cardnoEdt));
        // The provider's "98123 45678" arrives without its space.
        assertEquals("9812345678", text(emergency, R.id.expiryEdt));
        type(emergency, R.id.edt_email, "mom@example.com");
        click(emergency, R.id.rightIconTxt);
        // Saved contacts are listed before the add row.
        waitUntil("the reloaded list", () -> rows(emergency).equals("[Mom 9812345678, ADD NEW CONTACT]"));
        String id = SessionSave.getSession("Id", emergency);
        // The contact's JSON in the server state must carry passenger_id, name and phone next to
        // each other in this order.
        assertTrue(backend.state().contains("\"passenger_id\":\"" + id + "\",\"emergency_name\":\"Mom\",\"emergency_phone\":\"9812345678\""));
        // Position 0 is now Mom's row; tapping it opens a dialog whose yes button deletes the
        // contact.
        list.performItemClick(null, 0, 0);
        idle();
        click(dialogView(), R.id.yes);
        waitUntil("the delete", () -> ShadowToast.showedToast("The emergency contact has been deleted."));
        waitUntil("the reloaded list", () -> rows(emergency).equals("[ADD NEW CONTACT]"));
        assertFalse(backend.state().contains("\"emergency_name\":\"Mom\""));
    }

    @Test
    public void j58j61PushStartedAtSignInAndLogoutFromSideMenuStopsIt() throws Exception {
        Activity booking = newPassenger();
        Application app = RuntimeEnvironment.getApplication();
        String phone = SessionSave.getSession("Phone", booking);
        // Signing in from the landing screen is what starts the push registration service checked
        // next.
        Activity login = signIn(phone, "secret12");
        waitUntil("the booking screen", () -> opened(login));
        // This is the first started service that the app has not already handed out.
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(MyGcmRegistrationService.class.getName(), push.getComponent().getClassName());
        // Robolectric does not run started services on its own, so the service is built from the
        // captured intent and its start command is run to fetch a token.
        Robolectric.buildService(MyGcmRegistrationService.class, push).create().startCommand(0, 1);
        waitUntil("the push token", () -> SessionSave.getSession("device_token", app).length() > 0);
        Activity again = screen(login);
        String key = SessionSave.getSession("Auth_Key", again);
        // The session's auth key is still among the server's logins before the logout.
        assertTrue(backend.state().contains("\"" + key + "\""));
        click(again, R.id.menu_logout);
        assertEquals(again.getString(R.string.confirmlogout), alertMessage());
        // button_success confirms the logout.
        click(dialogView(), R.id.button_success);
        waitUntil("the landing screen", () -> opened(again));
        assertEquals(UserHomeAct.class, screen(again).getClass());
        // Both services must be stopped, the push service before the ride poller.
        assertEquals(MyGcmRegistrationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(GetRideUpdate.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(backend.state().contains("\"" + key + "\""));
        // Logout also clears the passenger Id from the session.
        assertEquals("", SessionSave.getSession("Id", app));
    }

    @Test
    public void j58LogoutFromProfile() throws Exception {
        Activity profile = profile(newPassenger());
        String key = SessionSave.getSession("Auth_Key", profile);
        click(profile, R.id.logoutBtn);
        click(dialogView(), R.id.button_success);
        // started() leaves the intent queued and only compares its class name with UserHomeAct.
        waitUntil("the landing screen", () -> UserHomeAct.class.getName().equals(started(profile)));
        assertFalse(backend.state().contains("\"" + key + "\""));
    }

    // ---- rules the jobs rest on

    @Test
    public void profileSaveRefusesAnEmptyName() throws Exception {
        Activity profile = profile(newPassenger());
        click(profile, R.id.edit_name);
        type(profile, R.id.txt_profile_name, "");
        click(profile, R.id.rightIconTxt);
        assertEquals(profile.getString(R.string.enter_the_first_name), alertMessage());
        // A refused save starts no other screen.
        assertFalse(opened(profile));
    }

    @Test
    public void contactNeedsValidMobileAndEmailAndAtMostThree() throws Exception {
        Activity emergency = emergency(profile(newPassenger()));
        // "98123" is too short for a mobile number, so the form stops before any request.
        addContact(emergency, "Dad", "98123", "dad@example.com");
        assertEquals("Please enter valid mobile number", alertMessage());
        type(emergency, R.id.expiryEdt, "9812300001");
        // The mobile number is valid now; the email lacks a domain ending.
        type(emergency, R.id.edt_email, "dad@example");
        click(emergency, R.id.rightIconTxt);
        assertEquals("Please enter valid email id", alertMessage());
        // Neither refused form reached the server.
        assertFalse(backend.state().contains("\"emergency_name\":\"Dad\""));
        // Each add waits for its row before the next one, because addContact() taps the last row
        // and needs it to be the add row.
        for (int i = 1; i <= 3; i++) {
            addContact(emergency, "C" + i, "981230000" + i, "c" + i + "@example.com");
            String row = "C" + i + " 981230000" + i;
            waitUntil("contact " + i, () -> rows(emergency).contains(row));
        }
        // With three contacts the add row is gone, so no fourth can be started.
        assertEquals("[C1 9812300001, C2 9812300002, C3 9812300003]", rows(emergency));
    }

    @Test
    public void logoutIsRefusedWhileABookingExists() throws Exception {
        // bookOneWay() leaves a booking in place, which is the condition for the refusal.
        Activity profile = profile(bookOneWay());
        String key = SessionSave.getSession("Auth_Key", profile);
        click(profile, R.id.logoutBtn);
        assertEquals(profile.getString(R.string.bookedtaxi), alertMessage());
        // The refusal dialog hides its confirm button, so button_failure is the only way to close
        // it.
        assertEquals(View.GONE, dialog().findViewById(R.id.button_success).getVisibility());
        click(dialogView(), R.id.button_failure);
        // The side-menu logout is refused the same way.
        click(profile, R.id.menu_logout);
        assertEquals(profile.getString(R.string.bookedtaxi), alertMessage());
        assertEquals(View.GONE, dialog().findViewById(R.id.button_success).getVisibility());
        // Neither attempt removed the auth key from the server.
        assertTrue(backend.state().contains("\"" + key + "\""));
    }

    // ---- helpers

    /** The phone's contacts: two people. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its uri or selection, returns these same two rows; narrowing
            // them down to "mo" is left to the app.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"Mom", "98123 45678"});
            c.addRow(new Object[]{"Arun", "97000 11111"});
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider be set up by Robolectric.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are ignored: nothing is inserted, and delete and update below report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Whether the activity opened another screen (permission prompts it asked for are passed over). */
    private static boolean opened(Activity a) {
        Intent i;
        // Component-less intents at the head of the queue are taken off; the first intent that
        // names a component stays queued for next() or started().
        while ((i = shadowOf(a).peekNextStartedActivity()) != null && i.getComponent() == null) {
            shadowOf(a).getNextStartedActivity();
        }
        return i != null;
    }

    /** Opens the screen the activity opened. */
    private static Activity screen(Activity a) throws Exception {
        // The result is ignored: this call only clears the queue ahead of the screen intent that
        // next() takes.
        opened(a);
        return next(a);
    }

    private static String alertMessage() {
        // Reads message_text from the latest dialog; this throws if no dialog was shown.
        return ((TextView) dialog().findViewById(R.id.message_text)).getText().toString();
    }

    private static String started(Activity a) {
        // Only peeks, so the intent stays queued for a later screen().
        Intent i = opened(a) ? shadowOf(a).peekNextStartedActivity() : null;
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Side menu "Me" from the booking screen; returns the profile once the server's profile is shown. */
    private static Activity profile(Activity booking) throws Exception {
        click(booking, R.id.menu_me);
        Activity profile = screen(booking);
        assertEquals(ProfileAct.class, profile.getClass());
        // FName becomes non-empty in the session once the server's profile has been stored.
        waitUntil("the profile", () -> SessionSave.getSession("FName", profile).length() > 0);
        return profile;
    }

    /** The emergency-contacts row of the profile; returns the screen once its list is loaded. */
    private static Activity emergency(Activity profile) throws Exception {
        click(profile, R.id.Emergeny_view);
        Activity emergency = screen(profile);
        // The adapter is set once the contact list reply has been handled.
        waitUntil("the contact list", () -> ((ListView) emergency.findViewById(R.id.list)).getAdapter() != null);
        return emergency;
    }

    /** The rows of the contact list as shown: name and number, or the add row's label. */
    private static String rows(Activity emergency) {
        ListView list = (ListView) emergency.findViewById(R.id.list);
        StringBuilder b = new StringBuilder("[");
        // Each row is built by getView with no recycled view, and its texts are flattened, so "Mom
        // | 9812345678" becomes "Mom 9812345678"; with no adapter the result is "[]".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            b.append(i > 0 ? ", " : "").append(texts(list.getAdapter().getView(i, null, list)).replace(" | ", " ").trim());
        }
        return b.append("]").toString();
    }

    /** Taps the add row, fills the form and taps Save. */
    private static void addContact(Activity emergency, String name, String mobile, String email) {
        ListView list = (ListView) emergency.findViewById(R.id.list);
        // The last position is the add row only while fewer than three contacts exist.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        idle();
        type(emergency, R.id.cardnoEdt, name);
        type(emergency, R.id.expiryEdt, mobile);
        type(emergency, R.id.edt_email, email);
        click(emergency, R.id.rightIconTxt);
    }

    /** From a fresh start: "Sign in" with mobile and password; returns the sign-in screen. */
    private static Activity signIn(String mobile, String password) throws Exception {
        Activity home = launchApp();
        click(home, R.id.signin);
        Activity login = screen(home);
        type(login, R.id.login_mobileEdt, mobile);
        type(login, R.id.login_passwordEdt, password);
        click(login, R.id.login_btn);
        return login;
    }
}
