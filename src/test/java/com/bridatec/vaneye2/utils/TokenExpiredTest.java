/*
 * Checks TokenExpired.isUserTokenExpired, which takes a screen and an error code. For the listed
 * session codes it must clear the stored token, password and expiry, start the login screen with
 * FLAG_ACTIVITY_CLEAR_TOP and finish the screen. For other codes it must leave everything alone.
 * Each code gets a new signed-in screen, so one code's sign-out cannot affect the next.
 */
package com.bridatec.vaneye2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.activity.LogingActivity;
import com.bridatec.vaneye2.sp.AccountSP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenExpiredTest {

    @Before
    public void fresh() throws Exception {
        // Each test starts from a fresh process so stored account values do not carry over between
        // tests.
        AppCoreTests.freshProcess();
    }

    /**
     * Token "t1", password "p1" and expiry 99 are stored so that the reset of each can be seen
     * afterwards.
     */
    private static Activity signedInScreen() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AccountSP sp = AccountSP.getInstance(a);
        sp.putToken("t1");
        sp.putPassword("p1");
        sp.putExpired(99L);
        return a;
    }

    /** Every code the cloud gives for a dead session signs the user out to the login screen. */
    @Test
    public void sessionCodesSignOut() {
        // Thirteen codes are expected to end the session; each assertion carries its code as the
        // message, so a failure names it.
        String[] codes = {"60502", "60702", "60902", "70102", "70302", "70402", "70502", "70602", "70702",
                "90104", "10301", "10302", "10303"};
        for (String code : codes) {
            Activity a = signedInScreen();
            assertTrue(code, TokenExpired.isUserTokenExpired(a, code));
            // The login screen may be started from the main looper's queue, so the queue is
            // drained before asking for it.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(code, LogingActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(code, (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertEquals(code, "", AccountSP.getInstance(a).getToken());
            assertEquals(code, "", AccountSP.getInstance(a).getPassword());
            // The expiry goes back to 0, not just the token and password.
            assertEquals(code, 0L, AccountSP.getInstance(a).getExpired());
            assertTrue(code, a.isFinishing());
        }
    }

    /** Other errors leave the session alone. */
    @Test
    public void otherCodesKeepSession() {
        // These codes are close to the session ones ("10300" sits next to 10301, "603" shares the
        // start of 60302), so they check that only exact matches sign out.
        for (String code : new String[]{"80105", "-2000", "10300", "603"}) {
            Activity a = signedInScreen();
            assertFalse(code, TokenExpired.isUserTokenExpired(a, code));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // No screen may be started, and the token must still be "t1".
            assertNull(code, shadowOf(a).getNextStartedActivity());
            assertEquals(code, "t1", AccountSP.getInstance(a).getToken());
        }
    }
}
