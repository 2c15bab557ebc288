/*
 * Reuses CameraActivityTest's helpers to make an account with one cloud video and open its camera
 * screen, then checks with listOnPage that only the cloud page lists it.
 */
package com.bridatec.vaneye2.camera;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static com.bridatec.vaneye2.camera.CameraActivityTest.listOnPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.bridatec.vaneye2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A camera's history keeps its pages apart: the cloud page lists what the camera sent, the local page what the phone holds. */
@RunWith(RobolectricTestRunner.class)
public class CameraHistoryPagesTest {

    @Test
    public void theLocalPageListsNoVideoThatIsOnlyInTheCloud() throws Exception {
        // The password differs from the other camera tests, which each sign in a new mobile.
        CameraActivityTest.cameraWithOneVideo("cam003");
        CameraActivity camera = CameraActivityTest.openFromHome();

        ViewPager pages = camera.findViewById(R.id.viewPager);
        ListView cloud = listOnPage(pages, 0);
        // The local count is read only after the cloud list has its one row.
        assertTrue(waitFor(() -> cloud.getAdapter().getCount() == 1));
        // nothing is downloaded yet: the local page, toward which the user swipes, lists nothing
        assertEquals(0, listOnPage(pages, 1).getAdapter().getCount());
    }
}
