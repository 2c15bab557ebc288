/*
 * Tests the order and payment flow of ServiceBuyActivity. setUp signs in and sells "回家模式". pay()
 * opens the buy screen with an OrderInfo for two units of that good, clicks pay and returns the
 * intent of the next screen. Each test sets, or leaves unset, the status PayTask reports. tearDown
 * puts it back to null so one test's status never carries into the next.
 */
package com.bridatec.vaneye2.linkageservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bridatec.standin.StandIns;
import com.bridatec.usersdk.domain.linkage.LinkageServiceGoodsList;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.bean.OrderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Placing an order for a chosen package and paying it through the Alipay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LinkageServiceOrderTest {

    private String token;
    private String goodId;

    @Before
    public void setUp() throws Exception {
        token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        goodId = MallCloud.sellGood("回家模式");
    }

    @After
    public void tearDown() {
        PayTask.setResultStatusForTest(null);
    }

    private Intent pay() throws Exception {
        List<LinkageServiceGoodsList> goods = new ArrayList<LinkageServiceGoodsList>();
        // Quantity 2 of the good's sku; the same sku id, goodId + "s1", is also set on the order
        // itself below.
        goods.add(new LinkageServiceGoodsList(goodId, 2, goodId + "s1"));
        OrderInfo info = new OrderInfo("回家模式", "一年", "2", "19.90", "9.90");
        info.setGoods_list(goods);
        info.setSku_id(goodId + "s1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceBuyActivity.class);
        intent.putExtra("service_info", info);
        final ServiceBuyActivity buy = Robolectric.buildActivity(ServiceBuyActivity.class, intent).setup().get();

        buy.findViewById(R.id.btnPay).performClick();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity below
        // still returns it.
        MallCloud.await("the pay result screen", () -> shadowOf(buy).peekNextStartedActivity() != null);
        return shadowOf(buy).getNextStartedActivity();
    }

    @Test
    public void aPaymentTheTestDeclaresDoneShowsTheSuccess() throws Exception {
        // With "9000" set as the result status, the flow reports success through the isPaySuccess
        // extra.
        PayTask.setResultStatusForTest("9000");
        Intent result = pay();
        assertTrue(result.getBooleanExtra("isPaySuccess", false));
        LinkageServicePayResultActivity shown = Robolectric.buildActivity(LinkageServicePayResultActivity.class, result).setup().get();
        assertEquals("付款成功", ((TextView) shown.findViewById(R.id.result_title)).getText().toString());
    }

    @Test
    public void anUnpaidPaymentLeavesTheOrderOpenAndShowsTheFailure() throws Exception {
        // No status is set here, so the payment does not complete and the result screen shows the
        // failure.
        Intent result = pay();
        assertEquals(LinkageServicePayResultActivity.class.getName(), result.getComponent().getClassName());
        assertFalse(result.getBooleanExtra("isPaySuccess", true));
        LinkageServicePayResultActivity shown = Robolectric.buildActivity(LinkageServicePayResultActivity.class, result).setup().get();
        assertEquals("付款失败", ((TextView) shown.findViewById(R.id.result_title)).getText().toString());

        JSONObject orders = JSON.parseObject(StandIns.post("orders/list_orders", "{\"user_token\":\"" + token + "\"}"));
        // Status "1" is the code LinkageServiceRulesTest's order adapter labels "买家未付款". "19.8"
        // matches two units at 9.90.
        JSONObject order = orders.getJSONObject("result").getJSONArray("orders_list").getJSONObject(0);
        assertEquals("1", order.getString("status"));
        assertEquals("19.8", order.getString("totalPrice"));
        assertNotNull(order.getString("orderCode"));
    }
}
