/*
 * Shows the audiobook credit subscription settings screen and runs its purchase, change and cancel
 * flows. Once the cloud request service connects, it fetches the subscription details from the
 * cloud. When offline, it falls back to the details cached through SubscriptionUtil. An ACTIVE
 * status fills the current-subscriber panel and INACTIVE fills the cancelled panel, while the
 * AD8245 error leads to a subscription options request and the new-subscriber web page. Buttons
 * and the page's JavaScript bridge pass through checkShopPermission, which reads the profile
 * permissions loaded in onResume, before they start dialog activities or ask the host listener to
 * navigate. The confirmation dialog's result comes back through onActivityResult, which starts the
 * purchase command or hands off to web purchase, and a successful purchase updates and persists
 * the cached details.
 */
package com.lorvoro.lib.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.cloud2.FailureResult;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import app.credit.CreditSubscriptionCommand;
import app.credit.CreditSubscriptionOptionsCommand;
import app.credit.PurchaseCreditSubscriptionCommand;
import debug.DebugConfig;
import app.async.Promise;
import app.entitlements.GetCurrentProfileTask;
import app.entitlements.ProfileManager;
import app.shop.product.ShopPreferences;
import app.support.SubscriptionDetails;
import app.support.SubscriptionUtil;
import packages.AppPackages;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbAccount;
import com.bn.gpb.account.GpbPurchase;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.widget.NookWebView;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.shop.productdetails.LcdProductDetailsActivity;
import com.lorvoro.lib.widget.PasswordPurchaseDialogFragment;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SubActionBar;

import web.ShopUrls;
import web.WebJsInterface;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as the listener for every asynchronous source it uses: the service connection, the details,
 * options and purchase commands, and the web page's JavaScript bridge. Each of them calls back
 * into this fragment.
 */
public class AudiobookSettingsFragment extends Fragment implements BnCloudRequestClient.ServiceListener, CreditSubscriptionCommand.RequestCallback, PurchaseCreditSubscriptionCommand.PurchaseCreditSubscriptionListener, WebJsInterface.WebHost, CreditSubscriptionOptionsCommand.SubscriptionOptionsListener {
  private static final String TAG = "AudiobookSettingsFragment";
  private FragmentListener mListener;
  private boolean mDualPanel;
  /**
   * Used with the default locale's month names, and with the GMT time zone that onViewCreated sets
   * on the formatter.
   */
  private static String DATE_PATTERN = "MMMM dd, yyyy";
  private static final String VIEW_CREDIT_HISTORY_URL = "https://www.bookseller.example/account/audiobook-subscription-page";
  private static final String VIEW_CREDIT_HISTORY_QA_URL = "https://responsive-qa2.bookseller.example/account/audiobook-subscription-page";
  private final boolean CREDIT_SUMMARY_IN_WEB_VIEW = false;

  /**
   * Error kinds that showErrorDialogPopup maps to message strings. A value outside these kinds
   * produces an empty message.
   */
  private static final int CLOUD_ERROR = 1;
  private static final int WIFI_ERROR = 2;
  private static final int DETAILS_ERROR = 3;
  private static final int PURCHASE_ERROR = 4;
  private static final int DEVICE_AUTH_ERROR = 5;
  private static final int OPTIONS_ERROR = 6;

  /**
   * A details error carrying either of these codes shows the device-authentication message instead
   * of the generic details error.
   */
  public static final String CLOUD_ERROR_AD1007_BAD_DEVICE_AUTH = "AD1007";
  public static final String CLOUD_ERROR_BS0003_BAD_DEVICE_AUTH = "BS0003";

  /**
   * Set from the "from_component" argument. handlePurchaseCreditSubscriptionResponse compares it
   * with the product details activity's simple name to choose how a successful purchase is shown.
   */
  private String component;
  /**
   * Stays false until the profile promise from onResume resolves, so a gated button pressed before
   * then shows the shop-permission dialog.
   */
  private boolean mShopPermission = false;
  private boolean mPasswordProtect = false;
  private ProgressBar mIndeterminateBar;
  /**
   * Points at the same view as mNewSubscriberLayout, but only after showNewSubscriberLayout has
   * run. onDestroy uses this to tear the web view down only when a page was actually set up.
   */
  private NookWebView mNookWebView;
  private WebJsInterface mJSNI;
  private NookWebView mNewSubscriberLayout;
  private ViewGroup mCurrentSubscriberLayout;
  private LinearLayout mCancelledSubscriberLayout;
  private LinearLayout mCurrentSubscriberLayoutContainer;
  private BnCloudRequestClient mBnCloudRequestSvcManager;
  /**
   * Cached subscription details, loaded in onViewCreated, updated from cloud responses and written
   * back through SubscriptionUtil. They are the fallback whenever mSubscriptionResponse is null.
   */
  private SubscriptionDetails mUserSubscription;
  private SubActionBar mSubActionBar;
  /**
   * Price and credit count come from the confirmation dialog's result bundle. They are reused
   * after the purchase succeeds.
   */
  private float mPriceOfSubscription;
  private int mNumOfCredits;
  private Button mChangeSubscriptionButton;
  private Button mResubscribeButton;
  private TextView mResubscribeTitle;
  private TextView mResubscribeMsg;
  @Nullable
  private GpbAccount.CreditSubscriptionResponseV1 mSubscriptionResponse;
  private SimpleDateFormat mLongDateFormat;
  /**
   * Which flow started the confirmation dialog. startYourSubscription passes 1 and resubscribe
   * passes 4. A value of 1 is reported as "New" in analytics and anything else as "Renew".
   */
  private int mCaller;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Decides in onResume whether the title goes in the fragment's own sub action bar or in the
    // activity title.
    mDualPanel = getResources().getBoolean(R.bool.settings_dual_panel);
    // The host activity is the only navigation target, so attaching to one that lacks the listener
    // fails immediately.
    if (!(context instanceof FragmentListener)) {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
    mListener = (FragmentListener) context;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    if (getArguments() != null) {
      // Arguments are optional, and without them component stays null, so purchase success takes
      // the listener branch.
      component = getArguments().getString("from_component");
      Log.d(TAG, "onCreateView: Launching from Component " + component);
    }
    return inflater.inflate(R.layout.audiobook_settings, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupProgressBar(view);
    mNewSubscriberLayout = view.findViewById(R.id.web_view);
    mSubActionBar = view.findViewById(R.id.sub_actionbar);
    mCurrentSubscriberLayoutContainer = view.findViewById(R.id.native_layout_coontainer);

    mCurrentSubscriberLayout = view.findViewById(R.id.idCurrentSubscriber);
    Button mViewCreditSummaryButton = mCurrentSubscriberLayout.findViewById(R.id.btn_credit_summary);
    // Viewing the credit summary only needs a network connection. It bypasses the shop-permission
    // check.
    mViewCreditSummaryButton.setOnClickListener((v) -> launchViewCreditHistory());

    mChangeSubscriptionButton = mCurrentSubscriberLayout.findViewById(R.id.btn_change_subscription);
    // Change, cancel and resubscribe are wrapped in checkShopPermission, so they run only after
    // permission and any password check pass.
    mChangeSubscriptionButton.setOnClickListener((v) -> checkShopPermission(this::changeSubscription));

    Button cancelSubscriptionButton = mCurrentSubscriberLayout.findViewById(R.id.btn_cancel_subscription);
    cancelSubscriptionButton.setOnClickListener((v) ->checkShopPermission(this::cancelSubscription));

    mCancelledSubscriberLayout = view.findViewById(R.id.idPreviousSubscriber);
    Button viewCancelledSummaryButton = mCancelledSubscriberLayout.findViewById(R.id.btn_cancel_summary);
    viewCancelledSummaryButton.setOnClickListener((v) -> launchViewCreditHistory());

    mResubscribeButton = mCancelledSubscriberLayout.findViewById(R.id.btn_resubscribe);
    mResubscribeButton.setOnClickListener((v) -> checkShopPermission(this::resubscribe));
    mResubscribeTitle = mCancelledSubscriberLayout.findViewById(R.id.resubscribe_title);
    mResubscribeMsg = mCancelledSubscriberLayout.findViewById(R.id.resubscribe_message);

    // The cache is read before the service connects, so the offline path in
    // onServiceConnectedBnCloudRequestSvc has data to show.
    mUserSubscription = SubscriptionUtil.getSubscriptionDetails(getContext());

    // Make request for CloudRequestService Handler
    try {
      // The connection completes asynchronously in onServiceConnectedBnCloudRequestSvc. Until then
      // mBnCloudRequestSvcManager stays null.
      BnCloudRequestClient.connect(getActivity(), this);
      Log.d(TAG, "onViewCreated: Made Request to BnCloudRequestSvcManager for handler");
    } catch (BnCloudServiceException e) {
      Log.e(TAG, Log.getStackTraceString(e));
      showErrorDialogPopup(CLOUD_ERROR);
    }

    mLongDateFormat = new SimpleDateFormat(DATE_PATTERN);
    // Using GMT makes a millisecond timestamp show the same calendar day whatever zone the device
    // is set to.
    mLongDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
  }

  @Override
  public void onResume() {
    super.onResume();
    AnalyticsManager.getInstance().tagScreen(getActivity(), AnalyticsTypes.ScreenType.AUDIOBOOK_SUBSCRIPTION_SETTINGS);
    // In dual-panel mode, or with no activity, the title goes in the sub action bar, which stays
    // hidden when EPD mode is enabled. Otherwise the activity title is used.
    if (mDualPanel || getActivity() == null) {
      if (!EpdUtils.isEnabled()) {
        mSubActionBar.setVisibility(View.VISIBLE);
      } else {
        mSubActionBar.setVisibility(View.GONE);
      }
      mSubActionBar.setSubActionBarTitle(getString(R.string.audiobook_settings_header));
    } else {
      getActivity().setTitle(getFragmentTitle());
      mSubActionBar.setVisibility(View.GONE);
    }
    // Permissions are reloaded on every resume, so a profile switch while the screen is paused
    // takes effect on return.
    Promise<GetCurrentProfileTask.CurrentProfile> profilePromise = GetCurrentProfileTask.Launcher.start(requireContext());
    profilePromise.thenCallback(task -> {
          ProfileManager.ProfileInfo info = task.getProfileInfo();
          boolean isChild = info.isChild();
          ProfileManager.ProfilePermissions perms = task.getPerms();
          mShopPermission = true;
          mPasswordProtect = false;
          // For a child profile, shop access comes from the profile permissions, and password
          // protection applies only when shopping is allowed. Adults can always shop, and only the
          // shop password preference decides protection.
          if (isChild) {
            mShopPermission = perms.hasPermission("shop");
            if (mShopPermission) {
              mPasswordProtect = perms.hasPermission("passwordProtectPurchase");
            }
          } else {
            mPasswordProtect = ShopPreferences.isPasswordProtected();
          }
        });
    // A failed profile lookup leaves both flags at the values they held before and shows the
    // generic cloud error.
    profilePromise.setErrorCallback(task -> {
          showErrorDialogPopup(CLOUD_ERROR);
        });

    if (DeviceUtils.purchaseDisabled()) {
      // INVISIBLE, unlike GONE, keeps the space of the resubscribe controls in the layout.
      mResubscribeButton.setVisibility(View.INVISIBLE);
      mResubscribeMsg.setVisibility(View.INVISIBLE);
      mResubscribeTitle.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // when resultCode is success
    if ((requestCode == 1560) && (resultCode == Activity.RESULT_OK)) {
      if (mCaller == 4) {
        mResubscribeButton.setClickable(false);
      }
      // Reads the plan the user confirmed in the dialog. These values overwrite the purchase
      // fields and mCaller before the purchase starts.
      Bundle bundle = data.getBundleExtra("com.lorvoro.lib.settings.extra.purchasing.info");
      String ean = bundle.getString("com.lorvoro.lib.settings.extra.ean");
      mPriceOfSubscription = bundle.getFloat("com.lorvoro.lib.settings.extra.subscription.price");
      mNumOfCredits = bundle.getInt("com.lorvoro.lib.settings.extra.number.of.credits");
      mCaller = bundle.getInt("com.lorvoro.lib.settings.extra.caller");

      // Analytics purchase data is filled in before the purchase so the later report can use it.
      AnalyticsManager.getInstance().purchaseData.price = Float.toString(mPriceOfSubscription);
      AnalyticsManager.getInstance().purchaseData.ean = ean;

      if (DeviceUtils.isPurchaseEnableViaWeb()) {
        // On devices that purchase through the web, the native command is skipped. The flag passed
        // is true only for a new subscription, where caller is 1.
        LaunchUtils.launchAudiobookSubscriptionPurchase(getActivity(), mCaller == 1);
      } else {
        // show progress bar during purchase
        showProgressBar();
        // The last argument is true only when the caller is 4, the resubscribe flow. The result
        // arrives in handlePurchaseCreditSubscription*.
        PurchaseCreditSubscriptionCommand purchaseCreditSubscriptionCommand =
            new PurchaseCreditSubscriptionCommand(
                mBnCloudRequestSvcManager, this, ean, mPriceOfSubscription,
                mCaller, mCaller == 4);
        purchaseCreditSubscriptionCommand.execute5();
      }

    }
    // error dialog closed: return back to setting's main list
    else if (requestCode == 1520) {
      // The result code is not checked, so closing an error dialog in any way returns to the
      // previous screen.
      if (getActivity() != null) {
        getActivity().onBackPressed();
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Hides the spinner so it is not left showing when the view is recreated.
    hideProgressBar();
  }

  @Override
  public void onDestroy() {
    // The JavaScript interface is released before the web view loses its client and is destroyed.
    // The field is then nulled so a second call does nothing.
    if (null != mJSNI) {
      mJSNI.release();
    }
    if (null != mNookWebView) {
      mNookWebView.setWebViewClient(null);
      mNookWebView.destroy();
      mNookWebView = null;
    }
    super.onDestroy();
  }


  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
    // Drops the cloud service connection once the fragment leaves its activity.
    release();
  }

  @Override
  public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient manager) {
    Log.d(TAG, "onServiceConnectedBnCloudRequestSvc: Successful call; handler received");
    mBnCloudRequestSvcManager = manager;
    // With a network connection, fresh details are always fetched. Without one, the cache is used
    // only if it holds a status.
    if (checkNetworkConnection()) {
      getSubscriptionDetailsFromCloud();
    } else if (!TextUtils.isEmpty(mUserSubscription.getStatus())) {
      handleNoNetworkDisplay(mUserSubscription);
    } else {
      showErrorDialogPopup(WIFI_ERROR);
    }
  }

  @Override
  public void onServiceDisconnectedBnCloudRequestSvc() {
    Log.w(TAG, "onServiceDisconnectedBnCloudRequestSvc: Service disconnected");
  }

  @Override
  public void handleCreditSubscriptionDetailsError(FailureResult failedRequest) {
    hideProgressBar();
    // A callback that arrives after detach only hides the spinner. Showing a dialog would need a
    // context.
    if (!isAdded()) {
      Log.e(TAG, "Fragment was not attached to a context.");
    } else if (failedRequest.getErrorCode() != null && failedRequest.getErrorCode().equals("AD8245")) {
      getSubscriptionOptionsFromCloud();
    } else {
      Log.e(TAG, "handleCreditSubscriptionDetailsError: " + failedRequest);
      // The null check comes before equals because some failures carry no error code.
      if (failedRequest.getErrorCode() != null
          && (failedRequest.getErrorCode().equals(CLOUD_ERROR_BS0003_BAD_DEVICE_AUTH)
          || failedRequest.getErrorCode().equals(CLOUD_ERROR_AD1007_BAD_DEVICE_AUTH))) {
        showErrorDialogPopup(DEVICE_AUTH_ERROR);
      } else {
        showErrorDialogPopup(DETAILS_ERROR);
      }
    }
  }

  @Override
  public void handleCreditSubscriptionDetailsResponse(GpbAccount.CreditSubscriptionResponseV1 response) {
    Log.d(TAG, "handleCreditSubscriptionDetailsResponse: Subscription Status: "
        + response.getSubscriptionStatus() + " Subscription Type: "
        + response.getSubscriptionType() + " IsUpgradeEligible "
        + response.getIsUpgradeEligible() + " isDowngradeEligible "
        + response.getIsDowngradeEligible());
    // The native container is shown even when the fragment is detached. Which panel inside it
    // becomes visible depends on the status checks below.
    mNewSubscriberLayout.setVisibility(View.GONE);
    mCurrentSubscriberLayoutContainer.setVisibility(View.VISIBLE);
    hideProgressBar();
    mSubscriptionResponse = response;
    // only handle response if isAdded() call is true
    if (!isAdded()) {
      Log.e(TAG, "Fragment was not attached to a context.");
    } else if ("ACTIVE".equals(response.getSubscriptionStatus())) {
      setupCurrentSubscriptionView();

      // The cache is updated and persisted so a later offline visit can show this state.
      mUserSubscription.applyResponse(response);
      SubscriptionUtil.setSubscriptionDetails(getContext(), mUserSubscription);
    } else if ("INACTIVE".equals(response.getSubscriptionStatus())) {
      setupCanceledSubscriptionView();

      // Passes the current time alongside the expiry days, so the cached expiry is measured from
      // when this response was handled.
      mUserSubscription.updateWithExpiry(
          response.getSubscriptionStatus(),
          response.getTotalAvailableCredit(),
          response.getCanceledSubscriptionDate(),
          System.currentTimeMillis(),
          response.getExpiryDays());
      SubscriptionUtil.setSubscriptionDetails(getContext(), mUserSubscription);
    }
  }


  @Override
  public void handlePurchaseCreditSubscriptionError(FailureResult failureResult) {
    Log.e(TAG, "handlePurchaseCreditSubscriptionError: " + failureResult);
    hideProgressBar();
    // A generic purchase error dialog appears only when LaunchUtils does not already recognise and
    // show the failure.
    if (!LaunchUtils.showErrorIfKnown(getActivity(), failureResult)) {
      showErrorDialogPopup(PURCHASE_ERROR);
    }
  }

  @Override
  public void handlePurchaseCreditSubscriptionResponse(GpbPurchase.PurchaseCreditSubscriptionResponseV1 response) {
    Log.d(TAG, "handlePurchaseCreditSubscriptionResponse: Successful call");
    // analytics report of the transaction
    AnalyticsManager.reportSubscriptionViewed(TAG, mCaller == 1 ? "New" : "Renew", "NA");
    AnalyticsManager.reportPurchase(response.getEan(), false);
    AnalyticsManager.setPropertySubscriptionStatus("ACTIVE");
    hideProgressBar();

    // Marks the cache ACTIVE straight away, using the price the user confirmed rather than a value
    // from the response.
    mUserSubscription.updateFull(
        response.getEan(),
        "ACTIVE",
        mPriceOfSubscription,
        response.getTotalAvailableCredit(),
        response.getNextRenewDate(),
        System.currentTimeMillis());
    SubscriptionUtil.setSubscriptionDetails(getContext(), mUserSubscription);

    // show the purchase result
    Bundle bundle = new Bundle();
    // if purchasing component is native product details page
    if (LcdProductDetailsActivity.class.getSimpleName().equals(component)) {
      bundle.putInt("com.lorvoro.lib.settings.extra.dialog.type", 0);
      bundle.putInt("com.lorvoro.lib.settings.extra.number.of.credits", mNumOfCredits);
      Intent intentSubscriptionDialog = new Intent(getContext(), AudiobookSubscriptionDialogActivity.class);
      intentSubscriptionDialog.putExtra("com.lorvoro.lib.settings.extra.purchasing.info", bundle);
      startActivity(intentSubscriptionDialog);
    } else { // any other purchasing component
      bundle.putString("destination", "audiobook_subscription");
      bundle.putInt("com.lorvoro.lib.settings.extra.caller", mCaller);
      // mCaller goes along so the host can tell a new subscription from a renewal.
      mListener.onSubscriptionChanged(bundle);
    }
  }

  @Override
  public void handleSubscriptionOptionsError(FailureResult failedRequest) {
    // Logs the detailed description when the failure has one, and the bare error code otherwise.
    String info = failedRequest.hasDetail() ? failedRequest.getErrorDesc() : failedRequest.getErrorCode();
    Log.e(TAG, "handleSubscriptionOptionsError: " + failedRequest + "; " + info);
    hideProgressBar();
    showErrorDialogPopup(OPTIONS_ERROR);
  }

  @Override
  public void handleSubscriptionOptionsResponse(GpbAccount.CreditSubscriptionOptionsResponseV1 response) {
    if (!isAdded()) {
      Log.e(TAG, "Fragment was not attached to a context.");
      return;
    }
    hideProgressBar();
    try {
      //Get price of a single credit
      float onlinePrice =
          response.getMasterDetailsList().get(0).getOnlinePrice();
      // Stores the one-credit price as a formatted string, so for example 4.99f becomes "$4.99".
      LaunchUtils.setOneCreditPrice(getActivity(), getPriceString(onlinePrice));
      showNewSubscriberLayout();
    } catch(Exception e) {
      Log.e(TAG, "Exception handling subscription options response: " + e);
      showErrorDialogPopup(OPTIONS_ERROR);
    }
  }

  // Check network status for connection
  @SuppressLint("MissingPermission")
  public boolean checkNetworkConnection() {
    FragmentActivity activity = getActivity();
    boolean result = false;
    if (activity != null) {
      ConnectivityManager connectivityManager
          = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

      if (connectivityManager == null) {
        return false;
      }
      NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
      result = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
    return result;
  }

  // Formats a price as US dollars
  public String getPriceString(float price) {
    Log.d(TAG, "getPriceString : price="+price);
    NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
    String currencyCode = "USD";
    Log.d(TAG, "getPriceString : currencyCode ="+currencyCode);
    formatter.setCurrency(Currency.getInstance(currencyCode));

    double priceAsDollars =  price;
    String formatPrice = formatter.format(priceAsDollars);
    Log.d(TAG, "getPriceString : formatPrice ="+formatPrice);
    return formatPrice;
  }

  /**
   * Any plan type that AppPackages does not class as one-credit is described as two credits per
   * month.
   */
  private String getSubscriptionDetails(String subscriptionType) {
    if (AppPackages.isOneCreditPlan(subscriptionType)) {
      return getString(R.string.audiobook_credit_per_month, getString(R.string.one_credit));
    }
    return getString(R.string.audiobook_credit_per_month, getString(R.string.two_credits));
  }

  /**
   * Shows the spinner before the request. Both the response and error handlers hide it again.
   */
  private void getSubscriptionDetailsFromCloud() {
    showProgressBar();
    CreditSubscriptionCommand creditSubscriptionCommand
        = new CreditSubscriptionCommand(mBnCloudRequestSvcManager, this);
    creditSubscriptionCommand.execute5();
  }

  /**
   * Called only after the details request fails with AD8245. Its results go to
   * handleSubscriptionOptions*.
   */
  private void getSubscriptionOptionsFromCloud() {
    showProgressBar();
    CreditSubscriptionOptionsCommand creditSubscriptionOptionsCommand
        = new CreditSubscriptionOptionsCommand(mBnCloudRequestSvcManager, this);
    creditSubscriptionOptionsCommand.execute5();
  }

  private void showErrorDialogPopup(int error) {
    // A detached fragment cannot start an activity, so the error is dropped.
    if (!isAdded()) {
      return;
    }

    String errorMessage;
    switch (error) {
      case CLOUD_ERROR:
        errorMessage = getString(R.string.bn_cloud_request_error);
        break;
      case WIFI_ERROR:
        errorMessage = getString(R.string.password_wifi_not_connected);
        break;
      case DETAILS_ERROR:
        errorMessage = getString(R.string.credit_subscription_details_error);
        break;
      case PURCHASE_ERROR:
        errorMessage = getString(R.string.purchase_credit_subscription_error);
        break;
      case DEVICE_AUTH_ERROR:
        errorMessage = getString(R.string.device_authentication_error);
        break;
      case OPTIONS_ERROR:
        errorMessage = getString(R.string.credit_subscription_options_error);
        break;
      default:
        errorMessage = "";
    }
    Intent intent = new Intent(getContext(), AudiobookErrorDialogActivity.class);
    intent.putExtra("title", getString(R.string.audiobook_subscription_error_title)).
        putExtra("message", errorMessage);
    // Request code 1520 makes onActivityResult send the host back once the dialog closes.
    startActivityForResult(intent, 1520);
  }

  private void launchViewCreditHistory() {
    if (checkNetworkConnection()) {
      Bundle bundle = new Bundle();
      bundle.putString("destination", "audiobook_credit_summary");
      // Hands navigation to the host with a destination key, the same pattern as the other actions
      // below.
      mListener.onSubscriptionChanged(bundle);
    } else {
      showErrorDialogPopup(WIFI_ERROR);
    }
  }

  private void changeSubscription() {
    if (checkNetworkConnection()) {
      Bundle bundle = new Bundle();
      bundle.putString("destination", "change_fragment");
      // Prefers the live cloud response and falls back to the cache. With neither available, the
      // method returns and nothing happens.
      if (mSubscriptionResponse != null) {
        bundle.putLong("subscription_renew_date", mSubscriptionResponse.getRenewDate());
        bundle.putBoolean("is_upgrade_eligible", mSubscriptionResponse.getIsUpgradeEligible());
      } else if (mUserSubscription != null) {
        bundle.putLong("subscription_renew_date", mUserSubscription.getRenewDate());
        bundle.putBoolean("is_upgrade_eligible", mUserSubscription.isUpgradeEligible());
      } else {
        return;
      }
      mListener.onSubscriptionChanged(bundle);
    } else {
      showErrorDialogPopup(WIFI_ERROR);
    }
  }

  private void cancelSubscription() {
    if (checkNetworkConnection()) {
      // Plan type taken from the live response first, then from the cache, and null if neither
      // exists.
      String subscriptionType = mSubscriptionResponse != null ? mSubscriptionResponse.getSubscriptionType()
          : mUserSubscription != null ? mUserSubscription.getType() : null;
      // A downgrade is offered only for a known plan that is not one-credit, on a device that
      // allows purchases. A two-credit plan on such a device gets true, while a null type gets
      // false.
      boolean showDowngradeOption = subscriptionType != null
          && !AppPackages.isOneCreditPlan(subscriptionType) && !DeviceUtils.purchaseDisabled();
      Bundle bundle = new Bundle();
      bundle.putString("destination", "cancel_subscription");
      if (mSubscriptionResponse != null) {
        bundle.putInt("available_credits", mSubscriptionResponse.getTotalAvailableCredit());
        bundle.putLong("subscription_renew_date", mSubscriptionResponse.getRenewDate());
        bundle.putBoolean("show_downgrade_option", showDowngradeOption);
        bundle.putString("subscription_ean", mSubscriptionResponse.getCurrentSubscriptionEan());
      } else if (mUserSubscription != null) {
        bundle.putInt("available_credits", mUserSubscription.getAvailableCredit());
        bundle.putLong("subscription_renew_date", mUserSubscription.getRenewDate());
        bundle.putBoolean("show_downgrade_option", showDowngradeOption);
        bundle.putString("subscription_ean", mUserSubscription.getEan());
      } else {
        return;
      }

      mListener.onSubscriptionChanged(bundle);
    } else {
      showErrorDialogPopup(WIFI_ERROR);
    }
  }

  /**
   * Runs the action immediately, after a granted password check, or not at all when the profile
   * may not shop. A denied password leaves the action uncalled.
   */
  private void checkShopPermission(Action action) {
    if (!mShopPermission) {
      new NookAlertDialog.Builder(requireContext())
          .setTitle5(R.string.audiobook_subscription_error_title)
          .setMessageResource(R.string.audiobook_subscription_shop_permission_error)
          .show3();
    } else if (mPasswordProtect) {
      PasswordPurchaseDialogFragment.DialogLauncher
          .launch(getActivity(), mBnCloudRequestSvcManager)
          .thenCallback(granted -> {
            if (granted) {
              action.call();
            }
          });
    } else {
      action.call();
    }
  }

  private void resubscribe() {
    if (checkNetworkConnection()) {
      // Caller 4 marks the confirmation result as a resubscribe, which onActivityResult and the
      // purchase command both check.
      showNewSubscriberPopup(4);
    } else {
      showErrorDialogPopup(WIFI_ERROR);
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void showNewSubscriberLayout() {
    if (DeviceUtils.isPurchaseEnableViaWeb()) {
      // On web-purchase devices, the purchase page opens and the hosting activity is finished.
      LaunchUtils.launchAudiobookSubscriptionPurchase(getContext(), true);
      getActivity().finish();
    }
    AnalyticsManager.getInstance().tagScreen(getActivity(), AnalyticsTypes.ScreenType.AUDIOBOOKS_FEATURES_AND_BENEFITS);
    mNewSubscriberLayout.setVisibility(View.VISIBLE);
    mCurrentSubscriberLayoutContainer.setVisibility(View.GONE);
    // Recording the web view here is what lets onDestroy release it.
    mNookWebView = mNewSubscriberLayout;

    //Create Client for WebView
    mNookWebView.setWebViewClient(new WebViewClient() {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String url = uri.toString();
        Log.d(TAG, "shouldOverrideUrlLoading: " + url);

        // Returning false lets the web view load in-app addresses itself.
        if (isInAppUrl(uri)) {
          return false;
        } else {
          // In EPD mode, external links are swallowed instead of opened.
          if (EpdUtils.isEnabled()) {
            return true;
          }
          try {
            // Other links go to an external viewer. When no app can handle them the failure is
            // ignored, and true is still returned so the web view does not load them.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(intent);
          } catch (ActivityNotFoundException e) {
            if (DebugConfig.enabled) {
              Log.d(TAG, "shouldOverrideUrlLoading() fails to find appropriate activity.");
            }
          }
          return true;
        }
      }

      // Treats as in-app any plain http URL whose host ends in the fixed suffix, any scheme that
      // begins with this app's package name, and any host equal to that name, all compared
      // ignoring case.
      private boolean isInAppUrl(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String packageName = NookApplication.getContext().getPackageName();
        if (scheme != null && "http".equalsIgnoreCase(scheme) && host != null
            && host.toLowerCase(Locale.US).endsWith(".ereader.example")) {
          return true;
        }
        return (scheme != null && scheme.toLowerCase(Locale.US).startsWith(packageName.toLowerCase(Locale.US)))
            || packageName.equalsIgnoreCase(host);
      }
    });

    // JavaScript must be on for the page to call the "JSNI" bridge, which reaches this fragment's
    // WebHost methods such as startYourSubscription and goBack.
    mNookWebView.getSettings().setJavaScriptEnabled(true);
    mNookWebView.useDefaultTouchHandler();
    mJSNI = new WebJsInterface(getContext(), mNookWebView, this, true);
    mNookWebView.addJavascriptInterface(mJSNI, "JSNI");
    mNookWebView.loadUrl(ShopUrls.audioSubscriptionUrl(getContext()));
  }

  // Opens the subscription confirmation dialog for the given caller
  private void showNewSubscriberPopup(int caller) {
    Bundle bundle = new Bundle();
    bundle.putInt("com.lorvoro.lib.settings.extra.caller", caller);
    Intent intentConfirmationDialog =
        new Intent(getContext(), AudiobookConfirmationDialogActivity.class);
    intentConfirmationDialog.putExtra("com.lorvoro.lib.settings.extra.purchasing.info", bundle);
    // Request code 1560 routes the dialog's result into the purchase branch of onActivityResult.
    startActivityForResult(intentConfirmationDialog, 1560);
  }

  private void setupCurrentSubscriptionView() {
    View fragView = getView();
    // only handle response if getView() is valid; if not, fragment is gone from memory
    if (fragView == null) {
      return;
    }
    mCurrentSubscriberLayout.setVisibility(View.VISIBLE);

    ViewGroup currentCreditsExpiringContainer = mCurrentSubscriberLayout.findViewById(R.id.current_credits_expiring_container);
    TextView currentCreditsExpiringText = mCurrentSubscriberLayout.findViewById(R.id.current_credits_expiring);
    TextView memberSinceText = mCurrentSubscriberLayout.findViewById(R.id.member_since);
    TextView subscriptionPlanText = mCurrentSubscriberLayout.findViewById(R.id.subscription_plan);
    TextView monthlyCostText = mCurrentSubscriberLayout.findViewById(R.id.monthly_cost);
    TextView creditsAvailableText = mCurrentSubscriberLayout.findViewById(R.id.credits_available);
    TextView nextBillDateText = mCurrentSubscriberLayout.findViewById(R.id.next_bill_date);

    // The expiring-credits line stays hidden unless a source reports a positive value. The -1
    // default covers the case where neither source exists.
    int expiredCredits = -1;
    boolean isUpgradeEligible = false;
    boolean isDownEligible = false;

    if (mSubscriptionResponse != null) {
      expiredCredits = mSubscriptionResponse.getExpiryDays();
      isUpgradeEligible = mSubscriptionResponse.getIsUpgradeEligible();
      isDownEligible = mSubscriptionResponse.getIsDowngradeEligible();

      memberSinceText.setText(mLongDateFormat.format(mSubscriptionResponse.getSubscriptionPurchaseDate()));
      subscriptionPlanText.setText(getSubscriptionDetails(mSubscriptionResponse.getSubscriptionType()));
      monthlyCostText.setText(getString(R.string.audiobook_price_plus_tax, mSubscriptionResponse.getSubscriptionPrice()));
      creditsAvailableText.setText(String.valueOf(mSubscriptionResponse.getTotalAvailableCredit()));
      nextBillDateText.setText(mLongDateFormat.format(mSubscriptionResponse.getRenewDate()));
    } else if (mUserSubscription != null) {
      expiredCredits = mUserSubscription.getExpiryDays();
      isUpgradeEligible = mUserSubscription.isUpgradeEligible();
      isDownEligible = mUserSubscription.isDowngradeEligible();

      // The cached path shows the stored purchase date as it is, while the response path formats a
      // timestamp with mLongDateFormat.
      memberSinceText.setText(mUserSubscription.getPurchaseDate());
      subscriptionPlanText.setText(getSubscriptionDetails(mUserSubscription.getType()));
      monthlyCostText.setText(getString(R.string.audiobook_price_plus_tax, mUserSubscription.getPrice()));
      creditsAvailableText.setText(String.valueOf(mUserSubscription.getAvailableCredit()));
      nextBillDateText.setText(mLongDateFormat.format(mUserSubscription.getRenewDate()));
    }

    if (expiredCredits > 0) {
      currentCreditsExpiringText.setText(getString(R.string.audiobook_credits_expiring_soon, expiredCredits));
      if (currentCreditsExpiringContainer != null) {
        currentCreditsExpiringContainer.setVisibility(View.VISIBLE);
      }
      currentCreditsExpiringText.setVisibility(View.VISIBLE);
    }

    // The change button and its divider are hidden unless the plan can move up or down and
    // purchases are enabled. For example, upgrade false and downgrade true keeps it visible unless
    // purchases are disabled.
    if (!(isUpgradeEligible || isDownEligible) || DeviceUtils.purchaseDisabled()) {
      mChangeSubscriptionButton.setVisibility(View.GONE);
      mCurrentSubscriberLayout.findViewById(R.id.divider_change_subscription).setVisibility(View.GONE);
    }
  }

  private void setupCanceledSubscriptionView() {
    View fragView = getView();
    // only handle response if getView() is valid; if not, fragment is gone from memory
    if (fragView == null) {
      return;
    }
    mCancelledSubscriberLayout.setVisibility(View.VISIBLE);

    TextView subscriptionStatusText = mCancelledSubscriberLayout.findViewById(R.id.subscription_status);
    TextView cancelledCreditsExpiringText = mCancelledSubscriberLayout.findViewById(R.id.cancelled_credits_expiring);
    TextView cancelledCreditsAvailable = mCancelledSubscriberLayout.findViewById(R.id.cancelled_credits_available);
    TextView cancellationDate = mCancelledSubscriberLayout.findViewById(R.id.cancellation_date);

    int expiredCredits = -1;
    if (mSubscriptionResponse != null) {
      expiredCredits = mSubscriptionResponse.getExpiryDays();
      if (subscriptionStatusText != null) {
        String dateStr = mLongDateFormat.format(mSubscriptionResponse.getCanceledSubscriptionDate());
        String cancelText = getString(R.string.ab_subscription_cancel_status, dateStr);
        SpannableString spannableString = new SpannableString(cancelText);
        // The bold span starts at a fixed index into the formatted message and covers exactly the
        // formatted date's length.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 47, 47 + dateStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subscriptionStatusText.setText(spannableString);
      }

      if (cancellationDate != null) {
        cancellationDate.setText(mLongDateFormat.format(mSubscriptionResponse.getCanceledSubscriptionDate()));
      }
      cancelledCreditsAvailable.setText(String.valueOf(mSubscriptionResponse.getTotalAvailableCredit()));
    } else if (mUserSubscription != null) {
      expiredCredits = mUserSubscription.getExpiryDays();
      if (subscriptionStatusText != null) {
        // The cache has no cancellation date, so its last-updated time is used in its place.
        String dateStr = mLongDateFormat.format(mUserSubscription.getLastUpdated());
        String cancelText = getString(R.string.ab_subscription_cancel_status, dateStr);
        SpannableString spannableString = new SpannableString(cancelText);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 48, 48 + dateStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subscriptionStatusText.setText(spannableString);
      }

      if (cancellationDate != null) {
        cancellationDate.setText(mLongDateFormat.format(mUserSubscription.getLastUpdated()));
      }
      cancelledCreditsAvailable.setText(String.valueOf(mUserSubscription.getAvailableCredit()));
    }

    // Shown only for a positive count. Otherwise the text keeps whatever visibility the layout
    // gives it.
    if (expiredCredits > 0) {
      cancelledCreditsExpiringText.setText(getString(R.string.audiobook_credits_expiring_soon, expiredCredits));
      cancelledCreditsExpiringText.setVisibility(View.VISIBLE);
    }
  }

  private void handleNoNetworkDisplay(SubscriptionDetails subscriptionDetails) {
    mNewSubscriberLayout.setVisibility(View.GONE);
    mCurrentSubscriberLayoutContainer.setVisibility(View.VISIBLE);
    hideProgressBar();
    // Clearing the response makes both setup methods read from the cache.
    mSubscriptionResponse = null;

    // only handle response if isAdded() call is true
    if (!isAdded()) {
      Log.e(TAG, "Fragment was not attached to a context.");
    } else if ("ACTIVE".equals(subscriptionDetails.getStatus())) {
      setupCurrentSubscriptionView();
    } else if ("INACTIVE".equals(subscriptionDetails.getStatus())) {
      setupCanceledSubscriptionView();
    } else if (checkNetworkConnection()) {
      getSubscriptionDetailsFromCloud();
    } else {
      showErrorDialogPopup(WIFI_ERROR);
    }
  }

  private void setupProgressBar(View baseView) {
    mIndeterminateBar = baseView.findViewById(R.id.indeterminate_bar);
  }

  private void showProgressBar() {
    // Null checks let these be called before onViewCreated, or when the layout has no progress
    // bar.
    if (mIndeterminateBar != null) {
      mIndeterminateBar.setVisibility(View.VISIBLE);
    }
  }

  private void hideProgressBar() {
    if (mIndeterminateBar != null) {
      mIndeterminateBar.setVisibility(View.GONE);
    }
  }

  private void release() {
    if (mBnCloudRequestSvcManager != null) {
      // Failures during release are only logged, and the finally block clears the field either way
      // so it is never reused.
      try {
        mBnCloudRequestSvcManager.release();
      } catch (Exception e) {
        Log.e(TAG, Log.getStackTraceString(e));
      } finally {
        mBnCloudRequestSvcManager = null;
      }
    }
  }

  @Override
  public void goBack() {
    Log.d(TAG, "goBack");
    if (getActivity() != null) {
      getActivity().runOnUiThread(() -> getActivity().onBackPressed());
    }
  }

  @Override
  public void startYourSubscription() {
    checkShopPermission(() -> showNewSubscriberPopup(1));
  }


  /**
   * This and the other empty WebHost methods ignore requests from the page that this screen does
   * not support.
   */
  @Override
  public void switchTab(String s) {

  }

  @Override
  public void editFavCategories() {

  }

  @Override
  public void openSubcategoriesModal(String s) {

  }

  @Override
  public void closeSubCategoriesModal() {

  }

  @Override
  public void closeFavCatModal(String s, String s1, String s2) {

  }

  @Override
  public void closeModalGotoShop(String s) {

  }

  @Override
  public void modifyHeader(boolean b, String s, String s1, boolean b1, boolean b2) {

  }

  @Override
  public void showContextualMenu(String s, int i, int i1) {

  }

  @Override
  public void showTextOptionsButton(boolean b, String s) {

  }

  /**
   * Used as the activity title when the sub action bar is hidden in single-panel mode.
   */
  public String getFragmentTitle() {
    return getString(R.string.audiobook_settings_header);
  }

  @Override
  public void showError() {

  }

  @Override
  public void showMenuAsync(String s, int i, int i1, int i2, int i3, String s1, String s2, String s3) {

  }


  @Override
  public void showGetConnected() {

  }

  @Override
  public void playPodcast(String s, String s1, String s2, boolean b, boolean b1, boolean b2) {

  }

  @Override
  public boolean isPodcastPlaying(String s) {
    return false;
  }

  @Override
  public void invalidateWebview(int i, int i1) {

  }
  /**
   * Implemented by the host activity. It receives bundles whose "destination" key is
   * audiobook_subscription, audiobook_credit_summary, change_fragment or cancel_subscription, plus
   * extra values for each.
   */
  public interface FragmentListener {
    void onSubscriptionChanged(Bundle bundle);
  }

  @FunctionalInterface
  private interface Action {
    void call();
  }
}
