/*
 * Sends a favourite-category update through SetFavoriteCategoryTask and reports the outcome to the
 * categories web page. Each outcome hook looks up the owner dialog's bridge, invokes the page
 * callback named for that outcome with no arguments, and then appends "/favupdate" to the page's
 * location hash.
 */
package app.categories;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.profile.GpbProfile;
import com.bn.nook.cloud.iface.Log;

import app.cloud2.FailureResult;
import app.cloud.tasks.SetFavoriteCategoryTask;

import java.util.ArrayList;

class FavoriteCategoriesRequest extends SetFavoriteCategoryTask {

    final SelectCategoriesDialog owner;
    final String successCallback;
    final String errorCallback;

    FavoriteCategoriesRequest(SelectCategoriesDialog owner, BnCloudRequestClient cloudRequestClient,
                              long timestamp, String productClass, ArrayList<GpbProfile.FavoriteCategoryInfoV1> requestingCategories,
                              String success, String failure) {
        // The owner and both callback names are kept for the hooks; the names are passed to the
        // page exactly as received.
        super(cloudRequestClient, timestamp, productClass, requestingCategories);
        this.owner = owner;
        this.successCallback = success;
        this.errorCallback = failure;
    }

    @Override
    protected void handleError(FailureResult errorResult) {
        Log.d(SelectCategoriesDialog.TAG, "main_processError");
        // The two hooks differ only in which callback name they invoke; in both, the hash change
        // runs after the callback.
        SelectCategoriesDialog.getBridge(owner).invokeJsCallback(errorCallback, null);
        SelectCategoriesDialog.getBridge(owner).evaluateScript("window.location.hash += '/favupdate'", null);
    }

    @Override
    protected void handleResponse(GpbProfile.SetFavoriteCategoryResponseV1 updatedResponse) {
        Log.d(SelectCategoriesDialog.TAG, "main_processResponse");
        SelectCategoriesDialog.getBridge(owner).invokeJsCallback(successCallback, null);
        SelectCategoriesDialog.getBridge(owner).evaluateScript("window.location.hash += '/favupdate'", null);
    }
}
