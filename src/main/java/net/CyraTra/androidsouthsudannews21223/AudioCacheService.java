/*
 * Keeps a map of cached audio items for one named cache file and runs downloads, saves and loads
 * of that map through separate worker services started by intent. Those workers report back
 * through local broadcasts to four inner receivers. A download goes from enqueueDownload to
 * FileDownloader, and the downloader receiver then updates the item in currentMap,
 * pendingDownloads and activeDownloads; when the count reaches zero it saves unsaved changes and
 * leaves the foreground. Saves and loads go through AudioCacheSaver and AudioCacheLoader, with
 * savingFile and loadingFile marking the one in flight. A static registry shares AudioCacheMap
 * instances by filename, and lastChangeTime compared with lastSaveTime decides whether anything
 * needs saving.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Work arrives either as start intents handled in onStartCommand or as direct calls from bound
 * clients on the public methods; both paths act on currentMap and the same counters.
 */
public class AudioCacheService extends Service implements AudioCacheListener {

	/**
	 * Set in onCreate and used to post download progress under the same id that startForeground
	 * uses.
	 */
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * Counts downloads started by enqueueDownload; the receivers lower it once per final result of
	 * a pending download, clamp it at zero, and on zero call saveIfChanged and
	 * stopForeground(true).
	 */
	private int activeDownloads;
	/**
	 * URIs with a download in flight; created lazily by addPendingDownload and reset to null
	 * whenever it empties, which is why isPending checks for null first.
	 */
	private Set<String> pendingDownloads;
	/**
	 * Registry shared by every instance of the service, keyed by cache filename; created lazily in
	 * registerCache, whose guards keep null keys and values out, which ConcurrentHashMap would
	 * reject.
	 */
	private static Map<String, AudioCacheMap> caches;
	/**
	 * Reports deletions that the map itself performs: a successful one as a DELETED broadcast, a
	 * failed one as an ERROR broadcast carrying the path.
	 */
	private AudioCacheMap.MapListener mapListener = new AudioCacheMap.MapListener() {
		@Override
		public void onFileDeleted(String fromUri, String toPath, boolean deleted) {
			if (deleted) {
				broadcastDeleted(fromUri, toPath);
			} else {
				broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, toPath));
			}
		}
	};
	/**
	 * Map for currentFile; replaced by switchToFile and by the merge path of the loader receiver,
	 * and set to null in onDestroy, so the public accessors check for null first.
	 */
	AudioCacheMap currentMap = new AudioCacheMap(mapListener);
	/**
	 * Name of the cache file currentMap belongs to; the empty string means none, and downloader
	 * results are matched against it.
	 */
	private String currentFile;
	/**
	 * Filename of the save in flight, or empty; a second save of the same name is dropped while it
	 * is set, and saver broadcasts for other names are ignored.
	 */
	private String savingFile;
	/**
	 * Filename of the load in flight, or empty; loadFile drops a repeat request for it and the
	 * loader receiver clears it on a result.
	 */
	private String loadingFile;
	/**
	 * Loaded by the saver receiver once a save ends in any way, then cleared; loadFile also clears
	 * it when asked for the same name.
	 */
	private String pendingFile;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheUpdaterReceiver updaterReceiver;
	/**
	 * Optional extra recipient of status changes, called by statusListener after the broadcast
	 * when non-null.
	 */
	private Callback listener;
	/**
	 * Wall-clock times in milliseconds; hasUnsavedChanges is true only while lastChangeTime is
	 * later, e.g. a change stamped at 5000 after a save recorded at 4000 stays unsaved until the
	 * next SAVED broadcast.
	 */
	private long lastChangeTime;
	private long lastSaveTime;
	/**
	 * Installed as statusCallback on each map the service adopts, so every item status change
	 * stamps lastChangeTime, goes out as a STATUS_CHANGE broadcast and then reaches listener if
	 * one is set.
	 */
	private AudioCacheListener.Callback statusListener = new AudioCacheListener.Callback () {
		@Override
		public void onStatusChanged(String filename, CacheItem.CacheItemState status) {
			long realTime = System.currentTimeMillis();
			lastChangeTime = realTime;
			broadcastStatusChange(filename, status);
			if (listener != null) listener.onStatusChanged(filename, status);
		}
	};
	/**
	 * Fetched in onCreate; every broadcast in and out of this service goes through it, so they
	 * stay inside this app's process.
	 */
	LocalBroadcastManager localBroadcastManager;

	/**
	 * currentFile and pendingFile start as empty strings so the equals and length checks below
	 * never meet null; savingFile and loadingFile get their empty value when onCreate registers
	 * the matching receivers.
	 */
	public AudioCacheService() {
		super();
		currentFile = "";
		pendingFile = "";
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new ServiceBinder constructed with this instance.
		return new ServiceBinder<AudioCacheService>(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from API 26; this one is low importance and silent, and
		// its id "audio_cache" must match the one used in getNotificationBuilder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			notificationChannel.setShowBadge(false);
			notificationChannel.enableLights(false);
			notificationChannel.enableVibration(false);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		// The field initializer already made a map, so this only replaces one that is null or
		// AudioCacheMap.EMPTY; the status callback is attached either way.
		if (currentMap == null || currentMap == AudioCacheMap.EMPTY) {
			currentMap = new AudioCacheMap(mapListener);
		}
		currentMap.statusCallback = statusListener;
		// Each receiver is registered only while its field is still null, and onDestroy
		// unregisters it and nulls the field, so a receiver is not registered twice.
		if (downloaderReceiver == null) {
			IntentFilter downloaderFilter =
				new IntentFilter("net.CyraTra.androidsouthsudannews21223.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("net.CyraTra.androidsouthsudannews21223.FileDownloader.broadcast.DOWNLOADING");
			downloaderFilter.addAction("net.CyraTra.androidsouthsudannews21223.FileDownloader.broadcast.PROGRESS");
			downloaderFilter.addAction("net.CyraTra.androidsouthsudannews21223.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("net.CyraTra.androidsouthsudannews21223.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) localBroadcastManager.registerReceiver(downloaderReceiver, downloaderFilter);
		}
		// Saver outcomes; savingFile is reset together with registration so no save looks in
		// flight.
		if (saverReceiver == null) {
			IntentFilter saverFilter =
				new IntentFilter ("net.CyraTra.androidsouthsudannews21223.AudioCacheSaver.broadcast.SAVED");
			saverFilter.addAction("net.CyraTra.androidsouthsudannews21223.AudioCacheSaver.broadcast.CANCELLED");
			saverFilter.addAction("net.CyraTra.androidsouthsudannews21223.AudioCacheSaver.broadcast.ERROR");
			saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			if (saverReceiver != null) {
				localBroadcastManager.registerReceiver(saverReceiver, saverFilter);
				savingFile = "";
			}
		}
		// Loader outcomes; loadingFile is reset the same way so no load looks in flight.
		if (loaderReceiver == null) {
			IntentFilter loaderFilter =
				new IntentFilter("net.CyraTra.androidsouthsudannews21223.AudioCacheLoader.broadcast.LOADED");
			loaderFilter.addAction("net.CyraTra.androidsouthsudannews21223.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			loaderFilter.addAction("net.CyraTra.androidsouthsudannews21223.AudioCacheLoader.broadcast.CANCELLED");
			loaderFilter.addAction("net.CyraTra.androidsouthsudannews21223.AudioCacheLoader.broadcast.ERROR");
			loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			if (loaderReceiver != null) {
				localBroadcastManager.registerReceiver(loaderReceiver, loaderFilter);
				loadingFile = "";
			}
		}
		// Updater outcomes report the SET_DOWNLOADED requests that the downloader receiver sends
		// for items of other cache files.
		if (updaterReceiver == null) {
			IntentFilter updaterFilter =
				new IntentFilter("net.CyraTra.androidsouthsudannews21223.AudioCacheUpdater.broadcast.SAVED");
			updaterFilter.addAction("net.CyraTra.androidsouthsudannews21223.AudioCacheUpdater.broadcast.CANCELLED");
			updaterFilter.addAction("net.CyraTra.androidsouthsudannews21223.AudioCacheUpdater.broadcast.ERROR");
			updaterFilter.addCategory(Intent.CATEGORY_DEFAULT);
			updaterReceiver = new AudioCacheUpdaterReceiver();
			if (updaterReceiver != null) localBroadcastManager.registerReceiver(updaterReceiver, updaterFilter);
		}
	}

	@Override
	public void onDestroy() {
		// Receivers go first so late worker broadcasts cannot reach the map that is about to be
		// dropped.
		if (downloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			localBroadcastManager.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			savingFile = "";
		}
		if (loaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loadingFile = "";
		}
		if (updaterReceiver != null) {
			localBroadcastManager.unregisterReceiver(updaterReceiver);
			updaterReceiver = null;
		}
		// Must run before currentMap is nulled, since startSaver ignores a null map; startSaver
		// also registers the map under currentFile, which keeps it reachable through getCache
		// after this instance is gone.
		saveIfChanged();
		// Detaching both callbacks stops the map calling back into a destroyed service while it is
		// still held in the static registry.
		if (currentMap != null) {
			currentMap.statusCallback = null;
			currentMap.listener = null;
		}
		currentMap = null;
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public boolean onUnbind (Intent intent) {
		// Returning true asks the system to call onRebind, not onBind, when a client binds again.
		return true;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {
		// The action string picks one branch; an unknown action does nothing and the service still
		// returns START_NOT_STICKY.
		String action = intent.getAction();
		if (action.equals("net.CyraTra.androidsouthsudannews21223.AudioCache.action.START")) {
			// don't do anything here
		} else if (action.equals("net.CyraTra.androidsouthsudannews21223.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.FILENAME");
			// An empty or missing FILENAME falls back to currentFile; if that is empty too,
			// startSaver returns without saving.
			if ((filename == null || filename.length() == 0) &&
					(currentFile != null && currentFile.length() > 0)) {
				filename = currentFile;
			}
			boolean onlyIfChanged = intent.getBooleanExtra("net.CyraTra.androidsouthsudannews21223.extra.ONLY_IF_CHANGED", false);
			// With ONLY_IF_CHANGED true, a save starts only when lastChangeTime is later than
			// lastSaveTime; by default it always starts.
			if (!onlyIfChanged || hasUnsavedChanges()) saveCache(filename);
		} else if (action.equals("net.CyraTra.androidsouthsudannews21223.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.FILENAME");
			if ((filename == null || filename.length() == 0) &&
					(currentFile != null && currentFile.length() > 0)) {
				filename = currentFile;
			}
			// loadFile ignores a null or empty name and one that is already loading.
			loadFile(filename);
		} else if (action.equals("net.CyraTra.androidsouthsudannews21223.AudioCache.action.SET_ITEM")) {
		} else if (action.equals("net.CyraTra.androidsouthsudannews21223.AudioCache.action.DOWNLOAD")) {
			String fromUri = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI");
			boolean reDownload = intent.getBooleanExtra("net.CyraTra.androidsouthsudannews21223.extra.OVERWRITE", false);
			boolean autoPlay = intent.getBooleanExtra("net.CyraTra.androidsouthsudannews21223.extra.AUTOPLAY", false);
			PendingIntent autoPlayIntent = (PendingIntent) intent.getParcelableExtra("net.CyraTra.androidsouthsudannews21223.extra.AUTOPLAY_INTENT");
			// A missing FROM_URI arrives as null, which enqueueDownload rejects by returning
			// false; missing booleans default to false.
			enqueueDownload(fromUri, reDownload, autoPlay, autoPlayIntent);
		} else if (action.equals("net.CyraTra.androidsouthsudannews21223.AudioCache.action.DELETE")) {
			String fromUri = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI");
			deleteItem(fromUri);
		}
		// START_NOT_STICKY: the system does not recreate the service after killing it unless start
		// intents are still waiting.
		return START_NOT_STICKY;
	}

	/**
	 * Stores cache under key, or removes the entry when cache is null; a null or empty key is
	 * ignored.
	 */
	public static void registerCache(String key, AudioCacheMap cache) {
		if (key != null && key.length() > 0) {
			if (caches == null) caches = new ConcurrentHashMap<String, AudioCacheMap>();
			if (caches != null) {
				if (cache != null) {
					caches.put(key, cache);
				} else {
					caches.remove(key);
				}
			}
		}
	}

	/**
	 * Returns null for a null or empty key, before the registry exists, or when nothing is
	 * registered under key.
	 */
	public static AudioCacheMap getCache(String key) {
		if (key != null && key.length() > 0) {
			if (caches != null) return caches.get(key);
		}
		return null;
	}

	/**
	 * newFilename must not be null. Switching to the same name does nothing. With no current file,
	 * the map built so far is merged into the target's map. Otherwise the old map is registered
	 * and saved under its own name first and the switch does not merge, e.g. from "a" to "b": "a"
	 * is saved, then "b" is taken from the registry or loaded.
	 */
	public final void switchCurrentFile(String newFilename) {
		if (newFilename.length() > 0) {
			if (currentMap != null) {
				if (newFilename.equals(currentFile)) return;
				if (currentFile == null || currentFile.length() <= 0) {
					switchToFile(newFilename, true);
					return;
				} else {
					registerCache(currentFile, currentMap);
					saveCache(currentFile);
				}
			}
			switchToFile(newFilename, false);
		}
	}

	/**
	 * Starts AudioCacheLoader with MERGE_AND_DELETE for a file other than the current one, unless
	 * an earlier result marked that name not found in the preferences; the loader receiver's
	 * LOADED branch then folds that file's map into the current one. loadingFile is not set here,
	 * so repeated calls start repeated loads.
	 */
	public final void loadAndMerge(String newFilename) {
		if (newFilename.length() > 0) {
			boolean notFound = false;
			int filenameLength = newFilename.length();
			if (filenameLength > 0) {
				SharedPreferences sharedPreferences = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
				if (sharedPreferences != null) notFound = sharedPreferences.getBoolean("notfound_" + newFilename, false);
			}
			if (!notFound) {
				if (!newFilename.equals(currentFile)) {
					Intent loadIntent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
					loadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FILENAME", newFilename);
					loadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.MERGE_AND_DELETE", true);
					startService(loadIntent);
				}
			}
		}
	}

	/**
	 * loadingFile marks this load as in flight until a loader broadcast for the same name clears
	 * it; a matching pendingFile is consumed here so the saver receiver does not load it again.
	 */
	final void loadFile(String newFilename) {
		if (newFilename != null && newFilename.length() > 0) {
			if (newFilename.equals(loadingFile)) return;
			Intent loadIntent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
			loadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FILENAME", newFilename);
			loadingFile = newFilename;
			startService(loadIntent);
			if (newFilename.equals(pendingFile)) pendingFile = "";
		}
	}

	private boolean hasUnsavedChanges() {
		return (lastChangeTime > lastSaveTime);
	}

	private void saveCache(String saveFilename) {
		startSaver(saveFilename, currentMap);
	}

	/**
	 * Ignores an empty name, a null map, or a name whose save is already running, which is dropped
	 * rather than queued. The map is registered under the name before the saver starts, and
	 * savingFile is set so the saver receiver can match the result. ContextCompat calls
	 * startForegroundService from API 26 and startService before that.
	 */
	private void startSaver(String saveFilename, AudioCacheMap cacheMap) {
		if (saveFilename == null || saveFilename.length() <= 0) return;
		if (cacheMap == null) return;
		if (saveFilename.equals(savingFile)) return;
		Intent saveIntent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
		registerCache(saveFilename, cacheMap);
		saveIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FILENAME", saveFilename);
		savingFile = saveFilename;
		ContextCompat.startForegroundService(AudioCacheService.this, saveIntent);
	}

	/**
	 * Saves currentMap under currentFile only when there are unsaved changes; startSaver still
	 * skips it when currentFile is empty.
	 */
	private void saveIfChanged() {
		if (hasUnsavedChanges()) {
			long now = System.currentTimeMillis();
			startSaver(currentFile, currentMap);
		}
	}

	/**
	 * Built once and reused, so progress updates from the downloader receiver change the same
	 * ongoing notification; the channel id matches the one created in onCreate.
	 */
	private NotificationCompat.Builder getNotificationBuilder() {
		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder (getApplicationContext(), "audio_cache")
				.setContentTitle(getString(R.string.status_downloading))
				.setCategory(Notification.CATEGORY_SERVICE)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker("")
				.setOnlyAlertOnce(true)
				.setOngoing(true)
				.setShowWhen(false);
		}
		return notificationBuilder;
	}

	/**
	 * Writes notfound_<filename> = true into the "AudioCacheService" preferences that loadAndMerge
	 * reads; apply writes to disk in the background. Being static, it only needs a Context.
	 */
	private static void markNotFound(Context context, String filename) {
		if (filename != null && filename.length() > 0) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
			if (sharedPreferences != null) {
				SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
				if (sharedPreferencesEditor != null) {
					sharedPreferencesEditor.putBoolean("notfound_" + filename, true);
					sharedPreferencesEditor.apply();
				}
			}
		}
	}

	/**
	 * With no map registered under newFilename, a fresh map is registered and a load is started.
	 * When LOADED later arrives for the current file, the loader receiver calls this again with
	 * importLastFile true; if the map registered under the name is then another instance,
	 * currentMap's entries are merged into it before it becomes current.
	 */
	private void switchToFile(String newFilename, boolean importLastFile) {
		AudioCacheMap newMap = getCache(newFilename);
		if (newMap == null) {
			currentMap = new AudioCacheMap(mapListener);
			currentMap.statusCallback = statusListener;
			registerCache(newFilename, currentMap);
			loadFile(newFilename);
		} else {
			newMap.listener = mapListener;
			newMap.statusCallback = statusListener;
			// The identity check keeps a map from being merged into itself.
			if (importLastFile && currentMap != null && newMap != currentMap) {
				newMap.merge(currentMap);
			}
			currentMap = newMap;
		}
		currentFile = newFilename;
	}

	/**
	 * ArraySet keeps each URI once, so repeated adds do not change its size.
	 */
	private void addPendingDownload(String fromUri) {
		if (pendingDownloads == null) pendingDownloads = new ArraySet<String>();
		pendingDownloads.add(fromUri);
	}

	/**
	 * These accessors delegate to currentMap and fall back to false, an empty path or
	 * CacheItem.empty() when there is none, as after onDestroy.
	 */
	public final boolean isTracked(String fromUri) {
		if (currentMap != null) return currentMap.contains(fromUri);
		return false;
	}

	public final boolean isInCache(String fromUri) {
		if (currentMap != null) return currentMap.isCached(fromUri);
		return false;
	}

	public final String getFilePath(String fromUri) {
		if (currentMap != null) return currentMap.getPath(fromUri);
		return "";
	}

	public final CacheItem getItem(String fromUri) {
		if (currentMap != null) return currentMap.getItem(fromUri);
		return CacheItem.empty();
	}

	/**
	 * The setters do nothing when there is no current map.
	 */
	public final void setItemProgress(String fromUri, int progress) {
		if (currentMap != null) currentMap.setProgress(fromUri, progress);
	}

	public final void setItemStatus(String fromUri, CacheItem.CacheItemState status) {
		if (currentMap != null) currentMap.setStatus(fromUri, status);
	}

	public final void setItemFlag(String fromUri, boolean flag) {
		if (currentMap != null) currentMap.setDownloaded(fromUri, flag);
	}

	/**
	 * Null-safe on both the set and the URI.
	 */
	final boolean isPending(String fromUri) {
		return (pendingDownloads != null && fromUri != null && pendingDownloads.contains(fromUri));
	}

	/**
	 * Downloads without overwrite or autoplay.
	 */
	public final boolean downloadFile(String fromUri) {
		return enqueueDownload(fromUri, false, false, null);
	}

	/**
	 * Returns true for a URI already in flight without starting another. Returns false for no map,
	 * an empty URI or an unavailable cache. A cached item whose file still exists is marked READY
	 * and announced with ALREADY_IN_CACHE without downloading; if the file is gone, or reDownload
	 * is true, a new download starts. True means handled, not finished.
	 */
	public final boolean enqueueDownload(String fromUri, boolean reDownload, boolean autoPlay, PendingIntent autoPlayIntent) {
		if (isPending(fromUri)) return true;
		if (currentMap == null || fromUri == null || fromUri.length() <= 0) return false;
		if (!reDownload && currentMap.isCached(fromUri)) {
			String currentPath = currentMap.getPath(fromUri);
			if (new File(currentPath).exists()) {
				currentMap.setStatus(fromUri, CacheItem.CacheItemState.READY);
				Intent intent = new Intent();
				intent.setAction("net.CyraTra.androidsouthsudannews21223.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI", fromUri);
				intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.TO_PATH", currentPath);
				localBroadcastManager.sendBroadcast(intent);
				return true;
			}
		}
		// Checked before any state changes, so a false here leaves the map as it was.
		if (!CacheSettings.isCacheAvailable()) return false;
		Notification notification = getNotificationBuilder().setContentText("").build();
		// Each started download adds one, and every start reuses the same notification id, so
		// there is a single foreground notification however many run; the receivers subtract one
		// per final result.
		activeDownloads ++;
		startForeground(R.id.audio_download_notification, notification);
		currentMap.setStatus(fromUri, CacheItem.CacheItemState.QUEUED);
		File cacheDirectory = new File(currentMap.getDirectory());
		// mkdirs creates missing parent directories; its result is not checked, since it is also
		// false when the directory already exists.
		cacheDirectory.mkdirs();
		// The path is created and stored in the map first, and the value read back from the map is
		// what the downloader receives.
		final String toPath = currentMap.createPath(fromUri);
		currentMap.setPath(fromUri, toPath);
		Intent downloadIntent = new Intent(this, FileDownloader.class);
		downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI", fromUri);
		downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.TO_PATH", currentMap.getPath(fromUri));
		downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.ACCEPT_HEADER", "audio/*");
		downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.AUTOPLAY", autoPlay);
		// Lets the downloader receiver tell whether a result belongs to the file that is still
		// current.
		downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.AUDIO_CACHE_FILENAME", currentFile);
		downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.TIMESTAMP", System.currentTimeMillis());
		if (autoPlayIntent != null) downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.AUTOPLAY_INTENT", autoPlayIntent);
		downloadIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.OVERWRITE", false);
		ArrayList<String> unacceptableTypes = new ArrayList<String>();
		unacceptableTypes.add("text/html");
		downloadIntent.putStringArrayListExtra("net.CyraTra.androidsouthsudannews21223.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
		startService(downloadIntent);
		// Added only after the download is started; the isPending check at the top then absorbs
		// repeat requests.
		addPendingDownload(fromUri);
		return true;
	}

	/**
	 * Only a QUEUED or DOWNLOADING item can be cancelled; its status is left as is here and
	 * changes when FileDownloader reports CANCELLED, which also settles pendingDownloads and
	 * activeDownloads.
	 */
	public final void cancelDownload(String fromUri) {
		if (currentMap == null || fromUri == null || fromUri.length() <= 0) return;
		CacheItem.CacheItemState status = currentMap.getStatus(fromUri);
		if (!(status == CacheItem.CacheItemState.QUEUED ||
			status == CacheItem.CacheItemState.DOWNLOADING)) {
			return;
		}
		Intent cancelIntent = new Intent("net.CyraTra.androidsouthsudannews21223.FileDownloader.action.CANCEL", (android.net.Uri) null, getApplicationContext(), FileDownloader.class);
		cancelIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI", fromUri);
		long realTime = System.currentTimeMillis();
		cancelIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.TIMESTAMP", realTime);
		cancelIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.AUDIO_CACHE_FILENAME", currentFile);
		startService(cancelIntent);
	}

	/**
	 * Returns false when there is nothing to delete: no map, an empty URI, an unavailable cache or
	 * an uncached item. Returns true when the path is empty, or when the file is already gone,
	 * which resets the item to not downloaded and READY without a DELETED broadcast. Otherwise
	 * deletion runs in a FileDeleteTask and true only means it started.
	 */
	public final boolean deleteItem(final String fromUri) {
		if (currentMap == null || fromUri == null || fromUri.length() <= 0) return false;
		if (!CacheSettings.isCacheAvailable()) return false;
		if (!currentMap.isCached(fromUri)) return false;
		final String toPath = currentMap.getPath(fromUri);
		if (toPath == null || toPath.length() <= 0) return true;
		if (!new File(toPath).exists()) {
			currentMap.setDownloaded(fromUri, false);
			currentMap.setStatus(fromUri, CacheItem.CacheItemState.READY);
			return true;
		}
		// Runs later, resetting the item and broadcasting DELETED on success, or broadcasting an
		// ERROR with the path on failure.
		FileDeleteTask async = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
			@Override
			public void onDeleted(boolean success) {
				if (success) {
					currentMap.setDownloaded(fromUri, false);
					currentMap.setStatus(fromUri, CacheItem.CacheItemState.READY);
					broadcastDeleted(fromUri, toPath);
				} else {
					broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, toPath));
				}
			}
		});
		async.execute(toPath);
		return true;
	}

	/**
	 * The broadcast helpers below all send local broadcasts with CATEGORY_DEFAULT; receivers tell
	 * them apart by action and read FILENAME, FILE, FROM_URI, TO_PATH or ERROR_MESSAGE.
	 */
	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("net.CyraTra.androidsouthsudannews21223.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * The status is sent as its enum name, so it must not be null.
	 */
	final void broadcastStatusChange(String fromUri, CacheItem.CacheItemState status) {
		Intent intent = new Intent();
		intent.setAction("net.CyraTra.androidsouthsudannews21223.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.STATUS", status.name());
		intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FILE", fromUri);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastDownloaded(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("net.CyraTra.androidsouthsudannews21223.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI", fromUri);
		intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction("net.CyraTra.androidsouthsudannews21223.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * A bare error: FILE is empty and no ERROR_MESSAGE is set.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("net.CyraTra.androidsouthsudannews21223.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FILE", "");
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastErrorMessage(String fromUri, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("net.CyraTra.androidsouthsudannews21223.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FILE", fromUri);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastDeleted(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("net.CyraTra.androidsouthsudannews21223.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI", fromUri);
		intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Every result is tagged with the cache filename it was started for. A result counts when that
	 * name is currentFile or when currentMap already tracks the URI, so items of the current map
	 * are updated even if they were started under an earlier name.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			final String filename = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.AUDIO_CACHE_FILENAME");
			final boolean isCurrentFile = (filename != null && filename.equals(currentFile));
			if ("net.CyraTra.androidsouthsudannews21223.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				final String fromUri = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 &&
					(isCurrentFile || currentMap.contains(fromUri))) {
					String toPath = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.TO_PATH");
					currentMap.setStatus(fromUri, CacheItem.CacheItemState.DOWNLOADING);
					// Re-adds the URI to pendingDownloads, so its later result is treated as
					// pending.
					addPendingDownload(fromUri);
					broadcastDownloading(fromUri, toPath);
				}
			}
			if ("net.CyraTra.androidsouthsudannews21223.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				final String fromUri = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					// Local update: mark downloaded, fire autoplay, clear pending, announce
					// DOWNLOADED.
					if (isCurrentFile || currentMap.contains(fromUri)) {
						String toPath = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.TO_PATH");
						currentMap.setDownloaded(fromUri, true);
						currentMap.setStatus(fromUri, CacheItem.CacheItemState.DOWNLOADED);
						boolean autoPlay = intent.getBooleanExtra("net.CyraTra.androidsouthsudannews21223.extra.AUTOPLAY", false);
						if (autoPlay) {
							PendingIntent autoPlayIntent = (PendingIntent) intent.getParcelableExtra("net.CyraTra.androidsouthsudannews21223.extra.AUTOPLAY_INTENT");
							if (autoPlayIntent != null) {
								try {
									// A PendingIntent that was cancelled is skipped without
									// reporting.
									autoPlayIntent.send();
								} catch (PendingIntent.CanceledException canceled) {
								}
							}
						}
						// Taken before the URI is removed from pendingDownloads below; otherwise
						// it would read false for every result not tagged with currentFile.
						boolean isPending = isCurrentFile || isPending(fromUri);
						if (pendingDownloads != null) {
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty()) pendingDownloads = null;
						}
						broadcastDownloaded(fromUri, toPath);
						// Example: two downloads started give activeDownloads 2; the first result
						// brings it to 1 and the notification stays; the second brings it to 0,
						// unsaved changes are saved and stopForeground(true) removes the
						// notification.
						if (isPending) {
							activeDownloads --;
							if (activeDownloads <= 0) {
								activeDownloads = 0;
								saveIfChanged();
								stopForeground(true);
							}
						}
					}
					// A result for another cache file is also handed to AudioCacheUpdater with
					// SET_DOWNLOADED, carrying every original extra plus KEY and PATH; its outcome
					// comes back to AudioCacheUpdaterReceiver, which settles pending state when
					// the branch above did not.
					if (!isCurrentFile) {
						final String toPath = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.TO_PATH");
						if (filename != null && filename.length() > 0 &&
							fromUri != null && fromUri.length() > 0 &&
							toPath != null && toPath.length() > 0) {
							Intent remoteIntent = new Intent("net.CyraTra.androidsouthsudannews21223.AudioCacheUpdater.action.SET_DOWNLOADED", (android.net.Uri) null, AudioCacheService.this.getApplicationContext(), AudioCacheUpdater.class);
							if (intent != null) remoteIntent.putExtras(intent.getExtras());
							remoteIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.AUDIO_CACHE_FILENAME", filename);
							remoteIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.KEY", fromUri);
							remoteIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.PATH", toPath);
							ContextCompat.startForegroundService(AudioCacheService.this, remoteIntent);
						}
					}
				}
			}
			if ("net.CyraTra.androidsouthsudannews21223.FileDownloader.broadcast.PROGRESS".equals(action)) {
				final String fromUri = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 &&
					(isCurrentFile || currentMap.contains(fromUri))) {
					long totalBytes = intent.getLongExtra("net.CyraTra.androidsouthsudannews21223.extra.PROGRESS_BYTES", 0);
					long fileSize = intent.getLongExtra("net.CyraTra.androidsouthsudannews21223.extra.TOTAL_BYTES", 0);
					String toPath = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.TO_PATH");
					// Shows only the last path segment, so "/x/y/news.mp3" gives "news.mp3";
					// backslashes are tried only when there is no slash, and a path with neither
					// is shown whole.
					String localFilename = "";
					if (toPath != null) {
						localFilename = toPath;
						int lastSlash = localFilename.lastIndexOf('/');
						if (lastSlash < 0) lastSlash = localFilename.lastIndexOf('\\');
						if (lastSlash >= 0) localFilename = localFilename.substring(lastSlash + 1);
					}
					// setProgress() takes ints, so the byte counts are cast down
					Notification notification = getNotificationBuilder()
						.setContentText(localFilename)
						.setProgress((int) fileSize, (int) totalBytes, false)
						.build();
					// Posting under the id given to startForeground replaces the foreground
					// notification in place.
					notificationManager.notify (R.id.audio_download_notification, notification);
				}
			}
			// Cancellation only sets the status and settles pending state; nothing is broadcast
			// here beyond the status change.
			if ("net.CyraTra.androidsouthsudannews21223.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String fromUri = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 &&
					(isCurrentFile || currentMap.contains(fromUri))) {
					currentMap.setStatus(fromUri, CacheItem.CacheItemState.CANCELLED);
					boolean isPending = isCurrentFile || isPending(fromUri);
					if (isPending) {
						if (pendingDownloads != null) {
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty()) pendingDownloads = null;
						}
						activeDownloads --;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
			}
			if ("net.CyraTra.androidsouthsudannews21223.FileDownloader.broadcast.ERROR".equals(action)) {
				final String fromUri = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 &&
					(isCurrentFile || currentMap.contains(fromUri))) {
					// The status is set before the broadcast; a message is passed on when present,
					// otherwise a bare error is sent.
					currentMap.setStatus(fromUri, CacheItem.CacheItemState.ERROR);
					final String errorMessage = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						Intent errorIntent = new Intent();
						errorIntent.setAction("net.CyraTra.androidsouthsudannews21223.AudioCache.broadcast.ERROR");
						errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
						errorIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.ERROR_MESSAGE", errorMessage);
						errorIntent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FILE", fromUri);
						localBroadcastManager.sendBroadcast(errorIntent);
					} else {
						broadcastError();
					}
					boolean isPending = isCurrentFile || isPending(fromUri);
					if (isPending) {
						if (pendingDownloads != null) {
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty()) pendingDownloads = null;
						}
						activeDownloads --;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
			}
		}
	}

	private void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("net.CyraTra.androidsouthsudannews21223.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FROM_URI", fromUri);
		intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Only results for savingFile are acted on; results for other names are ignored. Any outcome
	 * clears savingFile, so a new save can start, and loads pendingFile if one is waiting.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("net.CyraTra.androidsouthsudannews21223.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				final String filename = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.FILENAME");
				if (filename != null && filename.equals(savingFile)) {
					long now = System.currentTimeMillis();
					// lastSaveTime is taken when SAVED arrives, so hasUnsavedChanges turns false
					// for every change stamped before that moment.
					lastSaveTime = now;
					broadcastSaved(filename);
					savingFile = "";
					if (pendingFile != null && pendingFile.length() > 0) {
						loadFile(pendingFile);
						pendingFile = "";
					}
				}
			}
			// CANCELLED and ERROR leave lastSaveTime alone, so the changes still count as unsaved
			// and the next saveIfChanged tries again.
			if ("net.CyraTra.androidsouthsudannews21223.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				final String filename = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.FILENAME");
				if (filename != null && filename.equals(savingFile)) {
					broadcastCancelled(filename);
					savingFile = "";
					if (pendingFile != null && pendingFile.length() > 0) {
						loadFile(pendingFile);
						pendingFile = "";
					}
				}
			}
			if ("net.CyraTra.androidsouthsudannews21223.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				final String filename = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.FILENAME");
				if (filename != null && filename.equals(savingFile)) {
					broadcastError();
					savingFile = "";
					if (pendingFile != null && pendingFile.length() > 0) {
						loadFile(pendingFile);
						pendingFile = "";
					}
				}
			}
		}
	}

	/**
	 * Receives outcomes of SET_DOWNLOADED requests, which name the item by KEY and PATH rather
	 * than FROM_URI and TO_PATH.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Example: a download starts for file "a", then the service switches to "b", whose map
			// lacks the URI; the DOWNLOADED result skips the local update, so the URI stays
			// pending and activeDownloads keeps its value until this SAVED removes it, announces
			// DOWNLOADED and lowers the count.
			if ("net.CyraTra.androidsouthsudannews21223.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
				final String fromUri = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.KEY");
				if (fromUri != null && fromUri.length() > 0) {
					String toPath = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.PATH");
					boolean autoPlay = intent.getBooleanExtra("net.CyraTra.androidsouthsudannews21223.extra.AUTOPLAY",false);
					if (autoPlay) {
						PendingIntent autoPlayIntent = (PendingIntent) intent.getParcelableExtra("net.CyraTra.androidsouthsudannews21223.extra.AUTOPLAY_INTENT");
						if (autoPlayIntent != null) {
							try {
								autoPlayIntent.send();
							} catch (PendingIntent.CanceledException canceled) {
							}
						}
					}
					boolean isPending = isPending(fromUri);
					if (isPending) {
						if (pendingDownloads != null) {
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty()) pendingDownloads = null;
						}
						broadcastDownloaded(fromUri, toPath);
						activeDownloads --;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					} else {
						// DOWNLOADED is announced whether or not the URI was pending.
						broadcastDownloaded(fromUri, toPath);
					}
				}
			}
			// CANCELLED and ERROR only settle pending state; neither is broadcast further.
			if ("net.CyraTra.androidsouthsudannews21223.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
				final String fromUri = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.KEY");
				if (fromUri != null && fromUri.length() > 0) {
					boolean isPending = isPending(fromUri);
					if (isPending) {
						if (pendingDownloads != null) {
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty()) pendingDownloads = null;
						}
						activeDownloads --;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
			}
			if ("net.CyraTra.androidsouthsudannews21223.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
				final String fromUri = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.KEY");
				if (fromUri != null && fromUri.length() > 0) {
					boolean isPending = isPending(fromUri);
					if (isPending) {
						if (pendingDownloads != null) {
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty()) pendingDownloads = null;
						}
						activeDownloads --;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
			}
		}
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("net.CyraTra.androidsouthsudannews21223.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.CyraTra.androidsouthsudannews21223.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Handles both plain loads from loadFile and merge loads from loadAndMerge, told apart by
	 * MERGE_AND_DELETE.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("net.CyraTra.androidsouthsudannews21223.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				final String filename = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.FILENAME");
				if (filename != null && filename.length() > 0) {
					boolean mergeAndDelete = intent.getBooleanExtra("net.CyraTra.androidsouthsudannews21223.extra.MERGE_AND_DELETE", false);
					if (mergeAndDelete) {
						if (filename != null && filename.length() > 0) {
							// A merge result for the current file is ignored.
							if (!filename.equals(currentFile)) {
								// The map registered under filename is used; nothing happens when
								// there is none.
								AudioCacheMap cacheMap = getCache(filename);
								if (cacheMap != null) {
									if (cacheMap != null) {
										cacheMap.listener = mapListener;
										cacheMap.statusCallback = statusListener;
										// currentMap's entries are merged into the loaded map,
										// which then becomes current and is registered under
										// currentFile, so the merged content lives under the
										// current name.
										if (cacheMap != currentMap && currentMap != null) {
											cacheMap.merge(currentMap);
										}
										currentMap = cacheMap;
										registerCache(currentFile, currentMap);
									}
									// getFileStreamPath resolves the name inside the app's private
									// files directory; that file is removed in the background, and
									// a failure is reported as an ERROR broadcast.
									File mergedFile = getFileStreamPath(filename);
									final String filePath = mergedFile.getAbsolutePath();
									// delete the merged file asynchronously
									if (mergedFile.exists()) {
										FileDeleteTask async = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
											@Override
											public void onDeleted(boolean success) {
												if (!success) broadcastErrorMessage(filePath, getString(R.string.unable_to_delete_file, filePath));
											}
										});
										async.execute(filePath);
									}
									// Marking the name not found and dropping it from the registry
									// keeps loadAndMerge from loading that file again.
									markNotFound(AudioCacheService.this, filename);
									if (filename != null && filename.length() > 0) {
										if (caches != null) caches.remove(filename);
									}
									// Stamping lastChangeTime makes the merged map count as
									// unsaved, so the next saveIfChanged writes it under
									// currentFile.
									long realTime = System.currentTimeMillis();
									lastChangeTime = realTime;
									broadcastLoaded(filename);
								}
							}
						}
					} else {
						// Plain load: applied only while the loaded name is still current;
						// switchToFile then adopts the registered map, merging in whatever was
						// collected meanwhile, and the stamped lastChangeTime marks the result
						// unsaved.
						if (filename.equals(currentFile)) {
							switchToFile(filename, true);
							if (filename.equals(pendingFile)) pendingFile = "";
							long realTime = System.currentTimeMillis();
							lastChangeTime = realTime;
							broadcastLoaded(filename);
						}
						// loadingFile is cleared even when the name is no longer current, so the
						// file can be loaded again.
						if (filename.equals(loadingFile)) loadingFile = "";
					}
				}
			}
			// Cancellation of the load in flight is announced and its slot freed; cancellations
			// for other names are ignored.
			if ("net.CyraTra.androidsouthsudannews21223.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				final String filename = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.FILENAME");
				if (filename != null && filename.equals(loadingFile)) {
					broadcastCancelled(filename);
					loadingFile = "";
				}
			}
			// For a merge load, a missing file is remembered so loadAndMerge skips it later; for a
			// plain load it is reported as a bare error.
			if ("net.CyraTra.androidsouthsudannews21223.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
				final String filename = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.FILENAME");
				boolean mergeAndDelete = intent.getBooleanExtra("net.CyraTra.androidsouthsudannews21223.extra.MERGE_AND_DELETE", false);
				if (mergeAndDelete) {
					markNotFound(AudioCacheService.this, filename);
				} else {
					if (filename != null && filename.equals(loadingFile)) {
						broadcastError();
						loadingFile = "";
					}
				}
			}
			// Errors in a merge load are not reported and the name is not marked, so loadAndMerge
			// may try it again.
			if ("net.CyraTra.androidsouthsudannews21223.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				final String filename = intent.getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.FILENAME");
				boolean mergeAndDelete = intent.getBooleanExtra("net.CyraTra.androidsouthsudannews21223.extra.MERGE_AND_DELETE", false);
				if (!mergeAndDelete) {
					if (filename != null && filename.equals(loadingFile)) {
						broadcastError();
						loadingFile = "";
					}
				}
			}
		}
	}
}
