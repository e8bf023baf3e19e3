/*
 * One track of a playlist: where it plays from (a URL or an asset of the playlist's folder), how
 * it is shown, and what kind of track it is.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class AudioItem implements Parcelable {

    /**
     * Kinds of track, as the track-type arrays name them in lower case. A .pls or .m3u entry is a
     * playlist file that expands into the streams it lists.
     */
    enum TrackType {
        STREAM, PLS, M3U, FILE, ASSET;

        static TrackType of(String name) {
            return valueOf(name.trim().toUpperCase(Locale.US));
        }

        boolean isLiveStream() {
            return this == STREAM || this == PLS || this == M3U;
        }

        boolean isPlaylistFile() {
            return this == PLS || this == M3U;
        }
    }

    private static final AudioItem EMPTY = new AudioItem(TrackType.STREAM, "", "", "");

    TrackType type;
    String uri;
    String title;
    String description;
    String album = "";
    String artist = "";
    String cast = "";
    String year = "";

    AudioItem(TrackType type, String uri, String title, String description) {
        this.type = type;
        this.uri = uri;
        this.title = title;
        this.description = description;
    }

    static AudioItem empty() {
        return EMPTY;
    }

    boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /**
     * A remote audio file can be kept on the device; streams and assets cannot.
     */
    boolean isDownloadable() {
        return type == TrackType.FILE;
    }

    /**
     * An asset's path means nothing outside the app, so only remote URIs are shared.
     */
    boolean hasShareableUri() {
        return !isAsset();
    }

    boolean isSameTrack(AudioItem other) {
        return other != null && uri.equals(other.uri) && title.equals(other.title);
    }

    static boolean areSame(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameTrack(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type.name());
        out.writeStringArray(new String[] {uri, title, description, album, artist, cast, year});
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            TrackType type = TrackType.valueOf(in.readString());
            String[] values = in.createStringArray();
            AudioItem item = new AudioItem(type, values[0], values[1], values[2]);
            item.album = values[3];
            item.artist = values[4];
            item.cast = values[5];
            item.year = values[6];
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
