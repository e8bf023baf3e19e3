/*
 * Copies a track, from the app's assets or from its URL, to the shared folder of its sound type and
 * makes it the device's ringtone, notification or alarm sound. It broadcasts RINGTONE_SET, or ERROR
 * with ERROR_MESSAGE.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class SetRingtoneService extends IntentService {

    /**
     * Every extra key and broadcast action starts with this prefix, which keeps them apart from
     * those of other apps.
     */
    private static final String PREFIX = "net.CyraTra.androidsouthsudannews21223.SetRingtoneService.";

    public SetRingtoneService() {
        // IntentService uses this name for its worker thread.
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // When the extra is missing, the type defaults to TYPE_RINGTONE.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // The success broadcast is built first and the catch replaces it, so only one broadcast is
        // sent.
        Intent result = new Intent(PREFIX + "RINGTONE_SET").addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // Alarm and notification types get their own public folders, and every other type goes
            // to the ringtones folder.
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            // The file name is the part of the URI after its last slash. For example,
            // sounds/bell.mp3 gives bell.mp3, and a URI with no slash is used whole.
            File target = new File(Environment.getExternalStoragePublicDirectory(directory),
                    item.uri.substring(item.uri.lastIndexOf('/') + 1));
            target.getParentFile().mkdirs();
            // Asset paths get the folder as a prefix only when it is non-empty, so folder tones
            // with uri a.mp3 opens tones/a.mp3. Other items are read from their URL.
            InputStream in = item.isAsset()
                    ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri)
                    : new URL(item.uri).openStream();
            OutputStream out = new FileOutputStream(target);
            try {
                // Copies in 16 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[16384];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            // Only the flag that matches the type is true.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri sound = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
            // A null URI from insert becomes an IOException, so it reaches the same ERROR
            // broadcast.
            if (sound == null) {
                throw new IOException("unable to add " + target + " to the media store");
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        } catch (IOException | RuntimeException e) {
            result = new Intent(PREFIX + "ERROR").addCategory(Intent.CATEGORY_DEFAULT).putExtra(PREFIX + "ERROR_MESSAGE", e.getMessage());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
