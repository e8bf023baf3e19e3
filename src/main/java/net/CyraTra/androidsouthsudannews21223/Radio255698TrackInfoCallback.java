/*
 * Takes track metadata loaded for one item and copies it, with the item's title and description,
 * into the radio's track-info fields. It then resets the scroll, clears the pending item and task,
 * and replaces dialog 3 with dialog 2.
 */
package net.CyraTra.androidsouthsudannews21223;

final class Radio255698TrackInfoCallback implements TrackInfoCallback {
    final Radio255698 radio;
    final AudioItem item;

    Radio255698TrackInfoCallback(Radio255698 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.title;
        // When info is null, the dialog still opens with artist, album and year left empty.
        if (info != null) {
            radio.trackInfoArtist = info.artist;
            radio.trackInfoAlbum = info.album;
            radio.trackInfoYear = info.year;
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
