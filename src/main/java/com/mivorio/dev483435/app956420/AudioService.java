package com.mivorio.dev483435.app956420;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the bound playlist's tracks. Completed by the audio player issue.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener {
    public enum PlayerState { Playing, Paused, Stopped, Preparing }

    public enum FocusState { Focused, NoFocus }

    AudioPlayer player;
    PlayerState playerState = PlayerState.Stopped;
    PlayerState state = PlayerState.Stopped;
    AudioFocusHelper focusHelper;
    FocusState focusState = FocusState.NoFocus;
    int trackIndex = -1;
    int playerType;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        throw new UnsupportedOperationException();
    }

    void play(Intent intent) { throw new UnsupportedOperationException(); }
    void pause(boolean fromUser) { throw new UnsupportedOperationException(); }
    void skip() { throw new UnsupportedOperationException(); }
    void stop() { throw new UnsupportedOperationException(); }
    void rewind() { throw new UnsupportedOperationException(); }
    void openUrl(Intent intent) { throw new UnsupportedOperationException(); }
    void pauseIfPlaying() { throw new UnsupportedOperationException(); }
    void playIfPaused(Intent intent) { throw new UnsupportedOperationException(); }
    AudioFocusRequest getFocusRequest() { throw new UnsupportedOperationException(); }
    AudioAttributes getAudioAttributes() { throw new UnsupportedOperationException(); }
    void requestAudioFocus() { throw new UnsupportedOperationException(); }
    void abandonAudioFocus() { throw new UnsupportedOperationException(); }
    void setPlayerState(PlayerState newState) { throw new UnsupportedOperationException(); }
    void updateNotification(String text) { throw new UnsupportedOperationException(); }
    void showNotification() { throw new UnsupportedOperationException(); }
    String getTrackTitle() { throw new UnsupportedOperationException(); }
    int getForegroundId() { throw new UnsupportedOperationException(); }
    int getAlternateId() { throw new UnsupportedOperationException(); }

    public String getSkipAction() { throw new UnsupportedOperationException(); }
    public String getRewindAction() { throw new UnsupportedOperationException(); }
    public String getPlayAction() { throw new UnsupportedOperationException(); }
    public String getStopAction() { throw new UnsupportedOperationException(); }
    public String getPauseAction() { throw new UnsupportedOperationException(); }

    protected void onPlaybackStarted() { }
    protected void onPlaybackPaused() { }
    protected void onPlaybackStopped() { }
    protected void onPlaybackCompleted() { }
    protected void onSourceChanged(String source) { }
    protected void onTrackProgress(String source, long duration) { }

    public Playlist getPlaylist() { throw new UnsupportedOperationException(); }
    public void setPlaylist(Playlist playlist) { throw new UnsupportedOperationException(); }
    public void setActive(boolean active) { throw new UnsupportedOperationException(); }
    public AudioItem getCurrentItem() { throw new UnsupportedOperationException(); }
    public PlayerState getState() { throw new UnsupportedOperationException(); }
    public int getPlayerType() { throw new UnsupportedOperationException(); }
    public boolean isPlaying() { throw new UnsupportedOperationException(); }
    public boolean isPaused() { throw new UnsupportedOperationException(); }
    public boolean isPrepared() { throw new UnsupportedOperationException(); }
    public boolean isStreaming() { throw new UnsupportedOperationException(); }
    public boolean isPlayingCachedFile() { throw new UnsupportedOperationException(); }
    public int getCurrentPosition() { throw new UnsupportedOperationException(); }
    public int getDuration() { throw new UnsupportedOperationException(); }
    public void seekTo(int position) { throw new UnsupportedOperationException(); }
}
