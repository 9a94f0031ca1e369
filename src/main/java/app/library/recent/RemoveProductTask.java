/*
 * Removes a product from the device off the main thread and reports the outcome to the listener on
 * the main thread. App products are uninstalled without keeping their data and count as a success
 * at once. Other products go through ProductUtils.removeFromDevice, a DELETE_PRODUCT broadcast
 * keyed by the product path and a "CLOUD" analytics event. ArchiveProductTask starts this task for
 * products whose download is paused.
 */
package app.library.recent;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.AppUninstallUtils;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.usage.AnalyticsManager;

public class RemoveProductTask extends AsyncTask<Void, Void, Boolean> {

  private ProductModel product;

  private TaskCallback listener;

  public RemoveProductTask(ProductModel product, TaskCallback l) {
    this.product = product;
    this.listener = l;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    Context ctx = NookApplication.getContext();
    if (product.isAppProduct()) {
      String packageName = product.getOpenTarget();
      Log.d("RemoveProductAsyncTask", "Triggering uninstall for " + packageName + " Keeping data: " + false);
      AppUninstallUtils.requestUninstall(ctx, packageName, false);
      // TRUE is returned as soon as the uninstall is requested, without waiting for its outcome.
      return Boolean.TRUE;
    } else {
      boolean removedKeyFromDevice = ProductUtils.removeFromDevice(ctx, product);
      // The broadcast and analytics are sent even when removeFromDevice returned false.
      Intent deleteProductIntent = new Intent("com.lorvoro.lib.library.action.DELETE_PRODUCT");
      deleteProductIntent.putExtra("com.lorvoro.lib.library.action.delete.product.ean", product.getPath());
      com.bn.nook.util.IntentUtils.sendBroadcast(ctx, deleteProductIntent);
      // Log Analytics Data
      AnalyticsManager.getLibraryModifiedData().isSample = product.isPart() ? "Yes" : "No";
      AnalyticsManager.reportLibraryModified("CLOUD", product.getPath(), "NA", "NA", 0, 1, "NA");
      Log.d("RemoveProductAsyncTask", "Remove from device result = " + removedKeyFromDevice + ", " + product);
      return removedKeyFromDevice;
    }
  }

  @Override
  protected void onPostExecute(Boolean result) {
    if( listener != null ){
      listener.onTaskResult(result, this);
    }
  }
}
