/*
 * Runs a radio playlist screen: it builds the playlist either directly from the station's resource
 * arrays or through the Radio255698_PlaylistManager service, binds to AudioService to play it, and
 * keeps the controls, title and elapsed time in step through local broadcasts the service sends.
 * Playback state is shared with the service by handing it the same Playlist object, and
 * isPlaybackActive gates most UI updates on that match. A row's context menu leads to track-info
 * loaders, a share intent, or a two-step permission flow (system write settings, then external
 * storage) before SetRingtoneService is started. List position and play state go to activity
 * preferences, dialog and title state go to the instance bundle, and CacheSyncTask reconciles
 * cache records with files on disk in the background.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Passes itself to PlaylistAdapter as the click, item-click and context-menu listener (see
 * updateAdapter), so row taps arrive in onItemClick and row menus in onCreateItemContextMenu and
 * onContextItemSelected.
 */
public class Radio255698 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener {
    /**
     * Context menu group ids. The first three also serve as pendingRequestType values and as the
     * request codes of the storage permission request, so onRequestPermissionsResult can switch on
     * the same constants; changing one value changes all three uses.
     */
    private static final int CONTEXT_GROUP_SET_RINGTONE = 1;
    private static final int CONTEXT_GROUP_SET_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_GROUP_SET_ALARM_SOUND = 3;
    private static final int CONTEXT_GROUP_SHARE = 4;
    private static final int CONTEXT_GROUP_TRACK_INFO = 6;
    /**
     * Request code for the system write-settings screen opened by requestWriteSettingsPermission;
     * onActivityResult matches it to resume the pending sound request.
     */
    private static final int INTENT_INVOKE_WRITE_SETTINGS_PERMISSION = 50;
    private static boolean enabled;
    /**
     * Shared by all instances; created in the static initializer and asked by isParentReachable
     * whether the parent screen can be reached.
     */
    private static AndromoActivity.ParentChecker parentChecker;
    /**
     * Last text given to setTrackTitle; saved as StatusText in the bundle and reapplied in
     * onCreate, and compared with the no_track string to decide whether a stop should blank the
     * title.
     */
    private String statusText;
    private int toolbarSwatchColor;

    /**
     * Builds the analytics event key by lowercasing the activity type and adding a suffix, giving
     * radio_event.
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Bound AudioService instance, set from the binder in playlistServiceConnection and nulled in
     * onDestroy; disconnection only clears serviceBound, so callers guard this field with a null
     * check or with isPlaybackActive rather than relying on the flag.
     */
    private AudioService audioService;
    /**
     * Local broadcast receivers registered in onStart and unregistered and nulled in onStop; the
     * null check in onStart keeps each from being registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Views found lazily by id and cached. onStop clears trackTitleView and seekBar, and
     * playTrackAt clears trackTitleView, which makes refreshPlaybackUi set the title again, since
     * it only does so when that cache is empty.
     */
    private TextView trackTitleView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Content view of dialog 2, kept so onPrepareDialog can fill its sections and
     * onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;
    /**
     * Track info dialog content: written by setTrackInfo, drawn by onPrepareDialog for dialog 2,
     * and carried across recreation through the TrackInfo bundle keys. The scroll offset is reset
     * to 0 for each new item and reapplied after layout.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoShoutcast;
    String trackInfoYear;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched while progress dialog 3 is up; saved as
     * GettingTrackInfo so a recreated activity restarts the fetch, and cleared by showTrackInfo,
     * by cancelling that dialog and by onDestroy.
     */
    AudioItem pendingTrackItem;
    /**
     * Running loader behind the progress dialog; cancelled with interruption when that dialog is
     * cancelled or the activity is destroyed.
     */
    TrackInfoLoader pendingTask;
    /**
     * Stream address compared by isNewBadHtml; when it equals a live item's address,
     * onPrepareDialog skips the metadata fetch and shows the item with empty listener stats.
     * Volatile so a write from a worker thread is seen by the main thread.
     */
    volatile String lastBadHtml;
    /**
     * Whether the options menu keeps the refresh item; set from playlistExpandable in onCreate and
     * saved in the bundle.
     */
    private boolean needRefreshAction;
    /**
     * Set when a spinner is asked for before refreshMenuItem exists; onCreateOptionsMenu then
     * starts it, and it is saved in the bundle so the request survives recreation.
     */
    private boolean progressWhenReady;
    /**
     * Whether the track resources go through the playlist manager rather than being built in
     * place; decides the load path in onCreate, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    protected RecyclerView playlistRecycler;
    protected LinearLayoutManager playlistLayoutManager;
    /**
     * Playlist shown in the list. When it isSameAs the service's playlist, playback counts as
     * active for this screen and the service broadcasts drive the UI.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private AudioCacheListener pendingLoader;
    /**
     * Background cache reconciliation; cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Request type and list position waiting on a permission step, with -1 meaning none. They
     * survive the rationale dialog, the system settings screen and the permission prompt, and are
     * reset to -1 on refusal, cancel or completion.
     */
    private int pendingRequestType;
    private int pendingItemId;
    /**
     * True on a fresh launch that did not come from a notification; the first track then starts
     * once both playlist and service are available, in updateAdapter or onServiceConnected,
     * whichever sees both first.
     */
    private boolean autoPlayPending;
    /**
     * Set while the activity hands out a non-configuration instance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * Local broadcast manager used to register and unregister the three receivers.
     */
    private LocalBroadcastManager localBroadcaster;
    /**
     * True while dialog 2 is open; cleared by its OK button or cancel, saved in the bundle, and
     * used in onCreate to load the playlist with a zero max age.
     */
    boolean showingTrackInfo;
    /**
     * Refresh action item, present only when needRefreshAction kept it in the menu; expanding its
     * action view shows the spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 when absent; it takes
     * precedence over autoPlayPending and is reset to -1 once used.
     */
    private int pendingAutoPlayTrack;
    /**
     * Resource id of the app title, filled in onCreate when still -1 and used for the fallback
     * share text.
     */
    int stationId;
    /**
     * Bound cache service, set by cacheServiceConnection; download and delete actions fall back to
     * starting AudioCacheService by intent when it is null.
     */
    private AudioCacheService audioCacheService;
    /**
     * Playback mode read from PodcastPreferences on each onStart.
     */
    private PlaybackMode playerMode;
    /**
     * Single toast reused so a new message replaces the shown text instead of queuing another
     * toast.
     */
    private Toast statusToast;
    /**
     * Icon and secondary colors, replaced in applyToolbarTheme from the toolbar theme or from the
     * swatch callback.
     */
    private int iconColor;
    private int tintColor;
    /**
     * serviceBound is true from connection until onStop; serviceBindingPending marks a bindService
     * call not yet connected. onStart binds only when both are false, and onStop unbinds when
     * either is true, so a bind issued just before stopping is still released.
     */
    private boolean serviceBound;
    private boolean serviceBindingPending;
    private boolean cacheServiceBound;
    private boolean shareEnabled;
    private boolean shareMenuVisible;
    private boolean ringtoneEnabled;
    private boolean notificationSoundEnabled;
    private boolean alarmSoundEnabled;
    /**
     * Visibility the blink runnable applies next; flipped on each tick.
     */
    private boolean timeBlinkState;
    /**
     * Created in the constructor, so it posts to the thread that built the activity, which the
     * framework does on the main thread; track info results are posted through it before they
     * touch dialogs.
     */
    private final Handler handler;
    /**
     * Display rotation captured in onCreate, -1 until then.
     */
    private int displayRotation;
    private ServiceConnection playlistServiceConnection;
    private ServiceConnection cacheServiceConnection;
    /**
     * Timer that toggles the elapsed time view while paused, and the ticker that refreshes the
     * elapsed time every second while playing.
     */
    private BlinkTimer blinkTimer;
    private Runnable progressTicker;

    /**
     * Starts in streaming mode with sharing on and the ringtone, notification and alarm actions
     * off; pendingRequestType, pendingItemId, displayRotation, pendingAutoPlayTrack and stationId
     * start at -1, meaning not set.
     */
    public Radio255698() {
        this.playerMode = PlaybackMode.STREAM;
        this.shareEnabled = true;
        this.pendingRequestType = -1;
        this.pendingItemId = -1;
        this.handler = new Handler();
        this.displayRotation = -1;
        this.pendingAutoPlayTrack = -1;
        this.ringtoneEnabled = false;
        this.notificationSoundEnabled = false;
        this.alarmSoundEnabled = false;
        this.stationId = -1;
        this.shareMenuVisible = true;
        this.serviceBound = false;
        this.serviceBindingPending = false;
        this.iconColor = -536870913;
        this.tintColor = -536870913;
        this.timeBlinkState = false;
        this.statusToast = null;
        // Audio binding callback. On connect it syncs the playlist in both directions and starts
        // any pending autoplay, which is why onCreate and updateAdapter can leave autoplay waiting
        // while the service is not yet bound.
        this.playlistServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                // Reads the service through the reference the binder carries; later null checks
                // cover that reference being empty.
                Radio255698.this.audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
                Radio255698.this.serviceBound = true;
                Radio255698.this.refreshPlaybackUi();
                // Resumes the blinking time display if the service is paused on this screen's
                // playlist.
                if (Radio255698.this.audioService != null && Radio255698.this.isPlaybackActive() && Radio255698.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                    Radio255698.this.startTimeBlink();
                }
                // A service with no or an empty playlist gets ours; a service already holding an
                // equal playlist keeps its instance and this screen adopts it, so index and state
                // changes made by the service show up here. A service holding some other playlist
                // is left untouched.
                if (Radio255698.this.playlist != null && Radio255698.this.audioService != null) {
                    final Playlist servicePlaylist = Radio255698.this.audioService.getPlaylist();
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        Radio255698.this.audioService.setPlaylist(Radio255698.this.playlist);
                        Radio255698.this.audioService.playerType = 3;
                        Radio255698.this.audioService.setCacheMode(isCacheEnabled());
                    } else if (Radio255698.this.playlist.isSameAs(servicePlaylist)) {
                        Radio255698.this.playlist = servicePlaylist;
                        Radio255698.this.audioService.playerType = 3;
                        Radio255698.this.audioService.setCacheMode(isCacheEnabled());
                        // Points the list at the adopted instance so rows reflect the service's
                        // current index.
                        final PlaylistAdapter adapter = (PlaylistAdapter) Radio255698.this.playlistRecycler.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                    // A track requested by the launch intent wins over plain autoplay; both flags
                    // are cleared after playing so a later reconnect does not restart playback.
                    if (Radio255698.this.pendingAutoPlayTrack >= 0) {
                        Radio255698.this.playTrackAt(Radio255698.this.pendingAutoPlayTrack);
                        Radio255698.this.pendingAutoPlayTrack = -1;
                        Radio255698.this.autoPlayPending = false;
                    } else if (Radio255698.this.autoPlayPending) {
                        Radio255698.this.playTrackAt(0);
                        Radio255698.this.autoPlayPending = false;
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
                // Only the flag is cleared; audioService keeps its last value.
                Radio255698.this.serviceBound = false;
            }
        };
        // Cache binding callback: makes audio_cache.dat the service's current file, then merges
        // this screen's cache file into it.
        this.cacheServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                Radio255698.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
                Radio255698.this.cacheServiceBound = true;
                Radio255698.this.audioCacheService.switchCurrentFile("audio_cache.dat");
                Radio255698.this.audioCacheService.loadAndMerge("Radio255698_cache.dat");
            }

            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
                Radio255698.this.cacheServiceBound = false;
                Radio255698.this.pendingLoader = null;
            }
        };
        // Each tick applies the stored visibility and then flips it, so the time view alternates:
        // starting from false, the first tick hides it and the second shows it again.
        this.blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                if (Radio255698.this.currentTimeView != null) {
                    Radio255698.this.currentTimeView.setVisibility(Radio255698.this.timeBlinkState ? View.VISIBLE : View.INVISIBLE);
                    Radio255698.this.timeBlinkState = !Radio255698.this.timeBlinkState;
                }
            }
        });
        // Refreshes the seek bar and elapsed time from the service and reposts itself after 1000
        // ms while the service is playing; once playback stops it is not rescheduled. A position
        // of -1 means none and the label shows 0:00.
        this.progressTicker = new Runnable() {
            @Override
            public final void run() {
                if (Radio255698.this.audioService != null) {
                    if (Radio255698.this.seekBar != null) {
                        final int position = Radio255698.this.audioService.getCurrentPosition();
                        if (position != -1) {
                            Radio255698.this.seekBar.setProgress(position);
                            Radio255698.this.setCurrentTimeText(TimeFormatter.formatTime(position));
                        }
                        else {
                            Radio255698.this.seekBar.setProgress(position);
                            Radio255698.this.setCurrentTimeText("0:00");
                        }
                        if (Radio255698.this.audioService.isPlaying()) {
                            Radio255698.this.seekBar.postDelayed(Radio255698.this.progressTicker, 1000L);
                            return;
                        }
                        return;
                    }
                    else {
                        // Without a seek bar only the label is updated, and the next tick is
                        // posted on the time view.
                        final int position = Radio255698.this.audioService.getCurrentPosition();
                        if (position != -1) {
                            Radio255698.this.setCurrentTimeText(TimeFormatter.formatTime(position));
                        }
                        else {
                            Radio255698.this.setCurrentTimeText("0:00");
                        }
                        if (Radio255698.this.audioService.isPlaying()) {
                            Radio255698.this.currentTimeView.postDelayed(Radio255698.this.progressTicker, 1000L);
                        }
                    }
                }
            }
        };
    }

    /**
     * Builds share text for an item from its title and any artist, album and year, appends the
     * shareable address, and wraps the result in the listening_to string. Example: title News,
     * artist Ann, year 1999 gives News (Ann, 1999); album Live and year 1999 without an artist
     * gives News (Live, 1999). With no title the bare address is used, and with neither the format
     * string gets an empty argument.
     */
    private String getNowPlayingText(final AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                final String artist = item.artist;
                final String album = item.album;
                final String year = item.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // The parenthesized part is added only when at least one detail exists, so a bare
                // title stays unchanged.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    }
                    else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // A separating space is added only when the title is non-empty, giving for example
                // News (Ann) followed by a space and the address.
                text = item.hasShareableUri() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            }
            else {
                final String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return this.getString(R.string.listening_to, text);
    }

    /**
     * Second step of the sound flow, reached once write-settings access is confirmed. The request
     * type and position are stored first so the permission callback can finish the job; with
     * storage permission already granted, the type is mapped to a sound type (1 to 1, 2 to 2, 3 to
     * 4) and applied at once.
     */
    private void checkPermissionAndSave(final int pendingRequestType, final int position) {
        int soundType;
        this.pendingRequestType = pendingRequestType;
        this.pendingItemId = position;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the confirm dialog asks first: OK requests the permission
            // with the request type as request code, while Cancel or back clears the pending
            // request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Radio255698.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Radio255698.this.pendingRequestType);
                                return;
                            }
                            default: {
                                Radio255698.this.pendingRequestType = -1;
                                Radio255698.this.pendingItemId = -1;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Radio255698.this.pendingRequestType = -1;
                        Radio255698.this.pendingItemId = -1;
                    }
                });
            }
            else {
                // No rationale needed, so the prompt is shown directly; onRequestPermissionsResult
                // finishes the request and clears the pending fields.
                ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRequestType);
            }
        }
        else {
            // Request type 3 maps to sound type 4, the value setAsSound and getSoundTypeName use
            // for the alarm sound.
            switch (pendingRequestType) {
                case 1:
                    soundType = 1;
                    this.setAsSound(position, soundType);
                    break;
                case 2:
                    soundType = 2;
                    this.setAsSound(position, soundType);
                    break;
                case 3:
                    soundType = 4;
                    this.setAsSound(position, soundType);
                    break;
            }
            // Cleared in this branch only, since the permission branches still wait on a callback
            // that needs these values.
            this.pendingRequestType = -1;
            this.pendingItemId = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist JSON, passing the max age in
     * milliseconds; the result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
     * handled by PlaylistManagerReceiver.
     */
    private void startPlaylistLoad(final long maxAgeMillis) {
        final Intent intent = new Intent("net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.action.LOAD", null, this, Radio255698_PlaylistManager.class);
        intent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILENAME", "Radio255698_playlist.json");
        intent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Shows an OK/Cancel dialog; one click listener serves both buttons, so it must test which to
     * tell them apart, and the cancel listener covers back presses and outside taps.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener dialogInterfaceOnClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dialogInterfaceOnClickListener).setNegativeButton(android.R.string.cancel, dialogInterfaceOnClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Delivers loaded track details: pending fetch state is cleared at once, and the dialog work
     * is posted to the handler so it runs on the main thread. The posted code removes progress
     * dialog 3, fills the track fields, resets the scroll offset and opens dialog 2.
     */
    void showTrackInfo(final AudioItem item, final ListenerStats stats) {
        this.pendingTask = null;
        this.pendingTrackItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Radio255698.this.removeDialog(3);
                    Radio255698.this.setTrackInfo(item, stats);
                    Radio255698.this.trackInfoScrollY = 0;
                    Radio255698.this.showingTrackInfo = true;
                    Radio255698.this.showDialog(2);
                    Radio255698.this.isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Sets the shuffle mode on both the local playlist and the service's, which may be separate
     * objects, and stores the mode name under PLAYLIST_MODE in the audio preferences; commit
     * writes synchronously. A toast is shown only for a non-empty message, so menu callers pass
     * null to stay silent.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        final SharedPreferences preferences = this.getAudioPreferences();
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Same pattern for repeat mode, going through the service's setter and storing the name under
     * REPEAT_MODE.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        final SharedPreferences preferences = this.getAudioPreferences();
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Fills the track info fields read by onPrepareDialog. Listener stats count only when they are
     * not the ListenerStats.empty() instance, compared by reference. With stats, a non-empty song
     * title goes under the item title after a blank line, and a five-line block lists online
     * status, current and unique listeners, peak, maximum and bitrate. Artist, album and year are
     * set empty, which hides those sections.
     */
    private void setTrackInfo(final AudioItem item, final ListenerStats stats) {
        String shoutcastText;
        if (stats != null && stats != ListenerStats.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            this.trackInfoTitle = stats.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + stats.getSongTitle() : item.title;
            shoutcastText = new StringBuilder()
                    .append(this.getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners, stats.peakListeners)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners, stats.maxListeners)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate, stats.bitrate)).toString();
        }
        else {
            this.trackInfoTitle = item.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * Shows pause and hides play only when playing is true and this screen's playlist is the
     * service's; otherwise play is shown and pause hidden. Buttons are looked up on first use.
     */
    private void updatePlayPauseButtons(final boolean playing) {
        final boolean showPause = playing && this.isPlaybackActive();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            this.pauseButton.setVisibility(View.GONE);
        }
    }

    // Radio controls have no seek bar.
    private static boolean hasSeekBar() {
        return false;
    }

    /**
     * True for a non-null address that differs from lastBadHtml; a null address counts as not new.
     */
    private boolean isNewBadHtml(final String url) {
        return url != null && !url.equals(this.lastBadHtml);
    }

    /**
     * True only when the cache service is bound, the name is non-empty and a file exists at the
     * path the service gives for that name.
     */
    private boolean isCachedFilePresent(final String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0 && new File(this.audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * First step of the sound flow on API 23 and later: stores the pending request and asks for
     * confirmation. OK opens the system screen for changing system settings for this package, with
     * INTENT_INVOKE_WRITE_SETTINGS_PERMISSION as request code so onActivityResult resumes; Cancel
     * or back clears the pending request.
     */
    private void requestWriteSettingsPermission(final int pendingRequestType, final int pendingItemId) {
        this.pendingRequestType = pendingRequestType;
        this.pendingItemId = pendingItemId;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:net.CyraTra.androidsouthsudannews21223"));
                        Radio255698.this.startActivityForResult(intent, INTENT_INVOKE_WRITE_SETTINGS_PERMISSION);
                        return;
                    }
                    default: {
                        Radio255698.this.pendingRequestType = -1;
                        Radio255698.this.pendingItemId = -1;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                Radio255698.this.pendingRequestType = -1;
                Radio255698.this.pendingItemId = -1;
            }
        });
    }

    /**
     * Ignores null or empty messages. The toast is created once with empty text and then given
     * each new message, so quick successive calls update one toast.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.statusToast != null) {
                this.statusToast.setText(message);
                this.statusToast.show();
            }
        }
    }

    // Hands the new playlist to the audio service, keeping the current track and player state.
    private void syncWithServicePlaylist(final Playlist newPlaylist) {
        // Nothing happens without a bound service and a new playlist. If the service's playlist
        // matches the current local one, only the state is copied before handing over; otherwise
        // the handover happens only when the service playlist isSameAs the new one, after pointing
        // the new playlist's index at the track the service is playing.
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureDefaults();
                if (!servicePlaylist.matches(this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept when it still points at the service's
                    // current item; otherwise the current item is looked up in the new playlist,
                    // first as an item and then by address. Example: the service plays a stream at
                    // index 4 but the new list has it at 2, so 2 is set; an index of -1 or out of
                    // range leaves the new playlist's index alone.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the player state so the new playlist reports the same playing or paused
                // state as the service.
                newPlaylist.state = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    // Radio tracks are always shown as live streams.
    private static boolean isStreamOnly() {
        return true;
    }

    /**
     * Looks up the time view on first use and ignores the call if the layout has none.
     */
    private void setCurrentTimeText(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Passing -1 means take the control color of the toolbar theme; if that theme attribute
     * resolves to 0, iconColor keeps its previous value. The tint becomes the theme's secondary
     * color derived from the icon color, or the icon color itself without a theme. The icon color
     * is applied to the play, pause and stop icons and to the title and time text.
     */
    private void applyToolbarTheme(int iconColor) {
        if (iconColor == -1) {
            final int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                iconColor = ThemeUtils.getControlColor(ThemeUtils.createThemedContext(this, themeResId));
                this.iconColor = iconColor;
            }
        }
        else {
            this.iconColor = iconColor;
        }
        this.tintColor = this.iconColor;
        final int toolbarThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarThemeResId != 0) {
            this.tintColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, toolbarThemeResId), this.iconColor);
        }
        final ImageView playIcon = (ImageView)this.findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pauseIcon = (ImageView)this.findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView titleText = (TextView)this.findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(this.iconColor);
        }
        final TextView timeText = (TextView)this.findViewById(R.id.time_current);
        if (timeText != null) {
            timeText.setTextColor(this.iconColor);
        }
        final ImageView stopIcon = (ImageView)this.findViewById(R.id.stop);
        if (stopIcon != null) {
            stopIcon.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Final step of the sound flow. It needs mounted external storage, a playlist and a valid
     * position; live streams are refused, and a ringtone is refused on devices without telephony.
     * Otherwise SetRingtoneService receives the item, the playlist folder and the sound type.
     * soundType must be 1, 2 or 4, because the refusal messages call getSoundTypeName, which
     * throws on other values.
     */
    private void setAsSound(final int position, final int soundType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!this.isPhoneDevice() && soundType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("net.CyraTra.androidsouthsudannews21223.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("net.CyraTra.androidsouthsudannews21223.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("net.CyraTra.androidsouthsudannews21223.SetRingtoneService.RINGTONE_TYPE", soundType);
                        this.startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    // The track title is always shown for radio.
    private static boolean showsNowPlayingText() {
        return true;
    }

    /**
     * Starts a track: the playlist index is set first, the item is taken from the adapter, and
     * only when both the item and the service exist is the playlist handed over with caching off
     * and a play intent sent with TRACK_INDEX. Clearing trackTitleView makes refreshPlaybackUi
     * rewrite the title; when not yet bound, the same intent is used to bind and the UI refreshes
     * on connect.
     */
    private void playTrackAt(final int currentTrack) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(currentTrack);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter)this.playlistRecycler.getAdapter();
        AudioItem item;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(currentTrack);
        }
        else {
            item = null;
        }
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setCacheMode(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.TRACK_INDEX", currentTrack);
            this.startService(intent);
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.serviceBindingPending = true;
                this.bindService(intent, this.playlistServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                this.refreshPlaybackUi();
            }
        }
    }

    /**
     * Records the text in statusText even when the view is missing, so it can be saved and
     * restored with the instance state.
     */
    private void setTrackTitle(final String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    // Audio caching is not used by the radio player.
    private static boolean isCacheEnabled() {
        return false;
    }

    /**
     * Maps a sound type to its display name resource: 1 ringtone, 2 notification sound, 4 alarm
     * sound. Any other value throws IllegalArgumentException; the default label sits first, but
     * Java still matches the numbered cases before falling to it.
     */
    private String getSoundTypeName(final int soundType) {
        int nameResId = 0;
        switch (soundType) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + soundType);
            }
            case 1: {
                nameResId = R.string.ringtone;
                break;
            }
            case 2: {
                nameResId = R.string.notification_sound;
                break;
            }
            case 4: {
                nameResId = R.string.alarm_sound;
                break;
            }
        }
        return this.getString(nameResId);
    }

    /**
     * Repeat mode given to every playlist that PlaylistManagerReceiver takes from the playlist
     * manager.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Asks the playlist manager to build the playlist from the four track resource arrays and save
     * it as the playlist JSON afterwards. An empty playlist carrying the name, source, modes and
     * owner class is handed over through the static setLoadedPlaylist before the intent is sent.
     * The spinner runs until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast, or onStop, stops
     * it.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio255698_PlaylistManager.class);
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Radio255698/radio_playlist_954434_840762_255698";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = this.getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = this.getClass().getName();
        Radio255698_PlaylistManager.setLoadedPlaylist(builder.build());
        intent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILES_RES_ID", R.array.Radio255698_track_files);
        intent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio255698_track_titles);
        intent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio255698_track_descriptions);
        intent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio255698_track_types);
        intent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILENAME", "Radio255698_playlist.json");
        intent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshSpinner();
    }

    /**
     * Creates the adapter on the first call and afterwards swaps in the current playlist, then
     * scrolls to the row saved as listIndex. It also consumes autoplay: a track from the launch
     * intent, or track 0 on a fresh launch, plays only when the service is stopped, or paused on a
     * different playlist. Example: pendingAutoPlayTrack 3 with the service paused on this same
     * playlist plays nothing but still clears the request.
     */
    private void updateAdapter() {
        if (this.playlistRecycler == null) {
            return;
        }
        if (this.playlistRecycler.getAdapter() == null) {
            this.playlistRecycler.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_radio255698));
        }
        else {
            final PlaylistAdapter adapter = (PlaylistAdapter)this.playlistRecycler.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (this.playlistLayoutManager != null) {
                this.playlistLayoutManager.scrollToPosition(listIndex);
            }
        }
        // Without a playlist or service both autoplay flags are kept, leaving onServiceConnected
        // to act on them.
        if (this.playlist != null && this.audioService != null) {
            if (this.pendingAutoPlayTrack >= 0) {
                final boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrackAt(this.pendingAutoPlayTrack);
                }
                this.pendingAutoPlayTrack = -1;
            }
            else {
                if (!this.autoPlayPending) {
                    return;
                }
                final boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrackAt(0);
                }
            }
            this.autoPlayPending = false;
        }
    }

    /**
     * Named preferences file holding the shuffle and repeat mode names, separate from the
     * activity's own getPreferences file that holds list position and player state.
     */
    private SharedPreferences getAudioPreferences() {
        return this.getSharedPreferences("net.CyraTra.androidsouthsudannews21223.AudioActivity", Context.MODE_PRIVATE);
    }

    // The shuffle mode is fixed to sequential for this player, so the fallbacks are never used.
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                return this.playlist.shuffleMode;
            }
            if (this.audioService != null) {
                return this.audioService.getShuffleMode();
            }
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Stores the first fully visible row as listIndex, or 0 when no row is fully visible, plus the
     * playlist's state name and current index. Nothing is saved before the layout manager exists.
     * updateAdapter reads listIndex back to restore the scroll.
     */
    private void savePlaybackState() {
        if (this.playlistLayoutManager != null) {
            final int firstCompletelyVisibleItemPosition = this.playlistLayoutManager.findFirstCompletelyVisibleItemPosition();
            int listIndex;
            if (firstCompletelyVisibleItemPosition != -1) {
                listIndex = firstCompletelyVisibleItemPosition;
            }
            else {
                listIndex = 0;
            }
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", listIndex);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.state.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Playback counts as this screen's only when both objects exist and the playlist isSameAs the
     * service's; broadcast handling and button states depend on this test.
     */
    private boolean isPlaybackActive() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Stops blinking and forces the time view visible, so it is not left hidden halfway through a
     * blink.
     */
    private void stopTimeBlink() {
        if (this.blinkTimer != null && this.currentTimeView != null) {
            this.blinkTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Before API 23 (M) there is no per-app write-settings grant to check, so access is assumed.
     */
    private boolean canWriteSettings() {
        boolean canWrite;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        else {
            canWrite = true;
        }
        return canWrite;
    }

    /**
     * Devices with telephony, or where no telephony manager is returned, count as phones; only
     * PHONE_TYPE_NONE counts as a non-phone.
     */
    private boolean isPhoneDevice() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise remembers the request
     * in progressWhenReady for onCreateOptionsMenu.
     */
    private void startRefreshSpinner() {
        boolean progressWhenReady;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
        this.progressWhenReady = progressWhenReady;
    }

    /**
     * Zeroes the seek bar if the layout has one and resets the time label to 0:00.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTimeText("0:00");
    }

    /**
     * Collapses the spinner if shown and drops any deferred request.
     */
    private void stopRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.progressWhenReady = false;
    }

    /**
     * Redraws controls from the service, but only when this screen's playlist is the one playing.
     * The title is read from the service only when the title view is not cached, so a title set
     * earlier is kept. The time shows the current position or 0:00, and the ticker is started
     * while playing.
     */
    private void refreshPlaybackUi() {
        if (this.audioService != null && this.isPlaybackActive()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                final int position = this.audioService.getCurrentPosition();
                String timeText;
                if (position != -1) {
                    timeText = TimeFormatter.formatTime(position);
                }
                else {
                    timeText = "0:00";
                }
                this.setCurrentTimeText(timeText);
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.progressTicker, 1000L);
                }
            }
            else {
                this.setCurrentTimeText("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Hands the current playlist to the manager through the static setter, then asks it to write
     * the playlist JSON; completion arrives as PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.action.SAVE", null, this, Radio255698_PlaylistManager.class);
        intent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILENAME", "Radio255698_playlist.json");
        Radio255698_PlaylistManager.setLoadedPlaylist(this.playlist);
        this.startService(intent);
    }

    private void startTimeBlink() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    /**
     * Row tap: negative positions are ignored; otherwise that track plays.
     */
    @Override
    public final void onItemClick(final int position) {
        if (position < 0) {
            return;
        }
        this.playTrackAt(position);
        getAnalyticsEventName();
        this.getActivityTitleForAnalytics();
    }

    /**
     * Builds a row's menu. Each entry uses the row position as its item id, so
     * onContextItemSelected reads the position back from getItemId while the group id selects the
     * action. Track info is offered only for a real item, and the ringtone entry needs a phone
     * device as well as its flag.
     */
    @Override
    public final void onCreateItemContextMenu(final ContextMenu contextMenu, final int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            final AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                contextMenu.add(CONTEXT_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.isPhoneDevice()) {
                contextMenu.add(CONTEXT_GROUP_SET_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationSoundEnabled) {
                contextMenu.add(CONTEXT_GROUP_SET_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmSoundEnabled) {
                contextMenu.add(CONTEXT_GROUP_SET_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(CONTEXT_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Radio255698_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Uses the shared static checker with the material style name.
     */
    @Override
    protected boolean isParentReachable() {
        return Radio255698.parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Return from the write-settings screen: if access is now granted and a request is pending,
     * the storage permission step runs next; if not, the pending request is dropped.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == INTENT_INVOKE_WRITE_SETTINGS_PERMISSION) {
            if (this.canWriteSettings()) {
                if (this.pendingRequestType != -1 && this.pendingItemId != -1) {
                    this.checkPermissionAndSave(this.pendingRequestType, this.pendingItemId);
                }
            }
            else {
                this.pendingRequestType = -1;
                this.pendingItemId = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Transport buttons. Play hands this screen's playlist to the service and sends a play intent
     * with the current index, or 0 without a playlist. Pause and stop forward to the service.
     * Previous and next go to the service only while this playlist is playing; otherwise they move
     * the local index and redraw the list, and with no playlist a toast is shown.
     */
    @Override
    public void onClick(final View view) {
        Intent intent = null;
        if (view == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService == null) {
                return;
            }
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            int currentIndex;
            if (this.playlist != null) {
                currentIndex = this.playlist.getCurrentIndex();
            }
            else {
                currentIndex = 0;
            }
            intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.TRACK_INDEX", currentIndex);
            intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYER_TYPE", 3);
            this.startService(intent);
            getAnalyticsEventName();
            this.getActivityTitleForAnalytics();
            return;
        }
        if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        }
        else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        }
        else if (id == R.id.prev) {
            if (this.isPlaybackActive()) {
                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            }
            else if (this.playlist != null) {
                this.playlist.previous();
                final RecyclerView.Adapter adapter = this.playlistRecycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (this.isPlaybackActive()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            }
            else if (this.playlist != null) {
                this.playlist.next(Playlist.AdvanceReason.MANUAL);
                final RecyclerView.Adapter adapter = this.playlistRecycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            }
            else {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat) {
            switch (Playlist.RepeatMode.OFF) {
                case OFF: {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Context menu actions. Item id -1 goes to the superclass. The three sound groups go through
     * write-settings access first and storage permission second, keeping the request in
     * pendingRequestType and pendingItemId between steps. Groups that break out of the switch
     * reach the analytics lookups at the end; the rest return directly.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        Intent intent = null;
        final int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            // A disabled action still returns true, consuming the click without doing anything.
            case CONTEXT_GROUP_SET_RINGTONE: {
                if (!this.ringtoneEnabled) {
                    return true;
                }
                if (this.canWriteSettings()) {
                    this.checkPermissionAndSave(CONTEXT_GROUP_SET_RINGTONE, itemId);
                    return true;
                }
                this.requestWriteSettingsPermission(CONTEXT_GROUP_SET_RINGTONE, itemId);
                return true;
            }
            case CONTEXT_GROUP_SET_NOTIFICATION_SOUND: {
                if (!this.notificationSoundEnabled) {
                    return true;
                }
                if (this.canWriteSettings()) {
                    this.checkPermissionAndSave(CONTEXT_GROUP_SET_NOTIFICATION_SOUND, itemId);
                    return true;
                }
                this.requestWriteSettingsPermission(CONTEXT_GROUP_SET_NOTIFICATION_SOUND, itemId);
                return true;
            }
            case CONTEXT_GROUP_SET_ALARM_SOUND: {
                if (!this.alarmSoundEnabled) {
                    return true;
                }
                if (this.canWriteSettings()) {
                    this.checkPermissionAndSave(CONTEXT_GROUP_SET_ALARM_SOUND, itemId);
                    return true;
                }
                this.requestWriteSettingsPermission(CONTEXT_GROUP_SET_ALARM_SOUND, itemId);
                return true;
            }
            // Shares the item's text through a plain-text ACTION_SEND intent; a missing playlist
            // or item shows a toast instead.
            case CONTEXT_GROUP_SHARE: {
                if (!this.shareEnabled) {
                    return true;
                }
                AudioItem item;
                if (this.playlist != null) {
                    item = this.playlist.getItem(itemId);
                    if (item != null) {
                        String s = this.getNowPlayingText(item);
                        if (s.length() == 0) {
                            s = this.getString(R.string.listening_to, AppInfo.getTitle(this, this.stationId));
                        }
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", s);
                    }
                    else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent != null) {
                    this.startActivity(intent);
                    return true;
                }
                return true;
            }
            // Track info: remembers the item and opens progress dialog 3; onPrepareDialog then
            // starts the matching loader.
            case CONTEXT_GROUP_TRACK_INFO: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        item.type.isLiveStream();
                        this.pendingTrackItem = item;
                        this.showDialog(3);
                    }
                }
                return true;
            }
            // Download then play, for downloadable non-live items only. A service PendingIntent
            // that plays this track, carrying the playlist id, manager action prefix, optional
            // title and a PendingIntent that reloads the playlist file, is passed with the
            // download request as its autoplay intent. Each PendingIntent gets a fresh code from
            // RequestCodeGenerator so the system does not hand back an earlier one created with
            // the same code.
            case 11: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                        final int requestCode = RequestCodeGenerator.next();
                        final Playlist playlist = this.playlist;
                        final String title = item.title;
                        final Intent playIntent = new Intent("net.CyraTra.androidsouthsudannews21223.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYER_TYPE", 3);
                        if (playlist != null) {
                            playIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYLIST_MANAGER_PREFIX", Radio255698_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.TITLE", title);
                        }
                        final Intent loadIntent = Radio255698_PlaylistManager.createLoadIntent(this, "Radio255698_playlist.json");
                        playIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodeGenerator.next(), loadIntent, 0));
                        final PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (service == null) {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            return true;
                        }
                        if (this.audioCacheService != null) {
                            this.audioCacheService.enqueueDownload(item.uri, false, true, service);
                        }
                        else {
                            final Intent downloadIntent = new Intent("net.CyraTra.androidsouthsudannews21223.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI", item.uri);
                            downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.AUTOPLAY_INTENT", service);
                            this.startService(downloadIntent);
                        }
                        break;
                    }
                }
                return true;
            }
            // Download only; without a bound cache service the request goes to AudioCacheService
            // as a DOWNLOAD intent with autoplay off.
            case 12: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.downloadFile(item.uri);
                            return true;
                        }
                        final Intent downloadIntent = new Intent("net.CyraTra.androidsouthsudannews21223.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI", item.uri);
                        downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.AUTOPLAY", false);
                        this.startService(downloadIntent);
                        return true;
                    }
                }
                return true;
            }
            // Cancel needs the bound cache service; otherwise nothing happens.
            case 13: {
                if (this.playlist != null && this.audioCacheService != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        this.audioCacheService.cancelDownload(item.uri);
                        return true;
                    }
                }
                return true;
            }
            // Both groups play the row.
            case 14:
            case 15: {
                this.playTrackAt(itemId);
                break;
            }
            // Pause and stop act only when the row is the current track of the playlist the
            // service is playing, so a menu on another row cannot interrupt playback.
            case 16: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 3;
                    this.audioService.setCacheMode(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    return true;
                }
                return true;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 3;
                    this.audioService.setCacheMode(false);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    return true;
                }
                return true;
            }
            // Resets a track's saved progress to 0 in the cache service, first stopping playback
            // if the row is the track now playing; the list is redrawn when anything changed.
            // Without the cache service a playing row is still stopped.
            case 18: {
                if (this.audioService != null && this.playlist != null) {
                    boolean adapterChanged = false;
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.playerType = 3;
                        this.audioService.setCacheMode(false);
                        this.audioService.stopPlayback();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setItemProgress(this.playlist.getTrackKey(itemId), 0);
                        }
                        adapterChanged = true;
                    }
                    else if (this.audioCacheService != null) {
                        this.audioCacheService.setItemProgress(this.playlist.getTrackKey(itemId), 0);
                        adapterChanged = true;
                    }
                    if (adapterChanged) {
                        final RecyclerView.Adapter adapter = this.playlistRecycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                }
                return true;
            }
            // Deletes the cached file through the bound service, or by a DELETE intent to
            // AudioCacheService.
            case 19: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteItem(item.uri);
                            return true;
                        }
                        final Intent deleteIntent = new Intent("net.CyraTra.androidsouthsudannews21223.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI", item.uri);
                        this.startService(deleteIntent);
                        return true;
                    }
                }
                return true;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        getAnalyticsEventName();
        this.getActivityTitleForAnalytics();
        return true;
    }

    /**
     * Sets up the screen: inflates the radio controls into the music_controls stub, wires the
     * buttons and prepares the list. It then restores dialog and title state from the bundle,
     * reads autoplay extras, and either builds the playlist from resources, starts a load, or
     * waits for a load already running. Ads, volume stream, rotation and toolbar colors follow.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.localBroadcaster = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Radio255698_activity_title);
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            // NO_ID lets the inflated layout keep its own id; if inflation returns null the stub
            // is hidden.
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            final View inflate = viewStub.inflate();
            if (inflate == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        this.playlistRecycler = (RecyclerView)this.findViewById(R.id.recycler);
        this.playlistRecycler.setHasFixedSize(true);
        this.playlistLayoutManager = new LinearLayoutManager(this);
        this.playlistRecycler.setLayoutManager(this.playlistLayoutManager);
        // stationId keeps a value already set; otherwise it becomes the app title resource.
        if (this.stationId == -1) {
            this.stationId = AppInfo.getTitleResId(this);
        }
        Intent intent = null;
        boolean trackInfoPending = false;
        // A saved pending track item means its info fetch was interrupted, so it counts as pending
        // like an open dialog. A saved status text is put back into the title.
        if (bundle != null) {
            trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.pendingTrackItem = bundle.getParcelable("GettingTrackInfo");
            if (this.pendingTrackItem != null) {
                trackInfoPending = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        intent = this.getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            this.pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Autoplay only on a fresh launch: not after recreation and not when opened from a
        // notification.
        this.autoPlayPending = (bundle == null && !fromNotification);
        // With the manager idle, expandable resources are loaded from the saved JSON with max age
        // 86400000 ms (24 hours), or 0 while track info is showing or pending; other resources are
        // built into a playlist directly from the four arrays and shown at once.
        if (!Radio255698_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio255698_track_types, R.array.Radio255698_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                this.startPlaylistLoad(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            }
            else {
                final Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.name = "Radio255698/radio_playlist_954434_840762_255698";
                final Playlist.PlaylistBuilder builder = playlistBuilder.addTracks(this, R.array.Radio255698_track_files, R.array.Radio255698_track_titles, R.array.Radio255698_track_descriptions, R.array.Radio255698_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = this.getShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = this.getClass().getName();
                this.playlist = builder.build();
                this.updateAdapter();
            }
        }
        else {
            // The manager is already busy, so no new load starts and the result arrives by
            // broadcast. On a fresh start the expandable flag is recomputed, and a running
            // expansion shows the spinner.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio255698_track_types, R.array.Radio255698_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio255698_PlaylistManager.isExpanding(this)) {
                this.startRefreshSpinner();
            }
        }
        // Hardware volume keys control the music stream on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadAds(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        final Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
        this.applyToolbarTheme(-1);
    }

    /**
     * Managed dialogs: 2 shows track info and 3 is the indeterminate progress dialog while info
     * loads. The track info view is kept so onPrepareDialog can fill it each time it is shown;
     * closing it by OK or cancel clears showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        Radio255698.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Radio255698.this.showingTrackInfo = false;
                    }
                }).create();
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the loader and removes the dialog so the
                // next request creates a fresh one; with no task running the cancel does nothing
                // further.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        if (Radio255698.this.pendingTask != null) {
                            Radio255698.this.pendingTask.cancel(true);
                            Radio255698.this.pendingTask = null;
                            Radio255698.this.pendingTrackItem = null;
                            Radio255698.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }
            default: {
                return super.onCreateDialog(id);
            }
        }
    }

    /**
     * Share is pinned to the toolbar only while shareMenuVisible; refresh is kept only when
     * needRefreshAction, and a spinner requested before the menu existed starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareMenuVisible) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                this.startRefreshSpinner();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAds(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels a running info loader and drops the service reference.
     */
    @Override
    protected void onDestroy() {
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Share text comes from the service when it has a current track, skipping the no_track
     * placeholder and appending a shareable address; otherwise from the local current item; and
     * finally from the app title. Shuffle items leave handled false, so the superclass also
     * receives them. Repeat items count as handled only with a playlist. Refresh saves the list
     * position and expands the playlist.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.share: {
                String playingText = "";
                if (this.audioService != null && this.audioService.hasCurrentTrack()) {
                    final String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        playingText = this.getString(R.string.listening_to, nowPlaying);
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        if (playingText.length() > 0) {
                            playingText += " ";
                        }
                        playingText = playingText + currentItem.uri;
                    }
                }
                else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    playingText = this.getNowPlayingText(this.playlist.getCurrentItem());
                }
                String s = playingText;
                if (playingText.length() == 0) {
                    s = this.getString(R.string.listening_to, AppInfo.getTitle(this, this.stationId));
                }
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", s);
                this.startActivity(intent);
                handled = true;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                this.savePlaybackState();
                this.expandPlaylist();
                getAnalyticsEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        if (!handled) {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Saves list position and player state each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.savePlaybackState();
        this.retainingInstance = false;
    }

    /**
     * Called each time a managed dialog is shown. For 2 it fills each section and hides the
     * heading, rule and text of any empty one. For 3 it picks and starts a loader suited to the
     * pending item.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    String trackInfoTitle;
                    // An empty or missing title shows the track_has_no_title text.
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        trackInfoTitle = this.trackInfoTitle;
                    }
                    else {
                        trackInfoTitle = this.getString(R.string.track_has_no_title);
                    }
                    titleText.setText(trackInfoTitle);
                }
                final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Scrolling is posted so it runs after the text has been laid out; the
                        // saved offset restores the reading position after recreation.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Radio255698.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            final AudioItem pendingTrackItem = this.pendingTrackItem;
            if (pendingTrackItem != null) {
                // Live streams get a metadata fetch unless their address equals lastBadHtml, in
                // which case the dialog opens at once with empty listener stats.
                if (pendingTrackItem.type.isLiveStream()) {
                    if (this.isNewBadHtml(pendingTrackItem.uri)) {
                        this.pendingTrackItem = pendingTrackItem;
                        final Radio255698MetadataCallback metadataCallback = new Radio255698MetadataCallback(this, pendingTrackItem);
                        final MetadataFetchTask metadataTask = new MetadataFetchTask(metadataCallback);
                        this.pendingTask = metadataTask;
                        metadataTask.execute(new String[] { pendingTrackItem.uri });
                        return;
                    }
                    this.showTrackInfo(pendingTrackItem, ListenerStats.empty());
                    return;
                }
                this.pendingTrackItem = pendingTrackItem;
                final Radio255698TrackInfoCallback trackInfoCallback = new Radio255698TrackInfoCallback(this, pendingTrackItem);
                // Bundled assets are opened at the playlist folder joined with the item address,
                // or at the address alone when the folder is null or empty; if opening fails,
                // pending state is cleared and the item info runnable is posted instead.
                if (pendingTrackItem.isAsset()) {
                    final AssetInfoLoader assetTask = new AssetInfoLoader(trackInfoCallback);
                    this.pendingTask = assetTask;
                    try {
                        final String uri = pendingTrackItem.uri;
                        final String folder = this.playlist.folder;
                        final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                        return;
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        this.pendingTask = null;
                        this.pendingTrackItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Radio255698ItemInfoRunnable(this, pendingTrackItem));
                        }
                        return;
                    }
                }
                // Any other item is read from its address by the remote loader.
                final RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(trackInfoCallback);
                this.pendingTask = remoteTask;
                remoteTask.execute(new String[] { pendingTrackItem.uri });
                return;
            }
            // With no pending item the error runnable is posted instead.
            if (this.handler != null) {
                this.handler.post(new Radio255698TrackInfoErrorRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Finishes the storage permission step: request codes 1, 2 and 3 map to sound types 1, 2 and 4
     * as in checkPermissionAndSave. A denied or empty result does nothing. The pending request is
     * cleared whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case CONTEXT_GROUP_SET_RINGTONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingItemId, 1);
                    break;
                }
                break;
            }
            case CONTEXT_GROUP_SET_NOTIFICATION_SOUND: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingItemId, 2);
                    break;
                }
                break;
            }
            case CONTEXT_GROUP_SET_ALARM_SOUND: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingItemId, 4);
                    break;
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        this.pendingRequestType = -1;
        this.pendingItemId = -1;
    }

    /**
     * Returning to a stopped screen re-syncs an expandable playlist with the manager's last
     * status: EXPANDED expands again, SAVED loads the JSON with a 24-hour max age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdLoader.reset();
            final PlaylistStatus status = Radio255698_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Marks that an instance is being retained across a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The scroll offset is captured only while dialog 2 is showing; otherwise the key is absent
     * and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingTrackItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                this.trackInfoScrollY = viewById.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds to AudioService with the START action and player type 3 unless already bound or
     * binding; each of the three receivers is registered once, then controls are redrawn from the
     * service.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.playerMode = PodcastPreferences.getPlaybackMode(this);
        if (!this.serviceBound && !this.serviceBindingPending) {
            this.serviceBindingPending = true;
            final Intent intent = new Intent("net.CyraTra.androidsouthsudannews21223.audio.action.START", null, this, AudioService.class);
            intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.playlistServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("net.CyraTra.androidsouthsudannews21223.broadcast.STATE_CHANGED");
            intentFilter.addAction("net.CyraTra.androidsouthsudannews21223.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("net.CyraTra.androidsouthsudannews21223.broadcast.POSITION_CHANGED");
            intentFilter.addAction("net.CyraTra.androidsouthsudannews21223.broadcast.TRACK_CHANGED");
            intentFilter.addAction("net.CyraTra.androidsouthsudannews21223.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcaster.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("net.CyraTra.androidsouthsudannews21223.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("net.CyraTra.androidsouthsudannews21223.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcaster.registerReceiver(this.setRingtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcaster.registerReceiver(this.playlistManagerReceiver, intentFilter3);
            }
        }
        this.refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache task, unbinds whenever a bind was made or is in flight, unregisters receivers, drops
     * cached views and stops the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio255698_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound || this.serviceBindingPending) {
            this.unbindService(this.playlistServiceConnection);
            this.serviceBound = false;
            this.serviceBindingPending = false;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcaster.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.localBroadcaster.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcaster.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshSpinner();
    }

    /**
     * A swatch of -1 leaves the controls background alone; the status color is passed on, and -1
     * there makes applyToolbarTheme use the theme color.
     */
    @Override
    protected void onToolbarSwatchReady(final int toolbarSwatchColor, final int statusColor) {
        if (toolbarSwatchColor != -1) {
            this.toolbarSwatchColor = toolbarSwatchColor;
            final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarSwatchColor);
            }
        }
        this.applyToolbarTheme(statusColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    static {
        Radio255698.enabled = true;
        Radio255698.parentChecker = new AndromoActivity.ParentChecker();
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"net.CyraTra.androidsouthsudannews21223.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "net.CyraTra.androidsouthsudannews21223.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles playlist manager results. For LOADED and EXPANDED, whether to push into the service
     * is decided before the local playlist is replaced, comparing the service's playlist with the
     * old one; deciding afterwards would compare it with the new playlist.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                final boolean updateService = Radio255698.this.audioService != null && (Radio255698.this.audioService.getPlaylist() == null || Radio255698.this.audioService.getPlaylist().isSameAs(Radio255698.this.playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = Radio255698.this.getShuffleMode();
                // The delivered playlist gets repeat OFF and the current shuffle mode, is synced
                // with the service, shown and saved back; a null delivery changes nothing.
                final Playlist loadedPlaylist = Radio255698_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    Radio255698.this.playlist = loadedPlaylist;
                    Radio255698.this.playlist.repeatMode = repeatMode;
                    Radio255698.this.playlist.shuffleMode = shuffleMode;
                    Radio255698.this.syncWithServicePlaylist(Radio255698.this.playlist);
                    Radio255698.this.updateAdapter();
                    Radio255698.this.savePlaylist();
                    if (updateService) {
                        Radio255698.this.audioService.setPlaylist(Radio255698.this.playlist);
                        Radio255698.this.audioService.playerType = 3;
                    }
                    Radio255698.this.refreshPlaybackUi();
                    if (Radio255698.this.audioService != null && Radio255698.this.isPlaybackActive() && Radio255698.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Radio255698.this.startTimeBlink();
                    }
                }
            }
            else if ("net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist, so the resources are expanded instead.
                Radio255698.this.expandPlaylist();
            }
            else if ("net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean updateService = Radio255698.this.audioService != null && (Radio255698.this.audioService.getPlaylist() == null || Radio255698.this.audioService.getPlaylist().isSameAs(Radio255698.this.playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = Radio255698.this.getShuffleMode();
                final Playlist expandedPlaylist = Radio255698_PlaylistManager.getLoadedPlaylist();
                if (expandedPlaylist != null) {
                    Radio255698.this.playlist = expandedPlaylist;
                    Radio255698.this.playlist.repeatMode = repeatMode;
                    Radio255698.this.playlist.shuffleMode = shuffleMode;
                    Radio255698.this.syncWithServicePlaylist(Radio255698.this.playlist);
                    Radio255698.this.updateAdapter();
                    if (updateService) {
                        Radio255698.this.audioService.setPlaylist(Radio255698.this.playlist);
                        Radio255698.this.audioService.playerType = 3;
                    }
                }
                // The spinner stops even when no playlist was delivered.
                Radio255698.this.stopRefreshSpinner();
            }
            else if (!"net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must name a PlaylistStatus; a missing extra is ignored, but
                // unknown text makes valueOf throw IllegalArgumentException. Only ERROR_EXPANDING
                // acts, by stopping the spinner.
                final String status = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.STATUS");
                if (status == null) {
                    return;
                }
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_SAVING:
                    case ERROR_LOADING: {
                        break;
                    }
                    case ERROR_EXPANDING: {
                        Radio255698.this.stopRefreshSpinner();
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Mirrors AudioService broadcasts while this screen's playlist is the one being played; other
     * broadcasts are ignored entirely.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!Radio255698.this.isPlaybackActive()) {
                return;
            }
            if ("net.CyraTra.androidsouthsudannews21223.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.STATE");
                intent.getIntExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYER_TYPE", 0);
                // The STATE extra must be a PlaybackState name; valueOf throws on null or unknown
                // text. Preparing zeroes progress and shows pause early, Stopped clears progress
                // and blanks the title unless it shows no_track, Playing redraws from the service,
                // Paused starts the blink.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing: {
                        if (Radio255698.this.audioService != null) {
                            Radio255698.this.setTrackTitle(Radio255698.this.audioService.getNowPlayingText());
                        }
                        Radio255698.this.updatePlayPauseButtons(true);
                        Radio255698.this.stopTimeBlink();
                        if (Radio255698.this.seekBar != null) {
                            Radio255698.this.seekBar.setProgress(0);
                        }
                        Radio255698.this.setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        Radio255698.this.resetProgress();
                        Radio255698.this.updatePlayPauseButtons(false);
                        Radio255698.this.stopTimeBlink();
                        if (Radio255698.this.statusText != null && !Radio255698.this.statusText.equals(Radio255698.this.getString(R.string.no_track))) {
                            Radio255698.this.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        Radio255698.this.refreshPlaybackUi();
                        Radio255698.this.updatePlayPauseButtons(true);
                        Radio255698.this.stopTimeBlink();
                        break;
                    }
                    case Paused: {
                        Radio255698.this.updatePlayPauseButtons(false);
                        Radio255698.this.startTimeBlink();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Any state change redraws the list rows.
                final RecyclerView.Adapter adapter = Radio255698.this.playlistRecycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("net.CyraTra.androidsouthsudannews21223.broadcast.POSITION_CHANGED".equals(action)) {
                if (Radio255698.this.seekBar != null) {
                    // Seek position defaults to 0 when the extra is missing.
                    final int intExtra = intent.getIntExtra("net.CyraTra.androidsouthsudannews21223.extra.SEEK_POSITION", 0);
                    Radio255698.this.seekBar.setProgress(intExtra);
                    Radio255698.this.setCurrentTimeText(TimeFormatter.formatTime(intExtra));
                }
                else {
                    Radio255698.this.setCurrentTimeText(TimeFormatter.formatTime(intent.getIntExtra("net.CyraTra.androidsouthsudannews21223.extra.SEEK_POSITION", 0)));
                }
            }
            else if ("net.CyraTra.androidsouthsudannews21223.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes no_track; a stopped service blanks non-empty text instead,
                // unless no title was set or it already shows no_track.
                String nowPlayingText = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = Radio255698.this.getString(R.string.no_track);
                }
                else if (Radio255698.this.audioService != null) {
                    final AudioService.PlaybackState state = Radio255698.this.audioService.getState();
                    if (state == AudioService.PlaybackState.Stopped && Radio255698.this.statusText != null && !Radio255698.this.statusText.equals(Radio255698.this.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                Radio255698.this.setTrackTitle(nowPlayingText);
            }
            else if (!"net.CyraTra.androidsouthsudannews21223.broadcast.TRACK_CHANGED".equals(action) && "net.CyraTra.androidsouthsudannews21223.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a missing message is ignored.
                final String errorMessage = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Radio255698.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Reconciles the cache service's records for each playlist item with files on disk and with
     * the player's state, off the main thread, and returns whether anything changed so
     * onPostExecute can redraw the list. The activity field must be set before execute, since
     * every step goes through it.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Radio255698 activity;

        @Override
        protected final Object doInBackground(final Object[] params) {
            boolean changed = false;
            // Nothing to do without a playlist or a bound cache service; the result is then false.
            if (this.activity.playlist != null && this.activity.audioCacheService != null) {
                final boolean storageAvailable = CacheSettings.isCacheAvailable();
                final boolean canAutoDownload = CacheSettings.isDownloadOnCellular();
                if (this.activity.audioService != null) {
                    final boolean samePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    AudioItem currentItem;
                    // The current item counts only when the service is playing this playlist;
                    // otherwise the empty item is used so no row matches.
                    if (samePlaylist) {
                        currentItem = this.activity.audioService.getCurrentItem();
                    }
                    else {
                        currentItem = AudioItem.empty();
                    }
                    final int count = this.activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !this.isCancelled(); ++i) {
                        final AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean isCurrent = item.isSameTrack(currentItem);
                            if (this.activity.audioCacheService.isTracked(uri)) {
                                final CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                // A stored record whose file is gone, or whose storage is
                                // unavailable, loses its stored flag; a DOWNLOADED record not yet
                                // flagged gains the flag if the file exists, or is reset to NONE
                                // if not. Example: DOWNLOADED with its file present becomes stored
                                // and changed turns true.
                                if (cacheItem.stored) {
                                    if (!(storageAvailable && this.activity.isCachedFilePresent(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheItemState.DOWNLOADED) {
                                    if (storageAvailable && this.activity.isCachedFilePresent(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setItemFlag(uri, true);
                                    }
                                    else {
                                        this.activity.audioCacheService.setItemStatus(uri, CacheItem.CacheItemState.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.CacheItemState state = cacheItem.state;
                                // Queued items start downloading when downloads on the current
                                // connection are allowed, for downloadable non-live items only; an
                                // item still marked playing or streaming that is not the current
                                // track is set to STOPPED.
                                if (canAutoDownload && state == CacheItem.CacheItemState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        this.activity.audioCacheService.downloadFile(item.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheItemState.PLAYING || state == CacheItem.CacheItemState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                    this.activity.audioCacheService.setItemStatus(uri, CacheItem.CacheItemState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's record follows the player: STREAMING or PLAYING
                            // while playing, PAUSED while paused, and left alone in any other
                            // state.
                            if (samePlaylist && isCurrent) {
                                CacheItem.CacheItemState newState;
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheItemState.STREAMING;
                                    }
                                    else {
                                        newState = CacheItem.CacheItemState.PLAYING;
                                    }
                                }
                                else {
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheItemState.PAUSED;
                                }
                                this.activity.audioCacheService.setItemStatus(uri, newState);
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    // Without the audio service only the stored-flag and file checks run; playback
                    // states are not touched.
                    final int count = this.activity.playlist.size();
                    changed = false;
                    for (int j = 0; j < count && !this.isCancelled(); ++j) {
                        final AudioItem item = this.activity.playlist.getItem(j);
                        if (item != null) {
                            final String uri = item.uri;
                            if (this.activity.audioCacheService.isTracked(uri)) {
                                final CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                if (cacheItem.stored) {
                                    if (storageAvailable && this.activity.isCachedFilePresent(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setItemFlag(uri, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheItemState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && this.activity.isCachedFilePresent(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setItemFlag(uri, true);
                                    }
                                    else {
                                        this.activity.audioCacheService.setItemStatus(uri, CacheItem.CacheItemState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws the list only when the task was not cancelled and reported a change.
         */
        @Override
        protected final void onPostExecute(final Object result) {
            final Boolean changed = (Boolean)result;
            if (!this.isCancelled() && changed && this.activity.playlistRecycler != null) {
                final RecyclerView.Adapter adapter = this.activity.playlistRecycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
