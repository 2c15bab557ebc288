package com.bridatec.vaneye2.camera;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A camera's history: a video the camera sent is downloaded to the phone, its progress shown. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void aHistoryVideoIsDownloadedWithItsProgressShown() throws Exception {
        String video = cameraWithOneVideo("cam002");
        CameraActivity camera = openFromHome();

        // the cloud page of the history lists the video, to be downloaded
        ViewPager pages = camera.findViewById(R.id.viewPager);
        ListView cloud = listOnPage(pages, 0);
        assertTrue(waitFor(() -> cloud.getAdapter().getCount() == 1));
        View action = cloud.getAdapter().getView(0, null, cloud).findViewById(R.id.dp_history_action);
        assertEquals("download", action.getTag());
        action.performClick();
        // the download's progress pop-up shows as the download starts; its percent and bar are taken at once,
        // as the pop-up closes when the download ends, which may come within the first turn of the main loop
        View shown = null;
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (shown == null && window.findViewById(R.id.percent) != null) {
                shown = window;
            }
        }
        assertTrue(shown != null);
        TextView percent = shown.findViewById(R.id.percent);
        View bar = shown.findViewById(R.id.seek_progerss);

        File saved = new File(Environment.getExternalStorageDirectory(), "VaneVideo/" + video + ".avi");
        assertTrue(waitFor(() -> saved.exists() && saved.length() == 13));
        assertEquals("a short video", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertTrue(waitFor(() -> " 100%".equals(percent.getText().toString())));
        assertTrue(bar.getWidth() > 0);
        assertEquals("play", cloud.getAdapter().getView(0, null, cloud).findViewById(R.id.dp_history_action).getTag());
    }

    /** A new account whose home has one camera, which has sent one video: its name. */
    static String cameraWithOneVideo(String password) throws Exception {
        AppCoreTests.freshProcess();
        StandIns.start();
        String token = AppCoreTests.signedIn(AppCoreTests.newMobile(), password);
        String gateway = "camgw" + System.nanoTime();
        StandIns.post("standin/gateway", "{\"gw_id\":\"" + gateway + "\"}");
        StandIns.post("standin/endpoint", "{\"access_id\":\"" + gateway + "\",\"ep_id\":\"cam1\",\"ep_type\":10090001,"
                + "\"alias\":\"门口\",\"online\":true,\"dp_list\":[{\"dp_id\":3,\"dp_type\":\"file\",\"dp_mode\":\"r\"}]}");
        String video = new JSONObject(StandIns.post("standin/report", "{\"access_id\":\"" + gateway
                + "\",\"ep_id\":\"cam1\",\"dp_id\":3,\"data\":\"a short video\"}")).getString("name");
        StandIns.post("gw/add_gw", "{\"user_token\":\"" + token + "\",\"gw_list\":[{\"app_id\":\"" + gateway + "\",\"meta_datas\":\"\"}]}");
        return video;
    }

    /** The home screen opens, and a tap on its one device opens the camera's screen. */
    static CameraActivity openFromHome() throws Exception {
        AppCoreTests.bindVaneyeService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) main.getSupportFragmentManager().findFragmentById(R.id.home_content)
                .getView().findViewById(R.id.home_gridview)).getRefreshableView();
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(CameraActivity.class, open).setup().get();
    }

    /** The list of the history's page at the given place, 0 (cloud) or 1 (local), as the pages lie from left to right. */
    static ListView listOnPage(ViewPager pages, int place) {
        View first = pages.getChildAt(0), second = pages.getChildAt(1);
        return ((first.getLeft() < second.getLeft()) == (place == 0) ? first : second).findViewById(R.id.tabList);
    }
}
