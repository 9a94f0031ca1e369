package entitlement;

import android.net.Uri;

/** URIs of the synced video playback positions in the app's data provider. */
public final class SyncUris {
    /** Positions that came in from the cloud. */
    public static final Uri videoPositionsUri = buildUri("video_playback_position/syncin");
    public static final Uri VIDEO_POSITION_URI = buildUri("video_playback_position");
    /** Positions made on this device, which the next sync sends out. */
    public static final Uri VP_URI = buildUri("video_playback_position/client");

    private SyncUris() {
    }

    public static Uri buildUri(String path) {
        return ProductUris.buildUri(path);
    }
}
