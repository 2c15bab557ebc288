/*
 * Covers the message side of the app. The settings screen turns an account's pushes off and on. A
 * door sensor's notice switch adds and removes its two linkage rules. A JPush notification
 * broadcast ends up in the message list. Every test starts from a fresh process state, so
 * preferences and singletons such as EPointFunction and LinkageData hold nothing from earlier
 * tests.
 */
package com.bridatec.vaneye2.push;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.MainActivity;
import com.bridatec.vaneye2.activity.PushMsgMgrActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.LinkageData;
import com.bridatec.vaneye2.gas.DeviceScreens;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.msg.MessageListActivity;
import com.bridatec.vaneye2.msg.bean.BMessage;
import com.bridatec.vaneye2.sp.AccountSP;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void fresh() throws Exception {
        // Resets app state before each test, so one test's signed-in account or device list cannot
        // leak into the next.
        AppCoreTests.freshProcess();
    }

    /** The account's pushes can be turned off and on again in the message settings. */
    @Test
    public void pushSettingsTurnAccountPushOffAndOn() throws Exception {
        // StandIns must be running before signedIn, which talks to it.
        StandIns.start();
        String mobile = AppCoreTests.newMobile();
        AppCoreTests.signedIn(mobile, "push01");
        PushMsgMgrActivity screen = Robolectric.buildActivity(PushMsgMgrActivity.class).setup().get();
        DefaultSP sp = DefaultSP.getInstance(screen);
        // The starting value is read rather than assumed, so the two clicks prove a toggle and a
        // return to the start whatever the default is.
        boolean before = sp.isAccountPushNotify(mobile);
        screen.findViewById(R.id.all_msg_switch_btn).performClick();
        assertEquals(!before, sp.isAccountPushNotify(mobile));
        screen.findViewById(R.id.all_msg_switch_btn).performClick();
        assertEquals(before, sp.isAccountPushNotify(mobile));
    }

    /** The door sensor's notice turned on and off again in the message settings leaves neither of its two linkages. */
    @Test
    public void doorNoticeOffRemovesBothLinkages() throws Exception {
        // One door-sensor device with a single data point, id 1, which the rule counts below are
        // keyed on.
        DeviceScreens d = new DeviceScreens(10080000, DeviceScreens.dps(1));
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity loads the endpoint list asynchronously, and the settings screen lists
        // endpoints from it, so it must be filled before that screen is built.
        assertTrue(waitFor(() -> EPointFunction.getInstance(null).getEPointList().size() > 0));
        PushMsgMgrActivity screen = Robolectric.buildActivity(PushMsgMgrActivity.class).setup().get();
        ListView eps = screen.findViewById(R.id.ep_list_view);
        // Row 0 is built straight from the adapter, so its switch can be clicked without laying
        // out the list.
        View notice = eps.getAdapter().getView(0, null, eps).findViewById(R.id.ep_msg_btn);
        notice.performClick();
        // Turning the notice on must create two rules for point 1 and record both of their ids in
        // LinkageData.
        assertTrue(waitFor(() -> d.rules("1") == 2 && LinkageData.getInstance().getLinkageIdList().size() == 2));
        notice.performClick();
        // Turning it off must remove both rules, not just one.
        assertTrue(waitFor(() -> d.rules("1") == 0));
    }

    /** A pushed notice is kept for the account and shown in the message list. */
    @Test
    public void pushedNoticeShowsInMessageList() {
        Application app = RuntimeEnvironment.getApplication();
        // The phone number names the account the pushed notice is kept under.
        AccountSP.getInstance(app).putPhone("13912345678");
        // Category and package are set to the app's own package, so the app's receiver takes the
        // broadcast. The extra JSON carries the message type.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_ALERT, "系统将于今晚升级")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":1}");
        app.sendBroadcast(push);

        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lvMessage)).getRefreshableView();
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
        Adapter adapter = lv.getAdapter();
        BMessage shown = null;
        // Only BMessage items are taken, and the last one found wins, so any other kind of list
        // item is skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof BMessage) {
                shown = (BMessage) adapter.getItem(i);
            }
        }
        assertEquals("系统将于今晚升级", shown.getContent());
        // Type 1 comes from the type field of the push's extra JSON.
        assertEquals(1, shown.getMsgType());
    }
}
