/*
 * Helpers for Robolectric tests of the app core. freshProcess clears the app's singletons and
 * fakes the task list so each test starts as a new process would; phoneKnowsWhereItIs and
 * bindVaneyeService prepare the system services a screen needs. The account helpers use
 * StandIns.post to fetch an SMS code, register, sign in and store the account in AccountSP, and
 * waitFor idles the main looper until a condition holds.
 */
package com.bridatec.vaneye2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.bridatec.standin.StandIns;

import com.bridatec.configsdk.ConfigService;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.sp.AccountSP;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the app core's screens: accounts on the cloud stand-in and waiting for the
 * app's background requests.
 */
public final class AppCoreTests {

    private AppCoreTests() {
    }

    /**
     * The app keeps its data and helpers in singletons made with the first Application. A test
     * gets a new Application, so each test starts them afresh, as a new process would.
     */
    public static void freshProcess() throws Exception {
        // Loaded by name; Class.forName also runs each class's static initializer before its
        // fields are cleared.
        String[] singletons = {"com.bridatec.vaneye2.content.ScanerFunction", "com.bridatec.vaneye2.content.GatewayFunction",
                "com.bridatec.vaneye2.content.EPointFunction", "com.bridatec.vaneye2.content.EpControlFactory",
                "com.bridatec.vaneye2.content.UserFunction", "com.bridatec.vaneye2.content.DPointFunction",
                "com.bridatec.vaneye2.sp.DefaultSP", "com.bridatec.vaneye2.sp.AccountSP",
                "com.bridatec.vaneye2.utils.SharedPreferencesUtils", "com.bridatec.vaneye2.msg.data.DBUtil",
                "com.bridatec.configsdk.ConfigService"};
        for (String name : singletons) {
            Class<?> c = Class.forName(name);
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                // A static field whose type is the class itself is taken as its singleton; nulling
                // it drops the instance made with an earlier Application.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        com.bridatec.vaneye2.utils.AppConstants.isDisplay = true;
        // The phone's task list, which the home screen reads to know it is in front.
        Application app = RuntimeEnvironment.getApplication();
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        // MainActivity is reported as the top activity of the only running task.
        task.topActivity = new ComponentName(app, "com.bridatec.vaneye2.activity.MainActivity");
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }

    /** Where the phone is, as its GPS knows it: the account keeps the place of what it adds. */
    public static void phoneKnowsWhereItIs() {
        Application app = RuntimeEnvironment.getApplication();
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        // A fixed position, with the current time as the time of the fix.
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Lets the main looper run the answers of background requests until the check holds; it gives
     * up after 60 s, room for a busy machine.
     */
    public static boolean waitFor(java.util.function.BooleanSupplier check) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Tasks that background threads posted to the main looper run only here, before each
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (check.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and false is returned at once, as on timeout.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Each control shows something a user can find: its art (an image view's image, another
     * view's background) and its word (a text view's text, an image view's description).
     */
    public static void showWords(android.view.View screen, int... ids) {
        for (int id : ids) {
            android.view.View v = screen.findViewById(id);
            boolean image = v instanceof android.widget.ImageView;
            // Buttons and other TextView subclasses give their text; an ImageView is not a
            // TextView and gives its content description.
            CharSequence word = v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() : v.getContentDescription();
            // The resource name labels any failed assertion.
            String name = screen.getResources().getResourceEntryName(id);
            // Image views must hold a drawable and every other view a background.
            org.junit.Assert.assertNotNull(name, image ? ((android.widget.ImageView) v).getDrawable() : v.getBackground());
            org.junit.Assert.assertTrue(name, word != null && word.length() > 0);
        }
    }

    /**
     * Robolectric does not start a service that a screen binds: the app's background service (and
     * the configuration service it binds) are created here and handed to those that bind them.
     */
    public static VaneyeService bindVaneyeService() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate; its onBind result is the binder that binding code
        // receives.
        ConfigService config = Robolectric.buildService(ConfigService.class).create().get();
        // by its intent: the plain form sets the binder every bind gets, which the next call replaces
        Intent configIntent = new Intent(app, ConfigService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(configIntent,
                new ComponentName(app, ConfigService.class), config.onBind(configIntent));
        // Registered in the plain form, so a bind without its own intent mapping gets this
        // service's binder.
        VaneyeService service = Robolectric.buildService(VaneyeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VaneyeService.class),
                service.onBind(new Intent(app, VaneyeService.class)));
        return service;
    }

    /** The SMS code the stand-in "sent" to a mobile number, or null while none is sent (its error also has a "code"). */
    public static String smsCode(String mobile) throws Exception {
        JSONObject answer = new JSONObject(StandIns.post("standin/code", "{\"to\":\"" + mobile + "\"}"));
        return answer.has("error_code") ? null : answer.getString("code");
    }

    /** Registers a mobile account on the stand-in, as the register screen does. */
    public static void register(String mobile, String password) throws Exception {
        // A check number is requested first, so the code fetched next is the one the registration
        // must carry.
        StandIns.post("user/get_mobile_checknum", "{\"user_mobile_num\":\"" + mobile + "\"}");
        StandIns.post("user/reg", "{\"user_mobile_num\":\"" + mobile + "\",\"user_mobile_checknum\":\""
                + smsCode(mobile) + "\",\"user_passwd\":\"" + password + "\"}");
    }

    /** Registers and signs in an account on the stand-in and keeps it as the app's account. */
    public static String signedIn(String mobile, String password) throws Exception {
        register(mobile, password);
        // getString throws when the answer lacks user_token, so a failed login stores nothing.
        String token = new JSONObject(StandIns.post("user/login", "{\"user_mobile_num\":\"" + mobile
                + "\",\"user_passwd\":\"" + password + "\"}")).getString("user_token");
        AccountSP sp = AccountSP.getInstance(RuntimeEnvironment.getApplication());
        sp.putPhone(mobile);
        sp.putPassword(password);
        sp.putToken(token);
        return token;
    }

    /** Whether the stand-in signs this account in with this password. */
    public static boolean canSignIn(String account, String password) throws Exception {
        // True only when the login answer has user_token; any other answer gives false.
        return new JSONObject(StandIns.post("user/login", "{\"user_mobile_num\":\"" + account
                + "\",\"user_passwd\":\"" + password + "\"}")).has("user_token");
    }

    /** A mobile number no other test uses. */
    public static String newMobile() {
        // Microseconds of System.nanoTime modulo 10^8, zero-padded to eight digits after 139:
        // 123456789012345 ns gives 123456789012 µs, then 56789012, so 13956789012.
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }
}
