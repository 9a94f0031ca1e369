/*
 * Hosts a WebView page where a signed-in user redeems an access code, then follows the redeemed
 * book through library sync and download and can open it in the reader. The page reports back
 * through a JavaScript bridge: a redeem-success message records the book's EAN and starts a
 * library sync, and a read-now message records the EAN to open. A broadcast receiver feeds sync,
 * progress, failure and completion events into handlers that compare each EAN with the recorded
 * ones before touching the progress views. Dialog dismiss listeners decide where the flow goes
 * after an error: finish the sub-flow, pop the parent's back stack, or open the library.
 */
package com.lorvoro.app.oobe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.cloud.CloudUtils;
import app.cloud2.CloudErrorCode;
import app.cloud2.DialogHelper;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.support.FileUtils2;
import app.support.LocaleUtil;
import app.webviewer.NetworkRetryFragment;
import com.bn.gpb.account.GpbAccount;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.app.profiles.LayoutModeDetector;
import com.lorvoro.view.SubActionBar;
import debug.DebugConfig;
import style.NookStyle;

import java.io.FileNotFoundException;

public class SRedeemAccessCodeManage extends NetworkRetryFragment {

    /**
     * Read once when the class loads; it only gates the debug log lines.
     */
    protected static final boolean debugLogging = DebugConfig.enabled;

    /**
     * The three view fields below are set by bindViews and cleared in onDestroyView, but the
     * receiver stays registered until onDestroy, so broadcast handlers treat a null
     * downloadProgress as "no view" and return early.
     */
    private LinearLayout downloadingView;

    private TextView syncView;

    private ProgressBar downloadProgress;

    /**
     * Built fresh in onViewCreated with the four sync and download actions the receiver handles.
     */
    private IntentFilter filter;

    /**
     * Kept to one registered instance: onViewCreated unregisters the previous one before
     * registering a new one, and onDestroy unregisters the last.
     */
    private BroadcastReceiver receiver;

    /**
     * Scoped to the host activity through ViewModelProviders.of(getActivity()); it is only set up
     * when the fragment has no URI.
     */
    private PaymentUrlViewModel viewModel;

    /**
     * Either the fragment URI or the target URL from the payment-URL response; the user token is
     * cut from it.
     */
    private String targetUrl;

    // EAN of the redeemed book, returned from JS bridge
    private String redeemedEan;

    // EAN of the book to read, returned from JS bridge
    private String readNowEan;

    // EAN of the redeemed book that has been downloaded
    private String downloadedEan;

    /**
     * Progress broadcasts arrive for any download; only those for the redeemed EAN move the bar.
     * Once completion or failure has set downloadedEan to the same EAN, later updates are dropped,
     * so a late 90% broadcast cannot reshow a bar that was just hidden.
     */
    private void updateProgress(String ean, int percent) {
        if (downloadProgress == null) {
            return;
        }
        if (!TextUtils.isEmpty(ean) && ean.equals(redeemedEan)) {
            if (debugLogging) {
                Log.d("SRedeemAccessCodeManage", "updateProgress EAN: " + ean + ", progress: " + percent
                                + ", downloaded: " + downloadedEan);
            }
            if (ean.equals(downloadedEan)) return; // progress update lagging behind
            // The container becomes visible on the first progress update for the redeemed book,
            // not when the sync starts.
            downloadingView.setVisibility(View.VISIBLE);
            downloadProgress.setProgress(percent);
        }
    }

    /**
     * Runs on the first load and again from retryLoad, so it clears the read-now choice and
     * rebinds views before building the URL.
     */
    private void loadRedeemPage() {
        readNowEan = null;
        bindViews();
        // Example: a targetUrl ending in "?token=abc" gives user_token=abc; a URL without the
        // marker gives an empty token.
        String userToken = extractUserToken(targetUrl);
        LocaleUtil.getAppLocale();
        String redeemUrl = "https://www.qa.bookstore.example/redeemcode";

       // The QA social configuration keeps the QA host; every other configuration switches to the
       // production host.
       if (!LaunchUtils.isQaSocialConfiguration(getActivity())){
           redeemUrl = "https://www.bookstore.example/redeemcode";

       }

        // client_model comes from DeviceManager; access_code is sent with no value and the locale
        // is fixed.
        String url = redeemUrl + "?user_token=" + userToken + "&client_model=" + getDeviceModel() + "&client_version=1.0" + "&access_code=" + "&locale=" + "en_US" + "&disable_placeholder=true";
        loadUrl(url);
    }

    /**
     * Completion is handled 500 ms after the broadcast; handleDownloadComplete checks again that
     * the activity is alive, because the fragment may be gone by then.
     */
    private void scheduleDownloadComplete(final String ean) {
        if (downloadProgress == null) {
            return;
        }
        // A Handler built without arguments posts to the looper of the thread that calls this
        // method.
        Handler handler = new Handler();
        handler.postDelayed(
                        () -> { handleDownloadComplete(ean); },
                        500 /* ms */
        );
    }

    private void handleDownloadFailed(String ean) {
        if (downloadProgress == null) {
            return;
        }
        // A failure is reported only for the book redeemed on this page. Failures of other
        // books leave the bar as it is.
        if (!TextUtils.isEmpty(ean) && ean.equals(redeemedEan)) {
            downloadingView.setVisibility(View.GONE);
            // Marking the EAN done makes updateProgress ignore any progress broadcast that arrives
            // after the failure.
            downloadedEan = ean; // progress done, failed or completed
            // Dismissing this dialog opens the library, which also closes the sub-flow.
            DialogHelper.showGenericError(
                            getActivity(),
                            getActivity().getString(StringResources.error__redeem_access_code__something_went_wrong),
                            libraryListener
            );
        }
    }

    /**
     * Exits after success, after opening the library, and after closing dialogs all go through
     * this call.
     */
    private void closeSubFlow() {
        OobeUtils.hideKeyboardAndFinish(getActivity());
    }

    private int getLayoutId2() {
        return LayoutRes2.s_redeem_access_code;
    }

    private String getDeviceModel() {
        return DeviceManager.getModel(getActivity().getApplicationContext());
    }

    /**
     * Returns everything after the first "?ean=", so "action/read_now?ean=42" gives "42"; any
     * parameters after it stay in the result. A null or empty message, or one without the marker,
     * gives "".
     */
    private String extractEanFromUrl(String message) {
        String result = "";
        if (TextUtils.isEmpty(message)) {
            return result;
        }
        int eanIndex = message.indexOf("?ean=");
        if (eanIndex >= 0) {
            String EAN_PREFIX = "?ean=";
            result = message.substring(eanIndex + EAN_PREFIX.length());
        }
        return result;
    }

    private String extractUserToken(String message) {
        String result = "";
        if (TextUtils.isEmpty(message)) {
            return result;
        }
        int tokenIndex = message.indexOf("?token=");
        if (tokenIndex > 0) {
            String TOKEN_PREFIX = "?token=";
            result = message.substring(tokenIndex + TOKEN_PREFIX.length(), message.length());
        }
        return result;
    }

    /**
     * The library is started through an implicit intent action, then the sub-flow closes.
     */
    private void openLibrary() {
        // Launch Library
        Intent intent = new Intent();
        intent.setAction("com.encore.intent.action.library");
        startActivity(intent);

        // Close all the WebView activity and it's sub-flow
        closeSubFlow();
    }

    /**
     * Pops one entry from the parent fragment's child back stack; does nothing without a parent or
     * with an empty stack.
     */
    private void popChildFragment() {
        if (getParentFragment() != null && getParentFragment().getChildFragmentManager() != null) {
            if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                getParentFragment().getChildFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Opens an error-dialog activity for the view model's last cloud error, passing the code both
     * parsed as an int and as the original string. Request code 50 is matched in onActivityResult,
     * which reloads when the network is back.
     */
    private void startProductActivity() {
        CloudErrorCode errorCode = viewModel.getLastResponse();
        Intent intent = LaunchUtils.createErrorDialogIntent(
                        null, null, Integer.parseInt(errorCode.getErrorCode()), errorCode.getErrorCode(), null);
        startActivityForResult(intent, 50);
    }

    /**
     * Maps load states to UI: LOADING and DONE toggle the activity's progress bar,
     * NETWORK_RECONNECT opens the error dialog activity, NETWORK_ERROR shows the load-error
     * dialog; other values, null included, are ignored. Tying the observer to the view lifecycle
     * stops callbacks once the view is destroyed.
     */
    private void observeLoadState() {
        viewModel.getState().observe(getViewLifecycleOwner(), new Observer<CloudRequestViewModel.LoadState>() {
            @Override
            public void onChanged(@Nullable CloudRequestViewModel.LoadState loadState) {
                if (loadState == CloudRequestViewModel.LoadState.LOADING) {
                    getPlaceholderView().setVisibility(View.VISIBLE);
                } else if (loadState == CloudRequestViewModel.LoadState.DONE) {
                    getPlaceholderView().setVisibility(View.GONE);
                } else if (loadState == CloudRequestViewModel.LoadState.NETWORK_RECONNECT) {
                    startProductActivity();
                } else if (loadState == CloudRequestViewModel.LoadState.NETWORK_ERROR) {
                    onLoadError();
                }
            }
        });
    }

    /**
     * The response's target URL replaces targetUrl and the page is rebuilt from it; this is how
     * the no-URI path reaches loadRedeemPage.
     */
    private void handlePaymentUrl(GpbAccount.PaymentUrlResponseV1 response) {
        targetUrl = response.getTargetUrl();
        loadRedeemPage();
    }

    private void observePaymentUrl() {
        viewModel.getPaymentUrlLiveData().observe(getViewLifecycleOwner(), new Observer<GpbAccount.PaymentUrlResponseV1>() {
            @Override
            public void onChanged(@Nullable GpbAccount.PaymentUrlResponseV1 response) {
                handlePaymentUrl(response);
            }
        });
    }

    /**
     * Activity-scoped, so the view model and its data outlive this fragment's view, while both
     * observers attach to the view lifecycle.
     */
    private void initViewModel() {
        viewModel = ViewModelProviders.of(getActivity()).get(PaymentUrlViewModel.class);
        observePaymentUrl();
        observeLoadState();
    }

    /**
     * Returns without binding before a view exists or after it is destroyed, leaving the fields
     * null for the broadcast handlers to check.
     */
    private void bindViews() {
        View view = getView();
        if (view == null) {
            return;
        }
        // syncing and downloading progress bar
        downloadProgress = view.findViewById(ViewIds.download_progress);
        downloadingView = view.findViewById(ViewIds.downloading_view);
        syncView = view.findViewById(ViewIds.sync_view);
    }

    /**
     * Title and message are string resource ids resolved through the activity; a null listener
     * leaves the user on the page when the dialog closes.
     */
    private void showErrorDialog(int title, int message, DialogInterface.OnDismissListener listener) {
        DialogHelper.showTitledMessage(
                        getActivity(),
                        getActivity().getString(title),
                        getActivity().getString(message),
                        listener
        );
    }

    /**
     * Bridge calls arrive off the main thread, and startDownload touches views and dialogs, so it
     * is posted to the UI thread.
     */
    private void startDownloadOnUiThread(final String ean) {
        getActivity().runOnUiThread(() -> startDownload(ean));
    }

    /**
     * A book in a collection is opened with its path as the collection EAN; a standalone book
     * passes null.
     */
    private void downloadProduct(ProductModel product) {
        String filePath = product.getLocalFilePath();
        String collectionEan = product.isInCollection() ? product.getPath() : null;
        openDownloadedFile(collectionEan, filePath);
    }

    /**
     * On success the reader starts and the sub-flow closes. A missing file becomes a
     * FileNotFoundException whose message is the path and lands in the general Exception branch;
     * the dialog title is the path, or a generic title when the path is empty, and dismissing it
     * opens the library.
     */
    private void openDownloadedFile(String collectionEan, String filePath) {
        try {
            if (!FileUtils2.fileExists(filePath)) {
                throw new FileNotFoundException(filePath);
            }
            ReaderUtils.launchReaderSimple(getActivity(), collectionEan, filePath);
        } catch (UnsupportedOperationException e) {
            // the sub-flow stays open; the dialog's dismiss listener leaves it
            DialogHelper.showTitledMessage(
                            getActivity(),
                            TextUtils.isEmpty(filePath) ? getString(StringResources.title_e_generic) : filePath,
                            getString(StringResources.error__redeem_access_code__format_unsupported_message),
                            libraryListener
            );
            return;
        } catch (Exception e) {
            DialogHelper.showTitledMessage(
                            getActivity(),
                            TextUtils.isEmpty(filePath) ? getString(StringResources.title_e_generic) : filePath,
                            e.getMessage(),
                            libraryListener
            );
            return;
        } catch (Error e) {
            closeSubFlow();
            throw e;
        }
        closeSubFlow();
    }


    /**
     * Get product by redeem EAN, start download if product not downloaded.
     * <p/>
     * This method has to run on UI thread.
     * @param ean EAN of the product
     */
    private void startDownload(String ean) {
        // A null product means the library does not hold the book yet, so a library sync is
        // requested; its completion reaches handleSyncComplete, which looks up redeemedEan rather
        // than this EAN.
        ProductModel product = ProductUtils.getProductByEan(getActivity().getApplicationContext(), ean);
        if (product != null) {
            try {
                // With no dismiss listener, the user stays on the page after this dialog.
                if (!product.isEntitled()) {
                    showErrorDialog(StringResources.error__redeem_access_code__unable_to_download,
                                    StringResources.error__redeem_access_code__format_unsupported_message, null);
                    return;
                }
                if (product.isDownloadingOrPaused()) {
                    // handleDownloadComplete opens the book once the running download finishes.
                } else if (FileUtils2.fileExists(product.getLocalFilePath())) {
                    downloadProduct(product);
                } else {
                    // Otherwise the product's own sync starts the download, which progress and
                    // completion broadcasts report later.
                    CloudUtils.syncProductType(
                                    getActivity().getApplicationContext(), product.getPath(), product.getFormat());
                }
            } catch (Exception e) {
                Log.e("SRedeemAccessCodeManage", "startDownload invalid product: " + e.getMessage());
            } finally {
                // activate runs on every path here, including the early return for a product
                // without entitlement and after an exception.
                product.activate();
            }
        } else {
            CloudUtils.syncLibrary(getActivity().getApplicationContext());
        }
    }

    /**
     * Only the redeemed EAN hides the bar and is marked done, and the book opens only if read now
     * was also pressed for it. Example: redeemedEan and readNowEan both "42" with the file
     * present: the reader opens, and the return inside finally skips the dialog. If the product is
     * null, the file is missing or an exception is thrown, the generic error dialog appears and
     * leads to the library.
     */
    private void handleDownloadComplete(String ean) {
        if (debugLogging) {
            Log.d("SRedeemAccessCodeManage",
                            "downloadComplete: EAN " + ean + ", redeemEan " + redeemedEan);
        }
        // The delayed call can arrive after the fragment is detached, when getActivity() is null,
        // or while the activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (!TextUtils.isEmpty(ean) && ean.equals(redeemedEan)) {
            downloadingView.setVisibility(View.GONE);
            downloadedEan = ean; // progress done, downloaded or failed

            if (ean.equals(readNowEan)) {
                boolean downloadingFailed = true;
                ProductModel product = ProductUtils.getProductByEan(getActivity().getApplicationContext(), ean);
                try {
                    if (product != null) {
                        String filePath = product.getLocalFilePath();
                        if (FileUtils2.fileExists(filePath)) {
                            downloadProduct(product);
                            downloadingFailed = false;
                        }
                    }
                } catch (Exception e) {
                    // reported by the error dialog below
                } finally {
                    if (product != null) {
                        product.activate();
                    }
                    // Returning inside finally ends the method only on success; every other case
                    // falls through to the dialog.
                    if (!downloadingFailed) {
                        return;
                    }
                }
                showErrorDialog(
                                StringResources.title_e_generic,
                                StringResources.error__redeem_access_code__something_went_wrong,
                                libraryListener
                );
            }
        }
    }

    /**
     * Sync events arrive for any sync; processing continues only while a redeemed EAN is pending
     * and the views exist.
     */
    private void runSyncComplete() {
        if (downloadProgress == null || TextUtils.isEmpty(redeemedEan)) {
            return;
        }
        getActivity().runOnUiThread(this::handleSyncComplete);
    }

    /**
     * Get product by redeem EAN, start download if product not downloaded.
     * <p/>
     * This method has to run on UI thread.
     */
    private void handleSyncComplete() {
        // Same lookup as startDownload, keyed on redeemedEan. While the product is missing another
        // library sync is requested, and the next status-0 sync event runs this again. Once it is
        // found, the sync notice is hidden and the download starts unless it is already running or
        // the file exists.
        ProductModel product = ProductUtils.getProductByEan(getActivity().getApplicationContext(), redeemedEan);
        if (product != null) {
            syncView.setVisibility(View.GONE);
            try {
                if (!product.isEntitled()) {
                    showErrorDialog(StringResources.error__redeem_access_code__unable_to_download,
                                    StringResources.error__redeem_access_code__format_unsupported_message, null);
                    return;
                }
                if (!product.isDownloadingOrPaused() && !FileUtils2.fileExists(product.getLocalFilePath())) {
                    CloudUtils.syncProductType(getActivity().getApplicationContext(), product.getPath(), product.getFormat());
                }
            } catch (Exception e) {
                Log.e("SRedeemAccessCodeManage", "syncComplete invalid product: " + e.getMessage());
            } finally {
                // activate runs on every path, including the early return for a product without
                // entitlement.
                product.activate();
            }
        } else {
            CloudUtils.syncLibrary(getActivity().getApplicationContext());
        }
    }

    /**
     * Three dismiss listeners choose where an error dialog leads: closing the sub-flow, popping
     * the parent's child back stack, or opening the library.
     */
    private DialogInterface.OnDismissListener closeDialogListener = di -> handleCloseDialog(di);

    private DialogInterface.OnDismissListener backStackListener = di -> handleBackStackDialog(di);

    private DialogInterface.OnDismissListener libraryListener = di -> handleLibraryDialog(di);

    private void handleCloseDialog(DialogInterface dialogInterface) {
        closeSubFlow();
    }

    private void handleBackStackDialog(DialogInterface dialogInterface) {
        popChildFragment();
    }

    private void handleLibraryDialog(DialogInterface dialogInterface) {
        openLibrary();
    }

    /**
     * Wired to the sub action bar's back button on tablets.
     */
    private void onBackButtonClicked(View v) {
        getActivity().onBackPressed();
    }

    @Override
    protected void addJsInterface(WebView webView) {
        webView.addJavascriptInterface(new NookJsBridge(), "Nook2Android");
    }

    @Override
    protected void installTouchFocus() {
        // On press and release the WebView takes focus if it lacks it. On every touch event,
        // whatever the action, JavaScript also strips the modal and overlay classes from the page
        // body; returning false leaves the event to the WebView.
        getWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;

                }
                getWebView()
                                .loadUrl("javascript:$('body').removeClass(\"modal-display\").removeClass(\"overlay-loading\").removeClass(\"overlay-display\")");
                return false;    // let event continue to process
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // With a URI the layout id is returned, without one 0, while onCreateView inflates the
        // same layout in both cases.
        return hasUri() ? getLayoutId2() : 0;
    }

    @Override
    protected View getPlaceholderView() {
        // The placeholder is the activity's progress bar, not a view inside this fragment, and is
        // null when detached.
        return getActivity() != null ? getActivity().findViewById(ViewIds.progress_bar) : null;
    }

    @Override
    protected void onPageLoadStarted() {
        super.onPageLoadStarted();
        if (getPlaceholderView() != null) {
            getPlaceholderView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A tablet is recognized by a visible detail container. On phones the title goes to the
        // activity's action bar and the sub action bar is hidden; on tablets the sub action bar
        // shows the title and its back button calls the activity's back handling.
        boolean isTablet = LayoutModeDetector.isDetailContainerVisible(getView());
        SubActionBar actionBar = getView().findViewById(ViewIds.sub_actionbar);
        if (!isTablet) {
            NookStyle.setTitleText((AppCompatActivity) getActivity(), getString(StringResources.redeem_access_code_title));
            // hide title bar
            actionBar.setVisibility(View.GONE);
            return;
        }
        actionBar.setSubActionBarTitle(getString(StringResources.redeem_access_code_title));
        actionBar.setBackButtonAction(view -> onBackButtonClicked(view));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 50 is the request code used by startProductActivity; loading restarts only when a
        // network connection is reported on return.
        if (requestCode == 50 && NookSystemUtils.isNetworkConnected()) {
            viewModel.startLoading();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the activity's inflater and not attached to the container.
        return getActivity().getLayoutInflater().inflate(getLayoutId2(), container, false);
    }

    @Override
    public void onDestroy() {
        // The receiver is registered against the activity, so it is removed here rather than in
        // onDestroyView; between the two, broadcasts can arrive while the views are null.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled views tell the broadcast handlers that no view exists.
        syncView = null;
        downloadProgress = null;
        downloadingView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled here; other items go to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        closeSubFlow();
        getActivity().onBackPressed();
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a URI the view model fetches the target URL and its observer loads the page;
        // with one, the URI itself is the target URL.
        if (!hasUri()) {
            initViewModel();
        } else {
            targetUrl = getUri();
            loadRedeemPage();
        }

        // Unregistering an earlier receiver first keeps a recreated view from leaving two
        // registered.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new DownloadReceiver();
        filter = new IntentFilter();
        filter.addAction("com.bn.nook.intent.action.sync.event");
        filter.addAction("com.bn.nook.download.broadcast_progress");
        filter.addAction("com.bn.nook.download.FAILED_DOWNLOAD");
        filter.addAction("com.bn.nook.download.DOWNLOAD_COMPLETED");

        IntentUtils.registerReceiver(getActivity(), receiver, filter);
    }

    // object injected into the page as "Nook2Android"
    public class NookJsBridge  {

        /**
         * Both error dialogs close the sub-flow when dismissed.
         */
        private void showLoginFailed() {
            showErrorDialog(
                            StringResources.title_e_generic,
                            StringResources.error__redeem_access_code__cannot_connect_to_page,
                            closeDialogListener
            );
        }

        private void showSessionTimeout() {
            showErrorDialog(
                            StringResources.title_e_generic,
                            StringResources.error__redeem_access_code__request_timed_out,
                            closeDialogListener
            );
        }

        /**
         * Matched by substring in a fixed order, first match winning: login failure, session
         * timeout, redeem success, read now, back to library; anything else is ignored. This runs
         * on a WebView background thread, so view and dialog work is posted to the UI thread.
         * Example: "action/redeem_success?ean=42" sets redeemedEan to "42", requests a library
         * sync and shows the sync notice.
         */
        @JavascriptInterface
        public void callFunction(String message) {
            if (debugLogging) {
                Log.d("SRedeemAccessCodeManage", "JSInterface callFunction " + message);
            }
            if (TextUtils.isEmpty(message)) {
                return;
            }
            if (message.contains("error/login_failed")) {
                getActivity().runOnUiThread(
                                () -> showLoginFailed()
                );
                return;
            }
            if (message.contains("error/session_timeout")) {
                getActivity().runOnUiThread(
                                () -> showSessionTimeout()
                );
                return;
            }
            if (message.contains("action/redeem_success")) {
                // Set off the UI thread and read by the receiver handlers; an empty extraction
                // makes every EAN comparison fail.
                redeemedEan = extractEanFromUrl(message);
                CloudUtils.syncLibrary(getActivity().getApplicationContext());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        syncView.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }
            if (message.contains("action/read_now")) {
                // If the download is already running, handleDownloadComplete opens the book once
                // it finishes.
                readNowEan = extractEanFromUrl(message);
                // An empty EAN is stored but starts nothing.
                if (!TextUtils.isEmpty(readNowEan)) {
                    startDownloadOnUiThread(readNowEan);
                }
                return;
            }
            if (message.contains("action/back_to_library")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openLibrary();
                    }
                });
            }

        }
    }

    /**
     * Routes four broadcast actions to the handlers, which filter by EAN and by whether the views
     * exist.
     */
    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (debugLogging) {
                Log.d("SRedeemAccessCodeManage", "onReceive action: " + action);
            }
            if ("com.bn.nook.intent.action.sync.event".equals(action)) {
                // A missing status extra counts as 0, which is treated as a completed sync.
                int syncStatus = intent.getIntExtra("com.bn.intent.extra.sync.event.status", 0);
                if (syncStatus == 0) {
                    runSyncComplete();
                }
                return;
            }
            if ("com.bn.nook.download.broadcast_progress".equals(action)) {
                String ean = intent.getStringExtra("com.bn.nook.download.downloading_ean");
                // A missing percent extra counts as 0.
                int percent = intent.getIntExtra("com.bn.nook.download.downloading_percent", 0);
                updateProgress(ean, percent);
                return;
            }
            if ("com.bn.nook.download.FAILED_DOWNLOAD".equals(action)) {
                String ean = intent.getStringExtra("com.bn.nook.download.FAILED_EAN");
                handleDownloadFailed(ean);
                return;
            }
            if ("com.bn.nook.download.DOWNLOAD_COMPLETED".equals(action)) {
                String ean = intent.getStringExtra("com.bn.nook.download.downloaded_ean");
                // Completion is handled after the 500 ms delay, not at once.
                scheduleDownloadComplete(ean);
                return;
            }
        }
    }

    /**
     * Each finished load resets the read-now and downloaded EANs and clears WebView history, so
     * back navigation cannot reach earlier pages. redeemedEan survives only on a URL containing
     * "thank_you?ean=", as after a redeem; any other page drops it, so broadcasts for that book
     * are ignored from then on.
     */
    @Override
    protected void onPageLoaded(String url) {
        super.onPageLoaded(url);
        if (getPlaceholderView() != null) {
            getPlaceholderView().setVisibility(View.GONE);
        }
        if (getWebView() != null) {
            getWebView().clearHistory();
        }
        readNowEan = null;
        downloadedEan = null;

        if (!url.contains("thank_you?ean=")) {
            redeemedEan = null;
        }
    }

    public void refreshIfIdle() {
        // A null state also counts as idle and starts a load.
        if (viewModel.getState().getValue() != CloudRequestViewModel.LoadState.LOADING) {
            viewModel.startLoading();
        }
    }

    @Override
    protected void onLoadError() {
        // Dismissing this dialog pops the parent's child back stack.
        DialogHelper.showGenericError(
                        getActivity(),
                        getActivity().getString(StringResources.error__redeem_access_code__cannot_open_page),
                        backStackListener
        );
    }

    @Override
    protected void retryLoad() {
        // Rebuilds the URL from the stored targetUrl.
        loadRedeemPage();
    }
}
