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
        GroupCDevices.report("music1", 1, "{\"cmd\":\"start\"}");
        GroupCDevices.report("music1", 2, "{\"seek\":30}");
        MusicControlActivity screen = GroupCDevices.openFromDeviceList(MusicControlActivity.class);
        ToggleButton play = (ToggleButton) screen.findViewById(R.id.music_play);
        assertTrue(waitFor(() -> ((SeekBar) screen.findViewById(R.id.music_sound_seek)).getProgress() == 30 && !play.isChecked()));

        play.performClick();
        assertTrue(GroupCDevices.published("music1", 1, "cmd", "pause"));
        assertTrue(waitFor(play::isChecked));
    }
}
