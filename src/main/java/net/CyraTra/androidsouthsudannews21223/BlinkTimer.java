/*
 * Runs a Runnable on the main thread at a steady beat between start and stop, such as to blink the
 * time of a paused track.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.os.Handler;
import android.os.Looper;

class BlinkTimer {

    static final long BEAT_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable beat;

    BlinkTimer(final Runnable task) {
        beat = new Runnable() {
            @Override
            public void run() {
                task.run();
                handler.postDelayed(this, BEAT_MILLIS);
            }
        };
    }

    void start() {
        handler.removeCallbacks(beat);
        handler.postDelayed(beat, BEAT_MILLIS);
    }

    void stop() {
        handler.removeCallbacks(beat);
    }
}
