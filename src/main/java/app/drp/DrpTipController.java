/*
 * Shows a one-time tip overlay for the reader and records per profile that it has been seen. One
 * shared instance is created by getOrCreate and kept until reportTutorialAndReset sends tutorial
 * analytics and clears it. showTipIfNeeded reads an int flag from preferences and inflates the tip
 * view into the container only while the flag is still 0. markTipShown stores 1 and takes the view
 * back out of the container.
 */
package app.drp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.entitlements.ProfileManager;
import app.resources6.LayoutIds;
import app.resources6.ResourceIds;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.views.DrpOobeView;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.model.TutorialAnalyticsData;

import reader.theme.DebugFlags;

public class DrpTipController {

    private Activity activity;
    private ViewGroup container;
    private Handler handler;
    private DrpOobeView tipView;
    /**
     * Set only by getOrCreate and cleared only by reportTutorialAndReset, so it stays null between
     * a reset and the next getOrCreate.
     */
    private static DrpTipController instance;
    private SharedPreferences prefs;

    private DrpTipController(Activity activity, ViewGroup container, Handler handler) {
        this.activity = activity;
        this.container = container;
        this.handler = handler;
    }

    private void inflateTipView() {
        // Passing the container as the root attaches the layout to it and returns the container,
        // so findViewById is needed to reach the tip view itself.
        tipView = (DrpOobeView) activity.getLayoutInflater().inflate(LayoutIds.drp_oobe, container)
                .findViewById(ResourceIds.root);
        tipView.setHandler(handler);
    }

    @Nullable
    public static DrpTipController getInstance() {
        return instance;
    }

    /**
     * The arguments are used only when no instance exists; later calls return the first controller
     * with its original activity, container and handler.
     */
    public static DrpTipController getOrCreate(Activity activity, ViewGroup container, Handler handler) {
        if (instance == null) {
            instance = new DrpTipController(activity, container, handler);
        }
        return instance;
    }

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(ReaderApplication.getContext().getContentResolver());
            // The file name ends with the profile id, so each profile keeps its own flag; the
            // result is cached for the life of this instance.
            prefs = NookApplication.getContext().getSharedPreferences("DRP_VIRGIN_RUN_FILE"
                    + profileInfo.getProfileId(), Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void reportTutorialAndReset() {
        if (instance != null && instance.tipView != null) {
            TutorialAnalyticsData analyticsData = new TutorialAnalyticsData(
                    "READER_TUTORIAL");
            analyticsData.setViewOpportunity(1);
            analyticsData.setActiveTab("DrpTips");
            analyticsData.setMaxScene(4.0F);
            // The view status is reported minus one, so a view with status 3 is logged as last
            // screen 2.
            analyticsData.setLastScreen(instance.tipView.getStatus() - 1);
            AnalyticsManager.reportTutorialViewed(analyticsData.genData());
        }
        // Cleared even when no tip view was shown, so the next getOrCreate builds a fresh
        // controller.
        instance = null;
    }

    private void removeTipView() {
        if (tipView != null) {
            container.removeView(tipView);
        }
    }

    private boolean shouldShowTip() {
        boolean isNeedShowDrpTip;
        try {
            isNeedShowDrpTip = getPrefs()
                    .getInt("DRP_VIRGIN_RUN_KEY", 0) == 0;
            Log.d("DrpTips", "isNeedShowDrpTip = "
                    + isNeedShowDrpTip);
            return isNeedShowDrpTip;
        } catch (Exception e) {
            if (DebugFlags.enabled)
                Log.d("DrpTips", "showTipBubble", e);
            else
                Log.e("DrpTips", "showTipBubble: " + e.toString());
        }
        // Reached only when reading preferences threw, so a failure hides the tip rather than
        // showing it.
        return false;

    }

    public void markTipShown() {
        Log.d("DrpTips", "setDrpTipShow true");
        getPrefs().edit()
                .putInt("DRP_VIRGIN_RUN_KEY", 1).commit();
        removeTipView();

    }

    public void showTipIfNeeded(){
        if (shouldShowTip()) {
            // Prevents a second copy from being inflated when this is called again before
            // markTipShown.
            if (tipView == null) {
                inflateTipView();
            }
        }
    }
}
