package com.bridatec.vaneye2.activity;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.deviceadd.LanGateway;
import com.bridatec.vaneye2.kaipule.KaiPuleSocketActivity;
import com.bridatec.vaneye2.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * A control on a device screen goes over CoAP straight to the device's gateway while the app sees
 * that gateway on the phone's network, and through the cloud while it does not.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalControlTest {

    /** A socket on a powered-on gateway, found by the app's search (the service it binds starts it). */
    private static void socket() throws Exception {
        GroupCDevices.device(10070001, "kpl1", "[{\"dp_id\":1,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"bool\":{\"type\":\"bool\"}}}}]");
        GroupCDevices.initial("kpl1", 1, "{\"bool\":true}");
    }

    /** The socket's switch turns it off; the gateway keeps the value and its push shows it. */
    private static void switchOff(KaiPuleSocketActivity screen) {
        screen.findViewById(R.id.socket_sw_control).performClick();
        assertTrue(GroupCDevices.published("kpl1", 1, "bool", false));
        assertTrue(waitFor(() -> screen.findViewById(R.id.socket_sw_on).getVisibility() == View.VISIBLE));
    }

    private static KaiPuleSocketActivity open() {
        KaiPuleSocketActivity screen = GroupCDevices.openFromDeviceList(KaiPuleSocketActivity.class);
        assertTrue(waitFor(() -> screen.findViewById(R.id.socket_sw_off).getVisibility() == View.VISIBLE));
        GroupCDevices.settle();
        return screen;
    }

    /** Seen on the network, the gateway takes the command itself: the cloud is out of reach for it. */
    @Test
    public void seenGatewayTakesTheControlOverCoap() throws Exception {
        socket();
        ScanerFunction scaner = ScanerFunction.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(waitFor(() -> scaner.getGatewayBroadcast(GroupCDevices.gateway) != null));
        KaiPuleSocketActivity screen = open();
        String cloud = AppConstants.SERVER;
        AppConstants.SERVER = "http://127.0.0.1:1/"; // the cloud's command address answers no more
        try {
            switchOff(screen);
        } finally {
            AppConstants.SERVER = cloud;
        }
    }

    /** With only another gateway on the network (the search asks it alone), the command goes through the cloud. */
    @Test
    public void unseenGatewayTakesTheControlThroughTheCloud() throws Exception {
        try (LanGateway other = new LanGateway("gwother", "APPother", "other", "pw")) {
            socket();
            ScanerFunction scaner = ScanerFunction.getInstance(RuntimeEnvironment.getApplication());
            assertTrue(waitFor(() -> scaner.getGatewayBroadcast("gwother") != null));
            switchOff(open());
        }
    }

    /** Picking a command for a linkage, the screen reads nothing from the device, so no loading dialog stays up. */
    @Test
    public void selectModeKeepsNoLoadingDialog() throws Exception {
        socket();
        KaiPuleSocketActivity screen = open();
        screen.getIntent().putExtra("selectMode", true);
        screen.queryDPLastData(new int[] {1});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(screen.isDialogShowing);
    }
}
