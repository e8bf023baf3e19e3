/*
 * Runs playlist jobs on the IntentService worker thread, one intent at a time: it loads a playlist
 * from a file, expands it with tracks from string-array resources, and saves it to a file. Each
 * outcome goes out as a broadcast intent through broadcastManager. Every step records a
 * PlaylistStatus both in a volatile field and in a private SharedPreferences file, so other
 * components can poll it through the static readStatus helpers. The static loadedPlaylist holds
 * the result of a successful load or expansion, and later expand and save intents work on it, so a
 * load must have succeeded before either of them. Cancel intents are caught in onStartCommand on
 * the main thread, which flags the loader or builder that is running.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio255698_PlaylistManager extends IntentService {
    //  Volatile variables that the service can alter, and the activity can check.
    //
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Loader of the current load or save. It is kept in a field so that onStartCommand and
     * onDestroy, running on the main thread, can mark it CANCELLED while the worker thread is
     * still using it.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Builder of the current expansion, held in a field for the same reason, so a cancel can reach
     * it in the middle of a build.
     */
    private volatile Playlist.PlaylistBuilder expander;

    /**
     * Only a cancel intent sets this, and nothing clears it. Every later load or expand handled by
     * this instance therefore ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives the service instance, which goes away once its queue is empty; expand
     * and save intents read it in a later instance.
     */
    private static Playlist loadedPlaylist;

    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * @return  The base name for the actions and broadcasts of the
     *          playlist manager. The names shall be composed of
     *          this value and a detail part.
     */
    public static String getActionPrefix() {
        return "net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.";
    }

    //  Actions.
    //
    private static final String ACTION_LOAD_PLAYLIST = "net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.action.LOAD",
                               ACTION_EXPAND_PLAYLIST = "net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.action.EXPAND",
                               ACTION_SAVE_PLAYLIST = "net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.action.SAVE",

                               ACTION_CANCEL = "net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.action.CANCEL";

    //  Extras.
    //
    private static final String EXTRA_PLAYLIST_FILENAME = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILENAME",
                               EXTRA_PLAYLIST_ID = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.PLAYLIST_ID",

                               EXTRA_DESCRIPTIONS_RES_ID = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                               EXTRA_FILES_RES_ID = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILES_RES_ID",
                               EXTRA_TRACK_TYPES_RES_ID = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                               EXTRA_TITLES_RES_ID = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.TITLES_RES_ID",

                               EXTRA_SAVE_AFTER_EXPANDING = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                               EXTRA_MAX_AGE_MILLISECS = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.MAX_AGE_MILLISECS";

    //  Broadcasts.
    //
    private static final String PLAYLIST_EXPANDED = "net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
                               PLAYLIST_LOADED = "net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.broadcast.PLAYLIST_LOADED",
                               PLAYLIST_NOT_LOADED = "net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
                               PLAYLIST_SAVED = "net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.broadcast.PLAYLIST_SAVED",
                               ERROR = "net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager.broadcast.ERROR";


    public Radio255698_PlaylistManager() {
        super("Radio255698_PlaylistManager");
    }

    /**
     * Creates an Intent to load the playlist stored in the specified filename.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Radio255698_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        // loadPlaylist checks the age only when the limit is above 0, so a load started with this
        // intent accepts a playlist file of any age. Without this extra, onHandleIntent would fall
        // back to a one-day limit.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is cancelled, failed, stale or missing. A cancel or failure
     * inside open returns early without setting a status, so the status stays whatever the caller
     * set, which is LOADING for a load intent.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        long currentTime, playlistAge;
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
            try {
                // The time is taken before open, so the age is measured from the start of the
                // load.
                currentTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.hasFailed())  //  Cancelled/error
                    return playlist;
                playlistAge = currentTime - loader.timestamp;
                // Example: with maxAgeMillis 86,400,000 and a timestamp 172,800,000 ms before
                // currentTime, the age is over the limit, so the status is STALE. A timestamp
                // later than currentTime gives a negative age, which is STALE as well.
                if ((maxAgeMillis > 0) && ((playlistAge < 0) || (playlistAge > maxAgeMillis))) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                // AudioService hears about the playlist here, before onHandleIntent sends the
                // LOADED broadcast.
                playlist = loader.toPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                //  Notify the AudioService to prepare.
                AudioService.onPlaylistLoaded(playlist);
                //
            } catch (FileNotFoundException e1) {
                // A missing file is kept apart from other I/O errors, and the NOT_LOADED broadcast
                // carries it in its STATUS extra.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        return playlist;
    }

    /**
     * Gets the current status of the manager from shared prefs.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Returns UNKNOWN until setStatus has stored a value. It reads the same prefs file and key
        // that setStatus writes, so it sees the state left by any instance of the service.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager", MODE_PRIVATE
        );
        if ((prefs != null) && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                    prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())
            );
        }
        return status;
    }

    /**
     * The current status name always goes out with the error; filename and id are added only when
     * non-null, so receivers must check whether those extras are present.
     */
    private void broadcastError(String filename, String playlistId) {
        //  Let the activity know of the error.
        Intent bcastIntent = new Intent();
        bcastIntent.setAction(ERROR);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            bcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        if (playlistId != null)
            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(bcastIntent);
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, such as a save intent before any successful load, or an empty filename
        // gives ERROR_SAVING and an error broadcast, and no file is touched.
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // The save loader goes into the shared field too, but onDestroy skips cancelling it
            // while the status is SAVING, so a save is not cut off partway.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null)
                try {
                    loader.save(this, filename);
                    // SAVED is stored before the broadcast, so a receiver that calls readStatus
                    // sees the final state.
                    setStatus(PlaylistStatus.SAVED);
                    //  Let the activity know of the success.
                    Intent bcastIntent = new Intent();
                    bcastIntent.setAction(Radio255698_PlaylistManager.PLAYLIST_SAVED);
                    bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    bcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
                    broadcastManager.sendBroadcast(bcastIntent);
                    //
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
        }
    }

    /**
     * Updates the field and the prefs together. commit writes at once, so the stored value is in
     * place before any broadcast that follows this call.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                "net.CyraTra.androidsouthsudannews21223.Radio255698.PlaylistManager", MODE_PRIVATE
        );
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These helpers read the stored status, not the field, so a caller needs only a context and no
     * reference to a service instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) ||
               (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created once per instance, before any intent is handled; every broadcast below goes
        // through it.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is cancelled only when no save is under way, while the expander is cancelled
        // whenever it has started or is running.
        if ((status != PlaylistStatus.SAVING) && (loader != null)
                && (loader.isLoading() || loader.isSaving()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if ((expander != null) && (
                expander.isStarted() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action, filename, playlistId;
        Playlist playlist = null;
        Intent bcastIntent;
        long maxAge;
        //
        if (intent != null) {
            action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                //Initialize status
                setStatus(PlaylistStatus.LOADING);
                //
                filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
                // The default when the extra is missing is 1000 × 60 × 60 × 24 = 86,400,000 ms,
                // which is one day.
                maxAge = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * (long)60 * (long)24
                );
                if ((filename != null) && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is judged after the load and wins over a loaded playlist. The
                    // cancelled flag, a cancelled loader, or an expander left cancelled by an
                    // earlier expansion each lead to CANCELLED_LOADING.
                    if (!cancelled && ((loader == null) || !loader.isCancelled()) &&
                            ((expander == null) || !expander.isCancelled())) {
                        if (playlist != null) {
                            //  Playlist is loaded.
                            if (playlist != null) {
                                //  Let the activity know of the success.
                                bcastIntent = new Intent();
                                bcastIntent.setAction(PLAYLIST_LOADED);
                                bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // loadedPlaylist changes only on success, so a failed load keeps
                                // the earlier playlist for later expand and save intents.
                                loadedPlaylist = playlist;
                                bcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
                                bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(bcastIntent);
                            }
                            return;
                        }
                        else {
                            // The STATUS extra here is STALE, NOT_FOUND or ERROR_LOADING, or still
                            // LOADING when the loader failed or was cancelled inside open.
                            bcastIntent = new Intent();
                            bcastIntent.setAction(PLAYLIST_NOT_LOADED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            bcastIntent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.STATUS", status.name());
                            bcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
                            broadcastManager.sendBroadcast(bcastIntent);
                            return;
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                }
                else {
                    //  No file-name!
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // A null or empty filename gives ERROR_LOADING without opening any file.
                    broadcastError(filename, null);
                    return;
                }
            }
            else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                //  Initialize status.
                setStatus(PlaylistStatus.EXPANDING);
                //
                Playlist loaded = loadedPlaylist;
                // loaded is a local copy of the static field, so a setLoadedPlaylist call during
                // the expansion does not change its source.
                if ((loaded != null)) {
                    playlistId = loaded.id;
                    //  Load extra info from the arguments.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
                        titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
                        descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
                        trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // saveToFile also needs the boolean extra. A null filename passes the
                    // empty-string test, and savePlaylist then rejects it with ERROR_SAVING.
                    filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
                    //  Find out whether the user wants to save to file.
                    boolean saveToFile = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
                                         && !"".equals(filename);
                    //  Attempt expansion.
                    playlist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loaded.id);
                    }
                    else if ((loaded != null)) {
                        Resources rsrcs = getResources();
                        if (rsrcs != null) {
                            //Initialize members from the loaded playlist
                            this.expander = new Playlist.PlaylistBuilder(
                                    loaded.id, loaded.name
                            );
                            // The new playlist keeps the id, title, description, author, category
                            // and artwork of the loaded one. Its tracks come from four resource
                            // arrays passed in the order files, titles, descriptions, types, and
                            // missing resource-id extras default to 0.
                            if (this.expander != null) {
                                String[] files = rsrcs.getStringArray(filesResId),
                                         titles = rsrcs.getStringArray(titlesResId),
                                         descriptions = rsrcs.getStringArray(descsResId),
                                         trackTypes = rsrcs.getStringArray(trackTypesResId);
                                Playlist.PlaylistBuilder builder = this.expander;
                                builder.description = loaded.description;
                                builder.author = loaded.author;
                                builder.category = loaded.category;
                                builder.artwork = loaded.artwork;
                                builder.ownerClassName = loaded.ownerClassName;
                                playlist = builder.addTracks(
                                                files, titles, descriptions, trackTypes
                                           )
                                          .build();
                            }
                        }
                    }
                    //  What happened?
                    if (((expander != null) && expander.isCancelled())) {
                        // Cancellation is checked before the result, so a builder cancelled
                        // mid-build reports CANCELLED_EXPANDING even if build returned a playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        //  Notify the AudioService to prepare.
                        AudioService.onPlaylistExpanded(playlist);
                        //  Let the activity know of the success.
                        if (playlist != null) {
                            bcastIntent = new Intent();
                            bcastIntent.setAction(PLAYLIST_EXPANDED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces loadedPlaylist before the optional
                            // save. That save then runs on the same worker thread after the
                            // EXPANDED broadcast and sends its own SAVED or ERROR broadcast.
                            loadedPlaylist = playlist;
                            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(bcastIntent);
                        }
                        //  Do we also save?
                        if (saveToFile)
                            savePlaylist(playlist, filename);
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                //Initialize status indicator.
                setStatus(PlaylistStatus.SAVING);
                //
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_PLAYLIST_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                //  Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, before it is queued, so a
        // cancel reaches the job in onHandleIntent at once. The cancel intent is still passed on
        // to super and later reaches onHandleIntent, where it does nothing.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
