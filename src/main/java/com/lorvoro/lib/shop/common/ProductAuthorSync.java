/*
 * Finds products whose mainAuthorLastName is null and refetches each one from the cloud through
 * ProductQueryHelper. The constructor queries the products table for the matching _id values. Only
 * when at least one exists does it connect to the cloud request service, with this object as the
 * listener. The connect callback stores the client and starts a background task that fetches every
 * collected id. When that task ends, the pref_authorsync_after_upgrade preference is set to true
 * and the client is released. Any exception in the constructor sets that preference to false
 * instead.
 */
package com.lorvoro.lib.shop.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import app.cursor.ProductQueryHelper;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.app.NookApplication;
import com.bn.nook.util.CrashTracker;

import java.util.ArrayList;

public class ProductAuthorSync implements BnCloudRequestClient.ServiceListener {
    Cursor mCursor = null;
    ArrayList<String> productIds = null;
    // This object allows us to make Cloud request and access the service.
    private BnCloudRequestClient cloudService;
    public ProductAuthorSync(SQLiteDatabase db) {
        // Collect the products without an author and connect to the cloud service.
        try {
            mCursor = db.query("products",
                    new String[]{"_id"},
                    "mainAuthorLastName IS NULL",
                    null, null, null, null);
            // A null cursor or an empty result leaves productIds null, which later prevents the
            // connect call.
            if (mCursor != null && mCursor.getCount() > 0) {
                productIds = new java.util.ArrayList<String>();
                for (boolean hasItem = mCursor.moveToFirst(); hasItem; hasItem = mCursor.moveToNext()){
                    String productId = mCursor.getString(mCursor.getColumnIndex("_id"));
                    productIds.add(productId);
                }
            }
            if (mCursor != null){
                mCursor.close();
                mCursor = null;
            }
            // With nothing to sync, no connection is made, so no callback fires and the preference
            // is left unwritten.
            if ((productIds != null) && (productIds.size() > 0)) {
                BnCloudRequestClient.connect(NookApplication.getContext(), this);
            }
        } catch (Exception e) {
            CrashTracker
                    .leaveBreadcrumb("ShopProductAuthorSync Cannot get handle on Cloud Request Service");
            Log.e("ShopProductAuthorSync", "Cannot get handle on Cloud Request Service");
            PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext())
                    .edit().putBoolean("pref_authorsync_after_upgrade", false).commit();
        }
    }
    /**
     * Release cloud request service.
     */
    private void releaseCloudService() {
        // Both onPostExecute and the disconnect callback call this. Nulling the field in finally
        // makes any later call a no-op, even if release throws.
        if (cloudService != null) {
            try {
                cloudService.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cloudService = null;
            }
        }
    }

    protected void syncAuthors() {
        // Fetch each product from the cloud, then record in the shared prefs that the sync ran
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                for (String productId: productIds) {
                    ProductQueryHelper.fetchProductFromCloud(NookApplication.getContext(), productId, cloudService);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext()).edit()
                        .putBoolean("pref_authorsync_after_upgrade", true).commit();
                releaseCloudService();
            }

        }.execute(new Void[0]);
    }

    /**
     * This call back will be called after connect to CloudRequestService
     * success.
     */
    @Override
    public void onServiceConnectedBnCloudRequestSvc(
            BnCloudRequestClient cloudSvc) {
        // The field must be set before syncAuthors, because the background loop passes it to every
        // fetch.
        cloudService = cloudSvc;
        syncAuthors();
    }
    /**
     * This call back will be called after the CloudRequestService disconnects.
     */
    @Override
    public void onServiceDisconnectedBnCloudRequestSvc() {
        releaseCloudService();
    }
}
