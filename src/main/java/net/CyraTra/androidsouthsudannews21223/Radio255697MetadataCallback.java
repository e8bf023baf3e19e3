/*
 * Passes fetched listener stats for one item to the radio's showTrackInfo. Content that comes with
 * codes -1 or -3 is kept in lastBadHtml, and other codes are ignored.
 */
package net.CyraTra.androidsouthsudannews21223;

final class Radio255697MetadataCallback implements MetadataFetchTask.DataCallback {

    private final Radio255697 radio;
    private final AudioItem item;


		Radio255697MetadataCallback(Radio255697 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public final void onResultReceived(ListenerStats stats) {
			radio.showTrackInfo(item, stats);
		}


		@Override
		public final void onCodeReceived(String html, int error) {
			if(error == -1 || error == -3) {
				radio.lastBadHtml = html;
			}
		}

	}
