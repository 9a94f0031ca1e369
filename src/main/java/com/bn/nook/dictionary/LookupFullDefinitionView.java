package com.bn.nook.dictionary;

import nook.data.AppContext;
import nook.data.Book;
import nook.data.LookupEntry;

import app.resources2.ColorRes;
import app.resources2.LayoutRes2;
import app.resources2.RawResourceIds;
import app.resources2.ViewIds;
import app.resources2.StringIds;
import app.entitlements.ProfileManager;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.PageFooter;

public class LookupFullDefinitionView extends RelativeLayout {

    private WebView webView;
    /**
     * Created only in e-paper mode. attachFooter is called only from the bridge's setPage, so the
     * footer callbacks always find this field set.
     */
    private PaginationBridge paginationBridge;
    private PageFooter footer;
    /**
     * Term of the entry last passed to setupFullDefinitionView. It is null until then and is
     * handed to the Google and Wikipedia lookups, which ignore an empty term.
     */
    private String term;

    private void startReaderSettings() {
        Intent intent = getSettingsIntent();
        if (intent != null) {
            getContext().startActivity(intent);
        }
    }

    /**
     * Subclasses may override this; returning null makes the settings links do nothing.
     */
    protected Intent getSettingsIntent() {
        return new Intent("com.bn.nook.reader.intent.action.readersettings");
    }

    public LookupFullDefinitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    private void initWebView() {
        inflate(getContext(), LayoutRes2.lookup_full_layout, this);
        webView = findViewById(ViewIds.lookup_webview);

        WebSettings settings = webView.getSettings();
        // JavaScript must stay on because both the night-mode colour change and the pagination
        // script run through javascript: URLs.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Colour 0 is fully transparent, so the layout's background shows through the page.
        webView.setBackgroundColor(0);

        class MyWebView extends WebViewClient {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL keeps the WebView from ever navigating;
                // unrecognised links are simply ignored.
                if (url.equals(LookupHtmlFactory.DOWNLOAD_DICT)) {
                    startReaderSettings();
                } else if (url.equals(LookupHtmlFactory.GOOGLE_LINK)) {
                    ExternalLookupUtils.googleLookup(getContext(), term);
                } else if (url.equals(LookupHtmlFactory.WIKIPEDIA_LINK)) {
                    ExternalLookupUtils.wikipediaLookup(getContext(), term);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // In night mode the body text is forced to white after load, overriding the body
                // colour set by the generated stylesheet.
                if (IntentUtils.isNightMode(getContext())) {
                    webView.loadUrl("javascript:document.body.style.setProperty(\"color\", \"white\");");
                }
            }

        }
        webView.setWebViewClient(new MyWebView());

        if (EpdUtils.isEnabled()) {
            paginationBridge = new PaginationBridge();
            webView.addJavascriptInterface(paginationBridge, "Android");
            // Swallow drag gestures so the page can only be turned through the footer
            webView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_MOVE is consumed, so taps and releases still reach the links in
                    // the page.
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
            // This replaces the client installed above. On e-paper, the pagination script is
            // also injected after a page load.
            webView.setWebViewClient(new MyWebView() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Calling super first applies the night-mode colour before the pagination
                    // script runs.
                    super.onPageFinished(view, url);
                    // The script text comes from a raw resource and runs inside the loaded page,
                    // where the bridge is reachable under the name "Android".
                    String js = IntentUtils.readRawResource(getContext(), RawResourceIds.webview_dictionary_pagination);
                    webView.loadUrl("javascript:" + js);
                }
            });
        }
    }

    /**
     * Runs on each setPage report and reinstalls the listener each time. If the layout has no
     * footer view, footer stays null and notifyFooter does nothing.
     */
    private void attachFooter() {
        footer = findViewById(ViewIds.footer);
        if (footer != null) {
            footer.setContent(new PageFooter.PageNavigationListener() {

                @Override
                public int getCurrentPage() {
                    // The bridge's index is shifted by one for display, so a reported 0 shows as
                    // page 1.
                    return paginationBridge.getCurrentPage3() + 1;
                }

                @Override
                public int getTotalPage() {
                    return paginationBridge.getPageCount();
                }

                @Override
                public void onPrevPage() {
                    webView.loadUrl("javascript:prevPage();");
                }

                @Override
                public void onNextPage() {
                    webView.loadUrl("javascript:nextPage();");
                }

            });
        }
    }

    /**
     * These work only when the loaded page defines the nextPage and prevPage functions.
     */
    public void goToNextPage() {
        webView.loadUrl("javascript:nextPage();");
    }

    public void goToPrevPage() {
        webView.loadUrl("javascript:prevPage();");
    }

    /**
     * The WebView calls these setters on a background thread, so each one posts its footer work to
     * this view's UI thread.
     */
    class PaginationBridge {

        private int pageCount;
        private int currentPage;

        @JavascriptInterface
        public void setPage(int totalPage) {
            pageCount = totalPage;
            post(() -> attachFooter());
        }

        @JavascriptInterface
        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
            post(() -> notifyFooter());
        }

        private void notifyFooter() {
            if (footer != null) {
                footer.refresh();
            }
        }

        public int getCurrentPage3() {
            return currentPage;
        }

        public int getPageCount() {
            return pageCount;
        }

    }

    /**
     * pauseTimers is process-wide: it halts JavaScript timers in all WebViews, not just this one.
     */
    public void pauseWebView() {
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    public void setCopyrightText(String copyright) {
        boolean isEmptyCopyright = TextUtils.isEmpty(copyright);
        CharSequence blurbString;

        if (isEmptyCopyright) {
            blurbString = new SpannableStringBuilder(getContext().getString(StringIds.dictionary_hmm_theres_no_dictionary));
        } else {
            ProfileManager.ProfileInfo currentProfile = ProfileManager.getCurrentProfileInfo2(getContext().getContentResolver());

            blurbString = new SpannableStringBuilder(getContext().getString(StringIds.dictionary_blurb_prefix) + " " + copyright);

            // Child profiles with a non-zero profile id get no change link; profile id 0 gets it
            // even when marked as a child.
            if (currentProfile.getProfileId() != 0 && currentProfile.isChild()) {
                // Leave it alone
            } else {
                ((SpannableStringBuilder) blurbString).append(" ");
                ClickableSpan changeClickSpan = new ClickableSpan() {

                    @Override
                    public void onClick(View v) {
                        startReaderSettings();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getResources().getColor(ColorRes.dictionary_link));
                        ds.setUnderlineText(true);
                    }
                };

                String changeString = getContext().getString(StringIds.dictionary_change);
                // The span covers only the appended word: with a 30-character blurb and "Change",
                // start is 30 and end is 36.
                int start = blurbString.length();
                ((SpannableStringBuilder) blurbString).append(changeString);
                int end = start + changeString.length();
                ((SpannableStringBuilder) blurbString).setSpan(changeClickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        TextView blurbTextView = (TextView) findViewById(ViewIds.dictionary_blurb);
        blurbTextView.setText(blurbString, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        blurbTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setupFullDefinitionView(LookupEntry entry) {
        // The term is saved before the build, so the Google and Wikipedia links use it even if
        // building the HTML fails.
        this.term = entry.getPronunciation();
        try {
            AppContext coreContext = ReaderApplication.getCoreContext();
            Book dictionary = coreContext.getLookupManager().getBook();
            String html = LookupHtmlFactory.buildLookupHtml(getContext(), coreContext, dictionary, entry);
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", "about:blank");
        } catch (Exception e) {
            // Any failure while building or loading is only logged, and the WebView keeps whatever
            // it showed before.
            Log.w("LookupFullDefinitionView", "setupFullDefinitionView", e);
        }
    }

}
