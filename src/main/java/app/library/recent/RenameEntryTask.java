/*
 * Renames a library entry off the main thread and passes the outcome to the callback on the main
 * thread.
 */
package app.library.recent;

import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;

import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.usage.AnalyticsManager;

public class RenameEntryTask extends AsyncTask<Void, Void, Boolean> {
  private LibraryDao dao;

  private String oldName;

  private String newName;

  private TaskCallback callback;

  public RenameEntryTask(LibraryDao dao, String oldName, String newName, TaskCallback callback) {
    this.dao = dao;
    this.oldName = oldName;
    this.newName = newName;
    this.callback = callback;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    boolean result = false;
    try {
      result = dao.renameEntry(oldName, newName);
    } catch (SQLiteConstraintException sce) {
      result = false;
    }
    // The "SRENAME" event is sent with newName whether or not the rename succeeded.
    AnalyticsManager.reportLibraryModified("SRENAME", "NA", newName);
    return result;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    if (callback != null) {
      callback.onTaskResult(result, this);
    }
  }
}
