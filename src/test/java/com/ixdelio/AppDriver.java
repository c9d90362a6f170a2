package com.ixdelio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelio.util.TaxiUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
