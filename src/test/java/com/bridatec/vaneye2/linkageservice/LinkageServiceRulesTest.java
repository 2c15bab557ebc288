/*
 * Tests the package and order rules without the network. skus() and shows() parse fixture packages
 * and their display specs with fastjson. LinkageServiceUtil is checked directly on them,
 * SelectSkuPopupWindow is built over them and driven through its buttons, and
 * LinkageServiceMyOrderAdapter renders one order per status. The chosen map holds spec names
 * mapped to option captions.
 */
package com.bridatec.vaneye2.linkageservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bridatec.usersdk.domain.linkage.LinkageServiceOrder;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSku;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuDetail;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuShow;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.adapters.LinkageServiceMyOrderAdapter;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;
import com.bridatec.vaneye2.linkageservice.widget.SelectSkuPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the mall jobs rest on: package (sku) choice and price, order states, payment results. */
@RunWith(RobolectricTestRunner.class)
public class LinkageServiceRulesTest {

    /** Two specs: period (y1, y2) and scope (home, office); three of the four pairs are sold. */
    private static List<LinkageServiceSku> skus() {
        // Sku a is y1/home at 9.90 with 5 in stock, b is y2/home at 18.00 with 2, and c is
        // y1/office at 30.00 with 1. The popup test relies on b's stock of 2 and on the 9.90 to
        // 30.00 range.
        return JSON.parseArray("["
                + "{id:'a',price:'9.90',inventory:5,skuDetail:[{name:'period',caption:'y1',value:'一年'},{name:'scope',caption:'home',value:'家庭'}]},"
                + "{id:'b',price:'18.00',inventory:2,skuDetail:[{name:'period',caption:'y2',value:'两年'},{name:'scope',caption:'home',value:'家庭'}]},"
                + "{id:'c',price:'30.00',inventory:1,skuDetail:[{name:'period',caption:'y1',value:'一年'},{name:'scope',caption:'office',value:'办公'}]}]",
                LinkageServiceSku.class);
    }

    private static List<LinkageServiceSkuShow> shows() {
        // Each spec name matches a name in skuDetail, and each option name matches a caption
        // there. That is how a button pick maps to an sku.
        return JSON.parseArray("["
                + "{name:'period',caption:'时长',value:[{name:'y1',value:{caption:'一年'}},{name:'y2',value:{caption:'两年'}}]},"
                + "{name:'scope',caption:'范围',value:[{name:'home',value:{caption:'家庭'}},{name:'office',value:{caption:'办公'}}]}]",
                LinkageServiceSkuShow.class);
    }

    /**
     * get_sku looks the choice up by spec name and option caption. It returns an sku only when
     * every spec has a non-empty choice and that pair is sold.
     */
    @Test
    public void aPackageIsFoundOnlyForACompleteChoiceThatIsSold() {
        List<LinkageServiceSku> skus = skus();
        Map<String, String> choice = new HashMap<String, String>();
        choice.put("period", "y2");
        assertNull(LinkageServiceUtil.get_sku(choice, skus));
        choice.put("scope", "home");
        // assertSame shows that the element of the given list itself is returned.
        assertSame(skus.get(1), LinkageServiceUtil.get_sku(choice, skus));
        choice.put("scope", "office");
        assertNull(LinkageServiceUtil.get_sku(choice, skus));
        // An empty value counts as no choice.
        choice.put("period", "");
        assertNull(LinkageServiceUtil.get_sku(choice, skus));
    }

    @Test
    public void aBillIsTheSameServiceWhenEverySpecAgrees() {
        // isSameService compares by value ("一年"), not caption, and checks only the specs in the
        // map. Period alone agrees; adding scope "办公" disagrees with this bill's "家庭".
        List<LinkageServiceSkuDetail> bill = skus().get(0).getSkuDetail();
        Map<String, String> specs = new HashMap<String, String>();
        specs.put("period", "一年");
        assertTrue(LinkageServiceUtil.isSameService(specs, bill));
        specs.put("scope", "办公");
        assertFalse(LinkageServiceUtil.isSameService(specs, bill));
        assertEquals("9.90", LinkageServiceUtil.get_format_figure("#0.00", 9.9));
    }

    @Test
    public void thePackagePopupPricesTheChoiceAndKeepsTheCountWithinStock() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] count = {"3"};
        final int[] buys = {0};
        Map<String, String> choice = new HashMap<String, String>();
        SelectSkuPopupWindow popup = new SelectSkuPopupWindow(activity, null, choice, shows(),
                new SelectSkuPopupWindow.OnSelectSkuCallBack() {
                    public void onSku(String name, String value) { }
                    public void onBuy() { buys[0]++; }
                    public void onNum(String num) { count[0] = num; }
                    public void onSkuCaption(String name, String value) { }
                }, skus(), "3", "", "0");
        View view = popup.getContentView();
        TextView price = (TextView) view.findViewById(R.id.sale_price);
        TextView num = (TextView) view.findViewById(R.id.num_textview);
        // With nothing chosen, the price shows the range from the cheapest sku, 9.90, to the
        // dearest, 30.00.
        assertEquals("¥9.90-30.00", price.getText().toString());

        view.findViewById(R.id.buy_layout).performClick();
        // Buy with an incomplete choice never reaches onBuy.
        assertEquals(0, buys[0]);

        button(view, "两年").performClick();
        button(view, "家庭").performClick();
        assertEquals("¥18.00", price.getText().toString());
        // Choosing b caps the count at its stock: the starting "3" falls to 2, and onNum reports
        // the new count.
        assertEquals("2", num.getText().toString());
        assertEquals("2", count[0]);
        // The choice map holds captions, not the shown values. Sorting removes HashMap order from
        // the check.
        assertEquals(Arrays.asList("home", "y2"), sorted(choice.values()));
        // Only "家庭" is sold for two years, so "办公" cannot be picked with it.
        assertFalse(button(view, "办公").isClickable());

        // Adding past b's stock of 2 raises the toast and leaves the count at 2.
        view.findViewById(R.id.add).performClick();
        assertEquals("数量超出范围", ShadowToast.getTextOfLatestToast());
        assertEquals("2", num.getText().toString());
        view.findViewById(R.id.buy_layout).performClick();
        // A complete choice of a sold sku lets buy reach onBuy once.
        assertEquals(1, buys[0]);
    }

    @Test
    public void eachOrderStateShowsItsLabelAndActions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<LinkageServiceOrder> orders = new ArrayList<LinkageServiceOrder>();
        // Statuses 1, 3, 6, 7 and 9 are paired by index with the labels and actions below.
        for (String status : new String[]{"1", "3", "6", "7", "9"}) {
            orders.add(JSON.parseObject("{id:'o" + status + "',orderCode:'SO" + status + "',status:'" + status
                    + "',totalPrice:12.5,goodsDetail:[]}", LinkageServiceOrder.class));
        }
        LinkageServiceMyOrderAdapter adapter = new LinkageServiceMyOrderAdapter(activity, orders,
                new DisplayImageOptions.Builder().build(), null, true, null);
        FrameLayout parent = new FrameLayout(activity);
        String[] labels = {"买家未付款", "交易成功", "买家已付款", "卖家已发货", "交易关闭"};
        String[] actions = {"cancel pay", "delete", "", "confirm", "delete"};
        for (int i = 0; i < orders.size(); i++) {
            View row = adapter.getView(i, null, parent);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.order_item_time)).getText().toString());
            // The total 12.5 is shown with two decimals.
            assertEquals("¥12.50", ((TextView) row.findViewById(R.id.order_item_price)).getText().toString());
            // Visible buttons are joined in a fixed order and trimmed. An empty string, as for
            // status "6", means the row offers no action.
            String shown = (visible(row, R.id.order_item_cancel_btn) ? "cancel " : "")
                    + (visible(row, R.id.order_item_pay_btn) ? "pay " : "")
                    + (visible(row, R.id.order_item_delete_btn) ? "delete " : "")
                    + (visible(row, R.id.order_item_confirm_btn) ? "confirm " : "");
            // The message names the status, so a failing row can be identified.
            assertEquals("status " + orders.get(i).getStatus(), actions[i], shown.trim());
        }
    }

    private static boolean visible(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static List<String> sorted(java.util.Collection<String> values) {
        List<String> list = new ArrayList<String>(values);
        java.util.Collections.sort(list);
        return list;
    }

    /**
     * Returns the first RadioButton whose text contains the given text, and fails the test when
     * there is none.
     */
    private static RadioButton button(View root, String text) {
        ArrayList<View> out = new ArrayList<View>();
        root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : out) {
            if (v instanceof RadioButton) {
                return (RadioButton) v;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
