package net.CyraTra.androidsouthsudannews21223;

final class Radio255697Closure15 implements MetadataFetchTask.DataCallback {

    private final Radio255697 radio;
    private final AudioItem item;


		Radio255697Closure15(Radio255697 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public final void onResultReceived(ListenerStats stats) {
			Radio255697.access$3100(radio, item, stats);
			return;
		}


		@Override
		public final void onCodeReceived(String html, int error) {
			if(error == -1 || error == -3) {
				radio.lastBadHtml = html;
			}
			return;
		}

	}
