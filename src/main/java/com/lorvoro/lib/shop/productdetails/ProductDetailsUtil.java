/*
 * Builds the pieces of a product details screen. getProductButtons passes a product's entitlement,
 * collection, archive, sample-screen and download state through an ordered chain of branches to
 * pick its action buttons. updateExtraMessage passes it through a similar chain to choose the
 * explanatory text shown under them, and both treat a future expiration time as a pre-order. Each
 * getProductButtons call stores a new list in the static buttons field and returns that same list,
 * so the field reflects only the latest call. The other static helpers size and space views from
 * screen width and dimension resources, format file-size and lending text, and trim descriptions.
 */
package com.lorvoro.lib.shop.productdetails;

import nook.data.DownloadState;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;

import com.bn.gpb.productinfo.ProductInfo;
import com.bn.gpb.util.GPBAppConstants;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.DateUtils2;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.InStoreUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.ProductInfoUtils;
import com.bn.nook.widget.purchase.AbstractPurchaseButton;
import com.bn.nook.widget.purchase.AbstractPurchaseButton.PurchaseButtonStyle;
import com.bn.nook.widget.purchase.PurchaseFlowButton;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.shop.widget.InfoButton;
import com.lorvoro.lib.shop.widget.SampleFlowButton;

import app.library.model.AudiobooksBridge;

import app.resources4.DimensionIds;
import app.resources4.DrawableRes2;
import app.resources4.StringResources;

import app.library.ui.LibraryUtils;
import app.shop.product.InStoreSessionHelper;
import app.support.SubscriptionDetails;
import app.support.SubscriptionUtil;
import app.support2.SupportMessages;
import app.cursor.PurchaseDownloadInstallManager;

import java.util.ArrayList;
import java.util.List;

import features.FeatureFlags;
import debug.DebugConfig;

public abstract class ProductDetailsUtil {
    static final String TAG = "ProductDetailsUtil";
    
    /**
     * getProductButtons reassigns this to a fresh list on every call and returns it. A caller
     * holding an earlier result keeps its own list while this field moves on to the newest
     * product's buttons.
     */
    public static List buttons;

    public enum LoadStatus { Initial, InProgress, Error, Success };
    
    /**
     * Each row pairs a title string resource with a product type number; the all-items row uses
     * NULLPTYPE's number.
     */
    public static final int[][] productTypeFilters = {
        { StringResources.all_title, ProductInfo.ProductTypeV1.NULLPTYPE.getNumber() },
        { StringResources.books_title, ProductInfo.ProductTypeV1.EBOOK.getNumber() },
        { StringResources.audiobooks_title, ProductInfo.ProductTypeV1.AUDIO.getNumber() },
    };

    /**
     * Each row pairs a sort label resource with a ReviewSortOrder ordinal, so these values shift
     * if that enum's constants are reordered.
     */
    public static final int[][] sortOptions = {
        { StringResources.sort_most_helpful, GPBAppConstants.ReviewSortOrder.MOST_HELPFUL.ordinal() },
        { StringResources.sort_most_recent, GPBAppConstants.ReviewSortOrder.MOST_RECENT.ordinal() },
        { StringResources.sort_high_to_low, GPBAppConstants.ReviewSortOrder.HIGHEST_TO_LOWEST.ordinal() },
        { StringResources.sort_low_to_high, GPBAppConstants.ReviewSortOrder.LOWEST_TO_HIGHEST.ordinal() },
    };
    
    /**
     * Returns the lent-to line for the lendee, plus a second line with the day count when the
     * deadline lies between one and fourteen converted days ahead. An active borrow with a
     * positive update time uses that time as its deadline; otherwise a positive rental expiry is
     * used. With neither, timeRemaining keeps its -1 and only the first line comes back.
     */
    private static String getLendingInfo(Context context, ProductModel product) {
        final StringBuilder line = new StringBuilder();
        line.append(context.getString(StringResources.pd_lent_to_text, product.getLendee()));
        
        // Show number of days remaining for borrowed or lent books
        long timeRemaining = -1;
        if (product.isBorrowActive() && product.getUpdateTime() > 0) {
            // A deadline already in the past gives a negative difference, which the check below
            // treats like no deadline at all.
            timeRemaining = product.getUpdateTime() - System.currentTimeMillis();
        } else if (product.getRentalExpiry() > 0) {
            timeRemaining = product.getRentalExpiry() - System.currentTimeMillis();
        }
        
        if (timeRemaining > 0) {
            // A result of zero days is filtered out as well, so a deadline that converts to zero
            // days adds no second line.
            int daysRemaining = DateUtils2.toDaysSinceEpoch(timeRemaining);
            if (daysRemaining > 0 && daysRemaining <= 14) { // just show for 2 weeks
                line.append('\n');
                line.append(context.getString(StringResources.pd_lend_days_remaining, daysRemaining));                  
            }
        }
        
        return line.toString();
    }

    /**
     * The label resource id serves as both the view id and the tag, so a click listener can tell
     * buttons apart by either; two buttons with the same label in one list therefore share an id.
     * resId goes to applyStyle along with the label. Callers pass a drawable id, or 0 through the
     * default variant.
     */
    static Button createPurchaseButton(Context context, ProductModel product, View.OnClickListener clickListener, int stringId, int resId, PurchaseButtonStyle style) {
        AbstractPurchaseButton button = new AbstractPurchaseButton(context, product);
        button.setId(stringId);
        button.setTag(stringId);
        button.applyStyle(style, stringId, resId, true, null);
        button.setOnClickListener(clickListener);
        return button;
    }
    /**
     * Same as createPurchaseButton with 0 as resId; every call below that supplies no drawable
     * goes through it.
     */
    static Button createDefaultPurchaseButton(Context context, ProductModel product, View.OnClickListener clickListener, int stringId,  PurchaseButtonStyle style) {
        return createPurchaseButton(context, product, clickListener, stringId, 0, style);
    }
    
    
    /**
     * Sends an installation intent carrying the EAN in the download.ean extra through
     * IntentUtils.sendIntent. Nothing is returned, and the EAN is logged only when debugging is
     * enabled.
     */
    public static void startInstallation(Context context, String ean) {
        if (DebugConfig.debugEnabled)
            Log.d(TAG, "doInstallation: ean = " + ean);

        Intent inst = new Intent("com.bn.nook.download.INSTALLATION");
        inst.putExtra("com.bn.nook.download.ean", ean);
        IntentUtils.sendIntent(context, inst);
    }
    
    /**
     * Trims the text and strips trailing characters that are neither letters, digits nor
     * sentence-ending punctuation. It then appends "..." unless the text now ends in '?', '!' or
     * '.'. For "Hello world, " the trim leaves "Hello world,", the comma is removed and 'd' stops
     * the loop, giving "Hello world...". "Done." stops at once with no ellipsis. A text ending in
     * a letter always gains "...", whether or not anything was removed.
     */
    public static String truncateWithEllipsis(String str) {
        // Null, empty and whitespace-only input comes back unchanged, which also keeps the trim
        // below from running on null.
        if (!isNotBlank(str))
            return str;
        
        final StringBuilder trimmed = new StringBuilder(str.trim());
        int charType;
        boolean addEllipsis = true;
        // Each pass looks only at the last character: type 0 keeps it and adds the ellipsis, type
        // 1 keeps it without one, and type 2 deletes it and loops again.
        while (trimmed.length() != 0) {
            charType = getCharType(trimmed.charAt(trimmed.length() - 1));
            if (charType == 0) {
                break;
            } else if (charType == 1){
                addEllipsis = false;
                break;
            }
            trimmed.deleteCharAt(trimmed.length() - 1);
        }
        
        // Text made only of type-2 characters, such as "--", is emptied by the loop, so the
        // original string is returned instead.
        if (trimmed.length() == 0)
            return str;
            
        if (addEllipsis) {
            trimmed.append("...");
        }        
        
        return trimmed.toString();
    }
    
    /**
     * Chooses the width and margins of a button in one of three cases. With many buttons and
     * centering, each gets the fixed single-button width, a top margin only when margins are
     * requested, and centered gravity; fillButtonHorizontally is ignored. With many buttons and no
     * centering, the fixed width is kept unless fillButtonHorizontally asks for wrap-content, and
     * any margin goes on the left edge. A lone button always wraps its content, again with an
     * optional left margin.
     */
    public static LayoutParams createButtonLayoutParams(Context context, boolean hasManyButtons, boolean shouldCenterButtons, boolean shouldMarginButtons, boolean fillButtonHorizontally) {
        LayoutParams lp;
        if (hasManyButtons) {
            if (shouldCenterButtons) {
                lp = new LayoutParams(context.getResources().getDimensionPixelSize(DimensionIds.pd_single_button_width), LayoutParams.WRAP_CONTENT);
                int topMargin = 0;
                if (shouldMarginButtons) {
                    topMargin = context.getResources().getDimensionPixelSize(DimensionIds.pd_buttons_margin_vertical);
                }
                // setMargins takes left, top, right and bottom, so only the top edge is spaced;
                // with shouldMarginButtons false all four are 0.
                lp.setMargins(0, topMargin, 0, 0);
                lp.gravity = Gravity.CENTER;
            } else {
                if (!fillButtonHorizontally) {
                    lp = new LayoutParams(context.getResources().getDimensionPixelSize(DimensionIds.pd_single_button_width), LayoutParams.WRAP_CONTENT);
                } else {
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                int startMargin = 0;
                if (shouldMarginButtons) {
                    startMargin = context.getResources().getDimensionPixelSize(DimensionIds.pd_buttons_margin_horizontal);
                    lp.setMargins(startMargin, 0, 0, 0);
                }
            }
        } else {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int startMargin = 0;
            if (shouldMarginButtons) {
                startMargin = context.getResources().getDimensionPixelSize(DimensionIds.pd_buttons_margin_horizontal);
                lp.setMargins(startMargin, 0, 0, 0);
            }
        }
        
        return lp;
    }

    /**
     * Returns the action buttons for product in display order, taken from the first branch in the
     * chain whose condition holds. Earlier branches return early, so reordering them changes which
     * buttons win. A product that is not entitled, has type 0 or is a video gets an empty list; in
     * that case updateExtraMessage shows the unsupported-format message. product2, when non-null,
     * is used only for the InfoButton. actionBarMode drops the InfoButton, the leading flow button
     * of collection items and the part sample button.
     */
    public static List<View> getProductButtons(Context context, View.OnClickListener clickListener, ProductModel product, ProductModel product2, boolean actionBarMode, boolean isSamplePdpScreen) {
        // The list is created before any branch runs, so every early return, even an empty one,
        // hands back the same object the static field now holds.
        buttons = new ArrayList<View>(2);
        List<View> viewList = buttons;
        
        if (product.isEntitled() && product.getProductType() != 0 && !product.isVideoProduct()) {
            // Kids' apps already in the collection get no buttons at all.
            if (product.isInCollection() && product.isKidsApp()) {
                return buttons;
            } else if (product.isPart() && product.isUserOpenable(context) && !isSamplePdpScreen && DeviceUtils.purchaseDisabled() && !EpdUtils.isEnabled()) {
                buttons.add(createDefaultPurchaseButton(context, product, clickListener, StringResources.remove_from_device, PurchaseButtonStyle.PRIMARY));
                return buttons;
            } else if(product.isPart() && product.isArchived() && !isSamplePdpScreen) {
                buttons.add(createDefaultPurchaseButton(context, product, clickListener, StringResources.btn_unarchive, PurchaseButtonStyle.PRIMARY));
                return buttons;
            } else if (product.isPart() && product.isArchived() && isSamplePdpScreen && EpdUtils.isEnabled()) {
                return buttons;
            } else if (product.isPart() && !isSamplePdpScreen && DeviceUtils.purchaseDisabled()) {
                return buttons;
            } else if (product.isStandalone()) {
                if (!isComingFromReader(context))
                    buttons.add(createDefaultPurchaseButton(context, product, clickListener, StringResources.btn_read, PurchaseButtonStyle.PRIMARY));
            } else if (product.isLocallyPlayable()) {
                if (!actionBarMode) {
                    // The info button uses the second product when one is supplied, comes before
                    // the flow button, and is left out in action bar mode.
                    buttons.add(new InfoButton(context, product2 != null ? product2 : product));
                }
                
                final PurchaseFlowButton flowBtn = new PurchaseFlowButton(context, product, null, true);
                // Download-restricted products pass false to setCanUsePrimary on the flow button.
                boolean canUsePrimary = !product.isDownloadRestricted();            
                flowBtn.setCanUsePrimary(canUsePrimary);
                // The check reads the label the flow button holds right after construction. If the
                // context is an LcdProductDetailsActivity opened from the reader and that label
                // equals the Read string, removal from the device replaces the flow button.
                // Otherwise an archived product gets Unarchive in its place.
                if ((context instanceof LcdProductDetailsActivity) && (isComingFromReader(context)) && flowBtn.getText().toString().equals(context.getString(StringResources.btn_read))){
                    buttons.add(createPurchaseButton(context, product, clickListener, StringResources.remove_from_device, DrawableRes2.remove_from_device_icon, PurchaseButtonStyle.PRIMARY));
                } else if (product.isArchived()) {
                	buttons.add(createDefaultPurchaseButton(context, product, clickListener, StringResources.btn_unarchive, PurchaseButtonStyle.PRIMARY));
                } else {
                    buttons.add(flowBtn);
                }
            } else if (product.isAudiobook() && !isSamplePdpScreen && product.isPlayable()) {
            	
            	if (product.isFree()) {
            		PurchaseFlowButton flowBtn = new PurchaseFlowButton(context, product, null, true, true);
                    buttons.add(flowBtn);
            	} else {
                	SubscriptionDetails subscriptionDetails = SubscriptionUtil.getSubscriptionDetails(context);
                    if (product.getProductId() > 0) {
                        // An empty subscription status picks the buy-with-free-trial-credit button
                        // and any other status gets a regular flow button; a product id of 0 or
                        // below adds neither.
                        if (TextUtils.isEmpty(subscriptionDetails.getStatus())) {
                            buttons.add(createDefaultPurchaseButton(context, product, clickListener, StringResources.btn_buy_with_free_trial_credit, PurchaseButtonStyle.PRIMARY));
                        } else {
                            PurchaseFlowButton flowBtn = new PurchaseFlowButton(context, product, null, true);
                            buttons.add(flowBtn);
                        }
                    }
                    
                    if (!TextUtils.isEmpty(product.getCoverUrl())) {
                        // This flow button is added whenever the cover URL is non-empty and is
                        // denied the primary style. It is added even when the id check above added
                        // nothing.
                        PurchaseFlowButton flowBtn = new PurchaseFlowButton(context, product, null, true, true);
                        flowBtn.setCanUsePrimary(false);
                        buttons.add(flowBtn);
                    }
            	}
            } else if (!product.isInCollection()) {
                // Items outside the collection get a purchase flow button on the normal screen. On
                // the sample screen they get a sample button only when the screen was not opened
                // from the reader.
                if (!isSamplePdpScreen) {
                    final PurchaseFlowButton flowBtn = new PurchaseFlowButton(context, product, null,true);
                    buttons.add(flowBtn);
                } else {
                    if (!isComingFromReader(context)) {
                        DownloadState downloadState = PurchaseDownloadInstallManager.getInstance().getState(product.getPath());
                        // This ebook test and the audiobook test below differ on isAudiobook, so
                        // at most one sample button is added. Both require the item to be
                        // available for use and neither purchased nor awaiting purchase; the
                        // audiobook test also needs hasFeature(77).
                        if (ProductInfoUtils.isAvailableForUse(product) && !downloadState.isPurchased() &&  downloadState != DownloadState.PURCHASE_REQUESTED && isSamplePdpScreen && !product.isAudiobook()) {
                            SampleFlowButton flowBtn = new SampleFlowButton(context, product, InStoreUtils.isLockerItemInStore(product));
                            buttons.add(flowBtn);
                        }
                        if (product.isAudiobook() && ProductInfoUtils.isAvailableForUse(product) && !downloadState.isPurchased() &&  downloadState != DownloadState.PURCHASE_REQUESTED && isSamplePdpScreen && NookApplication.hasFeature(77)) {
                            SampleFlowButton flowBtn = new SampleFlowButton(context, product, InStoreUtils.isLockerItemInStore(product));
                            buttons.add(flowBtn);
                        }                        
                    }
                }
            } else {
            	Log.d(TAG, "***Current time: " + System.currentTimeMillis());
                Log.d(TAG, "***Date published: " + product.getExpirationTime());
            	Log.d(TAG, "***IsComingFromReader: " + isComingFromReader(context));
                Log.d(TAG, "***showSampleButton: " + isSamplePdpScreen);
                // A future expiration time marks a pre-order, the same test updateExtraMessage
                // uses. A non-playable pre-order gets no buttons.
                if (System.currentTimeMillis() < product.getExpirationTime() && !product.isPlayable()) {
                    return buttons;
                } else { 
                    boolean disableAllButtons = false;
                    // A playable item outside action bar mode and the sample screen gets a leading
                    // flow button, and disableAllButtons then turns later PRIMARY choices into
                    // SECONDARY.
                    if (product.isPlayable() && !actionBarMode && !isSamplePdpScreen) {
                        PurchaseFlowButton pBtn = new PurchaseFlowButton(context, product, null, true);
                        buttons.add(pBtn);
                        disableAllButtons = true;
                    } 

                    // Missing, lent and lending-offer items stop here with at most that leading
                    // flow button; for lent and offered items, updateExtraMessage supplies the
                    // lending text.
                    if (product.isMissingLocalFile()) { // missing from device
                        return buttons;
                    } else if (product.isLendingActive()) { // lent
                        return buttons;
                    } else if (product.isBorrowPending()) { // lending offer
                        return buttons;
                    } else { // in your library
                        DownloadState downloadState = PurchaseDownloadInstallManager.getInstance().getState(product.getPath());
                        // Holds whether the manager reports the path ready to play; it is used
                        // only as the enabled flag of the listen-now button in the download branch
                        // below.
                        boolean audiobookDisabled = ( PurchaseDownloadInstallManager.getInstance().isReadyToPlay(product.getPath())) ? true:false;
                        // Get the style to apply to the item depending on the state that it represents
                        final PurchaseButtonStyle style;
                        
                        // SAMPLE wins for displayable items when EpdUtils is not enabled or the
                        // item is an audiobook, whatever the leading flow button. Otherwise the
                        // style is PRIMARY, or SECONDARY once a flow button was added above.
                        if (ProductInfoUtils.isDisplayable(product) && (!EpdUtils.isEnabled() || product.isAudiobook()))
                            style = PurchaseButtonStyle.SAMPLE;
                        else if (!disableAllButtons)
                            style = PurchaseButtonStyle.PRIMARY;
                        else
                            style = PurchaseButtonStyle.SECONDARY;
                        
                        // A download that is in progress, paused or requested shows a pause or
                        // resume control, but only for items opened before; a lastAccessed of 0
                        // falls through to the branches below.
                        if((downloadState == DownloadState.DOWNLOADING || downloadState == DownloadState.DOWNLOAD_PAUSE 
                                || downloadState == DownloadState.DOWNLOAD_REQUESTED) && product.getLastAccessed() != 0) {
                            View btn;
                            // With feature 44, an audiobook gets Pause while AudiobooksBridge
                            // reports it available. Otherwise it gets a Listen Now button that is
                            // enabled only when ready to play. Other items get Pause or Resume,
                            // forced enabled. Without the feature, the enabled state stays as
                            // createPurchaseButton left it.
                            if (NookApplication.hasFeature(44)) {
                                if (product.isAudiobook()) {
                                    Log.d(TAG, "audiobook button is disable: " + audiobookDisabled);
                                    if (AudiobooksBridge.isBookAvailable(product.getPartId())) {
                                        btn = createPurchaseButton(context, product, clickListener, StringResources.btn_pause, DrawableRes2.bn_ic_pdp_pause_black, style);
                                        btn.setEnabled(true); // hard coded here
                                    } else {
                                        btn = createPurchaseButton(context, product, clickListener, StringResources.btn_listen_now, DrawableRes2.bn_ic_pdp_play_disabled, style);
                                        btn.setEnabled(audiobookDisabled);
                                    }
                                } else {
                                    // DOWNLOAD_PAUSE maps to Resume; DOWNLOADING and
                                    // DOWNLOAD_REQUESTED map to Pause.
                                    int stringId = (downloadState == DownloadState.DOWNLOAD_PAUSE) ?
                                            StringResources.btn_resume : StringResources.btn_pause;
                                    btn = createDefaultPurchaseButton(context, product, clickListener, stringId, style);
                                    btn.setEnabled(true); // hard coded here
                                }
                            } else {
                                int stringId = (downloadState == DownloadState.DOWNLOAD_PAUSE) ?
                                        StringResources.btn_resume : StringResources.btn_pause;
                                btn = createDefaultPurchaseButton(context, product, clickListener, stringId, style);
                            }
                            buttons.add(btn);
                        } else if (downloadState == DownloadState.EXTRACTING) {
                            Button decompressingButton = createDefaultPurchaseButton(context, product, clickListener, StringResources.btn_decompressing, style);
                            buttons.add(decompressingButton);
                        } else if (product.isAppProduct() && (downloadState == DownloadState.APP_INSTALLING)) {
                            Button installingButton = createDefaultPurchaseButton(context, product, clickListener, StringResources.btn_installing, style);
                            buttons.add(installingButton);
                        } else if (isSamplePdpScreen && product.isPart() && !actionBarMode && !isComingFromReader(context) && !(downloadState == DownloadState.PURCHASE_REQUESTED && !downloadState.isPurchased())) {                          
                            if (!TextUtils.isEmpty(product.getPartEan())) {
                                SampleFlowButton flowBtn = new SampleFlowButton(context, product,InStoreUtils.isLockerItemInStore(product));
                                buttons.add(flowBtn);
                            }
                        } else {
                            // On a sample screen not opened from the reader, an openable item is
                            // labelled by kind: Open for apps, Read Current Issue for items with a
                            // local EAN, and otherwise Play Sample or Read Sample. An item that
                            // can't be opened gets Download only when it can be shared.
                            if (isSamplePdpScreen && !isComingFromReader(context)) {
                                if (product.isUserOpenable(context)) { // open | read now                                    
                                    int label;
                                    if (product.isAppProduct())
                                        label = StringResources.btn_open;
                                    else if (product.hasLocalEan())
                                        label = StringResources.btn_read_current_issue;
                                    else 
                                        label = product.isAudiobook() ? StringResources.btn_play_sample : StringResources.btn_read_sample;
                                    Button pBtn = createDefaultPurchaseButton(context, product, clickListener, label, style);
                                    buttons.add(pBtn);
                                } else {
                                    if (product.canShareProduct(context)) {
                                        Button downloadButton = createDefaultPurchaseButton(context, product, clickListener, StringResources.btn_download, style);
                                        buttons.add(downloadButton);
                                    }
                                }
                            }
                            else if (!product.isPart()) {
                                Button pBtn;
                                final PurchaseButtonStyle lockerItemStyle;
                                if (!disableAllButtons) {
                                    lockerItemStyle = PurchaseButtonStyle.PRIMARY;
                                } else {
                                    lockerItemStyle = PurchaseButtonStyle.SECONDARY;
                                }
            
                                // An item that has never been opened shows a disabled Purchased
                                // label instead of any action.
                                if(product.getLastAccessed() == 0) {
                                    pBtn = createDefaultPurchaseButton(context, product, clickListener, StringResources.btn_purchased, lockerItemStyle);
                                    pBtn.setEnabled(false); // grey out and disable
                                    buttons.add(pBtn);
                                } else { 
                                    if(product.isUserOpenable(context)) {
                                        // user can read/open the content
                                        
                                    	if(product.isAudiobook()) {
                                            // If we are currently playing/downloading/paused this book then display a pause button.
                                    	    if (AudiobooksBridge.isBookAvailable(product.getPartId())) {
                                                buttons.add(createPurchaseButton(context, product, clickListener, StringResources.btn_pause, DrawableRes2.bn_ic_pdp_pause_black, lockerItemStyle));
                                    	    } else {
                                                // If this product is archived, then the button should say Unarchive and not Listen Now.
                                                if (product.isArchived()) {
                                                    buttons.add(createDefaultPurchaseButton(context, product, clickListener, StringResources.btn_unarchive, lockerItemStyle));
                                                } else {
                                                    buttons.add(createPurchaseButton(context, product, clickListener, StringResources.btn_listen_now, DrawableRes2.bn_ic_pdp_play_black, lockerItemStyle));
                                                }

                                                // A finished audiobook goes straight to the end-of-book details
                                                boolean isActivity = context instanceof Activity;
                                                // The isFinishing check applies only to Activity
                                                // contexts; any other context passes it. With
                                                // progress exactly 100 and the feature flag on,
                                                // building the buttons also opens the end-of-book
                                                // details and finishes the current activity, so this
                                                // call can close the screen it serves.
                                                if ((isActivity ? !((Activity) context).isFinishing() : true) && product.getReadingProgress2() == 100 && FeatureFlags.isEnabled()) {
                                                    LaunchUtils.openEobDetails(context, product.getPath(), ParcelableProduct.fromProduct(product));
                                                    if (isActivity) {
                                                        ((Activity) context).finish();
                                                    }
                                                }
                                    	    }
                                        } else {
                                            // Without an active subscription, a non-standalone
                                            // product, or a profile that ProfileHelper does not
                                            // allow, gets a disabled Purchased button. Otherwise
                                            // the label is Open for apps, Read Current Issue for a
                                            // local EAN, and Read by default.
                                            if (!SubscriptionUtil.isSubscriptionActive(context) && (!product.isStandalone() || !ProfileHelper.isCurrentProfileAllowed(context))) {
                                                pBtn = createDefaultPurchaseButton(context, product, clickListener, StringResources.btn_purchased, lockerItemStyle);
                                                pBtn.setEnabled(false); // grey out and disable
                                                buttons.add(pBtn);
                                            } else {
                                                int label2 = StringResources.btn_read;
                                                if (product.isAppProduct())
                                                    label2 = StringResources.btn_open;
                                                else if (product.hasLocalEan())
                                                    label2 = StringResources.btn_read_current_issue;
                                                pBtn = createDefaultPurchaseButton(context, product, clickListener, label2, lockerItemStyle);
                                                buttons.add(pBtn);
                                            }
                                        }   
                                        
                                        // When EpdUtils is enabled and the profile is not a
                                        // child's, removal from the device follows the read
                                        // button, but only for items that canShareProduct rejects.
                                        if (EpdUtils.isEnabled() && !ProfileManager.loadCurrentProfile(context).isChild()) {
                                            if (!product.canShareProduct(context)) {
                                                buttons.add(createPurchaseButton(context, product, clickListener, StringResources.remove_from_device, DrawableRes2.remove_from_device_icon, lockerItemStyle));
                                            }
                                        }
                                    } else { // able to download, but not open or read
                                        // Items that can't be opened but can be shared get, in
                                        // order of precedence: Pause or Listen Now for unarchived
                                        // audiobooks when AudiobooksBridge initializes; Download
                                        // Part when it does not and setBookFlag returns true;
                                        // Unarchive for archived items; and Download otherwise.
                                        if (product.canShareProduct(context)) {
                                            // Because && short-circuits, setBookFlag in the next
                                            // test runs only for unarchived audiobooks whose
                                            // bridge failed to initialize, and initialize can be
                                            // called twice in one pass.
                                            if(AudiobooksBridge.initialize(context) && product.isAudiobook() && !product.isArchived()) {
                                                if(AudiobooksBridge.isBookAvailable(product.getPartId())) {
                                                    buttons.add(createPurchaseButton(context, product, clickListener, StringResources.btn_pause, DrawableRes2.bn_ic_pdp_pause_black, lockerItemStyle));
                                                } else {
                                                    buttons.add(createPurchaseButton(context, product, clickListener, StringResources.btn_listen_now, DrawableRes2.bn_ic_pdp_play_black, lockerItemStyle));
                                                }
                                            } else if (!AudiobooksBridge.initialize(context) && product.isAudiobook() && !product.isArchived()
                                                    && AudiobooksBridge.setBookFlag(NookApplication.getContext(), "auto_download_audiobooks_in_parts", false)) {
                                                pBtn = createDefaultPurchaseButton(context, product, clickListener, StringResources.download_part, lockerItemStyle);
                                                buttons.add(pBtn);
                                            } else if (product.isArchived()) {
                                            	pBtn = createDefaultPurchaseButton(context, product, clickListener, StringResources.btn_unarchive, lockerItemStyle);
                                            	buttons.add(pBtn);
                                            } else {
                                                pBtn = createDefaultPurchaseButton(context, product, clickListener, StringResources.btn_download, lockerItemStyle);                                                                                             
                                                buttons.add(pBtn);
                                            }
                                        } else {
                                            // Items neither openable nor shareable show a disabled
                                            // Processing button only while a purchase is
                                            // requested; in any other state they get no button.
                                            if (downloadState == DownloadState.PURCHASE_REQUESTED) {
                                                pBtn = createDefaultPurchaseButton(context, product, clickListener, StringResources.btn_processing, lockerItemStyle);
                                                pBtn.setEnabled(false); // grey out and disable
                                                buttons.add(pBtn);
                                            }                                        
                                        }
                                    }
                                }
                            } else if (product.isPart() && EpdUtils.isEnabled() && !isSamplePdpScreen && product.isUserOpenable(context) && !ProfileManager.loadCurrentProfile(context).isChild()) {
                                // Reached by an openable part off the sample screen when EpdUtils
                                // is enabled and the profile is not a child's; the removal button
                                // here uses SECONDARY.
                                if (isComingFromReader(context)) // if coming from reader, remove from device button
                                    buttons.add(createPurchaseButton(context, product, clickListener, StringResources.remove_from_device, DrawableRes2.remove_from_device_icon, PurchaseButtonStyle.SECONDARY));
                            }
                        }
                       
                    }
                }                
            }
        }
        
        // viewList and the static field point to the same list until the next call replaces the
        // field.
        return viewList;
    }
    
    /**
     * Returns the side margin that centers a pd_side_max_width column, never less than
     * minMarginRes, which is used directly as a pixel count. Take a 1200-pixel screen, an
     * 800-pixel maximum and 40: 40*2+800 = 880 fits, so the result is (1200-800)/2 = 200. On an
     * 800-pixel screen, 880 exceeds the width and 40 is returned.
     */
    public static int calculateHorizontalMargin(Context context, int minMarginRes) {
        Integer screenWidth = LibraryUtils.getScreenWidth(context, false);
        // When LibraryUtils gives no width, the default display's pixel width is read instead.
        if (screenWidth == null) {
            DisplayMetrics dm  = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }
        
        Resources r = context.getResources();
        int maxWidth = r.getDimensionPixelSize(DimensionIds.pd_side_max_width);
        if (2 * minMarginRes + maxWidth > screenWidth) {
            return minMarginRes;
        } else {
            return (screenWidth - maxWidth)/2;
        }
    }
    
    
    /**
     * Returns null when the file length is not positive. Otherwise it fills pd_file_size with the
     * file size, the free space and a storage label. The SD card is measured when the item is
     * supported and an SD card is enabled with a known path; otherwise the internal data directory
     * is measured.
     */
    public static String getFileSizeText(Context context, ProductModel product, long storageSpace) {
        String fileSize = null;
        long fileSizeBytes = product.getFileLength();
        if (fileSizeBytes > 0) {
            String storageLabel;
            if (ProductInfoUtils.isItemSupported(context, product) && LaunchUtils.isSdCardEnabled(context) && LaunchUtils.hasExternalStoragePath(context)) {
                storageSpace = DeviceUtils.getAvailableSpace(LaunchUtils.getExternalStoragePath(context));
                storageLabel = context.getString(StringResources.sd_card);
            } else {
                String path = Environment.getDataDirectory().getPath();
                storageSpace = DeviceUtils.getAvailableSpace(path);
                storageLabel = context.getString(StringResources.device);
            }
            // pluralizeBytes rewrites the unit of the formatted file size, turning "512 B" into
            // "512 bytes"; the free-space figure is passed unchanged.
            fileSize = context.getString(StringResources.pd_file_size
                                    , pluralizeBytes(Formatter.formatFileSize(context, fileSizeBytes), fileSizeBytes)
                                    , Formatter.formatFileSize(context, storageSpace)
                                    , storageLabel);
        }

        return fileSize;
    }
    
    /**
     * Reads the default display's metrics into a Point holding the pixel width and height.
     */
    public static Point getScreenSize(Context context) {
        Point point = new Point();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        point.x = displaymetrics.widthPixels;
        point.y = displaymetrics.heightPixels;
        
        return point;
    }
    
    /**
     * Tests a screen-coordinate point by shifting the view's local drawing rectangle by its
     * on-screen position. A view at (100, 200) with a 50 by 30 rectangle covers (100, 200) to
     * (150, 230), so (120, 210) is inside. A null view returns false.
     */
    public static boolean isPointInView(View view, int absolute_x, int absolute_y) {
        if (view == null)
            return false;
        
        Rect view_rect = new Rect();
        int[] corner = new int[2];
        
        view.getDrawingRect(view_rect);
        view.getLocationOnScreen(corner);
        view_rect.offset(corner[0], corner[1]);
        
        return view_rect.contains(absolute_x, absolute_y);
    }

    /**
     * Delegates to ProductDetailsActivity.isEobScreen; several branches of getProductButtons use
     * it to drop or swap buttons on a screen opened from the reader.
     */
    public static boolean isComingFromReader(Context context) {
        return ProductDetailsActivity.isEobScreen(context);
    }

    /** A details screen opened from the reader closes with it once the book is removed. */
    public static boolean shouldFinishAfterRemove(Context context) {
        return isComingFromReader(context);
    }

    /** Reviews belong to the store's products: a sideloaded file has none. */
    public static boolean shouldShowReviewSections(ProductModel product) {
        // A null product also hides the sections.
        return product != null && !product.isSideloaded();
    }
    
    /**
     * Null and whitespace-only strings count as blank.
     */
    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }
    
    /**
     * Classifies a trailing character for truncateWithEllipsis: 1 for '?', '!' and '.', 0 for any
     * Unicode letter or digit, and 2 for everything else, such as spaces, commas and quotes.
     */
    public static int getCharType(char c) {
        switch (c) {
        case '?':
        case '!':
        case '.':
            return 1;
        }
        if (Character.isLetterOrDigit(c)) {
            return 0;
        }
        return 2;
    }
    
    // Product types 5 and 6 and kids' apps cannot be purchased
    public static boolean isPurchaseSupported(ProductModel product) {
        return (product.getProductType() != 5) && (product.getProductType() != 6) && !(product.isAppProduct() && product.isKidsApp());
    }


    
    /**
     * Subtracts the resource value from the centered margin before applying the result to both
     * sides. In the 1200-pixel example, 200 - 40 = 160 is set. On a narrow screen,
     * calculateHorizontalMargin returns 40 itself, so both margins become 0.
     */
    public static void setCenteredHorizontalMargin(Context context, View view, int horizontalMarginResource) {
        int horizontalMargin = calculateHorizontalMargin(context, horizontalMarginResource);
        setHorizontalMargins(view, horizontalMargin - horizontalMarginResource);
    }
    
    /**
     * Fills pdp_disabled_purchase with the suggested price and the optional sale and credit texts,
     * and always makes the view visible. An exception while reading prices is logged and leaves
     * the unset texts empty; an empty price shows the no-price message instead.
     */
    private static void setDisabledPurchaseText(Context context, TextView textview, ProductModel product) {
        String priceText = "", saleAmountText = "", discountText = "";

        try {
            priceText = product.getSuggestedPriceText(context);
            // A positive raw price adds the sale text, and an audiobook with a positive product id
            // adds the credit text.
            if (product.getRawPrice() > 0) {
                saleAmountText = context.getString(StringResources.discount_price_with_percentage_purchase_dsabled, product.getCurrentPrice(), product.getRawPrice());
            }
            if (product.isAudiobook() && product.getProductId() > 0) {
                discountText = context.getString(StringResources.discount_price_with_credit, product.getProductId());
            }
        } catch(Exception ex) {
            Log.d(TAG, "Exception fetching price");
        }
        
        if (priceText.length() > 0) {
            String text = context.getString(StringResources.pdp_disabled_purchase, priceText, saleAmountText, discountText);
            
            SpannableString spannable = new SpannableString(text);
            // The bold span ends after the three pieces plus fixed character counts that must
            // match the template's literal text, so editing that string means changing these
            // offsets. A 5-character price with no sale or credit text ends the span at 5 + 15 + 0
            // + 1 + 0 = 21.
            spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, priceText.length() + 15 + saleAmountText.length() + 1 /*(*/ + discountText.length() /*|*/, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (saleAmountText.length() > 0) {
                // The strikethrough runs from just after the first '(' to one character before the
                // first '|', so the formatted text must contain both, in that order.
                spannable.setSpan(new StrikethroughSpan(), text.indexOf('(') + 1, text.indexOf('|') - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        
            textview.setText(spannable);
        } else {
            textview.setText(context.getString(StringResources.pdp_disabled_purchase_no_price));
        }
        textview.setVisibility(View.VISIBLE);
    }
    /**
     * Replaces the left and right margins and keeps top and bottom; the view's layout params must
     * already be MarginLayoutParams, or the cast throws.
     */
    public static void setHorizontalMargins(View view, int margin) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMargins(margin, layoutParams.topMargin, margin, layoutParams.bottomMargin);
        // Setting the params again makes the view request a new layout with the changed margins.
        view.setLayoutParams(layoutParams);
    }
    
    /**
     * A child id not found under the parent is ignored; setChildPadding below behaves the same
     * way.
     */
    public static void setChildMargins(View parentView, int childResource, int margin) {
        View child = parentView.findViewById(childResource);
        if (child != null) {
            setHorizontalMargins(child, margin);
        }
    }
    public static void setHorizontalPadding(View view, int padding) {
        view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
    }
    
    public static void setChildPadding(View parentView, int childResource, int padding) {
        View child = parentView.findViewById(childResource);
        if (child != null) {
            setHorizontalPadding(child, padding);
        }
    }
    
    /**
     * Replaces every 'B' in the text, using "byte" for sizes 0 and 1 and "bytes" above that; "512
     * B" with a size of 512 becomes "512 bytes".
     */
    public static String pluralizeBytes(String str, long size) {
        return str.replace("B", (size > 1) ? "bytes" : "byte");
    }

    /**
     * Chooses the message for extraTextview in priority order. Disabled purchasing of a playable,
     * paid product shows the price text and returns at once. An entitled, typed, non-video product
     * gets a pre-order, lending, declined-purchase or ownership message, or none. Anything else
     * gets the unsupported-format message. An empty message hides the view with GONE.
     */
    public static void updateExtraMessage(Context context, TextView extraTextview, ProductModel product) {
        Resources res = context.getResources();
        String extraMsg;

        if (DeviceUtils.purchaseDisabled() && product.isPlayable() && !product.isFree()) {
            setDisabledPurchaseText(context, extraTextview, product);
            return;
        } else if (product.isEntitled() && (product.getProductType() != 0) && !product.isVideoProduct()) {
            // A future expiration time marks a pre-order, as in getProductButtons; the release
            // date is formatted with the time and without the long form.
            if (System.currentTimeMillis() < product.getExpirationTime()) {
                // pre-order items
                boolean useLongDate = false;
                boolean useTime = true;
                String releaseDate = InStoreSessionHelper.formatReleaseDate(context, product.getExpirationTime(), useLongDate, useTime);
                if (product.isPlayable()) {
                    // Playable pre-orders show the pre-order text only where
                    // EpdUtils.showPreorderMessage allows it; otherwise the empty string hides the
                    // view.
                    if(EpdUtils.showPreorderMessage()) {
                        extraMsg = res.getString(StringResources.pd_preorder_text, releaseDate);
                    } else {
                        extraMsg = "";
                    }
                } else if (product.isFree()) { // Pre-order free product
                    extraMsg = res.getString(StringResources.pd_preorder_free_text, releaseDate);                
                } else { // Pre-order paid product
                    // The paid pre-order template receives the release date twice.
                    extraMsg = res.getString(StringResources.pd_preorder_purchased_text, releaseDate, releaseDate);
                }
            } else if (product.isBorrowPending()) { // lending offer                 
                extraMsg = res.getString(StringResources.pd_lending_disable_description);
            } else if (product.isLendingActive()) { // lent
                extraMsg = getLendingInfo(context, product);
            } else if (product.getPurchaseStatus() == ProductModel.purchaseStatusDeclined){
                extraMsg = res.getString(StringResources.dialog_error_purchase_declined_msg);
            } else if (product.getOwnershipType() == 1) {
                extraMsg = res.getString(StringResources.pd_download_restriction_invalid_purhase, SupportMessages.getSupportEmail(context));                  
            } else if (product.getOwnershipType() == 100) {
            	// Download restricted
                extraMsg = res.getString(StringResources.pd_download_restriction, SupportMessages.getSupportEmail(context));
            } else {
                extraMsg = "";
            }
        } else { // Get content error                
            // Reached when the first branch does not apply and the product is not entitled, has
            // type 0 or is a video.
            extraMsg = res.getString(StringResources.error_format_unsupported_message);
        }

        Log.d(TAG, "updateExtraMessage(): isContentSupported=" + product.isEntitled() + ", getProductType=" + product.getProductType() + ", isVideo=" + product.isVideoProduct()
            + ", isLendingOffer=" + product.isBorrowPending() + ", isLent=" + product.isLendingActive() + ", isVideo=" + product.isVideoProduct() + ", getPurchaseStatus=" + product.getPurchaseStatus());
        
        // With a null view the message is still computed and logged, but not shown.
        if (extraTextview != null) {
            if(TextUtils.isEmpty(extraMsg))
                extraTextview.setVisibility(View.GONE);
            else {
                extraTextview.setText(extraMsg);
                extraTextview.setVisibility(View.VISIBLE);
            }
        }
    }    
}
