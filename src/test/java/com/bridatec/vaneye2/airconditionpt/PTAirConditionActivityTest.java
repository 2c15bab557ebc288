package com.bridatec.vaneye2.airconditionpt;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.device.DeviceStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PTAirConditionActivityTest {

    private static DeviceStandIn device() throws Exception {
        return new DeviceStandIn(100100003, "1:switch:bool", "2:mode:string", "3:ambLight:string", "4:roomLight:bool",
                "6:envTemp:value", "8:humidity:value", "9:airQuality:value", "10:ctrlTemp:value", "11:fanSpeed:string",
                "15:revolutionClear:string", "18:statusQuery:string", "19:alarmClean:bool");
    }

    private static String text(PTAirConditionActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The room's temperature is shown; cooling is sent, and the device's reply shows it as the mode. */
    @Test
    public void coolingIsSentAndShown() throws Exception {
        DeviceStandIn device = device();
        device.report(6, new JSONObject().put("envTemp", 2650));
        PTAirConditionActivity screen = device.<PTAirConditionActivity>open();
        assertTrue(waitFor(() -> "26".equals(text(screen, R.id.temp_txt))));
        device.report(1, new JSONObject().put("switch", true));
        device.report(2, new JSONObject().put("mode", "1"));
        RadioButton manual = (RadioButton) screen.findViewById(R.id.shoudong_rbtn);
        RadioButton cold = (RadioButton) screen.findViewById(R.id.cold_rbtn);
        assertTrue(waitFor(manual::isChecked));

        cold.performClick();
        assertTrue(device.kept(2, "mode", "2"));
        device.report(2, new JSONObject().put("mode", "2"));
        assertTrue(waitFor(() -> cold.isChecked() && !manual.isChecked()));
    }
}
