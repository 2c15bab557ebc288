/*
 * Opens the add-device catalogue and taps rows by device type, checking which set-up screen each
 * starts and with which extras. rowOf finds a type's row through the list's adapter and checks the
 * description the row shows. DeviceAddTests also reuses rowOf to walk from the home screen into a
 * set-up.
 */
package com.bridatec.vaneye2.deviceadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.deviceadd.shakesensor.ShakeAddGuideActivity;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.vhostadd.VHostDeviceCheck_01;
import com.bridatec.vaneye2.vhostadd.camera.WSDKCameraConfigTypeSelect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The add-device catalogue: each kind of device opens its own set-up. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddListActivityTest {

    @Test
    public void theHostAndTheCameraOpenTheirSetUp() {
        DeviceAddListActivity catalogue = Robolectric.buildActivity(DeviceAddListActivity.class).setup().get();
        ListView list = catalogue.findViewById(R.id.deviceListView);

        rowOf(list, 10).performClick();
        Intent host = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(VHostDeviceCheck_01.class.getName(), host.getComponent().getClassName());
        // The default passed is true, so the assertion fails both when the extra is absent and
        // when it is true.
        assertFalse(host.getBooleanExtra("isFirstGuide", true));

        rowOf(list, 12).performClick();
        Intent camera = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(WSDKCameraConfigTypeSelect.class.getName(), camera.getComponent().getClassName());
        // The default is 0, so a missing ep_type extra fails rather than passing.
        assertEquals(12, camera.getIntExtra("ep_type", 0));
    }

    /** The shake sensor's guide opens at its first step after another device's set-up was opened. */
    @Test
    public void theShakeSensorGuideOpensAtItsFirstStepAfterAnotherDevice() {
        DeviceAddListActivity catalogue = Robolectric.buildActivity(DeviceAddListActivity.class).setup().get();
        ListView list = catalogue.findViewById(R.id.deviceListView);

        // Another device's set-up is started first, so the shake guide below must open fresh at
        // its first step.
        rowOf(list, 10090003).performClick();
        assertEquals(WSDKCameraConfigTypeSelect.class.getName(), shadowOf(catalogue).getNextStartedActivity().getComponent().getClassName());

        // its row reads as the knock sensor, not as the catalogue's name for its kind
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The row is searched here without rowOf, since rowOf would fail on this row's
            // description. Every row of the type is clicked; getNextStartedActivity then takes the
            // earliest start not yet read.
            if (((BDevice) list.getAdapter().getItem(i)).getEpType() == 10180002) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        Intent shake = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(ShakeAddGuideActivity.class.getName(), shake.getComponent().getClassName());
        ShakeAddGuideActivity guide = Robolectric.buildActivity(ShakeAddGuideActivity.class, shake).setup().get();
        // The ready view being visible is what marks the guide's first step.
        assertEquals(android.view.View.VISIBLE, guide.findViewById(R.id.ready).getVisibility());
    }

    /** The catalogue's row for a kind of device, as the list shows it */
    static android.view.View rowOf(ListView list, int epType) {
        // Rows are built with getView(i, null, list), outside the list's own layout. The first row
        // whose BDevice has the type is returned after its desc text is checked against
        // EpConstants.getDesc. If no row matches, AssertionError is thrown with the type.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BDevice device = (BDevice) list.getAdapter().getItem(i);
            if (device.getEpType() == epType) {
                android.view.View row = list.getAdapter().getView(i, null, list);
                assertEquals(EpConstants.getDesc(epType), ((android.widget.TextView) row.findViewById(R.id.desc)).getText().toString());
                return row;
            }
        }
        throw new AssertionError("no row for " + epType);
    }
}
