/*
 * Reads the metadata of a track at a URL.
 */
package net.CyraTra.androidsouthsudannews21223;

class RemoteTrackInfoTask extends TrackInfoLoader<String, TrackInfo> {

    private final TrackInfoCallback callback;

    RemoteTrackInfoTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * Needs at least one URI and reads only the first one.
     */
    @Override
    protected TrackInfo doInBackground(String... uris) {
        return retrieve(uris[0]);
    }

    /**
     * Runs after the background work and hands its result unchanged to the callback.
     */
    @Override
    protected void onPostExecute(TrackInfo info) {
        callback.onTrackInfoLoaded(info);
    }
}
