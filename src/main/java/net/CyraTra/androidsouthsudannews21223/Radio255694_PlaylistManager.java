/*
 * Runs playlist work on a background worker: loading a playlist file, expanding the current
 * playlist from string-array resources, saving it, and cancelling whatever is running. Each
 * request arrives as an intent and is handled in order by onHandleIntent. Results go to the rest
 * of the app as local broadcasts, and loaded or expanded playlists are also handed to
 * AudioService. The playlist most recently loaded or expanded is kept in a static field that other
 * classes read. Every status change is also written to shared preferences, so static helpers can
 * query progress without a service instance.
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

/**
 * One instance handles queued intents one at a time on a single worker thread, while
 * onStartCommand runs on the main thread; the volatile fields are what both threads share.
 */
public class Radio255694_PlaylistManager extends IntentService {


	//-------------------------------------------------------------------------------
	//                         declarations.
	//-------------------------------------------------------------------------------


	private static final String ACTION_PREFIX = "net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.";
	/**
	 * Action names that onHandleIntent and onStartCommand compare against; an intent with any
	 * other action is ignored.
	 */
	private static final String ACTION_LOAD_PLAYLIST = "net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST = "net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = "net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL_PLAYLIST = "net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.action.CANCEL";

	/**
	 * Broadcast actions sent through the local broadcaster; the ERROR and NOT_LOADED broadcasts
	 * carry the current status name under EXTRA_STATUS.
	 */
	private static final String BROADCAST_ERROR = "net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_SAVED = "net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_LOADED = "net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Extra keys read from incoming intents and written into outgoing broadcasts; a missing
	 * resource-id extra reads as 0.
	 */
	private static final String EXTRA_FILENAME = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Preferences file and key holding the last status name, written by setStatus and read by
	 * getStoredStatus.
	 */
	private static final String STATUS_SHARED_PREFS_NAME = "net.CyraTra.androidsouthsudannews21223.Radio255694.PlaylistManager";
	private static final String STATUS_SHARED_PREFS_KEY = "STATUS";


	/*
	 * 	  static Playlist currentPlaylist
	 * 	  -------------------------------
	 * used to hold the currently loaded/expanded playlist. shared
	 * amongst all threads.
	 */
	private static Playlist currentPlaylist;


	/*
	 * 	  volatile Playlist.PlaylistLoader loader
	 * 	  ---------------------------------------
	 * reads and writes playlist files; kept so that a running
	 * load or save can be cancelled.
	 */
	private volatile Playlist.PlaylistLoader loader;


	/*
	 * 	  volatile Playlist.PlaylistBuilder expander
	 * 	  ------------------------------------------
	 * expands the current playlist from the resource arrays; kept so
	 * that a running expansion can be cancelled.
	 */
    private volatile Playlist.PlaylistBuilder expander;


    /*
     * 	  volatile boolean cancelled
     * 	  --------------------------
     * set when a cancel intent arrives.
     */
    private volatile boolean cancelled;


    /*
     * 	  android.support.v4.content.LocalBroadcastManager broadcaster
     * 	  ------------------------------------------------------------
     * 	  used to broadcast intents back into radio
     */
	private android.support.v4.content.LocalBroadcastManager broadcaster;


	/*
	 * 	 PlaylistStatus status
	 * 	 ----------------------
	 * the status that this thread is currently running on. managed
	 * by setStatus().
	 */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;



	//-------------------------------------------------------------------------------
	//                         initialization.
	//-------------------------------------------------------------------------------



    static Intent createLoadIntent(Context context, String filename) {
		// The intent is explicit, so it reaches this service directly. Passing 0 as the max age
		// disables the staleness check in loadPlaylist, overriding the one-day default that
		// applies only when the extra is absent.
		Intent managerIntent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Radio255694_PlaylistManager.class);
		managerIntent.putExtra(EXTRA_FILENAME, filename);
		managerIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return managerIntent;
	}
    
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	

	public Radio255694_PlaylistManager() {
		// The name given to the IntentService worker thread.
		super("Radio255694_PlaylistManager");
	}



	//-------------------------------------------------------------------------------
	//                        loading methods.
	//-------------------------------------------------------------------------------


	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Returns null on every path except a fresh, successful load. A cancelled or failed loader
		// returns null without touching the status, so the caller's LOADING status stays in place.
		Playlist playlist = null;
		// Stored in the field rather than a local so onStartCommand and onDestroy can mark this
		// load cancelled while it runs.
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
			    long timeStarted = System.currentTimeMillis();
			    loader.load(this, filename);

			    if(!loader.isCancelled() && !loader.hasFailed()) { // if we weren't cancelled or interrupted ...
			    	// Age is measured from when loading started, not when it finished. A negative
			    	// age means the file's timestamp is later than the start time.
			    	long age = timeStarted - loader.timestamp;
			    	
			    	// Worked example: with maxAgeMillis of 86,400,000 (one day) and a file stamped
			    	// 25 hours before the start, age is 90,000,000, which exceeds the limit, so
			    	// the result is STALE and null. With maxAgeMillis 0, any age is accepted.
			    	if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
			    		setStatus(PlaylistStatus.STALE);
			    	} else {
			    		playlist = loader.toPlaylist(this);
			    		setStatus(PlaylistStatus.FRESH);
			    		// hand the loaded playlist to the audio service.
			    		AudioService.onPlaylistLoaded(playlist);
						}
					}
				}
			catch (FileNotFoundException e) {        playlist = null; setStatus(PlaylistStatus.NOT_FOUND); }
			catch (IOException e) { e.printStackTrace(); playlist = null; setStatus(PlaylistStatus.ERROR_LOADING); }
			}
		return playlist;
		
		
	}	





	//-------------------------------------------------------------------------------
	//             private methods for persisting/managing state, etc ...
	//-------------------------------------------------------------------------------


	
	static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
		// Returns UNKNOWN when nothing has been stored yet. Enum valueOf throws
		// IllegalArgumentException if the stored string is not a constant name.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(STATUS_SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains(STATUS_SHARED_PREFS_KEY)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_SHARED_PREFS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		return status;
	}
	
	
	private void broadcastError(String filename, String playlistId) {
		// Reports whatever the status field holds at the time of the call, so callers set the
		// failure status first. The filename and playlist id are added only when non-null.
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
			}
		if(playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
			}
		broadcaster.sendBroadcast(intent);
		return;
	}


	/**
	 * Writes the static field that onHandleIntent reads for expand and save requests.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	
	
	
	
	
	//---- saving it.
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and an
		// error broadcast.
		if (playlist != null && filename != null && ! "".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// A new loader wrapping the playlist replaces the field, so a cancel request now
			// reaches this save instead of the earlier load.
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader == null){ return; }
			try {
				loader.save(this, filename);
				// A successful save returns here. An IOException falls through to the ERROR_SAVING
				// path below.
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				broadcaster.sendBroadcast(intent);
				return;
			} catch (IOException e) { e.printStackTrace(); }
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		return;
	}


	private void setStatus(PlaylistStatus status) {
		// The field feeds the broadcasts. The preference copy feeds the static is* queries, which
		// can run on other threads or components.
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(STATUS_SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(STATUS_SHARED_PREFS_KEY, status.name());
				// commit writes synchronously, so the new status is readable as soon as this
				// returns. The write blocks the worker thread, which is not the UI thread.
				editor.commit();
			}
		}
	}
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static boolean isExpanding(ContextWrapper contextWrapper) {
		// These read the persisted status, so they also reflect the last status written by a
		// previous service instance.
		return getStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStoredStatus(contextWrapper);
		// EXPANDING counts as loading here, and as saving in isSaving.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStoredStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}




	//-------------------------------------------------------------------------------
	//                         oncreate.
	//-------------------------------------------------------------------------------


	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled; every broadcast in this class goes through it.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	@Override
	public void onDestroy() {
		// A save in progress, while status is SAVING, is left to finish. Only an active load or
		// save under another status is marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		if (expander != null && (expander.isStarted() || expander.isRunning())) {
			expander.cancel(); // set state to cancelled for expander.
			}
		super.onDestroy();
	}
	


	//-------------------------------------------------------------------------------
	//                         handling the intents.
	//-------------------------------------------------------------------------------


	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		
		// A null intent is ignored.
		if (intent != null) {
		
			final String action = intent.getAction();
			
			
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				
				// LOADING is set before the filename is checked, so a missing or empty filename
				// ends as ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default applies only when the extra is absent.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24); // one day max, default.
	
				if(filename != null && ! "".equals(filename)) {

					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Any of three cancellation signals leads to CANCELLED_LOADING: the flag, the
					// loader, or an expander left from an earlier expand intent. The flag stays
					// set for the rest of this service instance.
					if(!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || ! expander.isCancelled()) ) {
						if (playlist != null) {
							if(playlist != null) {
								// send intent to radio about loaded playlist.
								Intent radioIntent = new Intent();
								radioIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								radioIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced before the broadcast, so
								// receivers calling getCurrentPlaylist see the new one.
								currentPlaylist = playlist;
								radioIntent.putExtra(EXTRA_FILENAME, filename);
								radioIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcaster.sendBroadcast(radioIntent);
							}
							return;
						} else {
							// send intent to radio about not loaded playlist.
							Intent radioIntent = new Intent();
							radioIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							radioIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why nothing was loaded: STALE, NOT_FOUND
							// or ERROR_LOADING, or LOADING when the loader failed without
							// throwing.
							radioIntent.putExtra(EXTRA_STATUS, status.name());
							radioIntent.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(radioIntent);
							return;
						}
					} 
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);	
				}
	
				
			} else {
			
			
				if (ACTION_EXPAND_PLAYLIST.equals(action)) {
					
					setStatus(PlaylistStatus.EXPANDING);
					
					// Copied into a local, so a setCurrentPlaylist call from another thread cannot
					// change the playlist during expansion.
					final Playlist playlist = currentPlaylist;
					if(playlist != null) {
						
						final String playlistId = playlist.id;
						// All four ids must be supplied. Resources.getStringArray throws
						// NotFoundException for an id that does not exist, and 0 is not a valid
						// resource id.
						final int filesResourceID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
						final int titlesResourceID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
						final int descriptionsResourceID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
						final int trackTypesResourceID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
						final String filename = intent.getStringExtra(EXTRA_FILENAME);
						// An empty filename disables saving. A null filename still honours the
						// flag, and savePlaylist then rejects it with ERROR_SAVING.
						final boolean save = ("".equals(filename)) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
						
						Resources resources = null;
						String[] files = null;
						String[] titles = null;
						String[] descriptions = null;
						String[] trackTypes = null;
						Playlist expandedPlaylist = null;
						
						// A cancel that arrived before this request started skips the expansion
						// entirely.
						if (cancelled) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlist.id);
						} else if (playlist != null && ((resources = getResources()) != null)) {
							// The builder takes the id and name, and the remaining metadata is
							// copied over, so the expanded playlist keeps the original's identity
							// with the tracks from the resource arrays.
							expander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);

							if (expander != null) {
								files = resources.getStringArray(filesResourceID);
								titles = resources.getStringArray(titlesResourceID);
								descriptions = resources.getStringArray(descriptionsResourceID);
								trackTypes = resources.getStringArray(trackTypesResourceID);
								expander.description = playlist.description;
								expander.category = playlist.category;
								expander.author = playlist.author;
								expander.version = playlist.version;
								expander.ownerClassName = playlist.ownerClassName;
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							} // no else necessary, since fall-through to set status to error_expanding.
							
						} // no else necessary, since fall-through to set status to error_expanding.
						
						
						// A cancellation seen by the expander takes priority over a built result.
						if( expander != null && expander.isCancelled() ) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistId);
						} else if (expandedPlaylist != null) {
							// EXPANDED is set and AudioService notified before the broadcast. The
							// static playlist is then swapped for the expanded one.
							setStatus(PlaylistStatus.EXPANDED);
							
							// tell the audio service that the playlist was expanded.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							
							if(expandedPlaylist != null) {
								// send intent to radio about expanded playlist.
								Intent radioIntent = new Intent();
								radioIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								radioIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = expandedPlaylist;
								radioIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								broadcaster.sendBroadcast(radioIntent);
							}
							
							// Saving comes after the EXPANDED broadcast, so receivers get the
							// expansion first; the status then moves on to SAVED or ERROR_SAVING.
							if(save) { savePlaylist(expandedPlaylist, filename); }
							
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
						
					} else {
						// There is no current playlist to expand, so neither a filename nor an id
						// is known for the error broadcast.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, null);
					}
					
					
				} else if(ACTION_SAVE_PLAYLIST.equals(action)) {
					
					setStatus(PlaylistStatus.SAVING);
					// With no current playlist, this ends as ERROR_SAVING with an error broadcast.
					savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
					
				} else if(ACTION_CANCEL_PLAYLIST.equals(action)) {
					
					// nothing to do here; cancelling is handled in onStartCommand().
					
				}
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread as soon as the intent is delivered. onHandleIntent would
		// reach a cancel only after the queued work finished, which is why cancellation is handled
		// here. Both workers are marked cancelled and the service is asked to stop.
		if(intent != null && ACTION_CANCEL_PLAYLIST.equals(intent.getAction())) {
			cancelled = true;
			if(loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			};// set state to cancelled.
			stopSelf();
		}
		// The cancel intent is still passed on and queued; onHandleIntent treats it as a no-op.
		return super.onStartCommand(intent, flags, startId);
	}
}
