package com.bridatec.vaneye2.linkageservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bridatec.standin.StandIns;
import com.bridatec.usersdk.domain.linkage.LinkageServiceBill;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Managing a bought service: stop it, then reset it; renew it from an unused one. */
@RunWith(RobolectricTestRunner.class)
public class LinkageServiceManageTest {

    private String token;

    @Test
    public void stopThenResetAService() throws Exception {
        token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        String goodId = MallCloud.sellGood("夜间照明");
        activate(goodId, "MG");
        LinkageServiceV2ManageActivity activity = manage(goodId, bill());
        assertEquals("剩余时间：30天", ((TextView) activity.findViewById(R.id.left_day)).getText().toString());

        activity.findViewById(R.id.operate_service).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
        MallCloud.await("the stopped service", () -> "stop".equals(bill().getString("operation")));

        activity.findViewById(R.id.reset_service).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
        MallCloud.await("the reset service", () -> !bill().containsKey("operation"));
    }

    @Test
    public void renewFromAnUnusedServiceOfTheSameKind() throws Exception {
        token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        String goodId = MallCloud.sellGood("门窗联动");
        activate(goodId, "MR");
        activate(goodId, "MU");
        final JSONObject kept = bill();
        LinkageServiceV2ManageActivity activity = manage(goodId, kept);
        activity.findViewById(R.id.renewal).performClick();
        MallCloud.await("the renewal screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        LinkageServiceRenewalActivity renewal = Robolectric.buildActivity(LinkageServiceRenewalActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView unused = (ListView) renewal.findViewById(R.id.listView);
        assertEquals(1, unused.getAdapter().getCount());
        ((CheckBox) unused.getAdapter().getView(0, null, unused).findViewById(R.id.status)).setChecked(true);
        renewal.findViewById(R.id.renewal).performClick();
        MallCloud.await("the renewed service", () -> "60".equals(bill().getString("remainderNum")));
        assertEquals(kept.getString("id"), bill().getString("id"));
        assertEquals(1, bills().size());
    }

    private void activate(String goodId, String key) throws Exception {
        StandIns.post("standin/record?kind=coupon", "{\"coupon_key\":\"" + key + goodId + "\",\"sku_id\":\"" + goodId + "s1\"}");
        StandIns.post("coupon/active", "{\"user_token\":\"" + token + "\",\"coupon_key\":\"" + key + goodId + "\"}");
    }

    private static LinkageServiceV2ManageActivity manage(String goodId, JSONObject bill) {
        LinkageServiceBill lsb = JSON.parseObject(bill.toJSONString(), LinkageServiceBill.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkageServiceV2ManageActivity.class);
        intent.putExtra(LinkageServiceUtil.BILL_STATUS, "2");
        intent.putExtra(LinkageServiceUtil.LINKAGE_SERVICE_GROUP_STATUS, "all");
        intent.putExtra(LinkageServiceUtil.GOODS_ID, goodId);
        intent.putExtra(LinkageServiceUtil.BILL_ID, bill.getString("id"));
        intent.putExtra(LinkageServiceUtil.SKU_ID, goodId + "s1");
        intent.putExtra(LinkageServiceUtil.SERVICE_TYPE, "1");
        intent.putExtra(LinkageServiceUtil.LINKAGE_SERVICE_BILL, lsb);
        return Robolectric.buildActivity(LinkageServiceV2ManageActivity.class, intent).setup().get();
    }

    private JSONObject bill() throws Exception {
        return bills().getJSONObject(0);
    }

    private JSONArray bills() throws Exception {
        return JSON.parseObject(StandIns.post("bills/list_bills", "{\"user_token\":\"" + token + "\"}"))
                .getJSONObject("result").getJSONArray("bills_list");
    }
}
