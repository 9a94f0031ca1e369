package ris;

import android.content.Context;

import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.util.InStoreUtils;

import app.reader.ReadingProgress;

/**
 * The reader's read-in-store requests: the cloud service is asked for the in-store copy of the
 * open book for the minutes the store grants, in the session the store opened.
 */
public final class RisManager {
    private static final RisManager INSTANCE = new RisManager();

    private RisManager() {
    }

    public static RisManager getInstance() {
        return INSTANCE;
    }

    /** The request goes to the cloud service's queue, as the library's in-store reads do. */
    public void scheduleRequest(Context context, int minutes) {
        CloudHandler.readInStore(context, ReadingProgress.getInstance().getEan(), 60L * minutes,
                InStoreUtils.getInStoreId());
    }
}
