package com.bridatec.vaneye2.linkageservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Exchanging a code for a service. */
@RunWith(RobolectricTestRunner.class)
public class LinkageServiceCodeExchangeTest {

    @Test
    public void aScannedCodeGivesTheServiceAndOpensMyServices() throws Exception {
        String token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        String goodId = MallCloud.sellGood("老人看护");
        String code = "EX" + goodId;
        StandIns.post("standin/record?kind=coupon", "{\"coupon_key\":\"" + code + "\",\"goods_id\":\"" + goodId
                + "\",\"sku_id\":\"" + goodId + "s1\"}");
        final LinkageServiceCodeExchangeActivity activity =
                Robolectric.buildActivity(LinkageServiceCodeExchangeActivity.class).setup().get();

        // What follows "&" in a scanned code is not part of it.
        ((EditText) activity.findViewById(R.id.etExchangeCode)).setText(code + "&from=qr");
        activity.findViewById(R.id.btnConfirm).performClick();
        MallCloud.await("my services", () -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(V2LinkageServiceMyServiceActivity.class.getName(), next.getComponent().getClassName());
        JSONArray bills = JSON.parseObject(StandIns.post("bills/list_bills", "{\"user_token\":\"" + token + "\"}"))
                .getJSONObject("result").getJSONArray("bills_list");
        assertEquals(1, bills.size());
        assertEquals(goodId, bills.getJSONObject(0).getString("goodsId"));
    }
}
