package com.mivorio.dev483435.app956420;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * Requests and abandons audio focus for AudioService. Completed by the audio player issue.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    public boolean requestFocus(AudioFocusRequest request) { throw new UnsupportedOperationException(); }

    public boolean requestFocusLegacy(int durationHint) { throw new UnsupportedOperationException(); }

    public boolean abandonFocus(AudioFocusRequest request) { throw new UnsupportedOperationException(); }

    public boolean abandonFocusLegacy() { throw new UnsupportedOperationException(); }

    @Override
    public void onAudioFocusChange(int focusChange) { throw new UnsupportedOperationException(); }
}
