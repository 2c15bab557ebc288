/*
 * Tests the PT air conditioner's control screen against a DeviceStandIn with twelve data points.
 * It covers modes and the power button, the set temperature in hundredths within the heating
 * range, light level and aeration dialogs, and the warning bar with its cleaning reset. Each test
 * reports values through the device, waits for the screen to show them, and checks sends with
 * device.kept.
 */
package com.bridatec.vaneye2.airconditionpt;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.aircleaner.AirCleanerSetActivity;
import com.bridatec.vaneye2.dygasstove.util.CycleWheelView;
import com.bridatec.vaneye2.device.DeviceStandIn;
import com.bridatec.vaneye2.gas.DeviceScreens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PTAirConditionActivityTest {

    /**
     * Builds a fresh device with all of the screen's data points. The temperature and humidity
     * fields are values, and mode, light and fan speed are strings.
     */
    private static DeviceStandIn device() throws Exception {
        return new DeviceStandIn(100100003, "1:switch:bool", "2:mode:string", "3:ambLight:string", "4:roomLight:bool",
                "6:envTemp:value", "8:humidity:value", "9:airQuality:value", "10:ctrlTemp:value", "11:fanSpeed:string",
                "15:revolutionClear:string", "18:statusQuery:string", "19:alarmClean:bool");
    }

    private static String text(PTAirConditionActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The room's temperature is shown; cooling is sent, kept by the cloud and shown as the mode when pushed back. Settings open. */
    @Test
    public void coolingIsSentAndShown() throws Exception {
        DeviceStandIn device = device();
        // 2650 hundredths is 26.50 degrees. The screen drops the fraction and shows 26.
        device.report(6, new JSONObject().put("envTemp", 2650));
        PTAirConditionActivity screen = device.<PTAirConditionActivity>open();
        assertTrue(waitFor(() -> "26".equals(text(screen, R.id.temp_txt))));
        device.report(1, new JSONObject().put("switch", true));
        // Mode "1" is the manual mode, so the manual radio button becomes checked.
        device.report(2, new JSONObject().put("mode", "1"));
        RadioButton manual = (RadioButton) screen.findViewById(R.id.shoudong_rbtn);
        RadioButton cold = (RadioButton) screen.findViewById(R.id.cold_rbtn);
        assertTrue(waitFor(manual::isChecked));

        cold.performClick();
        // Cooling is sent as mode "2", a string.
        assertTrue(device.kept(2, "mode", "2"));
        assertTrue(waitFor(() -> cold.isChecked() && !manual.isChecked()));
        // Settings open the air cleaner's settings activity, which must not finish at once with
        // what this screen hands it.
        assertFalse(DeviceScreens.opens(screen, R.id.set, AirCleanerSetActivity.class).isFinishing());
    }

    /** Drying (mode 4) is a running mode: the power button shows on, as with the other modes. */
    @Test
    public void dryingShowsThePowerOn() throws Exception {
        DeviceStandIn device = device();
        PTAirConditionActivity screen = device.<PTAirConditionActivity>open();
        device.report(1, new JSONObject().put("switch", true));
        device.report(2, new JSONObject().put("mode", "4"));
        assertTrue(waitFor(((RadioButton) screen.findViewById(R.id.dry_rbtn))::isChecked));
        // standby_rbtn being checked means the power button shows on, as it does for the other
        // modes.
        assertTrue(((RadioButton) screen.findViewById(R.id.standby_rbtn)).isChecked());
    }

    /**
     * The set temperature travels in hundredths of a degree and is cut to whole degrees; heating
     * keeps to 18..32, and a step past the end sends nothing.
     */
    @Test
    public void heatingTemperatureInHundredthsWithinItsRange() throws Exception {
        DeviceStandIn device = device();
        PTAirConditionActivity screen = device.<PTAirConditionActivity>open();
        // 1850 is 18.50 degrees. The heating dialog shows the whole-degree part, 18.
        device.report(10, new JSONObject().put("ctrlTemp", 1850));
        device.report(8, new JSONObject().put("humidity", 4590));
        // 4590 hundredths is shown as 45, followed by a percent sign and a trailing space.
        assertTrue(waitFor(() -> "湿度：45% ".equals(text(screen, R.id.shidu_txt))));

        screen.findViewById(R.id.hot_rbtn).performClick();
        Dialog set = ShadowDialog.getLatestDialog();
        TextView value = (TextView) set.findViewById(R.id.temp_value);
        assertEquals("18", value.getText().toString());
        // 18 is the lowest heating temperature, so minus sends nothing and the value stays 18.
        set.findViewById(R.id.sub_temp).performClick();
        set.findViewById(R.id.add_temp).performClick();
        // Plus from 18 gives 19, sent as 1900 hundredths. device.kept matching 1900 shows that the
        // earlier minus did not move the value.
        assertTrue(device.kept(10, "ctrlTemp", 1900));
        assertEquals("19", value.getText().toString());
    }

    /** The light's wheel position is the level sent; aeration can't be set while cooling. */
    @Test
    public void lightLevelsAndAeration() throws Exception {
        DeviceStandIn device = device();
        PTAirConditionActivity screen = device.<PTAirConditionActivity>open();
        device.report(3, new JSONObject().put("ambLight", "1"));
        // Light level "1" is shown as 暖白.
        assertTrue(waitFor(() -> "暖白".equals(text(screen, R.id.changeled_txt))));

        screen.findViewById(R.id.ledcontrol_layout).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((CycleWheelView) wheel.findViewById(R.id.minutelistview)).setSelection(2);
        wheel.findViewById(R.id.confirm).performClick();
        assertTrue(device.kept(3, "ambLight", "2"));
        assertTrue(waitFor(() -> "正白".equals(text(screen, R.id.changeled_txt))));

        device.report(1, new JSONObject().put("switch", true));
        device.report(2, new JSONObject().put("mode", "2"));
        assertTrue(waitFor(() -> ((RadioButton) screen.findViewById(R.id.cold_rbtn)).isChecked()));
        // Aeration is tapped while cooling. No new dialog opens, so the latest dialog is still the
        // light wheel from before.
        screen.findViewById(R.id.changeair_layout).performClick();
        assertEquals(wheel, ShadowDialog.getLatestDialog());
    }

    /**
     * Too damp air shows as the one warning, without the list's mark; the cleaning reset is
     * offered and sent while the cleaning alarm stands; once it clears the bar shows the damp air
     * again, and goes once both clear.
     */
    @Test
    public void warningsAndCleaningReset() throws Exception {
        DeviceStandIn device = device();
        PTAirConditionActivity screen = device.<PTAirConditionActivity>open();
        // 8100 is 81.00% humidity, over the limit, while 8000 further on is not.
        device.report(8, new JSONObject().put("humidity", 8100));
        assertTrue(waitFor(() -> "空气湿度过大".equals(text(screen, R.id.warn_text))));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_layout).getVisibility());
        // share is hidden whenever the warning bar is showing.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.share).getVisibility());

        device.report(19, new JSONObject().put("alarmClean", true));
        assertTrue(waitFor(() -> screen.findViewById(R.id.reset_layout).getVisibility() == View.VISIBLE));
        screen.findViewById(R.id.reset_layout).performClick();
        // The reset is sent on data point 15 with an empty string as its value.
        assertTrue(device.kept(15, "revolutionClear", ""));

        device.report(19, new JSONObject().put("alarmClean", false));
        // While the cleaning alarm stood, the bar showed it instead of the damp air warning. Once
        // it clears, the damp air warning shows again.
        assertTrue(waitFor(() -> "空气湿度过大".equals(text(screen, R.id.warn_text))));
        device.report(8, new JSONObject().put("humidity", 8000));
        assertTrue(waitFor(() -> screen.findViewById(R.id.bottom_layout).getVisibility() == View.GONE));
        // With both conditions cleared, the bar and the reset entry are both gone.
        assertEquals(View.GONE, screen.findViewById(R.id.reset_layout).getVisibility());
    }
}
