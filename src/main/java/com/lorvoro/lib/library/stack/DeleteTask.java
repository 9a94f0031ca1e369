/*
 * Removes, on a background thread, the entries LibraryDao holds for the current profile, then
 * reports on the main thread whether any entry was removed. The current profile id is looked up
 * first and passed to the removal call. The listener, if one was given, receives the outcome after
 * doInBackground finishes.
 */
package com.lorvoro.lib.library.stack;

import android.os.AsyncTask;

import app.entitlements.ProfileManager;
import com.bn.nook.app.NookApplication;
import com.lorvoro.library.common.dao.LibraryDao;

public class DeleteTask extends AsyncTask<Void, Void, Boolean> {
    private ResultListener listener;

    public interface ResultListener{
       void onResult(boolean success);
    }

    public DeleteTask(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        long currentProfileId = ProfileManager.getCurrentProfileInfo2(NookApplication.getContext().getContentResolver()).getProfileId();
        int removeCount = LibraryDao.removeForProfile(NookApplication.getContext().getContentResolver(), currentProfileId);
        // Success means the profile has at least one shelf, so a profile with none reports
        // false.
        return  removeCount > 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
       // A null listener is allowed, and the result is then dropped.
       if (listener != null) {
          listener.onResult(result);
       }
    }
}
