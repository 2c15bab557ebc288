package com.bridatec.vaneye2.linkageservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My services: a bought service is listed with its state and time left, and shows its demo. */
@RunWith(RobolectricTestRunner.class)
public class LinkageServiceMyServiceTest {

    @Test
    public void aBoughtServiceIsListedActiveWithItsTimeLeft() throws Exception {
        String token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        String goodId = MallCloud.sellGood("宠物看护");
        StandIns.post("standin/record?kind=coupon", "{\"coupon_key\":\"MS" + goodId + "\",\"sku_id\":\"" + goodId + "s1\"}");
        StandIns.post("coupon/active", "{\"user_token\":\"" + token + "\",\"coupon_key\":\"MS" + goodId + "\"}");

        final LinkageServiceMyServiceActivity activity =
                Robolectric.buildActivity(LinkageServiceMyServiceActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.service_payed_listView)).getRefreshableView();
        MallCloud.await("the bought service", () -> row(list) != null);
        View row = row(list);
        assertEquals("已激活", ((TextView) row.findViewById(R.id.bill_activate_state)).getText().toString());
        assertEquals("还剩30天过期", ((TextView) row.findViewById(R.id.bill_activate_time)).getText().toString());

        row.findViewById(R.id.demo_btn).performClick();
        Intent demo = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkageServiceMyServiceDemoActivity.class.getName(), demo.getComponent().getClassName());
        LinkageServiceMyServiceDemoActivity shown = Robolectric.buildActivity(LinkageServiceMyServiceDemoActivity.class, demo).setup().get();
        shown.findViewById(R.id.back).performClick();
        assertEquals(true, shown.isFinishing());
    }

    private static View row(ListView list) {
        if (list.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row == null ? null : (TextView) row.findViewById(R.id.bill_name);
            if (name != null && "宠物看护".equals(name.getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
