/*
 * Fills the radio's track-info fields from the AudioItem alone, leaving artist, album, year and
 * shoutcast empty. It then clears the pending request and replaces dialog 3 with dialog 2.
 */
package net.CyraTra.androidsouthsudannews21223;

final class Radio255697ItemInfoRunnable implements Runnable {

	private final Radio255697 radio;
	private final AudioItem item;


	Radio255697ItemInfoRunnable(Radio255697 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		radio.pendingTask = null;
		radio.trackInfoTitle = item.title;
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.description;
		// Starts the new info at its top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

}
