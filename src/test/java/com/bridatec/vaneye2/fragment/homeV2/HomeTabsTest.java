/*
 * Runs the home screen's tabs and flows against the cloud. Before each test, a fresh process signs
 * in a new account. A gateway holding one online endpoint, lamp1, is added to that account, and
 * VaneyeService is bound. The tests then build MainActivity and check several flows. These are
 * device-list navigation, the LAN scan's offer of an unowned gateway, tab switching, the mall
 * list, the first-start guide and the return to login on an unknown token. grid() and shown() read
 * the fragment placed in home_content.
 */
package com.bridatec.vaneye2.fragment.homeV2;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.LogingActivity;
import com.bridatec.vaneye2.activity.MainActivity;
import com.bridatec.vaneye2.activity.common.CommonControlXActivity;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.linkageservice.MallCloud;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.widget.MyAlertForHomeAutoAlert;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * Set by account() before each test; it is the signed-in account's token.
     */
    private String token;
    private String gateway;
    private com.bridatec.vaneye2.service.VaneyeService service;

    @Before
    public void account() throws Exception {
        AppCoreTests.freshProcess();
        // Follows freshProcess, so the cloud is reached by the new process's code.
        StandIns.start();
        token = AppCoreTests.signedIn(AppCoreTests.newMobile(), "home01");
        // The nanoTime suffix keeps gateway ids distinct between tests that share the cloud.
        gateway = "gw" + System.nanoTime();
        StandIns.post("standin/gateway", "{\"gw_id\":\"" + gateway + "\",\"alias\":\"客厅网关\"}");
        // This type is one the test expects to open the common control screen, since the app has
        // no screen of its own for it.
        StandIns.post("standin/endpoint", "{\"access_id\":\"" + gateway + "\",\"ep_id\":\"lamp1\",\"ep_type\":19990001,"
                + "\"alias\":\"台灯\",\"online\":true}");
        // gw_list is sent here as a string holding escaped JSON, with empty meta_datas, rather
        // than as an array.
        StandIns.post("gw/add_gw", "{\"user_token\":\"" + token + "\",\"gw_list\":\"[{\\\"app_id\\\":\\\"" + gateway
                + "\\\",\\\"meta_datas\\\":\\\"\\\"}]\"}");
        // The service must be bound for getConfigService, which the LAN scan test waits on.
        service = AppCoreTests.bindVaneyeService();
    }

    /**
     * The fragment is looked up on every call, so polling through waitFor sees its view once it
     * exists. The pull-to-refresh wrapper is then unwrapped to the inner GridView.
     */
    private static GridView grid(MainActivity main) {
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.home_content);
        return ((PullToRefreshGridView) list.getView().findViewById(R.id.home_gridview)).getRefreshableView();
    }

    /**
     * The device list shows the user's gateway's device; tapping it opens the control screen that
     * EpControlFactory names for its type (the common one for a type the app has no screen for).
     */
    @Test
    public void deviceListOpensControlScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> grid(main).getAdapter() != null && grid(main).getAdapter().getCount() > 0));
        GridView grid = grid(main);
        // The row is built anew from the adapter and clicked directly. The started intent is then
        // read from the activity's shadow.
        android.view.View item = grid.getAdapter().getView(0, null, grid);
        item.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonControlXActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(gateway, next.getStringExtra("app_id"));
        assertEquals("lamp1", next.getStringExtra("ep_id"));
    }

    /**
     * When the phone's network changes, the LAN scan finds a powered-on gateway that is not in
     * the account, and the device list offers to add it.
     */
    @Test
    public void lanScanOffersNewGateway() throws Exception {
        // Both the alias and the gateway id are unique. The gateway is powered on but never added
        // to the account, so it counts as new.
        String alias = "新网关" + System.nanoTime();
        String gwId = "gwnew" + System.nanoTime();
        StandIns.post("standin/gateway", "{\"gw_id\":\"" + gwId + "\",\"alias\":\"" + alias + "\"}");
        ScanerFunction scaner = ScanerFunction.getInstance(RuntimeEnvironment.getApplication());
        try {
            // The scan starts only after the service's config service exists.
            assertTrue(waitFor(() -> service.getConfigService() != null));
            scaner.startGwScan();
            // The main screen is built only once the scanner has seen this gateway's broadcast.
            assertTrue(waitFor(() -> scaner.getGatewayBroadcast(gwId) != null));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(waitFor(() -> grid(main).getAdapter() != null && grid(main).getAdapter().getCount() > 0));
            // The connectivity broadcast is what prompts the offer of the scanned gateway.
            main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    instanceof MyAlertForHomeAutoAlert));
            android.widget.PopupWindow alert = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(alert.isShowing());
            android.widget.ListView offered = (android.widget.ListView) alert.getContentView()
                    .findViewById(R.id.addDeviceListView);
            boolean listed = false;
            for (int i = 0; i < offered.getAdapter().getCount(); i++) {
                android.view.View item = offered.getAdapter().getView(i, null, offered);
                // Every row is checked. The gateway must appear with the fixed prefix followed by
                // its alias.
                listed |= ("添加主机 " + alias).equals(((android.widget.TextView) item.findViewById(R.id.desc)).getText().toString());
            }
            assertTrue(listed);
        } finally {
            // In finally, so the scan stops even when an assertion fails.
            scaner.stopScan();
        }
    }

    /**
     * The visible one of the fragments added to home_content, which is not hidden. Returns null
     * while none is.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.home_content && f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /** The user, mall and meter tabs each show their page; the user tab's rows show their art and word. */
    @Test
    public void tabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.UserInfo_layout).performClick();
        assertTrue(waitFor(() -> shown(main) instanceof UserInfoFragment && shown(main).getView() != null));
        // showWords checks the user tab's listed rows.
        AppCoreTests.showWords(shown(main).getView(), R.id.ivMessage, R.id.userinfo_layout, R.id.userinfo_device_layout,
                R.id.userinfo_service_layout, R.id.userinfo_order_layout, R.id.userinfo_mode_layout, R.id.userinfo_set_layout,
                R.id.userinfo_help_layout);
        main.findViewById(R.id.Vmall_layout).performClick();
        assertTrue(waitFor(() -> shown(main) instanceof VMallFragment && shown(main).getView() != null));
        main.findViewById(R.id.ranqi_layout).performClick();
        assertTrue(waitFor(() -> shown(main) instanceof MeterFragment && shown(main).getView() != null));
        main.findViewById(R.id.DeviceList_layout).performClick();
        assertTrue(waitFor(() -> shown(main) instanceof DeviceListFragment));
    }

    /** The mall tab opens on all goods (goodsType "0"): a linkage service on sale is listed. */
    @Test
    public void mallTabListsAllGoods() throws Exception {
        // A uniquely named linkage good is put on sale before the mall tab opens.
        MallCloud.sellGood("全部商品" + System.nanoTime());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.Vmall_layout).performClick();
        assertTrue(waitFor(() -> shown(main) instanceof VMallFragment && shown(main).getView() != null));
        ListView goods = ((PullToRefreshListView) shown(main).getView().findViewById(R.id.listView)).getRefreshableView();
        // a goods' row (with its name), not the "no data" one
        assertTrue(waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > goods.getHeaderViewsCount() + goods.getFooterViewsCount()
                && ((TextView) goods.getAdapter().getView(goods.getHeaderViewsCount(), null, goods).findViewById(R.id.name)).length() > 0));
    }

    /** On the first start the main page guide shows; two taps take the user through it. */
    @Test
    public void firstStartShowsGuide() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The focus change is what starts the guide, and it clears the first-use flag.
        main.onWindowFocusChanged(true);
        assertTrue(waitFor(() -> !AccountSP.getInstance(main).getFirstUseAppFlag()));
        android.widget.PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        // isDisplay is false while the guide is showing, and two taps on its content must turn it
        // true and dismiss it.
        assertTrue(!com.bridatec.vaneye2.utils.AppConstants.isDisplay);
        guide.getContentView().performClick();
        guide.getContentView().performClick();
        assertTrue(!guide.isShowing());
        assertTrue(com.bridatec.vaneye2.utils.AppConstants.isDisplay);
    }

    /** A token the cloud no longer knows sends the user back to the login screen. */
    @Test
    public void expiredTokenReturnsToLogin() {
        // The prefix makes a token the cloud has never issued.
        AccountSP.getInstance(RuntimeEnvironment.getApplication()).putToken("expired" + token);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> {
            // peek leaves the intent queued, so polling can look again without consuming it.
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && LogingActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        // Returning to login also clears the stored token to "".
        assertEquals("", AccountSP.getInstance(main).getToken());
    }
}
