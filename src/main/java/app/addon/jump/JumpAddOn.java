/*
 * Drives a go-to-page view over the reader content in response to handler messages arriving
 * through handleMessage. The view is created once on demand, then attached to the activity's
 * content container and shown, hidden or emptied by later messages. The pageView field is the
 * state all these steps share. Showing assumes the creation message came first, because it uses
 * the view without a null check.
 */
package app.addon.jump;

import android.os.Message;
import android.view.ViewGroup;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.addons.scrub.ScrubController;
import com.bn.nook.reader.lib.ui.GotoPageView;
import com.lorvoro.lib.epdcommon.EpdUtils;

import addons.AddOnManager;
import addon.ReaderAddOn;
import app.reader.ReadingProgress;

import reader.theme.DebugFlags;

public class JumpAddOn implements ReaderAddOn {

    private AddOnManager host;
    private GotoPageView pageView;

    private ScrubController scrubber;

    public JumpAddOn(AddOnManager host, ScrubController scrubber) {
        this.host = host;
        this.scrubber = scrubber;
    }

    private void doOnHide() {
        if (DebugFlags.DEBUG) {
            Log.d("AddOnJump", "doOnHide: isShown? " + (pageView != null && pageView.isShown())
                    + ", mGotoPageView = " + pageView);
        }

        // Nothing happens unless a created view is currently shown, so repeated hide messages have
        // no effect.
        if (pageView == null || !pageView.isShown()) {
            return;
        }
        // Only the view's hide is posted to the UI thread; closing menus and restoring pure
        // reading run on the calling thread.
        host.getActivity().runOnUiThread(() -> removePageView());
        host.getActivity().closeMenus();
        host.getActivity().restorePureReading();
    }

    private void doOnShow() {
        if (DebugFlags.DEBUG) {
            Log.d("AddOnJump", "doOnShow: isShown? " + (pageView != null && pageView.isShown())
                    + ", mGotoPageView = " + pageView);
        }
        // Detaching first lets a repeated show re-add the same view, since addView rejects a child
        // that already has a parent.
        if (pageView.getParent() != null) {
            ((ViewGroup) pageView.getParent()).removeView(pageView);
        }
        host.getActivity().getContentContainer().addView(pageView);
        // The footer view is used only for a PDF with EPD updates disabled; every other case gets
        // the scrubber.
        if (ReadingProgress.getInstance().isPdf()) {
            if (EpdUtils.isEnabled()) {
                pageView.setChapterView(scrubber.getScrubber());
            } else {
                pageView.setChapterView(scrubber.getFooterView());
            }
        } else {
            pageView.setChapterView(scrubber.getScrubber());
        }
        // The cast requires the container to supply MarginLayoutParams, and the top margin is
        // reset to 0 on every show.
        ViewGroup.MarginLayoutParams mlps = (ViewGroup.MarginLayoutParams) pageView.getLayoutParams();
        mlps.topMargin = 0;
        pageView.setLayoutParams(mlps);

        pageView.show2();
        host.getActivity().getSupportActionBar().hide();
        host.setUiMode(15);
    }

    private void removePageView() {
        pageView.hide();
    }

    private void doOnDestroy() {
        if (DebugFlags.DEBUG) {
            Log.d("AddOnJump", "doOnDestroy: " + pageView);
        }
        // The children are removed but pageView stays set, so a later message 2 reuses this
        // emptied view.
        if (pageView != null) pageView.removeAllViews();
    }

    private void doNewGoToPageView(){
        if(pageView == null) {
            pageView = new GotoPageView(host.getActivity(), host.getActivity());
        }
    }

    @Override
    public boolean isPageViewShown() {
        return pageView != null && pageView.isShown();
    }

    @Override
    public void handleMessage(Message msg) {
        // 2 creates the view, 27 shows it, 24 destroys it; 7, 14, 19 and 25 hide it
        switch(msg.what) {
            case 2:
                doNewGoToPageView();
                break;
            case 7:
            case 14:
            case 19:
            case 25:
                doOnHide();
                break;
            case 27:
                doOnShow();
                break;
            case 24:
                doOnDestroy();
                break;
        }
    }

    public GotoPageView getView() {
        return pageView;
    }
}
