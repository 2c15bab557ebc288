/*
 * Drives the account screens against a new account: profile and nickname, photo, logout, row
 * labels, update check and help. The @Before step starts each test from a fresh process, starts
 * StandIns, and signs in a new mobile with the service bound. Screens started for a result get no
 * automatic reply, so each test hands the result back with receiveResult. The cloud is then read
 * through StandIns.post to confirm what was saved. Cloud answers arrive asynchronously, so checks
 * on the screen are polled with waitFor.
 */
package com.bridatec.vaneye2.userinfo;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.usersdk.domain.user.UserMessage;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.HelpActivity;
import com.bridatec.vaneye2.activity.LogingActivity;
import com.bridatec.vaneye2.activity.UserInfoMgrActivity;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.CUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    /**
     * The account's mobile, new for each test; a profile without a nickname shows it in the
     * nickname field.
     */
    private String mobile;

    @Before
    public void account() throws Exception {
        // Order matters: the process is reset before the cloud starts and before the new account
        // signs in and the service is bound.
        AppCoreTests.freshProcess();
        StandIns.start();
        mobile = AppCoreTests.newMobile();
        AppCoreTests.signedIn(mobile, "user01");
        AppCoreTests.bindVaneyeService();
    }

    /** The user's info shows the account; a new nickname is saved to the cloud and shown. */
    @Test
    public void userInfoAndNickname() {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TextView nick = info.findViewById(R.id.user_info_nick_name);
        // A new account has no nickname yet, so the field shows the mobile until the edit below is
        // saved.
        assertTrue(waitFor(() -> mobile.equals(nick.getText().toString())));

        info.findViewById(R.id.nick_name_layout).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        assertEquals(UserInfoUpdateNickActivity.class.getName(), edit.getComponent().getClassName());
        UserInfoUpdateNickActivity nickScreen = Robolectric.buildActivity(UserInfoUpdateNickActivity.class, edit).setup().get();
        ((EditText) nickScreen.findViewById(R.id.input_nick)).setText("小王");
        nickScreen.findViewById(R.id.save).performClick();
        // Saving ends with the edit screen finishing, after the cloud has answered.
        assertTrue(waitFor(nickScreen::isFinishing));

        // The edit screen's result is handed back to the info screen by hand, since nothing else
        // delivers it here.
        shadowOf(info).receiveResult(edit, shadowOf(nickScreen).getResultCode(), shadowOf(nickScreen).getResultIntent());
        assertTrue(waitFor(() -> "小王".equals(nick.getText().toString())));
    }

    /** A kept profile without a nickname shows the mobile in its place. */
    @Test
    public void userInfoWithoutNickname() throws Exception {
        UserMessage kept = new UserMessage();
        kept.setMobile(mobile);
        // Stores a profile holding only the mobile, so the screen opens with no nickname to show.
        AccountSP.getInstance(RuntimeEnvironment.getApplication()).save_user_msg(RuntimeEnvironment.getApplication(), kept);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TextView nick = info.findViewById(R.id.user_info_nick_name);
        assertTrue(waitFor(() -> mobile.equals(nick.getText().toString())));
    }

    /** A cropped photo becomes the account's picture on the cloud. */
    @Test
    public void photo() throws Exception {
        // The controller is kept so the screen can be destroyed at the end of the test.
        org.robolectric.android.controller.ActivityController<UserInfoActivity> controller =
                Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = controller.get();
        TextView nick = info.findViewById(R.id.user_info_nick_name);
        // The profile must be loaded before the photo is chosen, which the mobile in the nickname
        // field shows.
        assertTrue(waitFor(() -> mobile.equals(nick.getText().toString())));
        info.findViewById(R.id.icon_layout).performClick();
        // Clicking the icon row shows a popup offering where the photo comes from; select_photo
        // picks it from the gallery.
        android.widget.PopupWindow choose = shadowOf(info.getApplication()).getLatestPopupWindow();
        choose.getContentView().findViewById(R.id.select_photo).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        // The gallery answers with a content URI, and the screen then starts a crop for it.
        shadowOf(info).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(30, 30, android.graphics.Bitmap.Config.ARGB_8888);
        // The crop answers with a 30 by 30 bitmap under "data", the picture that gets uploaded.
        shadowOf(info).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The success toast shows only after the upload has been answered.
        assertTrue(waitFor(() -> "修改成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        org.json.JSONObject me = new org.json.JSONObject(StandIns.post("user/user_query_expansion",
                "{\"user_token\":\"" + AccountSP.getInstance(info).getToken() + "\"}")).getJSONObject("result");
        // Reading the profile back proves the picture reached the cloud: its avatar URL lies under
        // files/avatar/.
        assertTrue(me.getString("avatar").startsWith(StandIns.BASE_URL + "files/avatar/"));
        controller.destroy();
    }

    /** Logging out clears the session and opens the login screen. */
    @Test
    public void logout() {
        UserInfoMgrActivity menu = Robolectric.buildActivity(UserInfoMgrActivity.class).setup().get();
        menu.findViewById(R.id.btn_user_exit).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(LogingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("logout", false));
        // Logging out also empties the stored token and password, not only the screen shown next.
        assertEquals("", AccountSP.getInstance(menu).getToken());
        assertEquals("", AccountSP.getInstance(menu).getPassword());
    }

    /** The personal-info rows and the settings rows, sign-out among them, show their art and word. */
    @Test
    public void rowsShowTheirWords() {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Each listed row must show its art and word, checked by AppCoreTests.showWords over the
        // window's views.
        AppCoreTests.showWords(info.getWindow().getDecorView(), R.id.icon_layout, R.id.nick_name_layout, R.id.sex_layout,
                R.id.modify_password_layout, R.id.address_manage);
        UserInfoMgrActivity menu = Robolectric.buildActivity(UserInfoMgrActivity.class).setup().get();
        AppCoreTests.showWords(menu.getWindow().getDecorView(), R.id.menu_push_msg_mgr, R.id.menu_msg_center, R.id.menu_pwd_setting,
                R.id.technical_support, R.id.menu_current_version, R.id.menu_device_upgrade, R.id.menu_phone, R.id.btn_user_exit);
    }

    /** A newer version on the cloud is offered with its notes. */
    @Test
    public void checkForUpdate() throws Exception {
        UserInfoMgrActivity menu = Robolectric.buildActivity(UserInfoMgrActivity.class).setup().get();
        // One above the installed version code, so the recorded version counts as newer.
        int next = CUtil.getAppVersion(menu) + 1;
        StandIns.post("standin/record", "{\"kind\":\"version\",\"channel_tag\":\"vaneye\",\"ver_code\":" + next
                + ",\"ver_type\":\"2\",\"ver_url\":\"" + StandIns.BASE_URL + "files/vaneye.apk\",\"ver_desc\":\"修复若干问题\"}");
        menu.findViewById(R.id.menu_current_version).performClick();
        // The dialog opens only after the version query returns, so it is polled until it is
        // showing.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.version_update_content)).getText().toString());
    }

    /** Help lists the topics the cloud serves. */
    @Test
    public void help() throws Exception {
        // The nanoTime suffix makes the title unique, so a topic left by another test cannot
        // satisfy the search.
        String title = "如何添加网关" + System.nanoTime();
        StandIns.post("standin/record", "{\"kind\":\"help\",\"group\":\"常见问题\",\"title\":\"" + title
                + "\",\"html\":\"<p>按下网关按钮</p>\"}");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ExpandableListView list = help.findViewById(R.id.que_expandview);
        assertTrue(waitFor(() -> list.getExpandableListAdapter() != null));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        boolean found = false;
        // Walks every group and child, since the topic's place in the list is not fixed.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                found |= title.equals(adapter.getChild(g, c));
            }
        }
        assertTrue(found);
    }
}
