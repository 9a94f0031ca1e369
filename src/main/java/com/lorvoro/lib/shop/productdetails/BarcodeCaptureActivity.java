/*
 * Scans barcodes continuously through the camera view and runs a cloud search for each newly read
 * code. A single match opens that product's details through a deep link, several matches open a
 * result list, and none opens an empty-result screen. The cloud client connects asynchronously in
 * onCreate, so a code read earlier waits in pendingQuery until onServiceConnectedBnCloudRequestSvc
 * submits it. Each search cancels the previous one and shows a cancellable progress dialog, while
 * lastScannedText suppresses repeated reads of the same code.
 */
package com.lorvoro.lib.shop.productdetails;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.lorvoro.app.BaseActivity;
import com.lorvoro.app.LoadingDialog;
import com.lorvoro.lib.search.SearchConfig;
import com.lorvoro.lib.shop.filterbar.BarcodeEmptyResultActivity;
import com.lorvoro.lib.shop.filterbar.BarcodeResultActivity;
import com.lorvoro.lib.shop.view.CustomViewfinderView;
import com.lorvoro.usage.AnalyticsManager;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import app.shop2.SearchAnalytics;
import analytics.SearchResultEntry;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import com.google.zxing.ResultPoint;
import app.resources4.DimensionIds;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.Size;
import app.cursor.SearchParams;
import app.cloud2.DialogHelper;
import app.cloud2.FailureResult;
import app.cloud.tasks.BarcodeSearchTask;

import java.util.List;

public class BarcodeCaptureActivity extends BaseActivity implements BnCloudRequestClient.ServiceListener {

    private CompoundBarcodeView compoundBarcodeView;
    private CustomViewfinderView viewfinderView;
    private FrameLayout statusFrame;
    private TextView statusView;
    private FrameLayout closeButtonArea;
    private BarcodeView barcodeView;
    /**
     * Empty means any code is accepted. It is reset in onResume and on dialog cancel so the same
     * code can be searched again.
     */
    private String lastScannedText = "";
    private BnCloudRequestClient cloudService;
    /**
     * Only the latest code read before the connection is kept, because later reads overwrite it.
     */
    private String pendingQuery;
    /**
     * At most one search is live, because startSearch cancels the current one first.
     */
    private SearchTask searchTask;
    private LoadingDialog progressDialog;
    private SearchAnalytics productRecorder;

    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // The analytics flag is set for every decode, including duplicates that are then
            // ignored.
            AnalyticsManager.getSearchData().mBarCodeSearch = "Yes";
            if (result.getText() == null || result.getText().equals(lastScannedText)) {
                // Prevent duplicate scans
                return;
            }
            Log.d("BarcodeCaptureActivity", "result.getText() = " + result.getText());
            lastScannedText = result.getText();
            if (cloudService != null) {
                startSearch(result.getText());
            } else {
                pendingQuery = result.getText();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * The reference is not cleared here, unlike in cancelSearch, so a later call dismisses the
     * same dialog again.
     */
    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    // action onClick button.
    private void onCloseClick(View v) {
        finish();
    }

    // action onCancel button.
    private void onCancelClick(DialogInterface dialog, int which) {
        // Clearing lastScannedText lets the next read of the same code start a fresh search.
        cancelSearch();
        lastScannedText = "";
    }

    // set the scan frame size and place the status area at the bottom
    private void updateScanSize() {
        // The framing rectangle is a square of this dimension, and the status frame takes the
        // bottom strip of height dBottom. This method runs on create and on every configuration
        // change, so both follow the current resources.
        int size = getResources().getDimensionPixelSize(DimensionIds.barcode_scanner_size);
        Size scanSize = new Size(size, size);
        int dBottom = getResources().getDimensionPixelSize(DimensionIds.barcode_scanner_bottom_space);
        RelativeLayout.LayoutParams statusLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, dBottom);
        statusLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        statusFrame.setLayoutParams(statusLayoutParams);
        barcodeView.setFramingRectSize(scanSize);
    }

    private void showCancelDialog() {
        // Skips showing a dialog once the activity is destroyed, since the dialog needs a live
        // window.
        if (isDestroyed()) {
            return;
        }
        String btnCaption = getString(StringResources.button_cancel);
        // Replaces any existing dialog so only one progress dialog is ever visible.
        dismissDialog();
        progressDialog = DialogHelper.createWorkingDialog(this);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, btnCaption, (dialog, which) ->
                BarcodeCaptureActivity.this.onCancelClick(dialog, which));
        progressDialog.show();
    }

    private void startSearch(String query) {
        // The keyword gets a prefix, so a read of "12345" searches "barcode_12345". The callers
        // only reach this once cloudService is set.
        cancelSearch();
        SearchParams search = new SearchParams(SearchParams.SearchType.Search);
        search.setKeyword("barcode_" + query);
        searchTask = new SearchTask(getContentResolver(), cloudService, search);
        searchTask.execute();
    }

    // cancel search and hide LoadingDialog.
    private void cancelSearch() {
        if (searchTask != null) {
            // Cancelling with interruption makes isCancelled true, so onError and onResults return
            // without launching a screen.
            searchTask.cancel(true);
            searchTask = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // set show text according to the device mode
    private void updateStatusText() {
        // The status text is refreshed on configuration changes and whenever the multi-window mode
        // toggles.
        int statusTextId = DeviceUtils.isInMultiWindow(this)
                ? StringResources.barcode_scanner_multiwindow
                : StringResources.barcode_scanner_prompt;
        statusView.setText(statusTextId);
    }

    protected void submitPendingQuery() {
        if (pendingQuery != null) {
            // The pending query is cleared after starting so it is submitted once.
            startSearch(pendingQuery);
            pendingQuery = null;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScanSize();
        updateStatusText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is locked before super.onCreate and layout inflation on portrait-only
        // devices.
        if (DeviceUtils.isPortraitOnly(this)) {
            IntentUtils.setScreenOrientation(this, 1);
        }
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_custom_barcode_scanner);

        try {
            // The connection result arrives through onServiceConnectedBnCloudRequestSvc. A failure
            // here closes the screen, because no search can run without cloudService.
            BnCloudRequestClient.connect(this, this);
        } catch (BnCloudServiceException e) {
            e.printStackTrace();
            finish();
        }

        closeButtonArea = (FrameLayout) findViewById(ViewIds.close_button_area);
        closeButtonArea.setOnClickListener(v -> BarcodeCaptureActivity.this.onCloseClick(v));
        barcodeView = (BarcodeView) findViewById(ViewIds.zxing_barcode_surface);
        viewfinderView = (CustomViewfinderView) findViewById(ViewIds.zxing_viewfinder_view);
        statusFrame = (FrameLayout) findViewById(ViewIds.zxing_status_framelayout);
        statusView = (TextView) findViewById(ViewIds.zxing_status_view);

        compoundBarcodeView = (CompoundBarcodeView) findViewById(ViewIds.zxing_barcode_scanner);
        compoundBarcodeView.initializeFromIntent(getIntent());
        // Continuous decoding calls barcodeCallback for every read, and duplicates are filtered
        // inside the callback.
        compoundBarcodeView.decodeContinuous(barcodeCallback);
        updateScanSize();
        productRecorder = new SearchAnalytics();
        // Only mode changes matter here, to swap the prompt. Size and zone changes are ignored.
        addStateChangeListener(new SMultiWindowActivity.StateChangeListener() {
            @Override
            public void onModeChanged(boolean isMultiWindow) {
                updateStatusText();
            }

            @Override
            public void onSizeChanged(Rect rect) {

            }

            @Override
            public void onZoneChanged(int i) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The search and its dialog are cancelled before the cloud client is released. A release
        // failure is only logged, and the finally block still drops the reference.
        cancelSearch();
        productRecorder = null;
        super.onDestroy();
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

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the camera and hides the dialog, but a running search continues and can
        // still launch a result screen.
        compoundBarcodeView.pause();
        dismissDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        compoundBarcodeView.resume();
        // Clears the duplicate guard so a code scanned before leaving, for example before a result
        // screen, can be scanned again.
        lastScannedText = "";
    }

    /**
     * Search bound to this activity. onPreExecute starts the analytics timer and shows the cancel
     * dialog, and the base task later calls onResults or onError, both of which do nothing once
     * cancelled.
     */
    private class SearchTask extends BarcodeSearchTask {

        protected SearchTask(ContentResolver resolver, BnCloudRequestClient client, SearchParams params) {
            super(resolver, client, params);
        }

        @Override
        protected void onPreExecute() {
            AnalyticsManager.getSearchData().startSearchCompletedTimer();
            showCancelDialog();
        }

        // launch BarcodeEmptyResultActivity
        private void launchEmptyResult() {
            Intent intent = new Intent();
            intent.setClass(BarcodeCaptureActivity.this, BarcodeEmptyResultActivity.class);
            startActivity(intent);
        }

        // launch BarcodeResultActivity
        private void launchResultList() {
            Intent intent = new Intent();
            intent.setClass(BarcodeCaptureActivity.this, BarcodeResultActivity.class);
            // The keyword passed on includes the "barcode_" prefix added in startSearch.
            intent.putExtra("user_query", query.getKeyword());
            startActivity(intent);
        }

        @Override
        protected void onError(FailureResult failureResult) {

            // A failed search that was not cancelled opens the result list with the same keyword.
            if (isCancelled()) {
                return;
            }

            // on a search error, launch BarcodeResultActivity
            launchResultList();


        }

        @Override
        protected void onResults(Cursor products) {

            if (isCancelled()) {
                return;
            }

            AnalyticsManager.getSearchData().stopSearchCompletedTimer();
            // moveToFirst is false for an empty cursor, so a null or empty result goes to the else
            // branch. A count of 1 opens the details, and a count above 1 opens the list.
            if (products != null && products.moveToFirst()) {
                AnalyticsManager.getSearchData().mTotalResultCount = products.getCount();
                if (products.getCount() == 1) {
                    AnalyticsManager.getSearchData().mAction = "Audiobooks";
                    // With one row the cursor sits at position 0. The product's path is stored as
                    // a shortcut query, used in the details deep link, and reported with result
                    // index 0.
                    ProductModel product = ProductUtils.getCachedProduct(products, products.getPosition());
                    String productPath = product.getPath();
                    SearchConfig currentSearchConfig = SearchConfig.getInstance(BarcodeCaptureActivity.this);
                    currentSearchConfig.getShortcutRepository().recordQuery(productPath);
                    String deepLinkUrl = "http://www.bookstore.example/app/store/product/" + productPath + "/details";
                    // launch product details directly
                    CommonLaunchUtils.handleDeepLinkSimple(BarcodeCaptureActivity.this, deepLinkUrl);
                    productRecorder.reportSearch(
                            new SearchResultEntry(0, String.valueOf(product.getFormat()), product.getPath(), product.getBrand(),
                                    product.getTitle(), product.getFullTitle(), product.getPublisherId(), product.getDownloadEan()),
                            query.getKeyword(), query.getCloudListId(), query.getSortOrder().toString(),
                            query.getProductType());
                } else if (products.getCount() > 1) {
                    launchResultList();
                }
            } else {
                // No results are reported as an empty entry with the query's details, and then the
                // empty-result screen opens.
                productRecorder.reportSearch(new SearchResultEntry(), query.getKeyword(), query.getCloudListId(),
                        query.getSortOrder().toString(), query.getProductType());
                launchEmptyResult();
            }
        }

        @Override
        protected void onRemoteDone() {
        }


    }

    @Override
    public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient client) {
        // Once connected, the client is stored and any code read before the connection is
        // searched.
        cloudService = client;
        submitPendingQuery();
    }

    @Override
    public void onServiceDisconnectedBnCloudRequestSvc() {

    }
}
