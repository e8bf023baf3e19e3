/*
 * Fills the radio's track-info fields from loaded metadata and the item's own title and
 * description. It then clears the pending request and replaces dialog 3 with dialog 2.
 */
package net.CyraTra.androidsouthsudannews21223;

final class Radio255697TrackInfoCallback implements TrackInfoCallback {
private final Radio255697 radio;
private final AudioItem item;


	Radio255697TrackInfoCallback(Radio255697 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		radio.trackInfoTitle = item.title;
		// A null result still opens the dialog, with artist, album and year set to empty strings.
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.artist;
			radio.trackInfoAlbum = trackInfo.album;
			radio.trackInfoYear = trackInfo.year;
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.description;
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTask = null;
		radio.showDialog(2);
	}

}
