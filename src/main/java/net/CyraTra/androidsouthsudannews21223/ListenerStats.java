/*
 * The figures of a SHOUTcast server's status page 7.html, whose body is one comma-separated line:
 * current listeners, stream status, peak listeners, max listeners, unique listeners, bitrate and
 * song title.
 */
package net.CyraTra.androidsouthsudannews21223;

public class ListenerStats {

    private static final ListenerStats EMPTY = new ListenerStats();

    int currentListeners;
    /** 1 while the stream is on the air, else 0. */
    int status;
    int peakListeners;
    int maxListeners;
    int uniqueListeners;
    int bitrate;
    private String songTitle = "";

    static ListenerStats empty() {
        return EMPTY;
    }

    /**
     * @return the figures of the page, or null when the page is not of that form.
     */
    static ListenerStats parse(String page) {
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            ListenerStats stats = new ListenerStats();
            stats.currentListeners = Integer.parseInt(fields[0].trim());
            stats.status = Integer.parseInt(fields[1].trim());
            stats.peakListeners = Integer.parseInt(fields[2].trim());
            stats.maxListeners = Integer.parseInt(fields[3].trim());
            stats.uniqueListeners = Integer.parseInt(fields[4].trim());
            stats.bitrate = Integer.parseInt(fields[5].trim());
            stats.songTitle = fields[6].trim();
            return stats;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    String getSongTitle() {
        return songTitle;
    }
}
