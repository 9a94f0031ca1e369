/*
 * Deletes a library entry by path off the main thread, reports an "SDELETE" event carrying the
 * reference, and passes the dao's result to the callback on the main thread.
 */
package app.library.recent;

import android.os.AsyncTask;

import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.usage.AnalyticsManager;

public class DeleteEntryTask extends AsyncTask<Void, Void, Boolean> {
  private LibraryDao dao;

  private String path;

  private String reference;

  private TaskCallback callback;

  public DeleteEntryTask(LibraryDao dao, String path, String reference, TaskCallback callback) {
    this.dao = dao;
    this.path = path;
    this.reference = reference;
    this.callback = callback;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    boolean result = dao.deleteEntry(path);
    // The event is reported whether or not the delete succeeded.
    AnalyticsManager.reportLibraryModified("SDELETE", "NA", reference);
    return result;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    if (callback != null) {
      callback.onTaskResult(result, this);
    }
  }
}
