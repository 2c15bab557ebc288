/*
 * Checks the login flow of the app. The launcher entry in the manifest must resolve to
 * LogingActivity, and that screen must have account and password fields and a login button. A
 * newly registered account is then tried with empty fields, a missing password, a wrong password
 * and the right one. Only the right password finishes the screen, stores the phone number and
 * token in AccountSP, and opens MainActivity, whose content fragment is HomeFragmentV2.
 */
package com.bridatec.vaneye2.activity;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.fragment.homeV2.HomeFragmentV2;
import com.bridatec.vaneye2.sp.AccountSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Both tests check LogingActivity: one as the manifest's launcher, one through each outcome of
 * pressing the login button.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The manifest's launcher is the login screen, with its account and password fields. */
    @Test
    public void appStartsOnLoginScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher, and the
        // assertion below checks for that.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        ComponentName component = launch.getComponent();
        assertEquals(LogingActivity.class.getName(), component.getClassName());

        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(component.getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertNotNull((EditText) activity.findViewById(R.id.etAccount));
        assertNotNull((EditText) activity.findViewById(R.id.etPassword));
        assertNotNull(activity.findViewById(R.id.btnLogin));
    }

    /** Empty fields and a wrong password are refused; the right one opens the home screen. */
    @Test
    public void signIn() throws Exception {
        AppCoreTests.freshProcess();
        StandIns.start();
        // A new mobile number for each run means the registration below never meets an existing
        // account.
        String mobile = AppCoreTests.newMobile();
        AppCoreTests.register(mobile, "secret1");

        final LogingActivity login = Robolectric.buildActivity(LogingActivity.class).setup().get();
        EditText account = login.findViewById(R.id.etAccount);
        EditText password = login.findViewById(R.id.etPassword);

        account.setText("");
        password.setText("");
        login.findViewById(R.id.btnLogin).performClick();
        // This wait's result is not asserted; the assertEquals after it is what fails if no toast
        // appears.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请输入账号！", ShadowToast.getTextOfLatestToast());

        account.setText(mobile);
        login.findViewById(R.id.btnLogin).performClick();
        // The account toast is still the latest one, so the wait looks for this exact text and not
        // just any toast.
        waitFor(() -> "请输入密码！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A refused login starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        password.setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(waitFor(login::isFinishing));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, AccountSP.getInstance(login).getPhone());
        // The token is stored only after the server accepts the login, so any non-empty value
        // shows that the sign-in completed.
        assertTrue(AccountSP.getInstance(login).getToken().length() > 0);

        // The service is bound before MainActivity is built, as in the other tests that open the
        // home screen.
        AppCoreTests.bindVaneyeService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragmentV2);
    }
}
