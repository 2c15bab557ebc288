/*
 * Drives the full add-by-QR flow from the home screen to the device list. First a gateway is bound
 * to a signed-in account, made visible to the LAN scan, and its password is stored. An endpoint is
 * then posted as pending under that gateway's access id. The home screen opens the ZBar scanner, a
 * built camera frame carries the code, and the add screen submits a name. The gateway setup must
 * finish before the add screen runs, because that screen reaches the endpoint through the scanned
 * gateway.
 */
package com.bridatec.vaneye2.activity;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.Android.ZBar4Android.CameraPreview;
import com.Android.ZBar4Android.ZBarScanActivity;
import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.deviceadd.DeviceAddTests;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Adding an endpoint by its QR code to a gateway found on the LAN (the stand-in's, on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class AddEndPointActivityTest {

    /** The LAN scan started by the app's service outlives the test's application: stop it. */
    @After
    public void stopScan() {
        // ScanerFunction is fetched per application, so each test stops its own instance here;
        // otherwise the scan would keep running after the application it was started for.
        ScanerFunction.getInstance(RuntimeEnvironment.getApplication()).stopScan();
    }

    @Test
    public void aScannedEndpointIsAddedThroughTheGateway() throws Exception {
        // The nanoTime suffix gives each run its own gateway id, so records that StandIns already
        // holds from earlier runs cannot match it; appId is built from it so the two stay paired.
        String gwId = "gw" + System.nanoTime();
        String appId = "APP" + gwId;
        StandIns.start();
        String token = DeviceAddTests.signIn();
        DeviceAddTests.addLanGateway(token, gwId, appId, "客厅", "pwd123");
        // the endpoint, powered on near its gateway, waits to be added
        StandIns.post("standin/endpoint", "{\"pending\":true,\"access_id\":\"" + appId
                + "\",\"ep_id\":\"00158d0000abcdef\",\"ep_type\":10000002}");
        UserFunction users = UserFunction.getInstance(RuntimeEnvironment.getApplication());
        // queryUserAccessId returns before the account's gateways arrive, so waitFor polls until
        // the new gateway is listed.
        users.queryUserAccessId();
        assertTrue(waitFor(() -> users.getGatewayByGwId(gwId) != null));
        // The service is bound before the scan starts, and the scan has to have heard this
        // gateway's broadcast before the add can go through it.
        AppCoreTests.bindVaneyeService();
        ScanerFunction scaner = ScanerFunction.getInstance(RuntimeEnvironment.getApplication());
        scaner.startGwScan();
        assertTrue(waitFor(() -> scaner.getGatewayBroadcast(gwId) != null));
        // The add screen needs the gateway password the app keeps for this gateway id; the test
        // stores the same value addLanGateway gave the gateway.
        GatewayPwdSP.getInstance(RuntimeEnvironment.getApplication()).setPwd(gwId, "pwd123");

        // the home screen's "+", the catalogue's "other devices" row: the scanner, whose camera sees the code
        org.robolectric.android.controller.ActivityController<MainActivity> homeScreen =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = homeScreen.get();
        // addFromHome follows the home screen's add path with 11 and returns the ZBarScanActivity
        // that path starts.
        ZBarScanActivity scan = DeviceAddTests.addFromHome(home, 11, ZBarScanActivity.class);
        // the home screen goes to the back while the adding screens cover it
        homeScreen.pause().stop();
        // The code is scanned in upper case while the endpoint was posted in lower case, so the
        // alias check below only passes if the scanned id is matched case-insensitively or
        // lowered.
        showCode(scan, "00158D0000ABCDEF");
        assertTrue(scan.isFinishing());
        // Robolectric records started activities but does not launch them, so the test builds the
        // add screen from the intent the scanner left behind.
        Intent start = shadowOf(scan).getNextStartedActivity();
        AddEndPointActivity add = Robolectric.buildActivity(AddEndPointActivity.class, start).setup().get();
        ((EditText) add.findViewById(R.id.endpoint_name)).setText("台灯");
        add.findViewById(R.id.action).performClick();

        // The add is done over the network off the main thread, so the test waits for the screen
        // to finish before reading the outcome.
        assertTrue(waitFor(add::isFinishing));
        // joined under the id the gateway knows (lower case), with the name given
        assertEquals("台灯", DeviceAddTests.status(appId, "00158d0000abcdef").getString("alias"));
        assertEquals("添加设备成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // and the home screen, in front again, shows it in its device list
        homeScreen.restart().resume();
        GridView grid = ((PullToRefreshGridView) home.findViewById(R.id.home_gridview)).getRefreshableView();
        // The adapter may refill after the resume, so each poll walks every current position,
        // inflates its view and compares the ep_name text.
        assertTrue(waitFor(() -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if ("台灯".equals(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.ep_name)).getText().toString())) {
                    return true;
                }
            }
            return false;
        }));
    }

    /**
     * The scanner's camera sees a QR code: the phone gives the preview its surface, then a preview
     * frame (luminance first, as a camera's NV21 frame) holds the code.
     */
    private static void showCode(ZBarScanActivity scan, String text) throws Exception {
        // The CameraPreview is the first child of the cameraPreview container.
        CameraPreview preview = (CameraPreview) ((ViewGroup) scan.findViewById(R.id.cameraPreview)).getChildAt(0);
        // The proxy answers getSurface with a new Surface and every other SurfaceHolder call with
        // null, which is enough for surfaceChanged to start the preview.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (p, m, a) -> m.getName().equals("getSurface") ? new Surface() : null);
        preview.surfaceChanged(holder, 0, 640, 480);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // The buffer is sized as an NV21 frame for the 640×480 preview: 307200 luma bytes plus
        // 153600 chroma bytes, 460800 in all, filled white so that only the code is dark.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // The 400×400 code sits at column 120 and row 40 of the luma plane. That leaves
                // 120 pixels on each side (120+400+120=640) and 40 above and below
                // (40+400+40=480), so it always stays inside the 640×480 plane. Dark modules
                // become 0.
                frame[(y + 40) * 640 + x + 120] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // mCamera is private, so it is read by reflection; its shadow then passes the frame to
        // whatever preview callback the scanner registered.
        Field camera = ZBarScanActivity.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        shadowOf((Camera) camera.get(scan)).invokePreviewCallback(frame);
    }
}
