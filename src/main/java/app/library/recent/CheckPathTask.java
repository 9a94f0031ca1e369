/*
 * Checks off the main thread whether the library has an ean recorded for a path, and passes the
 * answer to the callback on the main thread; a null or empty ean counts as not found.
 */
package app.library.recent;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorvoro.library.common.dao.LibraryDao;

public class CheckPathTask extends AsyncTask<Void, Void, Boolean> {
  private LibraryDao dao;

  private String path;

  private TaskCallback callback;

  public CheckPathTask(LibraryDao dao, String path, TaskCallback callback) {
    this.dao = dao;
    this.path = path;
    this.callback = callback;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    return !TextUtils.isEmpty(dao.getEanByPath(path));
  }

  @Override
  protected void onPostExecute(Boolean result) {
    if (callback != null) {
      callback.onTaskResult(result, this);
    }
  }
}
