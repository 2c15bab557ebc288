/*
 * Drives the MFresh control screen against a DeviceStandIn. The test seeds power and mode reports,
 * opens the screen and taps a mode button. It then checks both what the device keeps and which
 * mode the screen highlights. A reflective hook on BaseControlActivity's cmdCB records each data
 * point whose send was answered. That lets the test wait for the answer before it reports a new
 * mode, so a later report cannot race the screen's own reapplying of the mode it sent.
 */
package com.bridatec.vaneye2.device.mfresh;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.device.DeviceStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MFreshControlTest {

    /** A mode is highlighted by its white name. */
    private static boolean selected(MFreshMainActivity screen, int mode) {
        // Selection is read from the text colour of the name view inside the mode's view.
        // 0xffffffff is opaque white in ARGB, so any other colour counts as not selected.
        return ((TextView) screen.findViewById(mode).findViewById(R.id.name)).getCurrentTextColor() == 0xffffffff;
    }

    /** The data point of each send the screen has had answered, from the command callback it calls after applying the answer. */
    private static List<Integer> answered(MFreshMainActivity screen) throws Exception {
        final List<Integer> dps = new ArrayList<>();
        // cmdCB is private to BaseControlActivity, so it is made accessible by reflection. Setting
        // it replaces whatever callback the field held, so it is installed only once the screen is
        // open.
        java.lang.reflect.Field callback = BaseControlActivity.class.getDeclaredField("cmdCB");
        callback.setAccessible(true);
        callback.set(screen, new BaseControlActivity.CmdCallBack() {
            @Override
            public void success(String epId, int dpId, Map<String, Object> cmd) {
                dps.add(dpId);
            }

            @Override
            public void defail() {
            }
        });
        // The list fills on later callbacks, so callers poll it through waitFor rather than
        // reading it at once.
        return dps;
    }

    /** The fast mode is published and highlighted; the cleaner's report of the auto mode is shown. */
    @Test
    public void modeIsSentAndTheReportedOneShown() throws Exception {
        DeviceStandIn device = new DeviceStandIn(100000036, "1:power:bool", "2:PM25:value", "4:mode:value", "5:run:string");
        device.report(1, new JSONObject().put("power", true));
        device.report(4, new JSONObject().put("mode", 1));
        final MFreshMainActivity screen = device.<MFreshMainActivity>open();
        assertTrue(waitFor(() -> selected(screen, R.id.ivMode1)));

        // The hook goes in only after mode 1 shows, so only answers to sends made from here on are
        // recorded.
        final List<Integer> answered = answered(screen);
        screen.findViewById(R.id.ivModeFast).performClick();
        // The fast button must have put mode 4 on data point 4 right after the click, before any
        // answer is awaited.
        assertTrue(device.kept(4, "mode", 4));
        // The stand-in pushes the published mode before it answers the publish, and the screen applies
        // the mode it sent again when the answer comes: the device reports only after that answer.
        assertTrue(waitFor(() -> answered.contains(4) && selected(screen, R.id.ivModeFast) && !selected(screen, R.id.ivMode1)));

        // This report comes only after the answer was seen, so the screen's reapplying of mode 4
        // cannot overwrite the reported mode 5.
        device.report(4, new JSONObject().put("mode", 5));
        assertTrue(waitFor(() -> selected(screen, R.id.ivModeAuto) && !selected(screen, R.id.ivModeFast)));
    }
}
