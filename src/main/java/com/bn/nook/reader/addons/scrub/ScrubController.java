/*
 * Reader add-on that drives the page scrubber and footer strip from messages the host sends.
 * handleMessage maps listed codes to single methods and ignores any other code. onCreate (code 2)
 * fetches the scrubber and footer from the host activity and routes scrubber page changes back to
 * it. Until onCreate runs, both fields are null and most methods do nothing. Page numbers and
 * format (PDF, DRP, right-to-left) are read from the ReadingProgress singleton on each call, not
 * stored here.
 */
package com.bn.nook.reader.addons.scrub;

import android.os.Message;

import android.view.View;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.ui.FooterView;
import com.bn.nook.util.BookDirectories;
import com.lorvoro.lib.epdcommon.EpdUtils;

import addon.ReaderAddOn;
import addons.AddOnManager;

import java.util.ArrayList;
import java.util.List;

import app.reader.PageItem;
import app.reader.ReadingProgress;

import reader.theme.DebugFlags;

import reader.content.SimplePageInfo;

public class ScrubController implements ReaderAddOn {
    private AddOnScrubber scrubber;
    private FooterView footerView;
    /**
     * Placeholder page list for the footer. buildPageList clears and refills this same object on
     * each call, so a list given to the footer earlier changes with it.
     */
    private List pages;
    private AddOnManager host;

    public ScrubController(AddOnManager readerHost) {
        this.host = readerHost;
    }

    /**
     * For DRP content with a non-empty shared page list, that list is returned as is. Otherwise
     * pageCount placeholder entries are built, and pageCount <= 0 yields an empty list.
     */
    private List<? extends PageItem> buildPageList(int pageCount) {
        if (ReadingProgress.getInstance().isDrp() && !ReaderActivity.getSharedReader().isPageListEmpty()) {
            return ReaderActivity.getSharedReader().getPageList();
        }
        // The directory name is derived from the footer's context, so footerView must already be
        // set by onCreate.
        String dirName = BookDirectories.getDirName(this.footerView.getContext(), ReadingProgress.getInstance().getFullPath());
        if (DebugFlags.DEBUG) {
            Log.d("AddOnScrub", " [READER] **** dir name is  = " + dirName);
        }
        // Created on first use and reused afterwards.
        if (this.pages == null) {
            this.pages = new ArrayList();
        }
        this.pages.clear();
        // One page image per index, named <dir>_<index>.png
        for (int i = 0; i < pageCount; i++) {
            // For example, a directory name "book" with pageCount = 3 gives book_0.png, book_1.png
            // and book_2.png.
            this.pages.add(new SimplePageInfo(dirName + "_" + i + ".png"));
        }
        if (!DebugFlags.DEBUG) {
            return this.pages;
        }
        Log.d("AddOnScrub", " [READER] getPages with count = " + this.pages.size());
        return this.pages;
    }

    /**
     * Detaches the listener set in onCreate, so scrubber page changes stop reaching the activity
     * until onCreate runs again.
     */
    public void clearPageChangedListener() {
        AddOnScrubber addOnScrubber = this.scrubber;
        if (addOnScrubber != null) {
            addOnScrubber.setOnPageChangedListener(null);
        }
    }

    public FooterView getFooterView() {
        return this.footerView;
    }

    public AddOnScrubber getScrubber() {
        return this.scrubber;
    }

    @Override // addon.ReaderAddOn
    public void handleMessage(Message message) {
        // Codes 16 and 18 both reset the scrubber, and codes 22 and 25 both release it. For codes
        // 10 and 11, arg1 is passed on as the page and the load code.
        switch (message.what) {
            case 13:
                releaseFooter();
                return;
            case 0:
                onStart();
                return;
            case 1:
                onStop();
                return;
            case 2:
                onCreate();
                return;
            case 16:
            case 18:
                resetScrubber();
                return;
            case 9:
                refreshSeekBar();
                return;
            case 10:
                updateProgress(message.arg1);
                return;
            case 11:
                refreshAfterLoad(message.arg1);
                return;
            case 22:
                releaseScrubber();
                return;
            case 24:
                clearPageChangedListener();
                return;
            case 25:
                releaseScrubber();
                return;
            case 29:
                hideScrubber();
                return;
            case 30:
                showScrubber();
                return;
            default:
                return;
        }
    }

    /**
     * Both scrubber toggles do nothing until onCreate has found a scrubber.
     */
    public void hideScrubber() {
        AddOnScrubber addOnScrubber = this.scrubber;
        if (addOnScrubber != null) {
            addOnScrubber.enableSeekBarIfEink();
        }
    }

    @Override // addon.ReaderAddOn
    public boolean isScrubberVisible() {
        if (ReadingProgress.getInstance().isPdf()) {
            FooterView footer = this.footerView;
            // For PDFs, visibility follows the footer, not the scrubber.
            return footer != null && footer.getVisibility() == View.VISIBLE;
        }
        // Other formats count as visible only when the scrubber exists and is VISIBLE, so the
        // result is false before onCreate.
        AddOnScrubber addOnScrubber = this.scrubber;
        return addOnScrubber != null && addOnScrubber.getVisibility() == View.VISIBLE;
    }

    /**
     * Sends the settings' current location with -1 to one view: the footer for PDFs, otherwise the
     * scrubber. A PDF with no footer falls through to the scrubber, and with neither view nothing
     * happens.
     */
    public void jumpToPosition(String location) {
        if (ReadingProgress.getInstance().isPdf()) {
            FooterView footer = this.footerView;
            if (footer != null) {
                this.host.getActivity();
                footer.onPageEvent(ReaderActivity.getSettings().getCurrentLocation(), -1);
                return;
            }
        }
        AddOnScrubber addOnScrubber = this.scrubber;
        if (addOnScrubber != null) {
            this.host.getActivity();
            addOnScrubber.onPageEvent(ReaderActivity.getSettings().getCurrentLocation(), -1);
        }
    }

    public void onCreate() {
        if (DebugFlags.DEBUG) {
            Log.d("AddOnScrub", " [READER]                      [ON CREATE] ");
        }
        // The activity's scrubber is cast to AddOnScrubber, so the host must supply that type or
        // null.
        AddOnScrubber addOnScrubber = (AddOnScrubber) this.host.getActivity().getScrubber();
        this.scrubber = addOnScrubber;
        if (addOnScrubber != null) {
            addOnScrubber.setOnPageChangedListener(new AddOnScrubber.PageChangedListener() {
                @Override // com.bn.nook.reader.addons.scrub.AddOnScrubber.PageChangedListener
                public void onPageChanged(int newPage) {
                    // Any open overlay is closed before the page request is queued.
                    ScrubController.this.host.getActivity().dismissOverlay();
                    // Passes newPage - 1. For example, scrubber page 5 goes to the handler as 4.
                    ScrubController.this.host.getActivity().sendHandlerMessage(14, newPage - 1, 0, null);
                }
            });
        }
        // The footer is taken even when the scrubber is null, so the PDF and DRP footer paths work
        // without a scrubber.
        this.footerView = this.host.getActivity().getFooterView();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void refreshAfterLoad(final int loadCode) {
        // Posted to the UI thread because it updates views.
        this.host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only load code 3 re-initialises the scrubber with chapter names and the current
                // page, and only when a current page is known.
                if (loadCode == 3 && ScrubController.this.scrubber != null) {
                    Integer currentPage = ReadingProgress.getInstance().getCurrentPage();
                    if (currentPage != null) {
                        ScrubController.this.scrubber.initScrubber(ReadingProgress.getInstance().getChapterNames(), currentPage);
                    }
                }
                if (ReadingProgress.getInstance().isPdf() || ReadingProgress.getInstance().isDrp()) {
                    ScrubController.this.refreshFooterPages();
                }
                // The buy button is hidden after every load code, not only 3.
                if (ScrubController.this.scrubber != null) {
                    ScrubController.this.scrubber.setBuyButtonVisibility(false);
                }
            }
        });
    }

    public void refreshFooterPages() {
        FooterView footer;
        // Nothing happens for formats other than PDF and DRP, or before onCreate sets the footer.
        // For example, a non-DRP PDF with 3 pages gets three placeholder images, and the footer
        // then scrolls to the current page if one is known.
        if ((ReadingProgress.getInstance().isPdf() || ReadingProgress.getInstance().isDrp()) && (footer = this.footerView) != null) {
            footer.setPageList((List) buildPageList(ReadingProgress.getInstance().getTotalPageCount()));
            Integer currentPage = ReadingProgress.getInstance().getCurrentPage();
            if (currentPage != null) {
                this.footerView.scrollToPage(currentPage);
            }
        }
    }

    public void refreshSeekBar() {
        AddOnScrubber addOnScrubber = this.scrubber;
        if (addOnScrubber != null) {
            addOnScrubber.clearScrubber();
            this.scrubber.setSeekBarType(ReadingProgress.getInstance().isRightToLeft());
            if (EpdUtils.isEnabled() && ReadingProgress.getInstance().isRightToLeft()) {
                this.scrubber.setSeekBarType(true);
            }
        }
    }

    public void releaseFooter() {
        AddOnScrubber addOnScrubber = this.scrubber;
        if (addOnScrubber != null) {
            // Notifies the scrubber and refreshes the footer, each only if present;
            // releaseScrubber has the same body.
            addOnScrubber.onScrubberUpdated();
        }
        FooterView footer = this.footerView;
        if (footer != null) {
            footer.refresh();
        }
    }

    public void releaseScrubber() {
        AddOnScrubber addOnScrubber = this.scrubber;
        if (addOnScrubber != null) {
            addOnScrubber.onScrubberUpdated();
        }
        FooterView footer = this.footerView;
        if (footer != null) {
            footer.refresh();
        }
    }

    public void resetScrubber() {
        AddOnScrubber addOnScrubber = this.scrubber;
        if (addOnScrubber != null) {
            addOnScrubber.restoreHistory();
        }
        this.host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void showScrubber() {
        AddOnScrubber addOnScrubber = this.scrubber;
        if (addOnScrubber != null) {
            addOnScrubber.disableSeekBarIfEink();
        }
    }

    public void updateProgress(int page) {
        AddOnScrubber addOnScrubber = this.scrubber;
        if (addOnScrubber != null) {
            // The same page number goes to both views, without the -1 shift the onCreate listener
            // applies. Either view may be missing.
            addOnScrubber.updateScrubberForPage(page);
        }
        FooterView footer = this.footerView;
        if (footer != null) {
            footer.onPageChanged(page);
        }
    }
}
