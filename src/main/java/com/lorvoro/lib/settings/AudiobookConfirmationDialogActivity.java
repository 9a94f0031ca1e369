/*
 * Shows an audiobook subscription confirmation dialog and returns the user's choice to the
 * activity that launched it. onCreate reads the purchasing bundle and its caller code, picks a
 * layout, and then builds either the EPD-enabled ("redesigned") or the legacy views. Except for
 * the legacy path with caller 0, which fills the text at once from the intent's price, the
 * activity connects to the cloud request service. On connection it runs a subscription-options
 * command, and the response supplies the EAN and monthly price used to fill the text. Subscribe
 * returns RESULT_OK with the updated bundle, and Cancel returns RESULT_CANCELED.
 */
package com.lorvoro.lib.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbAccount;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.LegalTerm;
import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.widget.BulletSpan;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;

import app.cloud2.FailureResult;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import app.credit.CreditSubscriptionOptionsCommand;
import app.resources4.BooleanRes;
import app.resources2.ColorIds;
import app.resources4.DimensionIds;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import style.NookStyle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AudiobookConfirmationDialogActivity extends AppCompatActivity implements BnCloudRequestClient.ServiceListener, CreditSubscriptionOptionsCommand.SubscriptionOptionsListener {

  private static final String TAG = "AudiobookConfirmationDialogActivity";

  /**
   * Request code for AudiobookErrorDialogActivity; launchErrorDialog finishes this activity
   * straight after starting it.
   */
  static final int ERROR_DIALOG_REQUEST_CODE_LEAVE_ACTIVITY = 1520;

  /**
   * Caller code from the purchasing bundle. 4 selects the resubscribe layout and texts, 0 makes
   * the legacy path fill its views without a cloud call, and any other value takes the default
   * branches. It stays 0 when the bundle or key is missing.
   */
  private int caller;
  /**
   * Price passed in by the launcher; it stays 0f when the bundle is absent. It is only shown on
   * the legacy caller-0 path.
   */
  private float initialPrice;
  /**
   * Price taken from the first subscription-options entry in the cloud response; it stays 0f until
   * that response arrives.
   */
  private float subscriptionPrice;
  private String ean;
  private Button subscribeButton;
  private Button cancelButton;
  /**
   * Bundle from the launching intent; putSubscriptionExtras adds the EAN, price and credit count,
   * and onSubscribeClicked returns it.
   */
  private Bundle purchasingInfo;
  /**
   * Set when the service connects and cleared by releaseCloudHandler, so it is null before
   * connection and after onPause.
   */
  private BnCloudRequestClient cloudRequestHandler;
  private TextView titleView;
  private TextView explanationView;
  private TextView footnoteView;
  private TextView authorizeView;
  private TextView termsView;

  public AudiobookConfirmationDialogActivity() {
    caller = 0;
  }

  /**
   * Tags the screen and asks for a cloud client. The handler arrives asynchronously in
   * onServiceConnectedBnCloudRequestSvc, which starts the options request.
   */
  private void requestCloudHandler() {
    AnalyticsManager.getInstance().tagScreen(this, AnalyticsTypes.ScreenType.AUDIOBOOKS_CONFIRMATION);
    try {
      BnCloudRequestClient.connect(this, this);
      Log.d(TAG, "onCreate: Made Request to BnCloudRequestSvcManager for handler");
    } catch (BnCloudServiceException scf) {
      Log.e(TAG, Log.getStackTraceString(scf));
      // When the connection cannot be requested, no handler will ever arrive, so the dialog is
      // replaced by the error screen.
      launchErrorDialog(getString(StringResources.bn_cloud_request_error));
    }
  }

  private void showAuthorizationText() {
    // 30 days from now
    Date nextMonth = new Date(System.currentTimeMillis() + 30L * DateUtils.DAY_IN_MILLIS);

    // Uses the default locale. The pattern always produces 10 characters, for example two-digit
    // month and day plus a four-digit year.
    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");

    // Offsets 31 and 77 are fixed character positions in the formatted resource text. Changing the
    // wording, the translation or the price width moves the bold range, and setSpan throws if 77
    // is past the end of the text.
    int startIndex = 31;
    String formattedSubscriptionPrice = getString(StringResources.audiobook_credit_per_monthly, subscriptionPrice);
    String formattedDate = formatter.format(nextMonth);
    String text = getString(StringResources.authorize_subscription_text, formattedSubscriptionPrice, formattedDate);
    SpannableString spannedString = new SpannableString(text);
    spannedString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, 77, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    authorizeView.setText(spannedString);
    // Reveals the dialog only after the text has been filled from the cloud response.
    showRootView();
  }

  /**
   * Legacy rendering after the options response arrives. It fills the shared body text, and then
   * either the resubscribe texts (caller 4) or the first-month trial texts with the new-subscriber
   * block.
   */
  private void populateSubscriptionViews() {
    int creditColor = getResources().getColor(ColorIds.credit_color);
    ForegroundColorSpan creditSpan = new ForegroundColorSpan(creditColor);
    int highlightColor = getResources().getColor(ColorIds.highlight_color);
    ForegroundColorSpan highlightSpan = new ForegroundColorSpan(highlightColor);
    TextView creditInfo;

    // 30 days from now
    Date nextMonth = new Date(System.currentTimeMillis() + 30L * DateUtils.DAY_IN_MILLIS);
    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");

    String formattedSubscriptionPrice = getString(StringResources.audiobook_credit_per_monthly, subscriptionPrice);
    String formattedDate = formatter.format(nextMonth);
    int startIndex = 28;
    String bodyString = getString(StringResources.audiobook_confirm_body, formattedSubscriptionPrice, formattedDate);
    SpannableString spannedString = new SpannableString(bodyString);
    // Bolds everything from offset 28 to the end of the formatted body, so the body must be at
    // least 28 characters long.
    spannedString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, spannedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    explanationView.setText(spannedString);
    ((TextView) findViewById(ViewIds.explanation_2)).
        setText(getString(StringResources.audiobook_subscription_confirmation_explanation2));
    creditInfo = (TextView) findViewById(ViewIds.credit_info);
    // Resubscribe branch; it matches the audiobook_resubscribe_dialog layout that
    // setLayoutForCaller chose for the same caller value.
    if (caller == 4) {
      boolean debug = getResources().getBoolean(BooleanRes.settings_dual_panel);
      titleView.setText(StringResources.audiobook_resubscriber);

      // The price is converted with String.valueOf, so 9f becomes "9.0" and not a
      // currency-formatted value.
      String creditSubscriptionCreditInfo = getString(StringResources.credit_per_month, String.valueOf(subscriptionPrice), String.valueOf(subscriptionPrice));
      SpannableString spanString = new SpannableString(
                                            creditSubscriptionCreditInfo); // credit_per_month has two parameters (credit price)
      spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //14 from the string
      spanString.setSpan(creditSpan, 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spanString.setSpan(new StyleSpan(Typeface.BOLD), 19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//6 characters
      spanString.setSpan(highlightSpan, 19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      creditInfo.setText(spanString);

      // The dual-panel resource flag picks the narrower 4-pixel gap.
      int gapW = debug ? 4 : 8; // Change margin width for strings size

      int color = getResources().getColor(ColorIds.point_color);
      int puntoW = getResources().getDimensionPixelSize(DimensionIds.audiobook_point_padding);

      String audiobookSubscriptionSubPoints = getString(StringResources.audiobook_subscription_subpoints);
      SpannableString spannableString = new SpannableString(audiobookSubscriptionSubPoints);
      // Three bullets cover fixed ranges 0–22, 25–90 and 93–end of the subpoints text. The
      // resource must keep its items at those offsets and be at least 93 characters long.
      spannableString.setSpan(new BulletSpan(gapW, puntoW, color), 0, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannableString.setSpan(new BulletSpan(gapW, puntoW, color), 25, 90, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannableString.setSpan(new BulletSpan(gapW, puntoW, color), 93, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ((TextView) findViewById(ViewIds.explanation_subpoints)).setText(spannableString);

      ((TextView) findViewById(ViewIds.explanation_1)).setText(
          getString(StringResources.audiobook_subscription_confirmation_explanation1));
      subscribeButton.setText(StringResources.btn_subscribe);
    } else {
      // Trial branch, used for every caller other than 4; only this branch tags the SUBSCRIBE
      // screen.
      AnalyticsManager.getInstance().tagScreen(this, AnalyticsTypes.ScreenType.SUBSCRIBE);
      titleView.setText(StringResources.audiobook_start_first_month_trial);
      LinearLayout newSubscriberLayout = (LinearLayout) findViewById(ViewIds.newSubscriberLayout);
      newSubscriberLayout.setVisibility(View.VISIBLE);

      creditInfo.setText(StringResources.one_credit_per_month);
      TextView extraCreditInfo1 = (TextView) findViewById(ViewIds.extra_credit_info1);
      String perCreditPrice = getString(StringResources.per_credit, String.valueOf(subscriptionPrice));
      SpannableString spanString = new SpannableString(
              perCreditPrice);
      // highlights the last 5 characters
      spanString.setSpan(new StyleSpan(Typeface.BOLD), spanString.length() - 5, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      // Both spans start at length − 5, so a formatted string shorter than five characters would
      // make setSpan throw.
      spanString.setSpan(highlightSpan, spanString.length() - 5, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      extraCreditInfo1.setText(spanString);
      ((TextView) findViewById(ViewIds.extra_credit_info2)).setText(getString(StringResources.pay_monthly, String.valueOf(subscriptionPrice)));
      subscribeButton.setText(StringResources.btn_start_trial);
    }
    showRootView();
  }


  /**
   * Hands the bundle, already extended by putSubscriptionExtras when the options arrived, back to
   * the launcher as RESULT_OK.
   */
  private void onSubscribeClicked(View view) {
    Intent result = new Intent();
    result.putExtra("com.lorvoro.lib.settings.extra.purchasing.info", purchasingInfo);
    setResult(Activity.RESULT_OK, result);
    finish();
  }

  private void onCancelClicked(View view) {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  /**
   * Safe to call more than once: after the first call the field is null and nothing runs.
   */
  private void releaseCloudHandler() {
    if (cloudRequestHandler != null) {
      try {
        cloudRequestHandler.release();
      } catch (Exception ex) {
        Log.e(TAG, Log.getStackTraceString(ex));
      } finally {
        // Cleared even when release throws, so a later call does not try to release the same
        // client again.
        cloudRequestHandler = null;
      }
    }
  }

  /**
   * Chooses the layout before any findViewById call; both init paths depend on the view IDs of the
   * chosen layout.
   */
  private void setLayoutForCaller(int caller) {
    if (caller == 4) {
      setContentView(LayoutRes2.audiobook_resubscribe_dialog);
    } else {
      setContentView(LayoutRes2.audiobook_subscription_dialog);
    }
  }

  private void putSubscriptionExtras() {
    purchasingInfo.putString("com.lorvoro.lib.settings.extra.ean", ean);
    purchasingInfo.putFloat("com.lorvoro.lib.settings.extra.subscription.price", subscriptionPrice);
    // This dialog always records a single credit, which AudiobookSubscriptionDialogActivity uses
    // to show the one-credit text.
    purchasingInfo.putInt("com.lorvoro.lib.settings.extra.number.of.credits", 1);
  }

  private void bindClickListeners() {
    subscribeButton.setOnClickListener(view -> onSubscribeClicked(view));
    cancelButton.setOnClickListener(view -> onCancelClicked(view));
  }

  /**
   * EPD path: it wires the terms links and buttons, then always fetches options from the cloud.
   * showAuthorizationText fills the rest and reveals the root.
   */
  private void initRedesignedViews() {
    authorizeView = findViewById(ViewIds.ab_subscription_authorize);
    termsView = findViewById(ViewIds.ab_subscription_terms);
    subscribeButton = findViewById(ViewIds.btn_subscribe);
    cancelButton = findViewById(ViewIds.btn_cancel);
    LegalTerm.configureTextViewWithLinks(this, termsView, StringResources.audiobook_confirm_footnote, OobeManager.getTermsList());
    bindClickListeners();
    requestCloudHandler();
  }

  /**
   * Legacy path: caller 0 shows a plan summary right away from the intent price, and every other
   * caller waits for the cloud response.
   */
  private void initLegacyViews() {
    titleView = findViewById(ViewIds.title);
    explanationView = findViewById(ViewIds.explanation);
    footnoteView = findViewById(ViewIds.footnote);
    subscribeButton = findViewById(ViewIds.btn_subscribe);
    cancelButton = findViewById(ViewIds.btn_cancel);
    if (caller == 0) {
      LinearLayout pdpLayout = findViewById(ViewIds.idPDPWrapper);
      pdpLayout.setVisibility(View.VISIBLE);
      TextView newPlanSummaryView = findViewById(ViewIds.new_plan_summary);

      float subsPrice = purchasingInfo.getFloat("com.lorvoro.lib.settings.extra.subscription.price");

      String newPlanSummary = getString(StringResources.audiobook_new_plan_results_v2,
              getString(StringResources.two_credits), subsPrice);
      // Unlike the cloud paths, this uses today's date and not the date 30 days ahead.
      Date now = new Date(System.currentTimeMillis());
      SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");

      String formattedSubscriptionPrice = getString(StringResources.audiobook_credit_per_monthly, initialPrice);
      String formattedDate = formatter.format(now);
      String bodyString = getString(StringResources.audiobook_confirm_body, formattedSubscriptionPrice, formattedDate);
      SpannableString spannedString = new SpannableString(bodyString);
      spannedString.setSpan(new StyleSpan(Typeface.BOLD), 28, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//51 index subscription price final
      // The date is always 10 characters, so the second bold span runs from offset 64 to 74.
      spannedString.setSpan(new StyleSpan(Typeface.BOLD), 64, formattedDate.length() + 64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      titleView.setText(getString(StringResources.purchase_confirm_title, getString(StringResources.audiobook_label)));
      newPlanSummaryView.setText(newPlanSummary);
      subscribeButton.setText(StringResources.btn_confirm);
      explanationView.setText(spannedString);

      showRootView();
    } else {
      requestCloudHandler();
    }
    // Runs for every legacy caller, including those still waiting on the cloud.
    LegalTerm.configureTextViewWithLinks(this, footnoteView, StringResources.audiobook_confirm_footnote, OobeManager.getTermsList());
    bindClickListeners();
  }

  /**
   * Does nothing when the current layout has no confirmation_root view.
   */
  private void showRootView() {
    View rootView = findViewById(ViewIds.confirmation_root);
    if (rootView != null) {
      rootView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Passes the title and message as extras and then finishes, so the user lands on the error
   * screen and not on this dialog.
   */
  private void launchErrorDialog(String body) {
    Intent errorDialog = new Intent(this, AudiobookErrorDialogActivity.class);
    errorDialog.putExtra("title", getString(StringResources.audiobook_subscription_error_title))
        .putExtra("message", body);
    startActivityForResult(errorDialog, ERROR_DIALOG_REQUEST_CODE_LEAVE_ACTIVITY);
    finish();
  }

  @Override
  public void handleSubscriptionOptionsError(FailureResult failureResult) {
    Log.e(TAG, "handleSubscriptionOptionsError: " + failureResult);
    launchErrorDialog(getString(StringResources.credit_subscription_options_error));
  }

  @Override
  public void handleSubscriptionOptionsResponse( GpbAccount.CreditSubscriptionOptionsResponseV1 creditSubscriptionOptionsResponseV1) {
    // Only the first master entry is used; its EAN and online price become the offered
    // subscription.
    List<GpbAccount.MasterSubscriptionDetailsV1> masterDetailsV1 = creditSubscriptionOptionsResponseV1.getMasterDetailsList();

    if (masterDetailsV1 == null || masterDetailsV1.isEmpty()) {
      launchErrorDialog(getString(StringResources.credit_subscription_options_error));
    } else {

      ean = masterDetailsV1.get(0).getEan();
      subscriptionPrice = masterDetailsV1.get(0).getOnlinePrice();

    }

    // Writes ean and subscriptionPrice into the bundle; when the list was empty these still hold
    // their earlier values.
    putSubscriptionExtras();
    if (EpdUtils.isEnabled()) {
      showAuthorizationText();
    } else {
      populateSubscriptionViews();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // super.onBackPressed finishes the activity, so with no result set the launcher gets
    // RESULT_CANCELED.
    AnalyticsManager.reportSubscriptionViewed("AudiobookConfirmationDialogActivity", "Back Button", "NA");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The style is applied before super.onCreate so that it is in place when the activity's theme
    // and views are set up.
    NookStyle.apply(this);
    super.onCreate(savedInstanceState);
    Intent intentConfirmation = getIntent();
    // The bundle can be null; caller and initialPrice then keep 0 and 0f.
    purchasingInfo = intentConfirmation.getBundleExtra("com.lorvoro.lib.settings.extra.purchasing.info");
    initialPrice = 0f;
    if (purchasingInfo != null) {
      caller = purchasingInfo.getInt("com.lorvoro.lib.settings.extra.caller");
      initialPrice = purchasingInfo.getFloat("com.lorvoro.lib.settings.extra.subscription.price");
    }
    setLayoutForCaller(caller);
    if (EpdUtils.isEnabled()) {
      initRedesignedViews();
    } else {
      initLegacyViews();
    }
  }



  @Override
  public void onPause() {
    super.onPause();
    // The client is released on every pause; a response that comes back after this has no handler
    // to use.
    releaseCloudHandler();
  }

  @Override
  public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient handler) {
    Log.d(TAG, "onServiceConnectedBnCloudRequestSvc: Successful call; handler received");
    cloudRequestHandler = handler;
    // The activity is the listener, so the result comes back to handleSubscriptionOptionsResponse
    // or handleSubscriptionOptionsError.
    CreditSubscriptionOptionsCommand commandOption = new CreditSubscriptionOptionsCommand(handler, this);
    commandOption.execute5();
  }

  @Override
  public void onServiceDisconnectedBnCloudRequestSvc() {
    Log.w(TAG, "onServiceDisconnectedBnCloudRequestSvc: Service disconnected");
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Reports "App Close" only when NookApplication reports the app as not in the foreground;
    // stops inside the app are not reported.
    if (!NookApplication.isApplicationInForeground()) {
      AnalyticsManager.reportSubscriptionViewed("AudiobookConfirmationDialogActivity", "App Close", "NA");
    }
  }
}
