/*
 * Drives the account screens end to end against StandIns: registering a new mobile number,
 * resetting a forgotten password, changing the password and moving the account to a new number.
 * Each test resets the process, starts StandIns and uses a fresh mobile number. The result is
 * checked by signing in through AppCoreTests, not through the app. SMS codes are read back with
 * smsCode and polled, because the code arrives only after the send button's request finishes.
 */
package com.bridatec.vaneye2.activity;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.sp.AccountSP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void standIns() throws Exception {
        AppCoreTests.freshProcess();
        StandIns.start();
    }

    private static void text(android.app.Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** A new mobile account: SMS code, the terms, then it can sign in. */
    @Test
    public void register() throws Exception {
        String mobile = AppCoreTests.newMobile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("rountActivit", "register");
        org.robolectric.android.controller.ActivityController<RegisterActivity> controller =
                Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        RegisterActivity screen = controller.get();

        // Opening the terms records a start of RegisterProtocolActivity. The agreement box is then
        // asserted as checked before ok is pressed.
        screen.findViewById(R.id.registration_protocol_text).performClick();
        assertEquals(RegisterProtocolActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(RegisterProtocolActivity.class).setup();
        assertTrue(((CheckBox) screen.findViewById(R.id.registration_protocol_btn)).isChecked());

        text(screen, R.id.phone, mobile);
        screen.findViewById(R.id.get_authcode).performClick();
        // This polls until StandIns holds a code for this number; a failed query counts as not
        // yet.
        assertTrue(waitFor(() -> {
            try {
                return AppCoreTests.smsCode(mobile) != null;
            } catch (Exception e) {
                return false;
            }
        }));
        text(screen, R.id.authcode, AppCoreTests.smsCode(mobile));
        text(screen, R.id.password, "pass01");
        text(screen, R.id.comfirm, "pass01");
        screen.findViewById(R.id.ok).performClick();

        // On success the screen finishes and shows a toast, and the account is then proved by a
        // direct sign-in.
        assertTrue(waitFor(screen::isFinishing));
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(AppCoreTests.canSignIn(mobile, "pass01"));
        // Destroying the controller ends this screen's lifecycle before the next test resets the
        // process.
        controller.destroy();
    }

    /** A forgotten password is reset with an SMS code. */
    @Test
    public void forgottenPassword() throws Exception {
        String mobile = AppCoreTests.newMobile();
        // register creates the account with the old password without signing in.
        AppCoreTests.register(mobile, "old001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class)
                .putExtra("rountActivit", "forget");
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
        EditText account = forget.findViewById(R.id.etAccount);
        account.setText(mobile);
        // Next starts RegisterActivity with the number carried over, which the phone field is then
        // expected to show.
        forget.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<RegisterActivity> controller =
                Robolectric.buildActivity(RegisterActivity.class, next).setup();
        RegisterActivity reset = controller.get();
        assertEquals(mobile, ((EditText) reset.findViewById(R.id.phone)).getText().toString());
        reset.findViewById(R.id.get_authcode).performClick();
        assertTrue(waitFor(() -> {
            try {
                return AppCoreTests.smsCode(mobile) != null;
            } catch (Exception e) {
                return false;
            }
        }));
        text(reset, R.id.authcode, AppCoreTests.smsCode(mobile));
        text(reset, R.id.password, "new001");
        text(reset, R.id.comfirm, "new001");
        reset.findViewById(R.id.ok).performClick();
        assertTrue(waitFor(reset::isFinishing));
        assertTrue(AppCoreTests.canSignIn(mobile, "new001"));
        // The old password must now fail, so the reset replaced it.
        assertFalse(AppCoreTests.canSignIn(mobile, "old001"));
        controller.destroy();
    }

    /** A new password signs the user out to the login screen. */
    @Test
    public void changePassword() throws Exception {
        String mobile = AppCoreTests.newMobile();
        // The user is signed in first; after the change the stored token is expected to be
        // cleared.
        AppCoreTests.signedIn(mobile, "old002");
        PwdModfiyActivity screen = Robolectric.buildActivity(PwdModfiyActivity.class).setup().get();
        text(screen, R.id.old, "old002");
        text(screen, R.id.new1, "new002");
        // new1 and new2 differ at first, so the first press only shows the mismatch toast; new2 is
        // then corrected on the same open screen.
        text(screen, R.id.new2, "new003");
        screen.findViewById(R.id.done).performClick();
        // The result of this wait is not asserted, because the next line makes the check.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.user_pwd_new_repeat_pwd_not_same), ShadowToast.getTextOfLatestToast());

        text(screen, R.id.new2, "new002");
        screen.findViewById(R.id.done).performClick();
        assertTrue(waitFor(screen::isFinishing));
        assertEquals(LogingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AccountSP.getInstance(screen).getToken());
        assertTrue(AppCoreTests.canSignIn(mobile, "new002"));
    }

    /** The account moves to a new mobile number, and the user signs in again. */
    @Test
    public void changeMobile() throws Exception {
        String mobile = AppCoreTests.newMobile();
        AppCoreTests.signedIn(mobile, "pass03");
        String newMobile = AppCoreTests.newMobile();
        org.robolectric.android.controller.ActivityController<UpdateMobileActivity> controller =
                Robolectric.buildActivity(UpdateMobileActivity.class).setup();
        UpdateMobileActivity screen = controller.get();
        EditText etMobile = screen.findViewById(R.id.etMobile);
        etMobile.setText(newMobile);
        // etMobile is made the screen's current focus before send is pressed, as after typing on a
        // phone.
        shadowOf(screen).setCurrentFocus(etMobile);
        screen.findViewById(R.id.btnSMS).performClick();
        assertTrue(waitFor(() -> {
            try {
                return AppCoreTests.smsCode(newMobile) != null;
            } catch (Exception e) {
                return false;
            }
        }));
        // The code sent to the new number, together with the current password, confirms the move.
        text(screen, R.id.etCheckcode, AppCoreTests.smsCode(newMobile));
        text(screen, R.id.etPassword, "pass03");
        screen.findViewById(R.id.btnConfirm).performClick();
        assertTrue(waitFor(screen::isFinishing));
        assertEquals(LogingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Only sign-in with the new number is asserted; the old number is not checked.
        assertTrue(AppCoreTests.canSignIn(newMobile, "pass03"));
        controller.destroy();
    }
}
