package com.bn.nook.dictionary

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Pair
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView
import app.resources2.ColorRes
import app.resources2.LayoutRes2
import app.resources2.StringIds
import app.resources2.ViewIds
import com.bn.nook.cloud.iface.Log
import com.bn.nook.reader.lib.util.ReaderApplication
import com.bn.nook.util.IntentUtils
import kotlin.jvm.JvmOverloads
import nook.data.LookupEntry

/**
 * Compact dictionary lookup: the definition of a word plus links to other lookups (Google, Wikipedia).
 */
open class MiniLookupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr){

    /**
     * Holds the definition HTML; taps on its dictaction links are handled by the client set in
     * initLookupWebViews.
     */
    protected var mLookupView: WebView? = null
    /**
     * Holds the Google and Wikipedia links; it has no download action, unlike mLookupView.
     */
    protected var mOtherLookUpWaysView: WebView? = null
    protected var mDictionaryName: TextView? = null
    protected var mDictionaryBlurb: TextView? = null
    /**
     * Set by performLookup and read when a Google or Wikipedia link is tapped, so those searches
     * use the most recent lookup.
     */
    protected var mLookupWord: String? = null

    /**
     * An implementation of DictionaryCallback
     */
    var actionContext: DictionaryCallback? =
        null

    /**
     * The setup methods are open and run from this constructor, so a subclass override runs before
     * that subclass's own property initializers.
     */
    init {
        init()
    }

    private fun init() {
        // Inflation has to come first, because the next two steps find their views with
        // findViewById and the casts there fail if the views are not yet present.
        inflateLayout()
        initLookupWebViews()
        findDictionaryViews()
        onPostInit()
    }

    /**
     * Returns a boolean to indicate the long click was handled and should not be passed on.
     *
     * @return boolean
     */
    private fun consumeLongClick(v: View): Boolean {
        // Do nothing
        return true
    }

    /**
     * Returns a boolean to indicate the long click was handled and should not be passed on.
     *
     * @return boolean
     */
    private fun consumeOtherLongClick(v: View): Boolean {
        // Do nothing
        return true
    }


    /**
     * WebView.pauseTimers acts on every WebView in the process, not only these two, so each call
     * here should be matched by resumeWebViews.
     */
    fun pauseWebViews() {
        mLookupView?.onPause()
        mLookupView?.pauseTimers()
        mOtherLookUpWaysView?.onPause()
        mOtherLookUpWaysView?.pauseTimers()
    }

    fun resumeWebViews() {
        mLookupView?.onResume()
        mLookupView?.resumeTimers()
        mOtherLookUpWaysView?.onResume()
        mOtherLookUpWaysView?.resumeTimers()
    }

    /**
     * Each call starts a new task. If calls overlap, each task fills the same views when it
     * finishes.
     */
    fun performLookup(lookup: LookupEntry) {
        mLookupWord = lookup.pronunciation
        DictionaryLookupTask().execute(lookup)
    }

    /**
     * mini_dictionary_blurb and mini_dictionary_name.
     */
    open fun findDictionaryViews() {
        // This is a non-null cast, so it throws if the inflated layout lacks this id or has a
        // different view type there.
        mDictionaryBlurb = findViewById<View>(ViewIds.mini_dictionary_blurb) as TextView
        mDictionaryBlurb?.setText(StringIds.dictionary_blurb_merriam_webster)
        mDictionaryName = findViewById<View>(ViewIds.mini_dictionary_name) as TextView
    }

    open fun initLookupWebViews() {
        // Main lookup
        mLookupView = findViewById<View>(ViewIds.mini_lookup_textview) as WebView
        // JavaScript is enabled so that the night-mode script in onPageFinished can run.
        val settings_lookupView: WebSettings? = mLookupView?.settings
        settings_lookupView?.setDomStorageEnabled(true)
        settings_lookupView?.javaScriptEnabled = true
        // Returning true marks the long click as consumed, so the WebView's own long-press
        // handling does not run.
        mLookupView?.setOnLongClickListener { v -> consumeLongClick(v) }

        mLookupView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // In night mode, the text colour is switched to white after each page load. The
                // background colour is set separately in onPostExecute.
                if (IntentUtils.isNightMode(context)) {
                    view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"white\");")
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String,
                                         failingUrl: String?) {
                Log.e(TAG, "mLookupView onReceivedError: $description")
            }

            // Always returns true, so the WebView never navigates by itself. Unknown URLs are
            // dropped silently, and only these three dictaction URLs trigger an action.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Logic for button presses goes here
                when (url) {
                    "dictaction://google" -> {
                        ExternalLookupUtils.googleLookup(
                            context,
                            mLookupWord
                        )
                    }
                    "dictaction://wikipedia" -> {
                        ExternalLookupUtils.wikipediaLookup(
                            context,
                            mLookupWord
                        )
                    }
                    "dictaction://download" -> {
                        // Opens reader settings through a custom intent action.
                        context.startActivity(Intent("com.bn.nook.reader.intent.action.readersettings"))
                    }
                }
                return true
            }
        }

        // Extra Lookup links
        mOtherLookUpWaysView = findViewById<View>(ViewIds.other_lookup_textview) as WebView
        // Scroll bars are turned off on this WebView only; the definition view keeps its defaults.
        mOtherLookUpWaysView?.isVerticalScrollBarEnabled = false
        mOtherLookUpWaysView?.isHorizontalScrollBarEnabled = false
        val settings: WebSettings? = mOtherLookUpWaysView?.settings
        settings?.setDomStorageEnabled(true)
        settings?.javaScriptEnabled = true
        mOtherLookUpWaysView?.setOnLongClickListener { v -> consumeOtherLongClick(v) }

        mOtherLookUpWaysView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                if (IntentUtils.isNightMode(context)) {
                    view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"white\");")
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String,
                                         failingUrl: String?) {
                Log.e(TAG, "mOtherLookUpWaysView onReceivedError: $description")
            }

            // Handles the same Google and Wikipedia links as the definition view, but has no
            // download case, and it also consumes every URL.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Logic for button presses goes here
                if (url == "dictaction://google") {
                    ExternalLookupUtils.googleLookup(
                        context,
                        mLookupWord
                    )
                } else if (url == "dictaction://wikipedia") {
                    ExternalLookupUtils.wikipediaLookup(
                        context,
                        mLookupWord
                    )
                }
                return true
            }
        }
    }

    /**
     * Hook for subclasses that runs last in construction, after all views have been found.
     */
    open fun onPostInit() {}

    open fun inflateLayout() {
        // The layout is inflated into this view, and then the view's layout params are replaced
        // with wrap-content in both directions.
        inflate(getContext(), LayoutRes2.mini_lookup_layout, this)
        layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
    }

    private inner class DictionaryLookupTask : AsyncTask<LookupEntry, Void, Pair<String?, String?>>() {

        /**
         * Only params[0] is used. The definition HTML is built here on the worker thread, using
         * the currently open lookup book.
         */
        override fun doInBackground(vararg params: LookupEntry): Pair<String?, String?> {
            val context = ReaderApplication.getCoreContext()
            val productInterface = context.lookupManager.book
            var dictionaryName: String? = null
            val lookupHtml = LookupHtmlFactory.buildLookupHtml(
                getContext(),
                context,
                productInterface,
                params[0]
            )
            // A null book still gives HTML, but the name stays null, and onPostExecute then hides
            // the name view.
            if (productInterface != null) {
                dictionaryName = productInterface.title
            } else {
                Log.w(TAG, "doInBackground: null ProductInterface")
            }
            return Pair.create(dictionaryName, lookupHtml)
        }

        /**
         * Runs on the main thread. The book is read again here rather than passed from
         * doInBackground, so it may differ if it changed in between.
         */
        override fun onPostExecute(result: Pair<String?, String?>) {
            val dictionaryName = mDictionaryName
            if (dictionaryName != null) {
                val context = ReaderApplication.getCoreContext()
                val productInterface = context.lookupManager.book
                // The name is shown only when a book is open, the lookup manager reports hasWord
                // for the book's path, and the title is not empty. For example, a null or empty
                // title leads to the name view being set to GONE.
                if (productInterface != null
                    && context.lookupManager.hasWord(productInterface.getPath())
                    && !TextUtils.isEmpty(result.first)) {
                    dictionaryName.setText(result.first)
                } else {
                    dictionaryName.visibility = View.GONE
                }
            }

            Log.d(TAG, "performLookup: DownloadDictionaryInfoTask result.second = " + result.second)

            mLookupView?.loadDataWithBaseURL(null, result.second, "text/html", "UTF-8",
                "about:blank")
            mLookupView?.setBackgroundColor(resources.getColor(
                ColorRes.lookup_webview_background_color, null))
            val context = ReaderApplication.getCoreContext()
            val productInterface = context.lookupManager.book
            // Unlike the definition HTML, this HTML is built on the main thread, using the book as
            // it is at this point.
            val otherLookUpWaysText = LookupHtmlFactory.buildOtherWaysHtml(getContext(),
                context,
                productInterface)
            Log.d(TAG, "performLookup: DownloadDictionaryInfoTask otherLookUpWaysText = " + otherLookUpWaysText)

            mOtherLookUpWaysView?.loadDataWithBaseURL(null, otherLookUpWaysText, "text/html", "UTF-8",
                "about:blank")
            mOtherLookUpWaysView?.setBackgroundColor(resources.getColor(
                ColorRes.lookup_webview_background_color, null))
        }
    }

    companion object {
        private const val TAG = "MiniLookupView"
    }

}
