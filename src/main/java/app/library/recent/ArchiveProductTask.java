/*
 * Marks a product archived in the locker off the main thread, then removes its local copy on the
 * main thread in a way that depends on the kind of product. doInBackground picks the part or
 * parent ean, reports an "ARCHIVE" analytics event and calls updateLockerStatus with true.
 * onPostExecute then does one of four things: requests an app uninstall, broadcasts an audiobook
 * delete, cancels a paused download and chains a RemoveProductTask, or deletes the local file and
 * broadcasts DELETE_PRODUCT. Only a task created with doesFinalArchive set syncs the library and
 * notifies the callback.
 */
package app.library.recent;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import app.library.ui.LibraryUtils;
import app.support.FileUtils2;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.AppUninstallUtils;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.SafeToast;

/**
 * Archive a product.
 */
public class ArchiveProductTask extends AsyncTask<Void, Void, Boolean> {

  private ProductModel product;

  /**
   * When true, this task syncs the library after a successful archive and reports to the callback,
   * whether it succeeded or failed.
   */
  private boolean doesFinalArchive;

  private TaskCallback callback;

  public ArchiveProductTask(ProductModel product, boolean doesFinalArchive, TaskCallback callback) {
    this.product = product;
    this.doesFinalArchive = doesFinalArchive;
    this.callback = callback;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    String ean;
    // Parts are keyed by their part ean and other products by the parent ean; DeleteProductTask
    // and UnarchiveProductTask make the same choice.
    if (product.isPart()) {
      ean = product.getPartEan();
    } else {
      ean = product.getParentEan();
    }
    // Log Analytics Data
    AnalyticsManager.getLibraryModifiedData().isSample = product.isPart() ? "Yes" : "No";
    AnalyticsManager.reportLibraryModified("ARCHIVE", ean, "NA", "NA", 0, 1, "NA");
    // This boolean decides whether onPostExecute does the local cleanup or shows the failure
    // toast.
    return ProductUtils.updateLockerStatus(NookApplication.getContext(), ean, true);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    // Here "ean" holds the product path, not the part or parent ean used in doInBackground; the
    // failure log and cancelDownload receive this value.
    String ean = product.getPath();
    if (result) {
      String localFilePath = product.getLocalFilePath();
      // The branches are tested in order and only the first match runs, so an app product is
      // uninstalled even if it would match a later test.
      if (product.isAppProduct()) {
        // Uninstall the app.
        String packageName = product.getOpenTarget();
        Log.d("ArchiveProductAsyncTask", "Triggering uninstall for " + packageName + " Keeping data: " + false);
        // The false argument matches the logged "Keeping data: false", so the app's data is not
        // kept.
        AppUninstallUtils.requestUninstall(NookApplication.getContext(), packageName, false);
      } else if (product.isAudiobook() && !product.isMissingLocalFile()) {
        ProductUtils.sendDeleteProductBroadcast(NookApplication.getContext(),
          product.getPartId(), product.getPath(), product.getFileId());
        Log.d("ArchiveProductAsyncTask", "Sending audiobook delete intent");
      } else if (product.isDownloadPaused()) {
        // Try to cancel the download
        ProductUtils.cancelDownload(NookApplication.getContext(), ean);
        // For a paused download the rest of the cleanup goes to RemoveProductTask, which gets the
        // same callback and reports its own result to it.
        new RemoveProductTask(product, callback).execute();
      } else {
        // Delete the local file.
        Log.d("ArchiveProductAsyncTask", "Deleting file " + localFilePath + ", success=" + FileUtils2.deletePath(localFilePath));

        Intent deleteProductIntent = new Intent("com.lorvoro.lib.library.action.DELETE_PRODUCT");
        deleteProductIntent.putExtra("com.lorvoro.lib.library.action.delete.product.ean", product.getPath());
        IntentUtils.sendBroadcast(NookApplication.getContext(), deleteProductIntent);
      }
      Log.d("ArchiveProductAsyncTask", "mDoesFinalArchiveBook = " + doesFinalArchive);
      if (doesFinalArchive) {
        LibraryUtils.syncOnAppInit();
      }
    } else {
      Log.d("ArchiveProductAsyncTask", "Failed to archive " + ean);
      SafeToast.makeText(NookApplication.getContext(), "Failed to archive", Toast.LENGTH_LONG).show();
    }
    // When doesFinalArchive is set the callback also fires on failure, with result false.
    if( callback != null && doesFinalArchive) {
      callback.onTaskResult(result, this);
    }
  }

}
