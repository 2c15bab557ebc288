package com.bridatec.vaneye2.vhostadd.camera;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.MainActivity;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.deviceadd.DeviceAddListActivity;
import com.bridatec.vaneye2.deviceadd.DeviceAddTests;
import com.bridatec.vaneye2.deviceadd.LanGateway;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Adding a camera from the add-device list, wireless or wired: the camera found on the network
 * is named and given its password, and then it is on the account and in the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraConfigGuideActivityTest {

    /**
     * Sign-in token from openGuide, used by nameTheCamera to read the account's gateways.
     */
    private String token;
    private String camera;
    private LanGateway lan;

    /** The scan started here outlives the test's application: stop it, and the camera. */
    @After
    public void stopScan() throws Exception {
        ScanerFunction.getInstance(RuntimeEnvironment.getApplication()).stopScan();
        lan.close();
    }

    /** The Wi-Fi password is asked for: an empty one is refused, then the camera takes the network. */
    @Test
    public void aWirelessCameraIsAdded() throws Exception {
        CameraConfigGuideActivity guide = openGuide(10090003, "智能摄像头", R.id.ibNoLineSelect, 0);
        // The password field is still empty, so this first click only raises the toast checked
        // next.
        guide.findViewById(R.id.scanAndAddBtn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((EditText) guide.findViewById(R.id.wifi_psw)).setText("homepass1");
        guide.findViewById(R.id.scanAndAddBtn).performClick();
        nameTheCamera(guide, "客厅");
        // the camera's answer to the guide that opened its settings
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
    }

    /** A camera on the wire is searched for at once; its own password, left empty, is refused once. */
    @Test
    public void aWiredCameraIsAdded() throws Exception {
        // The wired path asks for no Wi-Fi password: the camera is searched for and named straight
        // away.
        CameraConfigGuideActivity guide = openGuide(100900005, "网关摄像头", R.id.ibLineSelect, 9);
        nameTheCamera(guide, "车库");
        assertTrue(guide.isFinishing());
        // On the wired path the guide starts WSDKCameraHasLineConfigSuccess rather than only
        // returning a result.
        assertEquals(WSDKCameraHasLineConfigSuccess.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    /** The camera refuses the app's fallback password; the one the user types in is the one sent. */
    @Test
    public void aCameraWithItsOwnPasswordIsSignedInWithTheOneTyped() throws Exception {
        StandIns.start();
        DeviceAddTests.signIn();
        String camera = "VSTC" + System.nanoTime();
        // Unlike in openGuide, the camera's password is campwd88, not the one GatewayPwdSP holds
        // for it, so the app's first sign-in is refused and it asks the user.
        lan = new LanGateway(camera, "APP" + camera, camera, "campwd88");
        lan.ability = 0;
        AppCoreTests.bindVaneyeService();
        Application app = RuntimeEnvironment.getApplication();

        Intent start = new Intent(app, CameraCheck.class).putExtra("ep_type", 10090003).putExtra("isFirstGuide", false);
        CameraCheck check = Robolectric.buildActivity(CameraCheck.class, start).setup().get();
        // The test starts the scan itself; CameraCheck lists what it finds, one row for the single
        // camera.
        ScanerFunction.getInstance(app).startGwScan();
        ListView list = check.findViewById(R.id.vhostListView);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        list.getAdapter().getView(0, null, list).performClick();
        // the password prompt, over the progress dialog
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.gw_psw) != null));
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.gw_psw)).setText("campwd88");
        ask.findViewById(R.id.ok).performClick();

        assertTrue(waitFor(() -> shadowOf(check).peekNextStartedActivity() != null));
        assertEquals(CameraInfoModify.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }

    /** A signed-in account, a camera on the phone's network with its endpoint on the cloud, and the guide as the add-device list opens it. */
    private CameraConfigGuideActivity openGuide(int epType, String row, int typeButton, int ability) throws Exception {
        StandIns.start();
        token = DeviceAddTests.signIn();
        camera = "VSTC" + System.nanoTime();
        // The camera takes whatever password GatewayPwdSP returns for this id, so the app's own
        // password is accepted and no prompt appears on these paths.
        lan = new LanGateway(camera, "APP" + camera, camera, GatewayPwdSP.getInstance(RuntimeEnvironment.getApplication()).getPwd(camera));
        lan.ability = ability;
        // The endpoint's alias begins with "摄像头", which nameTheCamera later looks for in the home
        // grid.
        StandIns.post("standin/endpoint", "{\"access_id\":\"APP" + camera + "\",\"ep_id\":\"" + camera + "\",\"ep_type\":" + epType
                + ",\"alias\":\"摄像头" + epType + "\",\"online\":true}");
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        // A WPA2 scan result with the connected SSID gives the guide a secured home network to
        // configure.
        ScanResult network = new ScanResult();
        network.SSID = "HomeNet";
        network.capabilities = "[WPA2-PSK-CCMP]";
        shadowOf(wifi).setScanResults(Collections.singletonList(network));
        AppCoreTests.bindVaneyeService();
        AppCoreTests.phoneKnowsWhereItIs();

        DeviceAddListActivity catalogue = Robolectric.buildActivity(DeviceAddListActivity.class).setup().get();
        ListView list = catalogue.findViewById(R.id.deviceListView);
        // Every row is built and compared by its desc text; clicking the match queues the
        // type-select screen read below.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View item = list.getAdapter().getView(i, null, list);
            if (row.equals(((TextView) item.findViewById(R.id.desc)).getText().toString())) {
                item.performClick();
            }
        }
        Intent next = shadowOf(catalogue).getNextStartedActivity();
        WSDKCameraConfigTypeSelect type = Robolectric.buildActivity(WSDKCameraConfigTypeSelect.class, next).setup().get();
        // typeButton picks the wired or the wireless path, and both must lead to the guide, as the
        // assertion checks.
        type.findViewById(typeButton).performClick();
        next = shadowOf(type).getNextStartedActivity();
        assertEquals(CameraConfigGuideActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CameraConfigGuideActivity.class, next).setup().get();
    }

    /**
     * The guide shows its countdown and, past its first 20 seconds, takes the camera found on the
     * network; the user gives its name and password (an empty one is refused), and the camera is
     * on the account and in the device list.
     */
    private void nameTheCamera(CameraConfigGuideActivity guide, String name) throws Exception {
        assertEquals(android.view.View.VISIBLE, guide.findViewById(R.id.camera_configing_layout).getVisibility());
        // Advances the main looper 22 s, two seconds past the 20 s the guide waits before it takes
        // the camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
        // The connectivity broadcast, sent once the countdown is past, prompts the guide to look
        // for the camera on the network.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertTrue(waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null));
        // The ForResult variant also gives the request, so the result can be routed back to the
        // guide below.
        Intent settings = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(CameraInfoModify.class.getName(), settings.getComponent().getClassName());
        CameraInfoModify modify = Robolectric.buildActivity(CameraInfoModify.class, settings).setup().get();
        ((EditText) modify.findViewById(R.id.dev_name)).setText(name);
        ((EditText) modify.findViewById(R.id.dev_psw)).setText("");
        // The password field is empty, so this click only raises the toast and the screen stays
        // open.
        modify.findViewById(R.id.ok).performClick();
        assertEquals("名称和密码不允许为空", ShadowToast.getTextOfLatestToast());
        ((EditText) modify.findViewById(R.id.dev_psw)).setText("campwd88");
        modify.findViewById(R.id.ok).performClick();
        assertTrue(waitFor(modify::isFinishing));
        // The two activities were built separately, so the settings screen's result is delivered
        // to the guide by hand; the guide finishes only after it.
        shadowOf(guide).receiveResult(settings, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());

        // contains rather than equals, so only this camera's presence on the account is checked.
        assertTrue(DeviceAddTests.gatewaysOf(token).contains("APP" + camera));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) main.getSupportFragmentManager().findFragmentById(R.id.home_content)
                .getView().findViewById(R.id.home_gridview)).getRefreshableView();
        // The home grid fills asynchronously, so its count is polled; one cell stands for the one
        // endpoint.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
        assertTrue(((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.ep_name)).getText().toString()
                .startsWith("摄像头"));
    }
}
