/*
 * Drives one AudioPlayer through Preparing, Playing, Paused and Stopped, with setPlayerState as
 * the single place that moves the player and informs listeners. play loads an item and calls
 * prepareAsync. onPrepared then applies any pending seek and resumes, which takes audio focus and
 * moves the service to the foreground. AudioFocusHelper shares focusState and resumeOnFocusGain
 * with this class to pause on focus loss and resume on gain. A binding to AudioCacheService, made
 * in onCreate, lets remote items play from their downloaded copy once it connects.
 */
package com.mivorio.dev483435.app956420;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays the bound playlist's tracks through an AudioPlayer, from the download cache's copy where
 * AudioCacheService has one, else from the item's URI. A client binds it to hand over the
 * playlist and starts it with the actions below; it reports through local broadcasts and a
 * notification whose buttons come back through AudioIntentReceiver.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public enum PlayerState { Playing, Paused, Stopped, Preparing }

    public enum FocusState { Focused, NoFocus }

    static final String EXTRA = "com.mivorio.dev483435.app956420.extra.";
    static final String BROADCAST = "com.mivorio.dev483435.app956420.broadcast.";
    private static final String ACTION = "com.mivorio.dev483435.app956420.audio.action.";
    private static final String CHANNEL_ID = "audio_player";

    /**
     * Created in onCreate and reused for every item. It is reset rather than recreated between
     * items and released only in onDestroy.
     */
    AudioPlayer player;
    PlayerState playerState = PlayerState.Stopped;
    /** Always equal to playerState; the episode screen reads this one. */
    PlayerState state = PlayerState.Stopped;
    AudioFocusHelper focusHelper;
    FocusState focusState = FocusState.NoFocus;
    /**
     * Holds -1 when no item is loaded, and a different playlist resets it to -1.
     */
    int trackIndex = -1;
    /**
     * Taken from PLAY intents and echoed in every STATE_CHANGED broadcast. The service does not
     * read it for anything else.
     */
    int playerType;
    /** Set while playback is paused by a focus loss rather than by the user. */
    boolean resumeOnFocusGain;

    private Playlist playlist;
    private AudioCacheService cacheService;
    private boolean playingCachedFile;
    /** Where to start once prepared, -1 for where the player stands. */
    private int pendingSeek = -1;
    private AudioFocusRequest audioFocusRequest;
    private Notification notification;
    /** The foreground id while playing, the alternate id while paused, 0 with no notification. */
    private int notificationId;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself only while Playing, so leaving that state ends the one-second position
     * broadcasts at the next tick.
     */
    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            if (playerState == PlayerState.Playing) {
                sendPosition();
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Without a binder there is no cache, and remote items stream.
            cacheService = binder == null ? null : (AudioCacheService) ((ServiceBinder<?>) binder).serviceReference.get();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Remote items then stream from their URI until the service connects again.
            cacheService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new AudioPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        focusHelper = new AudioFocusHelper(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            getNotificationManager().createNotificationChannel(channel);
        }
        // BIND_AUTO_CREATE creates AudioCacheService if needed. cacheService stays null until the
        // connection callback runs, so an item played before then streams.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // The ticker is removed first so that no tick runs between stop and release. stop resets
        // the player before it is released.
        handler.removeCallbacks(positionTicker);
        stop();
        player.release();
        unbindService(cacheConnection);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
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
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Only a positive pending seek is applied, so 0 and -1 both start where the freshly
        // prepared player stands.
        if (pendingSeek > 0 && player.supports(AudioPlayer.PlaybackFeature.SEEK_TO)) {
            player.seekTo(pendingSeek);
        }
        resume();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // stop resets the player, so the position sent after it is 0, and listeners and
        // onTrackProgress get 0 for the finished track.
        onPlaybackCompleted();
        stop();
        // A finished track resumes from its start.
        sendPosition();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        stop();
        broadcast(new Intent(BROADCAST + "ERROR"));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * Plays the playlist item at TRACK_INDEX, else the one whose URI is FROM_URI, else the current
     * one. The item already loaded goes on from where it stands, or from SEEK_TO when given.
     */
    void play(Intent intent) {
        if (playlist == null) {
            return;
        }
        // Missing extras keep the current player type and track index.
        playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
        int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", trackIndex);
        String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        if (fromUri != null && !intent.hasExtra(EXTRA + "TRACK_INDEX")) {
            index = -1;
            // Searches from the end down, so when several items share the URI the lowest index
            // wins. With no match the index stays -1.
            for (int i = playlist.size() - 1; i >= 0; i--) {
                if (fromUri.equals(playlist.getItem(i).uri)) {
                    index = i;
                }
            }
        }
        AudioItem item = playlist.getItem(index);
        int seek = intent.getIntExtra(EXTRA + "SEEK_TO", -1);
        if (item == null) {
            broadcast(new Intent(BROADCAST + "ERROR"));
        } else if (index == trackIndex && playerState == PlayerState.Preparing) {
            pendingSeek = seek < 0 ? pendingSeek : seek;
        } else if (index == trackIndex && playerState != PlayerState.Stopped) {
            if (seek >= 0) {
                seekTo(seek);
            }
            resume();
        } else {
            // MediaPlayer accepts a data source only in its idle state, which reset returns it to.
            player.reset();
            trackIndex = index;
            playlist.setCurrentIndex(index);
            pendingSeek = seek;
            // Only remote items use the cache, and a cached copy is read from its file path.
            playingCachedFile = item.isRemote() && cacheService != null && cacheService.isCached(item.uri);
            String source = playingCachedFile ? cacheService.getCachedPath(item.uri) : item.uri;
            player.liveStream = item.isLiveStream();
            try {
                // Resource URIs need the Context form of setDataSource. Other sources are passed
                // as a path or URI string.
                if (item.isResource()) {
                    player.setDataSource(this, Uri.parse(source));
                } else {
                    player.setDataSource(source);
                }
            } catch (IOException | RuntimeException e) {
                // A source that cannot be set stops playback and reports ERROR, with no
                // TRACK_CHANGED broadcast.
                onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return;
            }
            broadcast(new Intent(BROADCAST + "TRACK_CHANGED").putExtra(EXTRA + "TRACK_INDEX", index));
            onSourceChanged(source);
            // Focus is requested before preparing. resume requests it again, which does nothing
            // once the service holds focus.
            requestAudioFocus();
            setPlayerState(PlayerState.Preparing);
            // Preparation finishes in onPrepared, which may run after later play or seekTo calls
            // have changed pendingSeek.
            player.prepareAsync();
        }
    }

    /** Goes on playing the loaded item, in the foreground. */
    private void resume() {
        // A resume, whether by the user or by a focus gain, clears the focus-loss mark.
        resumeOnFocusGain = false;
        requestAudioFocus();
        setPlayerState(PlayerState.Playing);
        // The notification is built after the state becomes Playing, so it shows the pause button.
        // It is then posted in the foreground under the foreground id.
        updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        showNotification();
    }

    /** Leaves the foreground; the paused notification stays under the alternate id. */
    void pause(boolean fromUser) {
        if (playerState == PlayerState.Playing) {
            // A pause caused by a focus loss is marked so that AudioFocusHelper resumes on the
            // next gain, and a user pause is not marked.
            resumeOnFocusGain = !fromUser;
            setPlayerState(PlayerState.Paused);
            // stopForeground(true) removes the foreground notification, so the paused one is
            // posted again under the alternate id.
            stopForeground(true);
            notificationId = getAlternateId();
            updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_paused) + ")");
        }
    }

    void skip() {
        // Does nothing at the end of the playlist.
        if (playlist != null && playlist.isValidIndex(trackIndex + 1)) {
            play(new Intent(getPlayAction()).putExtra(EXTRA + "TRACK_INDEX", trackIndex + 1));
        }
    }

    void stop() {
        // setPlayerState is skipped when already Stopped. Focus, the foreground state and the
        // paused notification are still cleared, and stopSelf is called every time.
        if (playerState != PlayerState.Stopped) {
            setPlayerState(PlayerState.Stopped);
        }
        abandonAudioFocus();
        stopForeground(true);
        getNotificationManager().cancel(getAlternateId());
        notificationId = 0;
        stopSelf();
    }

    void rewind() {
        // While Stopped the seek is ignored. While Preparing it sets pendingSeek to 0, which
        // onPrepared treats as no seek.
        seekTo(0);
        sendPosition();
    }

    /** Opens the intent's data URI in a browser. */
    void openUrl(Intent intent) {
        try {
            // A null data string, or no activity able to open it, becomes an ERROR broadcast.
            BrowserHelper.openUrl(this, intent.getDataString());
        } catch (ActivityNotFoundException | NullPointerException e) {
            broadcast(new Intent(BROADCAST + "ERROR"));
        }
    }

    void pauseIfPlaying() {
        if (playerState == PlayerState.Playing) {
            pause(false);
        }
    }

    void playIfPaused(Intent intent) {
        if (playerState == PlayerState.Paused) {
            resume();
        }
    }

    /** Built once, so requesting and abandoning focus pass the same request. */
    @TargetApi(Build.VERSION_CODES.O)
    AudioFocusRequest getFocusRequest() {
        if (audioFocusRequest == null) {
            // Asking to pause when ducked means a ducking loss reaches AudioFocusHelper, which
            // pauses for it.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(getAudioAttributes())
                    .setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener(focusHelper)
                    .build();
        }
        return audioFocusRequest;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    AudioAttributes getAudioAttributes() {
        return new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
    }

    /** Only a granted request marks the service focused. */
    void requestAudioFocus() {
        // Nothing is asked while the service already holds focus. Below Android O the legacy call
        // is used.
        if (focusState != FocusState.Focused && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? focusHelper.requestFocus(getFocusRequest()) : focusHelper.requestFocusLegacy(AudioManager.AUDIOFOCUS_GAIN))) {
            focusState = FocusState.Focused;
        }
    }

    void abandonAudioFocus() {
        // Only a service that holds focus abandons it, and the state changes only when the manager
        // reports success.
        if (focusState == FocusState.Focused && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? focusHelper.abandonFocus(getFocusRequest()) : focusHelper.abandonFocusLegacy())) {
            focusState = FocusState.NoFocus;
        }
    }

    /** Applies the state to the player, the playlist and the hooks, then broadcasts it. */
    void setPlayerState(PlayerState newState) {
        // state and playlist.state always follow playerState through this single assignment.
        playerState = state = newState;
        if (playlist != null) {
            playlist.state = newState;
        }
        // Entering Playing starts the player and restarts the ticker. Any pending tick is removed
        // first, so at most one ticker runs.
        if (newState == PlayerState.Playing) {
            player.start();
            handler.removeCallbacks(positionTicker);
            handler.postDelayed(positionTicker, 1000);
            onPlaybackStarted();
        } else if (newState == PlayerState.Paused) {
            player.pause();
            onPlaybackPaused();
        } else if (newState == PlayerState.Stopped) {
            // Stopped resets the player to idle, so getCurrentPosition and getDuration give 0 and
            // a later play reloads the item.
            player.reset();
            onPlaybackStopped();
        }
        // Sent for every change of state, Preparing included, with the current item as a
        // Parcelable extra that may be null.
        broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name())
                .putExtra(EXTRA + "PLAYER_TYPE", playerType).putExtra(EXTRA + "CURRENT_ITEM", getCurrentItem()));
    }

    /** Builds the notification with the text, a pause or play button and a stop button. */
    void updateNotification(String text) {
        boolean playing = playerState == PlayerState.Playing;
        notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(playing ? R.drawable.ic_play_circle_48dp : R.drawable.ic_pause_circle_48dp)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setShowWhen(false)
                .addAction(0, getString(playing ? R.string.audio_context_menu_pause : R.string.audio_context_menu_play),
                        actionIntent(playing ? getPauseAction() : getPlayAction()))
                .addAction(0, getString(R.string.audio_context_menu_stop), actionIntent(getStopAction()))
                .build();
        // With an id of 0 the notification is only stored, and showNotification shows it later.
        if (notificationId != 0) {
            getNotificationManager().notify(notificationId, notification);
        }
    }

    /** The package's receiver registered for the action hands it back to this service. */
    private PendingIntent actionIntent(String action) {
        // PendingIntents with the same request code differ by action, so play, pause and stop each
        // keep their own. FLAG_UPDATE_CURRENT refreshes an existing one.
        return PendingIntent.getBroadcast(this, 0, new Intent(action).setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    void showNotification() {
        // The paused notification is removed before the same content goes to the foreground under
        // the other id.
        getNotificationManager().cancel(getAlternateId());
        notificationId = getForegroundId();
        startForeground(notificationId, notification);
    }

    String getTrackTitle() {
        AudioItem item = getCurrentItem();
        // The empty string keeps the notification text from showing "null".
        return item == null || item.title == null ? "" : item.title;
    }

    int getForegroundId() {
        // The two ids must differ so that cancelling the paused notification never removes the
        // foreground one.
        return 3;
    }

    int getAlternateId() {
        return 4;
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendPosition() {
        AudioItem item = getCurrentItem();
        if (item != null) {
            int position = getCurrentPosition();
            // Also feeds onTrackProgress, so subclasses see every tick and the 0 sent on
            // completion or on rewind.
            broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "FILE", item.uri).putExtra(EXTRA + "SEEK_POSITION", position));
            onTrackProgress(item.uri, position);
        }
    }

    public String getSkipAction() { return ACTION + "SKIP"; }
    public String getRewindAction() { return ACTION + "REWIND"; }
    public String getPlayAction() { return ACTION + "PLAY"; }
    public String getStopAction() { return ACTION + "STOP"; }
    public String getPauseAction() { return ACTION + "PAUSE"; }

    /** Hooks for subclasses, called as playback starts, pauses, stops or completes. */
    protected void onPlaybackStarted() { }
    protected void onPlaybackPaused() { }
    protected void onPlaybackStopped() { }
    protected void onPlaybackCompleted() { }
    /** Called with the path or URI a new item is read from. */
    protected void onSourceChanged(String source) { }
    /** Called every second while playing, with the item's URI and position in ms. */
    protected void onTrackProgress(String source, long duration) { }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Another list stops playback first. The list takes over the service's track index and
     * state.
     */
    public void setPlaylist(Playlist newPlaylist) {
        // A different playlist stops playback and forgets the track, while the same one keeps
        // both.
        if (playlist != null && !playlist.isSamePlaylist(newPlaylist)) {
            stop();
            trackIndex = -1;
        }
        playlist = newPlaylist;
        if (playlist != null) {
            // The new list takes the service's track and state, not the other way round.
            playlist.setCurrentIndex(trackIndex);
            playlist.state = playerState;
        }
    }

    /** An inactive service stops playing. */
    public void setActive(boolean active) {
        if (!active) {
            stop();
        }
    }

    public AudioItem getCurrentItem() {
        return playlist == null ? null : playlist.getItem(trackIndex);
    }

    public PlayerState getState() { return playerState; }
    public int getPlayerType() { return playerType; }
    public boolean isPlaying() { return playerState == PlayerState.Playing; }
    public boolean isPaused() { return playerState == PlayerState.Paused; }
    public boolean isPrepared() { return isPlaying() || isPaused(); }

    /** Playing a remote item from its URI rather than from the cache. */
    public boolean isStreaming() {
        AudioItem item = getCurrentItem();
        // A stopped service is never streaming, even when the current item is remote.
        return playerState != PlayerState.Stopped && item != null && item.isRemote() && !playingCachedFile;
    }

    public boolean isPlayingCachedFile() {
        return playerState != PlayerState.Stopped && playingCachedFile;
    }

    public int getCurrentPosition() {
        // Preparing and Stopped both report 0, because the player's position is read only once it
        // is prepared.
        return isPrepared() ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isPrepared() ? player.getDuration() : 0;
    }

    public void seekTo(int position) {
        // A seek during preparation is kept for onPrepared, while a stopped player or a live
        // stream ignores it.
        if (playerState == PlayerState.Preparing) {
            pendingSeek = position;
        } else if (isPrepared() && player.supports(AudioPlayer.PlaybackFeature.SEEK_TO)) {
            player.seekTo(position);
        }
    }
}
