/*
 * Drives the reader's header title and publisher line, the bottom info footer with page number and
 * percent, and the sliding option panel, all in response to numbered add-on messages that
 * handleMessage dispatches. onCreatePanel must run first, because it loads the animations and
 * looks up the views that the other methods use. View changes are posted to the activity's UI
 * thread. Bookmark checks and title-visibility decisions run on short-lived background threads and
 * post their results back. The slide animations' listeners finish the show and hide work: slide-up
 * hides the footer info and enters min-tools mode, and slide-down ends in closePanel.
 */
package app.reader.footer;

import android.content.res.Configuration;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.WorkerThread;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.reader.ui.FooterView;

import app.resources5.AnimResources;
import app.resources3.Dimensions;
import app.resources3.IntegerResources;
import app.resources3.ResourceIds;
import app.resources3.StringResources2;

import addon.ReaderAddOn;
import addons.AddOnManager;

import app.reader.ReadingProgress;

import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;
import reader.theme.ReaderThemeUtils;

import com.lorvoro.lib.epdcommon.EpdUtils;

public class ReaderFooterAddOn
    implements ReaderAddOn
{
    /**
     * Host that gives access to the reader activity and to postEvent; every method reaches the
     * activity through it.
     */
    private AddOnManager readerHost;
    /**
     * Last text color given to the footer and title views; -1 until onCreatePanel reads the theme
     * color. applyColorScheme applies it again.
     */
    protected int textColor;
    /**
     * Result of toggleDisplayMode, stored on refresh type 4; in landscape a false value makes the
     * side margins scale for a single column.
     */
    private boolean twoPageMode;

    /**
     * -1 marks both colors as unset; pendingTextColor is applied to the title only when it holds
     * some other value.
     */
    public ReaderFooterAddOn(AddOnManager readerHost) {
        twoPageMode = false;
        textColor = -1;
        pendingTextColor = -1;
        this.readerHost = readerHost;
    }

    private Animation slideDownAnimation;
    private Animation slideUpAnimation;
    private TextView bookSpeedView;
    private TextView chapterSpeedView;
    private RelativeLayout infoLayout;
    private LinearLayout optionPanel;
    private TextView pageInfoView;
    private TextView progressInfoView;
    private View headerView;
    private TextView titleView;
    private TextView publisherView;
    /**
     * Color for the title on the next type-4 refresh; it is reset to -1 after it is applied, so it
     * is used at most once.
     */
    private int pendingTextColor;
    /**
     * True after updateTitleVisibility hid the titles; while it is true, postPublisherRefresh does
     * nothing, so a publisher refresh cannot show the titles again.
     */
    private boolean titleHidden;

    /**
     * The pager theme refresh is posted to the UI thread and skipped while the navigation helper
     * is showing; the stored color is then applied again on the calling thread.
     */
    public void applyColorScheme() {
        readerHost.getReaderActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!readerHost.getReaderActivity().getNavigationHelper().isShowing()) {
                    readerHost.getReaderActivity().getPagerView().refreshTheme();
                }
            }
        });
        applyTextColor(textColor);
    }

    /**
     * Message 2 routes here; if the activity has no footer info layout, the four info views stay
     * null and every later use skips them.
     */
    public void onCreatePanel() {
        if (DebugFlags.DEBUG) {
            Log.d("AddOnDescriptor", "doOnCreate");
        }

        initAnimations();

        optionPanel = readerHost.getReaderActivity().getOptionPanel();
        
        headerView = readerHost.getReaderActivity().findViewById(ResourceIds.reader_header);

        titleView = (TextView)readerHost.getReaderActivity().findViewById(ResourceIds.reader_book_title);
        // With page turn enabled the title is made invisible, which keeps its space in the layout.
        if (readerHost.getReaderActivity().isPageTurnEnabled()) {
            titleView.setVisibility(View.INVISIBLE);
        }
        publisherView = (TextView)readerHost.getReaderActivity().findViewById(ResourceIds.reader_book_publisher);

        infoLayout = readerHost.getReaderActivity().getFooterInfoLayout();
        if (null != infoLayout) {
            pageInfoView = (TextView)infoLayout.findViewById(ResourceIds.reader_page_info);
            progressInfoView = (TextView)infoLayout.findViewById(ResourceIds.reader_page_progress_info);
            chapterSpeedView = (TextView)infoLayout.findViewById(ResourceIds.reading_speed_in_chapter_info);
            bookSpeedView = (TextView)infoLayout.findViewById(ResourceIds.reading_speed_in_book_info);
        }

        // The theme color is only stored here; it reaches the views through applyColorScheme or a
        // color message.
        textColor = ReaderThemeUtils.getThemeTextColor(readerHost.getReaderActivity().getUserPreferences().getTheme());
    }

    /**
     * A paused reader hides the panel at once with no animation; otherwise hideOptionPanel
     * animates it out, and when the panel was not shown closePanel runs directly, so pure reading
     * is still restored.
     */
    public void onHide() {
        boolean isReaderPaused = readerHost.getReaderActivity().isPaused();
        if (DebugFlags.DEBUG) {
            Log.d("AddOnDescriptor", "doOnHide, isReaderPaused " + isReaderPaused);
        }
        if (isReaderPaused) {
            hidePanels();
            readerHost.getReaderActivity().restorePureReading();
        } else {
            if (!hideOptionPanel()) {
                closePanel();
            }
        }
    }

    /**
     * Any throwable is printed and swallowed inside the runnable, so a failure while clearing
     * never reaches the UI thread's caller.
     */
    public void clearInfoText() {
        readerHost.getReaderActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pageInfoView != null) {
                        pageInfoView.setText("");
                    }
                    if (progressInfoView != null) {
                        progressInfoView.setText("");
                    }
                    if (titleView != null) {
                        titleView.setText("");
                    }
                    if (publisherView != null) {
                        publisherView.setText("");
                    }
                    readerHost.getReaderActivity().getPageHelper().clear();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Product types 2 and 3 take the second branch, which shows the publisher line and writes the
     * page text even when the book is closed. Other types fill the footer by format: PDF shows the
     * page label, DRP blanks both texts after recording the page count, and the rest show page of
     * total and a percent.
     */
    public void onPageChanged(int page) {
        if (DebugFlags.DEBUG) {
            Log.d("AddOnDescriptor", "doOnPage: " + page + ", product type = " + ReadingProgress.getInstance().getProductType());
        }
        if (ReadingProgress.getInstance().getProductType() != 2
                && ReadingProgress.getInstance().getProductType() != 3) {
            if (readerHost.getReaderActivity().isMinToolsMode() && canHideNavigationBar()) {
                hideInfoLayout();
            } else {
                updateInfoLayoutVisibility();
            }
            if (publisherView != null) {
                publisherView.setVisibility(View.GONE);
            }
            if (readerHost.getReaderActivity().isBookOpen()) {
                if (ReadingProgress.getInstance().isPdf()) {
                    if (pageInfoView != null) {
                        pageInfoView.setText(ReaderActivity.getSettings().getPageLabel(-1));
                    }
                    if (progressInfoView != null) {
                        progressInfoView.setText(this.formatPercent(page));
                    }
                } else if (ReadingProgress.getInstance().isDrp()) {
                    ReadingProgress.getInstance().setTotalPageCount(ReaderActivity.getSharedReader().getPageCount());
                    if (pageInfoView != null) {
                        pageInfoView.setText("");
                    }
                    if (progressInfoView != null) {
                        progressInfoView.setText("");
                    }
                } else {
                    readerHost.getReaderActivity().sendHandlerMessage(36, 0, 0, null);
                    if (pageInfoView != null) {
                        // The text is the page, a localized separator word and the total, e.g.
                        // page 12 of 340 gives 12, the separator and 340.
                        pageInfoView.setText("" + page + " " + readerHost.getReaderActivity().getResources().getString(StringResources2.accessibility_nav_text_of_between_page_numbers) + " " + ReadingProgress.getInstance().getTotalPageCount());
                    }
                    if (progressInfoView != null) {
                        progressInfoView.setText(this.formatPercent(page));
                    }
                }
            } else {
                Log.i("AddOnDescriptor", "doOnPage: Book is closed.");
            }
        } else {
            // The footer is hidden first and may come back through updateInfoLayoutVisibility when
            // min-tools mode is off or the navigation bar cannot hide.
            hideInfoLayout();

            if (publisherView != null) {
                publisherView.setVisibility(View.VISIBLE);
            }
            if (readerHost.getReaderActivity().isMinToolsMode() && canHideNavigationBar()) {
                hideInfoLayout();
            } else {
                updateInfoLayoutVisibility();
            }
            if (pageInfoView != null) {
                pageInfoView.setText("" + page + " " + readerHost.getReaderActivity().getResources().getString(StringResources2.accessibility_nav_text_of_between_page_numbers) + " " + ReadingProgress.getInstance().getTotalPageCount());
            }
            if (progressInfoView != null) {
                progressInfoView.setText(this.formatPercent(page));
            }
        }
        // updateTitleVisibility runs on a new thread, posts its view changes to the UI thread, and
        // then starts a bookmark refresh.
        new Thread(() -> updateTitleVisibility()).start();
    }

    /**
     * Only types 3 and 4 act. Type 3 runs onPageChanged again for the current page and does
     * nothing when no page is known. Type 4 lays out the header and footer again from the margin
     * mode.
     */
    public void onRefresh(int refreshType) {
        switch (refreshType) {
            default: {
                return;
            }
            case 3: {
                Integer currentPage = ReadingProgress.getInstance().getCurrentPage();
                if (currentPage == null) {
                    return;
                }
                onPageChanged(currentPage);
                return;
            }
            case 4: {
                updateBookmarkAsync();
                // Stored before the runnable runs, which reads twoPageMode to decide whether
                // landscape margins are scaled.
                twoPageMode = readerHost.getReaderActivity().toggleDisplayMode();
                readerHost.getReaderActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final ReaderActivity activity = readerHost.getReaderActivity();
                            // Index 0 sets the header height, index 2 the footer height, and
                            // indexes 1 and 3 the title's left and right padding.
                            float[] margins = ReaderCommonUIUtils.getMargins(activity.getUserPreferences().getMarginMode());
                            if (null != headerView) {
                                ViewGroup.MarginLayoutParams headerLayoutParam = (ViewGroup.MarginLayoutParams)headerView.getLayoutParams();
                                if (DebugFlags.DEBUG) {
                                    Log.d("AddOnDescriptor", "doOnRefresh: top height = " + margins[0]);
                                }
                                headerLayoutParam.height = (int) margins[0];

                                if (EpdUtils.isModel1300()) {
                                    // Integer math truncates, e.g. a height of 91 becomes 91*2/3 =
                                    // 60.
                                    headerLayoutParam.height = headerLayoutParam.height * 2 / 3;
                                }

                                if (activity.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                                    // In portrait the header sits below the display cutout; in
                                    // landscape it has no top margin.
                                    headerLayoutParam.topMargin = ReaderCommonUIUtils.getCutoutHeight();
                                } else {
                                    headerLayoutParam.topMargin = 0;
                                }

                                headerView.setLayoutParams(headerLayoutParam);
                            }

                            if (null != infoLayout) {
                                ViewGroup.MarginLayoutParams infoViewLayoutParams = (ViewGroup.MarginLayoutParams)infoLayout.getLayoutParams();
                                if (DebugFlags.DEBUG) {
                                    Log.d("AddOnDescriptor", "doOnRefresh: bottom height = " + margins[2]);
                                }

                                // The footer is the bottom margin plus 12 px, e.g. 48.7 truncates
                                // to 48 and gives 60.
                                infoViewLayoutParams.height = (int) margins[2] + 12;

                                boolean isLandscape = activity.isLandscape();
                                // Single-column landscape scales the side padding, e.g. margins of
                                // 40 with a factor of 0.5 become 20.
                                if (isLandscape && !twoPageMode) {
                                    TypedValue tv = new TypedValue();
                                    ReaderApplication.getContext().getResources().getValue(Dimensions.margin_size_one_column_scale_factor ,tv,true);
                                    float customLandscape = tv.getFloat();

                                    Log.i("AddOnDescriptor", "one column in landscape, adjust side margin: " + customLandscape);
                                    margins[1] = margins[1] * customLandscape;
                                    margins[3] = margins[3] * customLandscape;
                                }

                                // These margins come from fixed dimensions and do not depend on
                                // the margin mode.
                                infoViewLayoutParams.leftMargin = (int) activity.getResources().getDimension(Dimensions.size_20dp);
                                infoViewLayoutParams.rightMargin = (int) activity.getResources().getDimension(Dimensions.size_20dp);
                                infoViewLayoutParams.bottomMargin = (int) activity.getResources().getDimension(Dimensions.size_4dp);

                                infoLayout.setLayoutParams(infoViewLayoutParams);
                                infoLayout.setGravity(Gravity.CENTER_VERTICAL);

                                if (NookApplication.hasFeature(50)) {
                                    // The notes manager is given the new footer height.
                                    readerHost.getReaderActivity().getNotesManager().setInfoOffset(infoViewLayoutParams.height);
                                }

                                if (!readerHost.getReaderActivity().isPageTurnEnabled()) {
                                    infoLayout.setVisibility(View.VISIBLE);
                                } else {
                                    infoLayout.setVisibility(View.GONE);
                                }

                                readerHost.getReaderActivity().showBottomTipDelayed(0L);
                            }

                            ReaderCommonUIUtils.getTypeface(readerHost.getReaderActivity().getUserPreferences().getFontFace());
                            if (ReadingProgress.getInstance().getProductType() != 2
                                    && ReadingProgress.getInstance().getProductType() != 3) {
                                if (titleView != null) {
                                    final String title = ReadingProgress.getInstance().getTitle();
                                    // Only the part before the first colon is shown, e.g. "Name:
                                    // Subtitle" gives "Name"; a null title gives an empty string.
                                    titleView.setText((title == null) ? "" : title.split(":")[0]);
                                    if (pendingTextColor != -1) {
                                        titleView.setTextColor(pendingTextColor);
                                        pendingTextColor = -1;
                                    }

                                    titleView.setGravity(Gravity.CENTER);
                                    titleView.setPadding((int)margins[1], titleView.getPaddingTop(), (int)margins[3], titleView.getPaddingBottom());
                                }
                                if (publisherView != null) {
                                    publisherView.setVisibility(View.GONE);
                                }

                                if (readerHost.getReaderActivity().isMinToolsMode() && canHideNavigationBar()) {
                                    hideInfoLayout();
                                } else {
                                    updateInfoLayoutVisibility();
                                }
                            } else {
                                // For types 2 and 3 the title view holds the author and the
                                // publisher view holds the book title, and the footer stays
                                // hidden.
                                if (titleView != null) {
                                    titleView.setText(ReadingProgress.getInstance().getAuthor());
                                    titleView.setPadding((int)margins[1], titleView.getPaddingTop(), (int)margins[3], titleView.getPaddingBottom());
                                }
                                if (publisherView != null) {
                                    publisherView.setText(ReadingProgress.getInstance().getTitle());
                                    publisherView.setPadding((int)margins[1], publisherView.getPaddingTop(), (int)margins[3], publisherView.getPaddingBottom());
                                    publisherView.setVisibility(View.VISIBLE);
                                }
                                hideInfoLayout();
                            }
                        } catch (Exception e) {
                            if (DebugFlags.DEBUG) {
                                Log.d("AddOnDescriptor", "doOnRefresh", e);
                            } else {
                                Log.e("AddOnDescriptor", "doOnRefresh: " + e.toString());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing while the titles are hidden.
     */
    public void onUpdateTitle() {
        postPublisherRefresh();
    }

    /**
     * Scrolling hides the option panel, with an animation unless one is already running.
     */
    public void onScroll() {
        Log.d("AddOnDescriptor", "doOnScroll");
        hideOptionPanel();
    }

    /**
     * The slide-up starts only when the panel is not shown; its end listener is what makes the
     * panel visible.
     */
    public void onShow() {
        boolean isShown = this.isPanelShown();
        Log.d("AddOnDescriptor", "doOnShow, isShown : " + isShown);
        updateBookmarkAsync();
        postHideTitles();
        if (!isShown) {
            optionPanel.startAnimation(slideUpAnimation);
        }
    }

    @Override
    public boolean isPanelShown() {
        // View.isShown is true only when the panel and all its ancestors are visible and attached.
        return this.optionPanel.isShown();
    }

    @WorkerThread
    private boolean isCurrentPageBookmarked() {
        Integer currentPage = ReadingProgress.getInstance().getCurrentPage();
        if (currentPage == null) {
            return false;
        }
        if (readerHost.getReaderActivity().getLookupWordsManager().hasBookmarkOnPage(currentPage)) {
            return true;
        }
        // In two-page PDF mode the facing page counts as well
        if (readerHost.getReaderActivity().toggleDisplayMode() && ReadingProgress.getInstance().isPdf() && currentPage > 1) {
            // Pages pair as even with next and odd with previous: page 4 checks 5, page 7 checks
            // 6; page 1 never checks a partner.
            int nPage = 0;
            if (currentPage % 2 == 0) {
                nPage = currentPage + 1;
            } else {
                nPage = currentPage - 1;
            }
            return readerHost.getReaderActivity().getLookupWordsManager().hasBookmarkOnPage(nPage);
        }
        return false;
    }

    /**
     * Each call starts its own thread, with no ordering between calls.
     */
    public void updateBookmarkAsync() {
        new Thread(() -> updateBookmarkIcon()).start();
    }

    /**
     * Unknown codes are ignored; 15 and 16 switch between the footer info and the option panel
     * without animation.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                postPublisherRefresh();
                break;
            case 1:
                applyTextColor(ReaderThemeUtils.getThemeTextColor(msg.arg1));
                break;
            case 2:
                onCreatePanel();
                break;

            case 20:
            case 21:
            case 6:
            case 5:
                postPageSwitch();
                break;
            case 7:
                onHide();
                break;
            case 9:
                clearInfoText();
                break;
            case 10:
                onPageChanged(msg.arg1);
                break;
            case 11:
                onRefresh(msg.arg1);
                break;
            case 13:
                onUpdateTitle();
                break;
            case 14:
                Log.d("AddOnDescriptor", "ADDON_EVENT.ON_SCROLL");
                onScroll();
                break;
            case 15:
                // Code 15 hides the footer when the navigation bar can hide, otherwise shows it by
                // the page-turn setting, and then hides a shown panel.
                if (canHideNavigationBar()) {
                    hideInfoLayout();
                } else {
                    updateInfoLayoutVisibility();
                }

                if (isPanelShown()) {
                    optionPanel.setVisibility(View.INVISIBLE);
                }
                break;
            case 16:
                hideInfoLayout();

                // Code 16 shows the panel directly and restores the footer view's history when the
                // activity and footer exist.
                if (!isPanelShown()) {
                    optionPanel.setVisibility(View.VISIBLE);
                    if (readerHost != null && readerHost.getReaderActivity() != null) {
                        final FooterView footer = readerHost.getReaderActivity().getFooterView();
                        if (footer != null) {
                            footer.restoreHistory();
                        }
                    }
                }
                break;
            case 18:
                Log.d("AddOnDescriptor", "ADDON_EVENT.ON_SHOW");
                onShow();
                break;
            case 25:
                applyColorScheme();
                break;
        }
    }

    /**
     * Integer division truncates, e.g. page 45 of 300 gives 15%; page 0 returns "0%" without
     * dividing.
     */
    private String formatPercent(int page) {
        String percent = "0%";
        if (page != 0) {
            int percentValue = page * 100 / ReadingProgress.getInstance().getTotalPageCount();
            percent = percentValue + "%";
        }
        return percent;
    }

    /**
     * Hides the panel at once and then refreshes the publisher line and the footer visibility.
     */
    private void hidePanels() {
        Log.d("AddOnDescriptor", "hideAll()");
        optionPanel.setVisibility(View.INVISIBLE);
        refreshFooter();
    }

    /**
     * Returns whether the panel was shown. A slide-down that is already running is cleared and
     * closePanel runs at once; otherwise slide-down starts and its end listener calls closePanel.
     */
    private boolean hideOptionPanel() {
        boolean isShown = this.isPanelShown();
        boolean isSlideDownRunning = this.isSlideAnimationRunning();
        Log.d("AddOnDescriptor", "hideOptionPanel, isShown : " + isShown + ", isSlideDownAnimationRunning : " + isSlideDownRunning);
        if (isShown) {
            if (isSlideDownRunning) {
                optionPanel.clearAnimation();
                closePanel();
            } else {
                optionPanel.startAnimation(slideDownAnimation);
            }
        }
        return isShown;
    }

    private void hideInfoLayout() {
        if (null != infoLayout) {
            // The flag that the settings menu items set is cleared, and the footer is hidden
            // whether or not it was set.
            readerHost.getReaderActivity().setLoadingFlag(false);
            infoLayout.setVisibility(View.GONE);
        }
    }

    private void postHideTitles() {
        readerHost.getReaderActivity().runOnUiThread(() -> hideTitles());
    }

    /**
     * With page turn off the footer becomes invisible and keeps its space; with page turn on it is
     * removed from layout.
     */
    private void hideFooterInfo() {
        postHideTitles();
        if (null != infoLayout) {
            if (!readerHost.getReaderActivity().isPageTurnEnabled()) {
                infoLayout.setVisibility(View.INVISIBLE);
            } else {
                infoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Durations come from integer resources. Slide-down's end closes the panel. Slide-up's start
     * hides the footer info, posts event 16 to the host, enters min-tools mode and refreshes the
     * bookmark; its end shows the panel and brings it to the front.
     */
    private void initAnimations() {
        slideDownAnimation = AnimationUtils.loadAnimation(readerHost.getReaderActivity(), AnimResources.scrubber_anim_slide_down_out);
        slideDownAnimation.setDuration((long)readerHost.getReaderActivity().getResources().getInteger(IntegerResources.panel_slide_down_duration));
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("AddOnDescriptor", "mAniSlideDown.onAnimationEnd");
                closePanel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("AddOnDescriptor", "mAniSlideDown.onAnimationStart");
            }
        });

        slideUpAnimation = AnimationUtils.loadAnimation(readerHost.getReaderActivity(), AnimResources.scrubber_anim_slide_down_in);
        slideUpAnimation.setDuration((long)readerHost.getReaderActivity().getResources().getInteger(IntegerResources.panel_slide_up_duration));
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("AddOnDescriptor", "mAniSlideUp.onAnimationEnd");
                optionPanel.setVisibility(View.VISIBLE);
                optionPanel.bringToFront();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("AddOnDescriptor", "mAniSlideUp.onAnimationStart");
                hideFooterInfo();
                readerHost.postEvent(16);
                readerHost.getReaderActivity().setMinToolsMode();
                updateBookmarkAsync();
            }
        });
    }

    /**
     * True only between the start and end of slide-down; both checks are false before its first
     * run.
     */
    private boolean isSlideAnimationRunning() {
        return this.slideDownAnimation.hasStarted() && !this.slideDownAnimation.hasEnded();
    }

    /**
     * Views that are null are skipped; the color is still stored so applyColorScheme can apply it
     * again.
     */
    private void applyTextColor(int textColor) {
        if (pageInfoView != null) {
            pageInfoView.setTextColor(textColor);
        }
        if (progressInfoView != null) {
            progressInfoView.setTextColor(textColor);
        }
        if (chapterSpeedView != null) {
            chapterSpeedView.setTextColor(textColor);
        }
        if (bookSpeedView != null) {
            bookSpeedView.setTextColor(textColor);
        }
        if (titleView != null) {
            titleView.setTextColor(textColor);
        }
        if (publisherView != null) {
            publisherView.setTextColor(textColor);
        }
        this.textColor = textColor;
    }

    private void showTitleView() {
        titleView.setVisibility(View.VISIBLE);
    }

    private void showPublisherView() {
        publisherView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on a background thread. The do/while(false) block lets each case break to the shared
     * bookmark refresh at the end, which also runs when titleView is null. A chapter start or a
     * book not yet ready hides the titles; otherwise the title shows when page turn is off, or
     * else the publisher line shows.
     */
    private void updateTitleVisibility() {
        do {
            if (null == titleView) {
                break;
            }
            if (ReadingProgress.getInstance().isOnChapterStart(ReaderActivity.getSettings())
                    || !readerHost.getReaderActivity().isBookReadyForDisplay()) {
                readerHost.getReaderActivity().runOnUiThread(() -> {
                    hideTitles();
                    // titleHidden changes only inside these UI-thread runnables.
                    titleHidden = true;
                });
                break;
            }

            if (!readerHost.getReaderActivity().isPageTurnEnabled()) {
                readerHost.getReaderActivity().runOnUiThread(() -> {
                    showTitleView();
                    titleHidden = false;
                });
            } else if (publisherView != null) {
                readerHost.getReaderActivity().runOnUiThread(() -> {
                    showPublisherView();
                    titleHidden = false;
                });
            }
        } while(false);

        updateBookmarkAsync();
    }

    private void hideTitles() {
        if (titleView != null) {
            titleView.setVisibility(View.INVISIBLE);
        }
        if (publisherView != null) {
            publisherView.setVisibility(View.INVISIBLE);
        }
    }

    private void handlePageSwitch() {
        Log.d("AddOnDescriptor", "onSwitchPage");

        hideOptionPanel();
    }

    /**
     * The publisher line is removed from layout when its text is empty and shown otherwise.
     */
    private void refreshPublisherView() {
        if (titleView != null && !readerHost.getReaderActivity().isPageTurnEnabled()) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (publisherView != null) {
            if (publisherView.getText().equals("")) {
                publisherView.setVisibility(View.GONE);
            } else {
                publisherView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A marked page calls updateBookmarkIconState and any other page calls updateBookmarkIcon; if
     * the check throws, both flags are false and neither is called.
     */
    private void updateBookmarkIcon() {
        boolean setMarked = false;
        boolean setUnmarked = false;
        try {
            if (isCurrentPageBookmarked()) {
                setMarked = true;
            } else if (!isCurrentPageBookmarked() || readerHost.getReaderActivity().isPureReadingView()) {
                setUnmarked = true;
            }
        } catch (Exception e) {
            Log.d("AddOnDescriptor", "updateBookmark", e);
            setUnmarked = false;
        }
        final ReaderActivity activity = readerHost.getReaderActivity();
        if (activity == null) {
            return;
        }
        if (setMarked) {
            activity.runOnUiThread(() -> activity.updateBookmarkIconState());
        } else if (setUnmarked) {
            activity.runOnUiThread(() -> activity.updateBookmarkIcon());
        }
    }

    /**
     * Codes 5, 6, 20 and 21 route here.
     */
    private void postPageSwitch() {
        readerHost.getReaderActivity().runOnUiThread(() -> handlePageSwitch());
    }

    private void updateInfoLayoutVisibility() {
        if (null != infoLayout) {
            if (readerHost.getReaderActivity().isPageTurnEnabled()) {
                infoLayout.setVisibility(View.GONE);
            } else {
                infoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void postPublisherRefresh() {
        if (titleHidden) {
            return;
        }
        readerHost.getReaderActivity().runOnUiThread(() -> refreshPublisherView());
    }

    private void refreshFooter() {
        postPublisherRefresh();
        updateInfoLayoutVisibility();
    }

    /**
     * True when the real screen height differs from the display metrics height, e.g. 1872 against
     * 1760; equal heights give false.
     */
    private boolean canHideNavigationBar() {
        int screenHeightNotExludeNavBarHeight = readerHost.getReaderActivity().getResources().getDisplayMetrics().heightPixels;
        int screenHeightExludeNavBarHeight = ReaderCommonUIUtils.getRealScreenHeight();

        if (DebugFlags.DEBUG) {
            Log.d("AddOnDescriptor", "canHideNavigationBar: realScreenHeight = " + screenHeightExludeNavBarHeight + ", heightPixels = " + screenHeightNotExludeNavBarHeight);
        }

        return (screenHeightExludeNavBarHeight - screenHeightNotExludeNavBarHeight) != 0;
    }

    /**
     * Pure reading is restored and the bookmark refreshed before event 0 goes to the host; the
     * panel is then hidden and the footer refreshed.
     */
    private void closePanel() {
        readerHost.getReaderActivity().restorePureReading();
        updateBookmarkAsync();
        readerHost.postEvent(0);
        hidePanels();
    }

}
