/*
 * Robolectric tests of MusicControlActivity against a GroupCDevices device named music1 with
 * product id 11000000. Each test declares the device's data points and their initial values, then
 * opens the screen from the device list. It then checks either the value a toggle publishes or the
 * state a reported value puts on screen. Data point 1 carries the cmd string, and data point 2
 * carries seek in the range 0 to 100.
 */
package com.bridatec.vaneye2.music;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicControlActivityTest {

    /** The player shows its volume; pressing play while it plays publishes "pause". */
    @Test
    public void playButtonPauses() throws Exception {
        GroupCDevices.device(11000000, "music1", "[{\"dp_id\":1,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"cmd\":{\"type\":\"string\"}}}},"
                + "{\"dp_id\":2,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"seek\":{\"type\":\"value\",\"min\":0,\"max\":100}}}}]");
        GroupCDevices.initial("music1", 1, "{\"cmd\":\"start\"}");
        GroupCDevices.initial("music1", 2, "{\"seek\":30}");
        MusicControlActivity screen = GroupCDevices.openFromDeviceList(MusicControlActivity.class);
        ToggleButton play = (ToggleButton) screen.findViewById(R.id.music_play);
        // With cmd "start", the play toggle shows unchecked and the volume bar shows the initial
        // seek of 30. Checked appears to mean paused, as the last check of this test bears out.
        assertTrue(waitFor(() -> ((SeekBar) screen.findViewById(R.id.music_sound_seek)).getProgress() == 30 && !play.isChecked()));

        // Lets the opening activity finish before the click, so the published value comes from the
        // click alone.
        GroupCDevices.settle();
        play.performClick();
        assertTrue(GroupCDevices.published("music1", 1, "cmd", "pause"));
        // The device's report of "pause" is what turns the toggle checked.
        GroupCDevices.report("music1", 1, "{\"cmd\":\"pause\"}");
        assertTrue(waitFor(play::isChecked));
    }

    /** Switching the power off publishes "pause", not "start". */
    @Test
    public void powerOffPauses() throws Exception {
        GroupCDevices.device(11000000, "music1", "[{\"dp_id\":1,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"cmd\":{\"type\":\"string\"}}}}]");
        GroupCDevices.initial("music1", 1, "{\"cmd\":\"pause\"}");
        MusicControlActivity screen = GroupCDevices.openFromDeviceList(MusicControlActivity.class);
        ToggleButton power = (ToggleButton) screen.findViewById(R.id.music_power);
        // setChecked fires the toggle's change handling without a click, publishing "start";
        // performClick then flips it back off and publishes "pause".
        power.setChecked(true);
        assertTrue(GroupCDevices.published("music1", 1, "cmd", "start"));
        power.performClick();
        assertTrue(GroupCDevices.published("music1", 1, "cmd", "pause"));
    }
}
