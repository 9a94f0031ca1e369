/*
 * Abstract transport for cloud items, with delete, fetch, store, queued upload and flush
 * operations. Callers get an instance through the static factory, which picks the implementation
 * from the cloud service's dummy-data setting.
 */
package app.purchase;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.cloud.BnCloudUtils;
import com.bn.nook.cloud.service.CloudService;

public abstract class CloudTransport {
    public abstract void deleteItem(String key);

    public abstract void fetchItem(String key);

    public abstract void flush();

    public abstract void queueUpload(String key, long[] values, int intValue, float floatValue, String text,
                                     int secondIntValue, boolean flag);

    public abstract void storeItem(String key, String value, String extra);

    public static CloudTransport create(CloudService cloudService, BnCloudRequestClient client) {
        // With dummy data enabled, the returned implementation is built from the service alone,
        // and the request client goes unused.
        if (BnCloudUtils.isDummyDataEnabled(cloudService)) {
            return new PurchaseListener(cloudService);
        }
        return new PurchaseManager(cloudService, client);
    }
}
