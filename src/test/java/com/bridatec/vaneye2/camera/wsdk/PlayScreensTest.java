/*
 * Seeds one gateway with two camera endpoints that differ in ep_type and alias, binds it to a new
 * account, and waits for both on the home grid. opensAndTurns then clicks the row whose name
 * matches and checks that the started intent targets the expected play screen: PlayGlActivity for
 * one type, PlayActivity for the other. It builds that screen, checks the shown name, and checks
 * that the up button records a PTZ command for that camera in NativeCaller.lastPTZ. Last, it
 * checks how the settings button and taps on the picture show and hide the bars.
 */
package com.bridatec.vaneye2.camera.wsdk;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vstc2.nativecaller.NativeCaller;

/** The cameras in the device list: each play screen shows and turns the camera it is opened for. */
@RunWith(RobolectricTestRunner.class)
public class PlayScreensTest {

    @Test
    public void eachCameraOfTheDeviceListShowsItsNameAndTurnsItself() throws Exception {
        AppCoreTests.freshProcess();
        StandIns.start();
        String token = AppCoreTests.signedIn(AppCoreTests.newMobile(), "cam001");
        // The nanoTime suffix keeps the gateway id unique on the shared server.
        String gateway = "camgw" + System.nanoTime();
        StandIns.post("standin/gateway", "{\"gw_id\":\"" + gateway + "\"}");
        StandIns.post("standin/endpoint", "{\"access_id\":\"" + gateway + "\",\"ep_id\":\"VSTC111111AAAAA\",\"ep_type\":10090003,"
                + "\"alias\":\"门口\",\"online\":true}");
        StandIns.post("standin/endpoint", "{\"access_id\":\"" + gateway + "\",\"ep_id\":\"VSTC222222BBBBB\",\"ep_type\":100900005,"
                + "\"alias\":\"车库\",\"online\":true}");
        StandIns.post("gw/add_gw", "{\"user_token\":\"" + token + "\",\"gw_list\":[{\"app_id\":\"" + gateway + "\",\"meta_datas\":\"\"}]}");
        AppCoreTests.bindVaneyeService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) main.getSupportFragmentManager().findFragmentById(R.id.home_content)
                .getView().findViewById(R.id.home_gridview)).getRefreshableView();
        // Both rows must be listed before matching by name, or a lookup could miss its camera.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));

        opensAndTurns(main, grid, "门口", PlayGlActivity.class, "VSTC111111AAAAA");
        opensAndTurns(main, grid, "车库", PlayActivity.class, "VSTC222222BBBBB");
    }

    private static void opensAndTurns(MainActivity main, GridView grid, String name, Class<? extends Activity> screen, String camera) {
        // Each row is built fresh and only a row whose ep_name equals the alias is clicked; if
        // none matches, no activity starts and the null intent fails the next check.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) item.findViewById(R.id.ep_name)).getText().toString())) {
                item.performClick();
            }
        }
        // Taking the started intent here consumes it, so the second call sees only its own start.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), open.getComponent().getClassName());
        Activity play = Robolectric.buildActivity(screen, open).setup().get();
        assertEquals(name, ((TextView) play.findViewById(R.id.wsdk_textosd)).getText().toString());
        play.findViewById(R.id.wsdk_imgup).performClick();
        // lastPTZ holds the camera id, a space and the command; an up tap on "VSTC111111AAAAA"
        // must give "VSTC111111AAAAA 0".
        assertEquals(camera + " 0", NativeCaller.lastPTZ);
        // the settings button's first tap opens the settings panel
        play.findViewById(R.id.wsdk_setting).performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.panelContent).getVisibility());
        // a tap on the picture shows the top bar with its buttons; the next hides the bar and the settings panel, buttons and all
        View surface = play.findViewById(R.id.wsdk_playSurface);
        tap(surface);
        // isShown is true only when the view and all its ancestors are visible, so it checks the
        // whole bar.
        assertTrue(play.findViewById(R.id.wsdk_login_top_back).isShown());
        tap(surface);
        assertFalse(play.findViewById(R.id.wsdk_login_top_back).isShown());
        assertFalse(play.findViewById(R.id.wsdk_ptz_hori_mirror).isShown());
    }

    private static void tap(View view) {
        // Both events share the same down time; the up is stamped 50 ms later, well inside a tap
        // rather than a long press.
        long now = SystemClock.uptimeMillis();
        // The coordinates (10, 10) are relative to the view, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
