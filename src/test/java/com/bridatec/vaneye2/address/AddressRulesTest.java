/*
 * Checks two rules of the address form, AddressManageActivity. Saving is refused, with a toast and
 * nothing stored, while a field is left empty. Pressing back opens a confirmation pop-up, and the
 * form closes only after that is confirmed.
 */
package com.bridatec.vaneye2.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.MallCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The address form's checks: every field is needed, and leaving unsaved asks first. */
@RunWith(RobolectricTestRunner.class)
public class AddressRulesTest {

    @Test
    public void anIncompleteFormIsNotSaved() throws Exception {
        // The token is needed afterwards to ask the address service whether anything was stored
        // for this account.
        String token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        // The postcode field is left empty while name, phone and street are filled, so the form is
        // incomplete.
        AddressManageActivity form = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.name)).setText("李四");
        ((EditText) form.findViewById(R.id.phone)).setText("13900000001");
        ((EditText) form.findViewById(R.id.street)).setText("中山路8号");
        form.findViewById(R.id.save).performClick();
        // Run the main looper so the toast posted by the save click is shown before it is read.
        ShadowLooper.idleMainLooper();

        assertEquals("有内容未填写完，无法点击保存按钮。", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // Wait briefly so that any save request sent despite the toast has time to reach the
        // service before the list is checked.
        Thread.sleep(300);
        assertTrue(JSON.parseObject(StandIns.post("addressManage/get_user_address_info", "{\"user_token\":\"" + token + "\"}"))
                .getJSONObject("result").getJSONArray("userAddressList").isEmpty());
    }

    @Test
    public void leavingTheFormAsksBeforeGivingUp() {
        AddressManageActivity form = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        // True means the form consumed the back key and did not pass it on to close itself.
        assertTrue(form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowLooper.idleMainLooper();
        assertFalse(form.isFinishing());
        // The confirmation is a pop-up window, not a dialog, so it is found through the
        // application's latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
        assertTrue(form.isFinishing());
    }
}
