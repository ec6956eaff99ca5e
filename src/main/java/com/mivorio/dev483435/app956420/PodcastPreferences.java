/*
 * A static getter gives any component with a Context the stored play mode. The screen reads that
 * mode when it is created and writes it back to the default SharedPreferences on every change.
 */
package com.mivorio.dev483435.app956420;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

/**
 * Where the podcast's play mode is chosen: stream, or download first. The choice is saved at once.
 */
public class PodcastPreferences extends MivorioActivity {
    private static final String KEY_PLAY_MODE = "Podcast_1605781947_39bc68503a_play_mode";

    /** STREAM until the user chooses otherwise. */
    public static PlayMode getPlayMode(Context context) {
        String mode = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PLAY_MODE, PlayMode.STREAM.name());
        // The stored value is a PlayMode name, and valueOf throws IllegalArgumentException for any
        // string that is not one.
        return PlayMode.valueOf(mode);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.podcast_preferences);
    }

    @Override
    protected boolean hasParentScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RadioGroup group = findViewById(R.id.play_mode);
        // The saved choice is checked before the listener is attached, so restoring it does not
        // trigger a write.
        group.check(getPlayMode(this) == PlayMode.STREAM ? R.id.play_mode_stream : R.id.play_mode_download);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                PlayMode mode = checkedId == R.id.play_mode_stream ? PlayMode.STREAM : PlayMode.DOWNLOAD;
                // apply() writes to disk in the background, but getPlayMode in the same process
                // sees the new value at once.
                PreferenceManager.getDefaultSharedPreferences(PodcastPreferences.this).edit()
                        .putString(KEY_PLAY_MODE, mode.name()).apply();
            }
        });
    }
}
