/*
 * Turns the current page's hot spots into tappable overlays on a frame and, for link types that
 * need one, a hidden view in a container, then shows the matching view when an overlay is tapped.
 * attach must supply the handler, frame and container first. loadHotSpots then builds views and
 * overlays for one page, or two in reader mode 2, and rescaleOverlays maps each overlay's
 * rectangle to screen pixels. Views are cached by link in viewsByLink and overlays are kept in
 * overlays; clearHotSpots empties both and re-arms loadHotSpots through the updating flag. Taps
 * are routed by link type to in-place views, a browser, the shop, a video player or page-number
 * messages sent through the handler.
 */
package app.reader.content;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.ui.HotSpotFrame;
import com.bn.nook.reader.ui.HotspotView;
import com.bn.nook.reader.ui.HotSpotView;
import com.bn.nook.reader.ui.ProductDetailsView;
import com.bn.nook.util.LaunchUtils;

import app.resources4.StringResources;

import drp.content.DrpConstants;

import reader.theme.ReaderCommonUIUtils;

import reader.content.HotSpot;
import reader.content.Page2;

import packages.AppPackages;

import com.lorvoro.view.SafeToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HotSpotsController {

    private ReaderActivity activity;
    private ViewGroup container;
    /**
     * HotspotView overlays attached to frame, in creation order; clearHotSpots detaches and drops
     * them together.
     */
    private List overlays;
    private Handler handler;
    /**
     * Maps a hot spot link to the single view built for it, so hot spots that share a link share
     * one view; each value is a HotSpotView or ProductDetailsView that was also added to
     * container.
     */
    private HashMap viewsByLink;
    /**
     * The product view last opened; clearHotSpots leaves it in container, so it can outlive its
     * viewsByLink entry until the next tap or release removes it.
     */
    private ProductDetailsView selectedView;
    private HotSpotFrame frame;
    /**
     * Link whose view is currently shown; buildLaunchIntent also uses it as the browser intent's
     * data.
     */
    private String selectedLink;
    /**
     * Centre of the last tapped hot spot, handed to the opened view through setCoords or
     * showWithFade.
     */
    private PointF touchPoint;
    /**
     * Set by loadHotSpots and reset only by clearHotSpots; while it is set loadHotSpots returns at
     * once, which also stops rescaleOverlays(true) from starting a second full load.
     */
    private boolean updating;
    /**
     * View that clearHotSpots keeps in container and release removes; pause and resume calls are
     * forwarded to it when it is set.
     */
    private HotSpotView activeHotSpotView;
    /**
     * Copied from the preference in loadHotSpots and false until then, so rescaleOverlays does
     * nothing before the first load.
     */
    private boolean hotSpotsModeEnabled;

    public HotSpotsController(ReaderActivity activity) {
        this.overlays = new ArrayList();
        this.viewsByLink = new HashMap();
        this.touchPoint = new PointF(0.0F, 0.0F);
        this.activity = activity;
    }

    /**
     * Builds, at most once per link, the hidden view a hot spot opens, then attaches its overlay;
     * returns true only when an overlay was added, which loadHotSpots uses to step the delay.
     * Types 0, 7 and 10 get a view, types 2, 8 and 9 get only an overlay, and any other type
     * returns false with nothing added. Needs container and frame from attach.
     */
    private boolean createHotSpotView(HotSpot hotSpot, int readerMode, int width, int height, final boolean readerModeUp, long delay) {
        if (DrpConstants.debugEnabled) Log.d("HotSpotsController", " [DRP]       [createHotspotView] ");

        hotSpot.getCenter();
        RectF f = new RectF(hotSpot.getRect());
        // a CFI link to another page image resolves to that page's number
        if (hotSpot.getLinkType() == 3) {
            Page2 pageToResolv = null;
            // Page image URLs carry an OPS/ prefix that CFI links lack, so it is added before
            // comparing; the first matching page wins, and no match leaves the hot spot's page
            // unchanged.
            String cfiLink = "OPS/" + hotSpot.getLink();
            for(Page2 page2 : ReaderActivity.getSharedReader().getPages()){
                if (cfiLink.equals(page2.getImageUrl())) {
                    pageToResolv = page2;
                    break;
                }
            }
            if (pageToResolv != null){
                hotSpot.setPage(pageToResolv.getPageNumber());
            }
        }

        if (hotSpot.getLinkType() == 10) {
            if (!this.viewsByLink.containsKey(hotSpot.getLink())) {
                HotSpotView view = new HotSpotView(this.activity, this.activity.getViewWidth(), this.activity.getLayoutPadding(), readerMode);
                view.setVisibility(View.INVISIBLE);
                view.loadUrl(hotSpot.getLink());
                this.viewsByLink.put(hotSpot.getLink(), view);
                this.container.addView(view);
            }
        } else if (hotSpot.getLinkType() == 2) {
            // external links open in the browser and need no view
        } else if (hotSpot.getLinkType() == 7) {
            if (!this.viewsByLink.containsKey(hotSpot.getLink())) {
                // panelWidth is a percentage: 100 by default, and in reader mode 1 the share left
                // after subtracting 80 from width, e.g. width 800 gives (800 - 80) * 100 / 800 =
                // 90; width must be nonzero in that mode.
                int panelWidth = 100;
                if (readerMode == 1) {
                    int ap = 80;
                    panelWidth = (width - ap) * 100 / width;
                }

                ProductDetailsView view = new ProductDetailsView(this.activity, panelWidth, this.handler);
                view.setVisibility(View.INVISIBLE);
                view.loadProduct(hotSpot.getLink());
                this.viewsByLink.put(hotSpot.getLink(), view);
                this.container.addView(view);
                // The height is five sixths of the given height, so 1200 gives 1000.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height * 5 / 6);
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                view.setLayoutParams(params);
            }
        } else if (hotSpot.getLinkType() == 0) {
            if (!this.viewsByLink.containsKey(hotSpot.getLink())) {
                HotSpotView view = new HotSpotView(this.activity, width, height, readerMode);
                view.setVisibility(View.INVISIBLE);
                // Type 0 links are relative, so they are loaded under the OPS path of the local
                // host URL.
                view.loadUrl("http://127.0.0.1/OPS/" + hotSpot.getLink());
                this.viewsByLink.put(hotSpot.getLink(), view);
                this.container.addView(view);
            }
        } else if (hotSpot.getLinkType() != 8 && hotSpot.getLinkType() != 9) {
            return false;
        }
        // The overlay gets a copy of the hot spot's rect, so later scaling of the overlay does not
        // change the hot spot's own rect.
        this.addHotSpotToFrame(this.frame, f, hotSpot, delay);
        return true;
    }

    /**
     * Builds a launcher intent for a fixed browser component with selectedLink as its data, so
     * switchToLink must have run first.
     */
    private Intent buildLaunchIntent(String packageClass) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setComponent(ComponentName.unflattenFromString(packageClass));
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setData(Uri.parse(this.selectedLink));
        return intent;
    }

    /**
     * Hides the view of the previously selected link, makes the hot spot's link the selected one
     * and records the tapped rect's centre in touchPoint; returns the cached view for the new
     * link, which is null for types built without a view, such as 2.
     */
    private View switchToLink(HotSpot hotSpot, RectF rectF) {
        View link = (View)this.viewsByLink.get(this.selectedLink);
        if (link != null) {
            link.setVisibility(View.GONE);
        }

        this.selectedLink = hotSpot.getLink();
        link = (View)this.viewsByLink.get(this.selectedLink);
        this.touchPoint = new PointF(rectF.centerX(), rectF.centerY());
        return link;
    }

    /**
     * Creates an overlay over rect with the given delay whose click handler dispatches by link
     * type, attaches it to layout and records it so clearHotSpots can detach it later.
     */
    protected void addHotSpotToFrame(FrameLayout layout, RectF rect, final HotSpot hotSpot, long delay) {
        if (DrpConstants.debugEnabled) Log.d("HotSpotsController", " [DRP]       [ADD HOT SPOT TO FRAME] " + rect.centerX() + " " + rect.centerY());
        new PointF(rect.centerX(), rect.centerY());
        HotspotView hotSpotOverlay = new HotspotView(this.activity, rect, new View.OnClickListener() {
            public void onClick(View view) {
                // A product view dropped from viewsByLink by clearHotSpots is still in container;
                // it is removed here on the next tap.
                if (selectedView != null && !viewsByLink.containsValue(selectedView)) {
                    container.removeView(selectedView);
                    selectedView = null;
                }

                switch(hotSpot.getLinkType()) {
                    case 0: {
                        // tap on page link
                        View linkView = switchToLink(hotSpot, rect);
                        HotSpotView hotSpotView = (HotSpotView)linkView;
                        hotSpotView.setCoords(touchPoint);
                        hotSpotView.setExpanded(true);
                        // Touching the opened web view jumps to the hot spot's page: hot spots are
                        // cleared first, then message 906 carries the page number. A negative page
                        // does nothing, and every touch is consumed either way.
                        hotSpotView.setWebViewOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                if (hotSpot.getPage() >= 0) {
                                    clearHotSpots();
                                    handler.sendMessage(handler.obtainMessage(906, Integer.valueOf(hotSpot.getPage())));
                                }
                                return true;
                            }
                        });
                        linkView.setVisibility(View.VISIBLE);
                        // Bringing the view to the front keeps it above the other cached views in
                        // container before its open animation starts.
                        container.bringChildToFront(linkView);
                        ((HotSpotView)linkView).startOpenAnimation();
                        handler.sendEmptyMessage(909);
                        break;
                    }
                    case 1:
                        clearHotSpots();
                        break;
                    case 2: {
                        // tap on external link; without network show the no-connection message
                        if (ReaderActivity.getSharedReader().getNetworkMonitor().isOffline()) {
                            Intent intent = new Intent(AppPackages.NO_NETWORK_ACTION).putExtra("extra_message", activity.getString(StringResources.no_network));
                            activity.startActivity(intent);
                            break;
                        }
                        // switchToLink sets selectedLink, which buildLaunchIntent puts in the
                        // intent; the view it returns is not needed for type 2.
                        switchToLink(hotSpot, rect);
                        Intent linkIntent = buildLaunchIntent("com.android.chrome/com.google.android.apps.chrome.Main");

                        // If the first browser component is not found, a second component name is
                        // tried; if that also fails, a toast reports that no browser is installed.
                        try {
                            activity.startActivity(linkIntent);
                        } catch (ActivityNotFoundException ex) {
                            linkIntent = buildLaunchIntent("com.android.chrome/com.android.chrome.Main");

                            try {
                                activity.startActivity(linkIntent);
                            } catch (ActivityNotFoundException ex2) {
                                SafeToast.makeText(activity, StringResources.browser_not_install_error, Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    }
                    case 3:
                        // Type 3 links are resolved to a page in createHotSpotView, so a tap on
                        // one only logs when debug logging is on.
                        if (DrpConstants.debugEnabled) Log.d("HotSpotsController", " [DRP]       hotspot warning unexpected CFIType link (" + hotSpot.getLink() + ") page=" + hotSpot.getPage());
                        break;
                    case 7: {
                        View linkView = switchToLink(hotSpot, rect);
                        // Stored so clearHotSpots keeps this view in container and rescaleOverlays
                        // leaves the overlays alone while it is visible.
                        selectedView = (ProductDetailsView)linkView;
                        selectedView.setVisibility(View.VISIBLE);
                        container.bringChildToFront(selectedView);
                        selectedView.showWithFade(touchPoint);
                        handler.sendEmptyMessage(909);
                        // The overlays are made invisible while the product view is shown, and
                        // rescaleOverlays will not show them again while it stays visible.
                        hideOverlays();
                        break;
                    }
                    case 8:
                        // tap on shop product link
                        LaunchUtils.openProductDetailsSimple(activity, hotSpot.getLink());
                        break;
                    case 9: {
                        // tap on video
                        String videoLink = hotSpot.getLink();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoLink));
                        // setDataAndType replaces the data set by the constructor with the same
                        // URI and adds a video MIME type for intent resolution.
                        intent.setDataAndType(Uri.parse(videoLink), "video/*");
                        activity.startActivity(intent);
                        break;
                    }
                    case 10: {
                        // without network show the no-connection message
                        if (ReaderActivity.getSharedReader().getNetworkMonitor().isOffline()) {
                            Intent intent = new Intent(AppPackages.NO_NETWORK_ACTION).putExtra("extra_message", activity.getString(StringResources.no_network));
                            activity.startActivity(intent);
                            break;
                        }

                        View linkView = switchToLink(hotSpot, rect);
                        HotSpotView hotSpotView = (HotSpotView)linkView;
                        // Unlike type 0, type 10 hands the handler to the view and sets no touch
                        // listener.
                        hotSpotView.setHandler(handler);
                        hotSpotView.setCoords(touchPoint);
                        hotSpotView.setExpanded(true);
                        linkView.setVisibility(View.VISIBLE);
                        container.bringChildToFront(linkView);
                        ((HotSpotView)linkView).startOpenAnimation();
                        handler.sendEmptyMessage(909);
                        break;
                    }
                    default:
                        break;
                }

            }
        }, delay);
        hotSpotOverlay.attachTo(layout);
        this.overlays.add(hotSpotOverlay);
    }

    /**
     * Detaches every overlay, removes cached views from container except the selected product view
     * and the active hot spot view, and empties viewsByLink; resetting updating lets the next
     * loadHotSpots run.
     */
    public void clearHotSpots() {
        updating = false;

        int overlaysCount = this.overlays.size();
        for (int i = 0; i < overlaysCount; ++i) {
            HotspotView overlay = (HotspotView)this.overlays.get(i);
            overlay.detachFrom(this.frame);
        }

        this.overlays.clear();

        if (!viewsByLink.isEmpty()) {
            // A view is removed unless it is the selected ProductDetailsView or equals
            // activeHotSpotView; with both null, every cached view is removed.
            for (Object obj : viewsByLink.values()) {
                View view = (View)obj;
                // keep the selected product view and the active hot spot view
                if (!(view instanceof ProductDetailsView) || view != selectedView) {
                    if (activeHotSpotView == null || view != activeHotSpotView) {
                        this.container.removeView(view);
                    }
                }
                if (this.activeHotSpotView != null && view == this.activeHotSpotView) {
                    this.activeHotSpotView.setTag("ex-HotSpot");
                }
            }
            // Kept views stay in container but lose their map entry, so later lookups by link no
            // longer find them.
            viewsByLink.clear();
        }
    }

    /**
     * Builds views and overlays for the visible page or pages, then scales and shows the overlays
     * if hot spot mode is on. Runs once per clearHotSpots: a second call returns at once while
     * updating is still set. The layout padding is passed as the height argument.
     */
    public void loadHotSpots() {
        if (this.updating) {
            return;
        }

        updating = true;

        int readerMode = ReaderActivity.getSharedReader().getPageMode();
        int activityWidth = this.activity.getViewWidth();
        int height = this.activity.getLayoutPadding();

        List pages = ReaderActivity.getSharedReader().getPages();
        int currentPageIndex = ReaderActivity.getSharedReader().getCurrentPageIndex();
        // In reader mode 2 the pair shown is the page before the current index and the current
        // one, e.g. index 5 loads pages 4 and 5, while index 0 skips -1 and loads only page 0.
        int pageIndex = readerMode == 2 ? currentPageIndex - 1 : currentPageIndex;

        // Each overlay actually created adds 90 to the next one's delay, across both pages, so
        // five overlays get 0, 90, 180, 270 and 360.
        long delay = 0L;

        // current page
        if (pageIndex >= 0 && pageIndex < (ReaderActivity.getSharedReader().getPages()).size()) {
            List hotSpots = ((Page2)pages.get(pageIndex)).getHotSpots();

            if (hotSpots != null && !hotSpots.isEmpty()) {
                // Sorts the page's own list in place, so the page's stored hot spot order changes
                // too.
                Collections.sort(hotSpots);
                for (int i = 0, end = hotSpots.size() ; i < end ; i++) {
                    if (this.createHotSpotView((HotSpot)hotSpots.get(i), readerMode, activityWidth, height, false, delay)) {
                        delay += 90L;
                    }
                }
            }
        }

        // in two-page mode also the next page
        if (readerMode == 2) {
            pageIndex = pageIndex + 1;
            if (pageIndex >= 0 && pageIndex < ReaderActivity.getSharedReader().getPages().size()) {
                List hotSpots = ((Page2)ReaderActivity.getSharedReader().getPages().get(pageIndex)).getHotSpots();

                if (hotSpots != null && !hotSpots.isEmpty()) {
                    Collections.sort(hotSpots);

                    for (int i = 0, end = hotSpots.size() ; i < end ; i++) {
                        if (this.createHotSpotView((HotSpot)hotSpots.get(i), readerMode, activityWidth, height, true, delay)) {
                            delay += 90L;
                        }
                    }
                }
            }
        }
        // Read on every load from the default shared preferences file; hot spot mode is on when
        // the key is absent.
        this.hotSpotsModeEnabled = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS).getBoolean("hot_spots_mode_pref_key", true);

        if (hotSpotsModeEnabled) {
            if (!this.overlays.isEmpty()) {
                // Overlays are scaled only when the mode is on and at least one overlay was
                // created; the inner loadHotSpots call returns at once because updating is still
                // set.
                this.rescaleOverlays(true);
            }
        }
    }

    /**
     * Needs frame from attach; the overlays stay attached with their bounds, and only their
     * visibility changes.
     */
    public void hideOverlays() {
        int overlaysCount = this.overlays.size();

        for(int i = 0; i < overlaysCount; ++i) {
            HotspotView overlay = (HotspotView)this.overlays.get(i);
            overlay.setVisibility3(View.INVISIBLE);
        }

        this.frame.requestLayout();
    }

    /**
     * Hides the selected link's view only if it is visible and is neither the active hot spot view
     * nor the selected product view, returning whether it hid anything; product views are hidden
     * through hideSelectedView instead.
     */
    public boolean hideLinkView() {
        View view = (View)this.viewsByLink.get(this.selectedLink);
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (this.activeHotSpotView == null || view != this.activeHotSpotView) {
                if (this.selectedView == null || view != this.selectedView) {
                    view.setVisibility(View.GONE);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hides without removing, so the view stays in container and is still reachable through
     * selectedView.
     */
    public boolean hideSelectedView() {
        if (this.selectedView != null && this.selectedView.getVisibility() == View.VISIBLE) {
            this.selectedView.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Must run before loadHotSpots, since building, tapping and clearing all use handler, frame
     * and container; on each layout pass of frame the listener re-lays every current overlay.
     */
    public void attach(Handler handler, HotSpotFrame frame, ViewGroup container) {
        this.handler = handler;
        this.frame = frame;
        frame.setOnLayoutListener(new HotSpotFrame.OnLayoutListener() {
            public void onLayout3() {
                int overlaysCount = HotSpotsController.this.overlays.size();
                for(int i = 0; i < overlaysCount; ++i) {
                    ((HotspotView)HotSpotsController.this.overlays.get(i)).layoutHotspot();
                }
            }
        });
        this.container = container;
    }

    public void pauseActive() {
        if (this.activeHotSpotView != null) {
            this.activeHotSpotView.pause();
        }
    }

    public void resumeActive() {
        if (this.activeHotSpotView != null) {
            this.activeHotSpotView.resume();
        }
    }

    /**
     * Removes the two views clearHotSpots would keep and nulls them first, so the clearHotSpots
     * call that follows removes every remaining cached view as well.
     */
    public void release() {
        if (this.selectedView != null) {
            this.container.removeView(this.selectedView);
            this.selectedView = null;
        }

        if (this.activeHotSpotView != null) {
            this.container.removeView(this.activeHotSpotView);
            this.activeHotSpotView = null;
        }

        this.clearHotSpots();
    }

    /**
     * Scales each overlay's rect by page width and screen height and makes the overlays visible,
     * optionally reloading first. Returns without change when hot spot mode is off, which includes
     * any call before the first loadHotSpots, and skips scaling while the product view is visible.
     */
    public void rescaleOverlays(boolean reloadHotspots) {
        if (!this.hotSpotsModeEnabled) {
            return;
        }
        if (reloadHotspots) {
            this.loadHotSpots();
        }

        // overlays stay as they are while the product details view is shown
        if (selectedView != null && selectedView.getVisibility() == View.VISIBLE) {
            return;
        }

        int overlaysCount = this.overlays.size();
        for(int i = 0; i < overlaysCount; ++i) {
            HotspotView overlay = (HotspotView)this.overlays.get(i);
            RectF rect = overlay.getRect();
            ReaderCommonUIUtils.getScreenWidth();
            int screenHeight = ReaderCommonUIUtils.getScreenHeight();
            int pageWidth = ReaderActivity.getSharedReader().getPageWidth();
            int pageHeight = ReaderActivity.getSharedReader().getPageHeight();
            float scaleX = pageWidth;
            // This works out to the screen height because pageHeight cancels: with page height
            // 1000 and screen height 1200 it is 1200, so a top of 0.5 becomes 600, and a left of
            // 0.25 on a page 800 wide becomes 200.
            float scaleY = pageHeight + (screenHeight - pageHeight);
            // The rect returned by getRect is scaled in place and then passed to setBounds.
            rect.left *= scaleX;
            rect.top *= scaleY;
            rect.right *= scaleX;
            rect.bottom *= scaleY;
            overlay.setBounds(rect);
            overlay.setVisibilityDelayed(View.VISIBLE, reloadHotspots);
        }

        // Raising the frame and requesting layout lets it lay out again with the new overlay
        // bounds.
        this.frame.bringToFront();
        this.frame.requestLayout();
    }
}
