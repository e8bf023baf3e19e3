/*
 * Sends listener stats for one item on to the radio's showTrackInfo. When the code is -3 or -1, it
 * keeps the received content in lastBadHtml and drops all other codes.
 */
package net.CyraTra.androidsouthsudannews21223;

final class Radio255698MetadataCallback implements MetadataFetchTask.DataCallback {
    final Radio255698 radio;
    final AudioItem item;

    Radio255698MetadataCallback(Radio255698 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onCodeReceived(String content, int code) {
        if (code == -3 || code == -1) {
            radio.lastBadHtml = content;
        }
    }

    @Override
    public final void onResultReceived(ListenerStats stats) {
        radio.showTrackInfo(item, stats);
    }
}
