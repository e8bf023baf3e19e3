/*
 * Fetches the status page 7.html of a live stream's SHOUTcast server. When the page is missing it
 * reports PAGE_MISSING, and when it is not of the status form NOT_A_STATUS_PAGE, through
 * onCodeReceived; the callback then gets ListenerStats.empty(). Else it gets the page's figures.
 */
package net.CyraTra.androidsouthsudannews21223;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class MetadataFetchTask extends TrackInfoLoader<String, ListenerStats> {

    interface DataCallback {
        void onResultReceived(ListenerStats stats);

        void onCodeReceived(String content, int code);
    }

    static final int PAGE_MISSING = -1;
    static final int NOT_A_STATUS_PAGE = -3;

    private final DataCallback callback;
    private String content;

    MetadataFetchTask(DataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ListenerStats doInBackground(String... uris) {
        try {
            URL stream = new URL(uris[0]);
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
            // a SHOUTcast server answers a browser with the page, anything else with the stream
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                content = Playlist.read(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
        return ListenerStats.parse(content);
    }

    @Override
    protected void onPostExecute(ListenerStats stats) {
        if (stats == null) {
            callback.onCodeReceived(content, content == null ? PAGE_MISSING : NOT_A_STATUS_PAGE);
            stats = ListenerStats.empty();
        }
        callback.onResultReceived(stats);
    }
}
