package net.CyraTra.androidsouthsudannews21223;

final class Radio255697Closure17 implements Runnable {

	private final Radio255697 radio;
	private final AudioItem item;


	Radio255697Closure17(Radio255697 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio255697.access$5300(radio);
		Radio255697.access$5500(radio);
		radio.trackInfoTitle = item.title;
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.description;
		Radio255697.access$5000(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		return;
	}

}
