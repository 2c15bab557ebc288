/*
 * Robolectric tests of the my-orders screens against the mall cloud. Before each case setUp signs
 * in, puts a good on sale and buys one unit of its sku goodId + "s2" straight through the cloud,
 * keeping the order's id and code. row() finds that order in a list by the code its row shows, and
 * order() reads the same order back from the cloud by id, so cases act on the screen and then
 * check the cloud's record. Cases needing a paid or shipped order set its status through
 * standin/order first. The comma-locale cases restore the default in finally, as Locale.setDefault
 * is global to the JVM.
 */
package com.bridatec.vaneye2.linkageservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import static org.robolectric.Shadows.shadowOf;

/** My orders: cancel and delete an unpaid order, pay it again, confirm receipt of a shipped one, refund a paid one, go buy. */
@RunWith(RobolectricTestRunner.class)
public class LinkageServiceMyOrderTest {

    /**
     * token is needed for the cloud reads in order(); orderId keys the cloud record, while
     * orderCode is what the rows show.
     */
    private String token;
    private String orderCode;
    private String orderId;

    @Before
    public void setUp() throws Exception {
        token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        String goodId = MallCloud.sellGood("安防联动");
        // goods_list is itself a JSON string inside the request, hence the doubled escaping; the
        // result holds orderId and orderCode.
        JSONObject bought = JSON.parseObject(StandIns.post("goods/buy_goods", "{\"user_token\":\"" + token
                + "\",\"goods_list\":\"{\\\"goods_list\\\":[{\\\"goods_id\\\":\\\"" + goodId + "\\\",\\\"num\\\":1,\\\"sku_id\\\":\\\""
                + goodId + "s2\\\"}]}\"}")).getJSONObject("result");
        orderId = bought.getString("orderId");
        orderCode = bought.getString("orderCode");
    }

    @Test
    public void cancelWithAReasonThenDelete() throws Exception {
        LinkageServiceMyOrderActivity activity = Robolectric.buildActivity(LinkageServiceMyOrderActivity.class).setup().get();
        final ListView unpaid = ((PullToRefreshListView) activity.findViewById(R.id.unpay_listView)).getRefreshableView();
        MallCloud.await("the unpaid order", () -> row(unpaid) != null);
        // The s2 sku bought in setUp is priced at 18.00.
        assertEquals("¥18.00", ((TextView) row(unpaid).findViewById(R.id.order_item_price)).getText().toString());

        // Cancel opens a reason popup, where the third reason is picked and confirmed.
        row(unpaid).findViewById(R.id.order_item_cancel_btn).performClick();
        PopupWindow reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        reasons.getContentView().findViewById(R.id.reson_layout3).performClick();
        reasons.getContentView().findViewById(R.id.confirm).performClick();
        // Waits for the cloud record itself, not the screen, to reach status "9"; cancelReason
        // then holds the third reason's text.
        MallCloud.await("the cancelled order", () -> "9".equals(order().getString("status")));
        assertEquals("卖家缺货", order().getString("cancelReason"));

        // The cancelled order is then looked for in payed_listView, which the await's label calls
        // all orders. Deleting it needs a second confirm popup.
        final ListView all = ((PullToRefreshListView) activity.findViewById(R.id.payed_listView)).getRefreshableView();
        MallCloud.await("the order under all orders", () -> row(all) != null);
        row(all).findViewById(R.id.order_item_delete_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
        // order() returns null once the cloud no longer lists the id, and the row must then leave
        // the screen's list too.
        MallCloud.await("the deleted order", () -> order() == null);
        MallCloud.await("the order gone from the list", () -> row(all) == null);
    }

    @Test
    public void theOrderPriceShowsUnderACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY a default-locale format would print 18,00, so the expected ¥18.00
        // requires a price format that does not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            LinkageServiceMyOrderActivity activity = Robolectric.buildActivity(LinkageServiceMyOrderActivity.class).setup().get();
            final ListView unpaid = ((PullToRefreshListView) activity.findViewById(R.id.unpay_listView)).getRefreshableView();
            MallCloud.await("the unpaid order", () -> row(unpaid) != null);
            assertEquals("¥18.00", ((TextView) row(unpaid).findViewById(R.id.order_item_price)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void withNoOrdersGoBuyOpensTheMall() throws Exception {
        MallCloud.signIn(RuntimeEnvironment.getApplication());
        LinkageServiceMyOrderActivity activity = Robolectric.buildActivity(LinkageServiceMyOrderActivity.class).setup().get();
        activity.findViewById(R.id.linkage_service_go_buy).performClick();
        // The go-buy tap starts the mall screen, built here from that intent. It must list the
        // good setUp put on sale, found with the browse test's row().
        LinkageServiceActivity mall = Robolectric.buildActivity(LinkageServiceActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        final ListView goods = ((PullToRefreshListView) mall.findViewById(R.id.listView)).getRefreshableView();
        MallCloud.await("the goods on sale", () -> LinkageServiceBrowseTest.row(goods, "安防联动") != null);
    }

    @Test
    public void anUnpaidOrdersDetailShowsItsStateAndPrice() throws Exception {
        LinkageServiceMyOrderActivity activity = Robolectric.buildActivity(LinkageServiceMyOrderActivity.class).setup().get();
        final ListView unpaid = ((PullToRefreshListView) activity.findViewById(R.id.unpay_listView)).getRefreshableView();
        MallCloud.await("the unpaid order", () -> row(unpaid) != null);
        row(unpaid).performClick();
        android.content.Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkageServiceOrderDetailActivity.class.getName(), open.getComponent().getClassName());

        LinkageServiceOrderDetailActivity detail = Robolectric.buildActivity(LinkageServiceOrderDetailActivity.class, open).setup().get();
        assertEquals("买家未付款", ((TextView) detail.findViewById(R.id.tvOrderStateDescTop)).getText().toString());
        // The order id view carries a prefix, so only its end is compared with the code.
        assertTrue(((TextView) detail.findViewById(R.id.tvLinkageServiceOrderId)).getText().toString().endsWith(orderCode));
        assertEquals("¥18.00", ((TextView) detail.findViewById(R.id.pay_price)).getText().toString());
        // paid again from its detail, once the detail's answer says its goods is on sale
        MallCloud.await("the payment screen", () -> {
            detail.findViewById(R.id.btnPayOrTel).performClick();
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        ServiceBuyActivity buy = Robolectric.buildActivity(ServiceBuyActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("安防联动", ((TextView) buy.findViewById(R.id.tvServiceName)).getText().toString());
        assertEquals("两年", ((TextView) buy.findViewById(R.id.tvServiceDesc)).getText().toString());
        assertEquals("¥18.00", ((TextView) buy.findViewById(R.id.tvServiceTotalPrice2)).getText().toString());
    }

    @Test
    public void payAnUnpaidOrderAgainWhichStaysUnpaid() throws Exception {
        LinkageServiceMyOrderActivity activity = Robolectric.buildActivity(LinkageServiceMyOrderActivity.class).setup().get();
        final ListView unpaid = ((PullToRefreshListView) activity.findViewById(R.id.unpay_listView)).getRefreshableView();
        MallCloud.await("the unpaid order", () -> row(unpaid) != null);
        row(unpaid).findViewById(R.id.order_item_pay_btn).performClick();
        android.content.Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceBuyActivity.class.getName(), pay.getComponent().getClassName());

        final ServiceBuyActivity buy = Robolectric.buildActivity(ServiceBuyActivity.class, pay).setup().get();
        buy.findViewById(R.id.btnPay).performClick();
        MallCloud.await("the pay result screen", () -> shadowOf(buy).peekNextStartedActivity() != null);
        // With a default of true, a missing extra fails the check: the result screen must be told
        // the payment failed, and the cloud keeps the order at status "1".
        assertEquals(false, shadowOf(buy).getNextStartedActivity().getBooleanExtra("isPaySuccess", true));
        assertEquals("1", order().getString("status"));
    }

    @Test
    public void confirmReceiptOfAShippedOrder() throws Exception {
        // Status 6 then 7, in that order, puts the order under order7_listView.
        StandIns.post("standin/order", "{\"order_id\":\"" + orderId + "\",\"status\":\"6\"}");
        StandIns.post("standin/order", "{\"order_id\":\"" + orderId + "\",\"status\":\"7\"}");
        LinkageServiceMyOrderActivity activity = Robolectric.buildActivity(LinkageServiceMyOrderActivity.class).setup().get();
        final ListView shipped = ((PullToRefreshListView) activity.findViewById(R.id.order7_listView)).getRefreshableView();
        MallCloud.await("the shipped order", () -> row(shipped) != null);

        row(shipped).findViewById(R.id.order_item_confirm_btn).performClick();
        // Confirming receipt must bring the cloud status to "3". The same poll then requires the
        // row under order3_listView and gone from order7_listView.
        MallCloud.await("the received order", () -> "3".equals(order().getString("status")));
        final ListView done = ((PullToRefreshListView) activity.findViewById(R.id.order3_listView)).getRefreshableView();
        MallCloud.await("the order under completed orders", () -> row(done) != null && row(shipped) == null);
    }

    /** The paid order's detail, opened from its row under paid orders. */
    private LinkageServiceOrderDetailActivity paidOrderDetail() throws Exception {
        // Status 6 puts the order under order6_listView, and its row click starts the detail,
        // built here from that intent.
        StandIns.post("standin/order", "{\"order_id\":\"" + orderId + "\",\"status\":\"6\"}");
        LinkageServiceMyOrderActivity activity = Robolectric.buildActivity(LinkageServiceMyOrderActivity.class).setup().get();
        final ListView paid = ((PullToRefreshListView) activity.findViewById(R.id.order6_listView)).getRefreshableView();
        MallCloud.await("the paid order", () -> row(paid) != null);
        row(paid).performClick();
        return Robolectric.buildActivity(LinkageServiceOrderDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void refundAPaidOrderFromItsDetail() throws Exception {
        final LinkageServiceOrderDetailActivity detail = paidOrderDetail();
        assertEquals("买家已付款", ((TextView) detail.findViewById(R.id.tvOrderStateDescTop)).getText().toString());
        // The detail's answer (with the count that may be returned) has come once it hides the address that
        // this order has not.
        MallCloud.await("the order's detail", () -> detail.findViewById(R.id.address_layout).getVisibility() == View.GONE);

        detail.findViewById(R.id.btnRefund).performClick();
        LinkageServiceRefundApplicationActivity refund = Robolectric.buildActivity(LinkageServiceRefundApplicationActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The refund amount shows one decimal, 18.0, unlike the ¥18.00 of the lists.
        assertEquals("18.0", ((TextView) refund.findViewById(R.id.refund_money)).getText().toString());
        // no reason chosen yet: refused with the app's message
        refund.findViewById(R.id.submit_application_btn).performClick();
        assertEquals(refund.getString(R.string.service_refund_application_none), ShadowToast.getTextOfLatestToast());
        // The first option, repetition1, carries the second reason string, which is why reasonType
        // is 2 below.
        refund.findViewById(R.id.refund_reason_layout).performClick();
        View reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(refund.getString(R.string.service_refund_application_reason2),
                ((TextView) reasons.findViewById(R.id.repetition1)).getText().toString());
        reasons.findViewById(R.id.repetition1).performClick();
        reasons.findViewById(R.id.confirm).performClick();
        refund.findViewById(R.id.submit_application_btn).performClick();
        // The refund screen finishes once the cloud accepts the application.
        MallCloud.await("the refund application", () -> refund.isFinishing());

        // The refund is kept on the order's first goods line: its status turns "1" and its refund
        // holds the amount, reason type and reason text.
        JSONObject line = order().getJSONArray("goodsDetail").getJSONObject(0);
        assertEquals("1", line.getString("status"));
        assertEquals(18.0, line.getJSONObject("refund").getDoubleValue("refundRequestPrice"), 0.001);
        assertEquals(2, line.getJSONObject("refund").getIntValue("reasonType"));
        assertEquals(refund.getString(R.string.service_refund_application_reason2), line.getJSONObject("refund").getString("refundReason"));
    }

    @Test
    public void theRefundScreenOpensUnderACommaLocale() throws Exception {
        final LinkageServiceOrderDetailActivity detail = paidOrderDetail();
        MallCloud.await("the order's detail", () -> detail.findViewById(R.id.address_layout).getVisibility() == View.GONE);
        detail.findViewById(R.id.btnRefund).performClick();
        Locale locale = Locale.getDefault();
        // Only the refund screen is built under the German locale, since the detail loaded before,
        // so this case checks the refund screen's own formatting of 18.0.
        Locale.setDefault(Locale.GERMANY);
        try {
            LinkageServiceRefundApplicationActivity refund = Robolectric.buildActivity(LinkageServiceRefundApplicationActivity.class,
                    shadowOf(detail).getNextStartedActivity()).setup().get();
            assertEquals("18.0", ((TextView) refund.findViewById(R.id.refund_money)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aRefundAppliedForIsNotOfferedAgain() throws Exception {
        final LinkageServiceOrderDetailActivity detail = paidOrderDetail();
        MallCloud.await("the order's detail", () -> detail.findViewById(R.id.address_layout).getVisibility() == View.GONE);

        detail.findViewById(R.id.btnRefund).performClick();
        // the refund application screen answers that the application was made
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, null);
        // A RESULT_OK from the refund screen alone hides the refund button; no application is sent
        // in this case.
        assertEquals(View.GONE, detail.findViewById(R.id.btnRefund).getVisibility());
    }

    /**
     * Rows are built afresh and matched by the full text of order_item_id, the fixed prefix
     * followed by orderCode. Returns null while the adapter is absent or the order is not listed.
     */
    private View row(ListView list) {
        if (list.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView id = row == null ? null : (TextView) row.findViewById(R.id.order_item_id);
            if (id != null && ("订单编号: " + orderCode).equals(id.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Lists the signed-in account's orders from the cloud and returns the one with this orderId,
     * or null when it is absent, as after deletion.
     */
    private JSONObject order() throws Exception {
        JSONArray orders = JSON.parseObject(StandIns.post("orders/list_orders", "{\"user_token\":\"" + token + "\"}"))
                .getJSONObject("result").getJSONArray("orders_list");
        for (int i = 0; i < orders.size(); i++) {
            if (orderId.equals(orders.getJSONObject(i).getString("id"))) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }
}
