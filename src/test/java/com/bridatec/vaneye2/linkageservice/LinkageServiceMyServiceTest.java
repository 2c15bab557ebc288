/*
 * Robolectric tests of the my-services screens, each built on a signed-in account holding one sold
 * good named 宠物看护 and an activated coupon for that good's first SKU (goodId plus "s1"). After the
 * screen is built, the tests look for the good's row, click it, and check the intent the screen
 * starts. shownList and shown find the group list on whichever tab is visible. row then scans that
 * list's adapter for the row whose bill_name matches the good's name. The grouped-tab tests block
 * the bind to VaneyeService before building anything, so their fragments never get the service.
 */
package com.bridatec.vaneye2.linkageservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.usersdk.domain.linkage.LinkageServiceBillGroup;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;
import com.bridatec.vaneye2.service.VaneyeService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** My services: a bought service is listed with its state and time left, and shows its demo; the grouped tabs. */
@RunWith(RobolectricTestRunner.class)
public class LinkageServiceMyServiceTest {

    /**
     * Runs the whole path on the older screen: purchase, listed row, demo button, demo screen,
     * back.
     */
    @Test
    public void aBoughtServiceIsListedActiveWithItsTimeLeft() throws Exception {
        String token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        String goodId = MallCloud.sellGood("宠物看护");
        // Links the coupon key, "MS" plus goodId, to the good's first SKU; each test uses its own
        // prefix, so the keys stay apart.
        StandIns.post("standin/record?kind=coupon", "{\"coupon_key\":\"MS" + goodId + "\",\"sku_id\":\"" + goodId + "s1\"}");
        // Activation needs the token that signIn returned, so signIn must run before this line.
        StandIns.post("coupon/active", "{\"user_token\":\"" + token + "\",\"coupon_key\":\"MS" + goodId + "\"}");

        final LinkageServiceMyServiceActivity activity =
                Robolectric.buildActivity(LinkageServiceMyServiceActivity.class).setup().get();
        // The pull-to-refresh widget wraps the real ListView; getRefreshableView returns the one
        // whose adapter row() reads.
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.service_payed_listView)).getRefreshableView();
        MallCloud.await("the bought service", () -> row(list) != null);
        // The await condition only gives back a boolean, so the row is looked up again to get the
        // view itself.
        View row = row(list);
        assertEquals("已激活", ((TextView) row.findViewById(R.id.bill_activate_state)).getText().toString());
        assertEquals("还剩30天过期", ((TextView) row.findViewById(R.id.bill_activate_time)).getText().toString());

        // getNextStartedActivity returns the recorded intent and consumes it, so each later call
        // only sees newer starts.
        row.findViewById(R.id.demo_btn).performClick();
        Intent demo = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkageServiceMyServiceDemoActivity.class.getName(), demo.getComponent().getClassName());
        // Builds the demo screen from the recorded intent, so it gets the same extras the list put
        // there.
        LinkageServiceMyServiceDemoActivity shown = Robolectric.buildActivity(LinkageServiceMyServiceDemoActivity.class, demo).setup().get();
        shown.findViewById(R.id.back).performClick();
        assertEquals(true, shown.isFinishing());
    }

    /**
     * Checks that the good is listed under the all and open tabs but not under closed, and that
     * its row opens the detail screen.
     */
    @Test
    public void theGroupedTabsListARunningServiceUnderAllAndOpenOnly() throws Exception {
        // The fragments' bind to the app's service stays pending, as before it completes.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), VaneyeService.class));
        String token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        String goodId = MallCloud.sellGood("宠物看护");
        StandIns.post("standin/record?kind=coupon", "{\"coupon_key\":\"MV" + goodId + "\",\"sku_id\":\"" + goodId + "s1\"}");
        StandIns.post("coupon/active", "{\"user_token\":\"" + token + "\",\"coupon_key\":\"MV" + goodId + "\"}");

        final V2LinkageServiceMyServiceActivity activity =
                Robolectric.buildActivity(V2LinkageServiceMyServiceActivity.class).setup().get();
        MallCloud.await("the service under all", () -> row(shownList(activity)) != null);
        activity.findViewById(R.id.my_service_close).performClick();
        // Waits until the list has an adapter as well as being shown, because row() returns null
        // both before loading and when the good is absent; only after this wait does the null on
        // the next line mean "not listed".
        MallCloud.await("the closed tab", () -> shownList(activity) != null && shownList(activity).getAdapter() != null);
        assertEquals(null, row(shownList(activity)));
        activity.findViewById(R.id.my_service_open).performClick();
        // row() searches the newly visible list, so finding the good here shows that the open tab
        // lists it.
        MallCloud.await("the service under open", () -> row(shownList(activity)) != null);

        // The click goes to the item view inside the row that row() returned.
        row(shownList(activity)).findViewById(R.id.item).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(V2LinkageServiceGroupDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the tab's status ("open") and the group whose id is the sold
        // good's id.
        assertEquals("open", detail.getStringExtra(LinkageServiceUtil.LINKAGE_SERVICE_GROUP_STATUS));
        assertEquals(goodId, ((LinkageServiceBillGroup) detail.getSerializableExtra(LinkageServiceUtil.LINKAGE_SERVICE_GROUP_DETAIL)).getId());
    }

    /**
     * Only checks that after a recreate a visible group list gets an adapter; no coupon is needed.
     */
    @Test
    public void theGroupedTabsOutliveARecreate() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), VaneyeService.class));
        MallCloud.signIn(RuntimeEnvironment.getApplication());
        final ActivityController<V2LinkageServiceMyServiceActivity> controller =
                Robolectric.buildActivity(V2LinkageServiceMyServiceActivity.class).setup();
        // recreate destroys the activity and builds a new instance, so the await below calls
        // controller.get() each time instead of keeping the old activity.
        controller.recreate();
        MallCloud.await("the list under all", () -> shownList(controller.get()) != null && shownList(controller.get()).getAdapter() != null);
    }

    /** The group list of the tab on show. */
    private static ListView shownList(V2LinkageServiceMyServiceActivity activity) {
        // Searches only inside service_linear, the container the tabs' lists are drawn in.
        return shown(activity.findViewById(R.id.service_linear));
    }

    /**
     * Walks the tree depth-first and returns the first group_listView for which isShown is true.
     * Lists on hidden tabs fail isShown, so only the visible tab's list is returned; the result is
     * null when none is visible.
     */
    private static ListView shown(View view) {
        if (view instanceof ListView && view.getId() == R.id.group_listView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = shown(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Returns the row for 宠物看护, or null if the list or its adapter is missing or no row matches.
     */
    private static View row(ListView list) {
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds a fresh row for position i, so the search does
            // not depend on which rows the ListView has laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            // Skips rows the adapter returns as null and rows without a bill_name view, such as
            // header or empty-state rows.
            TextView name = row == null ? null : (TextView) row.findViewById(R.id.bill_name);
            if (name != null && "宠物看护".equals(name.getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
