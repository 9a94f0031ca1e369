/*
 * Saves the parsed favorite categories for a profile through SetFavoriteCategoryTask, then reports
 * back to the fragment's page. On failure, it invokes the page's callback with a null result and
 * appends '/managefavcategories' to the page's location hash.
 */
package com.lorvoro.lib.settings;

import app.cloud2.FailureResult;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.profile.GpbProfile;
import com.bn.nook.cloud.iface.Log;
import com.lorvoro.app.profiles.LayoutModeDetector;

import java.util.ArrayList;

import app.cloud.tasks.SetFavoriteCategoryTask;
import web.ShopUrls;

class SaveFavoriteCategoriesTask extends SetFavoriteCategoryTask {
    private static final String TAG = "ManageFavouriteCategoriesFragment";

    final FavoriteCategoriesFragment fragment;
    final String callbackId;

    SaveFavoriteCategoriesTask(FavoriteCategoriesFragment fragment, BnCloudRequestClient bnCloudRequestClient, long profileId, String shopHome, ArrayList<GpbProfile.FavoriteCategoryInfoV1> favCategories, String callbackId) {
        super(bnCloudRequestClient, profileId, shopHome, favCategories);
        this.fragment = fragment;
        this.callbackId = callbackId;
    }

    @Override
    protected void handleError(FailureResult failureResult) {
        Log.d(TAG, "main_processError");
        FavoriteCategoriesFragment.getJsBridge(fragment).invokeJsCallback(callbackId, null);
        FavoriteCategoriesFragment.getJsBridge(fragment).evaluateScript("window.location.hash += '/managefavcategories'", null);
    }

    @Override
    protected void handleResponse(GpbProfile.SetFavoriteCategoryResponseV1 setFavoriteCategoryResponseV1) {
        Log.d(TAG, "main_processResponse");
        // On success, the management URL is reloaded only when the detail container is visible,
        // meaning a two-pane layout. Otherwise nothing is reloaded.
        if (LayoutModeDetector.isDetailContainerVisible(fragment.getView())) {
            fragment.webView.loadUrl(ShopUrls.manageFavCategoriesUrl(fragment.requireActivity(), FavoriteCategoriesFragment.getCurrentUrl(fragment)));
        }
    }
}
