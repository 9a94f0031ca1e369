/*
 * Declares the callbacks an in-store session handler receives, covering reads, test reads, state
 * changes and clearing pending work, plus a factory choosing the implementation.
 */
package app.instore;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.cloud.BnCloudUtils;
import com.bn.nook.cloud.service.CloudService;

public abstract class SessionManager {
    public abstract void clearPending();

    public abstract void onRead(long sessionId, String ean, long readSeconds);

    public abstract void onReadTest(String ean);

    public abstract void onSessionStateChange(long sessionId, int sessionState);

    /**
     * Dummy-data mode yields a ContextSessionListener; otherwise an InStoreManager uses the given
     * client.
     */
    public static SessionManager create(CloudService aService, BnCloudRequestClient aClient) {
        return BnCloudUtils.isDummyDataEnabled(aService) ? new ContextSessionListener(aService) : new InStoreManager(aService, aClient);
    }
}
