/*
 * A WebView set up for the device's e-paper display that also acts as a nested scrolling child.
 * configure enables JavaScript, DOM storage, databases and file access, exposes a NookJsInterface
 * to page scripts under the name Nook, and sets the default waveform. Unless
 * useDefaultTouchHandler has been called, onTouchEvent offers each vertical drag to a nested
 * scrolling parent before and after the WebView scrolls, shifting a copied event by the results;
 * setOffset pushes a fixed delta through the same path. Starting a nested scroll forces a full
 * e-paper refresh when EPD support is enabled.
 */
package com.bn.nook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdViewInterface;
import app.display.DisplayDimens;
import debug.DebugConfig;

public class NookWebView extends WebView implements EpdViewInterface, NestedScrollingChild {
   private boolean paused = false;
   private boolean scrollEnabled = true;
   /**
    * The last finger y in view coordinates, shifted by the offsets returned from the parent so
    * that the next delta is measured against the moved view.
    */
   private int lastTouchY;
   /**
    * Running sum of the parent's vertical movement for the current gesture; it is reset on each
    * down event.
    */
   private int totalOffset = 0;
   /**
    * Out arrays reused across nested scroll calls; index 1 holds the vertical value.
    */
   private final int[] consumedScroll = new int[2];
   private final int[] scrollOffset = new int[2];
   private NestedScrollingChildHelper nestedHelper;
   private int waveform;
   private boolean defaultTouch = false;
   NookJsInterface jsInterface;

   public NookWebView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.configure(context);
   }

   public NookWebView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.configure(context);
   }

   private void configure(Context context) {
      // Transparent background, so whatever lies behind the view shows through until the page
      // draws.
      this.setBackgroundColor(0);
      this.setBackgroundResource(0);
   
      WebSettings settings = this.getSettings();
      settings.setSupportMultipleWindows(true);
      settings.setJavaScriptEnabled(true);
      settings.setJavaScriptCanOpenWindowsAutomatically(true);
      settings.setBuiltInZoomControls(false);
      settings.setLoadsImagesAutomatically(true);
      settings.setDomStorageEnabled(true);
      settings.setCacheMode(WebSettings.LOAD_DEFAULT);
      settings.setDatabaseEnabled(true);
      settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
      settings.setUseWideViewPort(true);
      settings.setLoadWithOverviewMode(true);
      settings.setAllowFileAccess(true);
      settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
      // Web databases are kept under the app's own data directory.
      settings.setDatabasePath("/data/data/" + context.getPackageName() + "/databases");
      this.setVerticalFadingEdgeEnabled(false);
      this.setHorizontalFadingEdgeEnabled(false);
      this.setHorizontalScrollBarEnabled(false);
      this.setVerticalScrollBarEnabled(false);
      this.jsInterface = new NookJsInterface(this);
      // Page scripts reach jsInterface through the global object named Nook.
      this.addJavascriptInterface(this.jsInterface, "Nook");
      this.setDefaultWaveform();
      // The helper must exist before setNestedScrollingEnabled runs, because that method forwards
      // to it.
      this.nestedHelper = new NestedScrollingChildHelper(this);
      this.setNestedScrollingEnabled(true);
   }

   public boolean isPaused() {
      return this.paused;
   }

   public void setTouchEnabled(boolean enabled) {
   }

   public void applyEpdMode() {
      EpdUtils.invalidateViewDelayed(this, DisplayDimens.getPageHeightSmall(), 5);
   }

   public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
      return this.nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
   }

   public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
      return this.nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
   }

   public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
      return this.nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
   }

   public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
      return this.nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
   }

   public void useDefaultTouchHandler() {
      Log.d("NookWebView", "useDefaultTouchHandler");
      this.defaultTouch = true;
   }

   public boolean hasNestedScrollingParent() {
      return this.nestedHelper.hasNestedScrollingParent();
   }

   public boolean isNestedScrollingEnabled() {
      return this.nestedHelper.isNestedScrollingEnabled();
   }

   public void onPause() {
      super.onPause();
      this.paused = true;
   }

   public void onResume() {
      super.onResume();
      this.paused = false;
   }

   public boolean onTouchEvent(MotionEvent event) {
      int action = event.getAction();
      // The event is copied so that the location offsets below change only the copy passed to the
      // WebView, not the caller's event.
      MotionEvent vtev = MotionEvent.obtain(event);
      int y = (int)vtev.getY();
      if (this.defaultTouch) {
         return super.onTouchEvent(vtev);
      } else {
         // With scrolling disabled, only move events are swallowed; down and up still reach the
         // WebView, so taps keep working.
         if (!this.scrollEnabled) {
            if (action == MotionEvent.ACTION_MOVE) {
               return true;
            }
         } else {
            switch(action) {
            default:
               break;
            // Action codes are 0 down, 1 up, 2 move and 3 cancel. Down starts a vertical nested
            // scroll, axis value 2.
            case 0:
               totalOffset = 0;
               lastTouchY = y;
               this.startNestedScroll(2);
               break;
            case 1:
               this.stopNestedScroll();
               break;
            case 2:
               // Positive when the finger moves up: going from y 500 to y 470 gives 30.
               int deltaY = lastTouchY - y;
               if (this.dispatchNestedPreScroll(0, deltaY, scrollOffset, consumedScroll)) {
                  // scrollOffset is passed in the consumed slot, so it receives what the parent
                  // took; if the parent takes 10 of 30, deltaY keeps 20.
                  deltaY -= scrollOffset[1];
                  int consumedY = consumedScroll[1];
                  // consumedScroll is passed in the window-offset slot, and lastTouchY, the
                  // running total and the event copy are all shifted by that offset.
                  lastTouchY = y - consumedY;
                  totalOffset += consumedY;
                  vtev.offsetLocation(0.0F, (float)(-consumedY));
               }

               // The deltaY left after the pre-scroll is offered to the parent as unconsumed scroll.
               if (this.dispatchNestedScroll(0, consumedScroll[1], 0, deltaY, consumedScroll)) {
                  // The offset the parent writes back into consumedScroll is applied to the event
                  // copy, the running total and lastTouchY.
                  vtev.offsetLocation(0.0F, (float)consumedScroll[1]);
                  totalOffset += consumedScroll[1];
                  lastTouchY -= consumedScroll[1];
               }
               break;
            case 3:
               this.stopNestedScroll();
            }
         }
   
         // Every path except a swallowed move ends by letting the WebView handle the copy, shifted
         // or not.
         return super.onTouchEvent(vtev);
      }
   }

   public void setDefaultWaveform() {
      // setWaveform only stores a value, while this method also invalidates the view with it.
      this.waveform = 1;
      EpdUtils.invalidateView(this, 1);
   }

   public void setIsFromAudiobookShop(boolean isFromAudiobookShop) {
      jsInterface.setFromAudiobookShop(isFromAudiobookShop);
   }

   public void setNestedScrollingEnabled(boolean enabled) {
      this.nestedHelper.setNestedScrollingEnabled(enabled);
   }

   /**
    * Scrolls from code: it opens a nested scroll, runs a zero pre-scroll, offers delta to the
    * parent as unconsumed scroll and closes the scroll, adding what comes back to totalOffset.
    */
   public void setOffset(int delta) {
      this.startNestedScroll(2);
      if (this.dispatchNestedPreScroll(0, 0, scrollOffset, consumedScroll)) {
         totalOffset += consumedScroll[1];
      }

      if (this.dispatchNestedScroll(0, scrollOffset[1], 0, delta, consumedScroll)) {
         totalOffset += consumedScroll[1];
      }
      this.stopNestedScroll();
   }

   public void setScrollEnable(boolean enabled) {
      this.scrollEnabled = enabled;
      Log.d("NookWebView", "setScrollEnable: " + enabled);
   }

   public void setWaveform(int waveform) {
      this.waveform = waveform;
   }

   public boolean startNestedScroll(int axes) {
      // Each nested scroll start triggers a full e-paper refresh when EPD support is on.
      if(EpdUtils.isEnabled()) {
         EpdUtils.fullRefresh(this);
      }
      
      return this.nestedHelper.startNestedScroll(axes);
   }

   public void stopNestedScroll() {
      this.nestedHelper.stopNestedScroll();
   }

   public View toView() {
      return this;
   }

   public abstract static class NookWebViewClient extends WebViewClient {
      public void onPageFinished(WebView view, String url) {
         if (DebugConfig.enabled) {
            Log.d("NookWebView", "onPageFinished url = " + url);
         }

      }

      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         if (DebugConfig.enabled) {
            Log.d("NookWebView", "onPageStarted url = " + url);
         }

      }

      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
         if (DebugConfig.enabled) {
            Log.d(
                "NookWebView", "onReceivedError - errorCode=" + errorCode + ", description =" + description + ", failingUrl=" + failingUrl);
         }

      }

      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
         // The base WebViewClient handling runs first; this override only adds the log line and
         // the clock warning.
         super.onReceivedSslError(view, handler, error);
         Log.d("NookWebView", "onReceivedSslError() " + error);
         // An invalid date is why the clock warning is shown.
         if (error != null && error.getPrimaryError() == SslError.SSL_DATE_INVALID) {
            NookSystemUtils.showClockWarningDialog(view.getContext());
         }

      }
   }
}
