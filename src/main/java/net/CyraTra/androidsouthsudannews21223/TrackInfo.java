/*
 * Artist, album and year of a track, as its metadata gives them.
 */
package net.CyraTra.androidsouthsudannews21223;

class TrackInfo {

    final String artist;
    final String album;
    final String year;

    TrackInfo(String artist, String album, String year) {
        this.artist = artist;
        this.album = album;
        this.year = year;
    }
}
