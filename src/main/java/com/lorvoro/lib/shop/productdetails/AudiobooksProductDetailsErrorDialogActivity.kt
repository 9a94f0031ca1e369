/*
 * Shows an out-of-credits dialog for an audiobook product passed in the launching intent, and
 * offers either a two-credit plan option or a purchase of the product. onCreate fills in the title
 * and renew date, then either shows the buy-or-cancel state at once or connects to the cloud
 * request service. The connect callback runs a subscription options command, whose response or
 * error returns through the listener methods here. A response with at least two plans fills the
 * radio options, and the select button hands the plan back to the caller as the activity result.
 * The service handle kept from the connect callback is released in onDestroy.
 */
package com.lorvoro.lib.shop.productdetails

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.cloud2.FailureResult
import app.credit.CreditSubscriptionOptionsCommand
import app.entitlements.ProfileManager
import app.resources4.LayoutRes2
import app.resources4.StringResources
import app.resources4.ViewIds
import com.bn.cloud.CloudApi.BnCloudServiceException
import app.support.SubscriptionDetails
import app.support.SubscriptionUtil
import com.bn.cloud.BnCloudRequestClient
import com.bn.gpb.account.GpbAccount
import com.bn.nook.app.NookApplication
import com.bn.nook.model.product.ParcelableProduct
import com.bn.nook.util.CommonLaunchUtils
import com.lorvoro.lib.settings.AudiobookErrorDialogActivity
import com.lorvoro.usage.AnalyticsManager
import com.lorvoro.usage.AnalyticsTypes
import com.lorvoro.view.ButtonBar
import style.NookStyle
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * An activity to display a dialog showing that the user is out of credits: it offers an upgrade option if the user
 * is eligible for it, otherwise it lets the user buy the product for its price or just cancel.
 */
class AudiobooksProductDetailsErrorDialogActivity : AppCompatActivity(), BnCloudRequestClient.ServiceListener, CreditSubscriptionOptionsCommand.SubscriptionOptionsListener {
    /**
     * These lazy view lookups resolve on first use, so they must not be read before setContentView
     * runs in onCreate.
     */
    private val indeterminateBar by lazy { findViewById<ProgressBar>(ViewIds.indeterminate_bar) }
    private val errorInfoLayout by lazy { findViewById<ViewGroup>(ViewIds.pdp_error_info_layout) }
    private val errorTitle by lazy { findViewById<TextView>(ViewIds.audiobooks_pdp_error_title) }
    private val errorDescription by lazy { findViewById<TextView>(ViewIds.audiobooks_pdp_error_description) }
    private val extraErrorDescription by lazy { findViewById<TextView>(ViewIds.audiobooks_pdp_extra_error_description) }
    private val radioButtonContainer by lazy { findViewById<ViewGroup>(ViewIds.radio_button_container) }
    private val radioButton0 by lazy { findViewById<RadioButton>(ViewIds.radio_button_0) }
    private val radioButton1 by lazy { findViewById<RadioButton>(ViewIds.radio_button_1) }
    private val buttonBar by lazy { findViewById<ButtonBar>(ViewIds.button_bar) }

    /**
     * Set only when the service connects, and cleared by releaseCloudService.
     */
    private var cloudService: BnCloudRequestClient? = null
    private var product: ParcelableProduct? = null
    /**
     * Resolved on first use, which is the renew-date lookup in onCreate.
     */
    private val creditManager: SubscriptionDetails by lazy { SubscriptionUtil.getSubscriptionDetails(this) }
    private val dateFormatPattern: String = "MM/dd/yyyy"
    /**
     * Built with the default locale, and used for the date shown in the first plan option.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat(dateFormatPattern)

    // EVENT HANDLERS //
    private fun onCloseClick(view: View) = finish()

    // HELPER METHODS //
    private fun releaseCloudService() {
        // Does nothing when no service is held. The finally clears the handle even if release
        // throws, so a second call is a no-op.
        cloudService?.run {
            try {
                release()
            } catch (ex: Exception) {
                Log.e(TAG, Log.getStackTraceString(ex))
            } finally {
                cloudService = null
            }
        }
    }

    // Shows the state without an upgrade option: the user can only buy the product for its price or cancel.
    private fun showNoUpgradeState() {
        errorInfoLayout?.run { visibility = View.VISIBLE }

        // A secondary EAN is the purchase target. Without one there is nothing to buy, so the only
        // button dismisses.
        if (!TextUtils.isEmpty(product?.secondaryEan)) { // need to check if 2nd EAN is there or not
            extraErrorDescription?.setText(getString(StringResources.audiobooks_pdp_error_no_upgrade_credit_eligible))

            buttonBar?.run {
                // The price label comes from the product's suggested price text and is formatted
                // into the button string.
                setButtonPositive(getString(StringResources.btn_buy_for_price, product?.getSuggestedPriceText(this@AudiobooksProductDetailsErrorDialogActivity)))
                setButtonPositiveOnClickListener(this@AudiobooksProductDetailsErrorDialogActivity::onUpgradeClick)
                setButtonNegative(StringResources.btn_cancel)
                setButtonNegativeOnClickListener(this@AudiobooksProductDetailsErrorDialogActivity::onCancelClick)
            }
        } else {
            extraErrorDescription?.run { visibility = View.GONE }   // need to hide this when 2nd ean is null

            buttonBar?.run {
                setButtonPositive(StringResources.btn_cancel)
                setButtonPositiveOnClickListener(this@AudiobooksProductDetailsErrorDialogActivity::onDismissClick)
            }
        }

        radioButtonContainer?.run { visibility = View.GONE }   // need to hide this by default
    }

    /**
     * Confirms the purchase of the product under its secondary EAN and closes this dialog, so the
     * confirm screen replaces it.
     */
    private fun onUpgradeClick(view: View) {
        CommonLaunchUtils.startPurchaseConfirm(this, product?.secondaryEan, product, null)
        finish()
    }

    private fun onCancelClick(view: View) = finish()

    private fun onDismissClick(view: View) = finish()

    /**
     * Hands the message to a separate error dialog under fixed title and message extra keys, then
     * finishes this one.
     */
    private fun launchErrorActivity(msg: String) {
        val intent = Intent(this, AudiobookErrorDialogActivity::class.java).
                putExtra("title", getString(StringResources.audiobook_subscription_error_title)).
                putExtra("message", msg)
        startActivityForResult(intent, 1520)
        finish()
    }

    /**
     * The first radio button is the two-credit plan option. When it is checked, the plan EAN and
     * full price go back to the caller as a RESULT_OK bundle, with the credit count fixed at 2 and
     * the caller code at 0. Otherwise the product is bought through the purchase confirm flow.
     * Either way the dialog closes.
     */
    private fun onSelectOptionClick(subscriptionEan: String, price: Float, view: View) {
        if (radioButton0?.isChecked == true) {
            val info = Bundle()
            info.putString("com.lorvoro.lib.settings.extra.ean", subscriptionEan)
            info.putFloat("com.lorvoro.lib.settings.extra.subscription.price", price)
            info.putInt("com.lorvoro.lib.settings.extra.number.of.credits", 2)

            info.putInt("com.lorvoro.lib.settings.extra.caller", 0)

            val result = Intent().putExtra("com.lorvoro.lib.settings.extra.purchasing.info", info)
            setResult(Activity.RESULT_OK, result)

        } else {
            CommonLaunchUtils.startPurchaseConfirm(this, product?.secondaryEan, product, null)
        }
        finish()
    }

    // SubscriptionOptionsListener //
    override fun handleSubscriptionOptionsError(cloudRequestError: FailureResult?) {
        // Any failure is logged and then replaced by the error dialog with a generic options error
        // message.
        Log.e(TAG, "handleSubscriptionOptionsError: ${cloudRequestError}")

        val msg = getString(StringResources.credit_subscription_options_error)

        launchErrorActivity(msg)
    }

    override fun handleSubscriptionOptionsResponse(subscriptionOptionsResponse: GpbAccount.CreditSubscriptionOptionsResponseV1) {
        val ean0: String
        val price0: Float

        // The progress bar hides whichever branch follows, including the early return.
        indeterminateBar?.run { visibility = View.GONE }

        // Fewer than two plan entries leave nothing to upgrade to, so this falls back to the
        // buy-or-cancel state.
        if (subscriptionOptionsResponse.masterDetailsList.size < 2) {
            Log.e(TAG, "handleSubscriptionOptionsResponse: Response has only 1-credit subscription details. Can't upgrade.")
            showNoUpgradeState()
            return
        }

        errorInfoLayout?.run { visibility = View.VISIBLE }

        // Locale.US fixes the decimal separator as a dot, so the formatted string can be parsed
        // back with toFloat. A comma separator would not parse.
        val df: Format = DecimalFormat("00.00", DecimalFormatSymbols.getInstance(Locale.US))

        // Get the data
        if (subscriptionOptionsResponse.getMasterDetails(0).numberOfCredits == 2) {
            ean0 = subscriptionOptionsResponse.getMasterDetails(0).ean
            price0 = subscriptionOptionsResponse.getMasterDetails(0).onlinePrice
        } else {
            ean0 = subscriptionOptionsResponse.getMasterDetails(1).ean
            price0 = subscriptionOptionsResponse.getMasterDetails(1).onlinePrice
        } // else

        // The plan price split across its two credits, rounded through the two-decimal pattern.
        // For example, a price of 25.0 gives 12.5, formatted as "12.50" and parsed back to 12.5.
        val price1 = df.format(price0 / 2).toFloat() // price/credit
        // The current time, formatted with the MM/dd/yyyy pattern.
        val expiryDate = dateFormat.format(System.currentTimeMillis())

        val expiryText1 = SpannableString(getString(StringResources.audiobooks_pdp_error_option_1, price0, price1, expiryDate))
        // Italic styling runs from a fixed character offset to the end of the formatted option
        // text.
        expiryText1.setSpan(StyleSpan(Typeface.ITALIC), 109, expiryText1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Outside this check the radio texts and buttons stay unset, and only the info layout is
        // shown.
        if(creditManager.isDowngradeEligible()) {
            AnalyticsManager.getInstance().tagScreen(this, AnalyticsTypes.ScreenType.UPGRADE);

            // Update UI
            extraErrorDescription?.setText(getString(StringResources.audiobooks_pdp_error_out_of_credit_description_extra))

            radioButton0?.run {
                text = expiryText1
            }
            // Pre-selecting the plan option means a Select press with no change takes the plan
            // branch in onSelectOptionClick.
            radioButton0?.isChecked = true

            radioButton1?.run {
                text = getString(StringResources.audiobooks_pdp_error_option_2, product?.getSuggestedPriceText(this@AudiobooksProductDetailsErrorDialogActivity))
            }

            buttonBar?.run {
                setButtonPositive(StringResources.btn_select)
                // A lambda captures the chosen plan's EAN and price for the click handler.
                setButtonPositiveOnClickListener { onSelectOptionClick(ean0, price0, it) }
                setButtonNegative(StringResources.btn_cancel)
                setButtonNegativeOnClickListener(this@AudiobooksProductDetailsErrorDialogActivity::onCloseClick)
            }
        }
    }

    override fun onServiceConnectedBnCloudRequestSvc(handler: BnCloudRequestClient) {
        Log.d(TAG, "onServiceConnectedBnCloudRequestSvc: Successful call; handler received")
        // Keeping the handler lets onDestroy release it.
        cloudService = handler
        // The command reports back through handleSubscriptionOptionsResponse or
        // handleSubscriptionOptionsError on this activity.
        var subscriptionOptionsCommand: CreditSubscriptionOptionsCommand = CreditSubscriptionOptionsCommand(handler, this)
        subscriptionOptionsCommand.execute5()
    }

    override fun onServiceDisconnectedBnCloudRequestSvc() {
        // Only logged. The held handle is not cleared here.
        Log.w(TAG, "onServiceDisconnectedBnCloudRequestSvc: Service disconnected")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Logged after the default back handling.
        AnalyticsManager.reportSubscriptionViewed(TAG, "Back Button", "NA");
    }

    override fun onStop() {
        super.onStop()
        // Reports an app close only when the whole app has left the foreground. A stop caused by
        // another screen of this app is not reported.
        if (!NookApplication.isApplicationInForeground()) {
            AnalyticsManager.reportSubscriptionViewed(TAG, "App Close", "NA");
        }
    }

    // ACTIVITY OVERRIDES //
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView so that whatever it applies is in place
        // when the layout inflates.
        NookStyle.apply(this)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.audiobooks_pdp_error_dialog_activity)
        // The product may be absent, and later uses go through safe calls.
        product = intent.getParcelableExtra<ParcelableProduct>("product_details_product")

        // The renew date is formatted with the default locale for the description text.
        val date = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(creditManager.renewDate)

        errorTitle?.setText(getString(StringResources.audiobooks_pdp_error_out_of_credit_title))
        errorDescription?.text = getString(StringResources.audiobooks_pdp_error_out_of_credit_description, date)

        // Plan options are fetched only for downgrade-eligible users outside a child profile.
        // Everyone else sees the buy-or-cancel state at once. A connect failure is logged and
        // also falls back to the buy-or-cancel state.
        if (creditManager.isDowngradeEligible() && !ProfileManager.isCurrentChildProfile(this) ) {
            try {
                // Success here only starts the connection. The options request follows in
                // onServiceConnectedBnCloudRequestSvc, while the progress bar stays visible.
                BnCloudRequestClient.connect(this, this)
                Log.d(TAG, "onResume: Made Request to BnCloudRequestSvcManager for handler");
            } catch (ex: BnCloudServiceException) {
                Log.e(TAG, Log.getStackTraceString(ex))
                indeterminateBar?.run { visibility = View.GONE }
                showNoUpgradeState()
            }
        } else {
            indeterminateBar?.run { visibility = View.GONE }
            showNoUpgradeState()

        } // else
    } // onCreate()

    public override fun onResume() {
        super.onResume()
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Releasing after super.onDestroy drops the service handle whichever path created it. It
        // is a no-op if the service never connected.
        releaseCloudService()
    }

    companion object {
        private const val TAG = "AudiobooksPDPDialog"
    }
} // class AudiobooksProductDetailsErrorDialogActivity
