/*
 * Checks the "My devices" screen, VaneManagerFragment, which is started as an activity despite its
 * name. open() reaches it from the main screen's user page. keptAsTheAppAddsIt stores the
 * gateway's meta data in the account, so gateway search finds it. The tests register devices and
 * the gateway's state, then read the gateway's group row for its online count. The first test also
 * deletes the gateway and confirms the cloud no longer lists it.
 */
package com.bridatec.vaneye2.vanemanager;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.MainActivity;
import com.bridatec.vaneye2.fragment.homeV2.UserInfoFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VaneManagerFragmentTest {

    /** "My devices", opened from the user page of the app's main screen. */
    public static VaneManagerFragment open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.UserInfo_layout).performClick();
        // A one-element array lets the polling lambda hand back the user fragment it found.
        Fragment[] user = new Fragment[1];
        assertTrue(waitFor(() -> {
            // The fragment is created after the tab click and gets its view later, so the list is
            // polled until a UserInfoFragment has a view.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof UserInfoFragment && f.getView() != null) {
                    user[0] = f;
                }
            }
            return user[0] != null;
        }));
        user[0].getView().findViewById(R.id.userinfo_device_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The device row starts VaneManagerFragment as an activity, which is then built from that
        // same intent.
        assertEquals(VaneManagerFragment.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VaneManagerFragment.class, next).setup().get();
    }

    /** The gateway's details as the app keeps them in the account when it adds a gateway. */
    private static void keptAsTheAppAddsIt() throws Exception {
        // The meta data gives gw_id and the alias "客厅", stored as a JSON string inside the update
        // entry.
        JSONObject meta = new JSONObject().put("gw_id", GroupCDevices.gateway).put("gw_alias", "客厅");
        JSONArray update = new JSONArray().put(new JSONObject().put("old_app_id", GroupCDevices.gateway).put("meta_datas", meta.toString()));
        // gw_updatelist is itself a JSON string of the update array, and the whole body is sent as
        // text.
        StandIns.post("gw/update_gw", new JSONObject().put("user_token", GroupCDevices.token).put("gw_updatelist", update.toString()).toString());
    }

    /**
     * Builds the first group's row anew from the adapter on each call, so it reflects the
     * adapter's current data.
     */
    private static View gatewayRow(VaneManagerFragment screen) {
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.vane_manager_listView);
        return list.getExpandableListAdapter().getGroupView(0, false, null, list);
    }

    /**
     * The gateway is listed with how many of its devices are online; deleting it takes it out of
     * the account in the cloud and the list shows none.
     */
    @Test
    public void listsGatewayAndDeletesIt() throws Exception {
        GroupCDevices.device(10110001, "vm1", "[]");
        // A second device vm2, set offline, under the same gateway as vm1.
        StandIns.post("standin/endpoint", "{\"access_id\":\"" + GroupCDevices.gateway
                + "\",\"ep_id\":\"vm2\",\"ep_type\":10110001,\"alias\":\"设备2\",\"online\":false,\"dp_list\":[]}");
        keptAsTheAppAddsIt();
        VaneManagerFragment screen = open();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.vane_manager_listView);
        // Polls until the gateway has two devices and its row reads "1/2在线", one of two online;
        // this relies on vm1 counting as online.
        assertTrue(waitFor(() -> {
            ExpandableListAdapter a = list.getExpandableListAdapter();
            return a.getGroupCount() == 1 && a.getChildrenCount(0) == 2
                    && "1/2在线".equals(((TextView) gatewayRow(screen).findViewById(R.id.ep_state_count)).getText().toString());
        }));

        gatewayRow(screen).findViewById(R.id.vane_delete).performClick();
        // Deleting asks for confirmation, and the dialog's ok button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(waitFor(() -> screen.findViewById(R.id.tvNoDataIcon).getVisibility() == View.VISIBLE));
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        // The account's gateway search must come back empty, not just the screen's list.
        JSONArray left = new JSONArray(StandIns.post("gw/search_gw", "{\"user_token\":\"" + GroupCDevices.token + "\"}"));
        assertEquals(0, left.length());
    }

    /**
     * The app's message endpoint is not one of the gateway's devices, and when the gateway is
     * offline its devices count as offline even if they last said they were online.
     */
    @Test
    public void offlineGatewayCountsItsDevicesOffline() throws Exception {
        GroupCDevices.device(10110001, "vm1", "[]");
        // Each entry is "id:type"; msg1's type 999900001 marks the app's message endpoint, which
        // must not count as a device.
        for (String ep : new String[]{"vm2:10110001", "msg1:999900001"}) {
            StandIns.post("standin/endpoint", "{\"access_id\":\"" + GroupCDevices.gateway + "\",\"ep_id\":\"" + ep.split(":")[0]
                    + "\",\"ep_type\":" + ep.split(":")[1] + ",\"online\":true,\"dp_list\":[]}");
        }
        // The gateway is reported offline after both devices said they were online.
        StandIns.post("standin/status", "{\"access_id\":\"" + GroupCDevices.gateway + "\",\"online\":false}");
        keptAsTheAppAddsIt();
        VaneManagerFragment screen = open();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.vane_manager_listView);
        assertTrue(waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1
                && "2离线".equals(((TextView) gatewayRow(screen).findViewById(R.id.ep_state_count)).getText().toString())));
        // Two children only: vm1 and vm2; msg1 is left out of the list.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
    }
}
