/*
 * Provides the shared base for product cloud handlers. Subclasses supply product lookup, file
 * removal, download start and column filling, and the final methods here check download requests
 * before any of them reach startDownload. queueDownload goes straight to startDownload.
 * queueDownloadWithUrls goes through queueDownloadChecked, which rejects a request that lacks a
 * usable delivery id or URL and reports it through notifyDownloadInvalid. deleteProduct works on
 * its own thread: it reads the product's file details, marks and removes the locker row, then
 * calls removeProductFiles and can trigger a library sync.
 */
package app.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.bn.gpb.GpbCommons;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.IntentUtils;
import com.google.protobuf.ByteString;
import com.lorvoro.usage.AnalyticsManager;

import entitlement.ProductUris;

import java.util.List;

public abstract class CloudServiceHandler {

    /**
     * Plain holder for one product's delivery id, ean, locker status, license key and type; it has
     * no behaviour, so subclasses fill its public fields.
     */
    public static class ProductSummary {
        public long deliveryId;
        public String ean;
        public int lockerStatus;
        public String licenseKey;
        public int productType;
    }

    /**
     * Static, so a single flag is shared by every handler instance in the process.
     */
    public static boolean isSyncing = false;

    public abstract ProductSummary findProductSummary(Context context, String ean, int productType, boolean refresh);

    /**
     * Receives the values deleteProduct read before deleting the row; when no product row was
     * found, productType is -1 and every string argument is null.
     */
    public abstract void removeProductFiles(Context context, int productType, String ean, String filePath, String packageName, String audioBookId, String licenseKey);

    public abstract void sendDownloadCompleteIntent(Context context, String ean, int productType, String filePath, String packageName, String licenseKey);

    public abstract BaseSyncAdapter[] getProductFiles(SyncHost host);

    public abstract List<ProductSummary> getProductSummaries(Context context);

    public abstract long getProductId(Context context, String ean, long defaultValue);

    public abstract SyncGPB.SyncCategoryType[] getSyncCategories();

    public abstract String getProductPath(Context context, String ean);

    public abstract Bundle getProductExtras(Context context, String ean);

    public abstract boolean isProductOwned(String ean);

    public abstract Cursor queryProduct(Context context, String ean);

    /**
     * queueDownload calls this with a null cloudId and a null downloadReason, while
     * queueDownloadChecked passes both through.
     */
    public abstract void startDownload(Context context, String ean, String url, long deliveryId, ByteString cloudId, String vendor, int productType, String accountId, String deviceKey, String checksum, boolean suppressErrors, String downloadReason);

    public abstract void notifyDownloadInvalid(Context context, String ean);

    public abstract void fillProductValues(ProductInfo.LibraryProductV2 product, ContentValues values);

    /**
     * Skips the delivery id and URL checks of queueDownloadChecked: fileName goes straight to
     * startDownload as the url.
     */
    public final void queueDownload(Context context, String ean, String fileName, long deliveryId, String vendor, int productType, String accountId, String deviceKey, String checksum, boolean suppressErrors) {
        startDownload(context, ean, fileName, deliveryId, null, vendor, productType, accountId, deviceKey, checksum, suppressErrors, null);
    }

    public final void queueDownloadWithUrls(Context context, String ean, List<GpbCommons.DownloadURLV1> downloadUrls, long deliveryId, ByteString cloudId, String vendor, int productType, String accountId, String deviceKey, String checksum, boolean suppressErrors) {
        queueDownloadChecked(context, ean, downloadUrls, deliveryId, cloudId, vendor, productType, accountId, deviceKey, checksum, suppressErrors, null);
    }

    /**
     * Checks the request before downloading, with the url built by CloudUtils.getDownloadUrl. Both
     * failure paths log and call notifyDownloadInvalid instead of startDownload, so callers learn
     * of a rejection only through that hook.
     */
    public final void queueDownloadChecked(Context context, String ean, List<GpbCommons.DownloadURLV1> downloadUrls, long deliveryId, ByteString cloudId, String vendor, int productType, String accountId, String deviceKey, String checksum, boolean suppressErrors, String downloadReason) {
        // deliveryId 0 with vendor 'DEFERREDSIGNIN' passes, while deliveryId 0 with any other
        // vendor is rejected. The literal is the receiver, so a null vendor does not throw.
        if (deliveryId > 0 || "deferredSignIn".equalsIgnoreCase(vendor)) {
            String url = CloudUtils.getDownloadUrl(downloadUrls);
            // A url shorter than five characters is rejected; a list with neither a BASE_URL nor
            // an EPUB entry yields '' and fails here.
            if (url.length() >= 5) {
                startDownload(context, ean, url, deliveryId, cloudId, vendor, productType, accountId, deviceKey, checksum, suppressErrors, downloadReason);
                return;
            }
            Log.e("CloudServiceHandler", "sendDownloadIntent: download URL is invalid. WILL NOT TRIGGER DOWNLOAD for ean = " + ean + " url = " + url);
            notifyDownloadInvalid(context, ean);
            return;
        }
        Log.e("CloudServiceHandler", "sendDownloadIntent: deliveryId is invalid. WILL NOT TRIGGER DOWNLOAD: for ean = " + ean + " deliveryId = " + deliveryId + " productType = " + productType);
        notifyDownloadInvalid(context, ean);
    }

    public void sendFailedDownloadIntent(Context context, String ean) {
        Intent intent = new Intent("com.bn.nook.download.FAILED_DOWNLOAD");
        intent.putExtra("com.bn.nook.download.FAILED_EAN", ean);
        intent.putExtra("com.bn.nook.download.category", "instore");
        IntentUtils.sendIntent(context, intent);
    }

    /**
     * Returns at once and starts a new thread for each call, so callers cannot wait for the
     * outcome, and two calls for the same ean run independently.
     */
    public void deleteProduct(final Context context, final String ean, final boolean triggerSync) {
        final String[] projection = new String[]{"_data", "cover_image", "product_type", "packageName", "audioBookID", "licenseKey"};
        final Uri uri = ProductUris.LOCKER_PRODUCTS_URI;
        final String[] selectionArgs = new String[]{ean};
        new Thread("DeleteProductThread") {
            public void run() {
                int productType = -1;
                String filePath;
                String packageName;
                String audioBookId;
                String licenseKey;
                // Reads from PRODUCTS_URI before the locker row is touched, so the file path,
                // package, audio book id and license key are already at hand for
                // removeProductFiles.
                Cursor cursor = context.getContentResolver().query(ProductUris.PRODUCTS_URI, projection, "ean=?", new String[]{ean}, null);
                if (cursor != null) {
                    // When no row matches, productType stays -1 and every string is null, yet the
                    // update and delete below still run.
                    if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                        Log.d("CloudServiceHandler", "doDeleteProduct: cursor is empty!");
                        filePath = null;
                        packageName = null;
                        audioBookId = null;
                        licenseKey = null;
                    } else {
                        filePath = cursor.getString(cursor.getColumnIndex("_data"));
                        Log.d("CloudServiceHandler", "filePath = " + filePath);
                        packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                        productType = cursor.getInt(cursor.getColumnIndex("product_type"));
                        audioBookId = cursor.getString(cursor.getColumnIndex("audioBookID"));
                        licenseKey = cursor.getString(cursor.getColumnIndex("licenseKey"));
                        Log.d("CloudServiceHandler", "filePath = " + filePath + ", pkgName = " + packageName + ", type = " + productType + ", license = " + licenseKey);
                    }
                    cursor.close();
                } else {
                    filePath = null;
                    packageName = null;
                    audioBookId = null;
                    licenseKey = null;
                }
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("locker_status", Integer.valueOf(SyncGPB.DisplaytStatus.DELETED.getNumber()));
                    // The update call sits inside the log message, so deleting this log line would
                    // also drop the status change. Its row count is only logged and does not gate
                    // the delete.
                    Log.d("CloudServiceHandler", "DeleteProductThread: updated locker status to deleted for ean =" + ean + " result = " + context.getContentResolver().update(uri, contentValues, "ean = ?", selectionArgs));
                    int delete = context.getContentResolver().delete(uri, "ean = ?", selectionArgs);
                    Log.d("CloudServiceHandler", "DeleteProductThread: deleting ean =" + ean + " result = " + delete);
                    // Only a positive delete count leads to file removal and sync. With zero rows
                    // nothing else happens, yet the success breadcrumb is still left.
                    if (delete > 0) {
                        Log.d("CloudServiceHandler", "DeleteProductThread: calling function to remove files for deleted product");
                        CloudServiceHandler.this.removeProductFiles(context, productType, ean, filePath, packageName, audioBookId, licenseKey);
                        if (triggerSync) {
                            Log.d("CloudServiceHandler", "DeleteProductThread: sending ACTION_BN_DO_SYNC");
                            // Marks the library category in the shared synced-analytics data
                            // before asking CloudHandler for a library object sync.
                            AnalyticsManager.getSyncedData().libraryObjectCategory = true;
                            CloudHandler.triggerAppSync(context, SyncGPB.SyncCategoryType.LIBRARYOBJECT.getNumber());
                        }
                    }
                    CrashTracker.leaveBreadcrumb("DeleteProduct Success");
                } catch (IllegalArgumentException e) {
                    Log.e("CloudServiceHandler", "Exception while updating/deleting db in doDeleteProduct", e);
                    CrashTracker.leaveBreadcrumb("DeleteProduct Failed");
                }
            }
        }.start();
    }
}
