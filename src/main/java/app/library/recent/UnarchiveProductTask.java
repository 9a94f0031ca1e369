/*
 * Unarchives a product off the main thread and can then start its download. doInBackground sets
 * bit 0x01 of the result when the locker update fails and bit 0x02 when it succeeds, and returns 0
 * for a product that was not archived. onPostExecute stops on failure. On success it syncs and
 * notifies the callback, but only if doesFinalUnarchive is set, and it then downloads when
 * reloadAfter is set. Audiobooks are looked up again by ean in the background, and the download
 * uses the product returned by that lookup.
 */
package app.library.recent;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.library.ui.LibraryUtils;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.SafeToast;

/**
 * Unarchive a product.
 */
public class UnarchiveProductTask extends AsyncTask<Void, Void, Integer> {

  private boolean reloadAfter;

  /**
   * A parcelable copy taken in the constructor; for audiobooks doInBackground replaces it with the
   * product looked up by filePath.
   */
  private ParcelableProduct product;

  /**
   * Holds the part ean for parts and the parent ean otherwise; it is the key for the locker
   * update, the audiobook lookup and the store download.
   */
  private String filePath;

  private Context context;

  private String downloadPath;

  private boolean doesFinalUnarchive = true;

  private TaskCallback callback;

  public UnarchiveProductTask(
      Context context,
      ProductModel product,
      String downloadPath,
      boolean reloadAfter,
      boolean doesFinalUnarchive,
      TaskCallback callback) {
    this.context = context;
    this.product = ParcelableProduct.fromProduct(product);
    this.downloadPath = downloadPath;
    this.reloadAfter = reloadAfter;
    this.filePath = product.isPart() ? product.getPartEan() : product.getParentEan();
    this.doesFinalUnarchive = doesFinalUnarchive;
    this.callback = callback;
  }

  @Override
  protected Integer doInBackground(Void... params) {
    // Example: an archived product whose update succeeds returns 0x02. A product that was not
    // archived returns 0, so onPostExecute skips both the toast and the callback but still
    // downloads when reloadAfter is set.
    int result = 0;
    if (product.isArchived()) {
      Log.d("UnarchiveAndDownloadProductAsyncTask", "Unarchiving " + filePath);
      if (!ProductUtils.updateLockerStatus(NookApplication.getContext(), filePath, false)) {
        result |= 0x01;
        Log.d("UnarchiveAndDownloadProductAsyncTask", "Failed to unarchive " + filePath);
      } else {
        result |= 0x02;
        Log.d("UnarchiveAndDownloadProductAsyncTask", "Successfully unarchived " + filePath);
        AnalyticsManager.getLibraryModifiedData().isSample = product.isPart() ? "Yes" : "No";
        AnalyticsManager.reportLibraryModified("UNARCHIVE",
          filePath, "NA", "NA", 1, 0, "NA");
      }
    }
    Context applicationContext = NookApplication.getContext();
    if (product.isAudiobook()) {
      product = ProductUtils.getParcelableProductByEan(applicationContext, filePath);
    }
    return result;
  }

  @Override
  protected void onPostExecute(Integer result) {
    // On failure the method returns before any download, even with reloadAfter set.
    if ((result & 0x01) != 0) { // unarchive failure
      SafeToast.makeText(context, "Failed to unarchive", Toast.LENGTH_LONG).show();
      return;
    } else {
      Log.d("UnarchiveAndDownloadProductAsyncTask", "mDoesFinalUnarchiveBook = " + doesFinalUnarchive);
      if ((result & 0x02) != 0) { // unarchive success
        // The callback fires only from here and always with true; a failed unarchive never reaches
        // it.
        if( doesFinalUnarchive ) {
          if( callback != null) {
            callback.onTaskResult(true, this);
          }
          LibraryUtils.syncOnAppInit();
        }
      }
    }
    // Without reloadAfter the task ends after unarchiving and nothing is downloaded.
    if (!reloadAfter) {
      return;
    }

    // Audiobooks and books download through different helpers; books are downloaded by EAN.
    if (product.isAudiobook()) {
      // Audiobooks.
      ProductUtils.downloadAudiobook(this.context, product, downloadPath);
    } else {
      // Regular books.
      ProductUtils.startStoreDownload(context, filePath, product, downloadPath);
    }
  }
}
