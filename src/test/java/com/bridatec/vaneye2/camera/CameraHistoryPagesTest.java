package com.bridatec.vaneye2.camera;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static com.bridatec.vaneye2.camera.CameraActivityTest.listOnPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A camera's history keeps its pages apart: the cloud page lists what the camera sent, the local page what the phone holds. */
@RunWith(RobolectricTestRunner.class)
public class CameraHistoryPagesTest {

    @Test
    public void theLocalPageListsNoVideoThatIsOnlyInTheCloud() throws Exception {
        AppCoreTests.freshProcess();
        StandIns.start();
        String token = AppCoreTests.signedIn(AppCoreTests.newMobile(), "cam003");
        String gateway = "camgw" + System.nanoTime();
        StandIns.post("standin/gateway", "{\"gw_id\":\"" + gateway + "\"}");
        StandIns.post("standin/endpoint", "{\"access_id\":\"" + gateway + "\",\"ep_id\":\"cam1\",\"ep_type\":10090001,"
                + "\"alias\":\"门口\",\"online\":true,\"dp_list\":[{\"dp_id\":3,\"dp_type\":\"file\",\"dp_mode\":\"r\"}]}");
        StandIns.post("standin/report", "{\"access_id\":\"" + gateway + "\",\"ep_id\":\"cam1\",\"dp_id\":3,\"data\":\"a short video\"}");
        StandIns.post("gw/add_gw", "{\"user_token\":\"" + token + "\",\"gw_list\":[{\"app_id\":\"" + gateway + "\",\"meta_datas\":\"\"}]}");
        AppCoreTests.bindVaneyeService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) main.getSupportFragmentManager().findFragmentById(R.id.home_content)
                .getView().findViewById(R.id.home_gridview)).getRefreshableView();
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
        grid.getAdapter().getView(0, null, grid).performClick();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        ViewPager pages = camera.findViewById(R.id.viewPager);
        ListView cloud = listOnPage(pages, 0);
        assertTrue(waitFor(() -> cloud.getAdapter().getCount() == 1));
        // nothing is downloaded yet: the local page, toward which the user swipes, lists nothing
        assertEquals(0, listOnPage(pages, 1).getAdapter().getCount());
    }
}
