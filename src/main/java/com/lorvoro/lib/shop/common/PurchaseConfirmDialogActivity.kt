/*
 * Shows a purchase confirmation dialog for a rentable product and, on confirmation, hands off to
 * the purchase flow. The product comes from the launching intent. When it is already rentable,
 * loadProduct starts in onCreate; otherwise it starts from the base class's onProductReady
 * callback. loadProduct runs PurchaseQueryTask off the main thread to ask the library whether the
 * title and author are already owned. It then either opens web purchase or builds the dialog
 * through configureDialog and inflateDialogView. One dialog field is replaced, cleared on dismiss
 * and dismissed on destroy, and each button, cancel and error path finishes the activity.
 */
package com.lorvoro.lib.shop.common

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import com.lorvoro.lib.shop.common.R
import app.async.Promise
import app.purchase.PurchaseManager
import app.shop.product.InStoreSessionHelper
import app.support.MembershipRewardsPrefs
import app.support.SubscriptionUtil
import com.bn.nook.cloud.iface.Log
import com.bn.nook.model.product.ParcelableProduct
import com.bn.nook.model.product.ProductModel
import com.bn.nook.reader.activities.ReaderActivity
import com.bn.nook.reader.lib.util.ReaderApplication
import com.bn.nook.util.DateUtils2
import com.bn.nook.util.DeviceUtils
import com.bn.nook.util.LegalTerm
import com.bn.nook.util.NookSystemUtils
import com.bn.nook.util.CommonLaunchUtils
import com.lorvoro.lib.shop.AbstractProductBasedActivity
import com.lorvoro.library.common.dao.LibraryDao
import com.lorvoro.productview.BadgeInfo
import com.lorvoro.productview.ProductView2
import com.lorvoro.usage.AnalyticsManager
import com.lorvoro.view.NookAlertDialog
import com.lorvoro.view.SafeToast
import style.NookStyle
import java.lang.ref.WeakReference

open class PurchaseConfirmDialogActivity : AbstractProductBasedActivity() {
    private var dialog: NookAlertDialog? = null

    /**
     * Answers on a background thread whether the library already holds content with the given
     * title and author, and delivers the answer through the supplied promise. The context is held
     * weakly so a pending query does not keep the activity alive.
     */
    class PurchaseQueryTask(context: Context,
                            private val title: String,
                            private val author: String,
                            private val promise: Promise<Boolean>)
        : AsyncTask<Void, Void, Boolean?>() {
        private val contextRef = WeakReference(context)
        /**
         * Returns null both when the context has been collected and when the DAO query throws; the
         * exception is only logged.
         */
        override fun doInBackground(vararg params: Void): Boolean? {
            val context = contextRef.get()
            if (context != null) {
                val dao = LibraryDao(context, false)
                try {
                    return dao.isContentAlreadyPurchased(title, author)
                } catch (e: Exception) {
                    Log.d(TAG, "queryIfContentIsAlreadyPurchased with Exception. " + e.message)
                }
            }
            return null
        }

        override fun onPostExecute(result: Boolean?) {
            // If the context is gone by now, the promise is never posted, so nothing chained on it
            // runs.
            if (contextRef.get() != null) {
                // A real answer goes through postChained, while a failed query posts null, which
                // loadProduct treats as not yet purchased.
                if (result != null) {
                    promise.postChained(result)
                } else {
                    promise.postValue(null)
                }
            }
        }

        companion object {
            /**
             * Starts the task at once and returns its promise before the query finishes, so
             * callers chain on the promise rather than read a value.
             */
            fun queryAlreadyPurchased(context: Context, title: String, author: String): Promise<Boolean> {
                val promise: Promise<Boolean> = Promise()
                PurchaseQueryTask(context, title, author, promise).execute()
                return promise
            }
        }

    }

    /**
     * For a rentable product taken from the intent, onCreate has already started loadProduct, so
     * the base request handling is skipped; any other product defers to the base class.
     */
    override fun onRequestReady() {
        val product = product
        if (product != null && product!!.isRentable) {
            return
        } else {
            super.onRequestReady()
            Log.d(TAG, "load product from cloud")
        }
    }

    /**
     * No views are set up here; the visible content is built in inflateDialogView when the dialog
     * is created.
     */
    override fun initViews() {}
    override fun onProductInvalid() {
        Log.d(TAG, "onErrorRetrievingProduct")
        showErrorAndFinish()
    }

    override fun onProductReady() {
        Log.d(TAG, "load product complete")
        loadProduct()
    }

    /**
     * Returns true only when the connectivity check passes and the purchase activity is launched.
     * In both cases the dialog is dismissed and the activity finishes, so a failed check ends the
     * flow with false instead of leaving the dialog open.
     */
    open fun confirmPurchase() : Boolean {
        val product = product
        var result = false
        if (NookSystemUtils.checkConnectivityOrShowDialog(this)) {
            // Analytics purchase data is filled in and the buy flag set before the purchase
            // activity is started.
            AnalyticsManager.getInstance().purchaseData
                .setData(ean,
                    product.brand,
                    product.fullTitle,
                    product.title,
                    product.getSuggestedPriceText(this),
                    product.listPrice,
                    product.productId,
                    product.format,
                    product.currencyCode,
                    product.getPublisherId())
            AnalyticsManager.getInstance().pdpData.mBuySelected = true
            Log.d(TAG, "clickConfirm: Is it an inline purchase? " + isInlinePurchase)
            // The new-item badge is turned off when buying from inside an open book and turned on
            // otherwise.
            if (isInlinePurchase) {
                ProductModel.setNewBadgeEnabled(false)
            } else {
                ProductModel.setNewBadgeEnabled(true)
            }
            CommonLaunchUtils.startPurchaseActivity(this, ean, product, isCreditPurchase)
            result = true
        }
        if (dialog != null) {
            dialog!!.dismiss()
        }
        finish()
        return result
    }

    // True when the current reader activity reports an open book.
    private val isInlinePurchase: Boolean
        private get() {
            // Anything other than a ReaderActivity, including null, counts as not inline.
            val activity = ReaderApplication.getReaderActivity()
            var readerActivity: ReaderActivity? = null
            if (activity is ReaderActivity) {
                readerActivity = activity
            }
            return readerActivity?.isBookOpen()?: false
        }

    /**
     * Only rentable products get a dialog. Any other product, or any exception thrown while
     * configureDialog builds the view, shows the generic error and finishes.
     */
    private fun showConfirmDialog(isContentAlreadyPurchased: Boolean) {
        val product = product
        if (product != null && product.isRentable) {
            val builder: NookAlertDialog.Builder = NookAlertDialog.Builder(this)
            try {
                configureDialog(builder, isContentAlreadyPurchased)
            } catch (e: Exception) {
                Log.d(TAG, "showConfirmDialog: $e")
                showErrorAndFinish()
                return
            }
            builder.setLegacyFlag(true)
            // Cancelling, including the touch outside enabled below, reports RESULT_CANCELED with
            // the original intent and finishes, matching the cancel button.
            builder.setOnCancelListener(DialogInterface.OnCancelListener {
                setResult(RESULT_CANCELED, intent)
                finish()
            })
            // An earlier dialog is dismissed before the field is reassigned, so only one dialog is
            // tracked at a time.
            if (dialog != null) {
                dialog!!.dismiss()
            }
            dialog = builder.create()

            dialog?.setCanceledOnTouchOutside(true)
            // Clearing the field on dismiss keeps confirmPurchase and onDestroy from dismissing a
            // dialog that is already gone.
            dialog?.setOnDismissListener { dialog = null }
            dialog?.show()
        } else {
            showErrorAndFinish()
        }
    }

    /**
     * Shared failure exit for invalid products, failed queries and dialog build errors.
     */
    private fun showErrorAndFinish() {
        SafeToast.makeText(this, R.string.dialog_error_general_msg, Toast.LENGTH_LONG).show()
        finish()
    }

    // Checks the library for an existing copy before showing the confirmation dialog.
    fun loadProduct() {
        // Requires product to be set; the title is paired with brand as the author key for the
        // library lookup.
        Promise.defer { PurchaseQueryTask.queryAlreadyPurchased(this, product!!.title, product!!.brand) }
            .thenFunction { isContentAlreadyPurchased: Boolean? ->
                if (DeviceUtils.isPurchaseEnableViaWeb() && product!!.isFree.not()) {
                    PurchaseManager.launchWebForPurchase(this, ean, product!!)
                    finish()
                } else {
                    // A null answer from the query counts as not purchased.
                    showConfirmDialog(isContentAlreadyPurchased == true)
                }
            }
            .setConsumer {
                showErrorAndFinish()
            }
    }


    /**
     * Subclasses may override this to change the dialog. The base version ignores
     * isContentAlreadyPurchased and only sets the inflated view, and anything thrown here is
     * caught by showConfirmDialog.
     */
    protected open fun configureDialog(builder: NookAlertDialog.Builder, isContentAlreadyPurchased: Boolean) {
        builder.setView2(inflateDialogView())
    }

    private fun setProductTypeLabel(productTypeView: TextView) {
        if (getProduct() == null) {
            productTypeView.text = ""
            return
        }
        // The first matching flag wins, so the order sets precedence. An audiobook that is also
        // children's content is labelled an audiobook, and only products matching no flag get the
        // book label.
        productTypeView.setText(when {
            getProduct().isAudiobook -> R.string.product_type_audiobook
            getProduct().isChildrenContent -> R.string.product_type_kids
            getProduct().isSpecialFormat -> R.string.product_type_comic
            getProduct().isMagazine -> R.string.product_type_magazine
            getProduct().isNewspaper -> R.string.product_type_newspaper
            getProduct().isStandalone -> R.string.product_type_sideload
            else -> R.string.product_type_book
        })
    }

    /**
     * Precedence is free, then locally playable, then credit purchase, then suggested price. For
     * example, a free title bought with a credit shows the free text, not a credit count. Requires
     * a product.
     */
    protected val priceText: String
        get() {
            val product = product!!
            return when {
                product.isFree -> getString(R.string.purchase_confirm_free_price)
                product.isLocallyPlayable -> product.getPriceText(this)
                isCreditPurchase -> product.formatCreditCount(this, product.getProductId())
                else -> product.getSuggestedPriceText(this)
            }
        }

    private fun inflateDialogView(): View {
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView =
            inflater.inflate(R.layout.purchase_confirm_dialog, null) as NestedScrollView
        // On phones the dialog is at least 90% of the visible window width; a 1080-pixel-wide
        // frame gives a minimum of 972.
        if (DeviceUtils.isPhone()) {
            val r = Rect()
            this.window.decorView.getWindowVisibleDisplayFrame(r)
            contentView.minimumWidth = (r.width() * 0.9f).toInt()
        }
        val purchaseConfirmTitle = contentView
            .findViewById<TextView>(R.id.confirm_purchase_title)
        if (product!!.isAudiobook) {
            purchaseConfirmTitle.text = getString(R.string.purchase_confirm_title,
                getString(R.string.audiobook_label))
        } else {
            purchaseConfirmTitle.text = getString(R.string.purchase_confirm_title, getString(R.string.ebook))
        }

        val priceText = priceText
        val subtotalView = contentView.findViewById<TextView>(R.id.subtotal_view)
        subtotalView.text = getString(R.string.subtotal, priceText)

        val purchaseConfirmMsg = contentView.findViewById<TextView>(R.id.confirm_purchase_msg)
        // The same price text feeds both the subtotal line and this message, so the two always
        // agree.
        val messageTemplate = getString(R.string.audiobooks_purchase_confirm_message, priceText)
        val message = SpannableString(messageTemplate)
        // Bolds the first occurrence of the price inside the formatted message, spanning exactly
        // the price text's length.
        val boldIndex = messageTemplate.indexOf(priceText)
        message.setSpan(NookStyle.createTypefaceSpan("Lato", Typeface.BOLD), boldIndex, boldIndex + priceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        purchaseConfirmMsg.text = message

        val coverView = contentView.findViewById<ProductView2>(R.id.cover_view)
        coverView.bind(BadgeInfo.BadgeInfoFactory()
            .setPositioned(true)
            .setRank(Gravity.TOP)
            .setHiddenFromShelf()
            .forProduct(product!!))

        val titleView = contentView.findViewById<TextView>(R.id.title_view)
        titleView.text = product!!.title

        val authorView = contentView.findViewById<TextView>(R.id.author_view)
        authorView.text = product!!.creatorName

        val productTypeView = contentView
            .findViewById<TextView>(R.id.product_type_view)
        // The product-type icon is rescaled to a 40 by 40 pixel bitmap and padded 12 pixels from
        // the label, both in raw pixels rather than density-independent units.
        val imageView = (resources
            .getDrawable(if (getProduct().isAudiobook) R.drawable.ic_product_audiobook else R.drawable.ic_product_ebook) as BitmapDrawable)
            .bitmap
        val d: Drawable = BitmapDrawable(resources,
            Bitmap.createScaledBitmap(imageView, 40, 40, true))
        productTypeView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)
        productTypeView.compoundDrawablePadding = 12
        setProductTypeLabel(productTypeView)

        val creditBannerLayout = contentView.findViewById<FrameLayout>(R.id.credit_banner_layout)
        val rewardsBannerLayout= contentView.findViewById<FrameLayout>(R.id.rewards_banner_layout)

        // The warning text is formatted with the product's expiration time as a GMT date, and the
        // warning view is made visible only in this case.
        if (product!!.isMissingLocalFile) {
            val warningMsgView =
                contentView.findViewById<TextView>(R.id.warning_message_view)
            val format = getString(R.string.audiobooks_purchase_confirm_preorder_warning,
                DateUtils2.formatDateGmt(product!!.expirationTime))
            warningMsgView.text = format.trim()
            warningMsgView.visibility = View.VISIBLE
        }

        if(isCreditPurchase) {
            val availCredits = SubscriptionUtil.getSubscriptionDetails(this).availableCredit
            val creditsString: String
            // Exactly one credit uses the singular string; zero or more than one use the plural.
            creditsString = if (availCredits == 1) {
                resources.getString(R.string.credit_available).format(availCredits)
            } else {
                resources.getString(R.string.credits_available).format(availCredits)
            }
            val subscriptionDetails = SubscriptionUtil.getSubscriptionDetails(this)
            // The banner text is set only for an ACTIVE subscription, but the credit banner is
            // shown and the rewards banner hidden for every credit purchase.
            if (subscriptionDetails.status == "ACTIVE") {
                val renewString = InStoreSessionHelper.formatRenewDate(this, subscriptionDetails.renewDate, false, true)
                val bannerText = contentView.findViewById<TextView>(R.id.credit_banner)
                var creditBannerStr =
                    if (DeviceUtils.isTablet()) {
                        creditsString + " " + resources.getString(R.string.audiobook_pdp_next_credit, renewString)
                    } else {
                        creditsString + "\n" + resources.getString(R.string.audiobook_pdp_next_credit, renewString)
                    }

                val bannerTextSpannable =
                    SpannableString(creditBannerStr)
                // Bolding starts at a fixed offset of 8 and ends where the credit count text ends,
                // so it never reaches the renewal note.
                bannerTextSpannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    8, creditsString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                bannerText.text =bannerTextSpannable
            }
            creditBannerLayout.visibility =View.VISIBLE
            rewardsBannerLayout.visibility =View.GONE
        }

        val legal = contentView.findViewById<TextView>(R.id.legal_terms_view)
        LegalTerm.configureTextViewWithLinks(
            this,
            legal,
            R.string.audiobook_purchase_confirm_footnote,
            listOf(LegalTerm.TermsOfUse, LegalTerm.PrivacyPolicy).toMutableList())
        legal.setLinkTextColor(getColor(R.color.mid_grey))

        val cancelButton = contentView.findViewById<Button>(R.id.cancel_button)
        // Same outcome as cancelling the dialog: RESULT_CANCELED, then finish.
        cancelButton.setOnClickListener(OnClickListener {
            setResult(RESULT_CANCELED, intent)
            finish()
        })

        val confirmButton = contentView.findViewById<Button>(R.id.confirm_button)
        // confirmPurchase dismisses the dialog and finishes the activity by itself.
        confirmButton.setOnClickListener(OnClickListener { confirmPurchase() })

        val rewardsBanner = contentView.findViewById<TextView>(R.id.rewards_banner)
        // Requires a non-credit purchase, so this branch and the credit branch above never both
        // run; when neither runs, both banners keep their layout visibility.
        if (MembershipRewardsPrefs.isRewardsEnabled(this)
            && DeviceUtils.purchaseDisabled().not()
            && !isCreditPurchase) {
            // The HTML banner is reduced to plain text, and the excludes-subscriptions phrase is
            // removed from it.
            val bannerText = Html.fromHtml(MembershipRewardsPrefs.getRewardsBanner(this)).toString()
            val excludeSubscriptions = this.getResources().getString(app.R.string.excludes_subscriptions)
            rewardsBanner.text = bannerText.replace(excludeSubscriptions, "")
            rewardsBanner.visibility = View.VISIBLE
            rewardsBannerLayout.visibility =View.VISIBLE
            creditBannerLayout.visibility =View.GONE
        }

        return contentView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // The product comes only from this parcelable extra; a missing intent or extra leaves it
        // null.
        product = if (intent != null) intent.extras?.getParcelable<ParcelableProduct>("product_details_product") else null
        // Absent or non-rentable products start nothing here and wait for the base class callbacks
        // instead.
        if (product != null && product!!.isRentable) {
            loadProduct()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing on destroy keeps the dialog window from outliving the activity.
        if (dialog != null) {
            dialog!!.dismiss()
        }
        dialog = null
    }

    companion object {
        private const val TAG = "PurchaseConfirmDialogActivity"
    }
}
