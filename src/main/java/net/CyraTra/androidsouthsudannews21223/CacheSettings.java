/*
 * Settings of the audio cache.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.os.Environment;

final class CacheSettings {

    /**
     * @return true when the shared storage, which holds the cache folder, is mounted.
     */
    static boolean isCacheAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @return false: the app offers no setting that allows downloads over a cellular network.
     */
    static boolean isDownloadOnCellular() {
        return false;
    }
}
