/*
 * Checks the home device list against devices from GroupCDevices. A wall switch key with no
 * dp_extensions must show a running voice-alarm animation. A device reported offline and then
 * online, through the cloud's status, must swap its icon. The list is read by building the first
 * row from the grid's adapter, and waitFor polls until the data arrives.
 */
package com.bridatec.vaneye2.fragment.homeV2;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.bridatec.datasdk.push.PushConnection;
import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceListAlarmTest {

    /** A wall switch key with nothing associated (no dp_extensions) plays the voice alarm in the device list. */
    @Test
    public void switchKeyWithoutAssociationPlaysVoiceAlarm() throws Exception {
        // The schema carries only a boolean sw field and no dp_extensions, which is the case under
        // test.
        GroupCDevices.device(10030000, "swv", "[{\"dp_id\":1,\"dp_type\":\"object\",\"dp_mode\":\"rw\","
                + "\"dp_schema\":{\"fields\":{\"sw\":{\"type\":\"bool\"}}}}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.home_content);
        GridView grid = ((PullToRefreshGridView) list.getView().findViewById(R.id.home_gridview)).getRefreshableView();
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        // The first row is built anew from the adapter. The cast below fails if the voice image
        // holds anything other than an AnimationDrawable.
        ImageView voice = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.yuyin_img);
        assertEquals(View.VISIBLE, voice.getVisibility());
        assertTrue(((AnimationDrawable) voice.getDrawable()).isRunning());
    }

    /** A device going offline, then online again, is pushed by the cloud and the device list shows it. */
    @Test
    public void deviceGoingOfflineAndOnlineIsShown() throws Exception {
        int type = 10050000;
        // "[]" gives the device no data points; only its online state matters here.
        GroupCDevices.device(type, "dim1", "[]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.home_content);
        GridView grid = ((PullToRefreshGridView) list.getView().findViewById(R.id.home_gridview)).getRefreshableView();
        assertTrue(waitFor(() -> icon(grid) == VaneyeApp.getDeviceBlackIconResource120(type)));
        // the app listens to the gateway's pushes
        assertTrue(waitFor(() -> Arrays.asList(PushConnection.getConnection(main).getTopicArray()).contains(GroupCDevices.gateway)));
        // Changing online on the cloud's status is what must be pushed to the app on the gateway
        // topic awaited above.
        StandIns.post("standin/status", "{\"access_id\":\"" + GroupCDevices.gateway + "\",\"ep_id\":\"dim1\",\"online\":false}");
        assertTrue(waitFor(() -> icon(grid) == VaneyeApp.getDeviceBlackIconResource120_unline(type)));
        StandIns.post("standin/status", "{\"access_id\":\"" + GroupCDevices.gateway + "\",\"ep_id\":\"dim1\",\"online\":true}");
        assertTrue(waitFor(() -> icon(grid) == VaneyeApp.getDeviceBlackIconResource120(type)));
    }

    /** The resource of the first device's icon in the list, or 0 while it is empty. */
    private static int icon(GridView grid) {
        if (grid.getAdapter() == null || grid.getAdapter().getCount() == 0) {
            return 0;
        }
        ImageView icon = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.ep_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
