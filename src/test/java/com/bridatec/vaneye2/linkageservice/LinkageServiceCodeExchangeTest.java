/*
 * Walks from the home screen through the code scanner to the code exchange page, and exchanges a
 * code against the StandIns backend. A coupon is recorded under the key EX plus the good id, tied
 * to the good and its s1 package. The test first types an unknown key and expects a refusal toast
 * with no screen started. It then types the right key followed by an ampersand part, and expects
 * My services to open and exactly one bill to exist for the good.
 */
package com.bridatec.vaneye2.linkageservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.Android.ZBar4Android.ZBarScanActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.MainActivity;
import com.bridatec.vaneye2.deviceadd.DeviceAddTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Exchanging a code for a service, typed on the page that the home screen's code scanner opens. */
@RunWith(RobolectricTestRunner.class)
public class LinkageServiceCodeExchangeTest {

    @Test
    public void aWrongCodeIsRefusedAndARightOneGivesTheServiceAndOpensMyServices() throws Exception {
        StandIns.start();
        String token = DeviceAddTests.signIn();
        String goodId = MallCloud.sellGood("老人看护");
        // The key is derived from the good id, so it differs on every run; the wrong key below
        // swaps the EX prefix for NO.
        String code = "EX" + goodId;
        StandIns.post("standin/record?kind=coupon", "{\"coupon_key\":\"" + code + "\",\"goods_id\":\"" + goodId
                + "\",\"sku_id\":\"" + goodId + "s1\"}");
        AppCoreTests.bindVaneyeService();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // DeviceAddTests.open taps the given view and returns the screen it starts. The scanner is
        // reached from the home screen's slid_left view, and the exchange page from the scanner's
        // btn_sn_add button.
        ZBarScanActivity scan = DeviceAddTests.open(home, home.findViewById(R.id.slid_left), ZBarScanActivity.class);
        final LinkageServiceCodeExchangeActivity activity =
                DeviceAddTests.open(scan, scan.findViewById(R.id.btn_sn_add), LinkageServiceCodeExchangeActivity.class);
        EditText field = activity.findViewById(R.id.etExchangeCode);

        field.setText("NO" + goodId);
        activity.findViewById(R.id.btnConfirm).performClick();
        MallCloud.await("the refusal", () -> "兑换码不存在".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity takes the intent off the queue, so after the refusal the queue is
        // empty. A later peek can then only see what the second confirm starts.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // What follows "&" in a scanned code is not part of it.
        field.setText(code + "&from=qr");
        activity.findViewById(R.id.btnConfirm).performClick();
        // peek leaves the intent in place, so the next line can still take it.
        MallCloud.await("my services", () -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(V2LinkageServiceMyServiceActivity.class.getName(), next.getComponent().getClassName());
        // Reads the bills straight from the backend for this token; the list sits under
        // result.bills_list.
        JSONArray bills = JSON.parseObject(StandIns.post("bills/list_bills", "{\"user_token\":\"" + token + "\"}"))
                .getJSONObject("result").getJSONArray("bills_list");
        // A single bill shows that the refused code created nothing and that the right code was
        // exchanged once.
        assertEquals(1, bills.size());
        assertEquals(goodId, bills.getJSONObject(0).getString("goodsId"));
    }
}
