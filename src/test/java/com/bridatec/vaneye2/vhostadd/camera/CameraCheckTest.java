package com.bridatec.vaneye2.vhostadd.camera;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.deviceadd.DeviceAddTests;
import com.bridatec.vaneye2.deviceadd.LanGateway;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The list of cameras found on the network that the guide opens when it finds more than one: the
 * user picks one and signs in to it.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraCheckTest {

    private LanGateway lan;

    /** The scan started here outlives the test's application: stop it, and the camera. */
    @After
    public void stopScan() throws Exception {
        ScanerFunction.getInstance(RuntimeEnvironment.getApplication()).stopScan();
        lan.close();
    }

    /** The camera refuses the app's fallback password; the one the user types in is the one sent. */
    @Test
    public void aCameraWithItsOwnPasswordIsSignedInWithTheOneTyped() throws Exception {
        StandIns.start();
        DeviceAddTests.signIn();
        String camera = "VSTC" + System.nanoTime();
        lan = new LanGateway(camera, "APP" + camera, camera, "campwd88");
        lan.ability = 0;
        AppCoreTests.bindVaneyeService();
        Application app = RuntimeEnvironment.getApplication();

        Intent start = new Intent(app, CameraCheck.class).putExtra("ep_type", 10090003).putExtra("isFirstGuide", false);
        CameraCheck check = Robolectric.buildActivity(CameraCheck.class, start).setup().get();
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
}
