/*
 * Shows a subscription's credit history as a RecyclerView list, one row per credit matching the
 * adapter's current status filter. Every list callback re-runs filterByStatus with that filter, so
 * count, view type and bound data come from the list as it is at the moment of the call. A
 * credit's status ordinal serves as its view type and picks one of three row layouts and holders.
 * Used rows also show the bought book's details, fetched through the cloud client.
 */
package com.lorvoro.lib.settings

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.collection.CreditHistory
import app.collection.CreditHistory.CreditStatus
import app.collection.SubscriptionCreditHistory
import app.resources4.ColorRes
import app.resources4.LayoutRes2
import app.resources4.StringResources
import app.resources4.ViewIds
import com.bn.cloud.BnCloudRequestClient
import com.bn.nook.app.NookApplication
import com.bn.nook.model.product.ProductUtils

class CreditSummaryAdapter(
    creditsInfo: SubscriptionCreditHistory, 
    cloudHandler: BnCloudRequestClient?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passed to the store product lookup in used rows; may be null, and setCloudHandler can swap
     * it so rows bound afterwards use the new client.
     */
    private var cloudHandler: BnCloudRequestClient? = cloudHandler
    private val credits: SubscriptionCreditHistory = creditsInfo
    /**
     * Filter used by getItemCount, getItemViewType and onBindViewHolder; it is NONE until
     * setStatus is called.
     */
    private var status = CreditStatus.NONE

    fun setCloudHandler(handler: BnCloudRequestClient?) {
        cloudHandler = handler
    }

    /**
     * Takes effect from the next count, type or bind call, since each of them re-filters using
     * this field.
     */
    fun setStatus(status: CreditStatus) {
        this.status = status
    }

    /**
     * Colours the whole expiry date with the primary date colour: the span runs from 0 to the
     * date's length, and the inclusive flags extend it to text inserted at either end.
     */
    private fun bindDateText(tv: TextView, credit: CreditHistory.Credit) {
        val s = SpannableStringBuilder().apply {
            append(credit.expiredDate)
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(tv.context, ColorRes.credit_summary_credit_date_primary)),
                0,
                credit.expiredDate.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        tv.text = s
    }

    /**
     * Builds the received line as the receive date, a space, then the formatted used/available
     * text, with the date in the primary colour and the usage text in the secondary one.
     */
    private fun bindCreditInfo(tv: TextView, credit: CreditHistory.Credit) {
        val receiveDate = credit.receiveDate
        val creditInfo = tv.context.resources.getString(
            StringResources.audiobook_credit_summary_item_credit_info,
            credit.usageNumber,
            credit.availableNumber
        )
        val s = SpannableStringBuilder("$receiveDate $creditInfo").apply {
            // The date leads the string, so its span starts at 0; with a 10-character date it
            // covers 0 to 10, and the usage text found below starts at 11, after the space.
            var index = indexOf(receiveDate)
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(tv.context, ColorRes.credit_summary_credit_date_primary)),
                index,
                index + receiveDate.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            index = indexOf(creditInfo)
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(tv.context, ColorRes.credit_summary_credit_date_secondary)),
                index,
                index + creditInfo.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        tv.text = s
    }

    override fun getItemCount(): Int = credits.filterByStatus(status).size

    /**
     * The enum ordinal is the view type, so onCreateViewHolder and onBindViewHolder can switch on
     * CreditStatus values.
     */
    override fun getItemViewType(position: Int): Int = 
        credits.filterByStatus(status)[position].status.ordinal

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val credit = credits.filterByStatus(status)[position]
        // Each cast relies on onCreateViewHolder having built the matching holder for the same
        // ordinal; a type outside these three statuses binds nothing here.
        when (getItemViewType(position)) {
            CreditStatus.AVAILABLE.ordinal -> {
                (holder as AvailableCreditViewHolder).bind(credit)
            }
            CreditStatus.USED.ordinal -> {
                (holder as UsedCreditViewHolder).bind(credit)
            }
            CreditStatus.EXPIRED.ordinal -> {
                (holder as ExpiredCreditViewHolder).bind(credit)
            }
        }
    }

    /**
     * AVAILABLE and USED get their own layouts; every other ordinal, EXPIRED included, falls
     * through to the expired layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        CreditStatus.AVAILABLE.ordinal -> {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutRes2.audiobook_credit_summary_item_available, parent, false)
            AvailableCreditViewHolder(view)
        }
        CreditStatus.USED.ordinal -> {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutRes2.audiobook_credit_summary_item_used, parent, false)
            UsedCreditViewHolder(view)
        }
        else -> {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutRes2.audiobook_credit_summary_item_expired, parent, false)
            ExpiredCreditViewHolder(view)
        }
    }

    /**
     * Available and expired rows use the same view ids and the same binding: received line plus
     * coloured expiry date.
     */
    inner class AvailableCreditViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rootView: View = view
        private val receivedView: TextView = view.findViewById(ViewIds.received)
        private val expirationView: TextView = view.findViewById(ViewIds.expiration)

        fun bind(credit: CreditHistory.Credit) {
            bindCreditInfo(receivedView, credit)
            bindDateText(expirationView, credit)
        }
    }

    inner class ExpiredCreditViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rootView: View = view
        private val receivedView: TextView = view.findViewById(ViewIds.received)
        private val expirationView: TextView = view.findViewById(ViewIds.expiration)

        fun bind(credit: CreditHistory.Credit) {
            bindCreditInfo(receivedView, credit)
            bindDateText(expirationView, credit)
        }
    }

    /**
     * Holds the received line plus a detail section for the book the credit was used on.
     */
    inner class UsedCreditViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rootView: View = view
        private val detailedHolder: View = view.findViewById(ViewIds.used_subscription_detailed_holder)
        private val receivedView: TextView = view.findViewById(ViewIds.received)
        private val coverView: ImageView = view.findViewById(ViewIds.book_cover)
        private val titleView: TextView = view.findViewById(ViewIds.book_title)
        private val authorView: TextView = view.findViewById(ViewIds.book_author)
        private val narratorView: TextView = view.findViewById(ViewIds.book_narrator)
        private val purchasedDateView: TextView = view.findViewById(ViewIds.purchased_date)

        fun bind(credit: CreditHistory.Credit) {
            bindCreditInfo(receivedView, credit)

            // With no EAN there is no product to look up, so the whole detail section is hidden.
            if (credit.ean.isNullOrBlank()) {
                detailedHolder.visibility = View.GONE
            } else {
                detailedHolder.visibility = View.VISIBLE
                // Looks up the store product for the EAN through the cloud client, with no
                // observer; the detail views are filled only when a product comes back.
                val product = ProductUtils.getStoreProductWithObserver(
                    rootView.context,
                    credit.ean,
                    cloudHandler,
                    null
                )
                if (product != null) {
                    NookApplication.getGlideRequestManager()
                        .load(product.imageUrl)
                        .into(coverView)
                    
                    titleView.text = product.title
                    // The author line is formatted from product.brand and the narrator line from
                    // product.publisherId, each through its own string template.
                    authorView.text = rootView.context.resources.getString(
                        StringResources.audiobook_credit_summary_item_author,
                        product.brand
                    )
                    narratorView.text = rootView.context.resources.getString(
                        StringResources.audiobook_credit_summary_item_narrator,
                        product.publisherId
                    )
                    purchasedDateView.text = rootView.context.resources.getString(
                        StringResources.audiobook_credit_summary_item_purchased_date,
                        credit.purchaseDate
                    )
                }
            }
        }
    }
}
