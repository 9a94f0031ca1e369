package app.download;

import android.content.Context;

/**
 * The download handler of dummy-data mode, as the other dummy-data services (WeakContextTarget,
 * PurchaseListener) are: no request reaches the cloud, so nothing is queued here.
 */
public class BaseRequest extends DownloadHandler {
    public BaseRequest(Context context) {
    }

    @Override
    public void continueDownload(String ean) {
    }

    @Override
    public void deleteProduct(Context ctx, String ean) {
    }

    @Override
    public void download(String ean, long deliveryId, int productType, boolean isAppUpdate, boolean checkStorage, String sPath) {
    }

    @Override
    public void downloadAll() {
    }

    @Override
    public void handleDownloadError(int downloadStatus, String ean, String url) {
    }

    @Override
    public void handleInstallError(int error, String ean) {
    }

    @Override
    public void clearRequests() {
    }
}
