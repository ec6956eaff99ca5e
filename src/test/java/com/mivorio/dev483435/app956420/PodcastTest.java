package com.mivorio.dev483435.app956420;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PodcastTest {
    @Test
    public void preferencesChangeThePlayMode() {
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        assertEquals(PlayMode.STREAM, PodcastPreferences.getPlayMode(screen));
        ((RadioButton) screen.findViewById(R.id.play_mode_download)).performClick();
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(screen));
        ((RadioButton) screen.findViewById(R.id.play_mode_stream)).performClick();
        assertEquals(PlayMode.STREAM, PodcastPreferences.getPlayMode(screen));
    }
}
