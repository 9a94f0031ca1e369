/*
 * Shows a full dictionary definition in a WebView, using HTML that LookupHtmlFactory builds from
 * the lookup manager's dictionary for one entry. onCreate sets the layout and then the action bar,
 * which also sets up the WebView, before it looks up the word from the intent extras; that order
 * matters because showDefinition writes into the lateinit webView. Search mode swaps the action
 * bar for an edit field, and each editor action builds a new entry and reloads the page. On
 * e-paper displays an injected pagination script reports page counts through PageBridge, and a
 * PageFooter turns pages by calling prevPage() and nextPage(). Otherwise the page scrolls
 * normally, with margins and white text in night mode.
 */
package com.bn.nook.dictionary

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import com.bn.nook.cloud.iface.Log
import com.bn.nook.reader.lib.util.ReaderApplication
import com.bn.nook.util.ActivityUtils
import com.bn.nook.util.IntentUtils
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.epdcommon.view.PageFooter
import nook.data.LookupEntry
import app.reader.ReadingProgress
import app.resources2.ColorRes
import app.resources2.DimenIds
import app.resources2.IdResourceIds
import app.resources2.LayoutRes2
import app.resources2.RawResourceIds
import app.resources2.StringIds
import app.resources2.ViewIds
import style.NookStyle
import app.input.ViewUtils

class LookupFullDefinitionActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra keys read by lookupFromIntent.
         */
        private const val EXTRA_CONTEXT_STRING: String = "extra_context_string"
        private const val EXTRA_CURRENT_PAGE: String = "extra_current_page"
        private const val EXTRA_END_LOC: String = "extra_end_loc"
        private const val EXTRA_LOOKUP_WORD: String = "extra_lookup_word"
        private const val EXTRA_START_LOC: String = "extra_start_loc"
        private const val TAG: String = "LookupFullDefinitionActivity"
    }

    /**
     * Assigned in setupWebView, which setupActionBar calls during onCreate; reading it before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var webView: WebView

    /**
     * Created in init and exposed to page JavaScript only in the e-paper branch of setupWebView.
     */
    private var pageBridge: PageBridge

    /**
     * Stays null until the page script first calls setPage, so onKeyDown may pass null to the
     * footer key handler.
     */
    private var pageFooter: PageFooter? = null
    /**
     * Finishes the activity on the FINISH_READER broadcast; registered in onCreate and
     * unregistered in onDestroy.
     */
    private val finishReceiver: BroadcastReceiver
    private var clearButton: ImageView? = null
    private var editField: EditText? = null
    /**
     * True while the custom search action bar is shown; onPrepareOptionsMenu hides every action
     * item while it is set.
     */
    private var searchMode: Boolean = false
    /**
     * Word passed to the Google and Wikipedia lookups; showDefinition and onEditorAction both
     * overwrite it.
     */
    private var currentWord: String? = null

    // Receives the page counts reported by the pagination script in the web view.
    inner class PageBridge {
        /**
         * Zero-based page index as reported by the script; the footer adds 1 before showing it.
         */
        private var currentPage = 0
        private var totalPages = 0

        fun getCurrentPage2(): Int {
            return this.currentPage
        }

        @JavascriptInterface
        fun setCurrentPage(index: Int) {
            this.currentPage = index
            runOnUiThread {
                refreshPageFooter(this@LookupFullDefinitionActivity)
            }
        }

        @JavascriptInterface
        fun setPage(pages: Int) {
            this.totalPages = pages
            runOnUiThread {
                refreshActivityFooter(this@LookupFullDefinitionActivity)
            }
        }

        fun getTotalPages(): Int {
            return this.totalPages
        }

        private fun refreshPageFooter(activity: LookupFullDefinitionActivity) {
            activity.pageFooter?.refresh()
        }

        private fun refreshActivityFooter(activity: LookupFullDefinitionActivity) {
            activity.setupFooter()
        }
    }

    init {
        this.pageBridge = PageBridge()
        this.finishReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Style and insets are applied before super.onCreate.
        NookStyle.apply(this)
        ActivityUtils.setupInsets(this)

        super.onCreate(savedInstanceState)

        // The layout must exist before setupActionBar, because setupWebView finds lookup_webview
        // in it.
        this.setContentView(LayoutRes2.lookup_full_layout)
        this.setupActionBar()
        ActivityUtils.configureStatusBar(this)
        this.registerFinishReceiver()
        // Runs last because it loads HTML into webView.
        this.lookupFromIntent()
    }

    private fun lookupFromIntent() {
        val word = this.intent.getStringExtra(EXTRA_LOOKUP_WORD)
        val start = this.intent.getStringExtra(EXTRA_START_LOC)
        val end = this.intent.getStringExtra(EXTRA_END_LOC)
        // MIN_VALUE marks a missing extra; for example, with no page extra getIntExtra returns
        // MIN_VALUE and the page comes from ReadingProgress instead.
        val currentPage = this.intent.getIntExtra(EXTRA_CURRENT_PAGE, Integer.MIN_VALUE)
        var page: Int? = currentPage
        val context = this.intent.getStringExtra(EXTRA_CONTEXT_STRING)
        if (currentPage == Integer.MIN_VALUE) {
            page = ReadingProgress.getInstance().getCurrentPage()
        }
        // Without a word nothing is loaded, and the web view stays blank.
        if (word != null && page != null) {
            Log.d(TAG, "word = $word, currentPage = $page")
            // Book fields come from ReadingProgress; the book type is stored by ordinal, and the
            // current time is the timestamp.
            val entry = com.bn.nook.dictionary.LookupEntry(
                ReadingProgress.getInstance().getEan(),
                ReadingProgress.getInstance().getTitle(),
                start,
                end,
                word,
                context,
                page,
                ReadingProgress.getInstance().getBookType().ordinal,
                System.currentTimeMillis()
            )
            this.showDefinition(entry)
        }
    }

    private fun setupActionBar() {
        val actionBar: ActionBar? = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setIcon(android.R.color.transparent)
            actionBar.setTitle(StringIds.dictionary_lookup_title)
            // Non-e-paper screens get the primary color and a status bar color; e-paper screens
            // get a plain white bar.
            if (!EpdUtils.isEnabled()) {
                actionBar.setBackgroundDrawable(
                    AppCompatResources.getDrawable(this, ColorRes.nook_v5_primary_color)
                )
                this.window.statusBarColor = this.resources.getColor(ColorRes.status_bar_color, null)
            } else {
                actionBar.setBackgroundDrawable(
                    AppCompatResources.getDrawable(this, ColorRes.solid_white)
                )
            }
        }
        // Runs even when there is no action bar, so webView is always assigned.
        this.setupWebView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(IdResourceIds.reader_lookup_full_actions, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val actionLookup = menu.findItem(ViewIds.action_lookup)
        val actionGoogle = menu.findItem(ViewIds.action_google)
        val actionWikipedia = menu.findItem(ViewIds.action_wiki)

        // In search mode all three actions are hidden. Outside it, Google and Wikipedia are made
        // visible only on non-e-paper screens; on e-paper they keep the visibility set by the menu
        // resource.
        if (this.searchMode) {
            actionGoogle.setVisible(false)
            actionWikipedia.setVisible(false)
            actionLookup.setVisible(false)
        } else {
            if (!EpdUtils.isEnabled()) {
                actionGoogle.setVisible(true)
                actionWikipedia.setVisible(true)
            }
            actionLookup.setVisible(true)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Up hides the keyboard if a search field exists, then either leaves search mode or acts
        // as Back.
        if (id == android.R.id.home) {
            this.editField?.let {
                val imm = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(it.windowToken, 0)
            }
            if (this.searchMode) {
                val ab = this.supportActionBar
                ab?.setDisplayShowCustomEnabled(false)
                this.searchMode = false
                this.invalidateOptionsMenu()
            } else {
                this.onBackPressed()
            }
            return true
        }
        // Enters search mode, then invalidates the menu so onPrepareOptionsMenu hides the actions.
        if (id == ViewIds.action_lookup) {
            this.showLookupActionBar()
            this.invalidateOptionsMenu()
            return true
        }
        if (id == ViewIds.action_google) {
            ExternalLookupUtils.googleLookup(this, this.currentWord)
            return true
        }
        if (id == ViewIds.action_wiki) {
            ExternalLookupUtils.wikipediaLookup(this, this.currentWord)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showLookupActionBar() {
        // A new custom view is inflated each time search mode is entered, and it replaces the
        // previous one.
        val customNav = LayoutInflater.from(this).inflate(LayoutRes2.lookup_actionbar, null)
        this.searchMode = true
        this.supportActionBar?.let { ab ->
            ab.setDisplayShowCustomEnabled(true)
            // The search field fills the action bar.
            ab.setCustomView(customNav, ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        this.clearButton = customNav.findViewById(ViewIds.lookup_edit_field_clear)
        this.clearButton?.setOnClickListener { view -> this.onClearClicked(view) }

        val editText: EditText? = customNav.findViewById(ViewIds.lookup_edit_field)
        this.editField = editText
        if (editText != null) {
            editText.setText(this.currentWord)
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // The clear button is shown only while the field holds text.
                    clearButton?.visibility = if (TextUtils.isEmpty(s.toString())) View.GONE else View.VISIBLE
                }
            })
            editText.setOnEditorActionListener { v, actionId, event -> this.onEditorAction(v, actionId, event) }
            editText.setOnFocusChangeListener { v, hasFocus -> this.onEditFocusChanged(editText, v, hasFocus) }
            editText.requestFocus()
        }
    }

    private fun onClearClicked(view: View) {
        this.editField?.setText("")
    }

    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Any editor action, including one with a null event, looks up the typed text; returning
        // false lets default editor handling continue.
        this.currentWord = v.text.toString()
        // Builds an entry that carries only the typed term, with no book location or context.
        val entry: LookupEntry = com.bn.nook.dictionary.LookupEntry.createWithTerm(this.currentWord)
        this.showDefinition(entry)
        return false
    }

    private fun onEditFocusChanged(editText: EditText, v: View, hasFocus: Boolean) {
        if (hasFocus) {
            val imm = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(ViewIds.lookup_edit_field, 0)
        } else {
            val imm = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }

    private fun showDefinition(entry: LookupEntry) {
        // currentWord becomes the entry's getPronunciation() value, so later Google or Wikipedia
        // lookups use that value rather than the typed text.
        this.currentWord = entry.getPronunciation()
        try {
            val appContext = ReaderApplication.getCoreContext()
            val lm = appContext.getLookupManager()
            val dict = lm.getBook()
            val html = LookupHtmlFactory.buildLookupHtml(this, appContext, dict, entry)
            // The HTML is loaded inline with a null base URL and "about:blank" as the history URL.
            this.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", "about:blank")
        } catch (e: Throwable) {
            Log.w(TAG, "setupFullDefinitionView e : $e")
        }
    }

    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled")
    private fun setupWebView() {
        this.webView = this.findViewById<WebView>(ViewIds.lookup_webview)
        // JavaScript is needed both for the night-mode text color and for the pagination script.
        this.webView.settings.javaScriptEnabled = true
        this.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        this.webView.setBackgroundColor(this.resources.getColor(ColorRes.lookup_webview_background_color, null))

        if (!EpdUtils.isEnabled()) {
            // The top margin equals the status bar height, and the other three sides use the mini
            // lookup margin.
            val params = this.webView.layoutParams as ViewGroup.MarginLayoutParams
            val statusBarHeight = ViewUtils.getStatusBarHeight(this)
            val margin = this.resources.getDimensionPixelSize(DimenIds.mini_lookup_webview_margin)
            params.setMargins(margin, statusBarHeight, margin, margin)
            this.webView.layoutParams = params

            this.webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    // In night mode the body text is set to white after each load.
                    if (IntentUtils.isNightMode(this@LookupFullDefinitionActivity)) {
                        view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"white\");")
                    }
                }

                // Every link is intercepted; returning true stops the WebView from navigating, and
                // URLs that openDictAction does not match are ignored.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    this@LookupFullDefinitionActivity.openDictAction(url)
                    return true
                }
            }
        } else {
            // The bridge is visible to page scripts as the global Android.
            this.webView.addJavascriptInterface(this.pageBridge, "Android")
            this.webView.setOnTouchListener { v, event -> this.onWebTouch(v, event) }
            this.webView.setOnLongClickListener { v -> this.onWebLongClick(v) }
            this.webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    // The pagination script is read and injected after every page load, including
                    // each new search.
                    val javascript = IntentUtils.readRawResource(this@LookupFullDefinitionActivity, RawResourceIds.webview_dictionary_pagination)
                    this@LookupFullDefinitionActivity.webView.loadUrl("javascript:$javascript")
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    this@LookupFullDefinitionActivity.openDictAction(url)
                    return true
                }
            }
        }
    }

    // Opens what a definition's dictaction link asks for.
    private fun openDictAction(url: String) {
        // Only these three URLs do anything; "download" opens reader settings and closes this
        // screen.
        when (url) {
            "dictaction://google" -> ExternalLookupUtils.googleLookup(this, this.currentWord)
            "dictaction://wikipedia" -> ExternalLookupUtils.wikipediaLookup(this, this.currentWord)
            "dictaction://download" -> this.openReaderSettings()
        }
    }

    // Consumes drags so the definition is paged with the footer instead of scrolled.
    private fun onWebTouch(v: View, event: MotionEvent): Boolean {
        // Only ACTION_MOVE is consumed, so taps and link clicks still reach the WebView.
        val action = event.action
        if (action == MotionEvent.ACTION_MOVE) {
            return true
        }
        return false
    }

    /**
     * Long clicks are consumed, so the WebView's own long-press handling never runs.
     */
    private fun onWebLongClick(v: View): Boolean {
        return true
    }

    private fun setupFooter() {
        // Looked up by id on every call, because setPage can fire more than once.
        this.pageFooter = this.findViewById<PageFooter>(ViewIds.footer)
        this.pageFooter?.let { footer ->
            footer.visibility = View.VISIBLE
            footer.setContent(object : PageFooter.PageNavigationListener {
                override fun onPrevPage() {
                    // These run the prevPage and nextPage functions from the injected pagination
                    // script.
                    this@LookupFullDefinitionActivity.webView.loadUrl("javascript:prevPage();")
                }

                override fun onNextPage() {
                    this@LookupFullDefinitionActivity.webView.loadUrl("javascript:nextPage();")
                }

                override fun getTotalPage(): Int {
                    return this@LookupFullDefinitionActivity.pageBridge.getTotalPages()
                }

                override fun getCurrentPage(): Int {
                    // Converts the script's zero-based index to a one-based page; for example,
                    // index 0 shows as page 1.
                    return this@LookupFullDefinitionActivity.pageBridge.getCurrentPage2() + 1
                }
            })
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The footer helper sees the key first, and default key handling still runs afterwards.
        EpdUtils.handleFooterKeyEvent(event, this.pageFooter)
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        this.webView.onResume()
        // resumeTimers resumes JavaScript timers for every WebView in the process, not only this
        // one.
        this.webView.resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        this.webView.onPause()
        this.webView.pauseTimers()
    }

    override fun onDestroy() {
        // The receiver is unregistered before super.onDestroy.
        this.unregisterFinishReceiver()
        super.onDestroy()
    }

    private fun registerFinishReceiver() {
        // Any sender of this action closes the definition screen through finishReceiver.
        val filter = IntentFilter("com.bn.intent.action.FINISH_READER")
        IntentUtils.registerReceiver(this, this.finishReceiver, filter)
    }

    private fun unregisterFinishReceiver() {
        this.unregisterReceiver(this.finishReceiver)
    }

    private fun openReaderSettings() {
        // Opens reader settings through an implicit intent, then finishes this activity.
        this.startActivity(Intent("com.bn.nook.reader.intent.action.readersettings"))
        this.finish()
    }
}
