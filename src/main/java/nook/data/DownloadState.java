/*
 * Ordered download and purchase lifecycle whose ordinals are compared, so the declaration order is
 * the progress order.
 */
package nook.data;

public enum DownloadState {
    STATE_UNKNOWN,
    DELETED,
    PURCHASE_REQUESTED,
    PURCHASE_FAILED,
    PURCHASE_SUCCEEDED,
    DOWNLOAD_REQUESTED,
    DOWNLOADING,
    DOWNLOAD_PAUSE,
    DOWNLOAD_FAILED,
    DOWNLOAD_SUCCEEDED,
    EXTRACTING,
    APP_INSTALLING,
    APP_INSTALL_FAILED,
    APP_INSTALL_SUCCEEDED,
    DOWNLOAD_CANCELLED,
    DOWNLOAD_PART_COMPLETED,
    CANCEL_SUBSCRIPTION_REQUESTED,
    CANCEL_SUBSCRIPTION_SUCCEEDED,
    CANCEL_SUBSCRIPTION_FAILED;

    // Returns whichever of the two states is declared later
    public static DownloadState getFurtherState(DownloadState state1, DownloadState state2) {
        return values()[Math.max(state1.ordinal(), state2.ordinal())];
    }

    /**
     * The comparison is inclusive: DOWNLOADING.hasPassedState(DOWNLOAD_REQUESTED) is true, and
     * every state has passed itself.
     */
    public boolean hasPassedState(DownloadState state) {
        return ordinal() >= state.ordinal();
    }

    /**
     * True from PURCHASE_SUCCEEDED onward, including every download, install and cancellation
     * state declared after it.
     */
    public boolean isPurchased() {
        return hasPassedState(PURCHASE_SUCCEEDED);
    }
}
