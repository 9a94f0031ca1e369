/*
 * Removes a product from the account and the device off the main thread, then shows a toast with
 * the outcome. For standalone products the task deletes the product's files and those of every
 * DOCS row that shares its path, and the path becomes the key. Other products are unlocked by part
 * or parent ean. The task then removes the shortcut, broadcasts DELETE_PRODUCT and reports a
 * "DISOWN" event. On success it also drops the dao row, sends a follow-up broadcast and evicts the
 * key from LockerEanCache. onPreExecute notifies the start listener before any work; onPostExecute
 * calls the callback, then shows the toast.
 */
package app.library.recent;

import android.content.Context;
import android.content.Intent;
import android.database.CursorWrapper;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import app.resources4.StringResources;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LockerEanCache;
import com.lorvoro.lib.library.ShortcutActivity;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.SafeToast;

import java.io.File;

public class DeleteProductTask extends AsyncTask<Void, Void, Boolean> {
  private LibraryDao dao;

  private ProductModel product;

  private TaskCallback callback;

  /**
   * Called from onPreExecute on the main thread before doInBackground starts; may be null.
   */
  private TaskStartListener startListener;

  public DeleteProductTask(LibraryDao dao, ProductModel product, TaskCallback callback, TaskStartListener startListener) {
    this.dao = dao;
    this.product = product;
    this.callback = callback;
    this.startListener = startListener;
  }

  /**
   * With this constructor the start listener field stays null, so onPreExecute notifies no one.
   */
  public DeleteProductTask(LibraryDao dao, ProductModel product, TaskCallback callback) {
    this.dao = dao;
    this.product = product;
    this.callback = callback;
    this.startListener = startListener;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    Context ctx = NookApplication.getContext();
    String ean;
    if (product.isPart()) {
      ean = product.getPartEan();
    } else {
      ean = product.getParentEan();
    }
    final boolean isStandAlone = product.isStandalone();
    boolean result;
    String path = null;
    if (isStandAlone) {
      Log.d("DeleteProductAsyncTask", "Obtained product for the sideloaded item. Now deleting...");
      // path keeps the main file path for the SAMPLE_DELETED extra and the media rescan below; it
      // stays null for products that are not standalone.
      path = product.getFilePath();
      result = ProductUtils.deleteProductFiles(ctx, product);
      // try to get all docs that might be associated with this entry
      ean = product.getPath();
      CursorWrapper cursor = null;
      int position = 0;
      try {
        // Selects every DOCS row whose ean column equals the product path, so documents tied to
        // this entry are deleted as well.
        cursor = dao.query(LibraryDao.MediaType.DOCS, null, LibraryDao.buildEanSelection
                ("ean", product.getPath()), LibraryDao.EntitlementFilter.NO_GROUP_BY);
        if (cursor != null && cursor.moveToFirst()) {
          do {
            ProductModel prodModel = ProductUtils.parcelableProductAt(cursor, position);
            Log.d("DeleteProductAsyncTask", "Item details: " + prodModel);
            // The OR makes result true if the main delete or any associated delete succeeded; for
            // example, a failed main delete followed by one successful document delete gives true.
            result |= ProductUtils.deleteProductFiles(ctx, prodModel);
            position++;
            // Each deleted path is scanned so the media store reflects the removal.
            MediaScannerConnection.scanFile(ctx, new String[] { prodModel.getLocalFilePath() }, null, null);
          } while (cursor.moveToNext());
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    } else {
      result = ProductUtils.unlockProduct(ctx, ean);
    }
    Intent i = null;
    if (product != null) {
      // Shortcut removal, the broadcast and analytics run whatever the result; only the dao
      // removal depends on it.
      ShortcutActivity.removeShortcut(ctx, product);
      Intent deleteProductIntent = new Intent("com.lorvoro.lib.library.action.DELETE_PRODUCT");
      deleteProductIntent.putExtra("com.lorvoro.lib.library.action.delete.product.ean", ean);
      com.bn.nook.util.IntentUtils.sendBroadcast(ctx, deleteProductIntent);
      // Log Analytics Data
      AnalyticsManager.getLibraryModifiedData().isSample = product.isPart() ? "Yes" : "No";
      AnalyticsManager.reportLibraryModified("DISOWN", ean, "NA", "NA", 0, 1, "NA");
      Log.d("DeleteProductAsyncTask", "Deleting product " + product + ", file gone=" + result);
      if (result) {
        dao.removeByEan(ean);
      }
    }
    if (result) {
      // A special-path product gets a SAMPLE_DELETED broadcast carrying the file path and the
      // series number text as the cover path. A standalone one instead triggers a sideload rescan
      // and a media scan of its file, and i is cleared so the shared send below does not repeat
      // the broadcast.
      if (product.isSpecialPath()) {
        i = new Intent("com.bn.nook.intent.SAMPLE_DELETED");
        i.putExtra("com.bn.nook.intent.FILE_PATH", path);
        i.putExtra("com.bn.nook.intent.SAMPLE_COVER_PATH", product.getSeriesNumberText());
        Log.d("DeleteProductAsyncTask", "Send broadcast " + i.getAction() + ", path = " + path);
      } else if (product.isStandalone()) {
        i = new Intent("com.bn.nook.intent.FORCE_SCAN_SIDELOAD_CONTENT");
        IntentUtils.sendBroadcast(ctx, i);
        Uri.fromFile(new File(path));
        MediaScannerConnection.scanFile(ctx, new String[] { path }, null, null);
        i = null;
      }
      if (i != null) {
        IntentUtils.sendBroadcast(ctx, i);
      }

      // The cache drops the same key the dao row was removed by.
      LockerEanCache.getInstance().removeEan(ean);
    }

    Log.d("DeleteProductAsyncTask", "Delete result = " + result + ", " + product);
    return result;
  }

  public ProductModel getProduct() {
    return product;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    if (callback != null) {
      callback.onTaskResult(result, this);
    }
    // The toast appears after the callback, for success and for failure alike.
    SafeToast.makeText(NookApplication.getContext(), result ? StringResources.delete_from_account_success : StringResources.delete_from_account_failure,
      Toast.LENGTH_LONG).show();
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    if (startListener != null) {
      startListener.onTaskStart(this);
    }
  }
}
