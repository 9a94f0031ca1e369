/*
 * Web viewer activity for legal terms and FAQ pages. The loaded URL decides the setup: a URL
 * containing FAQ hides the title, shows the search bar and keeps the URL so a search can run in
 * the page or the page can be reloaded. When EpdUtils is enabled, injected script paginates each
 * terms page and reports back through the PageBridge JavaScript interface; the footer and key
 * events then turn pages. Links are routed by scheme and host: in-site links load in place, some
 * legal URLs open their legal screen, other web links open in a browser, and mailto links start a
 * feedback email.
 */
package com.lorvoro.app.oobe;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.cloud2.TransportDownloadError;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.ActivityUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LegalTerm;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.PageFooter;
import com.lorvoro.lib.widget.FAQSearchBarView;
import com.lorvoro.webviewer.WebViewer;
import app.resources4.DimensionIds;
import resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources4.MenuIds;
import app.resources4.RawIds;
import app.resources4.ViewIds;
import style.NookStyle;
import app.resources5.ColorRes;

public class TermsViewer extends WebViewer {
   /**
    * The last query passed to performSearch; it is restored into the search bar when the bar
    * reopens and set to empty when it closes.
    */
   private String searchQuery;
   private View contentLayout;
   FAQSearchBarView searchBar;
   private PageBridge pageBridge;
   private PageFooter pageFooter;
   /**
    * Set only in onViewCreated for URLs containing FAQ; performSearch and closing the search
    * reload it, so on other pages it stays null.
    */
   String faqUrl;

   @Override
   protected int getLayoutResId() {
      return this.isFaqPage() ? LayoutIds.terms_viewer_faq : LayoutIds.terms_viewer;
   }

   /**
    * Applies only when EpdUtils is enabled. It sizes the content to the display minus the margin
    * on each axis; for example, a 1072x1448 display with a 48px margin gives 1024x1400.
    */
   private void resizeContentLayout() {
      if (EpdUtils.isEnabled()) {
         Display defaultDisplay = getWindowManager().getDefaultDisplay();
         Point displaySize = new Point();
         defaultDisplay.getSize(displaySize);
         int margin = this.getResources().getDimensionPixelOffset(DimensionIds.legal_terms_margin);
         ViewGroup.LayoutParams requestedSize = this.contentLayout.getLayoutParams();
         requestedSize.width = displaySize.x - margin;
         requestedSize.height = displaySize.y - margin;
      }

   }

   /**
    * Shows the term's name followed by " >" and makes the whole view open that term.
    */
   private TextView setupLegalLink(TextView view, final LegalTerm legal) {
      view.setText(String.format("%s >", this.getString(legal.nameStringId)));
      view.setOnClickListener((theView) -> {
         this.onLegalLinkClicked(legal, theView);
      });
      return view;
   }

   /**
    * This viewer finishes before the legal screen launches, so the new screen takes its place
    * instead of stacking above it.
    */
   private void onLegalLinkClicked(LegalTerm legal, View theView) {
      this.finish();
      LegalTerm.launchLegalTerms(this, legal);
   }

   private static void refreshAfterResult(TermsViewer me) {
      me.loadInitialUrl();
   }

   /**
    * Any result, whatever its codes, reloads the initial URL after 2000 ms, posted on a Handler
    * bound to the calling thread's looper.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      Handler refresh = new Handler();
      refresh.postDelayed(() -> {
         refreshAfterResult(this);
      }, 2000L);
   }

   private void onCloseClicked(View clicked) {
      this.finish();
   }

   /**
    * Returning true consumes every long click on the web view, so the default long-press handling
    * does not run.
    */
   private static boolean consumeLongClick(View theView) {
      return true;
   }

   /**
    * When FAQ search parameters are present, this opens the search bar and fills it with them
    * without submitting.
    */
   private void refreshSearchBar() {
      if (this.hasFaqSearchParams()) {
         this.searchBar.showSearch(false);
         this.searchBar.setQuery(this.getFaqSearchParams(), false);
      }

   }

   /**
    * A non-empty query calls epdSearch or doSearch in the page, depending on EpdUtils; an empty
    * query reloads faqUrl.
    */
   private void performSearch(String query) {
      this.searchQuery = query;
      if (query.length() > 0) {
         // Escape the query so quotes in it cannot break out of the JavaScript string literal.
         String escaped = query.replace("\\", "\\\\").replace("'", "\\'");
         if (EpdUtils.isEnabled()) {
            this.runJavascript("epdSearch('" + escaped + "')");
         } else {
            this.runJavascript("doSearch('" + escaped + "')");
         }
      } else {
         this.loadUrl(this.faqUrl);
      }

   }

   /**
    * Every branch returns true, so the web view never loads these URLs itself. Links under the
    * in-site host prefixes load in this viewer. When EpdUtils is enabled, three specific legal
    * URLs open their matching legal screen, and other links are consumed there too. Otherwise
    * external links open in a browser.
    */
   private boolean handleWebLink(String url) {
      if (!url.startsWith("http://www.vendor.example/") && !url.startsWith("https://www.vendor.example/")) {
         if (EpdUtils.isEnabled()) {
            if (TextUtils.equals(url, "https://www.store.example/h/digital-content-terms-of-sale")) {
               LegalTerm.launchLegalTerms(this, LegalTerm.DigitalContentTermsOfSale);
            } else if (TextUtils.equals(url, "https://www.store.example/h/help/about/terms-of-use")) {
               LegalTerm.launchLegalTerms(this, LegalTerm.TermsAndConditionsOfUse);
            } else if (TextUtils.equals(url, "https://privacy.example/privacycenter/?brand=store")) {
               LegalTerm.launchLegalTerms(this, LegalTerm.PrivacyPolicy);
            }

            return true;
         } else {
            CommonLaunchUtils.openInBrowser(url);
            return true;
         }
      } else {
         this.loadUrl(url);
         return true;
      }
   }

   /**
    * A null intent gives an empty title; the content description adds ", heading" so accessibility
    * services announce the title as a heading.
    */
   private void setTitleFromIntent(Intent intent) {
      String title = intent == null ? "" : intent.getStringExtra("title");
      TextView titleView = (TextView)this.findViewById(ViewIds.title);
      titleView.setText(title);
      titleView.setContentDescription(title + ", heading");
   }

   @Override
   protected View getLoadingView() {
      return this.findViewById(ViewIds.progress_bar_frame);
   }

   /**
    * Does nothing while the activity is finishing. The WebView error code is wrapped in a
    * TransportDownloadError only to ask whether it is recoverable, and only a recoverable error
    * opens the setup screen.
    */
   @Override
   protected void onLoadFailed(int errorCode, String description, String failingUrl) {
      if (!this.isFinishing()) {
         TransportDownloadError ex = new TransportDownloadError(String.valueOf(errorCode));
         if (ex.isRecoverable()) {
            OobeManager.getInstance().showSetupScreen(this);
         }
      }

   }

   /**
    * Pagination is injected only when EpdUtils is enabled and the URL has neither "#" nor "FAQ".
    * The loading view stays up until the script reports the page count through PageBridge.setPage.
    */
   @Override
   protected void onPageLoaded(String url) {
      super.onPageLoaded(url);
      if (EpdUtils.isEnabled() && !url.contains("#") && !url.contains("FAQ")) {
         this.setLoadingVisible(true);
         String js = IntentUtils.readRawText(this, RawIds.webview_terms_pagination);
         // When needed, every document.body.scrollLeft in the raw script is rewritten to
         // window.pageXOffset before the script runs.
         if (EpdUtils.needsPageXOffset()) {
            js = js.replace("document.body.scrollLeft", "window.pageXOffset");
         }

         this.runJavascript(js);
         // Resets the footer to the first page for the newly loaded document.
         this.pageBridge.setCurrentPage(0);
      }

   }

   /**
    * The footer is hidden on FAQ.html; otherwise it pages by calling the page's nextPage and
    * prevPage functions and reads its counts from pageBridge.
    */
   private void setupFooter() {
      this.pageFooter = (PageFooter)this.findViewById(ViewIds.footer);
      if (this.pageFooter != null) {
         String url = this.getUri();
         if (url != null && url.contains("FAQ.html")) {
            this.pageFooter.setVisibility(View.GONE);
         } else {
            this.pageFooter.setVisibility(View.VISIBLE);
            this.pageFooter.setContent(new PageFooter.PageNavigationListener() {
               @Override
               public int getCurrentPage() {
                  // The displayed page is one-based, so bridge index 0 shows as page 1; without a
                  // bridge (EpdUtils off) both counts read 0.
                  return TermsViewer.this.pageBridge == null ? 0 : TermsViewer.this.pageBridge.getCurrentPageIndex() + 1;
               }

               @Override
               public int getTotalPage() {
                  return TermsViewer.this.pageBridge == null ? 0 : TermsViewer.this.pageBridge.getPageCount();
               }

               @Override
               public void onNextPage() {
                  TermsViewer.this.runJavascript("nextPage();");
               }

               @Override
               public void onPrevPage() {
                  TermsViewer.this.runJavascript("prevPage();");
               }
            });
         }
      }
   }

   @Override
   protected void onViewCreated() {
      super.onViewCreated();
      String url = this.getUri();
      boolean isFAQ = url != null && url.contains("FAQ");
      if (isFAQ) {
         this.faqUrl = url;
         this.findViewById(ViewIds.title).setVisibility(View.GONE);
         if (this.findViewById(ViewIds.search_bar_id) != null) {
            this.findViewById(ViewIds.search_bar_id).setVisibility(View.VISIBLE);
         }
      }

      // The button row is hidden only for FAQ pages when EpdUtils is off; in every other case the
      // close button finishes the activity.
      if (!EpdUtils.isEnabled() && isFAQ) {
         this.findViewById(ViewIds.button_section).setVisibility(View.GONE);
      } else {
         View closeButton = this.findViewById(ViewIds.close);
         closeButton.setOnClickListener((theView) -> {
            this.onCloseClicked(theView);
         });
      }

      // Color 0 is fully transparent, so the window background shows through the web view.
      this.getWebView().setBackgroundColor(0);
      final Intent intent = this.getIntent();
      this.setTitleFromIntent(intent);
      this.getWebView().setOnLongClickListener((theView) -> {
         return consumeLongClick(theView);
      });
      TextView link;
      // Only the presence of each extra matters, not its value; each one reveals one link row for
      // its legal term.
      if (intent.hasExtra("includeNookOpenSourceLinks")) {
         link = (TextView)this.findViewById(ViewIds.link0);
         link.setVisibility(View.VISIBLE);
         this.setupLegalLink(link, LegalTerm.NookOpenSource);
      }

      if (intent.hasExtra("includePlatformOpenSourceLinks")) {
         link = (TextView)this.findViewById(ViewIds.link1);
         link.setVisibility(View.VISIBLE);
         this.setupLegalLink(link, LegalTerm.PlatformOpenSource);
      }

      // The bridge is registered under the name "Android" only when EpdUtils is enabled, which is
      // also the only case where onPageLoaded injects the pagination script that calls it.
      if (EpdUtils.isEnabled()) {
         this.pageBridge = new PageBridge();
         this.getWebView().addJavascriptInterface(this.pageBridge, "Android");
      }

   }

   /**
    * http and https URLs go to handleWebLink, mailto starts a feedback email, and returning false
    * lets the web view load any other scheme itself.
    */
   @Override
   protected boolean shouldOverrideUrl(String url) {
      if (!url.startsWith("http") && !url.startsWith("https")) {
         if (url.startsWith("mailto")) {
            CommonLaunchUtils.sendFeedbackEmail(url);
            return true;
         } else {
            return false;
         }
      } else {
         return this.handleWebLink(url);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      NookStyle.apply(this);
      ActivityUtils.setupInsets(this);
      super.onCreate(savedInstanceState);
      if (EpdUtils.isEnabled()) {
         this.getWindow().setBackgroundDrawableResource(DrawableIds.dialog_full_holo_light);
      }

      ActivityUtils.configureStatusBar(this);
      // The status bar color is set only up to API level 34 (UPSIDE_DOWN_CAKE).
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
         this.getWindow().setStatusBarColor(ContextCompat.getColor(this, ColorRes.nook_v5_primary_color));
      }

      // The presence of the FAQ container decides the setup: with it, the search bar is configured
      // and the search toolbar becomes the action bar; without it, the plain layout is used. Any
      // exception is logged, so footer setup and resizing still run.
      try {
         this.contentLayout = this.findViewById(ViewIds.terms_viewer_layout_faq);
         if (this.contentLayout != null) {
            this.searchBar = (FAQSearchBarView)this.findViewById(ViewIds.search_view);
            this.searchBar.setVoiceSearch(false);
            this.searchBar.setCursorDrawable(DrawableIds.custom_cursor);
            Toolbar toolbar = (Toolbar)this.findViewById(ViewIds.search_toolbar);
            toolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            this.setSupportActionBar(toolbar);
            this.setupSearchListeners();
         } else {
            this.contentLayout = this.findViewById(ViewIds.terms_viewer_layout);
         }
      } catch (Exception e) {
         Log.e("WebViewer", "isFaqActivated", e);
      }

      this.setupFooter();
      this.resizeContentLayout();
   }

   @Override
   public void onConfigurationChanged(@NonNull Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      this.resizeContentLayout();
   }

   @Override
   public boolean onCreateOptionsMenu(@NonNull Menu menu) {
      // The search menu is always inflated, but it is bound to the search bar only on FAQ pages
      // that have one.
      this.getMenuInflater().inflate(MenuIds.searh_bar_menu, menu);
      MenuItem menuItem = menu.findItem(ViewIds.action_search);
      if (this.searchBar != null && this.isFaqPage()) {
         this.searchBar.setMenuItem(menuItem);
      }

      return true;
   }

   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      // The footer sees every key event first for page turning, and the event is still passed on
      // to super.
      EpdUtils.handleFooterKeyEvent(event, this.pageFooter);
      return super.dispatchKeyEvent(event);
   }

   /**
    * Back first goes through web history, then closes an open FAQ search when no FAQ deep link is
    * active, and otherwise clears the deep-link flag and leaves.
    */
   @Override
   public void onBackPressed() {
      if (this.getWebView().canGoBack()) {
         this.getWebView().goBack();
      } else if (this.isFaqPage() && !WebViewer.faqDeepLinkEnabled && this.searchBar.isSearchOpen()) {
         this.searchBar.closeSearch();
      } else {
         if (WebViewer.faqDeepLinkEnabled) {
            WebViewer.faqDeepLinkEnabled = false;
         }

         super.onBackPressed();
      }
   }

   private void setupSearchListeners() {
      this.searchBar.setOnQueryTextListener(new FAQSearchBarView.OnQueryTextListener() {
         @Override
         public boolean onQueryTextChange(String newText) {
            // Typing triggers a search only when there are no FAQ search parameters. With EpdUtils
            // enabled, only a cleared field triggers it, which reloads the FAQ, and full searches
            // wait for submit.
            if (!TermsViewer.this.hasFaqSearchParams() && (!EpdUtils.isEnabled() || TextUtils.isEmpty(newText))) {
               TermsViewer.this.performSearch(newText);
            }

            return false;
         }

         @Override
         public boolean onQueryTextSubmit(String query) {
            if (EpdUtils.isEnabled()) {
               TermsViewer.this.performSearch(query);
            }

            return false;
         }
      });
      this.searchBar.setOnSearchViewListener(new FAQSearchBarView.SearchViewListener() {
         @Override
         public void onSearchViewShown() {
            TermsViewer.this.searchBar.setQuery(TermsViewer.this.searchQuery, false);
         }

         @Override
         public void onSearchViewClosed() {
            // Closing the search forgets the query; if FAQ search parameters were set, they are
            // cleared and the plain FAQ reloads.
            TermsViewer.this.searchQuery = "";
            if (TermsViewer.this.hasFaqSearchParams()) {
               TermsViewer.this.clearFaqSearchParams();
               TermsViewer.this.loadUrl(TermsViewer.this.faqUrl);
            }

         }
      });
   }

   @Override
   public void onResume() {
      super.onResume();
      this.refreshSearchBar();
   }

   @Override
   protected void onNewIntent(Intent newIntent) {
      super.onNewIntent(newIntent);
      // A new intent updates the title from its extras and applies any FAQ search parameters to
      // the search bar again.
      this.setTitleFromIntent(newIntent);
      this.refreshSearchBar();
   }

   /**
    * Receives pagination callbacks from page JavaScript. Those calls do not arrive on the UI
    * thread, so each setter stores its value and posts the view update with runOnUiThread.
    */
   class PageBridge {
      private int totalPages;
      private int currentPage;

      private void refreshFooter() {
         if (TermsViewer.this.pageFooter != null) {
            TermsViewer.this.pageFooter.refresh();
         }

      }

      private void onPageReady() {
         if (TermsViewer.this.pageFooter != null) {
            TermsViewer.this.pageFooter.refresh();
         }

         TermsViewer.this.setLoadingVisible(false);
      }

      public int getCurrentPageIndex() {
         return this.currentPage;
      }

      int getPageCount() {
         return this.totalPages;
      }

      @JavascriptInterface
      public void setCurrentPage(int currentPage) {
         this.currentPage = currentPage;
         TermsViewer.this.runOnUiThread(() -> {
            this.refreshFooter();
         });
      }

      /**
       * The script calls this once the page count is known; besides refreshing the footer, it
       * hides the loading view that onPageLoaded showed.
       */
      @JavascriptInterface
      public void setPage(int totalPages) {
         this.totalPages = totalPages;
         TermsViewer.this.runOnUiThread(() -> {
            this.onPageReady();
         });
      }
   }
}
