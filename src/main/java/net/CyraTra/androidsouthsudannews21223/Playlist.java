/*
 * An ordered list of tracks with a current index and the repeat and shuffle modes that decide which
 * track follows. PlaylistBuilder makes one from the track arrays, fetching the streams that a .pls
 * or .m3u entry lists; PlaylistLoader saves one as JSON in the app's files folder and reads it back.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class Playlist {

    enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    /**
     * MANUAL is a user's step; COMPLETED follows the end of a track, where the repeat mode applies.
     */
    enum AdvanceReason { MANUAL, COMPLETED }

    enum PlaylistSource { AUTOMATIC }

    private static Random random;

    String id;
    String name;
    /** Asset folder of the playlist's tracks: the part of the name before its first '/'. */
    String folder;
    String ownerClassName;
    PlaylistSource source;
    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    String description;
    String category;
    String author;
    String version;
    String artwork;
    int currentIndex = -1;
    int currentPosition;
    AudioService.PlaybackState state = AudioService.PlaybackState.Stopped;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();

    static void ensureDefaults() {
        if (random == null) {
            random = new Random();
        }
    }

    /**
     * @return true when the track types hold a playlist file, which has to be expanded.
     */
    static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesRes);
        int count = Math.min(types.length, resources.getStringArray(filesRes).length);
        for (int i = 0; i < count; i++) {
            if (AudioItem.TrackType.of(types[i]).isPlaylistFile()) {
                return true;
            }
        }
        return false;
    }

    int size() {
        return tracks.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    /**
     * @return the key that the audio cache keeps the track under: its URI.
     */
    String getTrackKey(int index) {
        return isValidIndex(index) ? tracks.get(index).uri : null;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isSameTrack(item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the track that follows: the same one when a track completed under ONE_TRACK, another
     * one at random when shuffling, else the next one, wrapping round after the last only for a
     * manual step or under ALL_TRACKS.
     *
     * @return false when playback should end here.
     */
    boolean next(AdvanceReason reason) {
        if (tracks.isEmpty()) {
            return false;
        }
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK) {
            return true;
        }
        if (shuffleMode == ShuffleMode.SHUFFLE && tracks.size() > 1) {
            ensureDefaults();
            int index = random.nextInt(tracks.size() - 1);
            currentIndex = index >= currentIndex ? index + 1 : index;
            return true;
        }
        if (currentIndex + 1 < tracks.size()) {
            currentIndex++;
            return true;
        }
        if (reason == AdvanceReason.MANUAL || repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = 0;
            return true;
        }
        return false;
    }

    /**
     * Moves to the track before the current one, or to the last one from the first.
     */
    boolean previous() {
        if (tracks.isEmpty()) {
            return false;
        }
        currentIndex = currentIndex > 0 ? currentIndex - 1 : tracks.size() - 1;
        return true;
    }

    /**
     * @return true when both are copies of one playlist, such as the screen's and the service's.
     */
    boolean isSameAs(Playlist other) {
        return other != null && id.equals(other.id);
    }

    /**
     * @return true when the other is this very instance.
     */
    boolean matches(Object other) {
        return this == other;
    }

    /**
     * Makes a playlist from the track arrays of a screen. A builder made from a context takes its
     * id from its name, so the same name always gives the same id.
     */
    public static class PlaylistBuilder {

        String name;
        PlaylistSource source;
        String ownerClassName;
        ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        RepeatMode repeatMode = RepeatMode.OFF;
        String description;
        String category;
        String author;
        String version;
        String artwork;
        int currentIndex = -1;
        int currentPosition;
        private final String id;
        private final List<AudioItem> tracks = new ArrayList<AudioItem>();
        private volatile boolean started;
        private volatile boolean running;
        private volatile boolean cancelled;
        private boolean failed;
        private volatile HttpURLConnection connection;

        PlaylistBuilder(Context context) {
            this(null, null);
        }

        PlaylistBuilder(String id, String name) {
            this.id = id;
            this.name = name;
        }

        PlaylistBuilder addTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources resources = context.getResources();
            return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                    resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
        }

        /**
         * Adds one track for each entry of the parallel arrays. A live stream or a file goes in as
         * it is; a playlist file is fetched and replaced by the streams it lists. When a fetch
         * fails, build gives no playlist.
         */
        PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            started = true;
            for (int i = 0; i < files.length && !cancelled; i++) {
                AudioItem.TrackType type = AudioItem.TrackType.of(types[i]);
                if (!type.isPlaylistFile()) {
                    tracks.add(new AudioItem(type, files[i], titles[i], descriptions[i]));
                    continue;
                }
                try {
                    running = true;
                    expand(fetch(files[i]), type, titles[i], descriptions[i]);
                } catch (IOException e) {
                    failed = true;
                } finally {
                    running = false;
                }
            }
            return this;
        }

        private String fetch(String url) throws IOException {
            connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(url + ": HTTP " + connection.getResponseCode());
                }
                return read(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        }

        /**
         * Adds the streams of a .pls (FileN= and TitleN= lines) or an .m3u (a URL a line, each
         * after an optional #EXTINF line with its title). An entry with no title of its own takes
         * the array's title.
         */
        private void expand(String content, AudioItem.TrackType type, String title, String description) {
            List<String> uris = new ArrayList<String>();
            List<String> names = new ArrayList<String>();
            String lastInfo = null;
            for (String line : content.split("\r?\n")) {
                line = line.trim();
                if (type == AudioItem.TrackType.PLS) {
                    int equals = line.indexOf('=');
                    if (line.regionMatches(true, 0, "File", 0, 4) && equals > 4) {
                        uris.add(line.substring(equals + 1).trim());
                        names.add(null);
                    } else if (line.regionMatches(true, 0, "Title", 0, 5) && equals > 5 && !uris.isEmpty()) {
                        names.set(uris.size() - 1, line.substring(equals + 1).trim());
                    }
                } else if (line.startsWith("#EXTINF:")) {
                    lastInfo = line.indexOf(',') >= 0 ? line.substring(line.indexOf(',') + 1).trim() : null;
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    uris.add(line);
                    names.add(lastInfo);
                    lastInfo = null;
                }
            }
            for (int i = 0; i < uris.size(); i++) {
                String streamTitle = names.get(i) != null && names.get(i).length() > 0 ? names.get(i) : title;
                tracks.add(new AudioItem(AudioItem.TrackType.STREAM, uris.get(i), streamTitle, description));
            }
        }

        /**
         * @return the playlist, or null when cancelled or when a playlist file could not be read.
         */
        Playlist build() {
            started = false;
            if (cancelled || failed) {
                return null;
            }
            Playlist playlist = new Playlist();
            playlist.id = id != null ? id : UUID.nameUUIDFromBytes(String.valueOf(name).getBytes()).toString();
            playlist.name = name;
            playlist.folder = name != null && name.indexOf('/') > 0 ? name.substring(0, name.indexOf('/')) : "";
            playlist.source = source;
            playlist.ownerClassName = ownerClassName;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.description = description;
            playlist.category = category;
            playlist.author = author;
            playlist.version = version;
            playlist.artwork = artwork;
            playlist.currentIndex = currentIndex;
            playlist.currentPosition = currentPosition;
            playlist.tracks.addAll(tracks);
            return playlist;
        }

        /**
         * Stops an expansion, breaking off a fetch under way.
         */
        void cancel() {
            cancelled = true;
            HttpURLConnection current = connection;
            if (current != null) {
                current.disconnect();
            }
        }

        boolean isCancelled() {
            return cancelled;
        }

        boolean isStarted() {
            return started;
        }

        boolean isRunning() {
            return running;
        }
    }

    /**
     * Saves a playlist as JSON in the app's files folder and reads it back. The file holds the
     * time of its saving, which load gives as timestamp.
     */
    public static class PlaylistLoader {

        enum LoaderState { IDLE, LOADING, LOADED, SAVING, SAVED, FAILED, CANCELLED }

        volatile LoaderState state = LoaderState.IDLE;
        long timestamp;
        private final Playlist playlist;
        private JSONObject json;

        PlaylistLoader() {
            this(null);
        }

        PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * @throws java.io.FileNotFoundException when there is no such file.
         */
        void load(Context context, String filename) throws IOException {
            state = LoaderState.LOADING;
            InputStream in = context.openFileInput(filename);
            try {
                String content = read(in);
                if (state == LoaderState.CANCELLED) {
                    return;
                }
                json = new JSONObject(content);
                timestamp = json.getLong("timestamp");
                state = LoaderState.LOADED;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException(filename + ": " + e.getMessage(), e);
            }
        }

        Playlist toPlaylist(Context context) throws IOException {
            try {
                PlaylistBuilder builder = new PlaylistBuilder(json.getString("id"), json.optString("name", null));
                builder.ownerClassName = json.optString("ownerClassName", null);
                builder.source = json.has("source") ? PlaylistSource.valueOf(json.getString("source")) : null;
                builder.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                builder.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                builder.description = json.optString("description", null);
                builder.category = json.optString("category", null);
                builder.author = json.optString("author", null);
                builder.version = json.optString("version", null);
                builder.artwork = json.optString("artwork", null);
                builder.currentIndex = json.getInt("currentIndex");
                builder.currentPosition = json.getInt("currentPosition");
                JSONArray tracks = json.getJSONArray("tracks");
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    AudioItem item = new AudioItem(AudioItem.TrackType.valueOf(track.getString("type")),
                            track.getString("uri"), track.getString("title"), track.getString("description"));
                    item.album = track.getString("album");
                    item.artist = track.getString("artist");
                    item.cast = track.getString("cast");
                    item.year = track.getString("year");
                    builder.tracks.add(item);
                }
                return builder.build();
            } catch (JSONException | IllegalArgumentException e) {
                throw new IOException("bad playlist: " + e.getMessage(), e);
            }
        }

        void save(Context context, String filename) throws IOException {
            state = LoaderState.SAVING;
            try {
                JSONObject out = new JSONObject()
                        .put("timestamp", System.currentTimeMillis())
                        .put("id", playlist.id)
                        .put("name", playlist.name)
                        .put("ownerClassName", playlist.ownerClassName)
                        .put("source", playlist.source == null ? null : playlist.source.name())
                        .put("shuffleMode", playlist.shuffleMode.name())
                        .put("repeatMode", playlist.repeatMode.name())
                        .put("description", playlist.description)
                        .put("category", playlist.category)
                        .put("author", playlist.author)
                        .put("version", playlist.version)
                        .put("artwork", playlist.artwork)
                        .put("currentIndex", playlist.currentIndex)
                        .put("currentPosition", playlist.currentPosition);
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.tracks) {
                    tracks.put(new JSONObject().put("type", item.type.name()).put("uri", item.uri)
                            .put("title", item.title).put("description", item.description)
                            .put("album", item.album).put("artist", item.artist)
                            .put("cast", item.cast).put("year", item.year));
                }
                out.put("tracks", tracks);
                OutputStream file = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    file.write(out.toString().getBytes("UTF-8"));
                } finally {
                    file.close();
                }
                state = LoaderState.SAVED;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException(filename + ": " + e.getMessage(), e);
            }
        }

        boolean isLoading() {
            return state == LoaderState.LOADING;
        }

        boolean isSaving() {
            return state == LoaderState.SAVING;
        }

        boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        boolean hasFailed() {
            return state == LoaderState.FAILED;
        }
    }

    static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
