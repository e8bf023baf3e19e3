/*
 * How audio tracks play: STREAM plays them from their URLs as they come.
 */
package net.CyraTra.androidsouthsudannews21223;

enum PlaybackMode {
    STREAM
}
