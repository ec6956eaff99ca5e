/*
 * A soundboard AudioService. Intents, including those forwarded by SoundboardIntentReceiver, reach
 * onStartCommand and are dispatched by action to playback methods. A receiver for the
 * audio-becoming-noisy broadcast, registered in onCreate and removed in onDestroy, turns that
 * event into a pause through the same dispatch. Audio focus is transient with ducking, and
 * focusState gates every request and abandon.
 */
package com.mivorio.dev483435.app956420;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    protected AudioFocusRequest focusRequest = null;

    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // The pause intent is handed straight to onStartCommand on this instance rather
                // than sent to the system, so the component named in it plays no part in delivery.
                Intent newIntent = new Intent(getPauseAction(), null, context, AudioService.class);
                newIntent.putExtra("com.mivorio.dev483435.app956420.extra.IGNORE_PAUSE_IF_STOPPED", true);
                onStartCommand(newIntent, 0, 0);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Registration is on the application context, which onDestroy must also use to
            // unregister. A failure is swallowed, and the service then runs without the noisy
            // pause.
            getApplicationContext().registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        } catch (Exception e) {
            // registration failures are ignored
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getApplicationContext().unregisterReceiver(noisyReceiver);
        } catch (Exception e) {
            // unregistration failures are ignored
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored, as are unknown actions. START_NOT_STICKY keeps the system from
        // recreating the service after it is killed with no pending start.
        if (intent != null) {
            String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                play(intent);
            } else if (getPauseAction().equals(action)) {
                pause(true);
            } else if (getSkipAction().equals(action)) {
                skip();
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getRewindAction().equals(action)) {
                rewind();
            } else if ("com.mivorio.dev483435.app956420.soundboard.action.URL".equals(action)) {
                openUrl(intent);
            } else if ("com.mivorio.dev483435.app956420.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
                pauseIfPlaying();
            } else if ("com.mivorio.dev483435.app956420.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
                playIfPaused(intent);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    final void play(Intent intent) {
        // A play while already playing first rewinds the current clip to 0 if the player can seek,
        // then the base play handles the new intent.
        if (playerState == PlayerState.Playing && player != null && player.supports(AudioPlayer.PlaybackFeature.SEEK_TO)) {
            player.seekTo(0);
        }
        super.play(intent);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    final AudioFocusRequest getFocusRequest() {
        // Built once and reused, because abandoning focus on Android O and later takes the same
        // request object that was used to gain it. setWillPauseWhenDucked leaves ducking to the
        // listener, focusHelper, instead of the system lowering the volume.
        if (focusRequest == null) {
            focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                            .setAudioAttributes(getAudioAttributes())
                            .setAcceptsDelayedFocusGain(true)
                            .setWillPauseWhenDucked(true)
                            .setOnAudioFocusChangeListener(focusHelper)
                            .build();
        }
        return focusRequest;
    }

    @SuppressWarnings("deprecation")
    @Override
    final void requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The request is skipped when focus is already held. focusState changes only on
            // success, so a refused request lets a later call try again.
            if (focusState != FocusState.Focused && focusHelper != null) {
                if (focusHelper.requestFocus(getFocusRequest())) {
                    focusState = FocusState.Focused;
                }
            }
        } else {
            if (focusState != FocusState.Focused && focusHelper != null) {
                if (focusHelper.requestFocusLegacy(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)) {
                    focusState = FocusState.Focused;
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    final void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The abandon mirrors the request: it runs only while focus is held and keeps Focused
            // if the abandon call fails.
            if (focusState == FocusState.Focused && focusHelper != null) {
                if (focusHelper.abandonFocus(getFocusRequest())) {
                    focusState = FocusState.NoFocus;
                }
            }
        } else {
            if (focusState == FocusState.Focused && focusHelper != null) {
                if (focusHelper.abandonFocusLegacy()) {
                    focusState = FocusState.NoFocus;
                }
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setPlayerState(PlayerState.Playing);

        // set a notification
        updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        showNotification();
    }

    @Override
    public final String getSkipAction() {
        // Senders must use these exact action strings. The pause action is also reused by the
        // noisy receiver.
        return "com.mivorio.dev483435.app956420.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.mivorio.dev483435.app956420.soundboard.action.REWIND";
    }

    @Override
    public final String getPlayAction() {
        return "com.mivorio.dev483435.app956420.soundboard.action.PLAY";
    }

    @Override
    public final String getStopAction() {
        return "com.mivorio.dev483435.app956420.soundboard.action.STOP";
    }

    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev483435.app956420.soundboard.action.PAUSE";
    }

    @Override
    protected final void onPlaybackStarted() {

    }

    @Override
    protected final void onPlaybackPaused() {

    }

    @Override
    protected final void onPlaybackStopped() {

    }

    @Override
    protected final void onPlaybackCompleted() {

    }

    @Override
    final int getForegroundId() {
        return 1;
    }

    @Override
    final int getAlternateId() {
        return 2;
    }

    @Override
    protected final void onSourceChanged(String source) {

    }

    @Override
    protected final void onTrackProgress(String source, long duration) {

    }
}
