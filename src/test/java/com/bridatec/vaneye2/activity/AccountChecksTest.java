/*
 * Checks the input rules of the password change and register screens by filling the fields,
 * pressing submit and reading the toast it shows. submit clears the toast record before each press
 * and idles the main looper after it. The text returned is therefore the toast this press caused,
 * or null when there was none. The screen stays open between cases, so each case sees the fields
 * as the previous one left them.
 */
package com.bridatec.vaneye2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The checks the account screens make before they send anything. */
@RunWith(RobolectricTestRunner.class)
public class AccountChecksTest {

    @Before
    public void fresh() throws Exception {
        AppCoreTests.freshProcess();
    }

    /**
     * ids and values pair by index, so values must have at least as many entries as ids.
     */
    private static String submit(Activity a, int button, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
        ShadowToast.reset();
        a.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordChangeChecks() {
        PwdModfiyActivity a = Robolectric.buildActivity(PwdModfiyActivity.class).setup().get();
        int[] ids = {R.id.old, R.id.new1, R.id.new2};
        // Each case breaks one rule in turn: an empty new password, an empty repeat, old equal to
        // new, and a repeat that differs from new.
        assertEquals(a.getString(R.string.user_pwd_newpwd_null), submit(a, R.id.done, ids, "old", "", "x"));
        assertEquals(a.getString(R.string.user_pwd_repeatpwd_null), submit(a, R.id.done, ids, "old", "new", ""));
        assertEquals(a.getString(R.string.user_pwd_old_new_pwd_same), submit(a, R.id.done, ids, "same", "same", "same"));
        assertEquals(a.getString(R.string.user_pwd_new_repeat_pwd_not_same), submit(a, R.id.done, ids, "old", "new1", "new2"));
    }

    @Test
    public void registerChecks() {
        // The rountActivit extra set to register picks the register mode; the forgotten-password
        // flow opens this same screen with forget.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("rountActivit", "register");
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        int[] ids = {R.id.phone, R.id.authcode, R.id.password, R.id.comfirm};
        // The cases follow the order in which the screen checks its fields. Each case passes every
        // check before the one it breaks, so 13912345678 is accepted where 12345678901 is not.
        assertEquals("请输入手机号码！", submit(a, R.id.ok, ids, "", "123456", "pw", "pw"));
        assertEquals("手机号码输入有误！", submit(a, R.id.ok, ids, "12345678901", "123456", "pw", "pw"));
        assertEquals("请输入验证码！", submit(a, R.id.ok, ids, "13912345678", "", "pw", "pw"));
        assertEquals("请输入密码！", submit(a, R.id.ok, ids, "13912345678", "123456", "", "pw"));
        assertEquals("密码不能为中文", submit(a, R.id.ok, ids, "13912345678", "123456", "密码", "密码"));
        assertEquals("请输入确认密码！", submit(a, R.id.ok, ids, "13912345678", "123456", "pw", ""));
        assertEquals("确认密码错误，请重新输入", submit(a, R.id.ok, ids, "13912345678", "123456", "pw1", "pw2"));
        // After the mismatch case, both password fields are expected to be empty.
        assertEquals("", ((EditText) a.findViewById(R.id.password)).getText().toString());
        assertEquals("", ((EditText) a.findViewById(R.id.comfirm)).getText().toString());
    }
}
