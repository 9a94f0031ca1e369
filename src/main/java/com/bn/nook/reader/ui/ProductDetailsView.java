/*
 * Shows a product page from the book's OPS folder in a web view that pops up over the reader. The
 * constructor creates the error hit-count map, sets the web view's zoom and scale, attaches the
 * handler and marks the view ready. initModeButton inflates the layout and looks up the close
 * button and blank view. initWebView installs a listener that counts errors by key, ignores
 * positions and navigation, and on close hides the view, rewinds the history and sends message
 * 943. loadProduct loads the page and then injects styling script, and showWithFade fades the view
 * in.
 */
package com.bn.nook.reader.ui;

import android.graphics.PointF;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.bn.nook.reader.activities.ReaderActivity;

import app.resources3.Dimensions;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;
import reader.content.PageIndex;

public class ProductDetailsView extends ArticleView 
{
  private FrameLayout blankView;
  private SparseIntArray hitCounts;
  private String link;

  /**
   * This static accessor is how the anonymous listener reaches the private hit-count map.
   */
  static SparseIntArray getHitCounts(ProductDetailsView productDetailsView)
  {
    return productDetailsView.hitCounts;
  }

  /**
   * Pixel heights come from dimension resources and are written into CSS. For example, an image
   * height of 300 gives "$('bigImageSrc').style.height ='300px';", and the three tabs all get the
   * same tab height.
   */
  private String buildTabHeightScript()
  {
    int imageHeight = this.activity.getResources().getDimensionPixelSize(Dimensions.product_details_image_height);
    int tabHeight = this.activity.getResources().getDimensionPixelSize(Dimensions.product_details_tab_height);

    return "$('bigImageSrc').style.height ='" + imageHeight + "px';" + 
      "$('overviewTab').style.height='" + tabHeight + "px';" + 
      "$('contactTab').style.height='" + tabHeight + "px';" + 
      "$('relatedItemsTab').style.height='" + tabHeight + "px';";
  }

  /**
   * Wide-viewport plus overview mode lays the page out at its own viewport width and zooms out to
   * fit; scale sets the starting zoom as a percentage.
   */
  private void configureWebView(int scale)
  {
    this.webView.getSettings().setLoadWithOverviewMode(true);
    this.webView.getSettings().setUseWideViewPort(true);
    this.webView.setInitialScale(scale);
    this.webView.setHorizontalScrollBarEnabled(false);
  }

  public String getLink()
  {
    return this.link;
  }

  @Override
  protected void initModeButton()
  {
    this.rootView = View.inflate(getContext(), LayoutRes2.product_view, this);
    this.closeButton = this.rootView.findViewById(ResourceIds.popup_menu_close_button);
    this.blankView = ((FrameLayout)this.rootView.findViewById(ResourceIds.blank_view));
  }

  @Override
  public void initWebView()
  {
    super.initWebView();
    super.setListener(new ArticleViewListener() {
      @Override
      public PageIndex getSavedPosition(String productId) {
        // Product pages keep no reading position, so there is nothing to restore or save.
        return null;
      }

      @Override
      public void onNavigate(boolean forward) 
      {

      }

      @Override
      public int getErrorCount(String errorKey)
      {
        // Counts are keyed by errorKey.hashCode(), so two keys with the same hash share one
        // counter; a key never seen before reads as 0.
        return ProductDetailsView.getHitCounts(ProductDetailsView.this).get(errorKey.hashCode(), 0);
      }

      @Override
      public void onWebViewClicked() 
      {

      }

      @Override
      public void recordError(String errorKey)
      {
        int hitCount = getErrorCount(errorKey);
        // The first error for a key stores 1, and each later one adds 1 to the count read through
        // getErrorCount.
        ProductDetailsView.getHitCounts(ProductDetailsView.this).put(errorKey.hashCode(), hitCount + 1);
      }

      @Override
      public void savePosition(String productId, PageIndex pageIndex) 
      {

      }

      @Override
      public void onClose() {
        ProductDetailsView.this.setVisibility(View.GONE);

        // Stepping back through the whole history means the next product opens with no earlier
        // pages behind it.
        while (ProductDetailsView.this.webView.canGoBack()) {
          ProductDetailsView.this.webView.goBack();
        }

        ProductDetailsView.this.handler.sendEmptyMessage(943);
      }
    });
  }

  public void loadProduct(String link)
  {
    // The link is resolved under OPS on the loopback host, so a link of "p1.html" loads
    // ".../OPS/p1.html".
    String chapter = "http://127.0.0.1/" + "OPS/" + link;

    this.webView.loadUrl(chapter);
    // The javascript: URL assigns window.onload, so the clipIt element is hidden and the heights
    // are applied only when the page load finishes.
    this.webView.loadUrl("javascript: window.onload = function(){$('clipIt').style.visibility='hidden';" + 
      buildTabHeightScript() + "}");

    // The link is stored after the load requests are issued, and getLink returns it.
    this.link = link;
  }

  @Override
  public void onToolbarVisibilityChanged(boolean visible) {
  }

  public void showWithFade(PointF point) {
    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        // The close button appears only once the fade has finished.
        ProductDetailsView.this.closeButton.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {
        // INVISIBLE hides the button during the fade but keeps its layout space.
        ProductDetailsView.this.closeButton.setVisibility(View.INVISIBLE);
      }
    });
    // The fade from fully transparent to opaque lasts 400 ms.
    alphaAnimation.setDuration(400L);
    startAnimation(alphaAnimation);
  }

  public ProductDetailsView(ReaderActivity activity, int scale, Handler handler) {
    super(activity);
    // The map exists before the listener installed in initWebView can record or read any error
    // count.
    this.hitCounts = new SparseIntArray();
    configureWebView(scale);
    setHandler(handler);

    // ready is set only after the web view settings and the handler are in place.
    this.ready = true;
  }
}
