/*
 * Robolectric tests that use the account screens the way a user would, through AppDriver's
 * helpers, against the in-process backend that setUp points the app at. Each test launches the app
 * from its launcher activity, taps views, types text and runs the main looper until network
 * replies land. It then checks which screen opened, what the session store saved and what the
 * backend recorded. The private helpers chain the steps: signUpForm sends the form, otpDialog
 * waits for the code and its dialog, and confirmOtp types the code and expects the booking screen.
 * Each test uses its own mobile number.
 */
package com.ixdelio;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.ixdelio.util.SessionSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.ixdelio.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J1-J6 and the terms page from sign-up: landing, sign-up with OTP, sign-in, social sign-up. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        // Starts the backend on first use and rewrites TaxiUtil's URLs on every call, so each
        // test's requests reach it.
        backend();
        // The landing screen's phone-state prompt, answered "Allow".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void j1LandingOffersSignInAndSignUpAndAsksPhoneState() throws Exception {
        // Undoes setUp's grant so the landing screen has to ask for the permission; the request
        // must name only READ_PHONE_STATE.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity home = launchApp();
        assertEquals(UserHomeAct.class, home.getClass());
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertTrue(home.findViewById(R.id.signin).isShown());
        assertTrue(home.findViewById(R.id.sighup).isShown());
    }

    @Test
    public void j3j4SignUpWithOtpReachesBookingScreen() throws Exception {
        Activity booking = signUp("Asha", "9876500001", "asha@example.com", "secret12");
        assertEquals(BookTaxiAct.class, booking.getClass());
        assertEquals("9876500001", SessionSave.getSession("Phone", booking));
        // The substring ties phone, password and an empty image in that key order inside the
        // backend's stored account.
        assertTrue(backend.state().contains("\"phone\":\"9876500001\",\"password\":\"secret12\",\"image\":\"\""));
        // The saved auth key must appear quoted in the backend's state, so it is a key the server
        // issued.
        assertTrue(backend.state().contains("\"" + SessionSave.getSession("Auth_Key", booking) + "\""));
    }

    @Test
    public void j4ResendOtpOpensAFreshDialogAndTheNewCodeConfirms() throws Exception {
        Activity register = signUpForm("9876500002", "resend@example.com");
        Dialog first = otpDialog("9876500002");
        String oldOtp = backend.lastOtp("9876500002");
        // In the OTP dialog the cancel button asks for a new code; the wait needs a different
        // dialog object that still has the code field.
        click(dialogView(), R.id.cancelbtn);
        waitUntil("a fresh OTP dialog", () -> dialog() != first && dialog().findViewById(R.id.forgotmail) != null);
        assertFalse(first.isShowing());
        // The resend must change the code, and confirmOtp then shows that the new code is
        // accepted.
        assertNotEquals(oldOtp, backend.lastOtp("9876500002"));
        confirmOtp(register, "9876500002");
    }

    @Test
    public void j2SignInAgainAfterAFreshStart() throws Exception {
        Activity booking = signUp("Meera", "9876500003", "meera@example.com", "secret12");
        String id = SessionSave.getSession("Id", booking), key = SessionSave.getSession("Auth_Key", booking);
        // launchApp resets the static trip state as a fresh start would; signing in with the same
        // number must keep the id but store a new key.
        Activity login = signInForm("9876500003", "secret12");
        // opened passes over permission prompts, so the wait ends only when a real screen starts.
        waitUntil("the booking screen", () -> opened(login));
        assertEquals(BookTaxiAct.class, screen(login).getClass());
        assertEquals(id, SessionSave.getSession("Id", login));
        String newKey = SessionSave.getSession("Auth_Key", login);
        assertNotEquals(key, newKey);
        assertTrue(backend.state().contains("\"" + newKey + "\""));
    }

    @Test
    public void j5GoogleSignUpReachesOtpAndBooking() throws Exception {
        Activity register = socialSignUp(R.id.google_login_btn);
        // The form is filled from the Google account that the sign-in library returns, and the
        // password field is hidden.
        assertEquals("Device", text(register, R.id.edtFirstName));
        assertEquals(GoogleSignIn.DEVICE_ACCOUNT.getEmail(), text(register, R.id.emailEdt));
        assertFalse(register.findViewById(R.id.passwordEdt).isShown());
        type(register, R.id.mobileEdt, "9876500004");
        click(register, R.id.sign_up_button);
        otpDialog("9876500004");
        confirmOtp(register, "9876500004");
        // The stored account records google as its source and that account's id as socialId.
        assertTrue(backend.state().contains("\"loginFrom\":\"google\",\"socialId\":\"" + GoogleSignIn.DEVICE_ACCOUNT.getId()));
    }

    @Test
    public void j6FacebookSignUpReachesOtpAndBooking() throws Exception {
        Activity register = socialSignUp(R.id.fb_login_btn);
        assertEquals(LoginManager.ACCOUNT_FIRST_NAME, text(register, R.id.edtFirstName));
        assertEquals(LoginManager.ACCOUNT_EMAIL, text(register, R.id.emailEdt));
        type(register, R.id.mobileEdt, "9876500005");
        click(register, R.id.sign_up_button);
        otpDialog("9876500005");
        confirmOtp(register, "9876500005");
        assertTrue(backend.state().contains("\"email\":\"" + LoginManager.ACCOUNT_EMAIL + "\",\"phone\":\"9876500005\""));
        assertTrue(backend.state().contains("\"loginFrom\":\"facebook\""));
        // The saved profile picture must point at a local PNG named fb_profile_ followed by a word
        // and _200x200.
        assertTrue(SessionSave.getSession("MENU_PROFILE_URL", register).matches("file:/.*/fb_profile_\\w+_200x200\\.png"));
    }

    @Test
    public void termsPageFromSignUpShowsTheServerText() throws Exception {
        Activity home = launchApp();
        click(home, R.id.sighup);
        Activity register = screen(home);
        // The terms link opens TermsAndConditions, which must show its title and a sentence of the
        // server's text.
        click(register, R.id.readtermTxt1);
        waitUntil("the terms page", () -> opened(register));
        Activity terms = screen(register);
        assertEquals(TermsAndConditions.class, terms.getClass());
        String shown = texts(terms);
        assertTrue(shown, shown.contains("Terms and Conditions"));
        assertTrue(shown, shown.contains("We arrange a trained driver to drive the passenger's own car."));
    }

    // ---- rules the jobs rest on

    @Test
    public void signUpFormRefusesEmptyNameAndMobileNotStartingWith7to9() throws Exception {
        Activity home = launchApp();
        click(home, R.id.sighup);
        Activity register = screen(home);
        // The first name is left empty, so only that field fails on the first submit.
        type(register, R.id.edtLastName, "Rao");
        type(register, R.id.emailEdt, "form@example.com");
        type(register, R.id.mobileEdt, "9876500006");
        type(register, R.id.passwordEdt, "secret12");
        click(register, R.id.sign_up_button);
        assertEquals(register.getString(R.string.enter_the_first_name), alertMessage());
        type(register, R.id.edtFirstName, "Kiran");
        // A mobile number starting with 6 is refused; only numbers starting with 7 to 9 pass.
        type(register, R.id.mobileEdt, "6876500006");
        click(register, R.id.sign_up_button);
        assertEquals("Enter valid mobile number", alertMessage());
        // A three-character password fails the minimum length once the mobile number is valid
        // again.
        type(register, R.id.passwordEdt, "abc");
        type(register, R.id.mobileEdt, "9876500006");
        click(register, R.id.sign_up_button);
        assertEquals(register.getString(R.string.password_min_character), alertMessage());
        // The pause and idle give any request time to arrive; a null OTP for the number shows that
        // the form was never sent.
        Thread.sleep(300);
        idle();
        assertNull(backend.lastOtp("9876500006"));
    }

    @Test
    public void wrongOtpIsRefused() throws Exception {
        Activity register = signUpForm("9876500007", "wrongotp@example.com");
        otpDialog("9876500007");
        String otp = backend.lastOtp("9876500007");
        // Types a code that must differ from the real one: 2222 when the real one is 1111,
        // otherwise 1111.
        type(dialogView(), R.id.forgotmail, otp.equals("1111") ? "2222" : "1111");
        click(dialogView(), R.id.okbtn);
        waitUntil("the refusal", () -> "The OTP is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal no screen opens, no id is saved, and the backend still holds the
        // account inactive with its original code.
        assertFalse(opened(register));
        assertEquals("", SessionSave.getSession("Id", register));
        assertTrue(backend.state().contains("\"active\":false,\"otp\":\"" + otp + "\""));
    }

    @Test
    public void wrongPasswordIsRefusedAtSignIn() throws Exception {
        signUp("Nila", "9876500008", "nila@example.com", "secret12");
        Activity login = signInForm("9876500008", "secret99");
        // The wait needs a showing dialog with the message text, so that alertMessage can read it.
        waitUntil("the refusal", () -> dialog() != null && dialog().isShowing()
                && dialog().findViewById(R.id.message_text) != null);
        assertEquals("The mobile number or password is not correct.", alertMessage());
        assertFalse(opened(login));
    }

    // ---- helpers

    /** Whether the activity opened another screen (permission prompts it asked for are passed over). */
    private static boolean opened(Activity a) {
        // Pops started intents that have no component, which are permission prompts, and stops at
        // the first real screen or at none; for [prompt, BookTaxiAct] it drops the prompt and
        // returns true, leaving BookTaxiAct to be opened next.
        Intent i;
        while ((i = shadowOf(a).peekNextStartedActivity()) != null && i.getComponent() == null) {
            shadowOf(a).getNextStartedActivity();
        }
        return i != null;
    }

    /** Opens the screen the activity opened. */
    private static Activity screen(Activity a) throws Exception {
        // Drops the prompts first so that next opens the real screen; next fails the test if
        // nothing was started.
        opened(a);
        return next(a);
    }

    private static String alertMessage() {
        return ((TextView) dialog().findViewById(R.id.message_text)).getText().toString();
    }

    /** From the app's start: the sign-up form filled and sent; returns the form. */
    private static Activity signUpForm(String mobile, String email) throws Exception {
        Activity home = launchApp();
        click(home, R.id.sighup);
        Activity register = screen(home);
        type(register, R.id.edtFirstName, "Ravi");
        type(register, R.id.edtLastName, "Rao");
        type(register, R.id.emailEdt, email);
        type(register, R.id.mobileEdt, mobile);
        type(register, R.id.passwordEdt, "secret12");
        click(register, R.id.sign_up_button);
        return register;
    }

    private static Dialog otpDialog(String mobile) {
        // Waits for the backend to issue a code and then for a showing dialog with the code field,
        // so an earlier alert is not returned.
        waitUntil("the OTP", () -> backend.lastOtp(mobile) != null);
        waitUntil("the OTP dialog", () -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.forgotmail) != null);
        return dialog();
    }

    /** Types the stand-in's OTP into the showing dialog and confirms it; the booking screen opens. */
    private static void confirmOtp(Activity register, String mobile) throws Exception {
        type(dialogView(), R.id.forgotmail, backend.lastOtp(mobile));
        click(dialogView(), R.id.okbtn);
        waitUntil("the booking screen", () -> opened(register));
        // Opens the started screen only to check its class.
        assertEquals(BookTaxiAct.class, screen(register).getClass());
    }

    /** From a fresh start: "Sign in", mobile and password typed and sent; returns the sign-in screen. */
    private static Activity signInForm(String mobile, String password) throws Exception {
        Activity home = launchApp();
        click(home, R.id.signin);
        Activity login = screen(home);
        // The sign-in button must lead to LoginAct before the fields are typed.
        assertEquals(LoginAct.class, login.getClass());
        type(login, R.id.login_mobileEdt, mobile);
        type(login, R.id.login_passwordEdt, password);
        click(login, R.id.login_btn);
        return login;
    }

    /** From the app's start: "Sign in", then the Google or Facebook button; returns the sign-up form. */
    private static Activity socialSignUp(int button) throws Exception {
        Activity home = launchApp();
        click(home, R.id.signin);
        Activity login = screen(home);
        // The social button's sign-in result starts the sign-up form; screen opens it for the
        // class check.
        click(login, button);
        Activity register = screen(login);
        assertEquals(RegisterAct1.class, register.getClass());
        return register;
    }
}
