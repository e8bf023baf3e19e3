/*
 * Formats a playback position.
 */
package net.CyraTra.androidsouthsudannews21223;

import java.util.Locale;

final class TimeFormatter {

    /**
     * @param millis position in milliseconds
     * @return minutes and seconds, as "m:ss"
     */
    static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
