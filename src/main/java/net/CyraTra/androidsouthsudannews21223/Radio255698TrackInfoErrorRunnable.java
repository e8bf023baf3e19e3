/*
 * Closes dialog 3 on the radio and reports the failure with a long toast that says track info
 * could not be loaded.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.widget.Toast;

final class Radio255698TrackInfoErrorRunnable implements Runnable {
    final Radio255698 radio;

    Radio255698TrackInfoErrorRunnable(Radio255698 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
