/*
 * Wraps the AudioManager focus calls for AudioService in two forms: the AudioFocusRequest API from
 * Android O and the older listener-based one. The helper is the focus listener for both forms.
 * Focus changes write straight into the service's focusState and resumeOnFocusGain fields and call
 * its pauseIfPlaying and playIfPaused, so the helper and AudioService share that state.
 */
package com.mivorio.dev483435.app956420;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * Requests and abandons audio focus for AudioService, and pauses or resumes it as focus is lost
 * and regained. Each call answers whether the audio manager granted it.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioService service;
    private final AudioManager audioManager;

    public AudioFocusHelper(AudioService service) {
        this.service = service;
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public boolean requestFocus(AudioFocusRequest request) {
        return audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @SuppressWarnings("deprecation")
    public boolean requestFocusLegacy(int durationHint) {
        // The helper itself is the listener, so abandonFocusLegacy must pass the same object.
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public boolean abandonFocus(AudioFocusRequest request) {
        return audioManager.abandonAudioFocusRequest(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @SuppressWarnings("deprecation")
    public boolean abandonFocusLegacy() {
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Any loss pauses playback; a gain resumes it if a loss paused it. A permanent loss leaves the
     * service unfocused, with nothing to resume.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            service.focusState = AudioService.FocusState.Focused;
            // The flag is set only by a pause that came from a focus loss, so a gain never
            // restarts playback the user paused.
            if (service.resumeOnFocusGain) {
                service.playIfPaused(null);
            }
        } else if (focusChange < 0) {
            // Loss codes are negative, so every kind of loss pauses. pauseIfPlaying marks the
            // pause as not from the user, so a later gain resumes playback.
            service.pauseIfPlaying();
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // After a permanent loss the resume mark is dropped, and the next
                // requestAudioFocus asks the manager again because the state is NoFocus.
                service.focusState = AudioService.FocusState.NoFocus;
                service.resumeOnFocusGain = false;
            }
        }
    }
}
