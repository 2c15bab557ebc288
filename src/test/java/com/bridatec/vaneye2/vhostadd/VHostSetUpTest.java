package com.bridatec.vaneye2.vhostadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The host's set-up steps: the host check, then the phone's Wi-Fi check, then the host search. */
@RunWith(RobolectricTestRunner.class)
public class VHostSetUpTest {

    @Test
    public void hostCheckThenWifiCheckLeadToTheHostSearch() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VHostDeviceCheck_01.class).putExtra("isFirstGuide", false);
        VHostDeviceCheck_01 check = Robolectric.buildActivity(VHostDeviceCheck_01.class, start).setup().get();
        // the second page's button
        check.findViewById(R.id.device_nextBtn).performClick();
        Intent wifiStep = shadowOf(check).getNextStartedActivity();
        assertEquals(VHostNetCheck_02.class.getName(), wifiStep.getComponent().getClassName());
        assertFalse(wifiStep.getBooleanExtra("isFirstGuide", true));
        assertTrue(check.isFinishing());

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setRssi(-50);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);

        VHostNetCheck_02 net = Robolectric.buildActivity(VHostNetCheck_02.class, wifiStep).setup().get();
        assertEquals("HomeNet", ((TextView) net.findViewById(R.id.wifiName)).getText().toString());
        View next = net.findViewById(R.id.nextBtn);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        Intent search = shadowOf(net).getNextStartedActivity();
        assertEquals(VHostFengjiCheck_03.class.getName(), search.getComponent().getClassName());
        assertFalse(search.getBooleanExtra("isFirstGuide", true));
    }
}
