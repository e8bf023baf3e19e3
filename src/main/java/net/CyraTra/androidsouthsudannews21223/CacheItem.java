/*
 * What the audio cache knows of one track: the URI it is kept under (fileName), the local file it
 * is downloaded to, its state and progress, and whether the file is stored on the device.
 */
package net.CyraTra.androidsouthsudannews21223;

public class CacheItem {

    enum CacheItemState {
        READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, NONE, PLAYING, STREAMING, PAUSED, STOPPED
    }

    private static final CacheItem EMPTY = new CacheItem("");

    final String fileName;
    String path = "";
    CacheItemState state = CacheItemState.NONE;
    int progress;
    boolean stored;

    CacheItem(String fileName) {
        this.fileName = fileName;
    }

    static CacheItem empty() {
        return EMPTY;
    }
}
