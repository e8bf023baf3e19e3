/*
 * Writes the cache map that the audio cache registered under FILENAME to that file of the app's
 * files folder, and broadcasts SAVED, CANCELLED (no map is registered under the name) or ERROR,
 * with FILENAME. Started as a foreground service, it shows the cache's notification meanwhile.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

public class AudioCacheSaver extends IntentService {

    private static final String FILENAME = "net.CyraTra.androidsouthsudannews21223.extra.FILENAME";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(R.id.audio_cache_file_notification, new NotificationCompat.Builder(this, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_notify_sync).build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(FILENAME);
        AudioCacheMap map = AudioCacheService.getCache(filename);
        String result = "CANCELLED";
        if (map != null) {
            try {
                map.write(openFileOutput(filename, MODE_PRIVATE));
                result = "SAVED";
            } catch (IOException e) {
                result = "ERROR";
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("net.CyraTra.androidsouthsudannews21223.AudioCacheSaver.broadcast." + result)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra(FILENAME, filename));
    }
}
