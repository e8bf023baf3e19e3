/*
 * What a playlist manager is doing or last did; stored in its preferences so the screens can read
 * it without a reference to the service.
 */
package net.CyraTra.androidsouthsudannews21223;

public enum PlaylistStatus {
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
