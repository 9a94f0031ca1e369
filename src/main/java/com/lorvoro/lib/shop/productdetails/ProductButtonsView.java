/*
 * Builds and maintains the action buttons of a product details screen, and turns taps on them into
 * download, read, listen, remove and subscription actions. bindProductState stores the product
 * pair, points mDownloadListener at the product's EANs and calls rebuildButtons. rebuildButtons
 * asks ProductDetailsUtil for the button list and wraps each button through addButtonToPanel,
 * adding progress bars, credit or price notes and extra remove or manage-subscription buttons.
 * Download and purchase states reach mDownloadListener, which relabels buttons found by their
 * resource ids; a locker ContentObserver and the profile-assignment popup also trigger rebuilds
 * and ProductDetailsCallback calls. bind should run before bindProductState, and release (run on
 * detach) sets mDestroyed so that late callbacks are ignored.
 */
package com.lorvoro.lib.shop.productdetails;

import nook.data.DownloadState;
import nook.data.SelectionListener;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.cursor.PurchaseDownloadInstallManager;
import app.entitlements.Entitlements;
import app.entitlements.GetProfilesDataTask.ProfilesData;
import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;
import features.FeatureFlags;
import app.library.model.AudiobooksBridge;
import app.library.model.AudiobooksManager;
import entitlement.ClientEntitlementUris;
import app.library.recent.RemoveProductTask;
import app.library.recent.TaskCallback;
import app.resources4.BooleanRes;
import app.resources4.ColorRes;
import app.resources4.DimensionIds;
import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.StyleableIds;
import app.resources4.ViewIds;
import app.shop.product.AbstractGetProductTask.ProductResult;
import style.NookStyle;
import app.support.SubscriptionUtil;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.ViewUtils;
import com.bn.nook.widget.ManageSubscriptionDialog;
import com.bn.nook.widget.ProfileAssignmentPopup;
import com.bn.nook.widget.purchase.AbstractPurchaseButton;
import com.bn.nook.widget.purchase.PurchaseFlowButton;
import com.lorvoro.app.util.RemoveDownloadDialogs;
import com.lorvoro.app.util.RemoveDownloadDialogs.RemoveCallback;
import com.lorvoro.bnaudiobooksdk.AudioBookUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.stack.ArchiveTaskExecutor;
import com.lorvoro.lib.shop.widget.InterestedEansButton;
import com.lorvoro.lib.shop.widget.SampleFlowButton;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Purpose of this class is to manage the buttons within the product detail view
 * with both property settings (portrait/landscape) and varying screen sizes and
 * DP
 */
public class ProductButtonsView extends LinearLayout implements View.OnClickListener,
        PurchaseFlowButton.SubscriptionCallback, RemoveCallback,
        ManageSubscriptionDialog.ProductActionListener, TaskCallback {

    // To handle messages that need to be posted to the UI thread.
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Most methods read this without a null check, so bindProductState or bindProduct must set it
     * before buttons are built or clicked.
     */
    protected ProductModel mProduct; // primary product corresponding to the EAN,
    // should pass this to the purchase flow
    // buttons
    private ProductModel mSecondaryProduct; // secondary product, may be null

    /**
     * Some paths cast this to LcdProductDetailsActivity, FragmentActivity or Activity, so those
     * paths need the view to be hosted by such an activity.
     */
    protected final Context mContext;

    /**
     * Set by bind; most callers check it for null, but showLoading and finishLoading call it
     * directly.
     */
    private ProductDetailsCallback mActionListener;
    /**
     * Profile data from bindProduct or bindProductState; a current profile id of 0 turns off the
     * profile popup and read notifications.
     */
    private ProfilesData mSubscriptionState;
    private String mEan; // product EAN

    /**
     * Holds the most recent progress bar made by addButtonToPanel, and rebuildButtons clears it
     * first; if several buttons are wrapped, only the last one's bar gets updates.
     */
    private ProgressBar mProgressBar;

    /**
     * Holds the non-credit PurchaseFlowButton from the latest rebuild; rebuildButtons clears it
     * before it walks the new list.
     */
    private PurchaseFlowButton mFlowButton; // Needed for purchase callbacks
    /**
     * Holds the credit-purchase PurchaseFlowButton; rebuildButtons does not clear it, unlike
     * mFlowButton.
     */
    private PurchaseFlowButton mSubscriptionButton;
    private SampleFlowButton mSampleButton;
    private InterestedEansButton mEanListView;
    private AbstractPurchaseButton mPurchaseButton;
    /**
     * Created by showProfileAssignmentPopup; a new instance replaces the old one each time that
     * method gets past its guards.
     */
    private ProfileAssignmentPopup mProfileAssignmentPopup;

    /**
     * Turns true after the first build through markBuilt.
     */
    private boolean mBuilt;
    /**
     * Raw styled-attribute value; -1 when the layout does not set buttons_orientation.
     */
    private int mOrientation;

    /**
     * Views returned by ProductDetailsUtil for the current build, possibly with the first entry
     * removed; onInterceptTouchEvent walks this list.
     */
    private List mButtons;
    /**
     * No-audio-output dialog, created on first need in onClick and reused after that; release
     * dismisses it and drops it.
     */
    private NookAlertDialog mDialog;
    /**
     * Set by release; the delayed refresher and the popup callbacks check it and do nothing after
     * teardown.
     */
    private boolean mDestroyed;
    /**
     * Starts true and is never reassigned in this class, so the progress-bar checks in effect
     * depend only on mProgressBar being non-null.
     */
    private boolean mShowingProgress = true;
    private boolean mLockerOnlyMode;
    private boolean mSampleMode;

    /**
     * Created once by registerContentObserver and unregistered in release.
     */
    private ContentObserver mContentObserver;

    /**
     * Set in rebuildButtons before any button is added, so addButtonToPanel sees the final count
     * when it picks a layout.
     */
    private boolean mMultipleButtons = false;
    private boolean mCompactMode = false; // reader component mode

    /**
     * Shared singleton; onAttachedToWindow registers mDownloadListener with it, and release
     * unregisters it.
     */
    private final PurchaseDownloadInstallManager mDownloadManager = PurchaseDownloadInstallManager.getInstance();
    /**
     * A single background thread, so reader launches from readInBackground run one at a time, in
     * tap order.
     */
    private final ExecutorService mDownloadExecutor = Executors.newSingleThreadExecutor();
    /**
     * The container that rebuildButtons empties and refills; the constructor finds it in the
     * inflated layout.
     */
    private final LinearLayout mButtonPanel;

    public ProductButtonsView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style.
        this(context, attrs, -1);
    }

    /**
     * Constructor
     */
    public ProductButtonsView(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, -1);
        mContext = context;

        // check whether we are in the reader component
        if (mContext instanceof LcdProductDetailsActivity) {
            // Compact mode is on only when the host is LcdProductDetailsActivity and it reports
            // reader-component mode; any other context leaves it false.
            mCompactMode = ((LcdProductDetailsActivity) mContext).isReaderComponent();
        }

        // Inflates with attachToRoot true, so the panel lookup below finds the child inside this
        // view.
        LayoutInflater.from(mContext).inflate(LayoutRes2.product_details__product_buttons, this, true);

        TypedArray a = mContext.getTheme().obtainStyledAttributes(atts, StyleableIds.ProductButtonsView, 0, 0);

        boolean verticalButton = getResources().getBoolean(BooleanRes.pdp_vertical_button);
        int defaultOrienatation = verticalButton ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
        mButtonPanel = ((LinearLayout) findViewById(ViewIds.variable_button_panel));

        // For example, a value of LinearLayout.VERTICAL (1) makes both this view and the panel
        // vertical. A missing attribute gives -1, and then only the panel follows
        // pdp_vertical_button while this view keeps its own orientation.
        mOrientation = a.getInteger(StyleableIds.ProductButtonsView_buttons_orientation, -1);
        // The TypedArray is released once the single integer has been read; it must not be used
        // after this.
        a.recycle();

        if (mOrientation == LinearLayout.VERTICAL) {
            // Set the orientation, this will determine if buttons lay out
            // vertically
            // or horizontally.
            setOrientation(LinearLayout.VERTICAL);
            mButtonPanel.setOrientation(LinearLayout.VERTICAL);
        } else if (mOrientation == LinearLayout.HORIZONTAL) {
            setOrientation(LinearLayout.HORIZONTAL);
            mButtonPanel.setOrientation(LinearLayout.HORIZONTAL);
        } else if (mOrientation == -1) {
            // Only the panel follows the resource default.
            mButtonPanel.setOrientation(defaultOrienatation);
        }

        // Centres the button panel inside this view; focus is taken at once at construction.
        setGravity(Gravity.CENTER);

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // PUBLIC
    // ////////////////////////////////////////////////////////////////////////////////
    public void bind(String ean, ProductDetailsCallback callback, boolean lockerOnly, boolean sampleOnly) {
        // Only stores values; nothing is built until bindProductState runs.
        mEan = ean;
        mLockerOnlyMode = lockerOnly;
        mActionListener = callback;
        mSampleMode = sampleOnly;
    }

    public void bindProduct(View anchorView, ProfilesData subsData, ProductModel productModel) {
        mSubscriptionState = subsData;
        mProduct = productModel;
        // This checks the same profile and collection guards that showProfileAssignmentPopup
        // checks, so getProfileAssignmentPopup returns a non-null popup when this branch runs.
        if (subsData != null && subsData.currentProfile.getProfileId() != 0
                && (mProduct.isInCollection() || mProduct.isStandalone())) {
            getProfileAssignmentPopup().showAtView(anchorView != null ? anchorView : this);
        }
    }

    public ProfileAssignmentPopup getProfileAssignmentPopup() {
        // Lazy creation; if showProfileAssignmentPopup's guards stop it, this returns null.
        if (mProfileAssignmentPopup == null) {
            showProfileAssignmentPopup();
        }
        return mProfileAssignmentPopup;
    }

    public void bindProductState(ProductResult productResult, ProfilesData profilesData) {
        // The primary product comes from the result's product and the secondary from its
        // alternate, which may be null.
        mProduct = productResult.product; // primary product corresponding to the EAN
        mSecondaryProduct = productResult.alternate;
        mSubscriptionState = profilesData;
        if (!mLockerOnlyMode) {
            // Example: a product with EANs A and B and a secondary at path C makes the listener
            // follow A, B and C. In locker-only mode it follows mEan only.
            List<String> ids = new ArrayList<String>(Arrays.asList(mProduct.getAllEans()));
            if (mSecondaryProduct != null) {
                ids.add(mSecondaryProduct.getPath());
            }
            mDownloadListener.setIds(ids.toArray(new String[0]));
        } else {
            mDownloadListener.setIds(mEan);
        }

        // Has the manager report current states to the listener at once, before the buttons are
        // rebuilt below.
        mDownloadManager.notifyCurrentStates(mDownloadListener);
        if (!mBuilt) {
            // On the first bind markBuilt builds the buttons, and rebuildButtons below then runs
            // again whatever mBuilt is.
            markBuilt();
        }

        // If we own the product, listen for changes made to the locker
        if (mProduct.isInCollection()) {
            registerContentObserver();
        }
        // Rebuilds on every bind, so a new ProductResult always replaces the panel's contents.
        rebuildButtons();

        showProfileAssignmentPopup();
    }

    public void release() {
        // Stops download state callbacks first, so no button updates reach a view that is being
        // torn down.
        mDownloadManager.unregisterCallback(mDownloadListener);

        if (mProfileAssignmentPopup != null) {
            mProfileAssignmentPopup.dismiss();
            // Popup is dismissed and cleaned up but the reference is kept.
            mProfileAssignmentPopup.cleanup();
        }

        if (mContentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }

        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // Clears the EAN selection that AbstractPurchaseButton keeps at class level.
        AbstractPurchaseButton.clearCurrentEan();
        // Cancels any pending refresh that the locker observer scheduled.
        mHandler.removeCallbacks(paRefresher);
        mDestroyed = true;
    }

    /**
     * Wraps one button in a container chosen by its tag id and appends that container to
     * mButtonPanel, adding progress bars, credit or price notes and extra buttons as each case
     * needs. The caller's layoutParams may be changed here: the width can be reset to WRAP_CONTENT
     * or scaled by 1.3.
     */
    protected void addButtonToPanel(@NonNull final View view, @NonNull LinearLayout.LayoutParams layoutParams) {
        ViewGroup vgToAdd;
        int viewId;
        try {
            // The tag holds the string resource id that names the button; a missing or non-Integer
            // tag fails the cast, falls back to -1 and so reaches the default branch.
            viewId = (Integer) view.getTag();
        } catch (Exception e) {
            viewId = -1;
        }
        // The return of setBookFlag for the in-parts download setting, called with false as its
        // last argument, is used as that setting's value here and in other methods.
        boolean autoDownloadAudiobookInParts = AudiobooksBridge.setBookFlag(NookApplication.getContext(),
                "auto_download_audiobooks_in_parts", false);
        boolean isAudioBookOnDevice = AudiobooksBridge.isBookAvailable(mProduct.getPartId());
        // True for an audiobook that is openable and fully downloaded (100 percent), or, in parts
        // mode, one with a part downloaded. It sends listen and pause buttons to the read column
        // instead of the progress frame.
        boolean hasProgress = (mProduct.isAudiobook() && mProduct.isUserOpenable(mContext)
                && mProduct.getDownloadPercent() == 100) || (mProduct.isAudiobook() && autoDownloadAudiobookInParts
                && mProduct.isPartDownloaded());

        // Download-type buttons are wrapped in a FrameLayout with a progress bar overlaid.
        // Listen-now counts only when nothing is playable yet, and pause only for non-audiobooks.
        if (mShowingProgress && ((viewId == StringResources.btn_download)
                || (viewId == StringResources.btn_downloading) || (viewId == StringResources.download_part)
                || viewId == StringResources.btn_resume
                || (viewId == StringResources.btn_pause && !mProduct.isAudiobook())
                || (viewId == StringResources.btn_listen_now && !hasProgress && !isAudioBookOnDevice)
                || view instanceof SampleFlowButton)) {
            FrameLayout flView = new FrameLayout(mContext);
            if (view instanceof SampleFlowButton) {
                // For a sample button with a fixed width, that width becomes a minimum and the
                // frame wraps its content. For example, width 300 becomes minimum 300 with
                // WRAP_CONTENT.
                if (layoutParams.width > 0) {
                    view.setMinimumWidth(layoutParams.width);
                    layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
            }
            flView.setLayoutParams(layoutParams);
            mButtonPanel.addView(flView);

            // The button fills the frame, so the bottom-aligned bar below is drawn over its lower
            // edge.
            view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            flView.addView(view);

            // Replaces any earlier mProgressBar; the bar stays invisible until a download state or
            // progress shows it.
            mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(DimensionIds.pd_download_progress_height));
            lp.gravity = Gravity.BOTTOM;
            mProgressBar.setLayoutParams(lp);

            if (EpdUtils.isEnabled()) {
                // Extra padding on e-paper displays only.
                mProgressBar.setPadding(2, 2, 2, 2);
            }

            // Sample buttons get their own progress drawable; see getProgressDrawableId.
            mProgressBar.setProgressDrawable(getResources().getDrawable(getProgressDrawableId(view)));
            mProgressBar.setVisibility(View.INVISIBLE);
            flView.addView(mProgressBar);

        } else if (((viewId == StringResources.btn_buy_with_credit)
                || (viewId == StringResources.btn_preorder_with_credit)) && !mProduct.isFree()) {
            // The original width is kept so it can become the button's minimum width while the
            // column wraps content.
            int width = layoutParams.width;
            if (width > 0) {
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            }


            ViewGroup verticalLayout = createCenteredColumn(layoutParams);
            mButtonPanel.addView(verticalLayout);
            if (width > 0) {
                view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                view.setMinimumWidth(width);
            } else {
                view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }


            verticalLayout.addView(view);

            final String displayCredit;
            // Chooses between the singular and plural strings: a credit of 1 uses
            // credit_available, while 0 or 2 use credits_available, each formatted with the
            // number.
            int credit = SubscriptionUtil.getSubscriptionDetails(mContext).getAvailableCredit();
            if (credit == 1) {
                displayCredit = String.format(getResources().getString(StringResources.credit_available), credit);
            } else {
                displayCredit = String.format(getResources().getString(StringResources.credits_available), credit);
            }

            // Credit note shown under the button with an audiobook icon, spaced by
            // getExtraInfoLayoutParams.
            TextView creditView = createInfoText(DrawableRes2.ic_product_audiobook_new, displayCredit);
            creditView.setLayoutParams(getExtraInfoLayoutParams());

            verticalLayout.addView(creditView);
        } else if (viewId == StringResources.btn_buy) {
            vgToAdd = createCenteredColumn(layoutParams);
            mButtonPanel.addView(vgToAdd);
            view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            vgToAdd.addView(view);
            // A list price is shown only when getRawPrice is positive; the resource is formatted
            // with the total price and the raw price.
            if (mProduct.getRawPrice() > 0) {
                String formattedAmount = getResources().getString(StringResources.discount_price_with_percentage, mProduct.getTotalPrice(), mProduct.getRawPrice());
                SpannableStringBuilder strikeThruPrice = new SpannableStringBuilder(formattedAmount);
                // The strikethrough covers the text from the first '$' up to, but not including,
                // the first space.
                strikeThruPrice.setSpan(new StrikethroughSpan(), formattedAmount.indexOf('$'), formattedAmount.indexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextView priceTextView = createInfoText(0, strikeThruPrice);
                priceTextView.setLayoutParams(getExtraInfoLayoutParams());
                vgToAdd.addView(priceTextView);
            }
            // The remove-from-device button is added under buy only when not on e-paper.
            if (!EpdUtils.isEnabled()) {
                addExtraButton((LinearLayout) vgToAdd);
            }
        } else if (((viewId == StringResources.btn_read_current_issue)
                || viewId == StringResources.btn_read
                || ((viewId == StringResources.btn_listen_now) && hasProgress)
                || (viewId == StringResources.btn_pause && hasProgress)) && !mProduct.isStandalone()) {
            // In compact mode the read or listen button itself is left out, and the column holds
            // only the optional remove button.
            vgToAdd = createColumn(layoutParams);
            mButtonPanel.addView(vgToAdd);
            if (!mCompactMode) {
                view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                vgToAdd.addView(view);
            }
            addExtraButton((LinearLayout) vgToAdd);
        } else if (viewId == StringResources.btn_subscribed
                || viewId == StringResources.btn_upgrade_subscription) {
            if (mCompactMode || mMultipleButtons) {
                // The cast truncates: a width of 200 becomes 260. MATCH_PARENT (-1) becomes -1.3,
                // which truncates to -1, and WRAP_CONTENT (-2) becomes -2.6, which truncates to
                // -2, so the special values survive.
                layoutParams.width = (int)(layoutParams.width * 1.3);
                vgToAdd = createColumn(layoutParams);
                mButtonPanel.addView(vgToAdd);
                view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                vgToAdd.addView(view);

                // In compact or multi-button layouts the manage button is stacked under the
                // subscription button, and no remove button is offered.
                View cancelSubscriptionButton = createManageSubscriptionButton();
                vgToAdd.addView(cancelSubscriptionButton);
                setupExtraButtonMargin(cancelSubscriptionButton);
                AnalyticsManager.getInstance().pdpData.mCancelSubscription = "Available";
            } else {
                // A single non-compact subscription button gets the wider group with manage and
                // remove side by side.
                addSubscriptionButtonGroup(view, layoutParams);
            }
        } else if (viewId == StringResources.remove_from_device && mProduct.isPart()) {
            // For parts, the remove button made by addExtraButton stands in for the passed view
            // off e-paper. On e-paper the passed view is added only in compact mode.
            vgToAdd = createColumn(layoutParams);
            mButtonPanel.addView(vgToAdd);
            if (!EpdUtils.isEnabled()) {
                addExtraButton((LinearLayout) vgToAdd);
            } else if (mCompactMode) {
                view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                vgToAdd.addView(view);
            }
        } else {
            vgToAdd = createColumn(layoutParams);
            mButtonPanel.addView(vgToAdd);
            view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            vgToAdd.addView(view);
            // The remove button is added only when this is the sole button, which keeps
            // multi-button rows compact.
            if (!mMultipleButtons) {
                addExtraButton((LinearLayout) vgToAdd);
            }
        }
    }

    /**
     * Lays out a subscription button above a horizontal row that holds the manage-subscription
     * button and, when allowed, a remove button. The width passed in is scaled by 1.3 and used for
     * both the outer and the inner column.
     */
    private void addSubscriptionButtonGroup(@NonNull View view, @NonNull LinearLayout.LayoutParams layoutParams) {
        layoutParams.width = (int) (layoutParams.width * 1.3);
        LinearLayout outerColumn = createColumn(new LinearLayout.LayoutParams(layoutParams.width, LayoutParams.WRAP_CONTENT));
        outerColumn.setOrientation(LinearLayout.VERTICAL);
        ViewGroup buttonColumn = createColumn(layoutParams);
        outerColumn.addView(buttonColumn);
        mButtonPanel.addView(outerColumn);
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        buttonColumn.addView(view);

        // Manage subscription and remove buttons share one row below the button
        LinearLayout extraRow = createColumn(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 2.0F));
        // Overrides the vertical orientation that createColumn sets, so the two extra buttons sit
        // side by side.
        extraRow.setOrientation(LinearLayout.HORIZONTAL);
        outerColumn.addView(extraRow);

        View manageButton = createManageSubscriptionButton();
        // Each extra button has weight 1, so manage and remove split the row evenly; if
        // addExtraButton adds nothing, manage takes the whole row.
        manageButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0F));
        extraRow.addView(manageButton);

        View removeButton = addExtraButton(extraRow);
        // addExtraButton returns null when its checks fail, and then there is nothing to weight.
        if (removeButton != null) {
            removeButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0F));
        }
        AnalyticsManager.getInstance().pdpData.mCancelSubscription = "Available";
    }

    /*
     * Adds a "remove from device" button when the current profile is entitled to the downloaded product.
     */
    private View addExtraButton(LinearLayout parent) {
        // No remove button for products that cannot be downloaded, or for apps.
        if (!mProduct.isUserDownloadable(mContext) || mProduct.isAppProduct()) {
            return null;
        }

        // Skipped while a download is in progress, so removal cannot overlap a running download.
        if (!mProduct.isNotDownloading()) {
            return null;
        }

        // On e-paper only parts or locally playable items can be removed from here.
        if (EpdUtils.isEnabled() && !mProduct.isPart() && !mProduct.isLocallyPlayable()) {
            return null;
        }

        // Uses the bound profile when there is one, and otherwise asks ProfileManager through the
        // content resolver.
        ProfileManager.ProfileInfo currentProfile = (mSubscriptionState != null) ? mSubscriptionState.currentProfile :
                ProfileManager.getCurrentProfileInfo2(mContext.getContentResolver());

        boolean isKidsProfile = (currentProfile != null) && (ProfileHelper.isSideloadType(
                currentProfile.type));
        // When no profile is found, -1 is passed as the profile id to the entitlement check.
        long profileId = (currentProfile != null) ? currentProfile.profileId : -1;

        // Hidden for sideload-type profiles on devices that allow profile switching, and for
        // profiles not entitled to the product. For parts the entitlement check uses the part EAN,
        // otherwise the path; the check is a blocking call on the calling thread.
        if ((isKidsProfile && NookSystemUtils.canSwitchProfile(mContext)) || !Entitlements
                .isEntitledBlocking(mContext.getContentResolver(), profileId,
                        (mProduct.isPart()) ? mProduct.getPartEan() : mProduct.getPath())) {
            return null;
        }

        View extraButton = createRemoveButton();
        // Added before setupExtraButtonMargin, which needs the LinearLayout params that addView
        // supplies.
        parent.addView(extraButton);
        setupExtraButtonMargin(extraButton);
        return extraButton;
    }

    /**
     * Vertical, horizontally centred wrapper with the given params; setButtonVisibility hides
     * these wrappers.
     */
    @NonNull
    protected LinearLayout createColumn(@NonNull LinearLayout.LayoutParams layoutParams) {
        LinearLayout vgToAdd;
        vgToAdd = new LinearLayout(mContext);
        vgToAdd.setOrientation(LinearLayout.VERTICAL);
        vgToAdd.setGravity(Gravity.CENTER_HORIZONTAL);
        vgToAdd.setLayoutParams(layoutParams);
        return vgToAdd;
    }

    /**
     * Builds the same wrapper as createColumn; the credit and buy branches use it.
     */
    @NonNull
    private LinearLayout createCenteredColumn(@NonNull LinearLayout.LayoutParams layoutParams) {
        LinearLayout viewGroup = new LinearLayout(mContext);
        viewGroup.setOrientation(LinearLayout.VERTICAL);
        viewGroup.setGravity(Gravity.CENTER_HORIZONTAL);
        viewGroup.setLayoutParams(layoutParams);
        return viewGroup;
    }

    /**
     * Inflated without a parent, so the view has no layout params until it is added to a
     * container.
     */
    private View createRemoveButton() {
        View extraButton = LayoutInflater.from(mContext).inflate(LayoutRes2.layout_button_with_icon, null);
        int tag = StringResources.remove_from_device;
        // Tag and id are both the string resource id. addButtonToPanel and onClick dispatch on
        // them, and findViewById lookups elsewhere find the button by it.
        extraButton.setTag(Integer.valueOf(tag));
        extraButton.setId(tag);
        extraButton.setOnClickListener(this);
        TextView textView = (TextView) extraButton.findViewById(ViewIds.text);
        // The layout may be a single TextView instead of a group with a text child; both forms are
        // supported.
        if (textView == null && extraButton instanceof TextView) {
            textView = (TextView) extraButton;
        }
        if (textView != null) {
            textView.setTypeface(NookStyle.getTypeface("lato_semibold", Typeface.NORMAL));
            textView.setText(tag);
            // Also puts the remove icon next to the label.
            ViewUtils.setTextWithIndicator(textView, DrawableRes2.remove_from_device_icon);
        }
        return extraButton;
    }

    /**
     * Built like createRemoveButton but without an icon; onClick opens ManageSubscriptionDialog
     * for it.
     */
    private View createManageSubscriptionButton() {
        View extraButton = LayoutInflater.from(mContext).inflate(LayoutRes2.layout_button_with_icon, null);
        int tag = StringResources.manage_subscription;
        extraButton.setTag(Integer.valueOf(tag));
        extraButton.setId(tag);
        extraButton.setOnClickListener(this);
        TextView textView = (TextView) extraButton.findViewById(ViewIds.text);
        if (textView == null && extraButton instanceof TextView) {
            textView = (TextView) extraButton;
        }
        if (textView != null) {
            textView.setTypeface(NookStyle.getTypeface("lato_semibold", Typeface.NORMAL));
            textView.setText(tag);
        }
        return extraButton;
    }

    /**
     * Makes the small centred note used for credits and prices; a drawableStart of 0 or less means
     * no icon.
     */
    private TextView createInfoText(int drawableStart, CharSequence text) {
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(ColorRes.nook_v5_copy_color));
        // The single-argument setTextSize uses scaled pixels, so this is 12sp; the icon padding
        // below is 8 raw pixels.
        textView.setTextSize(12);
        textView.setTypeface(NookStyle.getTypeface("LatoSemibold", Typeface.NORMAL));
        textView.setText(text);

        if (drawableStart > 0) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, 0, 0, 0);
            textView.setCompoundDrawablePadding(8);
        }
        return textView;
    }

    /**
     * New params on each call, so notes never share a params object.
     */
    private LinearLayout.LayoutParams getExtraInfoLayoutParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = getResources().getDimensionPixelSize(DimensionIds.buttons_extra_info_margin_top);
        return lp;
    }


    // ////////////////////////////////////////////////////////////////////////////////
    // PROTECTED
    // ////////////////////////////////////////////////////////////////////////////////

    protected void setupExtraButtonMargin(View extraButton) {
        // The cast assumes the view has already been added to a LinearLayout; before addView an
        // inflated view with no parent has no params.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) extraButton.getLayoutParams();
        lp.topMargin = getResources().getDimensionPixelSize(DimensionIds.buttons_extra_info_margin_top);
        extraButton.setLayoutParams(lp);
    }

    /**
     * Clears the panel and rebuilds it from the current product state. Button references are reset
     * first so that stale buttons from a previous build are not updated.
     */
    protected void rebuildButtons() {
        // Read each time from resources, so a configuration change is picked up on the next
        // rebuild.
        boolean isButtonVertical = getResources().getBoolean(BooleanRes.pdp_vertical_button);
        if (mButtonPanel != null) {
            mButtonPanel.removeAllViews();
        }

        mFlowButton = null;
        mSampleButton = null;
        mProgressBar = null;
        // Each rebuild uses the current mLockerOnlyMode and mSampleMode, so setLockerOnlyMode or
        // setSampleButton take effect only on the next rebuild.
        mButtons = ProductDetailsUtil.getProductButtons(mContext, this, mProduct, mSecondaryProduct, mLockerOnlyMode,
                mSampleMode);

        // With two or more buttons, the first is dropped when its text equals the second's or is
        // empty. Example: "Download" and "Download" leave one button. In compact mode a first
        // button reading exactly "Read" is also dropped. Every list entry is assumed to be an
        // AbstractPurchaseButton here.
        if (mButtons.size() > 1) {
            // Drop a duplicate or empty first button
            if (((AbstractPurchaseButton) mButtons.get(0)).getText().equals(((AbstractPurchaseButton) mButtons.get(1)).getText())
                    || (((AbstractPurchaseButton) mButtons.get(0)).getText().equals(""))) {
                mButtons.remove(0);
            } else if (((AbstractPurchaseButton) mButtons.get(0)).getText().equals("Read") && mCompactMode) {
                mButtons.remove(0);
            }
        }
        // Set after any removal, so a list trimmed from two to one counts as a single button.
        mMultipleButtons = mButtons.size() > 1;
        int idx = 0;
        for (Object object : mButtons) {
            if (object instanceof PurchaseFlowButton) {
                PurchaseFlowButton fb = (PurchaseFlowButton) object;
                // Credit purchases also get this view as SubscriptionCallback, which supplies
                // status and credits.
                if (fb.isCreditPurchase()) {
                    mSubscriptionButton = fb;
                    mSubscriptionButton.setListener(mPurchaseFlowCallback);
                    mSubscriptionButton.setUserSubscriptionCallback(this);
                } else {
                    mFlowButton = fb;
                    mFlowButton.setListener(mPurchaseFlowCallback);
                }
            } else if (object instanceof SampleFlowButton) {
                mSampleButton = (SampleFlowButton) object;
                mSampleButton.setOnActionListener(mSampleFlowCallback);
            } else if (object instanceof InterestedEansButton) {
                mEanListView = (InterestedEansButton) object;
                try {
                    // Adds the EANs this button follows to the listener's ids, with duplicates
                    // removed by the set. A failure leaves the old ids unchanged.
                    Set<String> combined = new HashSet<String>(mDownloadListener.getIds());
                    combined.addAll(Arrays.asList(mEanListView.getInterestedEans()));
                    mDownloadListener.setIds(combined.toArray(new String[0]));
                } catch (Exception e) {
                    // ignored
                }
            } else if (object instanceof AbstractPurchaseButton) {
                mPurchaseButton = (AbstractPurchaseButton) object;
            }
            // The flag idx > 0 tells ProductDetailsUtil whether this is not the first button, so
            // later buttons can get different params.
            addButtonToPanel((View) object,
                    ProductDetailsUtil.createButtonLayoutParams(mContext, true, isButtonVertical, idx > 0, false));
            idx++;
        }

        // Syncs the new bar with the manager's state for the product path, so a rebuild during a
        // download, pause or request shows the current progress at once.
        if (mShowingProgress && mProgressBar != null) {
            DownloadState state = PurchaseDownloadInstallManager.getInstance().getState(mProduct.getPath());
            if (state == DownloadState.DOWNLOADING || state == DownloadState.DOWNLOAD_PAUSE || state == DownloadState.DOWNLOAD_REQUESTED) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(PurchaseDownloadInstallManager.getInstance().getProgress(mProduct.getPath()));
            }
        }
    }

    /**
     * @return the recommended drawable for the download/remove progress bar.
     */
    protected int getProgressDrawableId(View flowView) {
        // Sample buttons get a separate progress drawable; all other wrapped buttons share
        // pdp_progress.
        if (flowView instanceof SampleFlowButton) {
            return DrawableRes2.sample_progress_bar;
        } else {
            return DrawableRes2.pdp_progress;
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // ACTIVITY LIFECYCLE
    // ////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onAttachedToWindow() {
        // Registers and then asks for current states, so a view attached during a download shows
        // its progress at once.
        mDownloadManager.registerCallback(mContext, mDownloadListener);
        mDownloadManager.notifyCurrentStates(mDownloadListener);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching runs the full release, so the view ends up marked destroyed.
        release();
        super.onDetachedFromWindow();
    }

    /**
     * Lighter than release: it dismisses the popup without cleanup and, for audiobooks, calls the
     * sample button's detach hook directly.
     */
    public void detach() {
        if (mProfileAssignmentPopup != null) {
            mProfileAssignmentPopup.dismiss();
        }

        if (mSampleButton != null && mProduct.isAudiobook()) {
            mSampleButton.onDetachedFromWindow();
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // ACTION LISTENER
    // ////////////////////////////////////////////////////////////////////////////////
    private void markBuilt() {
        // rebuildButtons runs before the flag is set; bindProductState calls this only while
        // mBuilt is false.
        reloadButtons();
        mBuilt = true;
    }

    private void reloadButtons() {
        rebuildButtons();
    }

    /**
     * Creates a fresh popup only for a non-zero profile and a product that is in the collection or
     * standalone, and only when no popup is showing.
     */
    private void showProfileAssignmentPopup() {
        if (mSubscriptionState == null || mSubscriptionState.currentProfile.getProfileId() == 0) {
            return;
        }
        if (mProduct == null || (!mProduct.isInCollection() && !mProduct.isStandalone())) {
            return;
        }
        // A popup already on screen is kept as it is, and no new instance is made.
        if (mProfileAssignmentPopup != null && mProfileAssignmentPopup.isShowing()) {
            return;
        }

        //dismiss popup if opened already
        if (mProfileAssignmentPopup != null) {
            mProfileAssignmentPopup.cleanup();
        }

        // Listeners are attached before loadProduct, so the popup can report changes from the
        // start.
        mProfileAssignmentPopup = new ProfileAssignmentPopup(mContext);

        mProfileAssignmentPopup.setAssignmentListener(
                (ean, profileId, isAssigned) -> onAssignmentChanged(ean, profileId, isAssigned));

        mProfileAssignmentPopup.setSelectionListener((ean, profileId) -> onPopupCancelled(ean, profileId));

        // With the feature flag on, only a rentable primary product is loaded. With it off, a
        // rentable secondary product wins over the primary, and if neither is rentable nothing is
        // loaded.
        if (FeatureFlags.isEnabled()) {
            if (mProduct != null && mProduct.isRentable()) {
                mProfileAssignmentPopup.loadProduct(mProduct);
            }
        } else if (mSecondaryProduct != null && mSecondaryProduct.isRentable()) {
            // otherwise the secondary product is preferred
            mProfileAssignmentPopup.loadProduct(mSecondaryProduct);
        } else if (mProduct != null && mProduct.isRentable()) {
            mProfileAssignmentPopup.loadProduct(mProduct);
        }
    }

    /**
     * Only assignments, not unassignments, notify the listener.
     */
    private void onAssignmentChanged(String ean, int profileId, boolean isAssigned) {
        if (isAssigned && !mDestroyed) {
            notifyActionListener(ean);
        }
    }

    /**
     * A cancel notifies the listener in the same way as an assignment.
     */
    private void onPopupCancelled(String ean, int profileId) {
        if (!mDestroyed) {
            //popup was cancelled; we need mActionListener to do required handling
            notifyActionListener(ean);
        }
    }

    /**
     * Sends onReadClicked only for a live view with a non-zero profile and a product in the
     * collection.
     */
    private void notifyActionListener(String ean) {
        if (mDestroyed) {
            return;
        }
        if (mSubscriptionState == null || mSubscriptionState.currentProfile.getProfileId() == 0) {
            return;
        }
        if (!mProduct.isInCollection()) {
            return;
        }

        if (mActionListener != null) {
            mActionListener.onReadClicked(ean);
        }
    }

    @Override
    public String getSubscriptionStatus() {
        // Read fresh from SubscriptionUtil on every call, with no caching.
        return SubscriptionUtil.getSubscriptionDetails(mContext).getStatus();
    }

    @Override
    public int getCredits() {
        // Read fresh on every call; addButtonToPanel uses the same source for the credit note.
        return SubscriptionUtil.getSubscriptionDetails(mContext).getAvailableCredit();
    }

    /**
     * Only stores the flag; call rebuildButtons or bindProductState to apply it.
     */
    public void setLockerOnlyMode(boolean lockerOnly) {
        mLockerOnlyMode = lockerOnly;
    }

    public void setSampleButton(boolean sampleMode) {
        mSampleMode = sampleMode;
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // HELPER METHODS
    // ////////////////////////////////////////////////////////////////////////////////
    private void showLoading() {
        // Called through post from launchReader, so it runs on the UI thread even though
        // launchReader runs on the executor.
        mActionListener.showProgress();
    }

    private void showLaunchError() {
        // SafeToast is used because launchReader posts this from the background path.
        SafeToast.makeText(mContext, StringResources.error_launch_reader, Toast.LENGTH_LONG).show();
    }

    private void finishLoading() {
        mActionListener.onDismiss();
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // LISTENERS
    // ////////////////////////////////////////////////////////////////////////////////

    private PurchaseFlowButton.PurchaseListener mPurchaseFlowCallback = new PurchaseFlowButton.PurchaseListener() {
        @Override
        public void onDetailsRequested(String ean, int productId, int imageResId, String title, String author, String buyUrl) {
        }

        @Override
        public void onPurchaseRequested(String ean, int productId, String title, int price, String formattedPrice,
                                        String category, String salePrEan) {
            // A purchase start reports false, and a completed buy below reports true.
            if (mActionListener != null) {
                mActionListener.onStateChanged(ean, false);
            }
        }

        @Override
        public void onBuyCompleted(String ean, int productId, String title) {
            if (mActionListener != null) {
                mActionListener.onStateChanged(ean, true);
            }
        }

        @Override
        public void onReadRequested(String ean, int productId) {
        }
    };

    @Override
    public void onTaskResult(boolean success, Object exception) {
        // Refreshes whether or not the task succeeded; unarchiveItem passes this view as the
        // callback.
        if (mActionListener != null) {
            mActionListener.onRefresh();
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // CONTENT LISTENERS
    // ////////////////////////////////////////////////////////////////////////////////

    private void registerContentObserver() {
        // Registers only once, however many times bindProductState sees an owned product.
        if (mContentObserver == null) {
            mContentObserver = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    // Changes caused by this observer itself are ignored.
                    if (!selfChange) {
                        mHandler.removeCallbacks(paRefresher);
                        // Debounce: each change cancels the pending refresh and schedules a new
                        // one. Changes at 0ms, 400ms and 900ms lead to one rebuild at about
                        // 1900ms.
                        mHandler.postDelayed(paRefresher, 1000);
                    }
                }
            };
            // Watches only the exact entitlements URI, not its descendants, because
            // notifyForDescendants is false.
            mContext.getContentResolver().registerContentObserver(ClientEntitlementUris.EXTERNAL_CONTENT_URI, false,
                    mContentObserver);
        }
    }

    /**
     * Runs on the main looper through mHandler; it rebuilds and re-checks the popup unless release
     * has already run.
     */
    private final Runnable paRefresher = new Runnable() {
        @Override
        public void run() {
            if (!mDestroyed) {
                rebuildButtons();
                showProfileAssignmentPopup();
            }
        }
    };

    // ////////////////////////////////////////////////////////////////////////////////
    // COMPONENT CALLBACKS
    // ////////////////////////////////////////////////////////////////////////////////
    private final SelectionListener mDownloadListener = new SelectionListener() {
        @Override
        public void onCountChanged(String ean, int progress) {
            // Progress from the manager goes to the last wrapped progress bar and makes it
            // visible.
            if (mShowingProgress && mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(progress);
            }


            // For whole audiobooks the play button is relabelled to show whether playback can
            // start before the download ends.
            if (mProduct.isAudiobook() && !mProduct.isPart()) {
                TextView textView = getDownloadingButton();
                if (textView instanceof AbstractPurchaseButton) {
                    boolean readyToPlay = mDownloadManager.isReadyToPlay(mProduct.getPath());
                    updatePlayButton(readyToPlay);
                }
            }
        }

        @Override
        public void onStateUpdate(String ean, DownloadState state) {

            TextView view;
            // ean is the id whose state changed, which may be any id set on the listener, not only
            // the primary path.
            switch (state) {
                // No break here: for audiobooks updateDownloadButton runs, and then control
                // continues into the paused and downloading handling below.
                case DOWNLOAD_REQUESTED:
                    if (mProduct.isAudiobook()) {
                        updateDownloadButton(state);
                    }
                case DOWNLOAD_PAUSE:
                case DOWNLOADING:
                    if (mShowingProgress && mProgressBar != null) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    updateDownloadButton(state);
                    break;

                case PURCHASE_REQUESTED:
                    // A purchase in progress hides the related sample and buy buttons, and a
                    // failure below shows them again.
                    updatePurchaseButtons(ean, false);
                    break;

                case PURCHASE_FAILED:
                    updatePurchaseButtons(ean, true);
                    break;

                case PURCHASE_SUCCEEDED:
                    if (mActionListener != null) {
                        mActionListener.onStateChanged(ean, true);
                    }
                    // After buying the primary product, its sample button is no longer shown.
                    if (mProduct.getPath().equals(ean)) {
                        if (mSampleButton != null) {
                            mSampleButton.setVisibility(View.GONE);
                        }
                    }

                    // Handle part purchase
                    if (mProduct.isPart() && mProduct.getParentEan().equals(ean)) {
                        // Records the parent EAN as mEan when the part's parent was bought.
                        mEan = ean;
                        if (mActionListener != null) {
                            mActionListener.onRefresh();
                        }
                    } else if ((mSecondaryProduct != null) && (mSecondaryProduct.getPath().equals(ean))) {
                        if (mActionListener != null) {
                            mActionListener.onRefresh();
                        }
                    } else if (mProduct.isAudiobook() && !mSampleMode) {
                        if (mActionListener != null) {
                            mActionListener.onRefresh();
                        }
                    }
                    break;

                case DOWNLOAD_SUCCEEDED:
                    View viewToRemove = getDownloadingButton();
                    // Outside compact mode, the download button is relabelled in place: entitled
                    // profiles get listen, read-sample or read, and other non-part products get a
                    // disabled "purchased". In compact mode, or for a view that is not a purchase
                    // button, the view is hidden.
                    if (viewToRemove instanceof AbstractPurchaseButton && !mCompactMode) {
                        if (ProfileHelper.isCurrentProfileEntitled(mContext)) {
                            // Picks the label: an audiobook gets btn_listen_now, otherwise a part
                            // gets btn_read_sample, otherwise btn_read.
                            int text = mProduct.isAudiobook() ? StringResources.btn_listen_now
                                    : mProduct.isPart() ? StringResources.btn_read_sample : StringResources.btn_read;
                            ((AbstractPurchaseButton) viewToRemove).applyState(text, 0, true);
                        } else if (!mProduct.isPart()) {
                            int text = StringResources.btn_purchased;
                            ((AbstractPurchaseButton) viewToRemove).applyState(text, 0, false);
                        }
                    } else if (viewToRemove != null) {
                        viewToRemove.setVisibility(View.GONE);
                    }
                    // The bar is hidden and a refresh is requested in every success case.
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    if (mActionListener != null) {
                        mActionListener.onRefresh();
                    }
                    break;

                case DOWNLOAD_FAILED:
                case DOWNLOAD_CANCELLED:
                    view = getDownloadingButton();
                    if (view instanceof AbstractPurchaseButton) {
                        // Returns to download_part when the bridge does not initialize, the
                        // product is an audiobook and the in-parts setting is on; otherwise it
                        // returns to btn_download.
                        boolean savePartMode = !AudiobooksBridge.initialize(mContext)
                                && mProduct.isAudiobook() && AudiobooksBridge.setBookFlag(NookApplication.getContext(),
                                "auto_download_audiobooks_in_parts", false);
                        if (savePartMode) {
                            ((AbstractPurchaseButton) view).applyState(StringResources.download_part, 0, true);
                        } else {
                            ((AbstractPurchaseButton) view).applyState(StringResources.btn_download, 0, true);
                        }
                    }

                    // onRefresh to remove/hide ProgressBar
                    if (mProduct.isVideoProduct()) {
                        if (mActionListener != null) {
                            mActionListener.onRefresh();
                        }
                    }
                    // E-paper audiobooks also refresh.
                    if (EpdUtils.isEnabled() && mProduct.isAudiobook() && mActionListener != null) {
                        mActionListener.onRefresh();
                    }
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    break;

                // A finished part hides the bar and refreshes so the new part state can be shown.
                case DOWNLOAD_PART_COMPLETED:
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    if (mActionListener != null) {
                        mActionListener.onRefresh();
                    }
                    break;
                case EXTRACTING:
                    view = getDownloadingButton();
                    Log.d("ProductButtonsView", "onStateChange: EXTRACTING, button = " + view);
                    // While extracting, the button shows a disabled decompressing label.
                    if (view instanceof AbstractPurchaseButton) {
                        ((AbstractPurchaseButton) view).applyState(StringResources.btn_decompressing, 0, false);
                    }
                    break;

                // All app install states just refresh the screen.
                case APP_INSTALLING:
                case APP_INSTALL_FAILED:
                case APP_INSTALL_SUCCEEDED:
                    if (mActionListener != null) {
                        mActionListener.onRefresh();
                    }
                    break;

                // Subscription cancel states are matched against the secondary product's download
                // EAN. A requested state shows progress and leaves the handler at once.
                case CANCEL_SUBSCRIPTION_REQUESTED:
                    if (mSecondaryProduct.getDownloadEan().equals(ean)) {
                        if (mActionListener != null) {
                            mActionListener.showProgress();
                        }
                        return;
                    }
                    break;
                // Dismisses the progress, records success and reopens the cancel dialog with false
                // as its flag; the failure case below passes true.
                case CANCEL_SUBSCRIPTION_SUCCEEDED:
                    if (mSecondaryProduct.getDownloadEan().equals(ean)) {
                        if (mActionListener != null) {
                            mActionListener.onDismiss();
                        }
                        AnalyticsManager.getInstance().pdpData.mCancelSubscription = "Success";
                        new ManageSubscriptionDialog(mContext, ProductButtonsView.this)
                                .showCancelSubscriptionDialog(mSecondaryProduct, false);
                    }
                    return;
                case CANCEL_SUBSCRIPTION_FAILED:
                    if (mSecondaryProduct.getDownloadEan().equals(ean)) {
                        if (mActionListener != null) {
                            mActionListener.onDismiss();
                        }
                        AnalyticsManager.getInstance().pdpData.mCancelSubscription = "Failure";
                        new ManageSubscriptionDialog(mContext, ProductButtonsView.this)
                                .showCancelSubscriptionDialog(mSecondaryProduct, true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Finds the listen-now button, or else the download-part button. A book whose part is
     * available gets pause, otherwise listen-now, enabled with the play icon only when
     * readyToPlay.
     */
    private void updatePlayButton(boolean readyToPlay) {
        TextView button = (TextView) findViewById(StringResources.btn_listen_now);
        if (button == null) {
            button = (TextView) findViewById(StringResources.download_part);
        }
        if (button != null) {
            if (AudiobooksBridge.isBookAvailable(mProduct.getPartId())) {
                ((AbstractPurchaseButton) button).applyState(StringResources.btn_pause,
                        DrawableRes2.bn_ic_pdp_pause_black, true);
            } else {
                ((AbstractPurchaseButton) button).applyState(StringResources.btn_listen_now,
                        readyToPlay ? DrawableRes2.bn_ic_pdp_play_black
                                : DrawableRes2.bn_ic_pdp_play_disabled,
                        readyToPlay);
            }
        }
    }

    /**
     * isVisible is false when a purchase is requested and true when it fails. Each button is
     * hidden or shown through setButtonVisibility, so its wrapper goes with it.
     */
    private void updatePurchaseButtons(String ean, boolean isVisible) {
        // used to toggle sample/buy buttons
        if (mSampleButton != null && mProduct.getPath().equals(ean)) {
            setButtonVisibility(mSampleButton, isVisible);
        }

        // partial series belongs to a complete series
        if (mEanListView != null && mEanListView.isInterestedIn(ean)) {
            if (mFlowButton != null) {
                setButtonVisibility(mFlowButton, isVisible);
            }
        }

        // With both a subscription and a purchase button: an event for the alternate EAN toggles
        // the buy button, and an event for the product's own path toggles the subscription button.
        if (mSubscriptionButton != null && mFlowButton != null) {
            // ean belongs to the current subscription book
            if (ean.equals(mProduct.getAlternateEan())) {
                setButtonVisibility(mFlowButton, isVisible);
                // Buy Button of the current purchase product
            } else if (ean.equals(mProduct.getPath())) {
                setButtonVisibility(mSubscriptionButton, isVisible);
            }
        }

        // Only show the buy button if the ean matches its own
        if ((mPurchaseButton != null) && (mFlowButton != null)) {
            // Toggles mPurchaseButton only for events on the product's own path.
            if (ean.equals(mProduct.getPath())) {
                setButtonVisibility(mPurchaseButton, isVisible);
            }
        }
    }

    /**
     * Passing null makes updateDownloadButton look up the current state itself.
     */
    void refreshDownloadState() {
        updateDownloadButton(null);
    }

    void updateDownloadButton(DownloadState downloadState) {

        TextView view;
        // Chooses which button to relabel by the same in-parts test used for download failures,
        // then falls back to resume and then pause.
        if (!AudiobooksBridge.initialize(mContext) && mProduct.isAudiobook()
                && AudiobooksBridge.setBookFlag(NookApplication.getContext(),
                "auto_download_audiobooks_in_parts", false)) {
            view = (TextView) findViewById(StringResources.download_part);
        } else {
            view = (TextView) findViewById(StringResources.btn_download);
        }

        if (view == null) {
            view = (TextView) findViewById(StringResources.btn_resume);
        }

        if (view == null) {
            view = (TextView) findViewById(StringResources.btn_pause);
        }

        // Audiobooks get the play/pause treatment; other products show pause, resume or
        // downloading.
        if (view instanceof AbstractPurchaseButton) {
            if (mProduct.isAudiobook()) {
                if (mDownloadManager != null && mProduct != null) {
                    updatePlayButton(mDownloadManager.isReadyToPlay(mProduct.getPath()));
                } else {
                    ((AbstractPurchaseButton) view).applyState(StringResources.btn_listen_now,
                            DrawableRes2.bn_ic_pdp_play_disabled, false);
                }
            } else {
                // A null argument means the state is read from the manager for the product path.
                DownloadState state = downloadState != null ? downloadState
                        : PurchaseDownloadInstallManager.getInstance().getState(mProduct.getPath());

                boolean isPaused = state == DownloadState.DOWNLOAD_PAUSE;
                // When the feature check passes, the button toggles between pause and resume;
                // otherwise it shows a plain downloading label. Example: DOWNLOAD_PAUSE with the
                // feature gives btn_resume.
                int buttonText = NookApplication.hasFeature(44) ? (isPaused ? StringResources.btn_resume : StringResources.btn_pause) : StringResources.btn_downloading;
                ((AbstractPurchaseButton) view).applyState(buttonText, 0, true);
            }
        }
        // The bar is shown whenever a button was updated or not, as long as one exists.
        if (mShowingProgress && mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Relabels the pause button as resume; onClick calls it after a non-audiobook pause.
     */
    void showResumeButton() {
        TextView view;
        view = (TextView) findViewById(StringResources.btn_pause);
        if (view instanceof AbstractPurchaseButton) {
            ((AbstractPurchaseButton) view).applyState(StringResources.btn_resume, 0, true);
        }
        if (mShowingProgress && mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Relabels listen-now as pause with the pause icon.
     */
    private void showPauseButton() {
        TextView button = (TextView) findViewById(StringResources.btn_listen_now);
        if (button != null) {
            ((AbstractPurchaseButton) button).applyState(StringResources.btn_pause,
                    DrawableRes2.bn_ic_pdp_pause_black, true);
        }
    }

    private void unarchiveItem(final ProductModel product, final boolean hasDownloadAccess) {
        // This view is the task callback, so onTaskResult refreshes the screen when the unarchive
        // finishes.
        ArchiveTaskExecutor.Companion.getInstance().download(mContext, product, null, hasDownloadAccess, this);
    }

    /**
     * Returns the first match in this order: listen-now, download, downloading, pause, resume,
     * decompressing. If both listen-now and pause exist, listen-now is returned; if none exist,
     * the result is null.
     */
    private TextView getDownloadingButton() {
        TextView view;
        view = (TextView) findViewById(StringResources.btn_listen_now);
        if (view != null) {
            return view;
        }

        view = (TextView) findViewById(StringResources.btn_download);
        if (view != null) {
            return view;
        }

        view = (TextView) findViewById(StringResources.btn_downloading);
        if (view != null) {
            return view;
        }

        view = (TextView) findViewById(StringResources.btn_pause);
        if (view != null) {
            return view;
        }

        view = (TextView) findViewById(StringResources.btn_resume);
        if (view != null) {
            return view;
        }

        return (TextView) findViewById(StringResources.btn_decompressing);
    }

    @Override
    public void onProductAction(ProductModel productModel) {
        // Starts cancellation for the product's download EAN; the CANCEL_SUBSCRIPTION states above
        // match on the same EAN.
        CloudHandler.cancelSubscription(mContext, productModel.getDownloadEan());
    }

    @Override
    public void onRemove(ProductModel product) {
        // Before removal, an audiobook's player is reset and closed, the host reader activity is
        // finished (and the activity too when ProductDetailsUtil says so), or else a broadcast
        // finishes any reader.
        if (mProduct.isAudiobook()) {
            AudiobooksManager.resetBook(mProduct.getPartId());
            Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.finish_player");
            IntentUtils.sendBroadcast(mContext, intent);
        } else if (mContext instanceof LcdProductDetailsActivity) {
            ((LcdProductDetailsActivity) mContext).finishReader();
            if (ProductDetailsUtil.shouldFinishAfterRemove(mContext)) {
                ((LcdProductDetailsActivity) mContext).finish();
            }
        } else {
            Intent intent = new Intent("com.bn.intent.action.FINISH_READER");
            IntentUtils.sendBroadcast(mContext, intent);
        }
        // The task reports to onActionComplete, which rebuilds the buttons on success.
        new RemoveProductTask(product, (success, result) -> onActionComplete(success, result)).execute();
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the view id, which holds the button's string resource id.
        int viewId = v.getId();

        Log.d("ProductButtonsView", "onClick: ean = " + mEan);
        if (viewId == StringResources.btn_open) {
            // Opens the full product, not a part.
            LaunchUtils.launchProductDefault(mContext, mProduct); // use full product!
        } else if (viewId == StringResources.btn_read_sample || viewId == StringResources.btn_read
                || viewId == StringResources.btn_read_current_issue) {
            // Reading is launched on the download executor so the tap returns at once.
            readInBackground(v.getId());
        } else if (viewId == StringResources.btn_download || viewId == StringResources.btn_unarchive
                || viewId == StringResources.download_part) {
            // Parts are looked up by part EAN, others by path; the click is ignored if no product
            // is found.
            ProductModel openProduct = ProductUtils.getParcelableProductByEan(mContext,
                    mProduct.isPart() ? mProduct.getPartEan() : mProduct.getPath());

            if (openProduct == null) {
                return;
            }

            if (openProduct.isArchived()) {
                // Download access is false only for audiobooks when the bridge initializes, which
                // picks the no-download warning text.
                boolean isDownloadAccess = !(mProduct.isAudiobook() && AudiobooksBridge.initialize(mContext));
                // The unarchive action sits on the negative button and cancel on the positive one.
                new NookAlertDialog.Builder(mContext).setTitle5(StringResources.unarchive_item_title)
                        .setMessageResource(isDownloadAccess ? StringResources.unarchive_item_warning_message
                                : StringResources.unarchive_item_no_download_warning_message)
                        .setNegativeButton(StringResources.unarchive, (dialog, which) -> unarchiveItem(openProduct, isDownloadAccess))
                        .setPositiveButton(StringResources.cancel_label, (d, w) -> dismissDialog(d, w))
                        .create().show();
            } else {
                // A download starts only for products not yet openable that can be shared, and
                // only after the connectivity and cellular checks pass.
                if (!(openProduct.isUserOpenable(mContext)) && openProduct.canShareProduct(mContext)) {
                    if (NookSystemUtils.checkConnectivityOrShowDialog(mContext)) {

                        if (NookSystemUtils.isCellularDownloadRestricted(mContext)) {
                            NookSystemUtils.showCellularOffDialog(mContext);
                        } else {
                            if (openProduct.isAudiobook()) {
                                // The button is disabled so it cannot be tapped again while the
                                // audiobook download request runs.
                                v.setEnabled(false);
                                ArchiveTaskExecutor.Companion.getInstance().download(mContext, openProduct, null, true, null);
                            } else {
                                // re-download the product
                                if (ProductUtils.startDownload(mContext, mEan, openProduct)) {
                                    // The button is relabelled only when startDownload reports
                                    // that a download began.
                                    refreshDownloadState();
                                }
                            }
                        }
                    }
                }
            }
        } else if (viewId == StringResources.btn_pause) {
            // Audiobooks pause their part download and go back to a listen button; other products
            // call ProductUtils.resumeDownload and then show resume.
            if (mProduct.isAudiobook()) {
                Log.e("ProductButtonsView", "Pause audiobook selected for ean " + mProduct.getPath()
                        + " contentId " + mProduct.getPartId());
                AudiobooksManager.pauseDownload(mProduct.getPartId());
                updatePlayButton(true);
            } else {
                ProductUtils.resumeDownload(mContext, mEan);
                showResumeButton();
            }
        } else if (viewId == StringResources.btn_resume) {
            // Resume needs connectivity; the callback relabels the download button once the
            // product is opened.
            if (NookSystemUtils.checkConnectivityOrShowDialog(mContext)) {
                NookSystemUtils.openProductWithCallback(mContext, mEan, mProduct,
                        this::refreshDownloadState);
            }
        } else if (viewId == StringResources.btn_installing) {
            ProductDetailsUtil.startInstallation(mContext, mEan);
        } else if (viewId == StringResources.remove_from_device) {
            // The remove dialog calls back onRemove on confirmation; the host must be a
            // FragmentActivity.
            RemoveDownloadDialogs.showRemoveDialog((FragmentActivity) mContext, mProduct, this);
        } else if (viewId == StringResources.btn_buy_with_free_trial_credit) {
            // Sideload-type profiles are told subscriptions are disabled; others go to
            // subscription settings.
            ProfileManager.ProfileInfo currentProfile = (mSubscriptionState == null) ? null : mSubscriptionState.currentProfile;
            if (currentProfile != null && ProfileHelper.isSideloadType(currentProfile.type)) {
                CommonLaunchUtils.showKidsSubscriptionDisabled(mContext);
            } else {
                CommonLaunchUtils.openAudiobookSubscriptionSettingsFrom(mContext, LcdProductDetailsActivity.class.getSimpleName());
            }
        } else if (viewId == StringResources.btn_listen_now) {
            // With no audio output, the cached no-output dialog is shown instead.
            if (NookSystemUtils.isListeningDeviceAvailable(mContext)) {
                // A paused download (not on e-paper) is cancelled and the button shows pause. A
                // shareable book with a working bridge is opened; otherwise playback starts and
                // the host activity finishes.
                if ((AudioBookUtils.isAudiobookPaused(mProduct.getPartId()) && !EpdUtils.isEnabled())) {
                    AudiobooksManager.cancelDownload(mProduct.getPartId());
                    showPauseButton();
                } else if (mProduct.canShareProduct(mContext) && AudiobooksBridge.initialize(mContext)) {
                    NookSystemUtils.openProduct(mContext, ProductUtils.getParcelableProductByEan(mContext, mProduct.getPath()));
                } else {
                    ProductUtils.playAudiobook(mContext, ProductUtils.getParcelableProductByEan(mContext, mProduct.getPath()));
                    ((Activity) mContext).finish();
                }
            } else {
                if (mDialog == null) {
                    mDialog = NookSystemUtils.createNoAudioOutputDialog(mContext);
                }
                Log.e("ProductButtonsView", " No Audio Output available to Open");
                mDialog.show();
            }

        } else if (viewId == StringResources.manage_subscription) {
            // Manage-subscription always works on the secondary product.
            new ManageSubscriptionDialog(mContext, ProductButtonsView.this).showManageSubscriptionDialog(mSecondaryProduct);
        }
    }

    /**
     * True when the point is in the panel, the remove button or the manage button; the coordinate
     * space is whatever ProductDetailsUtil.isPointInView expects.
     */
    public boolean isTouchOnButtons(int x, int y) {
        if (ProductDetailsUtil.isPointInView(mButtonPanel, x, y)) {
            return true;
        }
        View v = findViewById(StringResources.remove_from_device);
        if (ProductDetailsUtil.isPointInView(v, x, y)) {
            return true;
        }

        v = findViewById(StringResources.manage_subscription);
        return ProductDetailsUtil.isPointInView(v, x, y);
    }


    /**
     * On a touch down that lands outside a purchase button which holds the current EAN selection,
     * the selection is cleared and the event is consumed. Any other touch follows normal
     * interception.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (mButtons != null && !mButtons.isEmpty()) {
                for (Object b : mButtons) {
                    if (b instanceof AbstractPurchaseButton) {
                        Rect rect = new Rect();
                        View button = (View) b;
                        // getHitRect is relative to the parent, so the parent's screen position is
                        // added to compare it with the raw screen coordinates.
                        button.getHitRect(rect);
                        int[] distance = new int[2];
                        if (button != null && button.getParent() != null) {
                            ((View) button.getParent()).getLocationOnScreen(distance);
                            rect.offset(distance[0], distance[1]);
                            if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                                AbstractPurchaseButton abstractPurchaseButton = (AbstractPurchaseButton) button;
                                // Only the button holding the current EAN selection is deselected,
                                // and then the loop stops.
                                if (abstractPurchaseButton.isCurrentEan()) {
                                    abstractPurchaseButton.selectEan(false).onProductChanged();
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // HELPER METHODS
    // ////////////////////////////////////////////////////////////////////////////////
    private void launchReader(String contentId) {
        // Runs on the single download-executor thread. UI steps are posted to the view in order:
        // show loading, optionally the error toast, then finish loading. contentId is only logged;
        // the reader opens mProduct.
        String path = mProduct.getLocalFilePath();

        post(this::showLoading);

        // Openability is checked on the executor thread; the reader gets mProduct whatever
        // contentId says.
        if (mProduct.isUserOpenable(getContext())) {
            Log.d("ProductButtonsView", "Calling ReaderUtils.launchReader() for ean = " + contentId + ", filepath = " + path);
            ReaderUtils.launchReader2(mContext, mProduct);
        } else {
            Log.d("ProductButtonsView", "File does not exist! : " + path);
            post(this::showLaunchError);
        }

        post(this::finishLoading);
    }

    /**
     * Works out which id to pass to launchReader and queues the launch on the single-thread
     * executor.
     */
    private void readInBackground(int viewId) {
        String openContent = mProduct.getPath();

        // current issue opens the alternate title when present, samples open the part EAN
        if (viewId == StringResources.btn_read_current_issue && !TextUtils.isEmpty(mProduct.getAlternateTitle())) {
            openContent = mProduct.getAlternateTitle();
        } else if (viewId == StringResources.btn_read_sample) {
            // Example: a read-sample tap on a part uses its part EAN; on a whole book it uses the
            // path.
            openContent = mProduct.isPart() ? mProduct.getPartEan() : mProduct.getPath();
        }

        // Copied into a final local so the lambda can capture it.
        final String finalContent = openContent;
        mDownloadExecutor.execute(() -> launchReader(finalContent));
    }

    /**
     * Used as the cancel action of the unarchive dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Only success has an effect: the buttons are rebuilt, then the listener refreshes. Without a
     * listener, the host activity may relaunch, and its exceptions are printed.
     */
    private void onActionComplete(boolean success, Object result) {
        if (success) {
            rebuildButtons();
            if (mActionListener != null) {
                mActionListener.onRefresh();
            } else {
                try {
                    if (mContext instanceof LcdProductDetailsActivity) {
                        ((LcdProductDetailsActivity) mContext).relaunchIfNeeded();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Buttons placed straight in the panel are hidden themselves; otherwise their wrapper from
     * addButtonToPanel is hidden, so its progress bar and notes go too.
     */
    private void setButtonVisibility(View button, boolean isVisible) {
        View parent = (View) button.getParent();
        if (parent == mButtonPanel) {
            button.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        } else {
            parent.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // GETTERS/SETTERS
    // ////////////////////////////////////////////////////////////////////////////////
    public ProductDetailsCallback getButtonActionListener() {
        // Returns the listener set by bind, or null before bind.
        if (mActionListener != null) {
            return mActionListener;
        }
        return null;
    }

    private SampleFlowButton.SampleActionListener mSampleFlowCallback = new SampleFlowButton.SampleActionListener() {

        @Override
        public void onSampleAdded(String ean) {
            // A sample add is passed on as a download request for that EAN.
            if (mActionListener != null) {
                mActionListener.onDownloadRequested(ean);
            }
        }

        @Override
        public void onProgressChanged(int progress) {
            if (mShowingProgress && mProgressBar != null) {
                mProgressBar.setProgress(progress);
                // A progress of -1 or 100 hides the bar; values in between, such as 40, show it.
                mProgressBar.setVisibility((progress == -1 || progress == 100) ? View.GONE : View.VISIBLE);
            }
        }
    };
}
