/*
 * Supplies the EPUB 3 reader's tutorial tips on top of TipsHelper. It asks ReaderApplication
 * whether the EPUB tip still needs showing to choose inline mode, adds either the inline container
 * or the fallback tip view to a caller's layout on the UI thread, and turns tip page flips into
 * reader page moves. The container and tip view are held by the base class, and each show method
 * adds its view only while that slot is still empty.
 */
package app.reader2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.reader.listener.ReaderHost;
import app.reader.tips.ReaderOobeTipsView;
import app.reader.tips.TipsHelper;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.lib.ui.EPubOobeView;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.lorvoro.usage.model.TutorialAnalyticsData;

public class EPub3TipsHelper extends TipsHelper {
    public EPub3TipsHelper(Activity activity, ReaderHost readerHost) {
        super(activity, readerHost);
    }

    private void addOobeView(ViewGroup layout) {
        setTipContainer(new EPubOobeView(getActivity(), this));
        layout.addView((View) getTipContainer());
    }

    private void addEpubTipView(boolean isRTL, ViewGroup layout) {
        setTipView(new ReaderOobeTipsView(getActivity(), this, isRTL));
        layout.addView(getTipView());
    }

    @Override
    public boolean isInlineMode() {
        // Any exception from the preference check makes this return true, so the inline tip is
        // chosen whenever the check fails.
        try {
            boolean isNeedShow = ReaderApplication.isNeedShowEpubTip(getTipPreferences());
            Log.d("EPub3TipsHelper", "isNeedShowEPubTip? " + isNeedShow);
            return isNeedShow;
        }catch (Exception ex) {
            Log.d("EPub3TipsHelper", "showNormalTipBubble: " + ex);
            return true;
        }
    }

    @Override
    public void goToPreviousPage(boolean rtl) {
        Integer pageNumber = getReaderInterface().getCurrentPageNumber();
        if (pageNumber != null) {
            // Steps back two pages in two-page mode and one otherwise, so page 7 becomes 5 or 6; a
            // null current page leaves the reader where it is.
            int newPage = pageNumber - (getReaderInterface().isTwoPageMode() ? 2 : 1);
            getReaderInterface().goToPage(newPage, null);
        }
    }

    @Override
    public void goToNextPage(boolean rtl) {
        Integer pageNumber = getReaderInterface().getCurrentPageNumber();
        if (pageNumber != null) {
            int newPage = pageNumber + (getReaderInterface().isTwoPageMode() ? 2 : 1);
            getReaderInterface().goToPage(newPage, null);
        }
    }

    @Override
    public void onRtlTipDone() {
        Log.d("EPub3TipsHelper", "notifyRTLTipDone");
        // The RTL tip is recorded as shown for this product before it is hidden; in fallback mode
        // the tip preferences are then dropped.
        ReaderApplication.setEpubRTLTipShow(getTipPreferences(), getReaderInterface().getProductId(), true);
        hideTipOnUiThread();
        if (isFallbackMode()) {
            setTipPreferences(null);
        }
    }

    @Override
    public void showInlineTip(ViewGroup layout) {
        // Both guards are checked on the calling thread, while the view is created and added on
        // the UI thread.
        if (getTipContainer() == null && layout != null) {
            getActivity().runOnUiThread(() -> addOobeView(layout));
        }
    }

    @Override
    public void showFallbackTip(ViewGroup layout, boolean isRtl) {
        if (getTipView() == null && layout != null) {
            getActivity().runOnUiThread(() -> addEpubTipView(isRtl, layout));
        }
    }

    @Override
    public void reportTutorialData(TutorialAnalyticsData data) {
        // Expects showInlineTip to have set a tip container. Turns the completed-page count into a
        // last-screen index: 3 pages completed gives 2.
        data.setLastScreen(getTipContainer().getPageCompleted() - 1);
    }
}
