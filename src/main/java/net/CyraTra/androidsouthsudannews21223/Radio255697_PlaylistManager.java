package net.CyraTra.androidsouthsudannews21223;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio255697_PlaylistManager extends IntentService {

	/** Status of the current playlist management operation */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** The current playlist loaded and managed by the class */
	private static Playlist currentPlaylist;

	private volatile boolean cancelled;

	/** Object that loads/saves the playlist construct from/to a file */
	private volatile Playlist.PlaylistLoader loader;

	/** Object that expands a playlist construct */
	private volatile Playlist.PlaylistBuilder expander;

	/** Broadcaster that broadcasts information about the state of the IntentService */
	private LocalBroadcastManager broadcaster;

	/** Creates an instance <br/>
	 * NOTE: Should never really have a need to call this method -- only allowed so that Android
	 * lifecycle methods can instantiate an instance of the service */
	public Radio255697_PlaylistManager() {
		super("Radio255697_PlaylistManager");
	}

	public static String getActionPrefix() {
		return "net.CyraTra.androidsouthsudannews21223.Radio255697.PlaylistManager.";
	}

	/** Creates an intent for loading a playlist file -- NOTE: this does NOT send/call the intent */
	static Intent createLoadIntent(Context packageContext, String filename) {
		// Create a new intent for loading a playlist
		Intent loadIntent = new Intent(getActionPrefix() + "action.LOAD", null, packageContext,
			Radio255697_PlaylistManager.class);

		// Add the filename to the intent that was passed in
		loadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILENAME",
			filename);

		// Add the max age of the playlist to 0 (aka always loads, no matter the age of the playlist)
		loadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.MAX_AGE_MILLISECS",
			0L);

		return loadIntent;
	}

	/** Overwritten method */
	public void onCreate() {
		super.onCreate();

		// Get the instance of the broadcaster
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/** Overwritten method */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				// Set the cancelled flag to true
				cancelled = true;

				// If loading..
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

				// if expanding..
				if (expander != null)
					expander.cancel();

				// Stop the service
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/** Overwritten method */
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			// If loading..
			if (loader != null && (loader.isLoading() || loader.isSaving()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		// If expanding..
		if (expander != null && (expander.isStarted() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	/** Overwritten method <br/>
	 * NOTE: The onHandleIntent method is spawned and runs on the
	 * background thread, and the service is automatically destroyed
	 * when the method is completed */
	protected void onHandleIntent(Intent intent) {
		// Various arguments that may get passed in
		Resources resources;
		String filename;
		boolean save = false;

		if (intent != null) {
			// Get the action from the intent
			String action = intent.getAction();

			// If the action is to load a playlist then..
			if ("net.CyraTra.androidsouthsudannews21223.Radio255697.PlaylistManager.action.LOAD".equals(action)) {
				// Set the status to loading
				setStatus(PlaylistStatus.LOADING);

				// Get the filename from the intent
				filename = intent
						.getStringExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILENAME");

				long maxAge = intent.getLongExtra(
						"net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L); // 24 hours

				// Verify that the filename isn't null
				if (filename != null && !"".equals(filename)) {
					// Load the playlist from a local file
					Playlist playlist = loadPlaylist(filename, maxAge);

					// If the cancel flag was specified
					if (cancelled || loader != null && loader.isCancelled()
							|| expander != null && expander.isCancelled()) {
						// Set the status to cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						// Send out a broadcast saying that loading the playlist was cancelled
						broadcastError(filename, null);
					}

					// If the playlist loaded..
					else if (playlist != null) {
						// Send out a broadcast saying that loading the playlist succeeded
						if (playlist != null) {
							// Create a new broadcast intent
							Intent reply = new Intent();

							// Set the action and category for the broadcast
							reply
									.setAction("net.CyraTra.androidsouthsudannews21223.Radio255697.PlaylistManager.broadcast.PLAYLIST_LOADED");
							reply.addCategory("android.intent.category.DEFAULT");

							// Save the playlist file in the current playlist object
							currentPlaylist = playlist;

							// Add the filename loaded to the broadcast intent
							reply
									.putExtra(
											"net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILENAME",
											filename);

							// Add the playlist ID to the broadcast intent
							reply
									.putExtra(
											"net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.PLAYLIST_ID",
											playlist.id);

							// Send out the broadcast
							broadcaster.sendBroadcast(reply);
						}
					}

					// Otherwise (not cancelled, and playlist did not load)
					else {
						// Create a new broadcast intent
						Intent reply = new Intent();

						// Set the action and category for the broadcast
						reply
								.setAction("net.CyraTra.androidsouthsudannews21223.Radio255697.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						reply.addCategory("android.intent.category.DEFAULT");

						// Add the current status of the playlist loading to the broadcast intent
						reply.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.STATUS",
								status.name());

						// Add the filename loaded to the broadcast intent
						reply
								.putExtra(
										"net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILENAME",
										filename);

						// Send out the broadcast
						broadcaster.sendBroadcast(reply);
					}
				}

				else {
					// Set the status to an error
					setStatus(PlaylistStatus.ERROR_LOADING);

					// Send broadcast an error loading occured
					broadcastError(filename, null);
				}
			}

			// If the action is to expand a playlist then..
			else if ("net.CyraTra.androidsouthsudannews21223.Radio255697.PlaylistManager.action.EXPAND".equals(action)) {
				// Set the status to expanding
				setStatus(PlaylistStatus.EXPANDING);

				// Get the playlist that should be expanded
				Playlist playlist = Radio255697_PlaylistManager.currentPlaylist;

				// If there is no playlist to expand..
				if (playlist == null) {
					// Set the status to an error
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					// Send out a broadcast saying that expanding the playlist failed
					broadcastError(null, null);
					return;
				}

				// Remove save as by default
				save = false;

				// Get the resource IDs from the intent
				int filesResID = intent.getIntExtra(
						"net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResID = intent.getIntExtra(
						"net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResID = intent.getIntExtra(
						"net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResID = intent.getIntExtra(
						"net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

				// Get the filename from the intent
				filename = intent
				.getStringExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILENAME");

				// Set save to whatever the intent thinks it should be
				if (!"".equals(filename))
					save = intent
							.getBooleanExtra(
									"net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false);

				// Expand the playlist using the array resources specified
				Playlist expanded = null;
				if (cancelled) {
					// Set the status to cancelled
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);

					// Send out a broadcast saying that expanding the playlist was cancelled
					broadcastError(null, playlist != null ? playlist.id : null);
				}

				else {
					// Get the resources for the current context
					if ((resources = getResources()) != null) {
						// Create a new instance of a playlist expander
						expander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);

						// If the expander was created
						if (expander != null) {
							// Add the resources to the expander object
							String[] files = resources.getStringArray(filesResID);
							String[] titles = resources.getStringArray(titlesResID);
							String[] descriptions = resources.getStringArray(descriptionsResID);
							String[] trackTypes = resources.getStringArray(trackTypesResID);

							// Copy the settings of the provided playlist
							expander.shuffleMode = playlist.shuffleMode;
							expander.repeatMode = playlist.repeatMode;
							expander.currentIndex = playlist.currentIndex;
							expander.currentPosition = playlist.currentPosition;
							expander.ownerClassName = playlist.ownerClassName;

							// Add the resources and then build the expanded playlist object
							expanded = expander.addTracks(files, titles, descriptions,
								trackTypes).build();
						}
					}
				}

				// If the expander was cancelled
				if (expander != null && expander.isCancelled()) {
					// Set the status to cancelled
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);

					// Send out a broadcast saying that expanding the playlist was cancelled
					broadcastError(null, playlist != null ? playlist.id : null);
				}

				// Else if the playlist was not expanded properly
				else if (expanded == null) {
					// Set the status to an error
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					// Send out a broadcast saying that expanding the playlist failed
					broadcastError(null, playlist != null ? playlist.id : null);
				}

				// Otherwise
				else {
					// Set the status to expanded
					setStatus(PlaylistStatus.EXPANDED);

					// Send the playlist over to the audio service
					AudioService.onPlaylistExpanded(expanded);

					// Send out a broadcast saying that expanding the playlist succeeded
					if (expanded != null) {
						// Create a new broadcast intent
						Intent reply = new Intent();

						// Set the action and category for the broadcast
						reply
								.setAction("net.CyraTra.androidsouthsudannews21223.Radio255697.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						reply.addCategory("android.intent.category.DEFAULT");

						// Save the playlist file in the current playlist object
						currentPlaylist = expanded;

						// Add the playlist ID to the broadcast intent
						reply
								.putExtra(
										"net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.PLAYLIST_ID",
										expanded.id);

						// Send out the broadcast
						broadcaster.sendBroadcast(reply);
					}

					// If the save flag was specified
					if (save)
						savePlaylist(expanded, filename);
				}
			}

			else if ("net.CyraTra.androidsouthsudannews21223.Radio255697.PlaylistManager.action.SAVE".equals(action)) {
				// Set the status to saving
				setStatus(PlaylistStatus.SAVING);

				// Get the loaded playlist if it is not null, and save it
				Playlist playlistToSave = Radio255697_PlaylistManager.currentPlaylist;

				// Get the filename from the intent
				filename = intent
						.getStringExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILENAME");

				// Send the playlist off to be saved
				savePlaylist(playlistToSave, filename);
			} else if ("net.CyraTra.androidsouthsudannews21223.Radio255697.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/** Sets the status */
	private void setStatus(PlaylistStatus status) {
		// Set the status
		this.status = status;

		// Get the preferences for the playlist manager class
		SharedPreferences prefs = getSharedPreferences(
			"net.CyraTra.androidsouthsudannews21223.Radio255697.PlaylistManager",
			Context.MODE_PRIVATE);

		// If the preferences were successfully requested..
		if (prefs != null) {
			// Begin editing the shared preferences
			SharedPreferences.Editor prefsEditor = prefs.edit();

			// If the instance of the editor was successfully received
			if (prefsEditor != null) {
				// Add the state of the playlist manager, and then commit the changes
				prefsEditor.putString("STATUS", status.name());
				prefsEditor.commit();
			}
		}
	}

	/** Gets the status <br/>
	 * NOTE: This method is made to work for when an object is NOT present, i.e. call
	 * Radio255697_PlaylistManager.getStatus(context) [where context is a valid context object] */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		// Set the default status
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Get the preferences for the playlist manager class
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"net.CyraTra.androidsouthsudannews21223.Radio255697.PlaylistManager", Context.MODE_PRIVATE);

		// If the preferences were successfully requested and they contains the status of the
		// playlist manager..
		if (prefs != null && prefs.contains("STATUS"))
			// Set the status object according to what was loaded
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));

		// Return the status of the playlist
		return status;
	}

	/** Checks if the playlist is loading or being expanded */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		// Return whether or not the playlist is loading or being expanded
		PlaylistStatus status = Radio255697_PlaylistManager.getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/** Checks if the playlist is saving or being expanded */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		// Return whether or not the playlist is saving or being expanded
		PlaylistStatus status = Radio255697_PlaylistManager.getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/** Checks if the playlist is expanding */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		// Return whether or not the playlist is expanding
		PlaylistStatus status = Radio255697_PlaylistManager.getStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	/** Loads a playlist from a local file, and returns it if successful */
	private Playlist loadPlaylist(String filename, long maxAge) {
		try {
			// Create a new playlist loader instance
			loader = new Playlist.PlaylistLoader();

			// If a new instance was created..
			if (loader != null) {
				long now = System.currentTimeMillis();

				// Load the data from the file
				loader.load(this, filename);

				// If the loading was not cancelled, and a failure did not occur..
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Calulate how old the playlist is
					long age = now - loader.timestamp;

					// If the file is too old then return null
					// NOTE: 0 means ignore age -> i.e. load
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						// Set the status to stale
						setStatus(PlaylistStatus.STALE);

						// Return null
						return null;
					}

					// Create a new playlist object
					Playlist playlist = loader.toPlaylist(this);

					// Set the status to a fresh
					setStatus(PlaylistStatus.FRESH);

					AudioService.onPlaylistLoaded(playlist);

					return playlist;
				}
			}
		}
		// Return null if the file was not found
		catch (FileNotFoundException e) {
			// Set the status to not found
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		// Return null for a standard I/O exception
		catch (IOException e) {
			e.printStackTrace();

			// Set the status to an error
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return null;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// Set the status to saving
			setStatus(PlaylistStatus.SAVING);

			// Create a new playlist loader instance
			loader = new Playlist.PlaylistLoader(playlist);

			// If a new instance was created..
			if (loader != null) {
				try {
					// Attempt to save the playlist
					loader.save(this, filename);

					// Set the status to saved
					setStatus(PlaylistStatus.SAVED);

					// Create a new broadcast intent
					Intent reply = new Intent();

					// Set the action and category for the broadcast
					reply.setAction("net.CyraTra.androidsouthsudannews21223.Radio255697.PlaylistManager.broadcast.PLAYLIST_SAVED");
					reply.addCategory("android.intent.category.DEFAULT");

					// Add the playlist filename to the broadcast
					reply.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILENAME",
							filename);

					broadcaster.sendBroadcast(reply);

					// Return successfully since no need to do anything else
					return;
				}

				// Print the error and fall through to the error broadcast
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Set the status to an error
		setStatus(PlaylistStatus.ERROR_SAVING);

		// Send out a broadcast saying that saving the playlist failed
		broadcastError(filename, null);
	}

	/** Broadcasts the playlist ID that had an error */
	private void broadcastError(String filename, String playlistID) {
		// Create a new broadcasted intent
		Intent reply = new Intent();

		// Set the action for the brodcasted intent
		reply.setAction("net.CyraTra.androidsouthsudannews21223.Radio255697.PlaylistManager.broadcast.ERROR");

		// Set the category
		reply.addCategory("android.intent.category.DEFAULT");

		// Add the status of the playlist as an extra to the broadcast intent
		reply.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.STATUS",
			status.name());

		// Add the file name as an extra to the intent if it is not null
		if (filename != null)
			reply.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.FILENAME",
				filename);

		// Add the playlist ID as an extra to the intent if it is not null
		if (playlistID != null)
			reply.putExtra("net.CyraTra.androidsouthsudannews21223.PlaylistManager.extra.PLAYLIST_ID",
				playlistID);

		// Broadcast the intent
		broadcaster.sendBroadcast(reply);
	}

	/** Sets the playlist to the new playlist */
	static void setCurrentPlaylist(Playlist playlist) {
		// Set the current playlist
		currentPlaylist = playlist;
	}

	/** Returns the current playlist */
	static Playlist getCurrentPlaylist() {
		// Return the current playlist
		return currentPlaylist;
	}

}
