/*
 * Reads the metadata of a track among the app's assets.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.content.res.AssetFileDescriptor;

/**
 * Reads the metadata of the first asset descriptor it is given and hands the result, as retrieve
 * returned it, to the callback fixed at construction.
 */
class AssetInfoLoader extends TrackInfoLoader<AssetFileDescriptor, TrackInfo> {

    private final TrackInfoCallback callback;

    AssetInfoLoader(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... descriptors) {
        // Only the first descriptor is read; any others are ignored, and at least one must be
        // passed.
        return retrieve(descriptors[0]);
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        callback.onTrackInfoLoaded(info);
    }
}
