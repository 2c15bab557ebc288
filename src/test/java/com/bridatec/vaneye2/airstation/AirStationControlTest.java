/*
 * Robolectric tests of the air station screen, each declaring a station of type 10120001 with a
 * PM25 field on data point 3 and reading the shown value back through pm(). Cases open the screen
 * either through DeviceStandIn or through GroupCDevices, which registers an endpoint under its own
 * id and opens it from the device list. Values arrive asynchronously, so screen checks poll with
 * waitFor. The last case opens the settings screen and reads the cloud's rule list directly.
 */
package com.bridatec.vaneye2.airstation;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.device.DeviceStandIn;
import com.bridatec.vaneye2.gas.DeviceScreens;
import com.zcw.togglebutton.ToggleButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AirStationControlTest {

    /**
     * Looks the value view up inside the viewpager_pm page, so another gauge's airstation_value is
     * not picked up. An absent view yields "", so a waitFor poll stays false until the page is
     * built.
     */
    private static String pm(AirStationActivity screen) {
        View value = screen.findViewById(R.id.viewpager_pm).findViewById(R.id.airstation_value);
        return value == null ? "" : ((TextView) value).getText().toString();
    }

    /** The station's PM2.5 is read when the screen opens and follows the station's report. */
    @Test
    public void pm25IsShownAndFollowsTheReport() throws Exception {
        DeviceStandIn device = new DeviceStandIn(10120001, "1:RH:value", "2:temp:value", "3:PM25:value",
                "4:AQI_:value", "5:VOC_:value");
        // Reported before the screen opens, so the 35 checked below must come from the read made
        // at opening.
        device.report(3, new JSONObject().put("PM25", 35));
        final AirStationActivity screen = device.<AirStationActivity>open();
        assertTrue(waitFor(() -> "35".equals(pm(screen))));

        // A second report after opening: seeing 120 shows the gauge follows pushes, not only the
        // first read.
        device.report(3, new JSONObject().put("PM25", 120));
        assertTrue(waitFor(() -> "120".equals(pm(screen))));
    }

    /** Once the station goes offline, a value that still comes in is shown as offline. */
    @Test
    public void offlineStationShownOffline() throws Exception {
        // an id of its own, which the stations of the other cases here do not follow
        GroupCDevices.device(10120001, "station2", "[{\"dp_id\":3,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"PM25\":{\"type\":\"value\"}}}}]");
        GroupCDevices.report("station2", 3, "{\"PM25\":35}");
        final AirStationActivity screen = GroupCDevices.openFromDeviceList(AirStationActivity.class);
        assertTrue(waitFor(() -> "35".equals(pm(screen))));
        // Marks this endpoint offline under the gateway GroupCDevices registered it with.
        StandIns.post("standin/status", "{\"access_id\":\"" + GroupCDevices.gateway + "\",\"ep_id\":\"station2\",\"online\":false}");
        EPointFunction eps = EPointFunction.getInstance(screen);
        // Waits until the app's own endpoint summary has turned offline, so the next report is
        // handled after the status change instead of racing it.
        assertTrue(waitFor(() -> !eps.getEPointByEpId("station2").mSummary.getEpStatus().isOnline()));

        GroupCDevices.report("station2", 3, "{\"PM25\":120}");
        // Offline wins over the fresh 120, and the gauge shows the dash placeholder instead.
        assertTrue(waitFor(() -> "- -".equals(pm(screen))));
    }

    /** The gauges show the station's values again once the screen is recreated, as on a rotation. */
    @Test
    public void valuesShownAfterRecreate() throws Exception {
        GroupCDevices.device(10120001, "station3", "[{\"dp_id\":3,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"PM25\":{\"type\":\"value\"}}}}]");
        GroupCDevices.report("station3", 3, "{\"PM25\":35}");
        Intent opened = GroupCDevices.openFromDeviceList(AirStationActivity.class).getIntent();
        ActivityController<AirStationActivity> screen = Robolectric.buildActivity(AirStationActivity.class, opened).setup();
        screen.recreate();
        // screen.get() is read inside the poll, because after recreate() the controller holds the
        // new activity.
        assertTrue(waitFor(() -> "35".equals(pm(screen.get()))));
    }

    /** The settings page opens from the station; it keeps the PM2.5 and VOC alerts in the cloud and shows them on. */
    @Test
    public void settingsKeepTheAirAlerts() throws Exception {
        DeviceStandIn device = new DeviceStandIn(10120001, "3:PM25:value", "5:VOC_:value");
        AirStationActivity screen = device.<AirStationActivity>open();
        AirStationSettingsActivity set = DeviceScreens.opens(screen, R.id.airstation_more, AirStationSettingsActivity.class);
        ToggleButton pm = (ToggleButton) set.findViewById(R.id.pm_alert_toggle_button);
        ToggleButton voc = (ToggleButton) set.findViewById(R.id.voc_alert_toggle_button);
        assertTrue(waitFor(() -> pm.getToggleButtonStatus() && voc.getToggleButtonStatus()));
        String rules = StandIns.post("rule/rule_list", "{\"user_token\":\"" + GroupCDevices.token + "\"}");
        // Each suffix is a data point id and a number after the endpoint id: data points 3 (PM25)
        // and 5 (VOC_), as declared for this device, must each own two rules. The suffix is the
        // assert's message, naming the one missing.
        for (String kept : new String[] {":3:1", ":3:2", ":5:3", ":5:4"}) {
            assertTrue(kept, rules.contains("anonymity_linkage:ep10120001" + kept));
        }
    }
}
