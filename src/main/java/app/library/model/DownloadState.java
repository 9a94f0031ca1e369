/*
 * Lists the download stages a book or track can be in. The names also travel as strings through
 * Parcels and the manager's state-name calls.
 */
package app.library.model;

public enum DownloadState {
    NOT_DOWNLOADED,
    QUEUED,
    DOWNLOADING,
    PAUSED,
    DOWNLOADED
}
