/*
 * Builds and runs the clickable hotspots of the current page, or of both facing pages when the
 * view mode is 2. loadHotSpots reads each page's HotSpot list. createHotSpot makes the hidden view
 * a link opens, keys it by link in hotSpotViews and adds it to the container. addHotSpotToFrame
 * then attaches a HotspotController whose click listener shows that view, turns the page, launches
 * an intent or messages a handler. refreshHotSpots and the frame's layout listener place the touch
 * areas, and removeHotSpots tears it all down for the next page. setup must run before loading,
 * because most methods use the handler, frame and container it stores.
 */
package com.bn.nook.drpcommon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.views.HotSpotFrame;
import com.bn.nook.drpcommon.views.HotSpotView;
import com.bn.nook.drpcommon.views.HotspotController;
import com.bn.nook.drpcommon.views.ProductDetailsView;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.NetworkMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import packages.AppPackages;
import reader.model.HotSpot;
import reader.model.Page2;
import app.resources4.StringResources;

/**
 * Manages the hotspots defined on the pages of a book: their touch areas
 * on the page frame and the views they open when clicked.
 */
public class HotSpotsController {

    private DRPCommonActivity activity;
    /**
     * Maps a hotspot link to the view it opens, so hotspots that share a link share one view;
     * currentHotSpotId is a key into this map.
     */
    private HashMap hotSpotViews = new HashMap() ;

    /** we need this handler for some actions */
    private Handler handler;
    /** this is the top-level frame containing all hotspot items */
    private HotSpotFrame frame;
    /** maintain references to all hotspot items on this page */
    private ArrayList hotSpotItems = new ArrayList();
    /** maintain the currently selected hotspot */
    private String currentHotSpotId;
    /** bottom panel */
    private ProductDetailsView bottomPanel;
    /** active details view */
    private HotSpotView detailsView; 
    /** parent of the hotspot views */
    private ViewGroup container;
    /** whether the hotspots of the current page are loaded */
    private boolean hotSpotsLoaded;
    /** whether hotspots are shown, from preferences */
    private boolean hotSpotsModeEnabled;

    /** center of the last selected hotspot */
    private PointF lastCenter = new PointF(0,0);

    /** constructor */
    public HotSpotsController(DRPCommonActivity context) {
        // Only stores the activity; setup must still supply the handler, frame and container
        // before hotspots can be loaded or shown.
        activity = context;
    }

    /** performs a click on a visible hotspot containing the point */
    protected boolean isPointOnHotSpot(float x, float y) {
        // Items are tried in the order addHotSpotToFrame added them. A hit whose performClick
        // returns false does not end the search, so a later overlapping item can still take the
        // click.
        int len = hotSpotItems.size();
        for (int i=0; i < len; i++) {
            HotspotController hsc = (HotspotController)hotSpotItems.get(i);
            if (hsc.getVisibility() == View.VISIBLE) {
                // Items without a touch area are skipped.
                RectF r = hsc.getTouchArea();
                if (r != null) {
                    if (r.contains(x, y) &&  hsc.performClick()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** clears the state of the bottom panel while it is showing */
    protected void pauseBottomPanel() {
        if (bottomPanel != null) {
            if (bottomPanel.getVisibility() == View.VISIBLE) {
                bottomPanel.clearState();
            }
        }
    }

    /** removes the bottom panel, the details view and all hotspots */
    protected void clearViews() {
        // The panel and details view are nulled before removeHotSpots runs, so its keep-checks
        // match nothing and every view still in hotSpotViews is removed from the container.
        if (bottomPanel != null) {
            container.removeView(bottomPanel);
            bottomPanel = null;
        }
        if (detailsView != null) {
            container.removeView(detailsView);
            detailsView = null;
        }
        removeHotSpots();
    }

    protected void setDetailsView(HotSpotView webview) {
        detailsView = webview;
        // The "HotSpot" tag makes hideDetailsView keep this view in the container when hiding it;
        // removeHotSpots retags it "ex-HotSpot" so that a later hide removes it.
        detailsView.setTag("HotSpot");
        container.bringChildToFront(detailsView);
    }
 
    /** shows a details view loading the given url
     * Its lifecycle is tied to closing or clearViews */
    protected void showProductDetails(String hotSpotId) {
        // The argument is loaded as a URL, and the "ProductDetails" tag means hideDetailsView
        // takes this view out of the container when it hides it.
        detailsView = new HotSpotView(activity, activity.getScreenWidth(), activity.getScreenHeight(), activity.getViewMode());
        detailsView.setTag("ProductDetails");
        detailsView.setCoords(new PointF(0, 0)); 
        container.addView(detailsView);
        detailsView.loadUrl(hotSpotId);
        container.bringChildToFront(detailsView);
        detailsView.setExpanded(false);
        detailsView.setVisibility(View.VISIBLE);
    } 
    
    /** clean up */
    protected void removeHotSpots() {
        // Clearing the flag lets the next loadHotSpots rebuild; detachFrom undoes the attachTo
        // made in addHotSpotToFrame.
        hotSpotsLoaded = false;
        int n = hotSpotItems.size();
        for (int i = 0; i < n; i++) {
            HotspotController myHotSpot = (HotspotController)hotSpotItems.get(i);
            myHotSpot.detachFrom(frame);
        }
        hotSpotItems.clear();
        if (!hotSpotViews.isEmpty()) {
            Iterator it = hotSpotViews.values().iterator();
            for (; it.hasNext();) {
                final View view  = (View)it.next();
                // keep the bottom panel and the details view
                if (!(view instanceof ProductDetailsView) || view != bottomPanel) {
                    if (detailsView == null || view != detailsView) {
                        container.removeView(view);
                    }
                }
                // the details view no longer belongs to a hotspot of this page
                if (detailsView != null && view == detailsView) {
                    // With any tag other than "HotSpot", hideDetailsView removes this view from
                    // the container the next time it hides it.
                    detailsView.setTag("ex-HotSpot");
                }
            }
            // Clearing the map drops the link keys, so views kept above stay reachable only
            // through bottomPanel and detailsView.
            hotSpotViews.clear();
        }
    }

 
    /** make hotspots appear on page */
    protected void loadHotSpots() {
        // guard against rebuild unless it is first builds
        if (hotSpotsLoaded) return; else hotSpotsLoaded = true;
        // In view mode 2 the current index is one past the first of two shown pages. With index 5,
        // content page 4 is loaded first and page 5 as the facing page; with index 0 only page 0
        // is loaded, as the facing page.
        int viewMode = activity.getViewMode();
        int pageWidth = activity.getScreenWidth();
        int pageHeight = activity.getScreenHeight();
        List<Page2> myPages = activity.getPages();        
        int activePage = activity.getCurPageIndex();
        int activeContentPage = viewMode == 2 ? activePage - 1 : activePage; 

        // The loaded flag is already set here, so a null page list stops later calls from retrying
        // until removeHotSpots clears it.
        if (myPages == null) return;
        // hack rises by 90 for each hotspot actually added and carries on from the current page
        // into the facing one. Three added here give 0, 90 and 180, and the first facing hotspot
        // gets 270; types that createHotSpot rejects do not advance it.
        long hack = 0;    // make views appear one at a time
        if (activeContentPage >= 0 && activeContentPage < myPages.size()) {
            final List spots = myPages.get(activeContentPage).getHotSpots();
            if (spots != null && !spots.isEmpty()) {
                // Sorts the list returned by getHotSpots in place, so its elements must be
                // mutually Comparable. The order decides which hotspot gets the lower hack value
                // and which touch area isPointOnHotSpot tries first.
                Collections.sort(spots);
                hack = 0;
                for(int i=0; i<spots.size(); i++) {
                    final HotSpot hs = (HotSpot)spots.get(i);
                    if (createHotSpot(hs, viewMode, pageWidth, pageHeight, false, hack))
                        hack += 90;
                }
            }
        }
        // also the hotspots of the facing page
        if (viewMode == 2) {
            int inactiveContentPage = activeContentPage + 1;
            if (inactiveContentPage >= 0 && inactiveContentPage < myPages.size()) {
                final List facingSpots = myPages.get(inactiveContentPage).getHotSpots();
                if (facingSpots != null && !facingSpots.isEmpty()) {
                    Collections.sort(facingSpots);
                    for(int i=0; i<facingSpots.size(); i++) {
                        final HotSpot hs = (HotSpot)facingSpots.get(i);
                        if (createHotSpot(hs, viewMode, pageWidth, pageHeight, true, hack))
                            hack += 90;
                    } // end foreach hotspot
                }
            }
        }
        // show only if enabled and hotspots exist
        final String PREFS_NAME = activity.getPackageName() + "_preferences";
        // The setting is read from the "<package>_preferences" file and defaults to true when
        // unset; MODE_MULTI_PROCESS makes the file be rechecked so a value written by another
        // process is seen.
        SharedPreferences myshare = activity.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        hotSpotsModeEnabled = myshare.getBoolean("hot_spots_mode_pref_key", true);
        if (hotSpotsModeEnabled && !hotSpotItems.isEmpty()) {
            // Because hotSpotsLoaded is already true, the loadHotSpots call inside refreshHotSpots
            // returns at once and only the positioning and showing run. With the setting off,
            // items are still created and attached, but refreshHotSpots is not run.
            refreshHotSpots(true);
        }

    }

    /** create the view a hotspot opens and add the hotspot to the frame; false for link types that get none */
    private boolean createHotSpot(final HotSpot hs, int viewMode, int pageWidth, int pageHeight, boolean nextPage, final long hack) {
        if (DrpConstants.debugEnabled) {
            Log.d("HotSpotsController", " [DRP]       [createHotspotView] ");
        }
        PointF center = hs.getCenter();
        // In view mode 2 the copied bounds are mapped through the curl view, with nextPage telling
        // it whether the hotspot belongs to the facing page.
        RectF crect = new RectF(hs.getBounds());
        if (viewMode == 2) 
            crect =  activity.curlView.mapRectToCanvas(crect, nextPage);
        // link into the book: find the page it points to
        if ( hs.getLinkType() == 3) {
            // A type 3 link is resolved by matching "OPS/" plus the link against each page's image
            // URL; the first match sets the page number, and with no match the number is left
            // unchanged. Type 3 then reaches the final else, so it returns false and gets no frame
            // item.
            List<Page2> myPages = activity.getPages();
            String spine = "OPS/" + hs.getLink();
            for(Page2 pageI : myPages) {
                String second = pageI.getImageUrl();
                if (spine.equals(second)) {
                    hs.setPageNumber(pageI.getPageNumber());
                    break;
                }
            }
        }
        // Each view-making branch checks the link first, so a second hotspot with the same link
        // reuses the view that was already made and added.
        if (hs.getLinkType() == 10) { 
            if (!hotSpotViews.containsKey(hs.getLink())) {
                HotSpotView embURLView = new HotSpotView(activity, activity.getScreenWidth(), activity.getScreenHeight(), viewMode);
                embURLView.setVisibility(View.INVISIBLE);
                embURLView.loadUrl(hs.getLink());
                hotSpotViews.put(hs.getLink(), embURLView);
                this.container.addView(embURLView);
            }
        }
        else if (hs.getLinkType() == 2) {
            // no view needed, the activity handles it
        }
        else if (hs.getLinkType() == 7) {
            if (!hotSpotViews.containsKey(hs.getLink())) {
                // In view mode 1 the width is scaled by (pageWidth - 80) / pageWidth in integer
                // math: pageWidth 800 gives 100 * 720 / 800 = 90; any other mode gives 100.
                int mywidth = (viewMode == 1) ? 100 * (pageWidth - 80) / pageWidth  : 100;
                // The handler from setup is passed in here, so setup must have run before a type 7
                // hotspot is created.
                ProductDetailsView hsv = new ProductDetailsView(activity, mywidth, handler);
                hsv.setVisibility(View.INVISIBLE);

                hsv.openArticle(hs.getLink());
                hotSpotViews.put(hs.getLink(), hsv);
                container.addView(hsv);
                // The layout params are set after addView: the view fills the container and is
                // pinned to the bottom centre. Once this view becomes bottomPanel,
                // layoutBottomPanel replaces them with a 5/6-height version.
                FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                fp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                hsv.setLayoutParams(fp);
            }
        }
        // Hyperlink
        else if (hs.getLinkType() == 0) {

            if (!hotSpotViews.containsKey(hs.getLink())) {
                HotSpotView embURLView = new HotSpotView(activity, pageWidth, pageHeight, viewMode);
                embURLView.setVisibility(View.INVISIBLE);
                // Hyperlinks are loaded from the local host under OPS/. The map key stays the bare
                // link, so the lookup in prepareHotSpotView matches it on click.
                final String url = "http://127.0.0.1/OPS/" + hs.getLink();
                embURLView.loadUrl(url);
                hotSpotViews.put(hs.getLink(), embURLView);
                this.container.addView(embURLView);
            }
        }
        // Video
        else if (hs.getLinkType() == 8 ||
            hs.getLinkType() == 9) {
            // launched on click
        }
        else {
            // Types without a branch here, including 1 and 3, return false: no item is added and
            // the caller does not advance hack.
            return false;
        }
        // Types 2, 8 and 9 reach this point with no view in hotSpotViews; their clicks act without
        // a prepared view.
        addHotSpotToFrame(frame, crect, hs, hack);

        return true;

    }

    /** hide the previously selected view and return the view of this hotspot */
    private View prepareHotSpotView(HotSpot hs, RectF crect) {
        // currentHotSpotId starts null, and HashMap accepts a null key, so the first call finds no
        // previous view. The returned view is null for types 2, 8 and 9, which never put one in
        // the map.
        View prev = (View)hotSpotViews.get(currentHotSpotId);
        if (prev != null) {
            prev.setVisibility(View.GONE);
        }
        currentHotSpotId = hs.getLink();
        View next = (View)hotSpotViews.get(currentHotSpotId);
        // lastCenter is the centre of the padded rect, which onClick passes to setCoords and
        // fadeInContent.
        RectF targetRect = activity.curlView.toPaddedRect(crect);
        lastCenter = new PointF(targetRect.centerX(),targetRect.centerY());
        return next;
    }

    /** return true if it did stuff */
    protected boolean hideDetailsView() {
        // Acts only on a visible view: a hidden details view stays referenced and the call returns
        // false.
        if (detailsView != null) {
            if (detailsView.getVisibility() == View.VISIBLE) {
                detailsView.setExpanded(true);
                detailsView.setVisibility(View.GONE);
                detailsView.getWebView().onPause();
                // Only a view tagged exactly "HotSpot" by setDetailsView stays in the container.
                // Views from showProductDetails, or retagged by removeHotSpots, are removed; in
                // every case the reference is dropped.
                if (detailsView.getTag() == null || !detailsView.getTag().equals("HotSpot") ) {
                    container.removeView(detailsView);
                }
                detailsView = null;
                return true;
            }
        }
        return false;
    }

    protected void layoutBottomPanel() {
        if (bottomPanel != null) {
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    activity.getScreenHeight() *5/6);
            fp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            bottomPanel.setLayoutParams(fp);
            bottomPanel.flashBlankView();
        }
    }

    /** 
     * Position and show the hotspots, loading them first if forceAnim is set;
     * nothing is shown while the bottom panel is visible.
     */
    protected void refreshHotSpots(boolean forceAnim) {
        // hotSpotsModeEnabled is set only by loadHotSpots and starts false, so until loadHotSpots
        // has been called directly this returns at once, even with forceAnim.
        if (!hotSpotsModeEnabled) return;
        if (forceAnim) {
            loadHotSpots();
        }
        // While the bottom panel shows, items are neither repositioned nor shown; case 7 of
        // onClick hides them with hideHotSpotItems.
        if (bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE) {
            return;
        }
        int mysize = hotSpotItems.size();
        for(int i=0; i < mysize; i++) {
            HotspotController cached = (HotspotController)hotSpotItems.get(i);
            RectF pixelRect = cached.getBounds();
            // Touch rects are rebuilt from each item's bounds on each refresh that gets here, so
            // they follow the curl view's current padding.
            RectF tcrect = activity.curlView.toPaddedRect(pixelRect);
            cached.setTouchRect(tcrect);

            cached.applyVisibility(View.VISIBLE, forceAnim);
        }
        // The listener registered in setup runs layoutTouchArea on each item when the frame
        // reports a layout.
        frame.requestLayout();
    }

    protected HotSpotView getDetailsView() {
        return detailsView;
    }
    
    /** hide the hotspot items */
    protected void hideHotSpotItems() {
        int mysize = hotSpotItems.size();
        for(int i=0; i < mysize; i++) {
            HotspotController cached = (HotspotController)hotSpotItems.get(i);
            cached.setVisibility2(View.INVISIBLE);
        } 
        frame.requestLayout();
    }

    /** hide the view of the current hotspot unless it is the details view or the bottom panel */
    protected boolean hideCurrentHotSpotView() {
        // Works on the view of the last clicked hotspot; the details view and the bottom panel are
        // left to hideDetailsView and hideBottomPanel.
        View view = (View)hotSpotViews.get(currentHotSpotId);
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (detailsView == null || view != detailsView) {
                if (bottomPanel == null || view != bottomPanel) {
                    view.setVisibility(View.GONE);
                    return true;
                }
            }
        }
        return false;
    }

    /** return true if the bottom panel was showing */
    protected boolean hideBottomPanel() {
        // Only hides the panel; it stays referenced and in the container. isBottomPanelVisible
        // then turns false and refreshHotSpots can show the items again.
        if (bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE) {
            bottomPanel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    protected void setup(Handler handler, HotSpotFrame frame, ViewGroup container) {
        this.handler = handler;
        this.frame = frame;
        // The listener reads hotSpotItems at each layout, so items added or cleared later are
        // covered without registering it again.
        frame.setOnLayoutListener(new HotSpotFrame.OnLayoutListener() {
            @Override
            public void onFrameLayout() {
                int len = hotSpotItems.size();
                for (int i = 0; i < len; i++) {
                    ((HotspotController)hotSpotItems.get(i)).layoutTouchArea();
                }
            }
        });
        this.container = container;
    }

    protected boolean isBottomPanelVisible() {
        return bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE;
    }

    protected boolean hasDetailsView() {
        return detailsView != null;
    }

    public void resumeDetailsView() {
        if (detailsView != null) {
            detailsView.resumeWebView();
        }
    }

    public void pauseDetailsView() {
        if (detailsView != null) {
            detailsView.pauseWebView();
        }
    }
 
    /** append a child view of hotspot to parent controller view's array; add onClickListener to it  */
    protected void addHotSpotToFrame(FrameLayout hsf, RectF crect, final HotSpot hs, final long hack) {
        if (DrpConstants.debugEnabled) {
            Log.d("HotSpotsController", " [DRP]       [ADD HOT SPOT TO FRAME] " + crect.centerX() + " " + crect.centerY());
        }
        PointF cPoint = new PointF(crect.centerX() , crect.centerY());
        HotspotController newHotspot = new HotspotController(activity, crect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bottom panel no longer in hotSpotViews was kept on screen by removeHotSpots
                // from a previous page; it is taken out of the container before this click is
                // handled.
                if (bottomPanel != null && !hotSpotViews.containsValue(bottomPanel)) {
                    container.removeView(bottomPanel);
                    bottomPanel = null;
                }
                switch (hs.getLinkType()) {
                    case 0 :
                        // popup html; touching it goes to the linked page
                        HotSpotView rhsd = (HotSpotView)prepareHotSpotView(hs, crect);
                        rhsd.setCoords(lastCenter);
                        rhsd.setExpanded(true);
                        // Every touch on the popup is consumed. When the hotspot's page number is
                        // 0 or more, the hotspots are torn down and message 906 carries that
                        // number to the handler; a negative number makes the popup ignore touches.
                        rhsd.setWebViewOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (hs.getPageNumber() >= 0) {
                                    removeHotSpots();
                                    handler.sendMessage(handler.obtainMessage(906, hs.getPageNumber()));
                                }
                                return true;
                            }
                        });
                        rhsd.setVisibility(View.VISIBLE);
                        container.bringChildToFront(rhsd);
                        // expand
                        rhsd.playEntryAnimation();
                        handler.sendEmptyMessage(909);
                        break;
                    case 1 :
                        // Hotspots are cleared before goToPage so that the next loadHotSpots
                        // rebuilds them for the new page.
                        removeHotSpots();
                        activity.goToPage(hs.getPageNumber());
                        break;
                    case 2 :
                        if (!NetworkMonitor.isNetworkAvailable(activity)) {
                            // Without a network only the error screen is started, and
                            // currentHotSpotId stays unchanged.
                            activity.startActivity(new Intent(AppPackages.ACTION_SHOW_ERROR)
                                    .putExtra("extra_message", activity.getString(StringResources.no_network))
                                    );
                        }
                        else {
                            // Called only to hide the previous view and set currentHotSpotId,
                            // since type 2 has no view. Message 945 carries the link to the
                            // activity's own handler, not the one from setup.
                            prepareHotSpotView(hs, crect);

                            Message hotSpotMessage = new Message();
                            hotSpotMessage.what = 945;
                            hotSpotMessage.obj = currentHotSpotId;
                            activity.handler.sendMessage(hotSpotMessage);
                        }
                        break;
                    case 7 : // expand bottom panel
                        // Once this view is bottomPanel, refreshHotSpots skips the items and
                        // isBottomPanelVisible is true until hideBottomPanel runs.
                        bottomPanel = (ProductDetailsView)prepareHotSpotView(hs, crect);
                        bottomPanel.setVisibility(View.VISIBLE);
                        container.bringChildToFront(bottomPanel);
                        bottomPanel.fadeInContent(lastCenter);
                        handler.sendEmptyMessage(909);
                        hideHotSpotItems();
                        break;
                    case 9 :
                        final String videoUrl = hs.getLink();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                        intent.setDataAndType(Uri.parse(videoUrl), "video/*");

                        activity.startActivity(intent);

                        break;
                    case 8:
                        // tryLaunchUri gets the raw link; unlike types 2 and 10, type 8 has no
                        // network check here.
                        CommonLaunchUtils.tryLaunchUri(activity, hs.getLink());
                        break;
                    case 10 :
                        if (!NetworkMonitor.isNetworkAvailable(activity)) {
                            activity.startActivity(new Intent(AppPackages.ACTION_SHOW_ERROR)
                                    .putExtra("extra_message", activity.getString(StringResources.no_network))
                                    );
                        }
                        else {
                            View next = prepareHotSpotView(hs, crect);
                            HotSpotView webView = (HotSpotView) next;
                            // Unlike type 0, the popup gets the handler from setup and no custom
                            // touch listener.
                            webView.setHandler(handler);
                            webView.setCoords(lastCenter);
                            webView.setExpanded(true);
                            next.setVisibility(View.VISIBLE);
                            container.bringChildToFront(next);
                            ((HotSpotView) next).playEntryAnimation();
                            handler.sendEmptyMessage(909);
                        }
                        break;
                    case 3:
                        // createHotSpot never adds a type 3 hotspot, so this case only logs.
                        if (DrpConstants.debugEnabled) { Log.d("HotSpotsController", " [DRP]       hotspot warning unexpected CFIType link (" + hs.getLink() + ") page=" + hs.getPageNumber()); }
                        break;
                    default :
                        break;
                }

            }

        }, hack);
        // detachFrom in removeHotSpots undoes this attachTo, and the list order set here is the
        // order in which isPointOnHotSpot tries items.
        newHotspot.attachTo(hsf);
        hotSpotItems.add(newHotspot);

    }

}
