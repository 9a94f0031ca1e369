/*
 * Runs the product details screen, which shows a page fragment for one EAN and, when the product
 * is rentable and has a linked counterpart, can switch between a book page and an audiobook page.
 * Launch data goes from continuePurchase, through an optional credit subscription lookup that is
 * cached or fetched, into handleIntent. handleIntent takes the EAN from the extras or from a
 * detail link and adds the first page fragment, or finishes the screen when it finds none. Each
 * call to setProductDetails then moves switchTab's small state machine one step. A shared list of
 * paused instances lets the screen that resumes remove the page fragments of the others.
 */
package com.lorvoro.lib.shop.productdetails;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.cloud2.FailureResult;
import app.credit.CreditSubscriptionCommand;
import app.credit.PurchaseCreditSubscriptionCommand;
import debug.DebugConfig;
import entitlement.ProductUris;
import app.home2.DefaultTarget;
import pdp.PdpSession;
import app.shop.product.AbstractGetProductTask;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import app.reader.ReadingProgress;
import app.resources4.ColorRes;
import app.resources4.DimensionIds;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import style.NookStyle;
import app.support.SubscriptionDetails;
import app.support.SubscriptionUtil;
import app.library.recent.TaskCallback;

import com.bn.gpb.account.GpbAccount;
import com.bn.gpb.account.GpbPurchase;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.ActivityUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.InStoreUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.PreferenceStore;
import com.bn.nook.util.ReaderUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.settings.AudiobookSubscriptionDialogActivity;
import com.lorvoro.lib.shop.ShopCloudRequestActivity;
import com.lorvoro.lib.shop.ShopCommonActivity;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.view.BottomBarLayout;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import java.io.File;
import java.util.List;

/**
 * Hosts the page fragments and receives the credit subscription fetch results, the subscription
 * purchase results and archive task results.
 */
public class LcdProductDetailsActivity extends ShopCloudRequestActivity
                                   implements ProductDetailsPagerFragment.ProductDetailsHost,
                                   CreditSubscriptionCommand.RequestCallback,
                                   PurchaseCreditSubscriptionCommand.PurchaseCreditSubscriptionListener,
                                   TaskCallback {

    /**
     * Tab states for switchTab; TAB_BOOK and TAB_AUDIOBOOK are also the only values showTab acts
     * on, and TAB_FINISH stops further automatic switching.
     */
    private final static int TAB_BOOK = 0;
    private final static int TAB_AUDIOBOOK = 1;
    private final static int TAB_FINISH = 2;

    /**
     * Kept so showNotSupportedDialog can skip building a second dialog while one is still showing.
     */
    private NookAlertDialog dialog;
    /**
     * Null until setProductDetails runs; the tab click handlers and switchTab dereference it
     * without a null check, so they must run after a product has loaded.
     */
    protected ProductModel product = null;
    /**
     * Read once in onCreate and checked by isRestrictProfile before the settings, wishlists and
     * search actions.
     */
    protected ProfileManager.ProfileInfo profile = null;
    /**
     * EAN of the page currently in front; fragments read it through getEan, and handleIntent and
     * the tab click handlers overwrite it.
     */
    protected String ean;

    /**
     * Returned from getStatusView so callers can place status output over the page frame.
     */
    private View frameView;

    /**
     * Application-wide list shared by every instance; onPause adds this screen to it and onResume
     * uses it to strip the fragments of the other instances.
     */
    private List pdpList;

    //Credit Subscription Details
    private SubscriptionDetails creditSubscription;

    /**
     * Saved from an upgrade result in onActivityResult and written into the cached subscription
     * when the purchase succeeds.
     */
    private float subscriptionPrice;
    /**
     * True when the upgrade result reported exactly one credit.
     */
    private boolean oneCredit;
    private ProgressBar progressBar;

    private BottomBarLayout bottomBar;
    private ViewGroup container;

    /**
     * Cached EANs for each tab, null until that tab's EAN is known; when both are set,
     * hasLinkedProduct is true even without the product's linked info.
     */
    private String audiobookEan;
    private String ebookEan;

    /**
     * tabState is how far switchTab has advanced; nextTab is the tab its second step must bring to
     * the front.
     */
    private int tabState = TAB_BOOK;
    private int nextTab = TAB_BOOK;

    /**
     * Set by removeFragments when another instance resumes. It makes this instance's next onResume
     * rebuild its page through handleIntent, and it keeps a second removal from running.
     */
    private boolean fragmentsRemoved = false;
    /**
     * Whichever fragment handleIntent creates starts in ebookFragment; setProductDetails moves it
     * to audiobookFragment when the product is an audiobook.
     */
    private ProductDetailsPagerFragment ebookFragment;
    private ProductDetailsPagerFragment audiobookFragment;

    /**
     * Read from the launch intent; the code treats the value 4 as a launch from an audiobook
     * search.
     */
    private int searchFromType;

    public int getSearchFromType() {
        return searchFromType;
    }

    /* This method checks if we received the ProductDetailsActivity from the Reader */
    public boolean isReaderComponent() {
        // Matches substrings of the caller's component name; a missing extra means the screen was
        // not opened from a reader.
        String callingComponent = getIntent().getStringExtra("component_name");
        return (callingComponent != null &&
                (callingComponent.contains("ReaderActivity")
                || callingComponent.contains("drpreader")
                || callingComponent.contains("epub")));
    }

    /* This method checks if we received the ProductDetailsActivity request from EOB */
    public boolean isEobDetailsRequest() {
        final Intent bundle = getIntent();
        // Returns false when the intent has no extras or no flag, and otherwise returns the flag's
        // stored value.
        if (bundle.getExtras() != null && bundle.hasExtra("extra_eob_details_request")) {
            return bundle.getBooleanExtra("extra_eob_details_request", false);
        }
        return false;
    }

    /**
     * Needs either a cached audiobook EAN or linked product info, and does nothing when both are
     * missing. The first click takes the EAN from the linked info and caches it; later clicks
     * reuse the cache, so the tab stays stable after product changes.
     */
    protected void onAudiobookTabClicked() {
        Log.d("LcdProductDetailsActivity", "onAudiobookTabClicked --> isLinkedProduct  present : "
                + (product.getProductInfo() != null)
                + " mAudiobookEan  : " + audiobookEan) ;
        if (audiobookEan == null && product.getProductInfo() == null)
            return;

        // The chained assignment fills the tab cache and the current EAN in one step.
        if (audiobookEan == null)
            audiobookEan = ean = product.getProductInfo().getEan();
        else
            ean = audiobookEan;
        showTab(TAB_AUDIOBOOK);
    }

    /**
     * Mirror of onAudiobookTabClicked for the book tab, using the ebook EAN cache.
     */
    protected void onBookTabClicked() {
        Log.d("LcdProductDetailsActivity", "onBookTabClicked --> isLinkedProduct  present : "
                + (product.getProductInfo() != null)
                + " mEbookEan : " + ebookEan) ;
        if (ebookEan == null && product.getProductInfo() == null)
            return;
        if (ebookEan == null)
            ebookEan = ean = product.getProductInfo().getEan();
        else
            ean = ebookEan;
        showTab(TAB_BOOK);
    }

    /**
     * The progress value picks a tab: 0 brings the book tab to the front, and any other value
     * brings the audiobook tab.
     */
    @Override
    public void setDownloadProgress(int progress) {
        if (progress == 0) {
            onBookTabClicked();
        } else {
            onAudiobookTabClicked();
        }
    }

    @Override
    public void handleCreditSubscriptionDetailsError(FailureResult fr){
        Log.d("LcdProductDetailsActivity", "handleCreditSubscriptionDetailsError: "+ fr);
        ShopCommonActivity.hideViews(progressBar);
        handleIntent();
    }

    @Override
    public void handleCreditSubscriptionDetailsResponse(GpbAccount.CreditSubscriptionResponseV1 csResp) {
        Log.d("LcdProductDetailsActivity", "handleCreditSubscriptionDetailsResponse: Successful call");
        ShopCommonActivity.hideViews(progressBar);
        // Only accounts that are not free-trial eligible update the cache. An active status copies
        // the whole response, and any other status is stored as INACTIVE with credits, cancel
        // date, the current time and expiry days. Both cases persist through SubscriptionUtil.
        if(!csResp.getIsFreeTrialEligible()) {
            if("ACTIVE".equals(csResp.getSubscriptionStatus())) {
                creditSubscription.applyResponse(csResp);
            } else {
                creditSubscription.updateWithExpiry("INACTIVE", csResp.getTotalAvailableCredit(), csResp.getCanceledSubscriptionDate(), System.currentTimeMillis(), csResp.getExpiryDays());
            }
            SubscriptionUtil.setSubscriptionDetails(this, creditSubscription);
        }
        // Runs on success regardless of status, so the page loads after either callback.
        handleIntent();
    }


    /*********************************************
     * Purchase Credit Subscriptions Callbacks
     *********************************************/
    @Override
    public void handlePurchaseCreditSubscriptionError(FailureResult fr){
        // Failure only hides the spinner and shows a known error; no fragment refresh or
        // confirmation dialog follows.
        ShopCommonActivity.hideViews(progressBar);
        Log.e("LcdProductDetailsActivity", "handlePurchaseCreditSubscriptionError: "+ fr);
        LaunchUtils.showErrorIfKnown(this, fr);
    }

    @Override
    public void handlePurchaseCreditSubscriptionResponse(GpbPurchase.PurchaseCreditSubscriptionResponseV1 response) {
        Log.d("LcdProductDetailsActivity", "handlePurchaseCreditSubscriptionResponse: Successful call");
        ShopCommonActivity.hideViews(progressBar);
        // Marks the subscription ACTIVE with the price saved from the upgrade result, the
        // response's EAN, credits and renewal date, stamped with the current time.
        creditSubscription.updateFull(response.getEan(), "ACTIVE", subscriptionPrice, response.getTotalAvailableCredit(), response.getNextRenewDate(), System.currentTimeMillis());
        SubscriptionUtil.setSubscriptionDetails(this, creditSubscription);

        // Refreshes only one page, preferring the audiobook fragment when both exist.
        if(audiobookFragment != null) {
            audiobookFragment.refreshProductDetails();
        } else if(ebookFragment != null){
            ebookFragment.refreshProductDetails();
        }

        // Builds the extras for the subscription dialog activity: dialog type 0, the new credit
        // total and no redirect to the shop, nested under the purchasing-info key.
        Bundle bundle = new Bundle();
        bundle.putInt("com.lorvoro.lib.settings.extra.dialog.type", 0);
        bundle.putInt("com.lorvoro.lib.settings.extra.number.of.credits", response.getTotalAvailableCredit());
        bundle.putBoolean("com.lorvoro.lib.settings.extra.redirect.shop", false);
        Intent intent = new Intent(this, AudiobookSubscriptionDialogActivity.class);
        intent.putExtra("com.lorvoro.lib.settings.extra.purchasing.info", bundle);
        startActivity(intent);
    }

    /**
     * Show NotSupported dialog
     */
    public void showNotSupportedDialog() {
        // Returns early while a dialog is already visible, so repeated calls do not stack dialogs.
        if(dialog != null && dialog.isShowing())
            return;
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(LayoutRes2.does_not_support_purchaesd_layout, null);
        builder.setCustomView(dialogView);

        dialog = builder.create();
        // Once this preference is true, the dialog is still built and wired but never shown.
        boolean showDialog = PreferenceStore.getTutorialBoolean("pref_show_not_support_purchase", false);

        TextView textView = (TextView) dialogView.findViewById(ViewIds.txt_dia);

        // The message text depends on the DeviceUtils hardware check.
        if (DeviceUtils.isHardwareLenovo()) {
            textView.setText(getString(StringResources.does_not_support_purchased_nook));
        } else {
            textView.setText(getString(StringResources.does_not_support_purchased));
        }
        View btnBack = dialogView.findViewById(ViewIds.btn_close);
        btnBack.setOnClickListener(v -> onNotSupportedDismiss(v));
        dialog.setOnDismissListener(dialog -> onDialogDismissed(dialog));
        // Transparent background, anchored to the bottom with a vertical margin of 0.1 of the
        // window height.
        dialog.getWindow().setBackgroundDrawableResource(ColorRes.transparent);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().verticalMargin=0.1f;
        if (!showDialog) {
            dialog.show();
        }
    }

    /**
     * The close button stores the tutorial flag, which keeps later calls from showing the dialog,
     * and then dismisses it.
     */
    private void onNotSupportedDismiss(View v) {
        PreferenceStore.setTutorialBoolean("pref_show_not_support_purchase", true);
        dialog.dismiss();
    }

    /**
     * Runs on every dismissal, whether from the close button or any other path.
     */
    private static void onDialogDismissed(DialogInterface dialog) {
        PreferenceStore.setFavoriteBoolean("pref_show_not_support_purchase", true);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1351)
        {
            if (resultCode == RESULT_OK)
            {
                if (ebookFragment != null)
                    ebookFragment.refreshPurchaseState();
                if (audiobookFragment != null)
                    audiobookFragment.refreshPurchaseState();
            }
        } else if(resultCode == RESULT_OK && requestCode == 1600) {
            // Expects the result data to carry the purchasing-info bundle; its EAN, price, credit
            // count and caller are passed on unchanged.
            Bundle bulde = data.getBundleExtra("com.lorvoro.lib.settings.extra.purchasing.info");
            CommonLaunchUtils.startAudiobookConfirmation(this, bulde.getString("com.lorvoro.lib.settings.extra.ean"), bulde.getFloat("com.lorvoro.lib.settings.extra.subscription.price"),
                    bulde.getInt("com.lorvoro.lib.settings.extra.number.of.credits"), bulde.getInt("com.lorvoro.lib.settings.extra.caller"));
        }
        else if(resultCode == RESULT_OK && requestCode == 1560) {
            // The spinner shown here is hidden by the purchase success or error callbacks.
            ShopCommonActivity.showViews(progressBar);
            Bundle bulde = data.getBundleExtra("com.lorvoro.lib.settings.extra.purchasing.info");
            // Caller 0 is the upgrade path: it saves the price and the one-credit flag and starts
            // flow type 2. Any other caller renews with flow type 4.
            if(bulde.getInt("com.lorvoro.lib.settings.extra.caller") == 0) {
                AnalyticsManager.reportSubscriptionViewed("LcdProductDetailsActivity", "Upgrade", "Yes");
                subscriptionPrice = bulde.getFloat("com.lorvoro.lib.settings.extra.subscription.price");
                oneCredit = bulde.getInt("com.lorvoro.lib.settings.extra.number.of.credits") == 1;
                startSubscriptionFlow(2, bulde);
            } else { //For renewing subscription
                AnalyticsManager.reportSubscriptionViewed("LcdProductDetailsActivity", "Renew", "NA");
                startSubscriptionFlow(4, bulde);
            }
        }
    }

    /**
     * When web purchasing is enabled, hands off to the external purchase launcher. Otherwise it
     * runs the purchase command with the bundle's EAN and price, and the result arrives in the
     * handlePurchaseCreditSubscription callbacks.
     */
    private void startSubscriptionFlow(int type, Bundle bulde) {
        if(DeviceUtils.isPurchaseEnableViaWeb()) {
            LaunchUtils.launchAudiobookSubscriptionPurchase(this, type==1);
        } else {
            new PurchaseCreditSubscriptionCommand(getCloudRequestService(), this,
                    bulde.getString("com.lorvoro.lib.settings.extra.ean"), bulde.getFloat("com.lorvoro.lib.settings.extra.subscription.price"), type, true).execute5();
        }
    }

    /**
     * True when the loaded product has linked info or when both tab EANs are already cached.
     */
    public boolean hasLinkedProduct() {
        return (product != null && product.getProductInfo() != null) || (this.audiobookEan != null && this.ebookEan != null);
    }

    @Override
    public String getEan() {
        return ean;
    }

    @Override
    public void setProductDetails(AbstractGetProductTask.ProductResult result) {
        boolean isFromAudiobook = false;
        // Re-read on each load, so a fragment that loads later still sees the launch search type.
        searchFromType = getIntent().getIntExtra("search_from_type", 0);
        isFromAudiobook = searchFromType == 4;
        ShopCommonActivity.hideViews(progressBar);
        Log.d("LcdProductDetailsActivity", "onPageLoaded : " + isFromAudiobook);
        product = result.product;
        resumeAnalytics();

        NookStyle.applyActionBarTitleSize(
                this, true, getResources().getDimensionPixelSize(DimensionIds.pdp_action_bar_title_text_size));

        if (product != null && product.isRentable() && !PdpSession.isHideTabs()
                && hasLinkedProduct() && !isEobDetailsRequest() && !EpdUtils.isEnabled())
        {
            // handleIntent always creates its fragment in the ebook slot, so for an audiobook that
            // fragment moves to the audiobook slot. The null check keeps a later load from moving
            // it again.
            if (product.isAudiobook())
            {
                // if the product is an audiobook, and we already have a ebook fragment
                // then we can use the ebook fragment instead
                if (audiobookFragment == null) {
                    if (ebookFragment != null) {
                        audiobookFragment = ebookFragment;
                    }
                    ebookFragment = null;
                }

                audiobookEan = ean;
            } else if (isFromAudiobook){
                onAudiobookTabClicked();
            } else {
                ebookEan = ean;
            }
            // Each product load moves the tab state machine one step until it reaches TAB_FINISH.
            switchTab();
        }
    }

    @Override
    public View getStatusView() {
        // The page frame set in onCreate; null before onCreate has run.
        return frameView;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Also writes the title into the styled toolbar, which the default implementation does not
        // update.
        super.setTitle(title);
        NookStyle.setTitleText(this, title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int i = item.getItemId();
        // Settings, wishlists and search are consumed with a toast for restricted profiles;
        // allowed profiles and other items fall through to the superclass. The home button acts as
        // back.
        if(i == ViewIds.action_settings || i == ViewIds.action_wishlists ||
                i == ViewIds.action_search) {
            // Check if profile is restricted before Settings
            if (isRestrictProfile()) {

                SafeToast.makeText(this, StringResources.shop_access_denied,
                        Toast.LENGTH_LONG).show();
                return true;
            }
        } else if (i == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true if profile retriction enabled
     */
    private boolean isRestrictProfile() {
        // Diagnostic logging of profile id, child flag and shop permission, active only when
        // DebugConfig.enabled is true.
        if (DebugConfig.enabled) {
            if (profile.getProfileId() != 0) {
                Log.d("LcdProductDetailsActivity", "isRestrictProfile: profile_id " + profile.getProfileId() + " Is Child " + profile.isChild() + " Permission to shop " + ProfileManager.hasPermission(getApplicationContext(), profile.getProfileId(), ProfileUris.PROFILE_PERMISSIONS_URI, "shop"));
            } else {
                Log.d("LcdProductDetailsActivity", "isRestrictProfile: profile info is not exist.");
            }
        }

        return profile != null &&
                profile.isChild() &&
                !ProfileManager.hasPermission(getApplicationContext(),
                        profile.getProfileId(),
                        ProfileUris.PROFILE_PERMISSIONS_URI,
                        "shop");
    }

    @Override
    public void onBackPressed() {
        if(getIntent().hasExtra("com.lorvoro.lib.shop.extra.from.oobe")) {
            Intent in =  new Intent("com.encore.intent.action.shop");
            startActivity(in);
        } else if (getIntent().hasExtra("extra_product") &&
                getIntent().getParcelableExtra("extra_product") != null) {
            ParcelableProduct p = getIntent().getParcelableExtra("extra_product");
            String localPath = p.getLocalFilePath();
            // localPath keeps the value read above, so the later localPath checks still see it as
            // empty after this fallback.
            if (TextUtils.isEmpty(localPath)) {
                // No local path: fall back to the last read path
                p.setLocalFilePathRaw(ReadingProgress.getInstance().getFullPath());
            }
            if

                (InStoreUtils.isLockerItemInStore(p)) {
                ReaderUtils.launchReaderInStore(this, p);
            }
               else if (p.isNewspaper()) {
                CommonLaunchUtils.openLastReadBook(this, false);
            } else if (!TextUtils.isEmpty(localPath)){
                File file = new File(localPath);
                if(file.exists())
                { }
            }
        } else if (getIntent().hasExtra("extra_relaunch_ean") && !TextUtils.isEmpty(ean)){
            ReaderUtils.launchReaderSimple(this, ean, null);
        }
        // Finishes with no transition animation; the entitlement check below runs on a screen that
        // is finishing but not yet destroyed.
        finish();
        overridePendingTransition(0, 0);

        if (ebookFragment != null) {
            ebookFragment.checkEntitlements(product);
        }
    }

    /**
     * Creates the first page for the current EAN in the ebook slot and adds it to the back stack
     * under the class's simple name. Committing with state loss lets it run from network callbacks
     * after the state is saved.
     */
    protected void loadEbookFragment() {
        ebookFragment = ProductDetailsPagerFragment.newInstance(ean);

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(ViewIds.product_details_activity_frame_layout, ebookFragment, ProductDetailsPagerFragment.class.getSimpleName());
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Sends the finish-reader action and drops the product extra, so onBackPressed no longer
     * reopens that product.
     */
    public void finishReader() {
        Intent i = new Intent("com.bn.intent.action.FINISH_READER");
        IntentUtils.startIntent(this, i);
        getIntent().removeExtra("extra_product");
    }

    /**
     * Same pattern as finishReader, for the audiobook player.
     */
    public void finishAudiobookPlayer() {
        Intent i = new Intent("com.lorvoro.bnaudiobooksdk.intent.finish_player");
        IntentUtils.startIntent(this, i);
        getIntent().removeExtra("extra_product");
    }

    /**
     * The finishReader call removes the product extra, so this flag is what makes onBackPressed
     * reopen the reader with the current EAN.
     */
    public void relaunchProduct() {
        finishReader();
        getIntent().putExtra("extra_relaunch_ean", true);
    }

    @Override
    public void showArchiveDialog(ProductModel it, TaskCallback callback) {
        if (it == null) {
            return;
        }

        finishReader();
        if (it.isAudiobook()) {
            finishAudiobookPlayer();
        }

        super.showArchiveDialog(it, callback);
    }

    @Override
    protected void runArchiveTask(ProductModel product, Context context) {
        finishReader();
        if (product.isAudiobook()) {
            finishAudiobookPlayer();
        }

        super.runArchiveTask(product, context);
    }

    /**
     * For a rentable product with an ebook page, restarts the screen with its own intent and no
     * animation, so the page is rebuilt from scratch.
     */
    public void relaunchIfNeeded() {
        if (null != product && product.isRentable() && ebookFragment != null) {
            final Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(intent);
        }
    }

    /**
     * A two-step walk that builds the other tab, then brings the launched format back to the
     * front. For an audiobook, step one opens the book tab with nextTab=TAB_BOOK. Step two, on the
     * next product load, clicks the audiobook tab and sets TAB_FINISH, so the audiobook page ends
     * up visible with the book page built behind it.
     */
    private void switchTab() {
        if (tabState == TAB_FINISH)
            return;

        if (tabState == TAB_BOOK)
        {
            if (product.isAudiobook()) {
                onBookTabClicked();
                nextTab = TAB_BOOK;
            } else {
                onAudiobookTabClicked();
                nextTab = TAB_AUDIOBOOK;
            }
            tabState = TAB_AUDIOBOOK;
        }
        else if (tabState == TAB_AUDIOBOOK) {
            if (nextTab == TAB_BOOK) {
                onAudiobookTabClicked();
                nextTab =TAB_AUDIOBOOK;
            } else if (nextTab == TAB_AUDIOBOOK) {
                onBookTabClicked();
                nextTab = TAB_BOOK;
            }
            tabState = TAB_FINISH;
        }
    }

    /**
     * Shows the existing fragment for the tab, or creates one from that tab's cached EAN that
     * shows its title first. It then hides the other tab's fragment.
     */
    public void showTab(int which) {
        switch (which) {
            case TAB_BOOK:
            {
                if (ebookFragment != null) {
                    showFragment(ebookFragment);
                } else {
                    ebookFragment = ProductDetailsPagerFragment.newInstance(ebookEan);
                    ebookFragment.setNeedToShowTitleFirst(true);
                    addFragment(ebookFragment);
                }
                hideFragment(audiobookFragment);
            }
            break;
            case TAB_AUDIOBOOK:
            {
                if (audiobookFragment != null) {
                    showFragment(audiobookFragment);
                } else {
                    audiobookFragment = ProductDetailsPagerFragment.newInstance(audiobookEan);
                    audiobookFragment.setNeedToShowTitleFirst(true);
                    addFragment(audiobookFragment);
                }
                hideFragment(ebookFragment);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Each of these helpers ignores null and commits its own transaction with state loss. Unlike
     * loadEbookFragment, addFragment does not use the back stack.
     */
    private void hideFragment(Fragment f) {
        if (f == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().hide(f).commitAllowingStateLoss();
    }

    private void showFragment(Fragment f) {
        if (f == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().show(f).commitAllowingStateLoss();
    }

    private void addFragment(Fragment f) {
        if (f == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().add(ViewIds.product_details_activity_frame_layout, f).commitAllowingStateLoss();
    }

    // Selects the bottom bar tab matching the calling component
    private void updateBottomBarSelection() {
        if (getIntent() != null) {
            String componentName = getIntent().getStringExtra("component_name");
            searchFromType = getIntent().getIntExtra("search_from_type", 0);
            boolean isFromAudiobook = searchFromType == 4;
            // An empty component name leaves the bar untouched. "library" is checked first. An
            // AudiobookStore caller or an audiobook search selects audiobooks, and otherwise shop,
            // QuickReads or OpenRecentBookActivity are tried in turn. A name that matches none of
            // them leaves the bar as it was.
            if (!TextUtils.isEmpty(componentName)) {
                if (componentName.contains("library")) {
                    bottomBar.setSelected(DefaultTarget.NavTarget.LIBRARY);
                    bottomBar.setVisibility(View.VISIBLE);
                } else if (!componentName.contains("AudiobookStore") && !isFromAudiobook) {
                    if (componentName.contains("shop")) {
                        bottomBar.setSelected(DefaultTarget.NavTarget.HOMEHUB_SHOP);
                        bottomBar.setVisibility(View.VISIBLE);
                    } else if (componentName.contains("QuickReads")) {
                        bottomBar.setSelected(DefaultTarget.NavTarget.QUICKREADS);
                        bottomBar.setVisibility(View.VISIBLE);
                    } else if (componentName.contains("OpenRecentBookActivity")) {
                        bottomBar.setSelected(DefaultTarget.NavTarget.CURRENTLY_READING);
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    bottomBar.setSelected(DefaultTarget.NavTarget.AUDIOBOOKS);
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // Replaces the bottom bar with a fresh one when in multi-window mode
    private void relayoutBottomBar() {
        // Applies only in multi-window mode. The new bar reuses the old id and bottom anchoring,
        // and its selection is reapplied because the new view starts blank.
        if (!DeviceUtils.isInMultiWindow(this))
            return;
        if (container != null && bottomBar != null) {
            container.removeView(bottomBar);
            bottomBar = new BottomBarLayout(this);
            bottomBar.setId(ViewIds.bottom_bar);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(bottomBar, params);
            updateBottomBarSelection();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        NookStyle.apply(this);

        ActivityUtils.setupInsets(this);

        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.product_details_activity);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            getWindow().setStatusBarColor(getResources().getColor(ColorRes.status_bar_color));
        }

        int titleSize = getResources().getDimensionPixelSize(DimensionIds.pdp_action_bar_title_text_size);
        NookStyle.setupToolbar(this);
        NookStyle.applyActionBarTitleSize(this, true, titleSize);

        profile = ProfileManager.getCurrentProfileInfo2(getContentResolver());

        pdpList = NookApplication.getPDPList();

        bottomBar = (BottomBarLayout) findViewById(ViewIds.bottom_bar);

        updateBottomBarSelection();

        frameView = findViewById(ViewIds.product_details_activity_frame_layout);
        progressBar = (ProgressBar) findViewById(ViewIds.pd_progress);
        container = (ViewGroup) findViewById(ViewIds.pdp_container);

        // A mode change relays out the bottom bar, resets both pages only when leaving
        // multi-window, and reports the new size. A size change always resets both pages. A zone
        // change only relays out the bottom bar.
        addStateChangeListener(new SMultiWindowActivity.StateChangeListener() {
            @Override
            public void onModeChanged(boolean isInMultiWindowMode) {
                relayoutBottomBar();
                if (isInMultiWindowMode == false) {
                    if (ebookFragment != null) {
                        ebookFragment.resetView();
                    }
                    if (audiobookFragment != null) {
                        audiobookFragment.resetView();
                    }
                }
                CommonLaunchUtils.reportOrientationScreenSize(LcdProductDetailsActivity.this,
                        getResources().getConfiguration().orientation,
                        getViewRect().width(),
                        getViewRect().height());
            }

            @Override
            public void onSizeChanged(Rect rect) {
                relayoutBottomBar();
                if (ebookFragment != null) {
                    ebookFragment.resetView();
                }
                if (audiobookFragment != null) {
                    audiobookFragment.resetView();
                }
                CommonLaunchUtils.reportOrientationScreenSize(LcdProductDetailsActivity.this,
                        getResources().getConfiguration().orientation,
                        getViewRect().width(),
                        getViewRect().height());
            }

            @Override
            public void onZoneChanged(int zone) {
                relayoutBottomBar();
            }
        });
    }

    /**
     * Removes and stops both fragments once, then clears the slots so the next handleIntent builds
     * fresh pages. The flag makes repeated calls from other instances do nothing.
     */
    private void removeFragments() {
        if (fragmentsRemoved)
            return;
        if (ebookFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(ebookFragment);
            ft.commitAllowingStateLoss();
            ebookFragment.stopObserving();
        }
        if (audiobookFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(audiobookFragment);
            ft.commitAllowingStateLoss();
            audiobookFragment.stopObserving();
        }
        ebookFragment = null;
        audiobookFragment = null;

        fragmentsRemoved = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().tagActiveComponent("PDP");
        AnalyticsManager.getSigninData().previousScreen = AnalyticsTypes.ScreenType.PRODUCT_DETAIL;
        pdpList.remove(this);
        for (Object pdp : pdpList) {
            if (pdp instanceof LcdProductDetailsActivity) {
                ((LcdProductDetailsActivity) pdp).removeFragments();
            }
        }
        if (fragmentsRemoved) {
            handleIntent();
            fragmentsRemoved = false;
        }
        if (product != null && product.isRentable()) {
            if (audiobookFragment != null) {
                audiobookFragment.scheduleRefresh();
            }
            if (ebookFragment != null) {
                ebookFragment.scheduleRefresh();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pdpList.remove(this);
        pdpList.add(this);
    }

    @Override
    public void onTaskResult(boolean success, Object result) {
        if (product != null && product.isRentable()) {
            if (audiobookFragment != null) {
                audiobookFragment.scheduleRefresh();
            }
            if (ebookFragment != null) {
                ebookFragment.scheduleRefresh();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pdpList.remove(this);
        pdpList = null;

        removeFragments();
        PdpSession.reset();
    }

    /**
     * An end-of-book request reports a completed screen for format codes 1 and 8 and nothing for
     * other formats. A null product or a normal request reports the product detail screen.
     */
    private void resumeAnalytics() {
        if(isEobDetailsRequest()) {
            if(product != null) {
                if(product.getFormat() == 1) {
                    AnalyticsManager.getInstance().resume(this, AnalyticsTypes.ScreenType.COMPLETED_BOOK);
                } else if(product.getFormat() == 8)
                    AnalyticsManager.getInstance().resume(this, AnalyticsTypes.ScreenType.COMPLETED_AUDIOBOOK);
            } else {
                AnalyticsManager.getInstance().resume(this, AnalyticsTypes.ScreenType.PRODUCT_DETAIL);
            }
        } else
            AnalyticsManager.getInstance().resume(this, AnalyticsTypes.ScreenType.PRODUCT_DETAIL);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The browse-history item is removed every time the menu is prepared, so this screen never
        // shows it.
        menu.removeItem(ViewIds.clear_browse_history);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void continuePurchase() {
        if (isFinishing())
            return;
        if (NookApplication.hasFeature(65)) {
            //fetch credit subscription
            fetchCreditSubscription();
        } else {
            handleIntent();
        }
    }

    /**
     * Fetches again when the cache was never fetched (timestamp 0) or is older than one hour.
     * Example: fetched 90 minutes ago is before hr1, so it fetches; fetched 30 minutes ago is
     * after hr1, so it goes straight to handleIntent.
     */
    public void fetchCreditSubscription() {
        creditSubscription = SubscriptionUtil.getSubscriptionDetails(this);
        long currentTime = System.currentTimeMillis();
        // 3,600,000 ms in one hour.
        long oneHour = 60 * 60 * 1000;
        long hr1 = currentTime - oneHour;
        if(creditSubscription.getFetchedAt() == 0 || creditSubscription.getFetchedAt() < hr1) {
            ShopCommonActivity.showViews(progressBar);
            new CreditSubscriptionCommand(getCloudRequestService(), this).execute5();
        } else {
            // Cached subscription details are recent enough, so proceed directly
            handleIntent();
        }
    }

    /**
     * Finds the EAN to show, in order: the direct EAN extra, then the EAN list at its initial
     * position, then a detail link in the intent data. It loads the first one found and finishes
     * the screen when none is found.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        Uri uri = null;
        boolean handled = false;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String ean = bundle.getString("product_details_ean");
            String componentName = bundle.getString("component_name");
            boolean hideTabs = bundle.getBoolean("extra_hide_tabs");
            // The session is cleared and refilled on every call, so the tab-hiding flag and
            // component name always match the current intent.
            PdpSession.reset();
            PdpSession.setComponentName(componentName);
            PdpSession.setHideTabs(hideTabs);
            Log.d("LcdProductDetailsActivity", "handleIntent: " + getIntent() + ", ean: " + ean + ", bundle: " + bundle);
            uri = (Uri)bundle.get("product_details_extra_contenturi");
            // Extras count only when no content URI is given or when it lies under
            // ProductUris.PRODUCTS_URI. Other URIs fall through to the data URI check.
            if (uri == null || uri.toString().startsWith(ProductUris.PRODUCTS_URI.toString()))
            {
                if (!TextUtils.isEmpty(ean)) {
                    this.ean = ean;
                    loadEbookFragment();
                    handled = true;
                }
                if (!handled) {
                    if (bundle.containsKey("product_details_eans_list")) {
                        String[] eans = bundle.getStringArray("product_details_eans_list");
                        if (eans != null) {
                            // The position defaults to 0; for a list of three EANs with position
                            // 2, the third EAN is loaded.
                            int position = bundle.getInt("product_details_initial_position", 0);
                            ean = eans[position];
                            Log.d("LcdProductDetailsActivity", "handleIntent: eans received length: " + eans.length + ", pos: " + position + ", eans: " + eans + ", ean: " + ean);
                            if (!TextUtils.isEmpty(ean)) {
                                this.ean = ean;
                                loadEbookFragment();
                                handled = true;
                            }
                        }
                    }
                }
            }
        }

        // Link fallback: only a last path segment of "detail" is accepted. The lowercase "ean"
        // query is tried before "EAN", and an empty value counts as not found.
        if (!handled) {
            uri = intent.getData();
            if (uri != null) {
                Log.d("LcdProductDetailsActivity", "handleIntent uri=" + uri);
                String lastPathSegment = uri.getLastPathSegment();
                if ("detail".equals(lastPathSegment)) {
                    String eanFromLaunchLink = uri.getQueryParameter("ean");
                    if (TextUtils.isEmpty(eanFromLaunchLink)) {
                        eanFromLaunchLink = uri.getQueryParameter("EAN");
                    }
                    if (!TextUtils.isEmpty(eanFromLaunchLink)) {
                        this.ean = eanFromLaunchLink;
                        loadEbookFragment();
                        handled = true;
                    }
                }
            }
        }

        // Nothing usable was found, so the screen closes instead of showing an empty page.
        if (!handled) {
            finish();
        }
    }
}
