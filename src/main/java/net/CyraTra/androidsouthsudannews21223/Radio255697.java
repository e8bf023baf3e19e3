/*
 * The third radio screen: lists its stations, which it loads, expands and saves through
 * Radio255697_PlaylistManager, and plays them through AudioService. The options menu sets the
 * shuffle and repeat modes, stops, shares and refreshes the list; a station's context menu shows
 * its track info, fetched through Radio255697MetadataCallback and Radio255697TrackInfoCallback,
 * or shares it.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Acts as the click handler for the play, pause and stop buttons, and as both listeners of the
 * PlaylistAdapter that updateAdapter creates.
 */
public class Radio255697 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener {
    /**
     * A context menu entry's group id tells onContextItemSelected which action was picked, and its
     * item id carries the track position.
     */
    private static final int CONTEXT_GROUP_SHARE = 4;
    private static final int CONTEXT_GROUP_TRACK_INFO = 6;
    /**
     * Passed on every load, expand and save request, so all three work on the same stored
     * playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio255697_playlist.json";
    /**
     * Forms both the intent actions sent to Radio255697_PlaylistManager and the broadcast actions
     * registered in onStart, so the two sets must share it.
     */
    private static final String ACTION_PREFIX = "net.CyraTra.androidsouthsudannews21223.Radio255697.PlaylistManager.";
    private static final String EXTRA_PREFIX = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.";
    private static final AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcaster;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private String statusText;
    private View trackInfoView;
    /**
     * These fields hold the track-info dialog's contents, and onSaveInstanceState writes them so
     * an open dialog can be rebuilt after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoShoutcast;
    String trackInfoYear;
    String trackInfoDescription;
    /**
     * Set while the progress dialog (id 3) is up for this track, and saved across recreation.
     * onPrepareDialog starts a fetch for it, and showTrackInfo clears it.
     */
    AudioItem pendingTrackItem;
    /**
     * The running fetch. It is cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoLoader pendingTask;
    /**
     * Read in onPrepareDialog: a live stream whose uri equals this value shows empty listener
     * stats without a new fetch. The volatile modifier makes a write from another thread visible
     * here.
     */
    volatile String lastBadHtml;
    boolean showingTrackInfo;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only when the playlist
     * is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Records a spinner request made before the menu existed. onCreateOptionsMenu starts the
     * spinner once the refresh item is found.
     */
    private boolean progressWhenReady;
    private boolean playlistExpandable;
    protected RecyclerView playlistRecycler;
    protected LinearLayoutManager playlistLayoutManager;
    private Playlist playlist;
    private MenuItem refreshMenuItem;
    /**
     * Consumed once, by whichever of onServiceConnected and updateAdapter first has both the
     * service and a playlist. It then starts track 0.
     */
    private boolean autoPlayPending;
    /**
     * A track index from the launch intent, or -1 for none. It takes precedence over
     * autoPlayPending.
     */
    private int pendingAutoPlayTrack = -1;
    /**
     * Resource id of the app title, used in the share fallback text.
     */
    private int stationId = -1;
    private Toast statusToast;
    private int iconColor;
    /**
     * Cleared in onServiceDisconnected and onStop. refreshPlaybackUi does not check it; it checks
     * audioService instead.
     */
    private boolean serviceBound;
    /**
     * Set as soon as bindService is called. This keeps onStart from binding twice, and lets onStop
     * unbind even before the connection arrives.
     */
    private boolean serviceBindingPending;
    /**
     * Flipped on each blink tick, so the time text is hidden and shown on alternate ticks.
     */
    private boolean timeBlinkState;
    /**
     * Bound to the thread that constructs the activity. showTrackInfo and the fetch error paths
     * post dialog work through it.
     */
    private final Handler handler = new Handler();

    private final ServiceConnection playlistServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
            // Relies on the binder being a ServiceBinder whose serviceReference holds the
            // AudioService.
            Radio255697.this.audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            Radio255697.this.serviceBound = true;
            Radio255697.this.refreshPlaybackUi();
            // A paused track of this screen's playlist shows its elapsed time blinking.
            if (Radio255697.this.isPlaybackActive() && Radio255697.this.audioService.isPaused()) {
                Radio255697.this.startTimeBlink();
            }
            // Without a playlist of its own, the screen leaves the service untouched and defers
            // autoplay to updateAdapter.
            if (Radio255697.this.playlist != null) {
                final Playlist servicePlaylist = Radio255697.this.audioService.getPlaylist();
                // A service with no tracks takes this screen's playlist.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    Radio255697.this.audioService.setPlaylist(Radio255697.this.playlist);
                } else if (Radio255697.this.playlist.isSameAs(servicePlaylist)) {
                    Radio255697.this.playlist = servicePlaylist;
                    ((PlaylistAdapter) Radio255697.this.playlistRecycler.getAdapter()).setPlaylist(servicePlaylist);
                }
                // The same player type 3 is sent as the PLAYER_TYPE extra from onStart and from
                // the play button.
                Radio255697.this.audioService.playerType = 3;
                Radio255697.this.audioService.setCacheMode(false);
                // An explicit track wins over the first-track autoplay. Both flags are cleared, so
                // the autoplay happens at most once.
                if (Radio255697.this.pendingAutoPlayTrack >= 0) {
                    Radio255697.this.playTrackAt(Radio255697.this.pendingAutoPlayTrack);
                    Radio255697.this.pendingAutoPlayTrack = -1;
                    Radio255697.this.autoPlayPending = false;
                } else if (Radio255697.this.autoPlayPending) {
                    Radio255697.this.playTrackAt(0);
                    Radio255697.this.autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName componentName) {
            // Only the bound flag drops; serviceBindingPending stays as it was until onStop.
            Radio255697.this.serviceBound = false;
        }
    };

    /**
     * Each tick toggles the time view's visibility and flips timeBlinkState. The result is a blink
     * that stopTimeBlink ends by forcing the view visible.
     */
    private final BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (Radio255697.this.currentTimeView != null) {
                Radio255697.this.currentTimeView.setVisibility(Radio255697.this.timeBlinkState ? View.VISIBLE : View.INVISIBLE);
                Radio255697.this.timeBlinkState = !Radio255697.this.timeBlinkState;
            }
        }
    });

    private final Runnable progressTicker = new Runnable() {
        @Override
        public final void run() {
            if (Radio255697.this.audioService != null) {
                final int position = Radio255697.this.audioService.getCurrentPosition();
                // A position of -1 from the service is shown as 0:00.
                Radio255697.this.setCurrentTimeText(position != -1 ? TimeFormatter.formatTime(position) : "0:00");
                if (Radio255697.this.audioService.isPlaying()) {
                    // Reschedules itself once a second while the service plays, and stops on the
                    // first tick that finds playback not running.
                    Radio255697.this.currentTimeView.postDelayed(this, 1000L);
                }
            }
        }
    };

    /**
     * Builds the share text for a track. With a shareable uri, a title "News" and uri "u" give
     * "News u". Without a title, the uri alone is used. A null item, or one with neither, puts
     * empty text into listening_to.
     */
    private String getNowPlayingText(final AudioItem item) {
        String text = "";
        if (item != null) {
            final String title = item.title;
            if (title != null && title.length() > 0) {
                text = item.hasShareableUri() ? title + " " + item.uri : title;
            }
            else if (item.uri != null) {
                text = item.uri;
            }
        }
        return this.getString(R.string.listening_to, text);
    }

    /**
     * The age limit goes out as MAX_AGE_MILLISECS. Callers pass 86400000 (24 hours) or 0.
     */
    private void startPlaylistLoad(final long maxAge) {
        final Intent intent = new Intent(ACTION_PREFIX + "action.LOAD", null, this, Radio255697_PlaylistManager.class);
        intent.putExtra(EXTRA_PREFIX + "FILENAME", PLAYLIST_FILENAME);
        intent.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    private void savePlaylist() {
        final Intent intent = new Intent(ACTION_PREFIX + "action.SAVE", null, this, Radio255697_PlaylistManager.class);
        intent.putExtra(EXTRA_PREFIX + "FILENAME", PLAYLIST_FILENAME);
        // The playlist itself goes through the manager's static holder, because the intent carries
        // only the file name.
        Radio255697_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    private Playlist.PlaylistBuilder newPlaylistBuilder() {
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Radio255697/radio_playlist_954434_840762_255697";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        builder.repeatMode = Playlist.RepeatMode.OFF;
        // Records this activity's class as the playlist's owner.
        builder.ownerClassName = this.getClass().getName();
        return builder;
    }

    /**
     * Builds an empty playlist with this screen's settings and hands it over together with the ids
     * of four resource arrays: files, titles, descriptions and types.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent(ACTION_PREFIX + "action.EXPAND", null, this.getApplicationContext(), Radio255697_PlaylistManager.class);
        Radio255697_PlaylistManager.setCurrentPlaylist(this.newPlaylistBuilder().build());
        intent.putExtra(EXTRA_PREFIX + "FILES_RES_ID", R.array.Radio255697_track_files);
        intent.putExtra(EXTRA_PREFIX + "TITLES_RES_ID", R.array.Radio255697_track_titles);
        intent.putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", R.array.Radio255697_track_descriptions);
        intent.putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", R.array.Radio255697_track_types);
        intent.putExtra(EXTRA_PREFIX + "FILENAME", PLAYLIST_FILENAME);
        // The manager is asked to save after expanding, which is why onStop skips its own save
        // while expansion runs.
        intent.putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        // The spinner runs until PlaylistManagerReceiver gets PLAYLIST_EXPANDED, or an ERROR whose
        // status is ERROR_EXPANDING.
        this.startRefreshSpinner();
    }

    /**
     * Called by the fetch callbacks. The pending fields are cleared at once, and the dialog swap
     * is posted so that it runs on the handler's thread.
     */
    void showTrackInfo(final AudioItem item, final ListenerStats stats) {
        this.pendingTask = null;
        this.pendingTrackItem = null;
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                // Removing the progress dialog, rather than only dismissing it, makes
                // showDialog(3) build a fresh one next time.
                Radio255697.this.removeDialog(3);
                Radio255697.this.setTrackInfo(item, stats);
                // New info always opens scrolled to the top. Only a recreated dialog restores a
                // saved scroll.
                Radio255697.this.trackInfoScrollY = 0;
                Radio255697.this.showingTrackInfo = true;
                Radio255697.this.showDialog(2);
            }
        });
    }

    /**
     * Artist, album and year are always emptied, so onPrepareDialog hides those sections for every
     * station.
     */
    private void setTrackInfo(final AudioItem item, final ListenerStats stats) {
        this.trackInfoTitle = item.title;
        this.trackInfoShoutcast = "";
        // With no stats, or with the empty stats, the title stays the plain track title and the
        // listener section stays empty, and so hidden.
        if (stats != null && stats != ListenerStats.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            if (stats.getSongTitle().length() > 0) {
                // With a song title, the dialog title becomes the track title, a blank line, then
                // the song title.
                this.trackInfoTitle = item.title + lineSeparator + lineSeparator + stats.getSongTitle();
            }
            // Five lines: online if status is nonzero and offline otherwise, current and unique
            // listeners, peak, max, and bitrate.
            this.trackInfoShoutcast = this.getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
                    + this.getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + lineSeparator
                    + this.getString(R.string.metadata_peak_listeners, stats.peakListeners) + lineSeparator
                    + this.getString(R.string.metadata_max_listeners, stats.maxListeners) + lineSeparator
                    + this.getString(R.string.metadata_bitrate, stats.bitrate);
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * The local playlist and the service's playlist may be different objects, so both are set.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }
        if (this.audioService != null && this.audioService.getPlaylist() != null) {
            this.audioService.getPlaylist().shuffleMode = shuffleMode;
        }
        // Stored by enum name under PLAYLIST_MODE. commit writes before returning.
        this.getAudioPreferences().edit().putString("PLAYLIST_MODE", shuffleMode.name()).commit();
    }

    private void setRepeatMode(final Playlist.RepeatMode repeatMode) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        // Stored by enum name under REPEAT_MODE in the same preferences as the shuffle mode.
        this.getAudioPreferences().edit().putString("REPEAT_MODE", repeatMode.name()).commit();
    }

    private SharedPreferences getAudioPreferences() {
        // A preferences file shared by name. This differs from getPreferences, used for the list
        // position, which is private to this activity class.
        return this.getSharedPreferences("net.CyraTra.androidsouthsudannews21223.AudioActivity", MODE_PRIVATE);
    }

    private void updatePlayPauseButtons(final boolean playing) {
        // Pause shows only while the service plays this screen's playlist. When another playlist
        // plays, play stays visible.
        final boolean showPause = playing && this.isPlaybackActive();
        this.findViewById(R.id.play).setVisibility(showPause ? View.GONE : View.VISIBLE);
        this.findViewById(R.id.pause).setVisibility(showPause ? View.VISIBLE : View.GONE);
    }

    private void setCurrentTimeText(final String text) {
        // Looked up once and then kept. The view is never reset to null.
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        this.currentTimeView.setText(text);
    }

    private void setTrackTitle(final String text) {
        // Kept apart from the view so it survives in the bundle, and so the receivers can compare
        // it with the no_track text.
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        this.trackTitleView.setText(text);
    }

    private void applyToolbarTheme(int iconColor) {
        // -1 means no color was given, so the toolbar theme's control color is used. If the theme
        // attribute is unset (0), the -1 is applied as it is, which as an ARGB int is opaque
        // white.
        if (iconColor == -1) {
            final int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                iconColor = ThemeUtils.getControlColor(ThemeUtils.createThemedContext(this, themeResId));
            }
        }
        this.iconColor = iconColor;
        // SRC_IN keeps each icon's shape and replaces its color with iconColor.
        for (final int id : new int[] {R.id.play, R.id.pause, R.id.stop}) {
            ((ImageView) this.findViewById(id)).setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
        }
        ((TextView) this.findViewById(R.id.track_title)).setTextColor(this.iconColor);
        ((TextView) this.findViewById(R.id.time_current)).setTextColor(this.iconColor);
    }

    /**
     * The index is set before the playlist goes to the service, so the service receives it already
     * pointing at the chosen track.
     */
    private void playTrackAt(final int track) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(track);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) this.playlistRecycler.getAdapter();
        final AudioItem item = adapter != null ? adapter.getItem(track) : null;
        // Nothing is sent when no adapter item exists for the index or the service is not
        // connected yet.
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setCacheMode(false);
            // The play action carries TRACK_INDEX. The same intent is reused for bindService
            // below.
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.TRACK_INDEX", track);
            this.startService(intent);
            // Clearing the cached view makes refreshPlaybackUi read the title again from the
            // service.
            this.trackTitleView = null;
            // When not yet bound, the bind callback's refreshPlaybackUi updates the screen.
            // Otherwise it is refreshed here.
            if (!this.serviceBound) {
                this.serviceBindingPending = true;
                this.bindService(intent, this.playlistServiceConnection, BIND_AUTO_CREATE);
            }
            else {
                this.refreshPlaybackUi();
            }
        }
    }

    private void updateAdapter() {
        // The adapter is created once. Later playlist swaps reuse it through setPlaylist.
        if (this.playlistRecycler.getAdapter() == null) {
            this.playlistRecycler.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_radio255697));
        }
        else {
            ((PlaylistAdapter) this.playlistRecycler.getAdapter()).setPlaylist(this.playlist);
        }
        // Restores the first visible row that savePlaybackState stored, or the top when nothing is
        // stored.
        this.playlistLayoutManager.scrollToPosition(this.getPreferences(MODE_PRIVATE).getInt("listIndex", 0));
        // Covers a service that connected before any playlist existed. In that case
        // onServiceConnected skipped the autoplay.
        if (this.playlist != null && this.audioService != null && (this.pendingAutoPlayTrack >= 0 || this.autoPlayPending)) {
            final boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
            // Because && binds tighter, playback starts only when the service is stopped, or
            // paused on another playlist. Playing, or paused on this playlist, is left as it is.
            if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                // Math.max turns -1, meaning only autoPlayPending is set, into track 0.
                this.playTrackAt(Math.max(this.pendingAutoPlayTrack, 0));
            }
            this.pendingAutoPlayTrack = -1;
            this.autoPlayPending = false;
        }
    }

    // Hands the new playlist to the audio service, keeping the current track and player state.
    private void syncWithServicePlaylist(final Playlist newPlaylist) {
        // A null new playlist, or no service, changes nothing.
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service playlist still matches the old local one, the new playlist
                // keeps its own current index.
                if (!servicePlaylist.matches(this.playlist)) {
                    // A service playing an unrelated playlist is not touched at all.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    // The current track is found again by uri. If the service plays uri X at index
                    // 2 and the new list has X at 5, index 5 becomes current. When X is missing,
                    // the index stays unchanged.
                    final int index = currentItem != null ? newPlaylist.indexOfUri(currentItem.uri) : -1;
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Carries the player state over, so the new list reports the state the service is
                // in.
                newPlaylist.state = this.audioService.getState();
            }
            // Reached with no service playlist as well, so the new list is handed over in that
            // case too.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    /**
     * True only when the connected service plays the same playlist as this screen. The receivers
     * and button states depend on this.
     */
    private boolean isPlaybackActive() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    private void refreshPlaybackUi() {
        // The screen is left as it is when the service plays another playlist.
        if (this.isPlaybackActive()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                final int position = this.audioService.getCurrentPosition();
                this.setCurrentTimeText(position != -1 ? TimeFormatter.formatTime(position) : "0:00");
                if (this.audioService.isPlaying()) {
                    // Starts the once-a-second ticker after a one-second delay.
                    this.currentTimeView.postDelayed(this.progressTicker, 1000L);
                }
            }
            else {
                // With no current track, only the time resets; the title is kept.
                this.setCurrentTimeText("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    private void startTimeBlink() {
        this.blinkTimer.start();
    }

    private void stopTimeBlink() {
        // Forces the view visible, so a blink stopped mid-phase never leaves the time hidden.
        this.blinkTimer.stop();
        if (this.currentTimeView != null) {
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Before the menu exists the spinner cannot expand, so the request is kept in
     * progressWhenReady.
     */
    private void startRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
        }
        // Set to true only when there was no item to expand, so a spinner that did start is not
        // started again.
        this.progressWhenReady = this.refreshMenuItem == null;
    }

    /**
     * Clears any deferred request, so a menu created later starts no spinner.
     */
    private void stopRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.progressWhenReady = false;
    }

    private void savePlaybackState() {
        // Stores the first fully visible row, or 0 when none is fully visible (-1).
        final int first = this.playlistLayoutManager.findFirstCompletelyVisibleItemPosition();
        final SharedPreferences.Editor edit = this.getPreferences(MODE_PRIVATE).edit();
        edit.putInt("listIndex", first != -1 ? first : 0);
        if (this.playlist != null) {
            // The player state and the current index are stored together with the list position.
            edit.putString("playerState", this.playlist.state.name());
            edit.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        // commit writes before returning, and onPause relies on it before the activity may be
        // killed.
        edit.commit();
    }

    /**
     * Sends plain text with ACTION_SEND through startActivity.
     */
    private void share(final String text) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        this.startActivity(intent);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Radio255697_activity_title);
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

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    @Override
    public final void onItemClick(final int position) {
        // Ignores -1, which the adapter passes when the row's position is unknown.
        if (position >= 0) {
            this.playTrackAt(position);
        }
    }

    @Override
    public final void onCreateItemContextMenu(final ContextMenu contextMenu, final int position) {
        // Invalid positions leave the menu without a header or entries.
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            contextMenu.setHeaderTitle(this.playlist.getItem(position).title);
            // The track position rides in the item id, so onContextItemSelected can look the track
            // up again.
            contextMenu.add(CONTEXT_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            contextMenu.add(CONTEXT_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        // The item id is the position set in onCreateItemContextMenu.
        final AudioItem item = this.playlist != null ? this.playlist.getItem(menuItem.getItemId()) : null;
        switch (menuItem.getGroupId()) {
            case CONTEXT_GROUP_SHARE: {
                if (item != null) {
                    this.share(this.getNowPlayingText(item));
                }
                return true;
            }
            case CONTEXT_GROUP_TRACK_INFO: {
                if (item != null) {
                    this.pendingTrackItem = item;
                    // Opening dialog 3 makes onPrepareDialog start the fetch for pendingTrackItem.
                    this.showDialog(3);
                }
                return true;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // All three buttons do nothing until the service is connected.
        if (this.audioService == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.play) {
            // Play always hands over this screen's playlist, so a press moves playback from
            // another screen's playlist to this one.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            // Resumes at the current index, or at 0 when no playlist exists.
            intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
            intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYER_TYPE", 3);
            this.startService(intent);
        }
        else if (id == R.id.pause) {
            // Pause and stop send only the action, with no extras.
            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
        }
        else if (id == R.id.stop) {
            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.localBroadcaster = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Radio255697_activity_title);
        // The stub is replaced by the radio controls before the buttons inside it are looked up.
        final ViewStub viewStub = (ViewStub) this.findViewById(R.id.music_controls);
        viewStub.setLayoutResource(R.layout.radio_controls);
        // With NO_ID, the inflated layout keeps its own id instead of taking one from the stub.
        viewStub.setInflatedId(View.NO_ID);
        viewStub.inflate();
        for (final int id : new int[] {R.id.play, R.id.pause, R.id.stop}) {
            ((ImageButton) this.findViewById(id)).setOnClickListener(this);
        }
        this.playlistRecycler = (RecyclerView) this.findViewById(R.id.recycler);
        this.playlistRecycler.setHasFixedSize(true);
        this.playlistLayoutManager = new LinearLayoutManager(this);
        this.playlistRecycler.setLayoutManager(this.playlistLayoutManager);
        // Kept for the share fallback in onOptionsItemSelected.
        this.stationId = AppInfo.getTitleResId(this);
        // True when a track-info dialog was showing or a fetch was under way before recreation.
        boolean trackInfoPending = false;
        if (bundle != null) {
            // Restored values come from the keys onSaveInstanceState writes, so the two lists must
            // stay in step.
            this.showingTrackInfo = trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.pendingTrackItem = bundle.getParcelable("GettingTrackInfo");
            trackInfoPending |= this.pendingTrackItem != null;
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
        // -1 when the launch intent names no track.
        this.pendingAutoPlayTrack = this.getIntent().getIntExtra("AutoPlayTrack", -1);
        // Autoplay happens only on a fresh launch that did not come from a notification.
        // Recreations and notification taps leave playback as it is.
        this.autoPlayPending = bundle == null && !this.getIntent().getBooleanExtra("fromNotification", false);
        // While the manager is already loading or expanding, no second request is sent. Its
        // broadcast delivers the playlist.
        if (!Radio255697_PlaylistManager.isLoadingOrExpanding(this)) {
            // Computed from the types and files arrays on every start that sends a request.
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio255697_track_types, R.array.Radio255697_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 0 is asked for while track info is being restored, and 86400000 ms (24 hours)
                // otherwise.
                this.startPlaylistLoad(trackInfoPending ? 0L : 86400000L);
            }
            else {
                // A non-expandable playlist is built straight from the resource arrays, without
                // the manager.
                this.playlist = this.newPlaylistBuilder().addTracks(this, R.array.Radio255697_track_files, R.array.Radio255697_track_titles,
                        R.array.Radio255697_track_descriptions, R.array.Radio255697_track_types).build();
                this.updateAdapter();
            }
        }
        else {
            // On recreation the saved flags stand. On a fresh start they are recomputed.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio255697_track_types, R.array.Radio255697_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // The spinner resumes only for an expansion, not for a plain load.
            if (Radio255697_PlaylistManager.isExpanding(this)) {
                this.startRefreshSpinner();
            }
        }
        this.setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        AdLoader.loadAds(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        // -1 makes applyToolbarTheme take the color from the toolbar theme.
        this.applyToolbarTheme(-1);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case 2: {
                // The view is kept in a field, so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // Both OK and cancel clear the flag, so a closed dialog is not restored
                        // after recreation.
                        Radio255697.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Radio255697.this.showingTrackInfo = false;
                    }
                }).create();
            }
            case 3: {
                // An indeterminate progress dialog stays up until showTrackInfo or an error path
                // removes it.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        // Cancelling stops the fetch and removes the dialog. When no task is
                        // running, nothing happens.
                        if (Radio255697.this.pendingTask != null) {
                            Radio255697.this.pendingTask.cancel(true);
                            Radio255697.this.pendingTask = null;
                            Radio255697.this.pendingTrackItem = null;
                            Radio255697.this.removeDialog(3);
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

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set.
        if (id == 2 && this.showingTrackInfo && this.trackInfoView != null) {
            final TextView title = (TextView) this.trackInfoView.findViewById(R.id.title_text);
            // An empty or null title shows the track_has_no_title text.
            title.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
            // each detail shows its heading, line and text only when it has a value
            final String[] values = {this.trackInfoArtist, this.trackInfoAlbum, this.trackInfoYear, this.trackInfoShoutcast, this.trackInfoDescription};
            final int[][] views = {
                    {R.id.artist_heading, R.id.artist_line, R.id.artist_text},
                    {R.id.album_heading, R.id.album_line, R.id.album_text},
                    {R.id.year_heading, R.id.year_line, R.id.year_text},
                    {R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text},
                    {R.id.description_heading, R.id.description_line, R.id.description_text}};
            for (int i = 0; i < values.length; i++) {
                final int visibility = values[i] != null && values[i].length() > 0 ? View.VISIBLE : View.GONE;
                for (final int viewId : views[i]) {
                    this.trackInfoView.findViewById(viewId).setVisibility(visibility);
                }
                ((TextView) this.trackInfoView.findViewById(views[i][2])).setText(values[i]);
            }
            // Scroll position restored from trackInfoScrollY, set in showTrackInfo or onCreate.
            final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
            // Posted, so the scroll runs after layout, once the content has its height.
            scrollView.post(new Runnable() {
                @Override
                public final void run() {
                    scrollView.scrollTo(0, Radio255697.this.trackInfoScrollY);
                }
            });
        }
        else if (id == 3) {
            final AudioItem pendingTrackItem = this.pendingTrackItem;
            // With no track to fetch, the error runnable is posted instead.
            if (pendingTrackItem == null) {
                this.handler.post(new Radio255697TrackInfoErrorRunnable(this));
                return;
            }
            // Live streams get listener metadata, and other tracks get file info.
            if (pendingTrackItem.type.isLiveStream()) {
                // A stream whose uri matches lastBadHtml skips the fetch and shows empty stats.
                if (pendingTrackItem.uri.equals(this.lastBadHtml)) {
                    this.showTrackInfo(pendingTrackItem, ListenerStats.empty());
                    return;
                }
                // The task is stored before execute, so a cancel can reach it.
                final MetadataFetchTask metadataTask = new MetadataFetchTask(new Radio255697MetadataCallback(this, pendingTrackItem));
                this.pendingTask = metadataTask;
                metadataTask.execute(pendingTrackItem.uri);
                return;
            }
            final Radio255697TrackInfoCallback callback = new Radio255697TrackInfoCallback(this, pendingTrackItem);
            // Assets are opened through a file descriptor.
            if (pendingTrackItem.isAsset()) {
                final AssetInfoLoader assetTask = new AssetInfoLoader(callback);
                this.pendingTask = assetTask;
                try {
                    final String folder = this.playlist.folder;
                    // An empty folder means the uri is the asset path itself. Folder "a" and uri
                    // "b.mp3" give "a/b.mp3".
                    assetTask.execute(this.getAssets().openFd(folder.length() > 0 ? folder + "/" + pendingTrackItem.uri : pendingTrackItem.uri));
                }
                catch (IOException ex) {
                    this.pendingTask = null;
                    this.pendingTrackItem = null;
                    // Uses the local copy, because the field was just set to null.
                    this.handler.post(new Radio255697ItemInfoRunnable(this, pendingTrackItem));
                }
                return;
            }
            // Every other track type is fetched by its uri.
            final RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
            this.pendingTask = remoteTask;
            remoteTask.execute(pendingTrackItem.uri);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        menu.findItem(R.id.share).setIcon(R.drawable.ic_share_black_24dp);
        // The refresh item stays only for expandable playlists, and only then does
        // startRefreshSpinner find an item.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            // Runs a spinner request made before the menu existed.
            if (this.progressWhenReady) {
                this.startRefreshSpinner();
            }
        }
        else {
            this.refreshMenuItem = null;
            // Removed, so R.id.refresh never reaches onOptionsItemSelected for a fixed playlist.
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final int id = menuItem.getItemId();
        // Share text comes from the first of these that applies: the service's current track (its
        // text, plus the uri when shareable), this playlist's current item, or listening_to with
        // the app title.
        if (id == R.id.share) {
            String text = "";
            // Used whenever the service has a current track, whichever playlist it belongs to.
            if (this.audioService != null && this.audioService.hasCurrentTrack()) {
                final AudioItem currentItem = this.audioService.getCurrentItem();
                text = this.getString(R.string.listening_to, this.audioService.getNowPlayingText());
                if (currentItem != null && currentItem.hasShareableUri()) {
                    text += " " + currentItem.uri;
                }
            }
            else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                // Only when the local playlist has a current index.
                text = this.getNowPlayingText(this.playlist.getCurrentItem());
            }
            // Empty text falls back to the app title.
            this.share(text.length() > 0 ? text : this.getString(R.string.listening_to, AppInfo.getTitle(this, this.stationId)));
        }
        else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        }
        else if (id == R.id.shuffle_mode_on || id == R.id.shuffle_mode_off) {
            // Either shuffle item maps to SHUFFLE or SEQUENTIAL.
            this.setShuffleMode(id == R.id.shuffle_mode_on ? Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL);
        }
        else if (id == R.id.repeat_mode_off || id == R.id.repeat_mode_all || id == R.id.repeat_mode_single) {
            // repeat_mode_all gives ALL_TRACKS, repeat_mode_single gives ONE_TRACK, and
            // repeat_mode_off gives OFF.
            this.setRepeatMode(id == R.id.repeat_mode_all ? Playlist.RepeatMode.ALL_TRACKS
                    : id == R.id.repeat_mode_single ? Playlist.RepeatMode.ONE_TRACK : Playlist.RepeatMode.OFF);
        }
        else if (id == R.id.goto_current_track) {
            // Always shows the no-current-track toast, whatever is playing.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.refresh) {
            // The scroll position is saved first, so updateAdapter restores it after the expanded
            // list arrives.
            this.savePlaybackState();
            this.expandPlaylist();
        }
        else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAds(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onDestroy() {
        // A running fetch is cancelled, so its callback does not act on a destroyed activity.
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
        this.pendingTrackItem = null;
        // Drops the service reference. Unbinding already happened in onStop.
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.savePlaybackState();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are re-requested when the screen comes back.
        if (this.playlistExpandable) {
            AdLoader.reset();
            final PlaylistStatus status = Radio255697_PlaylistManager.getStatus(this);
            // EXPANDED asks for a fresh expansion. SAVED reloads with the 24-hour limit. Any other
            // status sends nothing.
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Written only while a fetch is pending. The restored null then means none was pending.
        if (this.pendingTrackItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll is read from the live view, because trackInfoScrollY is not updated while the
        // user scrolls.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            this.trackInfoScrollY = this.trackInfoView.findViewById(R.id.scrollview).getScrollY();
            bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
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

    @Override
    protected void onStart() {
        super.onStart();
        // Binds once per start. Binding with BIND_AUTO_CREATE creates the service if it is not
        // running.
        if (!this.serviceBound && !this.serviceBindingPending) {
            this.serviceBindingPending = true;
            // The START action with player type 3 matches the type used when playing.
            final Intent intent = new Intent("net.CyraTra.androidsouthsudannews21223.audio.action.START", null, this, AudioService.class);
            intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.playlistServiceConnection, BIND_AUTO_CREATE);
        }
        // Both receivers live from onStart to onStop. Broadcasts sent while stopped are missed,
        // and refreshPlaybackUi below catches up.
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("net.CyraTra.androidsouthsudannews21223.broadcast.STATE_CHANGED");
            intentFilter.addAction("net.CyraTra.androidsouthsudannews21223.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("net.CyraTra.androidsouthsudannews21223.broadcast.POSITION_CHANGED");
            intentFilter.addAction("net.CyraTra.androidsouthsudannews21223.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            this.localBroadcaster.registerReceiver(this.audioServiceReceiver, intentFilter);
        }
        // Listens for load, not-loaded, expanded and error results from the manager.
        if (this.playlistManagerReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(ACTION_PREFIX + "broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            this.localBroadcaster.registerReceiver(this.playlistManagerReceiver, intentFilter);
        }
        // Brings the buttons and time up to date with whatever happened while stopped.
        this.refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped while the manager saves or expands, because the expand request already saves its
        // result.
        if (this.playlistExpandable && !Radio255697_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        // Unbinds even when only a bind is pending, since bindService was called in that case.
        if (this.serviceBound || this.serviceBindingPending) {
            this.unbindService(this.playlistServiceConnection);
            this.serviceBound = false;
            this.serviceBindingPending = false;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcaster.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcaster.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Makes the next refresh read the title again from the service.
        this.trackTitleView = null;
        // The spinner is collapsed and any deferred request dropped, and onStart does not restart
        // it.
        this.stopRefreshSpinner();
    }

    @Override
    protected void onToolbarSwatchReady(final int toolbarSwatchColor, final int statusColor) {
        // -1 means no swatch, and the controls keep their background.
        if (toolbarSwatchColor != -1) {
            this.findViewById(R.id.music_controls).setBackgroundColor(toolbarSwatchColor);
        }
        // statusColor may be -1, in which case the theme's control color is used.
        this.applyToolbarTheme(statusColor);
    }

    /**
     * An empty body, so no superclass handling runs when the user leaves.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Loaded and expanded results share this path.
            if ((ACTION_PREFIX + "broadcast.PLAYLIST_LOADED").equals(action) || (ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED").equals(action)) {
                // Checked before the playlist is replaced, so the comparison uses the old local
                // playlist.
                final boolean updateService = Radio255697.this.audioService != null && (Radio255697.this.audioService.getPlaylist() == null
                        || Radio255697.this.audioService.getPlaylist().isSameAs(Radio255697.this.playlist));
                // The result comes from the manager's static holder, not from the intent.
                final Playlist loadedPlaylist = Radio255697_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Radio255697.this.playlist = loadedPlaylist;
                    // Every delivered playlist is reset to OFF and SEQUENTIAL, whatever modes are
                    // stored in the preferences.
                    Radio255697.this.playlist.repeatMode = Playlist.RepeatMode.OFF;
                    Radio255697.this.playlist.shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    // Runs before updateAdapter, so the service, not autoplay, decides the current
                    // track when the lists correspond.
                    Radio255697.this.syncWithServicePlaylist(Radio255697.this.playlist);
                    Radio255697.this.updateAdapter();
                    // Also covers a service with no playlist, which then takes the loaded one.
                    if (updateService) {
                        Radio255697.this.audioService.setPlaylist(Radio255697.this.playlist);
                        Radio255697.this.audioService.playerType = 3;
                    }
                }
                // An expansion only stops the spinner. A load is saved back and the playback UI
                // refreshed.
                if ((ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED").equals(action)) {
                    Radio255697.this.stopRefreshSpinner();
                }
                else {
                    // The loaded playlist goes through the static holder again.
                    Radio255697.this.savePlaylist();
                    Radio255697.this.refreshPlaybackUi();
                    if (Radio255697.this.isPlaybackActive() && Radio255697.this.audioService.isPaused()) {
                        Radio255697.this.startTimeBlink();
                    }
                }
            }
            else if ((ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
                // When nothing could be loaded, the playlist is expanded from the resource arrays.
                Radio255697.this.expandPlaylist();
            }
            else if ((ACTION_PREFIX + "broadcast.ERROR").equals(action)
                    && PlaylistStatus.ERROR_EXPANDING.name().equals(intent.getStringExtra(EXTRA_PREFIX + "STATUS"))) {
                // Only an error with status ERROR_EXPANDING stops the spinner. Other errors are
                // ignored.
                Radio255697.this.stopRefreshSpinner();
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Every service broadcast is ignored unless the service plays this screen's playlist.
            if (!Radio255697.this.isPlaybackActive()) {
                return;
            }
            if ("net.CyraTra.androidsouthsudannews21223.broadcast.STATE_CHANGED".equals(action)) {
                // Enum.valueOf throws for a missing or unknown state name.
                switch (AudioService.PlaybackState.valueOf(intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.STATE"))) {
                    case Preparing: {
                        Radio255697.this.setTrackTitle(Radio255697.this.audioService.getNowPlayingText());
                        Radio255697.this.updatePlayPauseButtons(true);
                        Radio255697.this.stopTimeBlink();
                        Radio255697.this.setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        Radio255697.this.setCurrentTimeText("0:00");
                        Radio255697.this.updatePlayPauseButtons(false);
                        Radio255697.this.stopTimeBlink();
                        // A stop clears the title, unless it already shows the no_track text.
                        if (Radio255697.this.statusText != null && !Radio255697.this.statusText.equals(Radio255697.this.getString(R.string.no_track))) {
                            Radio255697.this.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        Radio255697.this.refreshPlaybackUi();
                        Radio255697.this.updatePlayPauseButtons(true);
                        Radio255697.this.stopTimeBlink();
                        break;
                    }
                    case Paused: {
                        Radio255697.this.updatePlayPauseButtons(false);
                        Radio255697.this.startTimeBlink();
                        break;
                    }
                }
                // Rebinds the rows, so the activated row follows the current track.
                Radio255697.this.playlistRecycler.getAdapter().notifyDataSetChanged();
            }
            else if ("net.CyraTra.androidsouthsudannews21223.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing position shows 0:00.
                Radio255697.this.setCurrentTimeText(TimeFormatter.formatTime(intent.getIntExtra("net.CyraTra.androidsouthsudannews21223.extra.SEEK_POSITION", 0)));
            }
            else if ("net.CyraTra.androidsouthsudannews21223.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = Radio255697.this.getString(R.string.no_track);
                }
                else if (Radio255697.this.audioService.isStopped() && Radio255697.this.statusText != null
                        && !Radio255697.this.statusText.equals(Radio255697.this.getString(R.string.no_track))) {
                    // While stopped, a title other than no_track is blanked rather than replaced.
                    nowPlaying = "";
                }
                Radio255697.this.setTrackTitle(nowPlaying);
            }
            else if ("net.CyraTra.androidsouthsudannews21223.broadcast.ERROR".equals(action)) {
                final String error = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title unchanged.
                if (error != null) {
                    Radio255697.this.setTrackTitle(error);
                }
            }
        }
    }
}
