/*
 * Walks the whole life of a shipping address: it is added through the form and its region picker,
 * then read back from the list screen, changed, and deleted. Every step is checked against the
 * address service, queried with the token from MallCloud.signIn. MallCloud.await polls until the
 * asynchronous result shows on screen. A second test checks that when two provinces share a city
 * name, the picker keeps the province that was chosen.
 */
package com.bridatec.vaneye2.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bridatec.standin.StandIns;
import com.bridatec.usersdk.domain.linkage.AddressMessage;
import com.bridatec.vaneye2.aircleaner.widget.CycleWheelView;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.MallCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Shipping addresses: add one with the city picker, see it listed, change it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

    /**
     * Signed in afresh before each test, and used by addresses() to read the account's stored
     * list.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        token = MallCloud.signIn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void addListChangeAndDelete() throws Exception {
        final AddressManageActivity add = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        // The region picker opens as a pop-up window with province, city and area wheels.
        add.findViewById(R.id.city_select).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Confirming without turning a wheel takes each wheel's first entry, which the assertions
        // below name.
        picker.getContentView().findViewById(R.id.confirm).performClick();
        // The area field is the last one filled, so waiting for it covers province and city as
        // well.
        MallCloud.await("the region from the picker", () -> "东城区".equals(text(add, R.id.area)));
        assertEquals("北京市", text(add, R.id.province));
        assertEquals("市辖区", text(add, R.id.city));
        type(add, R.id.name, "张三");
        type(add, R.id.phone, "13900000000");
        type(add, R.id.street, "王府井大街1号");
        type(add, R.id.postcode, "100006");
        add.findViewById(R.id.save).performClick();
        // The form closes itself only when the save has succeeded, so finishing is the sign that
        // the save is done.
        MallCloud.await("the saved address", add::isFinishing);
        assertEquals(1, addresses().size());
        // The stored area code is the picked district's code, not text, so the picker passes codes
        // as well as names.
        assertEquals("110101", addresses().getJSONObject(0).getString("area_code"));

        final AddressesActivity list = Robolectric.buildActivity(AddressesActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.listView);
        // The list loads asynchronously: the adapter is null or empty until the service answers.
        MallCloud.await("the address on the list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // The view is built straight from the adapter, because a ListView in a test is not laid
        // out and has no child rows.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("张三，13900000000", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The address line joins province, city, area and street without separators.
        assertEquals("北京市市辖区东城区王府井大街1号", ((TextView) row.findViewById(R.id.address)).getText().toString());

        AddressMessage saved = (AddressMessage) rows.getAdapter().getItem(0);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddressManageActivity.class);
        // Handing over the saved AddressMessage under address_message opens the form in edit mode
        // for that address.
        edit.putExtra("address_message", saved);
        final AddressManageActivity change = Robolectric.buildActivity(AddressManageActivity.class, edit).setup().get();
        type(change, R.id.street, "王府井大街2号");
        change.findViewById(R.id.save).performClick();
        MallCloud.await("the changed address", change::isFinishing);
        // The change replaced the stored address rather than adding a second one, because index 0
        // holds the new street.
        assertEquals("王府井大街2号", addresses().getJSONObject(0).getString("street"));

        // The same intent opens the form for the same stored address again, this time to delete
        // it.
        final AddressManageActivity delete = Robolectric.buildActivity(AddressManageActivity.class, edit).setup().get();
        delete.findViewById(R.id.delete).performClick();
        MallCloud.await("the deleted address", delete::isFinishing);
        assertTrue(addresses().isEmpty());
    }

    /** 市辖区 stands under 北京市 and 天津市 alike: picking 天津市 gives its own districts. */
    @Test
    public void sharedCityNameKeepsThePickedProvince() throws Exception {
        final AddressManageActivity add = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        add.findViewById(R.id.city_select).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((CycleWheelView) picker.getContentView().findViewById(R.id.province)).setSelection(1);
        // Let the city and area wheels reload for the new province before confirming.
        ShadowLooper.idleMainLooper();
        picker.getContentView().findViewById(R.id.confirm).performClick();
        // Province, city and area must all belong to 天津市. A lookup by the shared city name 市辖区
        // alone could return 北京市's districts.
        MallCloud.await("the region from the picker", () -> "天津市".equals(text(add, R.id.province)));
        assertEquals("市辖区", text(add, R.id.city));
        assertEquals("和平区", text(add, R.id.area));
    }

    /**
     * Reads a text field's current content as a String.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fills an input field as if typed, without key events.
     */
    private static void type(android.app.Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Asks the address service for this account's addresses and returns the userAddressList array,
     * which is empty when nothing is stored.
     */
    private JSONArray addresses() throws Exception {
        return JSON.parseObject(StandIns.post("addressManage/get_user_address_info", "{\"user_token\":\"" + token + "\"}"))
                .getJSONObject("result").getJSONArray("userAddressList");
    }
}
