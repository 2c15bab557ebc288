package com.bridatec.vaneye2.linkageservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import static org.robolectric.Shadows.shadowOf;

/** My orders: cancelling an unpaid order with a reason, then deleting it. */
@RunWith(RobolectricTestRunner.class)
public class LinkageServiceMyOrderTest {

    private String token;
    private String orderCode;
    private String orderId;

    @Before
    public void setUp() throws Exception {
        token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        String goodId = MallCloud.sellGood("安防联动");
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
        assertEquals("¥18.00", ((TextView) row(unpaid).findViewById(R.id.order_item_price)).getText().toString());

        row(unpaid).findViewById(R.id.order_item_cancel_btn).performClick();
        PopupWindow reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        reasons.getContentView().findViewById(R.id.reson_layout3).performClick();
        reasons.getContentView().findViewById(R.id.confirm).performClick();
        MallCloud.await("the cancelled order", () -> "3".equals(order().getString("status")));
        assertEquals("卖家缺货", order().getString("cancelReason"));

        final ListView all = ((PullToRefreshListView) activity.findViewById(R.id.payed_listView)).getRefreshableView();
        MallCloud.await("the order under all orders", () -> row(all) != null);
        row(all).findViewById(R.id.order_item_delete_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
        MallCloud.await("the deleted order", () -> order() == null);
        MallCloud.await("the order gone from the list", () -> row(all) == null);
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
        assertTrue(((TextView) detail.findViewById(R.id.tvLinkageServiceOrderId)).getText().toString().endsWith(orderCode));
        assertEquals("¥18.00", ((TextView) detail.findViewById(R.id.pay_price)).getText().toString());
    }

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
