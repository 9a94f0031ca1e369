/*
 * Runs a form for rating and reviewing a product and posts it to the cloud service as a protobuf
 * WriteReview request. onCreate fills the views from intent extras and wires the listeners.
 * onCloudServiceReady then looks up the product in the background through ProductLoadTask and its
 * Promise, and settles the EAN or closes the screen. Every listener calls updateSubmitState, so
 * submit is enabled only while the EAN, rating, headline and review are all present. On submit,
 * WriteReviewCallback builds the request from the current field values, and a successful response
 * finishes the activity after a short delay.
 */
package com.lorvoro.app.social.share

import android.app.Activity
import android.widget.Toast
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.TextView

import app.async.Promise
import app.resources4.ColorRes
import app.resources4.IntegerRes
import app.resources4.LayoutRes2
import app.resources4.StringResources
import app.resources4.ViewIds

import com.bn.cloud.BnCloudRequest
import com.bn.cloud.BnCloudRequestClient
import com.bn.gpb.community.CommunityRateReview
import com.bn.nook.cloud.iface.Log
import com.bn.nook.model.product.ProductModel
import com.bn.nook.model.product.ProductUtils
import com.google.protobuf.AbstractMessageLite
import com.google.protobuf.InvalidProtocolBufferException
import com.lorvoro.app.social.common.CloudRequestActivity
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.usage.AnalyticsManager
import com.lorvoro.view.SafeToast
import style.NookStyle

import java.lang.ref.WeakReference

class RateAndReviewProductActivity : CloudRequestActivity() {

    /**
     * EAN the review is posted for by default. It is set only by applyEan after validation or
     * restored from saved state, and submit stays disabled while it is empty.
     */
    private var purchasedEan: String? = null
    /**
     * Second EAN taken from the product info. When it is valid, the format radio buttons are shown
     * and resolveEan can choose between the two EANs.
     */
    private var apiEan: String? = null
    /**
     * True when the loaded product is an audiobook. It swaps which EAN each radio button maps to
     * in resolveEan.
     */
    private var useAltEan: Boolean = false

    /**
     * These are lazy because resources can only be read once the activity is attached. Here the
     * limits serve only as the denominators of the counters.
     */
    private val headlineMaxLength: Int by lazy { resources.getInteger(IntegerRes.rate_and_review_headline_max_length) }
    private val reviewMaxLength: Int by lazy { resources.getInteger(IntegerRes.rate_and_review_review_max_length) }

    /**
     * Looked up on first access, so none of these may be touched before setContentView in
     * onCreate. A view missing from the layout yields null, and each use then silently skips it.
     */
    private val titleView: TextView? by lazy { findViewById(ViewIds.title_textview) }
    private val ratingBar: RatingBar? by lazy { findViewById(ViewIds.rating_bar) }
    private val headlineEdit: EditText? by lazy { findViewById(ViewIds.edit_headline) }
    private val headlineCount: TextView? by lazy { findViewById(ViewIds.headline_count) }
    private val reviewEdit: EditText? by lazy { findViewById(ViewIds.edit_review) }
    private val reviewCount: TextView? by lazy { findViewById(ViewIds.review_count) }
    private val typeLayout: View? by lazy { findViewById(ViewIds.type_layout) }
    private val bookRadio: RadioButton? by lazy { findViewById(ViewIds.radio_book) }
    private val audiobookRadio: RadioButton? by lazy { findViewById(ViewIds.radio_audiobook) }
    private val submitButton: View? by lazy { findViewById(ViewIds.submit_button) }

    /**
     * Created with no explicit looper, so it posts to the thread that constructs the activity. It
     * is used only to delay the success handling.
     */
    private val handler8 = Handler()
    /**
     * One instance is reused for every submit. It reads the fields when the request is built, not
     * when the instance is created.
     */
    private val callback = WriteReviewCallback()

    private fun formatRatingDescription(rating: Int): String =
        getString(StringResources.rating_stars_content_description).format(rating)

    /**
     * A null or invalid EAN shows a toast and closes the screen, so an unresolvable product never
     * leaves the form open.
     */
    private fun applyEan(ean: String?) {
        if (ProductUtils.isValidEan(ean)) {
            purchasedEan = ean
            updateSubmitState()
        } else {
            Log.e(TAG, "Invalid info!")
            SafeToast.makeText(this, StringResources.share_product_not_found, Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun updateReviewCount(count: Int) {
        // With 12 characters typed, the counter shows 12/ followed by the configured limit.
        val sb = "$count/$reviewMaxLength"
        reviewCount?.text = sb
    }

    private fun updateTextSize(edit: EditText?) {
        edit?.let {
            // Uses 16sp while the field has text and 12sp when it is empty.
            val hasText = !it.text.isNullOrEmpty()
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (hasText) 16f else 12f)
        }
    }

    private fun updateHeadlineCount(count: Int) {
        val sb = "$count/$headlineMaxLength"
        headlineCount?.text = sb
    }

    /**
     * Called from every listener and at the end of onCreate. A rating of 0, or a headline made
     * only of spaces, keeps the button disabled.
     */
    private fun updateSubmitState() {
        submitButton?.isEnabled =
            !purchasedEan.isNullOrEmpty() &&
            (ratingBar?.rating ?: 0f) > 0f &&
            !headlineEdit?.text.isNullOrBlank() &&
            !reviewEdit?.text.isNullOrBlank()
    }

    private fun showBookTitle(bookTitle: String?) {
        titleView?.text = bookTitle
    }

    // Picks the EAN that matches the format selected by the radio buttons.
    private fun resolveEan(): String? {
        // Without a valid second EAN there is no choice to make, so the purchased one is used.
        if (!ProductUtils.isValidEan(apiEan)) return purchasedEan
        // For an audiobook product the purchased EAN already is the audiobook's, so the flag
        // decides which stored EAN matches the checked format.
        if (true == audiobookRadio?.isChecked) {
            return if (useAltEan) purchasedEan else apiEan
        }
        if (true == bookRadio?.isChecked) {
            return if (useAltEan) apiEan else purchasedEan
        }
        // Neither button is checked. buildRequest then receives an empty EAN string.
        return null
    }

    override fun onCloudServiceReady() {
        // Skips the lookup when an EAN was restored from saved state.
        if (purchasedEan.isNullOrEmpty()) {
            val bookEan = intent.getStringExtra("product_details_ean")
            ProductLoadTask.lookup(this, cloudService, bookEan).thenFunction { book ->
                if (book != null && book.isRentable) {
                    applyEan(book.playbackEan)
                    useAltEan = book.isAudiobook
                    apiEan = book.productInfo?.ean
                    // The radio buttons are preselected to match the format of the loaded product.
                    if (ProductUtils.isValidEan(apiEan)) {
                        typeLayout?.visibility = View.VISIBLE
                        bookRadio?.isChecked = !useAltEan
                        audiobookRadio?.isChecked = useAltEan
                    }
                } else {
                    applyEan(null)
                }
                book?.activate()
            }
        } else {
            applyEan(purchasedEan)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        NookStyle.apply(this)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.rate_review_layout)
        // The toolbar and action bar styling are applied only when EpdUtils reports EPD mode is
        // off.
        if (!EpdUtils.isEnabled()) {
            NookStyle.setupToolbar(this)
            NookStyle.applyActionBarStyle(this, true)
        }
        showBookTitle(intent.getStringExtra("product_details_title"))
        val closeBtn: View? = findViewById(ViewIds.close_btn)
        closeBtn?.setOnClickListener { onCloseClicked(this, it) }
        // Defaults to 0 when the extra is absent, which keeps submit disabled until the user
        // rates.
        val initialRating = intent.getIntExtra("extra_review_rate_score", 0)
        ratingBar?.rating = initialRating.toFloat()
        ratingBar?.contentDescription = formatRatingDescription(initialRating)
        ratingBar?.setOnRatingBarChangeListener { bar, rating, fromUser ->
            onRatingChanged(this, bar, rating, fromUser)
        }
        // The counters start at 0. The TextWatchers are registered before any prefilled text is
        // set, so setText below updates the counters and submit state through them.
        updateHeadlineCount(0)
        updateReviewCount(0)
        if (EpdUtils.isEnabled()) {
            headlineEdit?.setBackgroundResource(ColorRes.transparent)
            reviewEdit?.setBackgroundResource(ColorRes.transparent)
        }
        headlineEdit?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateTextSize(headlineEdit)
                updateHeadlineCount(s.length)
                updateSubmitState()
            }
        })
        headlineEdit?.setOnFocusChangeListener { view, hasFocus ->
            onHeadlineFocusChanged(this, view, hasFocus)
        }
        val initialHeadline = intent.getStringExtra("extra_review_headline")
        // Places the caret at the end of the prefilled text. If both fields are prefilled, the
        // review's requestFocus runs last, so the review field keeps focus.
        if (!initialHeadline.isNullOrEmpty()) {
            headlineEdit?.setText(initialHeadline)
            headlineEdit?.requestFocus()
            headlineEdit?.setSelection(initialHeadline.length)
        }
        updateTextSize(headlineEdit)
        reviewEdit?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateTextSize(reviewEdit)
                updateReviewCount(s.length)
                updateSubmitState()
            }
        })
        reviewEdit?.setOnFocusChangeListener { view, hasFocus ->
            onReviewFocusChanged(this, view, hasFocus)
        }
        val initialReview = intent.getStringExtra("extra_review_content")
        if (!initialReview.isNullOrEmpty()) {
            reviewEdit?.setText(initialReview)
            reviewEdit?.requestFocus()
            reviewEdit?.setSelection(initialReview.length)
        }
        updateTextSize(reviewEdit)
        // Stays hidden until onCloudServiceReady finds a valid second EAN.
        typeLayout?.visibility = View.GONE
        submitButton?.setOnClickListener { onSubmitClicked(this, it) }
        updateSubmitState()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A restored purchasedEan makes onCloudServiceReady skip the product lookup.
        outState.putString("purchased_ean", purchasedEan)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        purchasedEan = savedInstanceState.getString("purchased_ean")
    }

    private inner class WriteReviewCallback : RequestHandler() {
        /**
         * Reads the fields at submit time. A null EAN becomes an empty string, and the text is
         * sanitized as it is sent rather than as it is shown.
         */
        override fun buildRequest(): BnCloudRequest =
            buildRequest(
                resolveEan() ?: "",
                sanitizeText(headlineEdit?.text?.toString()),
                sanitizeText(reviewEdit?.text?.toString()),
                ratingBar?.rating ?: 0f
            )

        /**
         * A success status schedules WriteSuccessCallback, any other status shows a posting error,
         * and bytes that fail to parse show a form error instead.
         */
        override fun processResponse(responseBuf: ByteArray) {
            try {
                val parsed = CommunityRateReview.WriteReviewResponseV1.parseFrom(responseBuf)
                if (parsed.status == CommunityRateReview.WriteReviewStatusV1.WRITE_REVIEW_SUCCESS) {
                    Log.d(TAG, "Successfully posted!")
                    // Runs 1500 ms later on handler8, while the form stays on screen.
                    handler8.postDelayed(WriteSuccessCallback(this@RateAndReviewProductActivity), 1500L)
                } else {
                    Log.e(TAG, "Error while posting this message!")
                    showErrorToast(StringResources.error_while_posting)
                }
            } catch (e: InvalidProtocolBufferException) {
                Log.e(TAG, "Cannot parse response", e)
                showErrorToast(StringResources.error_form_title)
            }
        }
    }

    companion object {
        private const val TAG = "RateAndReviewProductActivity"

        private fun onReviewFocusChanged(activity: RateAndReviewProductActivity, view: View, hasFocus: Boolean) {
            // Checks the view's current focus rather than the parameter and acts when focus is
            // lost. setText fires the TextWatcher, so the counter and submit state follow the
            // cleaned text.
            if (!view.hasFocus()) {
                activity.reviewEdit?.let { it.setText(sanitizeText(it.text.toString())) }
            }
        }

        private fun onHeadlineFocusChanged(activity: RateAndReviewProductActivity, view: View, hasFocus: Boolean) {
            if (!view.hasFocus()) {
                activity.headlineEdit?.let { it.setText(sanitizeText(it.text.toString())) }
            }
        }

        /**
         * executeRequest is inherited from CloudRequestActivity and is driven by the callback's
         * buildRequest and processResponse.
         */
        private fun onSubmitClicked(activity: RateAndReviewProductActivity, view: View) =
            activity.executeRequest(activity.callback)

        private fun onCloseClicked(activity: RateAndReviewProductActivity, view: View) = activity.finish()

        private fun onRatingChanged(activity: RateAndReviewProductActivity, bar: RatingBar, rating: Float, fromUser: Boolean) {
            // The description uses whole stars, so a rating of 3.5 reads as 3.
            bar.contentDescription = activity.formatRatingDescription(rating.toInt())
            activity.updateSubmitState()
        }

        // Drops non-ASCII and control characters and dollar signs, then trims.
        private fun sanitizeText(text: String?): String {
            var sb = ""
            if (text != null) {
                // Tabs, carriage returns and newlines are kept. For example, "Café $5" followed by
                // a bell character and a space becomes "Caf 5": the é, bell, dollar sign and
                // trailing space are all removed.
                val sb2 = text.replace(Regex("[^\\x00-\\x7F]"), "")
                    .replace(Regex("[\\p{Cntrl}&&[^\r\n\t]]"), "")
                    .replace(Regex("[\\p{C}&&[^\r\n\t]]"), "")
                    .replace(Regex("\\$"), "")
                    .trim()
                sb = sb2
            }
            return sb
        }

        /**
         * The float rating is truncated before RatingValueV1.valueOf, so 4.5 is sent as 4. Posting
         * to the two social networks is always turned off.
         */
        private fun buildRequest(ean: String?, headline: String?, content: String?, rating: Float): BnCloudRequest {
            Log.i(
                TAG, "createWriteReviewRequest ean=$ean headline=$headline content=$content rating=$rating"
            )
            val msg: AbstractMessageLite = CommunityRateReview.WriteReviewRequestV2.newBuilder().setEan(ean)
                    .setReviewHeadline(headline)
                    .setReviewText(content)
                    .setRating(CommunityRateReview.RatingValueV1.valueOf(rating.toInt()))
                    .setPostToFacebook(false)
                    .setPostToTwitter(false)
                    .build()
            val requestPath = "WriteReview"
            // The serialized message is sent as a GPB payload to the WriteReview path with high
            // priority.
            return BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, requestPath, "2", msg.toByteArray(), 60L, BnCloudRequest.RequestPriority.HIGH)
        }
    }

    /**
     * Holds a strong reference to the activity until the delayed run. It records the stars in
     * analytics when PDP data exists, shows the success message through showErrorToast, and
     * returns RESULT_OK.
     */
    private class WriteSuccessCallback(private val activity: RateAndReviewProductActivity) : Runnable {
        override fun run() {
            val analytics = AnalyticsManager.getInstance()
            val pdpData = analytics?.pdpData
            if (pdpData != null) {
                pdpData.mStarsAssigned = activity.ratingBar?.rating ?: 0f
            }
            activity.showErrorToast(StringResources.success_post)
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }

    /**
     * Loads the product off the main thread. The context is held through a WeakReference so the
     * task does not keep the activity alive, and any exception becomes a null result, which leads
     * to applyEan(null).
     */
    private class ProductLoadTask(
            context: Context,
            private val cloudManager: BnCloudRequestClient,
            private val promise: Promise<ProductModel?>
    ) : AsyncTask<String, String, ProductModel?>() {
        private val contextRef = WeakReference(context)

        override fun doInBackground(vararg params: String): ProductModel? {
            return try {
                ProductUtils.getProductOrStore(contextRef.get(), params[0], cloudManager)
            } catch (_: Exception) {
                null
            }
        }

        override fun onPostExecute(result: ProductModel?) {
            // AsyncTask calls this on the main thread; it hands the result, possibly null, to the
            // promise.
            promise.postChained(result)
        }

        companion object {
            /**
             * Starts the task with the EAN as params[0] and returns the promise at once, before
             * the lookup has finished.
             */
            fun lookup(context: Context, manager: BnCloudRequestClient, ean: String?): Promise<ProductModel?> {
                val result = Promise<ProductModel?>()
                ProductLoadTask(context, manager, result).execute(ean)
                return result
            }
        }
    }
}
