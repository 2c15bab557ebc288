/*
 * Robolectric tests of the linkage service list and detail screens against the mall cloud that
 * MallCloud signs into. Before each case a good whose name is unique to the run is put on sale, so
 * the list can be searched for that name alone and the detail opened by the good's id. Screen data
 * loads asynchronously, so checks wait with MallCloud.await before reading.
 */
package com.bridatec.vaneye2.linkageservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Browsing the linkage services and one service's detail against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LinkageServiceBrowseTest {

    private String goodId;
    private String name;

    @Before
    public void setUp() throws Exception {
        MallCloud.signIn(RuntimeEnvironment.getApplication());
        // System.nanoTime() keeps the name from matching goods sold by earlier cases, so row()
        // finds only this one.
        name = "离家布防" + System.nanoTime();
        goodId = MallCloud.sellGood(name);
    }

    @Test
    public void listShowsTheServicesOnSale() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkageServiceActivity.class);
        // searchStr narrows the list to this name; the good is then matched by row(), not by its
        // position.
        intent.putExtra("searchStr", name);
        final LinkageServiceActivity activity = Robolectric.buildActivity(LinkageServiceActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
        MallCloud.await("the service on the list", () -> row(list, name) != null);
        // The list row shows one price, 9.90, while the detail shows the span 9.90-18.00.
        assertEquals("现价:9.90", ((TextView) row(list, name).findViewById(R.id.sale_price)).getText().toString());
    }

    @Test
    public void theAllTabListsTheServicesOnSale() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkageServiceActivity.class);
        intent.putExtra("searchStr", name);
        final LinkageServiceActivity activity = Robolectric.buildActivity(LinkageServiceActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
        MallCloud.await("the service on the list", () -> row(list, name) != null);
        // radio0 is the all tab. Tapping it reloads the list, so the row is awaited again rather
        // than assumed kept.
        activity.findViewById(R.id.radio0).performClick();
        MallCloud.await("the service under all", () -> row(list, name) != null);
    }

    /** The list's row that shows a service of this name, or null. */
    static android.view.View row(ListView list, String name) {
        // No adapter yet means the first page has not loaded; returning null keeps the await
        // polling.
        if (list.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh with no view to reuse and compared by the exact text of its
            // name view.
            android.view.View row = list.getAdapter().getView(i, null, list);
            TextView shown = row == null ? null : (TextView) row.findViewById(R.id.name);
            if (shown != null && name.equals(shown.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void detailShowsThePriceOfTheChosenPackage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkageServiceDetailActivity.class);
        intent.putExtra("good_id", goodId);
        ActivityController<LinkageServiceDetailActivity> controller =
                Robolectric.buildActivity(LinkageServiceDetailActivity.class, intent).setup();
        final LinkageServiceDetailActivity activity = controller.get();
        final TextView salePrice = (TextView) activity.findViewById(R.id.sale_price);
        // Waits only for 9.90 to appear, then checks the whole text, so a partial load fails the
        // equality instead of the wait.
        MallCloud.await("the detail", () -> salePrice.getText().toString().contains("9.90"));
        assertEquals("现价:9.90-18.00", salePrice.getText().toString());
    }
}
