/*
 * Checks the device picker for a linkage service. The home's device list is seeded with two
 * speakers and one air station under gateway "gw1". The picker is then started for the music type,
 * and the test checks that only the two speakers are listed. Tapping the second row must end the
 * screen, with the request flag as its result code and the chosen summary and gateway in its
 * result intent.
 */
package com.bridatec.vaneye2.linkageservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.strategy.EpConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Choosing the device a service is for: only the home's devices of the asked type are offered. */
@RunWith(RobolectricTestRunner.class)
public class LinkageServiceSelectDeviceTest {

    @Test
    public void offersTheDevicesOfTheTypeAndHandsTheChoiceBack() {
        // Two entries share MUSIC_EPTYPE and one has another type, so a picker that filters by
        // type must show exactly two rows.
        List<EPSummary> eps = new ArrayList<EPSummary>();
        eps.add(ep("music1", EpConstants.MUSIC_EPTYPE, "客厅音箱"));
        // music2 has no alias; the row assertion below expects its row to show the id "music2".
        eps.add(ep("music2", EpConstants.MUSIC_EPTYPE, ""));
        eps.add(ep("station1", EpConstants.AIR_STATION_EPTYPE, "空气站"));
        Map<String, List<EPSummary>> home = new HashMap<String, List<EPSummary>>();
        home.put("gw1", eps);
        // The map key "gw1" is also the current gateway passed in, and the result intent is
        // expected to hand back that same "gw1" as "appid".
        EPointFunction.getInstance(RuntimeEnvironment.getApplication()).setEPointList(home, "gw1");
        // Runs any work posted to the main looper by the list update before the screen is built,
        // so the activity reads the seeded list.
        ShadowLooper.idleMainLooper();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkageServiceSelectDeviceActivity.class);
        // The type travels as a String, not an int, so it is converted with String.valueOf.
        intent.putExtra("epType", String.valueOf(EpConstants.MUSIC_EPTYPE));
        intent.putExtra("epId", "music1");
        // The flag is arbitrary; 7 is asserted later as the result code, which shows the screen
        // echoes it back through setResult.
        intent.putExtra("flag", 7);
        LinkageServiceSelectDeviceActivity activity =
                Robolectric.buildActivity(LinkageServiceSelectDeviceActivity.class, intent).setup().get();

        // The title is taken from the requested type: for MUSIC_EPTYPE it reads "音乐播放器".
        assertEquals("音乐播放器", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Three devices were seeded and the air station is filtered out, so the count is 2.
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("music2", ((TextView) second.findViewById(R.id.name)).getText().toString());

        // Clicks position 1 with id 1, which is the music2 row fetched above.
        list.performItemClick(second, 1, 1);
        assertTrue(activity.isFinishing());
        // The result code equals the "flag" extra (7), not a fixed OK code.
        assertEquals(7, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("music2", ((EPSummary) result.getSerializableExtra("summary")).getEpId());
        assertEquals("gw1", result.getStringExtra("appid"));
    }

    /**
     * Builds a minimal summary with only id, type and a status that carries the alias in its
     * fourth argument.
     */
    private static EPSummary ep(String id, int type, String alias) {
        EPSummary s = new EPSummary();
        s.setEpId(id);
        s.setEpType(type);
        s.setEpStatus(new EPStatus(100, 100, true, alias, 0));
        return s;
    }
}
