/*
 * Robolectric tests of V2LinkageServiceGroupDetailActivity, each started from an intent that
 * carries a LinkageServiceBillGroup (parsed with fastjson from lenient single-quoted JSON) and a
 * page position. The position is 0 in the demo-picture test and 1 in the bills tests. Before each
 * test, binding to VaneyeService is made to fail. Each test rebuilds the activity with recreate()
 * and looks the views up again on the new instance. The bill helper reads the first entry on the
 * bills page and tells a real bill from the no-bills row by the row's tag.
 */
package com.bridatec.vaneye2.linkageservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bridatec.standin.StandIns;
import com.bridatec.usersdk.domain.linkage.LinkageServiceBillGroup;
import com.bridatec.usersdk.domain.linkage.LinkageServiceOwnBill;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;
import com.bridatec.vaneye2.service.VaneyeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A service group's detail opens on its demo pictures, and keeps its pages when recreated. */
@RunWith(RobolectricTestRunner.class)
public class V2LinkageServiceGroupDetailTest {

    /** The fragments' bind to the app's service stays pending, as before it completes. */
    @Before
    public void serviceBindStaysPending() {
        // This runs before every test in the class, including the ones that never reach the
        // service.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), VaneyeService.class));
    }

    @Test
    public void theGroupDetailShowsItsNameAndDemoPictures() {
        // The group has two detailPic entries, so the picture list is expected to hold exactly two
        // rows.
        LinkageServiceBillGroup group = JSON.parseObject("{id:'g1',name:'离家布防',description:'出门一键布防',smallPic:{url:''},"
                + "detailPic:[{url:'',pixel:'720*1440'},{url:'',pixel:''}]}", LinkageServiceBillGroup.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V2LinkageServiceGroupDetailActivity.class);
        intent.putExtra(LinkageServiceUtil.LINKAGE_SERVICE_GROUP_DETAIL, group);
        // Position 0 opens the screen on its demo-picture page.
        intent.putExtra(LinkageServiceUtil.GROUP_DETAI_POSITION, 0);
        ActivityController<V2LinkageServiceGroupDetailActivity> controller =
                Robolectric.buildActivity(V2LinkageServiceGroupDetailActivity.class, intent).setup();
        V2LinkageServiceGroupDetailActivity activity = controller.get();
        // Runs the tasks posted to the main looper during setup, so views filled in by posted work
        // are set before they are asserted.
        ShadowLooper.idleMainLooper();

        assertEquals("离家布防", ((TextView) activity.findViewById(R.id.group_title)).getText().toString());
        assertEquals("出门一键布防", ((TextView) activity.findViewById(R.id.group_description)).getText().toString());
        ListView pictures = (ListView) activity.findViewById(R.id.group_listView);
        assertEquals(2, pictures.getAdapter().getCount());

        // the pictures show again after the screen is recreated
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // Looks the list up on controller.get(), the recreated instance; the earlier reference
        // belongs to the destroyed activity.
        pictures = (ListView) controller.get().findViewById(R.id.group_listView);
        assertEquals(2, pictures.getAdapter().getCount());
    }

    @Test
    public void theBoughtBillsOutliveARecreate() throws Exception {
        String token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        String goodId = MallCloud.sellGood("宠物看护");
        // Records and activates a "GD" coupon for the sold good, as the list tests do, so the
        // account owns one bill for it.
        StandIns.post("standin/record?kind=coupon", "{\"coupon_key\":\"GD" + goodId + "\",\"sku_id\":\"" + goodId + "s1\"}");
        StandIns.post("coupon/active", "{\"user_token\":\"" + token + "\",\"coupon_key\":\"GD" + goodId + "\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V2LinkageServiceGroupDetailActivity.class);
        // The group id is the sold good's id, which is what lets the bills page match the bought
        // bill; there are no demo pictures.
        intent.putExtra(LinkageServiceUtil.LINKAGE_SERVICE_GROUP_DETAIL, JSON.parseObject(
                "{id:'" + goodId + "',name:'宠物看护',smallPic:{url:''},detailPic:[]}", LinkageServiceBillGroup.class));
        intent.putExtra(LinkageServiceUtil.GROUP_DETAI_POSITION, 1);
        final ActivityController<V2LinkageServiceGroupDetailActivity> controller =
                Robolectric.buildActivity(V2LinkageServiceGroupDetailActivity.class, intent).setup();
        // Recreates straight after setup, so the bills have to arrive on the new instance rather
        // than on the one that first asked for them.
        controller.recreate();

        MallCloud.await("the bought bill", () -> bill(controller.get()) != null);
        // The first listed bill belongs to the good bought above.
        assertEquals(goodId, bill(controller.get()).getGoodsId());
    }

    /**
     * Uses a group with no bought bills, so the bills page shows only its no-bills row.
     */
    @Test
    public void tappingTheNoBillsRowOpensNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V2LinkageServiceGroupDetailActivity.class);
        intent.putExtra(LinkageServiceUtil.LINKAGE_SERVICE_GROUP_DETAIL, JSON.parseObject(
                "{id:'g1',name:'离家布防',smallPic:{url:''},detailPic:[]}", LinkageServiceBillGroup.class));
        intent.putExtra(LinkageServiceUtil.GROUP_DETAI_POSITION, 1);
        final V2LinkageServiceGroupDetailActivity activity =
                Robolectric.buildActivity(V2LinkageServiceGroupDetailActivity.class, intent).setup().get();
        final ListView bills = (ListView) activity.findViewById(R.id.own_service_listview);
        // Only waits for an adapter, since the no-bills row has no bill in it to wait for.
        MallCloud.await("the no-bills row", () -> bills.getAdapter() != null);

        // Clicks position 0 with a null view and an id of 0, which is the no-bills row.
        bills.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The first bill on the bills page, or null while none is listed. */
    private static LinkageServiceOwnBill bill(V2LinkageServiceGroupDetailActivity activity) {
        ListView bills = (ListView) activity.findViewById(R.id.own_service_listview);
        // A row without a tag is taken as the no-bills row and gives null. Otherwise item 0 is
        // cast to a bill, so the adapter's first item must be a LinkageServiceOwnBill whenever its
        // row is tagged.
        return bills.getAdapter() == null || bills.getAdapter().getView(0, null, bills).getTag() == null
                ? null : (LinkageServiceOwnBill) bills.getAdapter().getItem(0);
    }
}
