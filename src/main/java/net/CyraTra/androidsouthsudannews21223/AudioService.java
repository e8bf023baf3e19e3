/*
 * Plays the current track of a playlist with MediaPlayer, started by the screens' intents and
 * bound by them for its state. Each change goes out through LocalBroadcastManager: STATE_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR. When a track ends, the
 * playlist's repeat and shuffle modes decide what follows. While a track plays or is paused, a
 * notification leads back to the screen that owns the playlist.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Preparing lasts from prepareAsync until onPrepared; setState copies each state into the
     * playlist's own state field as well.
     */
    enum PlaybackState { Stopped, Preparing, Playing, Paused }

    private static final String ACTION = "net.CyraTra.androidsouthsudannews21223.audio.action.";
    private static final String EXTRA = "net.CyraTra.androidsouthsudannews21223.extra.";
    private static final String BROADCAST = "net.CyraTra.androidsouthsudannews21223.broadcast.";
    /**
     * Every foreground start uses this id, so each Playing or Paused change replaces the one
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    /** The service that is running, to which the playlist managers hand their playlists. */
    private static volatile AudioService running;

    /**
     * An intent without PLAYER_TYPE keeps the earlier value, which each STATE_CHANGED broadcast
     * carries back out.
     */
    int playerType;
    private Playlist playlist;
    private PlaybackState state = PlaybackState.Stopped;
    private MediaPlayer player;
    /** Whether a track may play from the audio cache; the radio screens always turn it off. */
    private boolean cacheMode;
    /**
     * Set by awaitPlaylist and cleared once the load broadcast arrives; handOver compares loaded
     * playlists against this id to adopt the one being waited for.
     */
    private String pendingPlaylistId;
    private int pendingTrackIndex;
    /**
     * At most one is registered: it is dropped when it fires, when a newer wait replaces it, or in
     * onDestroy.
     */
    private BroadcastReceiver loadReceiver;
    private LocalBroadcastManager broadcaster;
    /**
     * Created in onCreate on the main thread, so handOver's posts run there rather than on the
     * managers' worker thread.
     */
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
        handler = new Handler();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("audio", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Published last, so handOver never sees a service whose handler or broadcaster is still
        // unset.
        running = this;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so managers stop handing playlists to a service that is shutting down.
        running = null;
        if (loadReceiver != null) {
            broadcaster.unregisterReceiver(loadReceiver);
        }
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return START_NOT_STICKY;
        }
        playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
        if (action.equals(getPlayAction())) {
            int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
            String playlistId = intent.getStringExtra(EXTRA + "PLAYLIST_ID");
            // A play intent naming a playlist other than the one held waits for it to load; for
            // example, holding "a" and asked for "b", it calls awaitPlaylist, while no id or "a"
            // plays at once.
            if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
                awaitPlaylist(intent, playlistId, index);
            } else {
                play(index);
            }
        } else if (action.equals(getPauseAction())) {
            // Pause acts only while Playing; during Preparing or when already paused it is
            // ignored. The position goes out so screens can show where playback stopped.
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
                broadcaster.sendBroadcast(broadcast("POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", getCurrentPosition()));
            }
        } else if (action.equals(getStopAction())) {
            stopPlayback();
        } else if (action.equals(getNextAction())) {
            // When next refuses to advance, nothing changes and the current track goes on.
            if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL)) {
                startTrack();
            }
        } else if (action.equals(getPreviousAction())) {
            if (playlist != null && playlist.previous()) {
                startTrack();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Sends the intent that loads another playlist, and plays the given track once its manager
     * reports it loaded; until then the title, when given, stands as the now-playing text.
     */
    private void awaitPlaylist(Intent intent, String playlistId, int index) {
        String prefix = intent.getStringExtra(EXTRA + "PLAYLIST_MANAGER_PREFIX");
        PendingIntent loadIntent = intent.getParcelableExtra(EXTRA + "PLAYLIST_LOAD_INTENT");
        // Without a manager prefix or a load intent it returns before storing any pending request.
        if (prefix == null || loadIntent == null) {
            return;
        }
        pendingPlaylistId = playlistId;
        pendingTrackIndex = index;
        // A newer request replaces an older wait, so only the latest playlist and index are ever
        // played.
        if (loadReceiver != null) {
            broadcaster.unregisterReceiver(loadReceiver);
        }
        loadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent loaded) {
                // The receiver removes itself on the first PLAYLIST_LOADED it hears and plays only
                // if handOver has by then installed the awaited playlist; otherwise the request is
                // dropped.
                broadcaster.unregisterReceiver(this);
                loadReceiver = null;
                if (playlist != null && playlist.id.equals(pendingPlaylistId)) {
                    play(pendingTrackIndex);
                }
                pendingPlaylistId = null;
            }
        };
        IntentFilter filter = new IntentFilter(prefix + "broadcast.PLAYLIST_LOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcaster.registerReceiver(loadReceiver, filter);
        String title = intent.getStringExtra(EXTRA + "TITLE");
        if (title != null) {
            broadcaster.sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", title));
        }
        // A cancelled load intent is reported as ERROR, while the receiver and the pending id stay
        // in place.
        try {
            loadIntent.send();
        } catch (PendingIntent.CanceledException e) {
            broadcastError(e.getMessage());
        }
    }

    /**
     * Plays the track at the index, or resumes it when it is the paused one. An index out of the
     * playlist plays the current track, or the first.
     */
    private void play(int index) {
        // An empty or absent playlist leaves the service as it was.
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        if (!playlist.isValidIndex(index)) {
            // For example, with three tracks, index -1 falls back to the current index 1, or to 0
            // when the playlist has no current index (-1).
            index = Math.max(playlist.getCurrentIndex(), 0);
        }
        // Resuming the paused current track restarts the same player without preparing it again.
        if (state == PlaybackState.Paused && playlist.isCurrentIndex(index)) {
            player.start();
            setState(PlaybackState.Playing);
            return;
        }
        playlist.setCurrentIndex(index);
        startTrack();
    }

    private void startTrack() {
        AudioItem item = playlist.getCurrentItem();
        if (item == null) {
            return;
        }
        // Each track gets a fresh MediaPlayer; the old one is released first so two never play
        // together.
        releasePlayer();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                // Assets sit under the playlist's folder: folder "news" with uri "a.mp3" opens
                // "news/a.mp3", and an empty folder opens "a.mp3".
                String path = playlist.folder.length() > 0 ? playlist.folder + "/" + item.uri : item.uri;
                AssetFileDescriptor descriptor = getAssets().openFd(path);
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
            } else {
                player.setDataSource(item.uri);
            }
            // Screens hear TRACK_CHANGED, then STATE_CHANGED with Preparing, then the new
            // now-playing text, all before preparation begins.
            broadcaster.sendBroadcast(broadcast("TRACK_CHANGED"));
            setState(PlaybackState.Preparing);
            broadcaster.sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A source that cannot be set, whether by IOException or a runtime error, leaves the
            // service stopped with an error naming the track.
            releasePlayer();
            setState(PlaybackState.Stopped);
            broadcastError(getString(R.string.error_playing_track, item.title));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        setState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // COMPLETED lets the playlist apply its repeat and shuffle modes; when it yields no next
        // track, playback stops.
        if (playlist != null && playlist.next(Playlist.AdvanceReason.COMPLETED)) {
            startTrack();
        } else {
            stopPlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        AudioItem item = getCurrentItem();
        stopPlayback();
        broadcastError(getString(R.string.error_playing_track, item != null ? item.title : ""));
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // and advance the playlist.
        return true;
    }

    void stopPlayback() {
        releasePlayer();
        // STATE_CHANGED goes out only on a real change, so repeated stops stay silent.
        if (state != PlaybackState.Stopped) {
            setState(PlaybackState.Stopped);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.state = newState;
        }
        // Unlike stopPlayback, this broadcasts even when the state is unchanged.
        broadcaster.sendBroadcast(broadcast("STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name()).putExtra(EXTRA + "PLAYER_TYPE", playerType));
        // The notification is rebuilt on each Playing or Paused change so its icon and ongoing
        // flag follow the state; Preparing leaves the foreground state as it was.
        if (newState == PlaybackState.Playing || newState == PlaybackState.Paused) {
            startForeground(NOTIFICATION_ID, buildNotification());
        } else if (newState == PlaybackState.Stopped) {
            stopForeground(true);
        }
    }

    private android.app.Notification buildNotification() {
        // Opens the screen that owns the playlist, or the app's launch screen when no owner is
        // recorded; the extra tells the screen it was opened from here.
        Intent open = playlist.ownerClassName != null
                ? new Intent().setClassName(this, playlist.ownerClassName)
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        open.putExtra("fromNotification", true);
        return new NotificationCompat.Builder(this, "audio")
                .setSmallIcon(state == PlaybackState.Playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(getNowPlayingText())
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(state == PlaybackState.Playing)
                .build();
    }

    /**
     * Every broadcast carries the default category, which the receivers' filters list.
     */
    private static Intent broadcast(String name) {
        return new Intent(BROADCAST + name).addCategory(Intent.CATEGORY_DEFAULT);
    }

    private void broadcastError(String message) {
        broadcaster.sendBroadcast(broadcast("ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    /**
     * Takes a playlist from its manager when the service plays that playlist or waits for it; an
     * empty one, such as a loaded placeholder that is still to be expanded, leaves the service's own.
     * The managers call this from their worker thread, so the hand-over runs on the main thread.
     */
    private static void handOver(final Playlist loaded) {
        // Read once, so the checks and the post all use the same service even if another one
        // starts meanwhile.
        final AudioService service = running;
        if (service == null || loaded == null || loaded.size() == 0) {
            return;
        }
        service.handler.post(new Runnable() {
            @Override
            public void run() {
                // The awaited playlist is taken whole; a reload of the playlist already held keeps
                // the current track by its URI and keeps the playback state.
                if (loaded.id.equals(service.pendingPlaylistId)) {
                    service.playlist = loaded;
                } else if (loaded.isSameAs(service.playlist)) {
                    AudioItem current = service.getCurrentItem();
                    if (current != null) {
                        loaded.setCurrentIndex(loaded.indexOfUri(current.uri));
                    }
                    loaded.state = service.state;
                    service.playlist = loaded;
                }
            }
        });
    }

    static void onPlaylistLoaded(Playlist loaded) {
        handOver(loaded);
    }

    static void onPlaylistExpanded(Playlist expanded) {
        handOver(expanded);
    }

    String getPlayAction() {
        return ACTION + "PLAY";
    }

    String getPauseAction() {
        return ACTION + "PAUSE";
    }

    String getStopAction() {
        return ACTION + "STOP";
    }

    String getNextAction() {
        return ACTION + "NEXT";
    }

    String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    /**
     * Replaces the playlist without touching the player, so a playing track continues.
     */
    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    AudioItem getCurrentItem() {
        return playlist != null ? playlist.getCurrentItem() : null;
    }

    String getNowPlayingText() {
        AudioItem item = getCurrentItem();
        if (item == null) {
            return getString(R.string.no_track);
        }
        // An empty or null title falls back to the track's URI.
        return item.title != null && item.title.length() > 0 ? item.title : item.uri;
    }

    PlaybackState getState() {
        return state;
    }

    Playlist.ShuffleMode getShuffleMode() {
        // Without a playlist the mode reads as SEQUENTIAL.
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    /**
     * Without a playlist the mode is dropped, not stored for later.
     */
    void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    void setCacheMode(boolean cacheMode) {
        this.cacheMode = cacheMode;
    }

    /**
     * Stopped means no current track, even when the playlist has a current index.
     */
    boolean hasCurrentTrack() {
        return state != PlaybackState.Stopped && getCurrentItem() != null;
    }

    boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /**
     * A paused or still-preparing stream does not count as streaming.
     */
    boolean isStreaming() {
        AudioItem item = getCurrentItem();
        return isPlaying() && item != null && item.type.isLiveStream();
    }

    /**
     * @return the position in the current track in milliseconds, or -1 when none is playing or
     *         paused.
     */
    int getCurrentPosition() {
        return player != null && (isPlaying() || isPaused()) ? player.getCurrentPosition() : -1;
    }
}
