/*
 * The audio cache's map from a track's URI to its CacheItem, with the folder that the downloaded
 * files go to. It tells statusCallback of each change of state, and listener of a file that it
 * deletes. The map is kept in the app's files folder as JSON (read, write).
 */
package net.CyraTra.androidsouthsudannews21223;

import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheMap {

    interface MapListener {
        void onFileDeleted(String fromUri, String toPath, boolean deleted);
    }

    static final AudioCacheMap EMPTY = new AudioCacheMap(null);

    MapListener listener;
    AudioCacheListener.Callback statusCallback;
    private final Map<String, CacheItem> items = new ConcurrentHashMap<String, CacheItem>();

    AudioCacheMap(MapListener listener) {
        this.listener = listener;
    }

    /**
     * @return the app's own folder of the shared storage, which needs no permission to write.
     */
    String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/net.CyraTra.androidsouthsudannews21223/files/audio").getPath();
    }

    /**
     * @return a file of the cache folder named after the URI's last segment, made unique by the
     *         URI's hash.
     */
    String createPath(String fromUri) {
        String name = fromUri.substring(fromUri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(getDirectory(), Integer.toHexString(fromUri.hashCode()) + "_" + name).getPath();
    }

    boolean contains(String fromUri) {
        return items.containsKey(fromUri);
    }

    CacheItem getItem(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null ? item : CacheItem.empty();
    }

    private CacheItem track(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = new CacheItem(fromUri);
            items.put(fromUri, item);
        }
        return item;
    }

    boolean isCached(String fromUri) {
        return getItem(fromUri).stored;
    }

    String getPath(String fromUri) {
        return getItem(fromUri).path;
    }

    void setPath(String fromUri, String path) {
        track(fromUri).path = path;
    }

    CacheItem.CacheItemState getStatus(String fromUri) {
        return getItem(fromUri).state;
    }

    void setStatus(String fromUri, CacheItem.CacheItemState state) {
        CacheItem item = track(fromUri);
        if (item.state != state) {
            item.state = state;
            if (statusCallback != null) {
                statusCallback.onStatusChanged(fromUri, state);
            }
        }
    }

    void setProgress(String fromUri, int progress) {
        track(fromUri).progress = progress;
    }

    void setDownloaded(String fromUri, boolean downloaded) {
        track(fromUri).stored = downloaded;
    }

    /**
     * Takes in the other map's items. Where both hold a downloaded file of one track, this map's
     * file stays and the other's is deleted.
     */
    void merge(AudioCacheMap other) {
        for (CacheItem theirs : other.items.values()) {
            CacheItem ours = items.get(theirs.fileName);
            if (ours == null || (!ours.stored && theirs.stored)) {
                items.put(theirs.fileName, theirs);
            } else if (ours.stored && theirs.stored && !ours.path.equals(theirs.path)) {
                boolean deleted = new File(theirs.path).delete();
                if (listener != null) {
                    listener.onFileDeleted(theirs.fileName, theirs.path, deleted);
                }
            }
        }
    }

    void write(OutputStream out) throws IOException {
        try {
            JSONArray array = new JSONArray();
            for (CacheItem item : items.values()) {
                array.put(new JSONObject().put("fileName", item.fileName).put("path", item.path)
                        .put("state", item.state.name()).put("progress", item.progress).put("stored", item.stored));
            }
            out.write(array.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            out.close();
        }
    }

    static AudioCacheMap read(InputStream in) throws IOException {
        try {
            JSONArray array = new JSONArray(Playlist.read(in));
            AudioCacheMap map = new AudioCacheMap(null);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                CacheItem item = map.track(json.getString("fileName"));
                item.path = json.getString("path");
                item.state = CacheItem.CacheItemState.valueOf(json.getString("state"));
                item.progress = json.getInt("progress");
                item.stored = json.getBoolean("stored");
            }
            return map;
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
