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
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import net.CyraTra.androidsouthsudannews21223.AudioService.PlaybackState;
import net.CyraTra.androidsouthsudannews21223.Playlist.AdvanceReason;
import net.CyraTra.androidsouthsudannews21223.Playlist.PlaylistBuilder;
import net.CyraTra.androidsouthsudannews21223.Playlist.PlaylistSource;
import net.CyraTra.androidsouthsudannews21223.Playlist.RepeatMode;
import net.CyraTra.androidsouthsudannews21223.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Displays a list of Radio tracks and allows tracks to be played, paused and stopped.
 */
public class Radio255694 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener {

    /**
     * Dialog type identifier for track info dialog.
     */
    static final int DIALOG_TRACK_INFO = 2;

    /**
     * Dialog type identifier for getting track info progress dialog
     */
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu group identifier for set ringtone item.
     */
    static final int CONTEXT_MENU_RINGTONE = 1;

    /**
     * Context menu group identifier for set notification sound item.
     */
    static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;

    /**
     * Context menu group identifier for set alarm sound item.
     */
    static final int CONTEXT_MENU_ALARM_SOUND = 3;

    /**
     * Context menu group identifier for share item.
     */
    static final int CONTEXT_MENU_SHARE = 4;

    private static boolean defaultFlag = true;

    /*
     * Helper that tells whether the parent activity is reachable.
     */
    private static AndromoActivity.ParentChecker helper = new AndromoActivity.ParentChecker();

    /*
     * Resource identifier for application title.
     */
    int appTitleRes = -1;

    /*
     * Permission request code to set as ringtone pending a successful permission request.
     */
    private int pendingRequestCode = -1;

    private int pendingRequestArg = -1;

    /**
     * Current playback mode.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;

    /**
     * Toast object that is reused for every message.
     */
    private Toast toast = null;

    private int controlColor = -536870913;

    private int controlColorTheme = -536870913;

    /**
     * Toolbar color.
     */
    private int toolbarColor;

    /**
     * Last status text shown in the track title view.
     */
    private String statusText;

    /**
     * Bound audio player service.
     */
    private AudioService audioService;

    /**
     * True if service is bound to this activity, false otherwise.
     */
    private boolean serviceBound = false;

    /**
     * True if service is starting, false otherwise.
     */
    private boolean serviceStarting = false;

    private AudioServiceReceiver audioServiceReceiver;

    private boolean cacheBound;

    private AudioCacheService cacheService;

    private SetRingtoneReceiver ringtoneReceiver;

    private PlaylistManagerReceiver playlistReceiver;

    private LocalBroadcastManager broadcastManager;

    /**
     * True if user can set a track as ringtone
     */
    private boolean canSetRingtone = false;

    /**
     * True if user can set a track as notification sound
     */
    private boolean canSetNotificationSound = false;

    /**
     * True if user can set a track as alarm sound
     */
    private boolean canSetAlarmSound = false;

    /**
     * True if user can share a track with other users.
     */
    private boolean canShare = true;

    /**
     * Share item should be shown.
     */
    private boolean showShareAction = true;

    /**
     * Track time changed to visible or hidden.
     */
    private boolean blinkState = false;

    /**
     * Handler for thread-safe execution of Runnables.
     */
    private final Handler handler = new Handler();

    private CacheSyncTask cacheTask;

    /**
     * Track info dialog content view.
     */
    private View trackInfoView;

    int trackInfoScrollY;

    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Item whose track info is being fetched.
     */
    AudioItem pendingItem;

    TrackInfoLoader trackInfoLoader;

    volatile String lastBadHtml;

    private boolean playlistExpandable;

    private boolean autoPlayPending;

    /**
     * Previous display rotation. -1 if no change has been detected.
     */
    private int displayRotation = -1;

    /**
     * Track to play automatically
     */
    private int autoPlayTrack = -1;

    private boolean configChanging;

    protected RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    private MenuItem refreshMenuItem;

    private boolean startProgressWhenReady;

    private boolean needRefreshAction;

    boolean showingTrackInfo;

    private Playlist currentPlaylist;

    private AudioCacheListener cacheListener;

    private SeekBar seekBar;

    private TextView timeView;

    private TextView trackTitleView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Binds this activity to the audio player service class.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // service should already be started by this time
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();

            // set flags
            serviceBound = true;

            syncPlaybackUi();

            if(audioService != null && isPlayingThisPlaylist() && audioService.getState() == PlaybackState.Paused) {
                startBlinking();
            }

            // if we have a valid current playlist and a service
            if(currentPlaylist != null && audioService != null) {

                Playlist playlist = audioService.getPlaylist();

                // if service has a non-empty playlist
                if(playlist != null && playlist.size() != 0) {
                    if (currentPlaylist.isSameAs(playlist)) {
                        // use the service's copy of the playlist
                        currentPlaylist = playlist;
                        audioService.playerType = 3;
                        audioService.setCacheMode(false);
                        // notify playlist adapter and refresh
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    // assign current playlist to audio player service
                    audioService.setPlaylist(currentPlaylist);
                    // set player type
                    audioService.playerType = 3;
                    audioService.setCacheMode(false);
                }

                // if assigned a track to auto-play at start up
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if(autoPlayPending) {
                    // turn off auto-play flag and play 1st track in playlist
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // clear flag that indicates that service is bound
            serviceBound = false;
        }
    };

    /**
     * Binds this activity to the audio cache service class.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // create service stub from binder
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();

            // set flag that indicates that service is bound
            cacheBound = true;

            // give the service the regular and playlist cache file names
            cacheService.switchCurrentFile("audio_cache.dat");
            cacheService.loadAndMerge("Radio255694_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheListener = null;
        }
    };

    /**
     * Blink timer.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

        @Override
        public void run() {
            if(timeView != null) {
                // set visibility
                timeView.setVisibility(blinkState ? View.VISIBLE : View.INVISIBLE);
                // toggle blink state
                blinkState = !blinkState;
            }
        }
    });

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            if(audioService != null) {
                if (seekBar != null) {

                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }

                    // if still playing
                    if (audioService.isPlaying()) {
                        // call this method again in a second
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                    return;
                }
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.formatTime(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    timeView.postDelayed(progressRunnable, 1000L);
                }
            }
        }
    };

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Radio255694_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return helper.isReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Gets the analytics event name for this activity type.
     */
    private static String getAnalyticsEvent() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Gets the share text for the given track.
     * @param track
     * @return
     */
    private String getListeningText(AudioItem track) {
        // currently playing
        String curSong = "";
        if(track != null) {
            String title = track.title;
            if(title != null && title.length() > 0) {
                // track title not empty
                String album = track.album;
                String artist = track.artist;
                String cast = track.cast;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasCast = cast != null && cast.length() > 0;
                // if album and/or artist and/or cast values are not empty
                if(hasAlbum || hasArtist || hasCast) {
                    // open parentheses
                    title += " (";

                    if(hasAlbum) {
                        title += album;
                        if(hasArtist) {
                            title += ", " + artist;
                        }
                        if(hasCast) {
                            title += ", " + cast;
                        }
                    } else if(hasArtist) {
                        title += artist;
                        if(hasCast) {
                            title += ", " + cast;
                        }
                    } else if(hasCast) {
                        title += cast;
                    }

                    title += ")";
                }
                // if track uri should be shared
                if(track.hasShareableUri()) {
                    if(title.length() > 0) {
                        title += " ";
                    }
                    title += track.uri;
                }
                // complete text
                curSong = title;
            } else {
                // track title is empty; fall back on the uri
                if(track.uri != null && track.uri.length() > 0) {
                    curSong = track.uri;
                }
            }
        }

        return getString(R.string.listening_to, curSong);
    }

    /**
     * Tells whether system settings can be written.
     */
    private boolean canWriteSettings() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(this);

        return true;
    }

    /**
     * Tells whether the device has a phone radio.
     */
    private boolean isCellular() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Requests write settings permission.
     * @param contextMenuGroupId context menu group id for stored item.
     * @param contextMenuItemId context menu item id for stored item.
     */
    private void requestWriteSettings(int contextMenuGroupId, int contextMenuItemId) {

        // store item identifiers
        pendingRequestCode = contextMenuGroupId;
        pendingRequestArg = contextMenuItemId;

        DialogInterface.OnClickListener okCancelHandler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // send user to permission page
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:net.CyraTra.androidsouthsudannews21223"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        // clear pending values
                        pendingRequestCode = -1;
                        pendingRequestArg = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // clear pending values
                pendingRequestCode = -1;
                pendingRequestArg = -1;
            }
        };

        // display dialog
        showConfirmDialog(getString(R.string.write_settings_permission_request), okCancelHandler, cancelHandler);
    }

    /**
     * Requests file save permission and sets the ringtone once it is granted.
     * @param contextMenuGroupId context menu group id for stored item.
     * @param contextMenuItemId context menu item id for stored item.
     */
    private void requestRingtoneSet(int contextMenuGroupId, int contextMenuItemId) {

        // store item identifiers
        pendingRequestCode = contextMenuGroupId;
        pendingRequestArg = contextMenuItemId;

        // do we have permission?
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                DialogInterface.OnClickListener okCancelHandler = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // request permission; the stored identifiers will be used by the event handler
                                ActivityCompat.requestPermissions(Radio255694.this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // clear pending values
                                pendingRequestCode = -1;
                                pendingRequestArg = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // clear pending values
                        pendingRequestCode = -1;
                        pendingRequestArg = -1;
                    }
                };

                // display dialog
                showConfirmDialog(getString(R.string.file_save_permission_request), okCancelHandler, cancelHandler);
            } else {
                // request permission; the stored identifiers will be used by the event handler
                ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, contextMenuGroupId);
            }
        } else {
            // set ringtone
            switch(contextMenuGroupId) {
                case CONTEXT_MENU_RINGTONE:
                    setRingtoneOfType(contextMenuItemId, RingtoneManager.TYPE_RINGTONE);
                    break;
                case CONTEXT_MENU_NOTIFICATION_SOUND:
                    setRingtoneOfType(contextMenuItemId, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case CONTEXT_MENU_ALARM_SOUND:
                    setRingtoneOfType(contextMenuItemId, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            // clear pending values
            pendingRequestCode = -1;
            pendingRequestArg = -1;
        }
    }

    /**
     * Starts the service that sets the track at the given index as ringtone, notification or alarm sound.
     * @param trackIndex Index of track in current playlist.
     * @param type Ringtone type.
     */
    private void setRingtoneOfType(int trackIndex, int type) {
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if(currentPlaylist != null) {
                AudioItem item;
                if(currentPlaylist.isValidIndex(trackIndex)) {
                    item = currentPlaylist.getItem(trackIndex);
                } else {
                    item = null;
                }
                if(item != null) {
                    if(item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(!isCellular() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("net.CyraTra.androidsouthsudannews21223.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("net.CyraTra.androidsouthsudannews21223.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                    intent.putExtra("net.CyraTra.androidsouthsudannews21223.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * Gets the display name of a ringtone type.
     */
    private String getRingtoneTypeName(int type) {
        int resId;
        if(type != RingtoneManager.TYPE_ALARM) {
            switch(type) {
                case RingtoneManager.TYPE_RINGTONE:
                    resId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    resId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + type);
            }
        } else {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    /**
     * Asks user a yes/no question by showing the question in a dialog along with yes and no buttons.
     * @param question Question to ask.
     * @param okCancelHandler Event handler called when ok or cancel button is clicked.
     * @param cancelHandler Event handler called when dialog is cancelled.
     */
    private void showConfirmDialog(String question, DialogInterface.OnClickListener okCancelHandler, DialogInterface.OnCancelListener cancelHandler) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(question).setPositiveButton(android.R.string.ok, okCancelHandler).setNegativeButton(android.R.string.cancel, okCancelHandler).setOnCancelListener(cancelHandler).create().show();
    }

    /**
     * Saves playlist.
     */
    private void savePlaylist() {
        // set handler action
        Intent i = new Intent("net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.action.SAVE", null, this, Radio255694_PlaylistManager.class);
        // set name of file to save to in app data dir.
        i.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILENAME", "Radio255694_playlist.json");
        Radio255694_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        // start service
        startService(i);
    }

    /**
     * Loads playlist.
     * @param maxAge
     */
    private void loadPlaylist(long maxAge) {
        // set handler action
        Intent i = new Intent("net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.action.LOAD", null, this, Radio255694_PlaylistManager.class);
        // set name of file to load from in app data dir.
        i.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILENAME", "Radio255694_playlist.json");
        i.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        // start service
        startService(i);
    }

    /**
     * Shows refresh progress control.
     */
    private void showRefreshProgress() {
        // show progress right now or queue it for later?
        boolean startProgressNow = false;

        // if the menu item has been instantiated
        if(refreshMenuItem != null) {
            // show progress
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        } else {
            // need to start progress later when creating menu item instance
            startProgressNow = true;
        }

        // set flag
        startProgressWhenReady = startProgressNow;
    }

    /**
     * Hides refresh progress control.
     */
    private void hideRefreshProgress() {
        // if the menu item has been instantiated
        if(refreshMenuItem != null) {
            // hide progress
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        // clear flag; don't start progress now that task is finished
        startProgressWhenReady = false;
    }

    /**
     * Expands current playlist.
     */
    private void expandPlaylist() {
        // execute playlist manager service to expand current playlist
        Intent intent = new Intent("net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio255694_PlaylistManager.class);
        // create playlist instance with all original values
        PlaylistBuilder builder = new PlaylistBuilder(this);
        builder.name = "Radio255694/radio_playlist_954434_840762_255694";
        builder.source = PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();

        // overrides current playlist by placing a new instance in the Radio255694_PlaylistManager class
        Radio255694_PlaylistManager.setCurrentPlaylist(builder.build());
        // set application-specific resource ids for original content
        intent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILES_RES_ID", R.array.Radio255694_track_files);
        intent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio255694_track_titles);
        intent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio255694_track_descriptions);
        intent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio255694_track_types);
        // set name of file to save to in app data dir.
        intent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILENAME", "Radio255694_playlist.json");
        // service should always save expanded playlist for future use
        intent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        // start service to expand playlist
        startService(intent);

        // show progress
        showRefreshProgress();
    }

    /**
     * Sync playback UI with playback options
     */
    private void syncPlaybackUi() {

        if (audioService != null && isPlayingThisPlaylist()) {

            if (audioService.hasCurrentTrack()) {

                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int t = audioService.getCurrentPosition();
                setTimeText(t != -1 ? TimeFormatter.formatTime(t) : "0:00");

                if (audioService.isPlaying() && timeView != null) {
                    timeView.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayControls(audioService.isPlaying());
        }
    }

    /**
     * Tells whether the audio service is playing the current playlist.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && currentPlaylist != null && currentPlaylist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Refreshes list contents.
     */
    private void refreshList() {

        // if recycler view has not been instantiated
        if(recyclerView == null) {
            return;
        }

        // if adapter has not been instantiated
        if(recyclerView.getAdapter() == null) {
            // construct custom adapter and assign it to the list view
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, currentPlaylist, R.layout.audio_list_row_radio255694));
        } else {
            // notify adapter and refresh
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(currentPlaylist);
            }
        }

        // load saved scroll position from preferences if available
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int firstVisibleItem = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisibleItem);
            }
        }

        // if we have a valid current playlist and an audio player service instance
        if(currentPlaylist != null && audioService != null) {

            // if there is an auto-play track
            if (autoPlayTrack >= 0) {

                boolean samePlaylist = currentPlaylist.isSameAs(audioService.getPlaylist());

                // play track at that position
                if(audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }
                boolean samePlaylist = currentPlaylist.isSameAs(audioService.getPlaylist());

                // check to see if audio service is not playing before attempting to play track 1
                if(audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Updates the play controls based on whether audio is playing or paused.
     * @param isPlaying
     */
    private void updatePlayControls(boolean isPlaying) {

        boolean isVisible = false;

        if (isPlaying && isPlayingThisPlaylist()) {
            isVisible = true;
        }

        // get play button instance if not already created
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        // if play button has been instantiated
        if (playButton != null) {

            // if pause button should be visible
            if (isVisible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // get pause button instance if not already created
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        // if pause button has been instantiated
        if (pauseButton != null) {

            // if pause button should be visible
            if (isVisible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gets shared preferences used by audio activities.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("net.CyraTra.androidsouthsudannews21223.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Saves current shuffle mode in stored preferences.
     */
    private void setShuffleMode(ShuffleMode mode, String msg) {
        if (currentPlaylist != null) {
            // set shuffle mode in playlist
            currentPlaylist.shuffleMode = mode;
        }

        // get service's playlist copy
        Playlist playlist;
        if (audioService != null) {
            playlist = audioService.getPlaylist();
        } else {
            playlist = null;
        }
        if (playlist != null) {
            // set shuffle mode in playlist
            playlist.shuffleMode = mode;
        }

        // get shared preferences
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // store shuffle mode for other activities
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // notify user of change in playlist mode
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Gets current shuffle mode.
     */
    private ShuffleMode getPlaylistMode() {
        ShuffleMode mode = ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            // if there is a current playlist
            if (currentPlaylist != null) {
                return currentPlaylist.shuffleMode;
            }
            if (audioService != null) {
                return audioService.getShuffleMode();
            }
            mode = ShuffleMode.SEQUENTIAL;
        }

        return mode;
    }

    /**
     * Displays the Toast message.
     * @param message
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Changes repeat mode.
     * @param mode
     * @param msg
     */
    private void setRepeatMode(RepeatMode mode, String msg) {

        // if there is an audio player service instance
        if(audioService != null) {
            // set repeat mode in service
            audioService.setRepeatMode(mode);
        }

        // if there is a current playlist
        if(currentPlaylist != null) {
            // set repeat mode in playlist
            currentPlaylist.repeatMode = mode;
        }

        // get shared preferences
        SharedPreferences prefs = getPrefs();
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                // store repeat mode for other activities
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // notify user of change in repeat mode
        if(msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Tells whether the uri differs from the last one that returned bad HTML.
     */
    private boolean isNewHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Tells whether the cached file with the given name exists on the device.
     */
    private boolean isCachedFilePresent(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0 && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Clears loader state and shows the track info dialog for the given track.
     */
    private void showTrackInfo(final AudioItem track, final ListenerStats stats) {
        trackInfoLoader = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    setTrackInfo(track, stats);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(track.uri);
                }
            });
        }
    }

    /**
     * Stores the strings shown in the track info dialog.
     */
    private void setTrackInfo(AudioItem track, ListenerStats stats) {
        String shoutcast;
        if (stats != null && stats != ListenerStats.empty()) {
            String newline = System.getProperty("line.separator");
            trackInfoTitle = stats.getSongTitle().length() > 0 ? track.title + newline + newline + stats.getSongTitle() : track.title;
            shoutcast = new StringBuilder()
                    .append(getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners)).append(newline)
                    .append(getString(R.string.metadata_peak_listeners, stats.peakListeners)).append(newline)
                    .append(getString(R.string.metadata_max_listeners, stats.maxListeners)).append(newline)
                    .append(getString(R.string.metadata_bitrate, stats.bitrate)).toString();
        } else {
            trackInfoTitle = track.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.description;
    }

    /**
     * Makes the time text blink.
     */
    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Stops the time text from blinking and shows it.
     */
    private void stopBlinking() {
        if (blinkTimer != null && timeView != null) {
            blinkTimer.stop();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets seek bar and time text.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Passes the given playlist to the audio service, keeping the service's current track.
     */
    private void syncServicePlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureDefaults();
                if (!servicePlaylist.matches(currentPlaylist)) {
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // if the track at the service's index is not the service's current track
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            // find by item, then by uri
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                playlist.state = audioService.getState();
            }
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
        }
    }

    /**
     * Plays track at specified track index.
     * @param trackIndex
     */
    private void playTrack(int trackIndex) {

        // if there is a playlist
        if(currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(trackIndex);
        }

        // get audio item at specified index
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;

        // if specified track exists and audio player service is available
        if(item != null && audioService != null) {

            // set current playlist on service
            audioService.setPlaylist(currentPlaylist);
            // switch to media player
            audioService.playerType = 3;
            audioService.setCacheMode(false);

            // create start intent
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("net.CyraTra.androidsouthsudannews21223.extra.TRACK_INDEX", trackIndex);
            // send play request to service
            startService(i);

            // clear reference to track title view
            trackTitleView = null;
            // if service has not bound
            if(!serviceBound) {
                // set flag that indicates that service is starting
                serviceStarting = true;
                // bind to audio service
                bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            syncPlaybackUi();
        }
    }

    @Override
    public void onItemClick(int position) {

        if(position < 0) {
            return;
        }

        // play selected track
        playTrack(position);

        String eventAction = getAnalyticsEvent();
        String activityTitle = getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {

        if(currentPlaylist != null && currentPlaylist.isValidIndex(position)) {

            AudioItem item = currentPlaylist.getItem(position);
            if(item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                // fallback on default content menu title
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // only offer ringtone on devices with a phone radio
            if (canSetRingtone && isCellular()) {
                menu.add(CONTEXT_MENU_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if(canSetNotificationSound) {
                menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if(canSetAlarmSound) {
                menu.add(CONTEXT_MENU_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if(canShare) {
                menu.add(CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == 50) {
            // if settings can be modified
            if(canWriteSettings()) {
                if(pendingRequestCode != -1 && pendingRequestArg != -1) {
                    // perform requested operation using set of remembered identifiers
                    requestRingtoneSet(pendingRequestCode, pendingRequestArg);
                }
            } else {
                // clear pending values
                pendingRequestCode = -1;
                pendingRequestArg = -1;
            }
        }

        // call base class processor
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // if view exists
        if(v != null) {

            int viewId = v.getId();

            // if user clicked play button
            if(viewId == R.id.play) {
                if(audioService != null) {

                    // assign current playlist to audio player service
                    audioService.setPlaylist(currentPlaylist);
                    // set player type
                    audioService.playerType = 3;
                    // create intent
                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // add track index
                    int trackIndex = (currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0);
                    i.putExtra("net.CyraTra.androidsouthsudannews21223.extra.TRACK_INDEX", trackIndex);
                    // add player type
                    i.putExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYER_TYPE", 3);
                    // send play request to service
                    startService(i);

                    String eventAction = getAnalyticsEvent();
                    String activityTitle = getActivityTitleForAnalytics();
                }
            } else if(viewId == R.id.pause) {
                // pause audio player service
                if(audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i);
                }
            } else if(viewId == R.id.stop) {
                // stop audio player service
                if(audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
            } else if(viewId == R.id.prev) {
                if(isPlayingThisPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(i);
                } else {
                    if(currentPlaylist != null) {
                        // move to previous track
                        currentPlaylist.previous();

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        // if adapter has been instantiated
                        if(adapter != null) {
                            // notify adapter and refresh
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // playlist has not been created yet
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(viewId == R.id.next) {
                if(isPlayingThisPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(i);
                } else {
                    if(currentPlaylist != null) {
                        // move to next track
                        currentPlaylist.next(AdvanceReason.MANUAL);

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        // if adapter has been instantiated
                        if(adapter != null) {
                            // notify adapter and refresh
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // playlist has not been created yet
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(viewId == R.id.indicator_shuffle) {
                // toggle shuffle mode
                ShuffleMode mode = getPlaylistMode();
                if(mode == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if(viewId == R.id.indicator_repeat) {
                // cycle repeat mode
                RepeatMode mode = RepeatMode.OFF;
                switch(mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();

        // track info
        if(groupId == 6) {
            if(currentPlaylist != null) {
                AudioItem track = currentPlaylist.getItem(itemId);
                if(track != null) {
                    track.type.isLiveStream();
                    pendingItem = track;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            return true;
        }

        switch(groupId) {
            case CONTEXT_MENU_RINGTONE:
            case CONTEXT_MENU_NOTIFICATION_SOUND:
            case CONTEXT_MENU_ALARM_SOUND: {
                boolean allowed;
                if(groupId == CONTEXT_MENU_RINGTONE) {
                    allowed = canSetRingtone;
                } else if(groupId == CONTEXT_MENU_NOTIFICATION_SOUND) {
                    allowed = canSetNotificationSound;
                } else {
                    allowed = canSetAlarmSound;
                }
                if(allowed) {
                    if(canWriteSettings()) {
                        requestRingtoneSet(groupId, itemId);
                    } else {
                        requestWriteSettings(groupId, itemId);
                    }
                }
                return true;
            }
            case CONTEXT_MENU_SHARE: {
                if(canShare) {
                    Intent sharingIntent = null;
                    if(currentPlaylist != null) {
                        AudioItem track = currentPlaylist.getItem(itemId);
                        if(track != null) {
                            String msg = getListeningText(track);
                            if(msg.length() == 0) {
                                msg = getString(R.string.listening_to, AppInfo.getTitle(this, appTitleRes));
                            }
                            sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if(sharingIntent != null) {
                        startActivity(sharingIntent);
                    }
                }
                return true;
            }
            case 11: {
                // download and play when done
                if(currentPlaylist != null) {
                    AudioItem track = currentPlaylist.getItem(itemId);
                    if(track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                        int requestCode = RequestCodeGenerator.next();
                        Playlist playlist = currentPlaylist;
                        String title = track.title;
                        Intent playIntent = new Intent("net.CyraTra.androidsouthsudannews21223.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYER_TYPE", 3);
                        if(playlist != null) {
                            playIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYLIST_MANAGER_PREFIX", Radio255694_PlaylistManager.getActionPrefix());
                        if(title != null && !title.isEmpty()) {
                            playIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.TITLE", title);
                        }
                        Intent loadIntent = Radio255694_PlaylistManager.createLoadIntent(this, "Radio255694_playlist.json");
                        playIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodeGenerator.next(), loadIntent, 0));
                        PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if(playPendingIntent == null) {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            return true;
                        }
                        if(cacheService != null) {
                            cacheService.enqueueDownload(track.uri, false, true, playPendingIntent);
                        } else {
                            Intent downloadIntent = new Intent("net.CyraTra.androidsouthsudannews21223.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI", track.uri);
                            downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.AUTOPLAY_INTENT", playPendingIntent);
                            startService(downloadIntent);
                        }
                        String eventAction = getAnalyticsEvent();
                        String activityTitle = getActivityTitleForAnalytics();
                        return true;
                    }
                }
                return true;
            }
            case 12: {
                // download
                if(currentPlaylist != null) {
                    AudioItem track = currentPlaylist.getItem(itemId);
                    if(track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                        if(cacheService != null) {
                            cacheService.downloadFile(track.uri);
                            return true;
                        }
                        Intent downloadIntent = new Intent("net.CyraTra.androidsouthsudannews21223.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI", track.uri);
                        downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.AUTOPLAY", false);
                        startService(downloadIntent);
                        return true;
                    }
                }
                return true;
            }
            case 13: {
                // cancel download
                if(currentPlaylist != null && cacheService != null) {
                    AudioItem track = currentPlaylist.getItem(itemId);
                    if(track != null) {
                        cacheService.cancelDownload(track.uri);
                        return true;
                    }
                }
                return true;
            }
            case 14:
            case 15: {
                playTrack(itemId);
                String eventAction = getAnalyticsEvent();
                String activityTitle = getActivityTitleForAnalytics();
                return true;
            }
            case 16: {
                // pause
                if(audioService != null && currentPlaylist != null
                        && currentPlaylist.isSameAs(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setCacheMode(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                return true;
            }
            case 17: {
                // stop
                if(audioService != null && currentPlaylist != null
                        && currentPlaylist.isSameAs(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setCacheMode(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                return true;
            }
            case 18: {
                if(audioService != null && currentPlaylist != null) {
                    boolean changed = false;
                    if(currentPlaylist.isSameAs(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(itemId)) {
                        audioService.playerType = 3;
                        audioService.setCacheMode(false);
                        audioService.stopPlayback();
                        if(cacheService != null) {
                            cacheService.setItemProgress(currentPlaylist.getTrackKey(itemId), 0);
                        }
                        changed = true;
                    } else if(cacheService != null) {
                        cacheService.setItemProgress(currentPlaylist.getTrackKey(itemId), 0);
                        changed = true;
                    }
                    if(changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            }
            case 19: {
                // delete cached file
                if(currentPlaylist != null) {
                    AudioItem track = currentPlaylist.getItem(itemId);
                    if(track != null) {
                        if(cacheService != null) {
                            cacheService.deleteItem(track.uri);
                            return true;
                        }
                        Intent deleteIntent = new Intent("net.CyraTra.androidsouthsudannews21223.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI", track.uri);
                        startService(deleteIntent);
                        return true;
                    }
                }
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        // call base class method
        super.onCreate(icicle);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        // set toolbar title
        setToolbarTitle(R.string.Radio255694_activity_title);

        // inflate music controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if(stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View stubView = stub.inflate();
            if(stubView == null) {
                // not inflated; remove view
                stub.setVisibility(View.GONE);
            }
        }

        // get control instances
        if(playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setOnClickListener(this);
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if(stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if(stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // get recycler view instance
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if(appTitleRes == -1) {
            appTitleRes = AppInfo.getTitleResId(this);
        }

        // if restoring a previous instance
        boolean showingInfo = false;
        if(icicle != null) {
            // if track info dialog was visible at the time
            showingTrackInfo = showingInfo = icicle.getBoolean("ShowingTrackInfo");

            // restore last bad HTML uri
            lastBadHtml = icicle.getString("LastBad7Html");

            // if activity was fetching info for an item
            pendingItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            if(pendingItem != null) {
                showingInfo = true;
            }

            // update strings for display in saved dialog
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            // restore scroll position
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);

            statusText = icicle.getString("StatusText");
            if(statusText != null) {
                // set restored value
                setTrackTitle(statusText);
            }

            // progress visibility can't be changed until after menu items have been instantiated
            startProgressWhenReady = icicle.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = icicle.getBoolean("NeedRefreshAction");

            // is playlist expandable
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        // get intent
        boolean launchedFromNotification = false;
        Intent intent = getIntent();
        if(intent != null) {
            // get identifier for track to auto-play
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            launchedFromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // don't auto play if activity instance was restored or launched from a notification
        autoPlayPending = (icicle == null && !launchedFromNotification);

        if(!Radio255694_PlaylistManager.isLoading(this)) {

            playlistExpandable = Playlist.isExpandable(this, R.array.Radio255694_track_types, R.array.Radio255694_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;

                // do not update again if metadata was loaded less than a day ago
                long cacheMaxAge = 1000 * 60 * 60 * 24;
                boolean noteIsOpen = showingTrackInfo || showingInfo;
                if(noteIsOpen) {
                    cacheMaxAge = 0;
                }

                // load from saved playlist or create new playlist from original content
                loadPlaylist(cacheMaxAge);
            } else {
                // load default playlist setup
                PlaylistBuilder builder = new PlaylistBuilder(this);
                builder.name = "Radio255694/radio_playlist_954434_840762_255694";
                PlaylistBuilder resourceBuilder = builder.addTracks(this, R.array.Radio255694_track_files, R.array.Radio255694_track_titles, R.array.Radio255694_track_descriptions, R.array.Radio255694_track_types);
                resourceBuilder.source = PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaylistMode();
                resourceBuilder.repeatMode = RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();

                // create playlist instance
                currentPlaylist = resourceBuilder.build();
                refreshList();
            }
        } else {

            // playlist is loading but hasn't finished yet
            if(icicle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio255694_track_types, R.array.Radio255694_track_files);
                // only show refresh action if it is supported
                needRefreshAction = playlistExpandable;
            }

            if(Radio255694_PlaylistManager.isExpanding(this)) {
                // show progress
                showRefreshProgress();
            }
        }

        // set active volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // initialize and expose ads
        LinearLayout ll = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAds(this, ll);

        // current clockwise rotation of the display
        Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(d != null) {
            displayRotation = d.getRotation();
        }

        // apply default control colors
        applyToolbarColor(Color.WHITE);
    }

    /**
     * Applies toolbar color to controls.
     *
     * @param c If -1 uses default color.
     */
    private void applyToolbarColor(int c) {

        if(c == Color.WHITE) {
            int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if(theme != 0) {
                Context context = ThemeUtils.createThemedContext(this, theme);
                controlColor = c = ThemeUtils.getControlColor(context);
            }
        } else {
            controlColor = c;
        }

        controlColorTheme = controlColor;
        int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if(theme != 0) {
            Context context = ThemeUtils.createThemedContext(this, theme);
            controlColorTheme = ThemeUtils.getSecondaryColor(context, controlColor);
        }

        // tint controls
        ImageView img = (ImageView) findViewById(R.id.play);
        if(img != null) {
            img.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        }
        img = (ImageView) findViewById(R.id.pause);
        if(img != null) {
            img.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        }
        TextView txt = (TextView) findViewById(R.id.track_title);
        if(txt != null) {
            txt.setTextColor(controlColor);
        }
        txt = (TextView) findViewById(R.id.time_current);
        if(txt != null) {
            txt.setTextColor(controlColor);
        }
        img = (ImageView) findViewById(R.id.stop);
        if(img != null) {
            img.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onUserLeaveHint () {
    	// do nothing
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int statusColor) {
        if (toolbarColor != -1) {
            // store current toolbar color
            this.toolbarColor = toolbarColor;
            LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
            if(ll != null) {
                ll.setBackgroundColor(this.toolbarColor);
            }
        }

        // update controls
        applyToolbarColor(statusColor);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        switch(id) {

            case DIALOG_TRACK_INFO:
                // inflate layout
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                return new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(trackInfoLoader != null) {
                            trackInfoLoader.cancel(true);
                            trackInfoLoader = null;
                            pendingItem = null;
                            // close dialog
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                return pd;
            default:
                break;
        }

        // call base class method
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // load option menu from menu resource
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // if share menu item should be added
        if(showShareAction) {
            // get share item
            MenuItem shareItem = menu.findItem(R.id.share);
            // if item is available
            if(shareItem != null) {
                // display as action button
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if(shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            // remove menu item
            menu.removeItem(R.id.share);
        }

        // if activity instance should have a refresh action
        if(needRefreshAction) {
            // get refresh item reference for changing icon to progress later if needed
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(startProgressWhenReady) {
                // show progress
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            // remove unused menu item
            menu.removeItem(R.id.refresh);
        }

        boolean b = super.onCreateOptionsMenu(inflater, menu, false);

        return b;
    }

    @Override
    public void onDelayedAdLoad() {
        // call base class method
        super.onDelayedAdLoad();

        // expose ad
        LinearLayout ll = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAds(this, ll);
    }

    @Override
    protected void onDestroy() {

        // if track info loader object is still around
        if(trackInfoLoader != null) {
            // cancel ongoing operation
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingItem = null;

        // clear reference to the bound playing service object
        audioService = null;

        // call base class method
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        ShuffleMode shuffleMode = null;
        int itemId = item.getItemId();

        boolean customHandler = false;

        // switch on options menu item identifier
        switch(itemId) {

            // shuffle should be turned on
            case R.id.shuffle_mode_on:
                shuffleMode = ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;
            // shuffle should be turned off
            case R.id.shuffle_mode_off:
                shuffleMode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;
            // repeat all tracks
            case R.id.repeat_mode_all:
                if(currentPlaylist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    customHandler = true;
                }
                break;
            // repeat single track
            case R.id.repeat_mode_single:
                if(currentPlaylist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    customHandler = true;
                }
                break;
            // disable repeat mode
            case R.id.repeat_mode_off:
                if(currentPlaylist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    customHandler = true;
                }
                break;
            // stop playback
            case R.id.stop:
                if(audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                customHandler = true;
                break;
            // go to current track
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                customHandler = true;
                break;
            // handle share action
            case R.id.share:
                String msg = "";

                // if the service has a current track
                if(audioService != null && audioService.hasCurrentTrack()) {

                    String title = audioService.getNowPlayingText();
                    if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, title);
                    }
                    AudioItem track = audioService.getCurrentItem();
                    if(track != null && track.hasShareableUri()) {
                        if(msg.length() > 0) {
                            msg += " ";
                        }
                        msg += track.uri;
                    }

                } else if(currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
                    AudioItem currentItem = currentPlaylist.getCurrentItem();
                    msg = getListeningText(currentItem);
                }

                // if message is empty
                if(msg.length() == 0) {
                    // set generic message
                    msg = getString(R.string.listening_to, AppInfo.getTitle(this, appTitleRes));
                }

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(sharingIntent);
                customHandler = true;
                break;

            case R.id.refresh:
                // save scroll position
                savePlaybackPosition();

                // expand playlist from original resources
                expandPlaylist();

                String eventAction = getAnalyticsEvent();
                String activityTitle = getActivityTitleForAnalytics();

                customHandler = true;
                break;

        }

        boolean handled = true;

        // if the item did not need custom processing
        if(!customHandler) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {

        super.onPause();

        // save scroll position and playback state values
        savePlaybackPosition();

        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // call base class method
        super.onPrepareDialog(id, dialog);

        // if dialog is track info dialog and it is visible
        if(id == DIALOG_TRACK_INFO && showingTrackInfo && trackInfoView != null) {
            // title text
            TextView t = (TextView) trackInfoView.findViewById(R.id.title_text);
            if(t != null) {
                String s = null;
                if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    s = trackInfoTitle;
                } else {
                    s = getString(R.string.track_has_no_title);
                }
                t.setText(s);
            }
            // artist
            if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                View vw = trackInfoView.findViewById(R.id.artist_heading);
                if(vw != null) {
                    vw.setVisibility(View.VISIBLE);
                }
                vw = trackInfoView.findViewById(R.id.artist_line);
                if(vw != null) {
                    vw.setVisibility(View.VISIBLE);
                }
                t = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if(t != null) {
                    t.setText(trackInfoArtist);
                    t.setVisibility(View.VISIBLE);
                }
            } else {
                View vw = trackInfoView.findViewById(R.id.artist_heading);
                if(vw != null) {
                    vw.setVisibility(View.GONE);
                }
                vw = trackInfoView.findViewById(R.id.artist_line);
                if(vw != null) {
                    vw.setVisibility(View.GONE);
                }
                t = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if(t != null) {
                    t.setVisibility(View.GONE);
                }
            }
            // album
            if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                View vw = trackInfoView.findViewById(R.id.album_heading);
                if(vw != null) {
                    vw.setVisibility(View.VISIBLE);
                }
                vw = trackInfoView.findViewById(R.id.album_line);
                if(vw != null) {
                    vw.setVisibility(View.VISIBLE);
                }
                t = (TextView) trackInfoView.findViewById(R.id.album_text);
                if(t != null) {
                    t.setText(trackInfoAlbum);
                    t.setVisibility(View.VISIBLE);
                }
            } else {
                View vw = trackInfoView.findViewById(R.id.album_heading);
                if(vw != null) {
                    vw.setVisibility(View.GONE);
                }
                vw = trackInfoView.findViewById(R.id.album_line);
                if(vw != null) {
                    vw.setVisibility(View.GONE);
                }
                t = (TextView) trackInfoView.findViewById(R.id.album_text);
                if(t != null) {
                    t.setVisibility(View.GONE);
                }
            }
            // year
            if(trackInfoYear != null && trackInfoYear.length() > 0) {
                View vw = trackInfoView.findViewById(R.id.year_heading);
                if(vw != null) {
                    vw.setVisibility(View.VISIBLE);
                }
                vw = trackInfoView.findViewById(R.id.year_line);
                if(vw != null) {
                    vw.setVisibility(View.VISIBLE);
                }
                t = (TextView) trackInfoView.findViewById(R.id.year_text);
                if(t != null) {
                    t.setText(trackInfoYear);
                    t.setVisibility(View.VISIBLE);
                }
            } else {
                View vw = trackInfoView.findViewById(R.id.year_heading);
                if(vw != null) {
                    vw.setVisibility(View.GONE);
                }
                vw = trackInfoView.findViewById(R.id.year_line);
                if(vw != null) {
                    vw.setVisibility(View.GONE);
                }
                t = (TextView) trackInfoView.findViewById(R.id.year_text);
                if(t != null) {
                    t.setVisibility(View.GONE);
                }
            }
            // shoutcast
            if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                View vw = trackInfoView.findViewById(R.id.shoutcast_heading);
                if(vw != null) {
                    vw.setVisibility(View.VISIBLE);
                }
                vw = trackInfoView.findViewById(R.id.shoutcast_line);
                if(vw != null) {
                    vw.setVisibility(View.VISIBLE);
                }
                t = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if(t != null) {
                    t.setText(trackInfoShoutcast);
                    t.setVisibility(View.VISIBLE);
                }
            } else {
                View vw = trackInfoView.findViewById(R.id.shoutcast_heading);
                if(vw != null) {
                    vw.setVisibility(View.GONE);
                }
                vw = trackInfoView.findViewById(R.id.shoutcast_line);
                if(vw != null) {
                    vw.setVisibility(View.GONE);
                }
                t = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if(t != null) {
                    t.setVisibility(View.GONE);
                }
            }
            // description
            if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                View vw = trackInfoView.findViewById(R.id.description_heading);
                if(vw != null) {
                    vw.setVisibility(View.VISIBLE);
                }
                vw = trackInfoView.findViewById(R.id.description_line);
                if(vw != null) {
                    vw.setVisibility(View.VISIBLE);
                }
                // get description text
                t = (TextView) trackInfoView.findViewById(R.id.description_text);
                if(t != null) {
                    t.setText(trackInfoDescription);
                    t.setVisibility(View.VISIBLE);
                    // restore scroll position
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if(scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                View vw = trackInfoView.findViewById(R.id.description_heading);
                if(vw != null) {
                    vw.setVisibility(View.GONE);
                }
                vw = trackInfoView.findViewById(R.id.description_line);
                if(vw != null) {
                    vw.setVisibility(View.GONE);
                }
                t = (TextView) trackInfoView.findViewById(R.id.description_text);
                if(t != null) {
                    t.setVisibility(View.GONE);
                }
            }
        } else if(id == DIALOG_GETTING_TRACK_INFO) {

            final AudioItem track = pendingItem;

            // if getting track info item exists
            if(track != null) {

                // if item is a live stream
                if(track.type.isLiveStream()) {

                    // if this uri has not returned bad HTML before
                    if(isNewHtml(track.uri)) {
                        pendingItem = track;
                        MetadataFetchTask task = new MetadataFetchTask(new MetadataFetchTask.DataCallback() {

                            @Override
                            public void onResultReceived(ListenerStats stats) {
                                showTrackInfo(track, stats);
                            }

                            @Override
                            public void onCodeReceived(String content, int code) {
                                // don't query this uri again
                                lastBadHtml = track.uri;
                                showTrackInfo(track, ListenerStats.empty());
                            }
                        });
                        trackInfoLoader = task;

                        // execute task
                        task.execute(new String[]{track.uri});
                        return;
                    }

                    // known bad HTML; no need to query the server
                    showTrackInfo(track, ListenerStats.empty());
                    return;
                }

                // local or remote track
                pendingItem = track;
                TrackInfoCallback listener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfoLoaded(TrackInfo trackInfo) {
                        showTrackInfo(track, null);
                    }
                };

                if(track.isAsset()) {
                    AssetInfoLoader loader = new AssetInfoLoader(listener);
                    trackInfoLoader = loader;
                    try {
                        String uriString = track.uri;
                        String folderName = currentPlaylist.folder;
                        String path = folderName != null && !"".equals(folderName) ? folderName + "/" + uriString : uriString;
                        loader.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                    } catch(IOException e) {
                        e.printStackTrace();
                        trackInfoLoader = null;
                        pendingItem = null;

                        // hand off to UI thread
                        if(handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // close dialog and show what is known about the track
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    setTrackInfo(track, null);
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                    return;
                }

                // retrieve and parse remote track metadata
                RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
                trackInfoLoader = task;
                task.execute(new String[] { track.uri });
            } else if(handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // close dialog
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CONTEXT_MENU_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOfType(pendingRequestArg, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case CONTEXT_MENU_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOfType(pendingRequestArg, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case CONTEXT_MENU_ALARM_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOfType(pendingRequestArg, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                // let base class handle it
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // clear pending values
        pendingRequestCode = -1;
        pendingRequestArg = -1;
    }

    @Override
    protected void onRestart() {

        // call base class method
        super.onRestart();

        if(playlistExpandable) {

            AdLoader.reset();

            PlaylistStatus status = Radio255694_PlaylistManager.getStoredStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Saves scroll position and playback state in preferences.
     */
    private void savePlaybackPosition() {
        // if list exposed
        if(layoutManager != null) {
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            // if nothing's scrolled
            if(firstVisibleItem == ListView.INVALID_POSITION) {
                firstVisibleItem = 0;
            }

            // preference for storing list position and playback info
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if(editor != null) {
                    // store values
                    editor.putInt("listIndex", firstVisibleItem);
                    // store player state if there is a playlist
                    if(currentPlaylist != null) {
                        editor.putString("playerState", currentPlaylist.state.name());
                        editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // call base class method
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // call base class method
        super.onSaveInstanceState(outState);

        // item whose info is being fetched
        if(pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        // store last bad HTML uri
        outState.putString("LastBad7Html", lastBadHtml);

        // if track info dialog is visible currently
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // store values for track info dialog
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // store progress visibility
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);

        // store whether this had a refresh menu item
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        // store whether playlist is expandable
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {

        super.onStart();

        // save reference to current playback mode in case it has changed
        playbackMode = PodcastPreferences.getPlaybackMode(this);

        // if service has not been started
        if(!serviceBound && !serviceStarting) {
            // set flag that indicates that service is being started
            serviceStarting = true;

            Intent i = new Intent("net.CyraTra.androidsouthsudannews21223.audio.action.START", null, this, AudioService.class);
            // set player type
            i.putExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYER_TYPE", 3);
            // bind service
            bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // if audio receiver has not yet been instantiated
        if(audioServiceReceiver == null) {
            // create intent filter to receive notifications when audio service state is changed
            IntentFilter intentFilter = new IntentFilter("net.CyraTra.androidsouthsudannews21223.broadcast.STATE_CHANGED");
            intentFilter.addAction("net.CyraTra.androidsouthsudannews21223.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("net.CyraTra.androidsouthsudannews21223.broadcast.POSITION_CHANGED");
            intentFilter.addAction("net.CyraTra.androidsouthsudannews21223.broadcast.TRACK_CHANGED");
            intentFilter.addAction("net.CyraTra.androidsouthsudannews21223.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // register object to receive broadcast
            audioServiceReceiver = new AudioServiceReceiver();
            if(audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // if set ringtone receiver has not yet been instantiated
        if(ringtoneReceiver == null) {
            // create intent filter to receive notifications when ringtone is set or if there was an error
            IntentFilter intentFilter = new IntentFilter("net.CyraTra.androidsouthsudannews21223.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("net.CyraTra.androidsouthsudannews21223.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // register object to receive broadcast
            ringtoneReceiver = new SetRingtoneReceiver();
            if(ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        // if playlist receiver has not yet been instantiated
        if(playlistReceiver == null) {
            // create intent filter to receive notifications when playlists are loaded, expanded and saved
            IntentFilter intentFilter = new IntentFilter("net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // register object to receive broadcast
            playlistReceiver = new PlaylistManagerReceiver();
            if(playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        syncPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // save playlist
        if (playlistExpandable && !Radio255694_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // if cache sync task is running
        if(cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // if audio service is bound to this activity
        if(serviceBound || serviceStarting) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceStarting = false;
        }

        // if audio receiver has been instantiated
        if(audioServiceReceiver != null) {
            // unregister broadcast receiver
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // if ringtone receiver has been instantiated
        if(ringtoneReceiver != null) {
            // unregister broadcast receiver
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // if playlist receiver has been instantiated
        if(playlistReceiver != null) {
            // unregister broadcast receiver
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // destroy text view reference
        trackTitleView = null;

        // destroy seek bar reference
        seekBar = null;

        hideRefreshProgress();
    }

    /**
     * Sets track title.
     */
    private void setTrackTitle(String title) {
        // save title in case view is recreated
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        // if title view exists
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Sets time text.
     */
    private void setTimeText(String text) {

        if(timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }

        // if time view exists
        if(timeView != null) {
            timeView.setText(text);
        }
    }

    /**
     * Processes receiver broadcasts from set ringtone service.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if(!"net.CyraTra.androidsouthsudannews21223.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "net.CyraTra.androidsouthsudannews21223.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Processes receiver broadcasts from playlist manager service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // get action
            String action = intent.getAction();
            if("net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // if service has the same playlist or no playlist
                boolean playlistsMatch = false;
                if(audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(currentPlaylist))) {
                    playlistsMatch = true;
                }

                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = getPlaylistMode();

                // get playlist from manager service
                Playlist playlist = Radio255694_PlaylistManager.getCurrentPlaylist();
                if(playlist != null) {
                    // assign current playlist from service
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;

                    syncServicePlaylist(currentPlaylist);

                    refreshList();

                    savePlaylist();

                    // if service had a matching playlist before
                    if(playlistsMatch) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playerType = 3;
                    }

                    syncPlaybackUi();

                    // if audio service is paused on this playlist
                    if(audioService != null && isPlayingThisPlaylist() &&
                            audioService.getState() == PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if("net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // start playlist expansion
                expandPlaylist();
            } else if("net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // if service has the same playlist or no playlist
                boolean playlistsMatch = false;
                if(audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(currentPlaylist))) {
                    playlistsMatch = true;
                }

                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = getPlaylistMode();

                // get playlist from manager service
                Playlist playlist = Radio255694_PlaylistManager.getCurrentPlaylist();
                if(playlist != null) {
                    // assign current playlist from service
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;

                    syncServicePlaylist(currentPlaylist);

                    refreshList();

                    // if service had a matching playlist before
                    if(playlistsMatch) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playerType = 3;
                    }
                }

                hideRefreshProgress();

            } else if("net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // do nothing
            } else if("net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.STATUS");
                if(status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch(playlistStatus) {
                        case ERROR_LOADING:
                        case ERROR_SAVING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Processes receiver broadcasts from audio cache service.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Processes receiver broadcasts from audio service.
     *
     * @see BroadcastReceiver
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // get action
            final String action = intent.getAction();

            // ignore any broadcasts from services that are playing other playlists
            if(!isPlayingThisPlaylist()) {
                return;
            }

            // if player state changed
            if("net.CyraTra.androidsouthsudannews21223.broadcast.STATE_CHANGED".equals(action)) {

                // get playback state
                String stateString = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.STATE");

                int playerType = intent.getIntExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYER_TYPE", 0);

                PlaybackState state = PlaybackState.valueOf(stateString);
                switch(state) {

                    case Preparing: {
                        if(audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        // show pause button and conceal play button
                        updatePlayControls(true);

                        stopBlinking();

                        if(seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                    }
                    break;

                    case Stopped: {

                        resetProgress();

                        // show play button and conceal pause button
                        updatePlayControls(false);

                        stopBlinking();

                        // clear track title if not already showing "no track"
                        if(!(statusText == null || statusText.equals(getString(R.string.no_track)))) {
                            setTrackTitle("");
                        }
                    }
                    break;

                    case Playing: {

                        syncPlaybackUi();

                        // show pause button and conceal play button
                        updatePlayControls(true);

                        stopBlinking();
                    }
                    break;

                    case Paused: {

                        // show play button and conceal pause button
                        updatePlayControls(false);

                        startBlinking();
                    }
                    break;

                    default:
                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            // if track position changed
            } else if("net.CyraTra.androidsouthsudannews21223.broadcast.POSITION_CHANGED".equals(action)) {
                // get position
                int position = intent.getIntExtra("net.CyraTra.androidsouthsudannews21223.extra.SEEK_POSITION", 0);

                // if seek bar has been instantiated
                if(seekBar != null) {
                    seekBar.setProgress(position);
                }
                setTimeText(TimeFormatter.formatTime(position));
            } else if("net.CyraTra.androidsouthsudannews21223.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // get status string if available
                String nowPlaying = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.NOW_PLAYING_TEXT");
                if(nowPlaying != null && nowPlaying.length() != 0) {

                    if(audioService != null && audioService.getState() == PlaybackState.Stopped &&
                            statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        // don't apply text while stopped
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = getString(R.string.no_track);
                }

                // update current title value
                setTrackTitle(nowPlaying);

            } else if("net.CyraTra.androidsouthsudannews21223.broadcast.TRACK_CHANGED".equals(action)) {
            } else if("net.CyraTra.androidsouthsudannews21223.broadcast.ERROR".equals(action)) {
                // display error if one was returned
                String errorText = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.ERROR_MESSAGE");
                if(errorText != null) {
                    setTrackTitle(errorText);
                }
            }
        }
    }

    /**
     * Syncs cache item states with the playlist and the player.
     */
    final class CacheSyncTask extends AsyncTask {
        /** Reference to hosting activity. */
        Radio255694 activity;

        @Override
        protected final Object doInBackground(Object[] obj) {

            Playlist playlist = activity.currentPlaylist;
            boolean syncPerformed = false;

            // if currently active playlist and the cache service are valid
            if(playlist != null && activity.cacheService != null) {

                // get current user preferences
                boolean keepOnDevice = CacheSettings.isCacheAvailable();
                boolean downloadOnCellular = CacheSettings.isDownloadOnCellular();

                if(activity.audioService != null) {

                    boolean playingCurrentPlaylist = activity.currentPlaylist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = playingCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int trackCount = activity.currentPlaylist.size();
                    for(int i = 0; i < trackCount && !isCancelled(); i++) {

                        // get next track in playlist
                        AudioItem track = activity.currentPlaylist.getItem(i);
                        if(track == null) {
                            continue;
                        }

                        String uriString = track.uri;
                        boolean isCurrentTrack = track.isSameTrack(currentItem);

                        // if item is tracked by the cache
                        if(activity.cacheService.isTracked(uriString)) {
                            CacheItem cacheItem = activity.cacheService.getItem(uriString);

                            if(cacheItem.stored) {
                                // if file is no longer kept on device
                                if(!(keepOnDevice && activity.isCachedFilePresent(cacheItem.fileName))) {
                                    activity.cacheService.setItemFlag(uriString, false);
                                    syncPerformed = true;
                                }
                            } else if(cacheItem.state == CacheItem.CacheItemState.DOWNLOADED) {
                                if(keepOnDevice && activity.isCachedFilePresent(cacheItem.fileName)) {
                                    activity.cacheService.setItemFlag(uriString, true);
                                } else {
                                    activity.cacheService.setItemStatus(uriString, CacheItem.CacheItemState.NONE);
                                }
                                syncPerformed = true;
                            }

                            CacheItem.CacheItemState status = cacheItem.state;
                            if(downloadOnCellular && status == CacheItem.CacheItemState.QUEUED) {
                                if (track.isDownloadable() && !track.type.isLiveStream()) {
                                    activity.cacheService.downloadFile(track.uri);
                                }
                            } else if((status == CacheItem.CacheItemState.PLAYING || status == CacheItem.CacheItemState.STREAMING)
                                    && (!playingCurrentPlaylist || !isCurrentTrack)) {
                                activity.cacheService.setItemStatus(uriString, CacheItem.CacheItemState.STOPPED);
                                syncPerformed = true;
                            }
                        }

                        // reflect the player state on the current track
                        if(playingCurrentPlaylist && isCurrentTrack) {
                            CacheItem.CacheItemState playerState;
                            if(activity.audioService.isPlaying()) {
                                if(activity.audioService.isStreaming()) {
                                    playerState = CacheItem.CacheItemState.STREAMING;
                                } else {
                                    playerState = CacheItem.CacheItemState.PLAYING;
                                }
                            } else {
                                if(!activity.audioService.isPaused()) {
                                    continue;
                                }
                                playerState = CacheItem.CacheItemState.PAUSED;
                            }
                            activity.cacheService.setItemStatus(uriString, playerState);
                            syncPerformed = true;
                        }
                    }
                } else {
                    // no service instance
                    int trackCount = activity.currentPlaylist.size();
                    for(int i = 0; i < trackCount && !isCancelled(); i++) {

                        // get next track in playlist
                        AudioItem track = activity.currentPlaylist.getItem(i);
                        if(track == null) {
                            continue;
                        }
                        String uriString = track.uri;

                        // if item is tracked by the cache
                        if(activity.cacheService.isTracked(uriString)) {
                            CacheItem cacheItem = activity.cacheService.getItem(uriString);

                            if(cacheItem.stored) {
                                if(keepOnDevice && activity.isCachedFilePresent(cacheItem.fileName)) {
                                    continue;
                                }
                                activity.cacheService.setItemFlag(uriString, false);
                            } else {
                                if(cacheItem.state != CacheItem.CacheItemState.DOWNLOADED) {
                                    continue;
                                }
                                if(keepOnDevice && activity.isCachedFilePresent(cacheItem.fileName)) {
                                    activity.cacheService.setItemFlag(uriString, true);
                                } else {
                                    activity.cacheService.setItemStatus(uriString, CacheItem.CacheItemState.NONE);
                                }
                            }
                            syncPerformed = true;
                        }
                    }
                }
            } else if(activity.currentPlaylist != null) {
                AudioCacheService service = activity.cacheService;
            }

            return new Boolean(syncPerformed);
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(Object obj) {
            Boolean syncPerformed = (Boolean)obj;
            if(!isCancelled() && syncPerformed && activity.recyclerView != null) {
                // notify adapter
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
