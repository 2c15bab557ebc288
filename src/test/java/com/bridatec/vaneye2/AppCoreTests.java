package com.bridatec.vaneye2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.bridatec.standin.StandIns;

import com.bridatec.configsdk.ConfigService;
import com.bridatec.vaneye2.service.VaneyeService;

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

    /** Lets the main looper run the answers of background requests until the check holds. */
    public static boolean waitFor(java.util.function.BooleanSupplier check) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Robolectric does not start a service that a screen binds: the app's background service (and
     * the configuration service it binds) are created here and handed to those that bind them.
     */
    public static VaneyeService bindVaneyeService() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigService config = Robolectric.buildService(ConfigService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConfigService.class),
                config.onBind(new Intent(app, ConfigService.class)));
        VaneyeService service = Robolectric.buildService(VaneyeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VaneyeService.class),
                service.onBind(new Intent(app, VaneyeService.class)));
        return service;
    }

    /** The SMS code the stand-in "sent" to a mobile number. */
    public static String smsCode(String mobile) throws Exception {
        return new JSONObject(StandIns.post("standin/code", "{\"to\":\"" + mobile + "\"}")).getString("code");
    }

    /** Registers a mobile account on the stand-in, as the register screen does. */
    public static void register(String mobile, String password) throws Exception {
        StandIns.post("user/get_mobile_checknum", "{\"user_mobile_num\":\"" + mobile + "\"}");
        StandIns.post("user/reg", "{\"user_mobile_num\":\"" + mobile + "\",\"user_mobile_checknum\":\""
                + smsCode(mobile) + "\",\"user_passwd\":\"" + password + "\"}");
    }

    /** A mobile number no other test uses. */
    public static String newMobile() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }
}
