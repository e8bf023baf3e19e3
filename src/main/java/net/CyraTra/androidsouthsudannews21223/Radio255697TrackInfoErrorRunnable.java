/*
 * Closes dialog 3 on the radio and shows a long toast saying that track info could not be loaded.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.widget.Toast;

final class Radio255697TrackInfoErrorRunnable implements Runnable {
	private final Radio255697 radio;
	Radio255697TrackInfoErrorRunnable(Radio255697 radio) {
		this.radio = radio;
		}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
