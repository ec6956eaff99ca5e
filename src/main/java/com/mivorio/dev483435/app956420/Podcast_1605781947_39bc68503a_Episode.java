/*
 * Shows one podcast episode from a playlist, with its title, date, description, artist, seek bar
 * and play/pause controls, and lets the user stream, download, cancel, delete, rewind, stop or
 * share it. onStart binds AudioService for playback and AudioCacheService for downloaded copies,
 * and onStop unbinds both. Three LocalBroadcastManager receivers, registered in onStart and
 * removed in onStop, update the screen from broadcasts. Most of them act only when a broadcast
 * concerns the shown track, matched by URI through getCurrentUri or by playlist index. The fields
 * playlist and trackIndex are the shared state that every check keys on. showTrack sets trackIndex
 * and redraws the views, and the menus are recomputed from the cache status of the shown URI.
 */
package com.mivorio.dev483435.app956420;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class Podcast_1605781947_39bc68503a_Episode extends MivorioActivity {
	
	/**
	 * Handles player broadcasts. STATE_CHANGED changes buttons, blinking and status text only when
	 * it comes from player type 2 and the playlist's current index and item match the shown track;
	 * in any other case the screen drops back to a stopped look, with progress at 0:00 and the
	 * play button shown. POSITION_CHANGED moves the seek bar for the shown URI, TRACK_CHANGED
	 * switches the shown track, and ERROR shows the error label only while the player service is
	 * bound.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev483435.app956420.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev483435.app956420.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev483435.app956420.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev483435.app956420.extra.CURRENT_ITEM");

				if (playerType == 2 && playlist != null && currentItem != null
				   && playlist.getCurrentIndex() == trackIndex && currentItem.isSameItem(playlist.getCurrentItem())) {
					
					// The STATE extra must be the exact name of a PlayerState constant;
					// Enum.valueOf throws for any other string, including null.
					boolean isPlaying = (AudioService.PlayerState.valueOf(state) == AudioService.PlayerState.Playing);

					updatePlayPauseButtons(isPlaying);

					// Playing prefers the cache's own status for this URI (for example DOWNLOADED)
					// over the generic PLAYING label, via resolveCacheState, and refreshes the
					// seek bar from the service.
					if (AudioService.PlayerState.valueOf(state) == AudioService.PlayerState.Playing) {
						refreshPlaybackUi();
						stopBlink();
						showCacheState(resolveCacheState(getCurrentUri(), CacheItem.Status.PLAYING));
					} else if (AudioService.PlayerState.valueOf(state) == AudioService.PlayerState.Paused) {
						startBlink();
						showCacheState(CacheItem.Status.PAUSED);
					} else if (AudioService.PlayerState.valueOf(state) == AudioService.PlayerState.Stopped) {
						resetProgress();
						stopBlink();
						showCacheState(resolveCacheState(getCurrentUri(), CacheItem.Status.STOPPED));
					} else if (AudioService.PlayerState.valueOf(state) == AudioService.PlayerState.Preparing) {
						stopBlink();

						if (playlist != null) {
							AudioItem trackItem = playlist.getItem(trackIndex);

							if (trackItem != null && trackItem.isRemote()) {
								if (audioCacheService == null || !audioCacheService.isCached(trackItem.uri)) {
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}

					// The goto-current-track item is recomputed only when playback starts, since
					// that is when the playlist's current index settles on a track.
					if (AudioService.PlayerState.valueOf(state) == AudioService.PlayerState.Playing) {
						updateGotoMenuItem();
					}
				} else {
					resetProgress();
					updatePlayPauseButtons(false);
					stopBlink();
				}
			} else if ("com.mivorio.dev483435.app956420.broadcast.POSITION_CHANGED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev483435.app956420.extra.FILE");

				// isCurrentUri rejects a null or empty FILE extra, so such broadcasts never move
				// the bar.
				if (isCurrentUri(filename)) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev483435.app956420.extra.SEEK_POSITION", 0);

					// getSeekBar looks the view up again if onStop cleared the cached reference.
					if (getSeekBar() != null) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(FormatUtils.formatMillis(seekPosition));
					}

					// Storing the position lets restoreSavedProgress put the bar back at this
					// point when the track is shown later without the player on it.
					if (audioCacheService != null) {
						audioCacheService.setPosition(filename, seekPosition);
					}
				}
			} else if ("com.mivorio.dev483435.app956420.broadcast.TRACK_CHANGED".equals(action)) {
				int newIndex = intent.getIntExtra("com.mivorio.dev483435.app956420.extra.TRACK_INDEX", -1);

				// Only a different index redraws; showTrack ignores indexes with no playlist item,
				// such as the -1 default, leaving the shown track unchanged.
				if (newIndex != trackIndex) {
					showTrack(newIndex);
				}
			} else if ("com.mivorio.dev483435.app956420.broadcast.ERROR".equals(action)) {
				if (audioService != null) {
					showCacheState(CacheItem.Status.ERROR);
				}
			}
		}
	}
	
	/**
	 * Handles cache-service broadcasts. LOADED refreshes the download menu items once either file
	 * loaded by onStart or the cache connection is read; every other action first checks that the
	 * broadcast URI equals the shown track's URI and then updates the status text, the download
	 * progress bar and the menu items.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev483435.app956420.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev483435.app956420.extra.FILENAME");

				// These two names are exactly the files passed to loadQueue and loadCache, so
				// loads of other files are ignored.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1605781947_39bc68503a_cache.dat"))) {
					updateDownloadMenuItems();
				}				
			} else if ("com.mivorio.dev483435.app956420.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fileUri = intent.getStringExtra("com.mivorio.dev483435.app956420.extra.FROM_URI");

				// getCurrentUri returns an empty string when no track is shown; requiring a
				// non-empty URI keeps an empty extra from matching that case.
				if (fileUri != null && fileUri.length() > 0) {
					if (fileUri.equals(getCurrentUri())) {
						updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev483435.app956420.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev483435.app956420.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fileUri = intent.getStringExtra("com.mivorio.dev483435.app956420.extra.FROM_URI");

				if (fileUri != null && fileUri.length() > 0) {
					if (fileUri.equals(getCurrentUri())) {
						hideDownloadProgress();
						updateDownloadMenuItems();
						showCacheState(CacheItem.Status.DOWNLOADED);

						// The file is marked DOWNLOADED, keeping the player's current position
						// when the audio service is bound; without it position stays -1 and the
						// status is stored without a position.
						if (audioCacheService != null && playlist != null) {
							int position = (audioService != null) ? audioService.getCurrentPosition() : -1;

							if (position != -1) {
								audioCacheService.setStatus(fileUri, position, CacheItem.Status.DOWNLOADED);
							} else {
								audioCacheService.setStatus(fileUri, CacheItem.Status.DOWNLOADED);
							}
						}
					}
				}
			} else if ("com.mivorio.dev483435.app956420.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev483435.app956420.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUri())) {
						// The deleted text shows at once; after 4500 ms the runnable replaces it
						// with the live state, PLAYING or PAUSED from the player, otherwise the
						// cache status. getCurrentUri is evaluated when the runnable runs, so if
						// the user has moved to another track by then, that track's status is
						// shown.
						setStatusText(context.getString(R.string.status_deleted));

						if (handler != null) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (audioService != null) {
										if (audioService.isPlaying()) {
											showCacheState(CacheItem.Status.PLAYING);
										} else if (audioService.isPaused()) {
											showCacheState(CacheItem.Status.PAUSED);
										} else {
											if (audioCacheService != null) {
												showCacheState(audioCacheService.getStatus(getCurrentUri()));
											}
										}
									} else {
										if (audioCacheService != null) {
											showCacheState(audioCacheService.getStatus(getCurrentUri()));
										}
									}

									updateDownloadMenuItems();
								}
							}, 4500);
						}

						Toast.makeText(Podcast_1605781947_39bc68503a_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev483435.app956420.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev483435.app956420.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUri())) {
						showCacheState(CacheItem.Status.CANCELLED);
						updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev483435.app956420.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev483435.app956420.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUri())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev483435.app956420.extra.ERROR_MESSAGE");

						// A non-empty ERROR_MESSAGE is shown through the error_message format
						// string; a missing or empty one falls back to the generic ERROR label.
						if (errorMessage != null && errorMessage.length() > 0) {
							setStatusText(context.getString(R.string.error_message, errorMessage));
						} else {
							showCacheState(CacheItem.Status.ERROR);
						}

						updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev483435.app956420.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev483435.app956420.extra.FILE");

				if (filename != null && filename.length() > 0) {
					if (filename.equals(getCurrentUri())) {
						String status = intent.getStringExtra("com.mivorio.dev483435.app956420.extra.STATUS");

						if (status != null) {
							// STATUS must name a CacheItem.Status constant; valueOf throws for any
							// other non-null string.
							CacheItem.Status cacheState = CacheItem.Status.valueOf(status);

							showCacheState(cacheState);
							updateDownloadMenuItems();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Handles downloader broadcasts for the shown URI only: PROGRESS updates the status text and
	 * progress bar, while CANCELLED and ERROR hide the bar and refresh the menu items.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev483435.app956420.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev483435.app956420.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUri())) {
						long bytesDownloaded = intent.getLongExtra("com.mivorio.dev483435.app956420.extra.PROGRESS_BYTES", 0);
						long bytesTotal = intent.getLongExtra("com.mivorio.dev483435.app956420.extra.TOTAL_BYTES", 0);

						// A known total (above 0) gives an "x of y" text and a determinate bar; an
						// unknown total shows only the bytes so far and leaves the bar untouched.
						if (bytesTotal > 0) {
							setStatusText(FormatUtils.formatByteProgress(context, bytesDownloaded, bytesTotal, context.getString(R.string.downloading_x_of_y_bytesize)));

							// Both byte counts pass through the same toProgressUnits conversion,
							// so the bar's max and progress share one int scale even for long byte
							// counts.
							int progress = FormatUtils.toProgressUnits(bytesDownloaded);
							int totalSize = FormatUtils.toProgressUnits(bytesTotal);

							if (downloadProgress == null) {
								downloadProgress = findViewById(R.id.download_progress);
							}

							if (downloadProgress != null) {
								downloadProgress.setMax(totalSize);
								downloadProgress.setProgress(progress);
								// The bar hides itself once progress reaches the total, for
								// example when the final PROGRESS reports equal downloaded and
								// total sizes.
								downloadProgress.setVisibility((progress < totalSize) ? View.VISIBLE : View.GONE);
							}
						} else {
							setStatusText(FormatUtils.formatByteProgress(context, bytesDownloaded, context.getString(R.string.downloading_x_bytesize)));
						}

						updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev483435.app956420.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev483435.app956420.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUri())) {
						showCacheState(CacheItem.Status.CANCELLED);
						hideDownloadProgress();
						updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev483435.app956420.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev483435.app956420.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUri())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev483435.app956420.extra.ERROR_MESSAGE");

						if (errorMessage != null && errorMessage.length() > 0) {
							setStatusText(context.getString(R.string.error_message, errorMessage));
						} else {
							showCacheState(CacheItem.Status.ERROR);
						}

						hideDownloadProgress();
						updateDownloadMenuItems();
					}
				}
			}
		}
	}
	
	/**
	 * Plays with the preferred play mode, which onStart reads from PodcastPreferences.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			playTrack(playMode);
		}
	}
	
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pausePlayback();
		}
	}

	/**
	 * Position of the podcast activity within activity_000_classes, found once in onCreate; stays
	 * -1 if no entry matches.
	 */
	int activityIndex = -1;

	/**
	 * Gates the download menu and context items; the shown code never changes it.
	 */
	private static boolean cacheEnabled = true; 
	private static MivorioActivity.SettingsChecker settingsChecker = new MivorioActivity.SettingsChecker();

	private LocalBroadcastManager broadcastManager;

	/**
	 * Playlist index of the shown episode; -1 means none. It is saved as "Track" across recreation
	 * and compared with the service's trackIndex throughout.
	 */
	private int trackIndex = -1;
	/**
	 * Comes from the playlist manager, or is replaced by the service's own instance when both
	 * describe the same playlist.
	 */
	private Playlist playlist;
	private AudioService audioService;
	/**
	 * serviceBound is true only between a successful onServiceConnected and onStop or a
	 * disconnect; serviceBindRequested blocks a second bindService while a bind is pending.
	 */
	private boolean serviceBound;
	private boolean serviceBindRequested;

	private boolean shareEnabled = true;
	
	private AudioCacheService audioCacheService;
	/**
	 * Same pairing as the player flags, for the cache service connection.
	 */
	private boolean cacheServiceBound;
	private boolean cacheServiceBindRequested;

	/**
	 * Kept from onCreateOptionsMenu so receivers can toggle visibility without waiting for
	 * onPrepareOptionsMenu.
	 */
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	private int backgroundColor;
	/**
	 * Tint for the play/pause icons and header texts; applyThemeColor overwrites it with a theme
	 * contrast color or a header fore color.
	 */
	private int toolbarColor = 0xDFFFFFFF;

	private SeekBar seekBar;
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ProgressBar downloadProgress;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	/**
	 * Default until onStart reads the stored preference.
	 */
	private PlayMode playMode = PlayMode.STREAM;
	/**
	 * Flipped on each blink tick to alternate the time text between visible and invisible.
	 */
	private boolean blinkVisible;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity; it runs
	 * the delayed status restore after a delete.
	 */
	private final Handler handler = new Handler(); 
	
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1605781947_39bc68503a_activity_title);
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	protected final String getScreenName() {
		return "Podcast Episode";
	}

	@Override
	protected final boolean hasParentScreen() {
		return true;
	}

	@Override
	protected final boolean isSettingNone() {
		// True when the settings checker reports the setting as "none" for this activity.
		return settingsChecker.isSetTo(this, "none");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setTitleResource(R.string.Podcast_1605781947_39bc68503a_activity_title);
		
		// The playback controls come from a ViewStub filled with episode_controls;
		// setInflatedId(View.NO_ID) lets the inflated root keep its own id instead of taking the
		// stub's.
		ViewStub stub = findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.episode_controls);
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null) stub.setVisibility(View.GONE);
		}

		if (playButton == null) {
			playButton = findViewById(R.id.play);
		}

		// Registering the buttons for a context menu makes a long press open the menu built in
		// onCreateContextMenu.
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// Each array entry is a class name relative to the app package, so prefixing
		// getPackageName() and a dot makes it comparable with the full class name; the labelled
		// break stops both loops at the first match.
		if (activityIndex == -1) {
			int[] classIds = { R.array.activity_000_classes };

			// Find the position of the podcast activity in the activity class list
			outer:
			for (int arrayId : classIds) {
				String[] activityClasses = getResources().getStringArray(arrayId);
				String packagePrefix = getPackageName() + ".";

				for (int i = 0, count = activityClasses.length; i < count; i++) {
					if ("com.mivorio.dev483435.app956420.Podcast_1605781947_39bc68503a".equals(packagePrefix + activityClasses[i])) {
						activityIndex = i;
						break outer;
					}
				}
			}
		}

		// The trackIndex restored here is what onStart uses to show the track once it has loaded
		// the playlist.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");

			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();

			if (intent != null) {
				int newIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1605781947_39bc68503a_PlaylistManager.getPlaylist();

				showTrack(newIndex);
			}
		}

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdHelper.loadContentAd(this, contentAdLayout);

		// Volume keys on this screen adjust the music stream rather than the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 asks applyThemeColor to derive the tint from the toolbar theme.
		applyThemeColor(-1);
	}

	/**
	 * With -1 the tint becomes the contrast color of the toolbar theme's color, and a missing
	 * theme attribute (0) keeps the current tint; any other value is used directly. Since -1 is
	 * also the int value of opaque white 0xFFFFFFFF, passing that color takes the theme path too.
	 * Icons are tinted with SRC_IN, which keeps their shape and alpha but replaces their color.
	 */
	private void applyThemeColor(int color) {
		if (color == -1) {
			int theme = ScreenUtils.getThemeAttribute(this, R.attr.toolbar_theme);

			if (theme != 0) {
				toolbarColor = ScreenUtils.getContrastColor(ScreenUtils.getThemeColor(this, theme));
			}
		} else {
			toolbarColor = color;
		}

		ImageView playImage = findViewById(R.id.play);
		if (playImage != null) {
			playImage.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseImage = findViewById(R.id.pause);
		if (pauseImage != null) {
			pauseImage.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}

		TextView timeText = findViewById(R.id.time_current);
		if (timeText != null) {
			timeText.setTextColor(toolbarColor);
		}

		TextView statusText = findViewById(R.id.status_text);
		if (statusText != null) {
			statusText.setTextColor(toolbarColor);
		}

		TextView totalTimeText = findViewById(R.id.time_total);
		if (totalTimeText != null) {
			totalTimeText.setTextColor(toolbarColor);
		}

		TextView trackText = findViewById(R.id.track_text);
		if (trackText != null) {
			trackText.setTextColor(toolbarColor);
		}

		TextView dateText = findViewById(R.id.date_text);
		if (dateText != null) {
			dateText.setTextColor(toolbarColor);
		}
	}

	@Override
	protected final void applyHeaderColors(int headerBackColor, int headerForeColor) {
		if (headerBackColor != -1) {
			backgroundColor = headerBackColor;

			LinearLayout controlsLayout = findViewById(R.id.music_controls);
			if (controlsLayout != null) {
				controlsLayout.setBackgroundColor(backgroundColor);
			}

			LinearLayout headerLayout = findViewById(R.id.episode_header);
			if (headerLayout != null) {
				headerLayout.setBackgroundColor(backgroundColor);
			}
		}

		applyThemeColor(headerForeColor);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// The track comes from the saved trackIndex when there is one, otherwise from the
		// launching intent's TRACK_INDEX extra.
		if (playlist == null) {
			playlist = Podcast_1605781947_39bc68503a_PlaylistManager.getPlaylist();
		}

		if (playlist != null) {
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();

				if (intent != null) {
					int newIndex = intent.getIntExtra("TRACK_INDEX", -1);

					if (newIndex != -1) {
						showTrack(newIndex);
					}
				}
			}
		}
		
		playMode = PodcastPreferences.getPlayMode(this);

		// The bind intent carries player type 2; the flags make sure only one bind request is
		// outstanding.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;

			Intent startIntent = new Intent("com.mivorio.dev483435.app956420.audio.action.START", null, getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev483435.app956420.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is started as well as bound, so it keeps running after onStop unbinds.
		// If it is already bound, the queue and cache files are reloaded instead.
		if (!cacheServiceBound && !cacheServiceBindRequested) {
			cacheServiceBindRequested = true;

			Intent startIntent = new Intent("com.mivorio.dev483435.app956420.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(startIntent);

			bindService(startIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheServiceBound && audioCacheService != null) {
			audioCacheService.loadQueue("audio_cache.dat");
			audioCacheService.loadCache("Podcast_1605781947_39bc68503a_cache.dat");
		}
		
		// Each receiver is created only when null; onStop unregisters and nulls it, so every
		// onStart registers exactly one of each.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev483435.app956420.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev483435.app956420.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev483435.app956420.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev483435.app956420.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev483435.app956420.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			broadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev483435.app956420.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev483435.app956420.FileDownloader.broadcast.PROGRESS");
			downloadFilter.addAction("com.mivorio.dev483435.app956420.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev483435.app956420.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new FileDownloaderReceiver();
			broadcastManager.registerReceiver(fileDownloaderReceiver, downloadFilter);
		}

		if (audioCacheServiceReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev483435.app956420.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev483435.app956420.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev483435.app956420.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev483435.app956420.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev483435.app956420.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev483435.app956420.AudioCache.broadcast.ERROR");
			cacheFilter.addAction("com.mivorio.dev483435.app956420.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev483435.app956420.AudioCache.broadcast.DOWNLOADING");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			broadcastManager.registerReceiver(audioCacheServiceReceiver, cacheFilter);
		}

		// Before the player service connects, this only looks up the seek bar again;
		// onServiceConnected calls it once more.
		refreshPlaybackUi();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The new intent replaces the old one so later getIntent calls see it; the manager's playlist
	 * replaces the current one only if it is non-null.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			Playlist newPlaylist = Podcast_1605781947_39bc68503a_PlaylistManager.getPlaylist();

			if (newPlaylist != null) {
				playlist = newPlaylist;
			}

			int newIndex = intent.getIntExtra("TRACK_INDEX", -1);
			
			if (newIndex != -1)
			{
				showTrack(newIndex);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		// Cache state is saved first, while audioCacheService still holds the bound instance (it
		// may be null if the bind never completed).
		super.onStop();

		AudioCacheService.saveState(this, audioCacheService);

		// Clearing both flags lets the next onStart bind again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}

		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBindRequested = false;
			audioCacheService = null;
		}

		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (fileDownloaderReceiver != null) {
			broadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (audioCacheServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// Dropping these cached views makes the lazy lookups find them again after a restart.
		statusText = null;
		seekBar = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public final void refreshAds() {
		super.refreshAds();

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdHelper.loadContentAd(this, contentAdLayout);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Read back in onCreate under the same key.
		savedInstanceState.putInt("Track", trackIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// References to these items are kept so updateGotoMenuItem and updateDownloadMenuItems can
		// change them later.
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// When sharing is enabled, the share item is always shown in the action bar with a share
		// icon; otherwise it is removed.
		if (shareEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);

			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		return super.createOptionsMenu(inflater, menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The goto item shows when the service holds this playlist and the playlist's current
		// index is set but differs from the shown one; for example, shown 2 while 5 plays makes it
		// visible.
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int playerTrack = playlist.getCurrentIndex();

				gotoCurrentTrackItem.setVisible(isServicePlaylist && playerTrack != -1 && playerTrack != trackIndex);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}

		if (cacheEnabled && audioCacheService != null && playlist != null) {
			String fileUri = getCurrentUri();
			AudioItem trackItem = playlist.getItem(trackIndex);

			// The common precondition for the download and cancel items: a remote track not yet in
			// the cache. Each of them narrows it further; delete needs the remote track cached.
			boolean isRemoteNotCached = trackItem != null && trackItem.isRemote()
					&& !audioCacheService.isCached(fileUri);

			if (downloadItem != null) {
				downloadItem.setVisible(isRemoteNotCached && isDownloadable(fileUri));
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isRemoteNotCached && isQueuedOrDownloading(fileUri));
			}

			if (deleteItem != null) {
				deleteItem.setVisible(trackItem != null && trackItem.isRemote() && audioCacheService.isCached(getCurrentUri()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}

			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Download and delete go through the bound cache service or, when it is not bound, through
		// a startService intent carrying FROM_URI; cancel needs the bound service and does nothing
		// otherwise.
		switch (item.getItemId()) {
			case R.id.cancel_download: {
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUri());
				}

				return true;
			}
			case R.id.delete: {
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentUri());
				} else {
					Intent deleteIntent = new Intent("com.mivorio.dev483435.app956420.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev483435.app956420.extra.FROM_URI", getCurrentUri());

					startService(deleteIntent);
				}

				return true;
			}
			case R.id.download: {
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentUri(), false);
				} else {
					Intent downloadIntent = new Intent("com.mivorio.dev483435.app956420.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev483435.app956420.extra.FROM_URI", getCurrentUri());
					downloadIntent.putExtra("com.mivorio.dev483435.app956420.extra.AUTOPLAY", false);

					startService(downloadIntent);
				}

				return true;
			}
			case R.id.goto_current_track: {
				if (playlist != null) {
					int toTrackIndex = playlist.getCurrentIndex();

					if (toTrackIndex != -1) {
						showTrack(toTrackIndex);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				return true;
			}
			case R.id.preferences: {
				Intent launchIntent = new Intent(this, PodcastPreferences.class);
				startActivity(launchIntent);
				return true;
			}
			// Rewind acts only when the service holds this playlist. It resets the saved position
			// of the playlist's current (playing) item, and resets the bar only if the shown track
			// is the one in the player.
			case R.id.rewind: {
				if (isServiceOnPlaylist()) {
					audioService.seekTo(0);

					if (audioCacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();

						if (currentItem != null) {
							audioCacheService.setPosition(currentItem.uri, 0);
						}
					}

					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}

				return true;
			}
			// Builds "title (artist, album, date) uri", omitting missing parts. For example, title
			// "Ep 1", artist "A", no album and a parseable date give "Ep 1 (A, <short date>)
			// <uri>". A date DateParser cannot parse is dropped. Without a playlist the activity
			// title is shared, and the result goes into the listening_to string.
			case R.id.share: {
				String shareText = "";
				String title = getTitle().toString();

				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);

					if (trackItem != null) {
						shareText = trackItem.title;

						String artist = trackItem.artist;
						String album = trackItem.album;
						String date = trackItem.date;

						boolean hasArtist = (artist != null && artist.length() > 0);
						boolean hasAlbum = (album != null && album.length() > 0);
						boolean hasDate = (date != null && date.length() > 0);

						if (hasArtist || hasAlbum || hasDate) {
							shareText += " (";

							if (hasArtist) {
								shareText += artist;

								if (hasAlbum) { shareText += (", " + album); }
								if (hasDate) {
									Date pubDate = DateParser.parse(date);

									if (pubDate != null) {
										shareText += (", " + DateUtils.formatDateTime(this, pubDate.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
									}
								}
							} else if (hasAlbum) {
								shareText += album;

								if (hasDate) {
									Date pubDate = DateParser.parse(date);

									if (pubDate != null) {
										shareText += (", " + DateUtils.formatDateTime(this, pubDate.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
									}
								}
							} else if (hasDate) {
								Date pubDate = DateParser.parse(date);

								if (pubDate != null) {
									shareText += DateUtils.formatDateTime(this, pubDate.getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}

							shareText += ")";
						}

						shareText += " ";
						shareText += trackItem.uri;
					}
				} else {
					shareText = title;
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
				startActivity(shareIntent);
				return true;
			}
			// Stop is sent as a STOP action through startService instead of a direct call on the
			// bound service.
			case R.id.stop: {
				if (isServiceOnPlaylist()) {
					Intent intent = new Intent("com.mivorio.dev483435.app956420.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				
				return true;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}
	
	/**
	 * Skips an id the menu already holds, so an item added by the superclass or earlier in the
	 * method is not duplicated.
	 */
	private static void addContextMenuItem(ContextMenu menu, int id, int titleResId) {
		if (menu.findItem(id) == null) {
			menu.add(Menu.NONE, id, 0, titleResId);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The header is always set, but items appear only when the cache service is bound and a
		// playlist exists.
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService == null || playlist == null) {
			return;
		}

		AudioItem trackItem = playlist.getItem(trackIndex);

		// Remote tracks not yet cached get the download, cancel, stream, pause and stop choices;
		// cached or non-remote tracks get play, pause and stop.
		if (trackItem != null && trackItem.isRemote() && !audioCacheService.isCached(getCurrentUri())) {
			if (cacheEnabled && isDownloadable(getCurrentUri())) {
				addContextMenuItem(menu, 11, R.string.audio_context_menu_download_and_play); // Download and play
				addContextMenuItem(menu, 12, R.string.audio_context_menu_download); // Download
			}

			if (isQueuedOrDownloading(getCurrentUri())) {
				addContextMenuItem(menu, 13, R.string.audio_context_menu_cancel_download); // Cancel download
			}

			String fileUri = getCurrentUri();
			boolean isStreamable = false;

			if (audioCacheService != null) {
				CacheItem.Status cacheState = audioCacheService.getStatus(fileUri);

				// Streaming is offered for any cache status except these five, so NONE, QUEUED,
				// CANCELLED, ERROR or STOPPED all allow it.
				isStreamable = (cacheState != CacheItem.Status.STREAMING && cacheState != CacheItem.Status.DOWNLOADING
						&& cacheState != CacheItem.Status.DOWNLOADED && cacheState != CacheItem.Status.PLAYING
						&& cacheState != CacheItem.Status.PAUSED);
			}

			if (isStreamable) {
				addContextMenuItem(menu, 14, R.string.audio_context_menu_stream); // Stream
			}

			if (isPlayingCurrentTrack() && audioService.isPlaying()) {
				addContextMenuItem(menu, 16, R.string.audio_context_menu_pause); // Pause
			}

			if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
				addContextMenuItem(menu, 17, R.string.audio_context_menu_stop); // Stop
			}
		} else {
			if (audioService != null) {
				// Play is offered when the player is on another track, or on this one but not
				// playing.
				if (!isPlayingCurrentTrack() || (isPlayingCurrentTrack() && !audioService.isPlaying())) {
					addContextMenuItem(menu, 15, R.string.audio_context_menu_play); // Play
				}

				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addContextMenuItem(menu, 16, R.string.audio_context_menu_pause); // Pause
				}

				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addContextMenuItem(menu, 17, R.string.audio_context_menu_stop); // Stop
				}
			} else {
				// With no player bound, isPlayingCurrentTrack is false, so Play is always added
				// and the right-hand side is never evaluated.
				if (!isPlayingCurrentTrack() || (isPlayingCurrentTrack() && !audioService.isPlaying())) {
					addContextMenuItem(menu, 15, R.string.audio_context_menu_play); // Play
				}
			}
		}

		// Rewind appears only once the bar has moved past 0.
		if (seekBar != null && seekBar.getProgress() > 0) {
			addContextMenuItem(menu, 18, R.string.audio_context_menu_rewind); // Rewind
		}

		if (audioCacheService.isCached(getCurrentUri())) {
			addContextMenuItem(menu, 19, R.string.audio_context_menu_delete); // Delete
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The ids handled here are those added in onCreateContextMenu.
		switch (item.getItemId()) {
			case 12: {
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentUri(), false);
				} else {
					Intent downloadIntent = new Intent("com.mivorio.dev483435.app956420.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev483435.app956420.extra.FROM_URI", getCurrentUri());
					downloadIntent.putExtra("com.mivorio.dev483435.app956420.extra.AUTOPLAY", false);

					startService(downloadIntent);
				}

				return true;
			}
			case 13: {
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUri());
				}

				return true;
			}
			case 18: {
				if (isServiceOnPlaylist()) {
					audioService.seekTo(0);

					if (audioCacheService != null && playlist != null) {
						AudioItem trackItem = playlist.getCurrentItem();

						if (trackItem != null) {
							audioCacheService.setPosition(trackItem.uri, 0);
						}
					}

					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}

				return true;
			}
			case 17: {
				if (isServiceOnPlaylist()) {
					Intent intent = new Intent("com.mivorio.dev483435.app956420.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}

				return true;
			}
			// Pause acts only when the player is positioned on the shown track.
			case 16: {
				if (isPlayingCurrentTrack()) {
					pausePlayback();
				}

				return true;
			}
			case 15: {
				playTrack(playMode);
				return true;
			}
			// Stream forces PlayMode.STREAM regardless of the stored preference.
			case 14: {
				playTrack(PlayMode.STREAM);
				return true;
			}
			// Download-and-play builds a PendingIntent with a fresh request code from
			// RequestCodeGenerator; PendingIntents that differ only in extras are treated as the
			// same, so a distinct code keeps each download's intent separate. The same intent also
			// goes as AUTOPLAY_INTENT when the service is not bound.
			case 11: {
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);

					if (trackItem != null) {
						int uniqueId = RequestCodeGenerator.next();
						PendingIntent onDownloadClick = Podcast_1605781947_39bc68503a.createPendingIntent(this, playlist, trackIndex, trackItem.title, uniqueId);

						if (audioCacheService != null) {
							audioCacheService.download(getCurrentUri(), false, true, onDownloadClick);
						} else {
							Intent downloadIntent = new Intent("com.mivorio.dev483435.app956420.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev483435.app956420.extra.FROM_URI", getCurrentUri());
							downloadIntent.putExtra("com.mivorio.dev483435.app956420.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev483435.app956420.extra.AUTOPLAY_INTENT", onDownloadClick);

							startService(downloadIntent);
						}
					}
				}

				return true;
			}
			case 19: {
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentUri());
				} else {
					Intent deleteIntent = new Intent("com.mivorio.dev483435.app956420.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev483435.app956420.extra.FROM_URI", getCurrentUri());

					startService(deleteIntent);
				}

				return true;
			}
			default: {
				return super.onContextItemSelected(item);
			}
		}
	}

	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = findViewById(R.id.seekbar);
		}

		return seekBar;
	}
	
	private boolean isServiceOnPlaylist() {
		// True only when both sides exist and the service's playlist is the same playlist as the
		// shown one.
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	private boolean isOnCurrentTrack() {
		// Compares the playlist's own current index, not the service's trackIndex.
		return (playlist != null && (playlist.getCurrentIndex() == trackIndex));
	}

	private boolean isPlayingCurrentTrack() {
		// True whenever the service holds this playlist and sits on the shown index, whether
		// playing, paused or stopped; callers check isPlaying or isPaused themselves.
		return (audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.trackIndex == trackIndex);
	}

	/**
	 * Downloadable means any status other than these four; for example NONE, CANCELLED, ERROR,
	 * PAUSED or STREAMING qualify. It returns false while the cache service is unbound.
	 */
	private boolean isDownloadable(String fileUri) {
		if (audioCacheService == null) { return false; }

		CacheItem.Status cacheState = audioCacheService.getStatus(fileUri);

		return (cacheState != CacheItem.Status.QUEUED && cacheState != CacheItem.Status.DOWNLOADING
				&& cacheState != CacheItem.Status.DOWNLOADED && cacheState != CacheItem.Status.PLAYING);
	}

	private boolean isDownloading(String fileUri) {
		if (audioCacheService == null) { return false; }

		CacheItem.Status cacheState = audioCacheService.getStatus(fileUri);

		return (cacheState == CacheItem.Status.DOWNLOADING);
	}

	private boolean isQueuedOrDownloading(String fileUri) {
		if (audioCacheService == null) { return false; }

		CacheItem.Status cacheState = audioCacheService.getStatus(fileUri);

		return (cacheState == CacheItem.Status.QUEUED || cacheState == CacheItem.Status.DOWNLOADING);
	}
	
	/**
	 * The cache status is set to PAUSED before the PAUSE intent goes out, so the stored status
	 * reflects the pause before the service broadcasts its new state.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null) {
			boolean isServiceOnCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist())
					&& audioService.trackIndex == trackIndex);

			if (isServiceOnCurrentTrack) {
				if (audioCacheService != null) {
					audioCacheService.setStatus(getCurrentUri(), CacheItem.Status.PAUSED);
				}

				Intent pauseIntent = new Intent("com.mivorio.dev483435.app956420.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(pauseIntent);
			}
		}
	}

	/**
	 * The bar's range is set in milliseconds, so its progress is a millisecond position; 0 is
	 * returned when no bar is found.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}

		return 0;
	}

	/**
	 * The service gets this playlist first. Local and resource items play from the bar position.
	 * Remote items that are not live streams play from the cache when cached; otherwise they
	 * stream in STREAM mode, or in the other mode are downloaded with autoplay when downloadable
	 * and external storage is available. Each play path stores the start position in the cache and
	 * then starts and binds the service.
	 */
	private void playTrack(PlayMode playMode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setActive(true);
			}

			AudioItem trackItem = playlist.getItem(trackIndex);
			if (trackItem != null) {
				if (trackItem.isLocal() || trackItem.isResource()) {
					Intent intent = new Intent("com.mivorio.dev483435.app956420.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev483435.app956420.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev483435.app956420.extra.PLAYER_TYPE", 2);

					int seekPosition = getSeekPosition();

					intent.putExtra("com.mivorio.dev483435.app956420.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null) {
						audioCacheService.setPosition(trackItem.uri, seekPosition);
					}

					showCacheState(CacheItem.Status.PLAYING);
					startPlayerService(intent);
				} else {
					if (!trackItem.isLiveStream() && trackItem.isRemote()) {
						if (audioCacheService != null) {
							if (audioCacheService.isCached(trackItem.uri)) {
								Intent intent = new Intent("com.mivorio.dev483435.app956420.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev483435.app956420.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev483435.app956420.extra.PLAYER_TYPE", 2);

								int seekPosition = getSeekPosition();

								intent.putExtra("com.mivorio.dev483435.app956420.extra.SEEK_TO", seekPosition);
								audioCacheService.setPosition(trackItem.uri, seekPosition);

								// The label stays STREAMING if the player is already streaming
								// this URI, even though a cached copy now exists.
								if (audioService != null && audioService.getCurrentItem() != null && isCurrentUri(audioService.getCurrentItem().uri)
										&& audioService.isStreaming()) {
									showCacheState(CacheItem.Status.STREAMING);
								} else {
									showCacheState(CacheItem.Status.PLAYING);
								}

								startPlayerService(intent);
							} else if (playMode == PlayMode.STREAM) {
								Intent intent = new Intent("com.mivorio.dev483435.app956420.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev483435.app956420.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev483435.app956420.extra.PLAYER_TYPE", 2);

								int seekPosition = getSeekPosition();

								intent.putExtra("com.mivorio.dev483435.app956420.extra.SEEK_TO", seekPosition);
								audioCacheService.setPosition(trackItem.uri, seekPosition);

								// Conversely, a player already playing the cached file of this URI
								// keeps the PLAYING label in stream mode.
								if (audioService != null && audioService.getCurrentItem() != null && isCurrentUri(audioService.getCurrentItem().uri)
										&& audioService.isPlayingCachedFile()) {
									showCacheState(CacheItem.Status.PLAYING);
								} else {
									showCacheState(CacheItem.Status.STREAMING);
								}

								startPlayerService(intent);
							} else {
								if (isDownloadable(trackItem.uri)) {
									String uri = trackItem.uri;

									if (uri != null && uri.length() > 0) {
										if (StorageUtils.isExternalStorageAvailable()) {
											// The position is saved before downloading so autoplay
											// can resume where the bar shows.
											audioCacheService.setPosition(trackItem.uri, getSeekPosition());

											if (!audioCacheService.download(uri, true)) {
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											}
										} else {
											Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						} else {
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex; broadcast
	 * handlers rely on this by rejecting empty URIs.
	 */
	private String getCurrentUri() {
		String fileUri = "";

		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				fileUri = item.uri;
			}
		}

		return fileUri;
	}

	private boolean isCurrentUri(String uri) {
		return (uri != null && uri.length() > 0
				&& uri.equals(getCurrentUri()));
	}

	/**
	 * STOPPED and READY blank the status text; every other status shows its own label.
	 */
	private void showCacheState(CacheItem.Status cacheState) {
		if (statusText == null) {
			statusText = findViewById(R.id.status_text);
		}

		if (statusText != null) {
			if (cacheState == CacheItem.Status.STOPPED || cacheState == CacheItem.Status.READY) {
				statusText.setText("");
			} else {
				statusText.setText(cacheState.getLabel(this));
			}
		}
	}

	/**
	 * NONE when the cache service is unbound.
	 */
	private CacheItem.Status getCacheState(String uri) {
		CacheItem.Status cacheState = CacheItem.Status.NONE;

		if (audioCacheService != null) {
			cacheState = audioCacheService.getStatus(uri);
		}

		return cacheState;
	}

	/**
	 * Falls back only when the cache has no status: DOWNLOADED with fallback PLAYING gives
	 * DOWNLOADED, while NONE gives PLAYING.
	 */
	private CacheItem.Status resolveCacheState(String fileUri, CacheItem.Status fallbackState) {
		CacheItem.Status cacheStateForTrack = getCacheState(fileUri);

		return (cacheStateForTrack != CacheItem.Status.NONE) ? cacheStateForTrack : fallbackState;
	}

	/**
	 * The parameter shadows the field, hence the explicit this.
	 */
	private void setStatusText(String statusText) {
		if (this.statusText == null) {
			this.statusText = findViewById(R.id.status_text);
		}

		if (this.statusText != null) {
			this.statusText.setText(statusText);
		}
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = findViewById(R.id.download_progress);
		}

		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * An index with no item is ignored entirely, so trackIndex only ever points at a real item.
	 * The date becomes a relative span with minute resolution, and a date DateParser cannot parse
	 * is shown as given.
	 */
	private void showTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);

			if (item != null) {
				trackIndex = index;

				String title = item.title;
				String description = item.description;

				String dateText = "";
				if (item.date != null && item.date.length() > 0) {
					Date pubDate = DateParser.parse(item.date);
					Date now = new Date();

					if (pubDate != null) {
						dateText = DateUtils.getRelativeTimeSpanString(
								pubDate.getTime(),
								now.getTime(),
								DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						dateText = item.date;
					}
				}

				TextView titleText = findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}

				TextView trackText = findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// Indexes are zero-based, so index 0 in a 12-item playlist gives x_of_y with 1
					// and 12.
					String trackNumberText = getString(R.string.x_of_y, (trackIndex + 1), playlist.size());
					if (trackText != null) {
						trackText.setText(trackNumberText);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}

				TextView dateTextView = findViewById(R.id.date_text);
				if (dateText == null || dateText.length() <= 0) {
					if (dateTextView != null) {
						dateTextView.setVisibility(View.GONE);
					}
				} else {
					if (dateTextView != null) {
						dateTextView.setText(dateText);
						dateTextView.setVisibility(View.VISIBLE);
					}
				}

				TextView descriptionText = findViewById(R.id.description_text);
				if (descriptionText != null) {
					if (description != null) {
						descriptionText.setText(description);
					} else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}

				String artist = (item.artist != null) ? item.artist : "";
				TextView artistLabel = findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = findViewById(R.id.artist_text);

				if (artist.length() > 0) {
					if (artistLabel != null) { artistLabel.setVisibility(View.VISIBLE); }
					if (artistLine != null) { artistLine.setVisibility(View.VISIBLE); }
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistLabel != null) { artistLabel.setVisibility(View.GONE); }
					if (artistLine != null) { artistLine.setVisibility(View.GONE); }
					if (artistText != null) { artistText.setVisibility(View.GONE); }
				}

				updateCacheState(item.uri);

				CacheItem.Status cacheState = getCacheState(item.uri);

				// The download bar stays visible only while this URI is still downloading.
				if (cacheState != CacheItem.Status.DOWNLOADING) {
					hideDownloadProgress();
				}

				restoreSavedProgress(item.uri);
				
				// Durations are in seconds and the bar works in milliseconds: 90 gives a maximum
				// of 90000. The int product overflows for durations above 2147483 seconds.
				if (item.duration > 0) {
					setTotalTimeText(FormatUtils.formatSeconds(item.duration));

					if (getSeekBar() != null) {
						seekBar.setMax((item.duration * 1000));
					}
				}

				// Menu items are refreshed before syncPlayerState applies the player's state to
				// the new track.
				updateGotoMenuItem();

				updateDownloadMenuItems();
				syncPlayerState();
			}
		}
	}

	/**
	 * The menu is invalidated only when visibility actually changes, so frequent state broadcasts
	 * do not rebuild it each time.
	 */
	private void updateGotoMenuItem() {
		if (gotoCurrentTrackItem != null) {
			boolean isVisible = gotoCurrentTrackItem.isVisible();
			boolean showMenuItem = (audioService != null && trackIndex != -1 &&
					isServiceOnPlaylist() && !isOnCurrentTrack());

			if (isVisible != showMenuItem) {
				gotoCurrentTrackItem.setVisible(showMenuItem);
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Applies the same visibility rules as onPrepareOptionsMenu, except that cancel follows
	 * isDownloading here, and compares against current visibility so the menu is invalidated at
	 * most once per call.
	 */
	private void updateDownloadMenuItems() {
		boolean needsRefresh = false;

		if (audioCacheService != null && playlist != null) {
			String fileUri = getCurrentUri();

			AudioItem trackItem = playlist.getItem(trackIndex);

			boolean isRemoteNotCached = trackItem != null && trackItem.isRemote()
					&& !audioCacheService.isCached(fileUri);

			if (downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				boolean shouldBeVisible = (isRemoteNotCached && isDownloadable(fileUri));

				if (isVisible != shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					needsRefresh = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = (isRemoteNotCached && isDownloading(fileUri));

				if (isVisible != shouldBeVisible) {
					cancelDownloadItem.setVisible(shouldBeVisible);
					needsRefresh = true;
				}
			}

			if (deleteItem != null) {
				boolean isVisible = deleteItem.isVisible();
				boolean shouldBeVisible = (trackItem != null && trackItem.isRemote() && audioCacheService.isCached(getCurrentUri()));

				if (isVisible != shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					needsRefresh = true;
				}
			}
		} else {
			if (downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				boolean shouldBeVisible = false;

				if (isVisible != shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					needsRefresh = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = false;

				if (isVisible != shouldBeVisible) {
					cancelDownloadItem.setVisible(shouldBeVisible);
					needsRefresh = true;
				}
			}

			if (deleteItem != null) {
				boolean isVisible = deleteItem.isVisible();
				boolean shouldBeVisible = false;

				if (isVisible != shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					needsRefresh = true;
				}
			}
		}

		if (needsRefresh) {
			supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * Uses the same state-to-view mapping as the STATE_CHANGED handler, but reads the state from
	 * the bound service directly, without the playlist and item checks.
	 */
	private void syncPlayerState() {
		if (audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());

			AudioService.PlayerState playerState = audioService.getState();
			if (playerState == AudioService.PlayerState.Playing) {
				refreshPlaybackUi();
				stopBlink();
				showCacheState(resolveCacheState(getCurrentUri(), CacheItem.Status.PLAYING));
			} else if (playerState == AudioService.PlayerState.Paused) {
				startBlink();
				showCacheState(CacheItem.Status.PAUSED);
			} else if (playerState == AudioService.PlayerState.Stopped) {
				resetProgress();
				stopBlink();
				showCacheState(resolveCacheState(getCurrentUri(), CacheItem.Status.STOPPED));
			} else if (playerState == AudioService.PlayerState.Preparing) {
				stopBlink();

				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);

					if (trackItem != null && trackItem.isRemote()) {
						if (audioCacheService == null || !audioCacheService.isCached(trackItem.uri)) {
							setStatusText(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}

	
	/**
	 * Reconciles playlists on connect. An empty service gets this playlist; the same playlist
	 * makes the activity adopt the service's instance; a different one replaces the service's only
	 * if it is not preparing, playing or paused, which leaves active playback alone. With no
	 * playlist here, the service's list is adopted when its player type is 2 and its activity
	 * class name or playlist id matches this class.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder exposes the service through serviceReference; a null result leaves
			// serviceBound false.
			ServiceBinder binder = (ServiceBinder) service;
			audioService = (AudioService) binder.serviceReference.get();

			if (audioService == null) {
				return;
			}

			serviceBound = true;
			refreshPlaybackUi();

			if (playlist != null) {
				Playlist serviceList = audioService.getPlaylist();

				if (serviceList == null || serviceList.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				} else if (playlist.isSamePlaylist(serviceList)) {
					playlist = serviceList;
				} else {
					if (serviceList.state != AudioService.PlayerState.Preparing && serviceList.state != AudioService.PlayerState.Playing &&
						serviceList.state != AudioService.PlayerState.Paused) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				}

				supportInvalidateOptionsMenu();
				
				// If the service is paused on the shown track, the time text starts blinking to
				// match.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex &&
						audioService.state == AudioService.PlayerState.Paused) {
					AudioItem trackItem = playlist.getCurrentItem();
					if (trackItem != null && trackItem.isSameItem(audioService.getCurrentItem())) {
						startBlink();
					}
				}
			} else {
				Playlist serviceList = audioService.getPlaylist();

				if (serviceList != null && serviceList.size() > 0 && audioService.getPlayerType() == 2) {
					String activityClassName = getClass().getName();

					if (activityClassName.equals(serviceList.activityClassName) || activityClassName.contains(serviceList.playlistId)) {
						playlist = serviceList;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			serviceBound = false;
			audioService = null;
		}
	};
	
	private void updateCacheState(String fileUri) {
		if (audioCacheService != null) {
			CacheItem.Status cacheState = audioCacheService.getStatus(fileUri);
			showCacheState(cacheState);
		}
	}

	/**
	 * Only positive saved positions move the bar; 0 leaves it where it is.
	 */
	private void restoreSavedProgress(String fileUri) {
		if (audioCacheService != null) {
			int cachedPosition = audioCacheService.getPosition(fileUri);

			if (cachedPosition > 0 && getSeekBar() != null) {
				seekBar.setProgress(cachedPosition);
				setCurrentTimeText(FormatUtils.formatMillis(cachedPosition));
			}
		}
	}

	private void resetProgress() {
		if (seekBar == null) {
			seekBar = findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTimeText("0:00");
	}
	
	/**
	 * Always looks the seek bar up again. If the service is prepared on the shown track, duration
	 * and position come from the player and progressUpdater starts one second later while playing;
	 * otherwise the bar shows the cached position for the track.
	 */
	private void refreshPlaybackUi() {
		seekBar = findViewById(R.id.seekbar);

		if (seekBar != null && audioService != null) {
			boolean isServicePlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			boolean isServiceTrack = isServicePlaylist && audioService.trackIndex == trackIndex;

			if (audioService.isPrepared() && isServiceTrack) {
				seekBar.setMax(audioService.getDuration());

				int seekPosition = audioService.getCurrentPosition();

				if (seekPosition > 0) {
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(FormatUtils.formatMillis(seekPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}

				int totalTime = audioService.getDuration();

				if (totalTime > 0) {
					setTotalTimeText(FormatUtils.formatMillis(totalTime));
				} else {
					setTotalTimeText("0:00");
				}

				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem trackItem = null;
				if (playlist != null) {
					trackItem = playlist.getItem(trackIndex);
				}

				if (audioCacheService != null && trackItem != null) {
					int cachedPosition = audioCacheService.getPosition(trackItem.uri);

					if (cachedPosition > 0) {
						seekBar.setProgress(cachedPosition);
						setCurrentTimeText(FormatUtils.formatMillis(cachedPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}

			// The listener is replaced on every call. A user drag seeks the player only when it is
			// on the shown track, but the position is always stored in the cache so a later play
			// starts there.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (!fromUser || audioService == null) {
						return;
					}

					boolean isServicePlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
					boolean isServiceTrack = isServicePlaylist && audioService.trackIndex == trackIndex;

					if (isServiceTrack) {
						audioService.seekTo(progress);
					}

					setCurrentTimeText(FormatUtils.formatMillis(progress));

					if (audioCacheService != null) {
						audioCacheService.setPosition(getCurrentUri(), progress);
					}
				}

				public void onStartTrackingTouch(SeekBar bar) {
				}

				public void onStopTrackingTouch(SeekBar bar) {
				}
			});

			updatePlayPauseButtons(audioService.isPlaying() && isServiceTrack);
		}
	}

	
	/**
	 * Loads the queue and cache files, then shows the shown track's status. Saved progress is
	 * restored only when the player is not on this track, so a live position from the player is
	 * not overwritten.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioCacheService = (AudioCacheService) binder.serviceReference.get();
			cacheServiceBound = true;

			if (audioCacheService != null) {
				audioCacheService.loadQueue("audio_cache.dat");
				audioCacheService.loadCache("Podcast_1605781947_39bc68503a_cache.dat");

				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);

					if (trackItem != null) {
						updateCacheState(trackItem.uri);
						
						if (audioService != null) {
							boolean isServiceTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) &&
									audioService.trackIndex == trackIndex);

							if (!isServiceTrack) {
								restoreSavedProgress(trackItem.uri);
							}
						} else {
							restoreSavedProgress(trackItem.uri);
						}
					}

					updateDownloadMenuItems();
				}
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			cacheServiceBound = false;
			audioCacheService = null;
		}
	};

	
	/**
	 * Each tick toggles the current-time text; BlinkTimer decides the timing, and ticks with no
	 * time view found do nothing.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeText != null) {
				if (blinkVisible) {
					currentTimeText.setVisibility(View.VISIBLE);
				} else {
					currentTimeText.setVisibility(View.INVISIBLE);
				}

				blinkVisible = !blinkVisible;
			}
		}
	});


	/**
	 * Reschedules itself every 1000 ms while the player is playing, and stops once it is not. The
	 * bar is only moved when the player is on the shown track, but the chain keeps running while
	 * any track plays.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar != null && audioService != null) {
				if (audioService.isPlaying() || audioService.isPaused()) {
					boolean isServicePlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
					boolean isServiceTrack = isServicePlaylist && audioService.trackIndex == trackIndex;

					if (isServiceTrack) {
						int seekPosition = audioService.getCurrentPosition();

						if (seekPosition > 0) {
							seekBar.setProgress(seekPosition);
							setCurrentTimeText(FormatUtils.formatMillis(seekPosition));
						} else {
							seekBar.setProgress(0);
							setCurrentTimeText("0:00");
						}
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};
	
	/**
	 * Exactly one of play and pause is visible, and a tap on the surrounding buttons view triggers
	 * the opposite of the current state.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = findViewById(R.id.play);
		}

		if (pauseButton == null) {
			pauseButton = findViewById(R.id.pause);
		}
		
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		
		if (buttonsView != null) {
			buttonsView.setOnClickListener((isPlaying ? pauseClickListener : playClickListener));
		}

		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	
	private void setTotalTimeText(String timeText) {
		if (totalTimeText == null) {
			totalTimeText = findViewById(R.id.time_total);
		}

		if (totalTimeText != null) {
			totalTimeText.setText(timeText);
		}
	}
	
	private void setCurrentTimeText(String timeText) {
		if (currentTimeText == null) {
			currentTimeText = findViewById(R.id.time_current);
		}

		if (currentTimeText != null) {
			currentTimeText.setText(timeText);
		}
	}
	
	/**
	 * startService keeps the player running after unbinding; the bind follows only when not yet
	 * bound, otherwise the UI refreshes at once from the bound service.
	 */
	private void startPlayerService(Intent intent) {
		startService(intent);

		if (!serviceBound) {
			serviceBindRequested = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			refreshPlaybackUi();
		}
	}
	
	private void startBlink() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Visibility is restored so the time text cannot stay hidden if the blink stopped on an
	 * invisible tick; nothing happens if the view was never found.
	 */
	private void stopBlink() {
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
}
