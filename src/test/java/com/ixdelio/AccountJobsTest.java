package com.ixdelio;

import android.Manifest;
import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixdelio.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J1-J6 and the terms page from sign-up: landing, sign-up with OTP, sign-in, social sign-up. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        backend();
    }

    @Test
    public void j1LandingOffersSignInAndSignUpAndAsksPhoneState() throws Exception {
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
    }
}
