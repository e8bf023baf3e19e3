package net.CyraTra.androidsouthsudannews21223;

import android.widget.Toast;

final class Radio255697Closure18 implements Runnable {
	private final Radio255697 radio;
	Radio255697Closure18(Radio255697 radio) {
		this.radio = radio;
		}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		return;
	}
}
