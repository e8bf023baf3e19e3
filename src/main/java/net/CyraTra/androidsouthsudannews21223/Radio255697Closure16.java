package net.CyraTra.androidsouthsudannews21223;

final class Radio255697Closure16 implements TrackInfoCallback {
private final Radio255697 radio;
private final AudioItem item;


	Radio255697Closure16(Radio255697 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo) {
		radio.removeDialog(3);
		Radio255697.access$5300(radio);
		radio.trackInfoTitle = item.title;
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
		Radio255697.access$5000(radio);
		radio.showingTrackInfo = true;
		Radio255697.access$5500(radio);
		radio.showDialog(2);
	}

}
