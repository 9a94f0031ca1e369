/*
 * Checks on a background thread whether a product is in the current profile's wish list and
 * returns the answer as the task's Boolean result. doInBackground is final, so subclasses cannot
 * change the lookup.
 */
package app.cloud.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import app.entitlements.ProfileManager;

public abstract class ProfileBackgroundTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    protected final String query;

    public ProfileBackgroundTask(Context context, String productId) {
        this.context = context;
        this.query = productId;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        ContentResolver cr = context.getContentResolver();

        // The profile is looked up on each run, so the check uses whichever profile is current
        // when the task executes.
        ProfileManager.ProfileInfo pi = ProfileManager.getCurrentProfileInfo2(cr);

        return ProfileManager.isInWishList(cr, query, pi.getProfileId());
    }

}
