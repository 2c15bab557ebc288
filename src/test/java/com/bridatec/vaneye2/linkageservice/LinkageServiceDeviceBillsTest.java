/*
 * Opens the bills screen of one device and checks how it splits the goods for the device's type.
 * On the StandIns backend it records two goods for a fresh type, buys the first through a coupon,
 * and attaches to that bill a rule whose condition names gateway gw1 and endpoint water1. The
 * screen, opened for water1 and that type, must list the bought good in its open list and the
 * other good in its closed list. The posts must run in this order, because the bill exists only
 * after coupon/active, and build_rule needs the bill's id.
 */
package com.bridatec.vaneye2.linkageservice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A device's bills: the services for its type, split into those running on it and the others. */
@RunWith(RobolectricTestRunner.class)
public class LinkageServiceDeviceBillsTest {

    @Test
    public void servicesForTheDeviceAreSplitIntoOpenAndClosed() throws Exception {
        String token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        // Builds the type from nanoTime, such as 9 followed by up to seven digits, so these goods
        // stay apart from other tests' goods. The good ids are d plus the type plus a, and d plus
        // the type plus b.
        String type = "9" + (System.nanoTime() % 10000000);
        StandIns.post("standin/record?kind=goods", "{\"id\":\"d" + type + "a\",\"name\":\"漏水联动\",\"epTypes\":[\"" + type
                + "\"],\"epDesc\":\"水浸\",\"smallPic\":{\"url\":\"\"}}");
        StandIns.post("standin/record?kind=goods", "{\"id\":\"d" + type + "b\",\"name\":\"离家断水\",\"epTypes\":[\"" + type
                + "\"],\"epDesc\":\"水浸\",\"smallPic\":{\"url\":\"\"}}");
        // the first is bought and its rule runs on the device; the second is not bought
        StandIns.post("standin/record?kind=coupon", "{\"coupon_key\":\"DB" + type + "\",\"goods_id\":\"d" + type + "a\"}");
        StandIns.post("coupon/active", "{\"user_token\":\"" + token + "\",\"coupon_key\":\"DB" + type + "\"}");
        // Index 0 is taken as the bill that coupon/active just created.
        String bill = JSON.parseObject(StandIns.post("bills/list_bills", "{\"user_token\":\"" + token + "\"}"))
                .getJSONObject("result").getJSONArray("bills_list").getJSONObject(0).getString("id");
        // line_config is a JSON string nested inside the JSON body, hence the doubled escaping.
        // Its single condition names endpoint water1, the same endpoint id that is given to the
        // screen below.
        StandIns.post("linkage/build_rule", "{\"user_token\":\"" + token + "\",\"billing_id\":\"" + bill + "\",\"line_config\":"
                + "\"{\\\"condition\\\":[{\\\"access_id\\\":\\\"gw1\\\",\\\"ep_id\\\":\\\"water1\\\"}],\\\"actions\\\":[]}\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkageServiceDeviceBillsActivity.class);
        intent.putExtra(LinkageServiceUtil.LINKAGE_SERVICE_EP_ID, "water1");
        intent.putExtra(LinkageServiceUtil.LINKAGE_SERVICE_EP_TYPE, type);
        LinkageServiceDeviceBillsActivity activity =
                Robolectric.buildActivity(LinkageServiceDeviceBillsActivity.class, intent).setup().get();

        final ListView open = (ListView) activity.findViewById(R.id.openListView);
        final ListView closed = (ListView) activity.findViewById(R.id.closeListView);
        // Waits on the open list only. The closed list is read right after, without a wait of its
        // own.
        MallCloud.await("the device's services", () -> open.getAdapter() != null && open.getAdapter().getCount() == 1);
        assertEquals("漏水联动", name(open));
        assertEquals(1, closed.getAdapter().getCount());
        assertEquals("离家断水", name(closed));
    }

    /**
     * Builds row 0 through getView and returns its good name. Both callers make sure first that
     * the list holds exactly one row.
     */
    private static String name(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.ep_good_name)).getText().toString();
    }
}
