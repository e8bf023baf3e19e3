/*
 * Fills the radio's track-info fields from the AudioItem alone and leaves artist, album, year and
 * shoutcast empty. It then clears the pending item and task and replaces dialog 3 with dialog 2.
 */
package net.CyraTra.androidsouthsudannews21223;

final class Radio255698ItemInfoRunnable implements Runnable {
    final Radio255698 radio;
    final AudioItem item;

    Radio255698ItemInfoRunnable(Radio255698 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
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
        radio.trackInfoScrollY = 0;
        // Set just before showDialog so the dialog sees the flag already on.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
