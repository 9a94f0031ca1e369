/*
 * Decides whether the reader's tutorial tips appear and builds their views on top of TipsHelper.
 * isInlineMode caches a tip-needed flag and reads the preferences again when the activity's
 * profile id changes. showInlineTip attaches a single tagged OOBE container to the pager view, and
 * showFallbackTip builds a full-size ReaderOobeTipsView on the UI thread. Tip events and tutorial
 * toggles become handler messages on the activity, and onOobeDone clears the flag before checking
 * again. The analytics methods read page counts from the current tip container.
 */
package com.bn.nook.reader.ui;

import android.view.View;
import android.view.ViewGroup;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.model.TutorialAnalyticsData;

import app.resources3.LayoutRes2;

import app.reader.ReadingProgress;

import com.bn.nook.reader.lib.ui.EPubOobeView;
import app.reader.tips.ReaderOobeTipsView;
import app.reader.tips.TipsHelper;

import reader.theme.DebugFlags;

public class ReaderTipsHelper extends TipsHelper {

    private ReaderActivity readerActivity;
    /**
     * This is the profile id the cached preferences were read for; it is 0 until the first lookup.
     */
    private long lastTipKey;
    /**
     * When true, the next isInlineMode call asks the preferences again instead of returning false.
     */
    private boolean tipNeeded = true;
    public ReaderTipsHelper(ReaderActivity readerActivity) {
        super(readerActivity, readerActivity);
        this.readerActivity = readerActivity;

        lastTipKey = 0;

    }

    /**
     * Returns false only when EPD is enabled and the content is DRP or PDF; every other
     * combination shows tips.
     */
    private boolean shouldShowTip() {
        if (EpdUtils.isEnabled() && (ReadingProgress.getInstance().isDrp() || ReadingProgress.getInstance().isPdf()))
            return false;
        else
            return true;
    }

    /**
     * The tip view fills the container in both directions, and the tip is marked dismissed as soon
     * as the view is added.
     */
    private void showOobe(boolean activeTab, ViewGroup tipContainer) {
        this.setTipView(new ReaderOobeTipsView(getActivity(), this, activeTab));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.getTipView().setLayoutParams(layoutParams);
        tipContainer.addView(this.getTipView());
        this.setTipDismissed(true);
    }

    private EPubOobeView createOobeView() {
        // The view is inflated without a parent, so it gets its layout params when showInlineTip
        // adds it to the pager view; this helper becomes its OOBE interface.
        EPubOobeView view = (EPubOobeView) getActivity().getLayoutInflater().inflate(LayoutRes2.reader_oobe_view, null);
        view.setOobeInterface(this);
        return view;
    }

    /**
     * Cached tip preferences are discarded whenever readerActivity's profile id differs from
     * lastTipKey, which forces a fresh lookup. Returns false only when a cache is present and no
     * tip is needed.
     */
    @Override
    public boolean isInlineMode()
    {
        // A profile switch drops the cache. For example, if the preferences were cached for
        // profile 5 and profile 7 is now reading, they are cleared and tipNeeded is set to true.
        if((getCachedTipPreferences() != null)
                && (lastTipKey != readerActivity.getProfileId()))
        {
            setTipPreferences(null);
            tipNeeded = true;
        }

        // When tipNeeded is false and preferences are cached for the same profile, false is
        // returned without reading anything.
        if ((tipNeeded) || (getCachedTipPreferences() == null))
        {
            lastTipKey = readerActivity.getProfileId();
            try
            {
                // If this throws, tipNeeded keeps its previous value, and that value is what gets
                // returned.
                tipNeeded = ReaderApplication.isNeedShowEpubTip(getTipPreferences());
            }
            catch (Exception e)
            {
                // Debug builds log the full stack trace; otherwise only the message is logged as a
                // warning.
                if (DebugFlags.enabled)
                {
                    Log.d("ReaderTipsHelper", "showTipBubble", e);
                }
                else
                {
                    Log.w("ReaderTipsHelper", "showTipBubble: " + e.getMessage());
                }
            }
            Log.d("ReaderTipsHelper", "isNeedShowEpubTip = " + tipNeeded);
            return tipNeeded;
        }

        return false;
    }

    public void reportTutorialViewed()
    {
        // Nothing is reported until a tip container exists.
        if(getTipContainer() != null) {
            TutorialAnalyticsData data = new TutorialAnalyticsData("READER_TUTORIAL");
            data.setViewOpportunity(1);
            data.setActiveTab(getTipContainer().getClass().getSimpleName());
            data.setMaxScene(getTipContainer().getTotalPages());
            // If the container reports 3 completed pages, the last screen is reported as 2.
            data.setLastScreen(getTipContainer().getPageCompleted() - 1);
            AnalyticsManager.reportTutorialViewed(data.genData());
        }
    }

    @Override
    public void sendEpubTipEvent(boolean activeTab) {
        this.readerActivity.sendHandlerMessage(activeTab ? 17: 18, 0, 0, null);
    }

    @Override
    public void sendTutorialToggle(boolean updatePref) {
        this.readerActivity.sendHandlerMessage(updatePref? 7: 8, 0, 0, null);
    }
    @Override
    public void onRtlTipShown() {
        Log.d("ReaderTipsHelper", "setEpubRTLTipShow true");

        ReaderApplication.setEpubRTLTipShow(getTipPreferences(), this.readerActivity.getCurrentProductId(), true);
        // The RTL tip is recorded as shown for the current product only, and then it is hidden on
        // the UI thread.
        hideTipOnUiThread();
    }
    @Override
    public void onOobeDone()
    {
        Log.d("ReaderTipsHelper", "notifyOobeDone");
        // Cleared before the base call and the new check, so isInlineMode returns false while the
        // preferences stay cached.
        tipNeeded = false;
        super.onOobeDone();
        showTipIfNeeded(this.readerActivity.getPagerView(), false);
    }
    @Override
    public void showInlineTip(ViewGroup pagerView) {
        if (shouldShowTip() == false) return;
        //get the tip container
        if (getTipContainer() == null) {
            // The container is created once and reused; its tag lets the check below find it if it
            // is already attached.
            setTipContainer(createOobeView());
            getTipContainer().setTag("ReaderTipsHelper");
        }

        // append the tip container
        if (pagerView.findViewWithTag("ReaderTipsHelper") == null) {
            pagerView.addView((View)getTipContainer());
        }

        setTipDismissed(true);
    }

    @Override
    public void showFallbackTip(final ViewGroup tipContainer, final boolean activeTab)
    {
        // Nothing happens once a tip view exists or without a container; the view change is posted
        // to the UI thread.
        if ((getTipView() == null) && (tipContainer != null))
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ReaderTipsHelper.this.showOobe(activeTab, tipContainer);
                }
            });
    }
    @Override
    public void removeTipContainer()
    {
        super.removeTipContainer();
        EpdUtils.fillWhite(200);
    }
    /** The tips are read again for the profile now reading: the cached preferences go. */
    public void refresh()
    {
        setTipPreferences(null);
        // With the cache gone, the next isInlineMode call reads the preferences again and records
        // the current profile id.
        tipNeeded = true;
    }

    /** The tip over the page is laid out again for the new screen size. */
    public void refreshLayout()
    {
        // Does nothing when no tip container has been created.
        if (getTipContainer() != null) {
            ((View) getTipContainer()).requestLayout();
        }
    }

    @Override
    public void reportTutorialData(TutorialAnalyticsData data)
    {
        // Unlike reportTutorialViewed there is no null check, so this may only be called once a
        // tip container exists.
        data.setLastScreen(getTipContainer().getPageCompleted() - 1);
    }
}
