/*
 * The audio screens' playback preferences.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.content.Context;

final class PodcastPreferences {

    /**
     * @return STREAM: the app offers no setting for another mode.
     */
    static PlaybackMode getPlaybackMode(Context context) {
        return PlaybackMode.STREAM;
    }
}
