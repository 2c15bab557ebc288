/*
 * One end-to-end test of paying with points. A fresh account is registered and given 15000 points
 * through StandIns, a uniquely named good is sold at 9.90, and the user logs in. MainActivity is
 * built from the login's next intent. Three orders then run through confirmOrder: one part paid by
 * points, one fully covered by points, and one with too few points left. userTabPoints reads the
 * balance from the user tab after each. shown() is the shared lookup of the visible home fragment
 * that both helpers wait on.
 */
package com.bridatec.vaneye2.linkageservice;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.LogingActivity;
import com.bridatec.vaneye2.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Points given to an account are taken off by the orders that use them; an order they cover is paid at once. */
@RunWith(RobolectricTestRunner.class)
public class LinkageServicePointsTest {

    private MainActivity main;
    /**
     * The good's name is made unique with nanoTime, so confirmOrder matches this run's good and
     * not one sold by an earlier run.
     */
    private String name;

    @Test
    public void pointsPayPartOrAllOfAnOrder() throws Exception {
        AppCoreTests.freshProcess();
        StandIns.start();
        String mobile = AppCoreTests.newMobile();
        AppCoreTests.register(mobile, "points1");
        StandIns.post("standin/bonus", "{\"account\":\"" + mobile + "\",\"bonus\":15000}");
        name = "积分抵扣" + System.nanoTime();
        MallCloud.sellGood(name, "9.90", "1");

        LogingActivity login = Robolectric.buildActivity(LogingActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etAccount)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText("points1");
        login.findViewById(R.id.btnLogin).performClick();
        // waitFor returns whether the condition came true in time, so a login that never finishes
        // fails the test here.
        assertTrue(waitFor(login::isFinishing));
        AppCoreTests.bindVaneyeService();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("15000积分", userTabPoints());

        // 5000 points (5.00) off 9.90: the rest goes to Alipay, which leaves it unpaid
        ServiceBuyActivity buy = confirmOrder();
        buy.findViewById(R.id.point_toggle).performClick();
        ((EditText) buy.findViewById(R.id.input_point)).setText("5000");
        assertEquals("¥4.90", ((TextView) buy.findViewById(R.id.tvServiceTotalPrice2)).getText().toString());
        buy.findViewById(R.id.btnPay).performClick();
        assertTrue(waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null));
        LinkageServicePayResultActivity result = Robolectric.buildActivity(LinkageServicePayResultActivity.class,
                shadowOf(buy).getNextStartedActivity()).setup().get();
        assertEquals("付款失败", ((TextView) result.findViewById(R.id.result_title)).getText().toString());
        // The 5000 points are taken off even though the order stayed unpaid: 15000 − 5000 = 10000.
        assertEquals("10000积分", userTabPoints());

        // 9900 points cover it: paid at once, and 我的订单 opens on it
        ServiceBuyActivity covered = confirmOrder();
        covered.findViewById(R.id.point_toggle).performClick();
        // With the toggle on and nothing typed, the points applied cover the whole 9.90. At the
        // 100 points per yuan seen above, that is 9900 points, so the total is ¥0.00.
        assertEquals("¥0.00", ((TextView) covered.findViewById(R.id.tvServiceTotalPrice2)).getText().toString());
        covered.findViewById(R.id.btnPay).performClick();
        assertTrue(waitFor(() -> shadowOf(covered).peekNextStartedActivity() != null));
        // An order covered by points leads from the buy screen to LinkageServiceMyOrderActivity
        // rather than to the pay result.
        LinkageServiceMyOrderActivity orders = Robolectric.buildActivity(LinkageServiceMyOrderActivity.class,
                shadowOf(covered).getNextStartedActivity()).setup().get();
        // The order3 tab's list holds the finished order. Its label is "交易成功", the same label
        // LinkageServiceRulesTest shows for status "3".
        orders.findViewById(R.id.order3).performClick();
        ListView done = ((PullToRefreshListView) orders.findViewById(R.id.order3_listView)).getRefreshableView();
        assertTrue(waitFor(() -> order(done) != null));
        assertEquals("交易成功", ((TextView) order(done).findViewById(R.id.order_item_time)).getText().toString());
        // 10000 − 9900 = 100 points remain.
        assertEquals("100积分", userTabPoints());

        // no more than the 100 points held
        ServiceBuyActivity last = confirmOrder();
        last.findViewById(R.id.point_toggle).performClick();
        // With only 100 points held, the amount applied is already the most allowed, so add shows
        // the toast instead of raising it.
        last.findViewById(R.id.add).performClick();
        assertEquals("当前已是最大积分", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the device tab before the user tab, so each call is a switch of tab rather than a
     * repeat click on the current one. It then waits for the shown fragment's view and reads the
     * points text.
     */
    private String userTabPoints() {
        main.findViewById(R.id.DeviceList_layout).performClick();
        main.findViewById(R.id.UserInfo_layout).performClick();
        assertTrue(waitFor(() -> shown() != null && shown().getView() != null));
        return ((TextView) shown().getView().findViewById(R.id.userinfo_point_txt)).getText().toString();
    }

    /** Mall tab, the service, its one-year package, 立即购买: 确认订单. */
    private ServiceBuyActivity confirmOrder() throws Exception {
        main.findViewById(R.id.Vmall_layout).performClick();
        assertTrue(waitFor(() -> shown() != null && shown().getView() != null));
        ListView goods = ((PullToRefreshListView) shown().getView().findViewById(R.id.listView)).getRefreshableView();
        // LinkageServiceBrowseTest.row finds the good's row by name. It is polled because the mall
        // list loads asynchronously.
        assertTrue(waitFor(() -> LinkageServiceBrowseTest.row(goods, name) != null));
        LinkageServiceBrowseTest.row(goods, name).findViewById(R.id.item).performClick();
        LinkageServiceDetailActivity detail = Robolectric.buildActivity(LinkageServiceDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(waitFor(() -> ((TextView) detail.findViewById(R.id.sale_price)).getText().toString().contains("9.90")));
        detail.findViewById(R.id.bottom_layout).performClick();
        // The package chooser opens as a popup window, read here as Robolectric's latest one.
        View choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        java.util.ArrayList<View> year = new java.util.ArrayList<View>();
        choose.findViewsWithText(year, "一年", View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text contains "一年" is clicked to pick the one-year package before
        // buy_layout.
        year.get(0).performClick();
        choose.findViewById(R.id.buy_layout).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(ServiceBuyActivity.class, buy).setup().get();
    }

    /** The list's first order row, or null. */
    private static View order(ListView list) {
        // The adapter is checked on each pass, so a list not yet bound gives null rather than
        // throwing. Rows without order_item_id are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && row.findViewById(R.id.order_item_id) != null) {
                return row;
            }
        }
        return null;
    }

    private Fragment shown() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Several fragments can be added to home_content at once, so only the one that is not
            // hidden counts as the current tab.
            if (f.getId() == R.id.home_content && f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }
}
