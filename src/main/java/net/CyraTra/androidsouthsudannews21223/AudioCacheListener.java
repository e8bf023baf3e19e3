/*
 * Implemented by the audio cache; its Callback hears of each change of an item's state.
 */
package net.CyraTra.androidsouthsudannews21223;

public interface AudioCacheListener {

    interface Callback {
        void onStatusChanged(String filename, CacheItem.CacheItemState status);
    }
}
