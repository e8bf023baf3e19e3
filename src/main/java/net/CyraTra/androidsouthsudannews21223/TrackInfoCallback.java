/*
 * Told of a track's metadata; null when none could be read.
 */
package net.CyraTra.androidsouthsudannews21223;

interface TrackInfoCallback {
    void onTrackInfoLoaded(TrackInfo trackInfo);
}
