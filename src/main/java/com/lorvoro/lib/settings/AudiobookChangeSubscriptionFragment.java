/*
 * Lets the user switch an audiobook credit subscription between its one-credit and two-credit
 * plans. Once the view exists it connects to the cloud request service, and that connection
 * triggers a request for the plan options. The options response fills in the plan text and billing
 * choices. The save button then either launches a web purchase or sends a purchase command, and a
 * successful purchase response updates the stored subscription details and notifies the host
 * through FragmentListener. Any failure opens an error dialog activity, and closing that dialog
 * backs out of the screen.
 */
package com.lorvoro.lib.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbAccount;
import com.bn.gpb.account.GpbPurchase;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.LaunchUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;

import app.resources4.BooleanRes;
import app.resources4.ColorRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.credit.CreditSubscriptionOptionsCommand;
import app.credit.PurchaseCreditSubscriptionCommand;

import app.support.SubscriptionDetails;
import app.support.SubscriptionUtil;

import app.cloud2.FailureResult;

import com.bn.cloud.CloudApi.BnCloudServiceException;

/**
 * Receives callbacks from three sources: the service connection, the options command and the
 * purchase command. Each callback runs one step of the flow in turn.
 */
public class AudiobookChangeSubscriptionFragment extends Fragment implements BnCloudRequestClient.ServiceListener,
    PurchaseCreditSubscriptionCommand.PurchaseCreditSubscriptionListener,
    CreditSubscriptionOptionsCommand.SubscriptionOptionsListener {
  /**
   * Used both as the log tag and as the screen name passed to analytics reports.
   */
  private static final String TAG = AudiobookChangeSubscriptionFragment.class.getName();

  private static final String DATE_FORMAT_PATTERN = "MM/dd/yyyy";

  /**
   * Internal codes that showErrorDialogPopup maps to message strings.
   */
  private static final int CLOUD_ERROR = 1;
  private static final int OPTIONS_ERROR = 2;
  private static final int PURCHASE_ERROR = 3;

  /**
   * Must be implemented by the host context, or onAttach throws.
   */
  public interface FragmentListener {
    /**
     * Sends back information about the state of
     * the Audiobook Subscription just changed by
     * the user.
     * @param subscriptionStatus Bundle describing
     *               the changed subscription.
     */
    void onSubscriptionChanged(Bundle subscriptionStatus);
  }

  /**
   * Static, so its value is shared by every instance; each attach overwrites it from the
   * dual-panel boolean resource.
   */
  private static boolean mDualPanel = false;
  private Context mContext;

  private FragmentListener mListener;
  private ViewGroup mChangeSubscriptionLayout;
  private ProgressBar mIndeterminateBar;

  private BnCloudRequestClient mBnCloudRequestSvcManager;
  private Bundle mSubscriptionInfo;
  /**
   * Filled by the save click handler and sent to the listener only after a successful purchase
   * response.
   */
  private Bundle mChangeBundle;
  private String mReport;
  private boolean mIsImmediate;
  private boolean mIsUpgradeEligible;

  private TextView mTitle;
  private TextView mExplanation;
  private TextView mCurrentPlan;
  private CheckBox mSelectedPlan;
  private RadioGroup mUpdateOptions;
  private RadioButton mUpdateBillingToday;
  private RadioButton mUpdateBillingRegularly;
  private Button mSaveChanges;
  private View mConfirmBtn;

  /**
   * Set when save is clicked, then stored in the subscription details by the purchase response.
   */
  private float mPriceOfSubscription;

  public String getFragmentTitle() {
    return getString(StringResources.audiobook_change_subscription_header);
  }

  @Override
  public void handlePurchaseCreditSubscriptionError(FailureResult failureResult) {
      // Errors the launcher utility recognises are shown by it; only unrecognised ones are logged
      // and get the generic purchase error dialog.
      if (!LaunchUtils.showErrorIfKnown(getActivity(), failureResult)) {
          Log.e(TAG, "handlePurchaseCreditSubscriptionError: " + failureResult);
          showErrorDialogPopup(PURCHASE_ERROR);
      }
  }

  @Override
  public void handlePurchaseCreditSubscriptionResponse(GpbPurchase.PurchaseCreditSubscriptionResponseV1 purchaseCreditSubscriptionResponse) {
    Log.d(TAG, "handlePurchaseCreditSubscriptionResponse: Successful Call");

    // Reads the stored details, overwrites them with the purchased EAN, status, chosen price,
    // credits and renewal date, stamps the current time and writes them back.
    SubscriptionDetails  details = SubscriptionUtil.getSubscriptionDetails(mContext);
    details.updateFull(
        purchaseCreditSubscriptionResponse.getEan(),
        "ACTIVE",
        mPriceOfSubscription,
        purchaseCreditSubscriptionResponse.getTotalAvailableCredit(),
        purchaseCreditSubscriptionResponse.getNextRenewDate(),
        System.currentTimeMillis());
    SubscriptionUtil.setSubscriptionDetails(mContext, details);

    // Report purchase to analytics
    AnalyticsManager.reportSubscriptionViewed(AudiobookChangeSubscriptionFragment.TAG, mReport,
        (mIsImmediate ? "Yes" : "No"));

    // The destination key is added last, so the bundle sent to the listener holds both the
    // click-time values and this key.
    mChangeBundle.putString("destination", "change_subscription");
    mListener.onSubscriptionChanged(mChangeBundle);
  }

  @Override
  public void handleSubscriptionOptionsError(FailureResult failureResult) {
    // Logs the error description when the result has detail, otherwise the error code.
    Log.e(TAG, "handleSubscriptionOptionsError: " + failureResult + "; " + (failureResult.hasDetail() ?
        failureResult.getErrorDesc() : failureResult.getErrorCode()));
    showErrorDialogPopup(OPTIONS_ERROR);
  }

  @Override
  public void handleSubscriptionOptionsResponse(GpbAccount.CreditSubscriptionOptionsResponseV1 createCreditSubscriptionOptionsResponseV1) {
    Log.d(TAG, "handleSubscriptionOptionsResponse: Successful call");
    // The response can arrive after the fragment is detached, and getString and getResources below
    // need an attached context.
    if (!isAdded()) {
      Log.e(TAG, "Fragment was not attached to a context.");
      return;
    }

    List<GpbAccount.MasterSubscriptionDetailsV1> subscriptionTypeDetails = createCreditSubscriptionOptionsResponseV1.getMasterDetailsList();
    // Exactly two plans are required. Their order is not fixed, so the branch below checks which
    // entry is the one-credit plan.
    if (subscriptionTypeDetails.size() != 2) {
      Log.e(TAG, "Subscription options response does not have details for 2 credits");
      showErrorDialogPopup(OPTIONS_ERROR);
      return;
    }

    mIndeterminateBar.setVisibility(View.GONE);
    mChangeSubscriptionLayout.setVisibility(View.VISIBLE);
    mIsUpgradeEligible = mSubscriptionInfo.getBoolean(
        "is_upgrade_eligible");

    // Filled from whichever list entry has one credit and whichever has the other; if the first
    // entry does not report one credit, the second is taken as the one-credit plan.
    String oneCreditEan;
    String twoCreditsEan;
    float oneCreditPrice;
    float twoCreditsPrice;
    // The US symbols make the decimal separator a dot, so Float.valueOf can parse the formatted
    // text in any device locale.
    DecimalFormat twoDecFormat = new DecimalFormat("00.00", DecimalFormatSymbols.getInstance(Locale.US));

    // Get the ean and subscription price for each credit type.
    if (subscriptionTypeDetails.get(0).getNumberOfCredits() == 1) {
      oneCreditEan = subscriptionTypeDetails.get(0).getEan();
      twoCreditsEan = subscriptionTypeDetails.get(1).getEan();
      oneCreditPrice = subscriptionTypeDetails.get(0).getOnlinePrice();
      twoCreditsPrice = subscriptionTypeDetails.get(1).getOnlinePrice();
    } else {
      oneCreditEan = subscriptionTypeDetails.get(1).getEan();
      twoCreditsEan = subscriptionTypeDetails.get(0).getEan();
      oneCreditPrice = subscriptionTypeDetails.get(1).getOnlinePrice();
      twoCreditsPrice = subscriptionTypeDetails.get(0).getOnlinePrice();
    }
    // Rounds half the two-credit price to two decimals, for example 25.00 / 2 = 12.5, formatted as
    // "12.50" and parsed back to 12.5. Because of the "00.00" pattern, 9.00 gives "04.50", which
    // parses to 4.5.
    Float secondCreditPrice = Float.valueOf(twoDecFormat.format(twoCreditsPrice / 2f));

    // Two bold spans are needed because one span object can cover only one range in a given
    // Spannable; boldFont is reused only across different strings.
    StyleSpan boldFont = new StyleSpan(Typeface.BOLD);
    StyleSpan boldFont2 = new StyleSpan(Typeface.BOLD);
    StyleSpan italicFont = new StyleSpan(Typeface.ITALIC);
    int highlightColor = getResources().getColor(ColorRes.highlight_color);
    ForegroundColorSpan color = new ForegroundColorSpan(highlightColor);
    RelativeSizeSpan smallText = new RelativeSizeSpan(0.8f);

    if (mIsUpgradeEligible) {
      AnalyticsManager.getInstance().tagScreen(getActivity(), AnalyticsTypes.ScreenType.UPGRADE);
      String currentString = getString(
          StringResources.audiobook_credit_for_price_tax_v1,
          getString(StringResources.one_credit),
          oneCreditPrice);
      SpannableString currentFormat = new SpannableString(currentString);
      // The span ranges are fixed character offsets into the formatted resource text, so changing
      // the wording, a translation or the width of a price moves the styled characters, and an end
      // past the text length makes setSpan throw.
      currentFormat.setSpan(boldFont, 18, 34 - 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      currentFormat.setSpan(color, 18, 34 - 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      String newString = getString(
          StringResources.audiobook_credit_for_per_price_v1,
          getString(StringResources.two_credits),
          twoCreditsPrice,
          secondCreditPrice);
      SpannableString newFormat = new SpannableString(newString);
      newFormat.setSpan(boldFont, 0, 33 - 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      newFormat.setSpan(boldFont2, 19, 62 - 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      newFormat.setSpan(color, 19, 62 - 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      // Upgrade case: the current plan is shown as one credit and the offered plan as two credits
      // at the per-credit price.
      mTitle.setText(StringResources.audiobook_1_credit_title);
      mExplanation.setText(StringResources.audiobook_1_credit_explanation);
      mCurrentPlan.setText(currentFormat);
      mSelectedPlan.setText(newFormat);
    } else {
      // Downgrade case: the current plan is two credits and the offered plan is one credit, with
      // its price given as both total and per-credit amounts.
      AnalyticsManager.getInstance().tagScreen(getActivity(), AnalyticsTypes.ScreenType.DOWNGRADE);
      String currentString = getString(
          StringResources.audiobook_credit_for_per_price_v1,
          getString(StringResources.two_credits),
          twoCreditsPrice,
          secondCreditPrice);
      SpannableString currentFormat = new SpannableString(currentString);
      currentFormat.setSpan(boldFont, 19, 62 - 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      currentFormat.setSpan(color, 19, 62 - 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      currentFormat.setSpan(smallText, 76 - 43, currentFormat.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      String newString = getString(
          StringResources.audiobook_credit_for_per_price_v1,
          getString(StringResources.one_credit),
          oneCreditPrice,
          oneCreditPrice);
      SpannableString newFormat = new SpannableString(newString);
      newFormat.setSpan(boldFont, 0, 32 - 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      newFormat.setSpan(boldFont2, 18, 66 - 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      newFormat.setSpan(color, 18, 62 - 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      mTitle.setText(StringResources.audiobook_2_credit_title);
      mExplanation.setText(StringResources.audiobook_2_credit_explanation);
      mCurrentPlan.setText(currentFormat);
      mSelectedPlan.setText(newFormat);
    }

    // Get today's date and next billing day text
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
    // DateFormat.format accepts the boxed millisecond value as a Number. The pattern uses the
    // device's default locale for the date text.
    String todayDate = simpleDateFormat.format(System.currentTimeMillis());
    // Read from the fragment arguments; a missing key gives 0, which formats as the epoch date.
    String subscriptionRenewalDate = simpleDateFormat.format(
        mSubscriptionInfo.getLong("subscription_renew_date"));

    String billAtString = getString(StringResources.bill_credits_today, todayDate);
    SpannableString billAtFormat = new SpannableString(billAtString);
    // The bold range starts at a fixed offset and runs for the length of today's date, and the
    // italic range runs from just after the date to two characters before the end.
    billAtFormat.setSpan(boldFont, 45 + 11, 45 + 11 + todayDate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    billAtFormat.setSpan(italicFont, 45 + 13 + todayDate.length(), billAtFormat.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    String billRegularlyString = getString(StringResources.bill_credits_normally, subscriptionRenewalDate);
    SpannableString billRegularlyFormat = new SpannableString(billRegularlyString);
    billRegularlyFormat.setSpan(boldFont, 91 - 17, billRegularlyFormat.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    mUpdateBillingToday.setText(billAtFormat);
    mUpdateBillingRegularly.setText(billRegularlyFormat);
    // Billing today is the default, so mIsImmediate is true unless the user picks the regular
    // billing date.
    mUpdateBillingToday.setChecked(true);

    // The billing options and confirm button are visible only while the offered plan checkbox is
    // ticked.
    mSelectedPlan.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if(isChecked) {
        mUpdateOptions.setVisibility(View.VISIBLE);
        mConfirmBtn.setVisibility(View.VISIBLE);
      }
      else {
        mUpdateOptions.setVisibility(View.GONE);
        mConfirmBtn.setVisibility(View.GONE);
      }
    });

    mSaveChanges.setOnClickListener(listener -> {
      mIndeterminateBar.setVisibility(View.VISIBLE);
      // Disabling the button stops repeated taps from sending more purchase requests while one is
      // running.
      mSaveChanges.setClickable(false);

      // The plan bought follows the eligibility flag: eligible users buy the two-credit plan, all
      // others buy the one-credit plan.
      String subscriptionEanToPurchase = mIsUpgradeEligible ? twoCreditsEan : oneCreditEan;
      mPriceOfSubscription = mIsUpgradeEligible ? twoCreditsPrice : oneCreditPrice;
      int numCredits = mIsUpgradeEligible ? 2 : 3;
      mIsImmediate = mUpdateBillingToday.isChecked();

      mChangeBundle.putString(
          "com.lorvoro.lib.settings.extra.number.of.credits",
          getString(mIsUpgradeEligible ? StringResources.two_credits : StringResources.one_credit));
      mChangeBundle.putFloat(
          "com.lorvoro.lib.settings.extra.subscription.price",
          mPriceOfSubscription);
      // Stored as formatted text: today's date for immediate billing, otherwise the existing
      // renewal date.
      mChangeBundle.putString("subscription_renew_date",
          mIsImmediate ? todayDate : subscriptionRenewalDate);

      mReport = mIsUpgradeEligible ? "Upgrade" : "Downgrade";

      // When purchases go through the web, the purchase screen is launched and no purchase command
      // is sent from here.
      if (DeviceUtils.isPurchaseEnableViaWeb()) {
        LaunchUtils.launchAudiobookSubscriptionPurchase(getActivity(), numCredits == 1);
      } else {
        // Notify Cloud Svc of the new subscription chosen.
        new PurchaseCreditSubscriptionCommand(
            mBnCloudRequestSvcManager,
            this,
            subscriptionEanToPurchase,
            mPriceOfSubscription,
            numCredits,
            mIsImmediate)
            .execute5();
      }
    });
  }

  /**
   * Runs when the error dialog started by showErrorDialogPopup returns. Any result for that
   * request code takes the user back from this screen.
   */
  @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1520 is the request code of the error dialog
        if (requestCode == 1520 && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Refreshed on every attach because the static flag is shared by all instances.
    mDualPanel = getResources().getBoolean(BooleanRes.settings_dual_panel);
    mContext = context;
    if (context instanceof FragmentListener) {
      mListener = (FragmentListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflator, ViewGroup container,
                           Bundle savedInstance)
  {
    // Keeps this instance across configuration changes, so its fields, including the service
    // client and bundles, survive them.
    setRetainInstance(true);
    if (getArguments() != null) {
      // The arguments supply the upgrade-eligible flag and the renewal date, which are read when
      // the options response arrives.
      mSubscriptionInfo = getArguments();
    }

    return inflator.inflate(
        LayoutRes2.audiobook_change_subscription,
        container,
        false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (getView() != null) {
      mChangeSubscriptionLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Clears the host reference and releases the service client, so no callback reaches a detached
    // host through them.
    mListener = null;
    release();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The window title is set only in single-panel mode; in dual-panel mode the title is left
    // unchanged.
    AnalyticsManager.getInstance().tagScreen(getActivity(), AnalyticsTypes.ScreenType.AUDIOBOOK_SUBSCRIPTION_SETTINGS);
    if(! mDualPanel && getActivity() != null) {
      getActivity().setTitle(getFragmentTitle());
    }
  }

  @Override
  public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient bnCloudRequestClient) {
    Log.d(TAG, "onServiceConnectedBnCloudRequestSvc: Successful call; handler received");
    // The client is kept here for the purchase command and for release on detach.
    mBnCloudRequestSvcManager = bnCloudRequestClient;
    // Request the available credit subscription options.
    new CreditSubscriptionOptionsCommand(mBnCloudRequestSvcManager, this).execute5();
  }

  @Override
  public void onServiceDisconnectedBnCloudRequestSvc() {
    Log.w(TAG, "onServiceDisconnectedBnCloudRequestSvc: Service disconnected");
  }

  @Override
  public void onStop() {
    super.onStop();
    // Reports an app close only when the whole application has left the foreground, not when
    // navigating to another screen.
    if (!NookApplication.isApplicationInForeground()) {
      AnalyticsManager.reportSubscriptionViewed(TAG, "App Close", "NA");
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mIndeterminateBar = view.findViewById(ViewIds.indeterminate_bar);
    mChangeSubscriptionLayout = view.findViewById(ViewIds.idChangeSubscriptionLayout);
    mTitle = view.findViewById(ViewIds.title);
    mExplanation = view.findViewById(ViewIds.explanation);
    mCurrentPlan = view.findViewById(ViewIds.subscribers_current_plan);
    mSelectedPlan = view.findViewById(ViewIds.subscribers_selected_plan);
    mUpdateOptions = view.findViewById(ViewIds.idSubscriptionOptions);
    mUpdateBillingToday = view.findViewById(ViewIds.bill_today);
    mUpdateBillingRegularly = view.findViewById(ViewIds.bill_regularly);
    mConfirmBtn = view.findViewById(ViewIds.confirm_btn);
    mSaveChanges = view.findViewById(ViewIds.btn_save_changes);

    // The cancel button is optional in the layout, so a null lookup is tolerated.
    Button cancelChanges = view.findViewById(ViewIds.btn_cancel_changes);
    if (cancelChanges != null) {
      cancelChanges.setOnClickListener(cancelListener -> {
        getActivity().onBackPressed();
      });
    }
    // Created before connecting, so the click handler set up after the options response always has
    // a bundle to fill.
    mChangeBundle = new Bundle();

    try {
      // The connection completes later through onServiceConnectedBnCloudRequestSvc. A failure here
      // shows the cloud error dialog straight away.
      BnCloudRequestClient.connect(getActivity(), this);
      Log.d(TAG, "onViewCreated: Made Request to BnCloudRequestSvcManager for handler");
    } catch (BnCloudServiceException e) {
      Log.e(TAG, Log.getStackTraceString(e));
      showErrorDialogPopup(CLOUD_ERROR);
    }
  }

  /**
   * The client is nulled in finally, so it is released at most once even if release throws.
   */
  private void release() {
    if (mBnCloudRequestSvcManager != null) {
      try {
        mBnCloudRequestSvcManager.release();
      } catch (Exception ex) {
        Log.e(TAG, Log.getStackTraceString(ex));
      } finally {
        mBnCloudRequestSvcManager = null;
      }
    }
  }

  private void showErrorDialogPopup(int code) {
    // getString and startActivityForResult need the fragment to be attached; if it is not, the
    // error is dropped.
    if (!isAdded()) {
      return;
    }
    // An unknown code leaves the message empty.
    String message = "";
    switch (code) {
      case CLOUD_ERROR:
        message = getString(StringResources.bn_cloud_request_error);
        break;
      case OPTIONS_ERROR:
        message = getString(StringResources.credit_subscription_options_error);
        break;
      case PURCHASE_ERROR:
        message = getString(StringResources.purchase_credit_subscription_error);
        break;
    }

    Intent i = new Intent(mContext, AudiobookErrorDialogActivity.class);
    i.putExtra("title",
        getString(StringResources.audiobook_subscription_error_title))
        .putExtra("message", message);
    // The request code must match the one checked in onActivityResult.
    startActivityForResult(i, 1520);
  }

}
