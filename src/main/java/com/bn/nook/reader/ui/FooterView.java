/*
 * A reader footer with a page scrubber (a SeekBar), a horizontal strip of page thumbnails, a
 * page-info line and a "go back to" button fed by a navigation history. Scrubber drags, thumbnail
 * taps and onPageChanged keep the scrubber progress and the strip position in step, using
 * zero-based positions. Page text is built on a BackgroundHandler queue or worker threads, then
 * set on the UI thread. onPageEvent pushes a location onto mHistory and its page label onto
 * mHisPN. The back button pops both. Label and animation changes wait in backLabel and
 * pendingAnimation until applyPendingState runs.
 */
package com.bn.nook.reader.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import reader.content.AnimationAdapter;
import reader.theme.BackgroundHandler;
import app.reader.listener.PageEventListener;
import app.reader.PageItem;
import app.reader.ReadingProgress;
import res.R;
import app.toc.SpreadItemDecoration;
import app.toc.TocRecyclerAdapter;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.lib.ui.scrubber.CenterLinearLayoutManager;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.widget.CustomLinearLayoutManager;
import com.lorvoro.lib.epdcommon.EpdUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class FooterView extends FrameLayout implements View.OnClickListener, PageEventListener, View.OnTouchListener, TocRecyclerAdapter.TocListener {
    /**
     * Fade-in for the back button: it is enabled when the fade starts and made visible when it
     * ends.
     */
    private AlphaAnimation action;
    /**
     * Fade-out for the back button: it is disabled when the fade starts and hidden when it ends.
     */
    private AlphaAnimation action2;
    // Animation to run on the back button the next time the pending state is applied
    private Animation pendingAnimation;
    /**
     * Page labels waiting for restoreHistory, kept by index with arrHistory.
     */
    private ArrayList<String> arrHisPN = new ArrayList();
    /**
     * Locations waiting for restoreHistory, added in order by setHistory.
     */
    private ArrayList<String> arrHistory = new ArrayList();
    /**
     * Label that applyPendingState shows on the back button once, then clears to null.
     */
    private String backLabel;
    private TextView backto;
    private CenterLinearLayoutManager cm;
    private SpreadItemDecoration decoration;
    private RecyclerView list;
    private BackgroundHandler mBackgroundQueue;
    private TocRecyclerAdapter mDrPages;
    /**
     * Page labels for the back button, pushed beside mHistory so the two stacks normally have the
     * same depth.
     */
    private Stack<String> mHisPN;
    /**
     * Locations the back button returns to, with the most recent on top.
     */
    private Stack<String> mHistory;
    private TextView mPageCount;
    private TextView mPageInfo;
    private SeekBar mScrubber;
    /**
     * Book name that the next PDF onPageEvent uses once as its label instead of the page label,
     * then clears.
     */
    private String tempKey;

    public FooterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void initViews() {
        this.mBackgroundQueue = new BackgroundHandler("FooterView");
        this.mHistory = new Stack<>();
        this.mHisPN = new Stack<>();
        this.mPageInfo = (TextView) findViewById(R.id.page_info);

        // Returning true consumes every touch on the seek area's parent, so it does not reach the
        // views behind the footer.
        findViewById(R.id.seek_parent_portrait).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                return FooterView.consumeTouch(view, motionEvent);
            }
        });
        this.mPageCount = (TextView) findViewById(R.id.bottom_scrubber_page_count);
        SeekBar seekBar = (SeekBar) findViewById(R.id.scrubber_progress);
        this.mScrubber = seekBar;
        seekBar.setProgress(0);
        this.mScrubber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Runs on a worker thread so the location before the drag is recorded as a history
            // entry.
            private void pushCurrentLocation() {
                FooterView.this.onPageEvent(ReaderActivity.getSettings().getCurrentLocation(), -1);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar2, int progress, boolean fromuser) {
                // Only user drags move the thumbnail strip and show the "page x of y" overlay, so
                // calls to setProgress from code do not echo back.
                if (fromuser) {
                    FooterView.this.list.scrollToPosition(progress);
                    FooterView.this.setPageCountText(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar2) {
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        pushCurrentLocation();
                    }
                }).start();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar2) {
                // Sends the chosen position to the activity, refreshes the page info and hides the
                // drag overlay.
                int newpg = FooterView.this.mScrubber.getProgress();
                // Progress is zero-based here, as the page info expects.
                ReaderActivity activity = ReaderActivity.fromView(FooterView.this);
                if (activity != null) {
                    activity.sendHandlerMessage(14, newpg, 0, null);
                }
                FooterView.this.schedulePageInfo(newpg);
                FooterView.this.mPageCount.setVisibility(View.GONE);
            }
        });
        this.cm = new CenterLinearLayoutManager(getContext(), 0, isRtl());
        this.decoration = new SpreadItemDecoration(isRtl());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        this.list = recyclerView;
        recyclerView.setLayoutManager(this.cm);
        this.list.addItemDecoration(this.decoration);
        this.list.setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.back_button);
        this.backto = textView;
        textView.setOnClickListener(this);
        // mHistory was created just above, so here the button always starts disabled and
        // invisible.
        if (this.mHistory.size() > 0) {
            this.backto.setEnabled(true);
            this.backto.setVisibility(View.VISIBLE);
        } else {
            this.backto.setEnabled(false);
            this.backto.setVisibility(View.INVISIBLE);
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        this.action = alphaAnimation;
        alphaAnimation.setDuration(getResources().getInteger(R.integer.backto_animation_duration));
        this.action.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                FooterView.this.backto.setEnabled(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FooterView.this.backto.setVisibility(View.VISIBLE);
            }
        });
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
        this.action2 = alphaAnimation2;
        alphaAnimation2.setDuration(getResources().getInteger(R.integer.backto_animation_duration));
        this.action2.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                FooterView.this.backto.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FooterView.this.backto.setVisibility(View.INVISIBLE);
            }
        });
        setOnClickListener(this);
        setOnTouchListener(this);
    }

    /**
     * Used by the seek parent's touch listener and always consumes the event.
     */
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    private boolean isBookOpen() {
        ReaderActivity activity = ReaderActivity.fromView(this);
        return activity != null && activity.isBookOpen();
    }

    /**
     * Page info is built on the background queue and skipped with a log entry while no book is
     * open.
     */
    private void schedulePageInfo(int page) {
        if (isBookOpen()) {
            this.mBackgroundQueue.post(this.mBackgroundQueue.obtainMessageWith(0, new BackgroundHandler.Task() {
                @Override
                public final void run() {
                    FooterView.this.showPageInfo(page);
                }
            }));
        } else {
            Log.i("FooterView", "updatePageInfo: Book is closed.");
        }
    }

    /**
     * Runs on the background queue, builds the text, then posts it to the UI thread. If the total
     * count is 0, the reader's current page stands in for it. For a non-PDF, non-DRP book at
     * position 4 with 200 pages, the text is "4", then the "of" string, then "200". A PDF uses the
     * pdf_page_info format with the page title, position + 1 and the total. A DRP book shows the
     * shared reader's current index.
     */
    private void showPageInfo(final int position) {
        Activity pageActivity = ReaderActivity.fromView(this);
        if (pageActivity == null || pageActivity.isFinishing()) {
            return;
        }
        int totalPageCount = ReadingProgress.getInstance().getTotalPageCount();
        if (totalPageCount == 0) {
            totalPageCount = ReaderActivity.getSettings().getCurrentPage();
        }
        final String pageInfo = ReadingProgress.getInstance().isPdf() ? String.format(getContext().getString(R.string.pdf_page_info), getPageTitle(position), Integer.valueOf(position + 1), Integer.valueOf(totalPageCount)) : ReadingProgress.getInstance().isDrp() ? String.valueOf(ReaderActivity.getSharedReader().getCurrentIndex()) : String.valueOf(position) + getContext().getResources().getString(R.string.of) + totalPageCount;
        pageActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                FooterView.this.setViewPageInfo(pageInfo);
            }
        });
    }

    private void setViewPageInfo(String details) {
        this.mPageInfo.setText(details);
    }

    /** The footer shows the reader's current page again, as after the scrubber moved. */
    public void refresh() {
        Integer page = ReadingProgress.getInstance().getCurrentPage();
        if (page != null) {
            onPageChanged(page);
        }
    }

    /**
     * pgnum is one-based. It becomes the zero-based position, with 0 kept as 0, so pages 1 and 0
     * both map to position 0. The description text is built off-thread. Pending back-button state
     * is applied first.
     */
    public void onPageChanged(int pgnum) {
        if (!isBookOpen()) {
            Log.i("FooterView", "onPage: Book is closed.");
            return;
        }
        final int page = pgnum;
        this.mBackgroundQueue.post(this.mBackgroundQueue.obtainMessageWith(0, new BackgroundHandler.Task() {
            @Override
            public final void run() {
                FooterView.this.updatePageText(page);
            }
        }));
        applyPendingState();
        if (pgnum != 0) {
            pgnum--;
        }
        final int position = pgnum;
        // The strip jumps when the target is more than 15 items from the middle of the visible
        // items, and scrolls smoothly otherwise. Example: first visible 10 and 6 children give a
        // middle of 13. Target 40 gives 27, so the strip jumps. Target 20 gives 7, so it scrolls
        // smoothly.
        this.list.post(new Runnable() {
            @Override
            public void run() {
                FooterView.this.mScrubber.setProgress(position);
                CustomLinearLayoutManager manager = (CustomLinearLayoutManager) FooterView.this.list.getLayoutManager();
                int half = manager.findFirstVisibleItemPosition() + (manager.getChildCount() / 2);
                int diff = Math.abs(position - half);
                if (diff > 15) {
                    FooterView.this.list.scrollToPosition(position);
                } else {
                    FooterView.this.list.smoothScrollToPosition(position);
                }
            }
        });
        schedulePageInfo(position);
    }

    /**
     * For a PDF, the accessibility text uses the label of page pgnum - 1. For other books it uses
     * the number itself.
     */
    private void updatePageText(int pgnum) {
        final Activity pageActivity = ReaderActivity.fromView(this);
        if (pageActivity == null || pageActivity.isFinishing()) {
            return;
        }
        final String pageText = ReadingProgress.getInstance().isPdf() ? ReaderActivity.getSettings().getPageLabel(pgnum - 1) : String.valueOf(pgnum);
        pageActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                FooterView.this.setScrubberDescription(pageText);
            }
        });
    }

    private void setScrubberDescription(String text) {
        this.mScrubber.setContentDescription(getContext().getString(R.string.page_num_prefix) + text);
    }

    /**
     * Needs setPageList to have run first, because the item count comes from mDrPages.
     */
    public void setPageCountText(int progress) {
        int itemCount = this.mDrPages.getItemCount();
        this.mPageCount.setText(String.format(getContext().getString(R.string.page_of), Integer.valueOf(progress), Integer.valueOf(itemCount)));
        this.mPageCount.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isRtl() {
        return false;
    }

    /**
     * Any pgnum of 0 or below gives the cover string. An open PDF gives its page label. Otherwise
     * the result is one-based, so 4 gives "5".
     */
    @Override
    public String getPageTitle(int pgnum) {
        if (pgnum <= 0) {
            return getContext().getResources().getString(R.string.cover);
        }
        if (ReadingProgress.getInstance().isPdf() && isBookOpen()) {
            return ReaderActivity.getSettings().getPageLabel(pgnum);
        }
        return String.valueOf(pgnum + 1);
    }

    @Override
    public void onPageClick(final int position) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                FooterView.this.notifyReaderPage(position);
            }
        }).start();
        this.list.scrollToPosition(position);
        this.mScrubber.setProgress(position);
        ((ReaderActivity) getContext()).getAddOnManager().dismiss(7);
    }

    @Override
    public boolean isSpreadEnabled() {
        // Two-page spreads need two-page mode, a PDF and landscape orientation (Configuration
        // orientation 2).
        return ReadingProgress.getInstance().isTwoPageMode() && ReadingProgress.getInstance().isPdf() && ReaderApplication.getContext().getResources().getConfiguration().orientation == 2;
    }

    /**
     * Appends to any entries still waiting instead of replacing them. restoreHistory consumes
     * them.
     */
    public void setHistory(ArrayList<String> stringList) {
        if (this.arrHistory == null) {
            this.arrHistory = new ArrayList<>();
        }
        for (int i10 = 0; i10 <= stringList.size() - 1; i10++) {
            this.arrHistory.add(stringList.get(i10));
        }
    }

    public void setPageNumberHistory(ArrayList<String> pgnums) {
        if (this.arrHisPN == null) {
            this.arrHisPN = new ArrayList<>();
        }
        for (int i10 = 0; i10 <= pgnums.size() - 1; i10++) {
            this.arrHisPN.add(pgnums.get(i10));
        }
    }

    // Moves the history set through setHistory/setPageNumberHistory onto the back stacks
    public void restoreHistory() {
        // Runs only if both lists hold entries. They are paired by index, so arrHisPN must be at
        // least as long as arrHistory. Pushing in list order leaves the last element on top, and
        // the back label comes from that top page label. The waiting lists are then emptied. The
        // label is applied on a later UI frame unless EPD is enabled and the book is DRP.
        if (this.arrHistory != null && !this.arrHistory.isEmpty() && this.arrHisPN != null && !this.arrHisPN.isEmpty()) {
            for (int i10 = 0; i10 <= this.arrHistory.size() - 1; i10++) {
                this.mHistory.push(this.arrHistory.get(i10));
                this.mHisPN.push(this.arrHisPN.get(i10));
            }
            this.backLabel = String.format(getContext().getString(R.string.go_back_to_page_lable), this.mHisPN.peek());
            this.arrHistory.clear();
            this.arrHisPN.clear();
            if (!EpdUtils.isEnabled() || !ReadingProgress.getInstance().isDrp()) {
                post(new Runnable() {
                    @Override
                    public final void run() {
                        FooterView.this.applyPendingState();
                    }
                });
            }
        }
    }

    @Override
    public void setThumbWidth(int width) {
        if (this.list != null) {
            if (this.cm != null) {
                this.cm.setCenterWidth(width);
            }
            if (this.decoration != null) {
                this.decoration.setItemWidth(width);
            }
            this.list.post(new Runnable() {
                @Override
                public final void run() {
                    FooterView.this.notifyAdapterChanged();
                }
            });
        }
    }

    private void notifyAdapterChanged() {
        RecyclerView.Adapter adapter = this.list.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties both stacks and fades the back button out. This also drops any label that was not
     * yet shown.
     */
    public void clearHistory() {
        this.mHistory.clear();
        this.mHisPN.clear();
        this.backLabel = null;
        this.backto.startAnimation(this.action2);
    }

    @Override
    @SuppressLint({"StringFormatInvalid"})
    @WorkerThread
    public synchronized void onPageEvent(String id, int position) {
        String pn;
        if (this.mHistory != null) {
            this.mHistory.push(id);
        }
        String ch = null;
        if (!ReadingProgress.getInstance().isPdf()) {
            String tpn = String.format(getContext().getString(R.string.go_back_to_page_lable), Integer.valueOf(this.mScrubber.getProgress() + 1));
            pn = Integer.toString(this.mScrubber.getProgress() + 1);
            post(new Runnable() {
                @Override
                public final void run() {
                    FooterView.this.setBackLabel(tpn);
                }
            });
        } else {
            // If the label for -1 is null, the label at the scrubber's zero-based page is used.
            String title = ReaderActivity.getSettings().getPageLabel(-1);
            if (title == null) {
                title = ReaderActivity.getSettings().getPageLabel(this.mScrubber.getProgress());
            }
            if (this.tempKey != null) {
                ch = this.tempKey;
                this.tempKey = null;
            }
            if (ch != null) {
                title = ch;
            }
            this.backLabel = String.format(getContext().getString(R.string.go_back_to_page_lable), title);
            pn = title;
        }
        this.mHisPN.push(pn);
        if (this.backto != null && !this.backto.isEnabled()) {
            this.pendingAnimation = this.action;
        }
    }

    private void setBackLabel(String lbl) {
        this.backto.setText(lbl);
        this.backto.setContentDescription(lbl);
    }

    /**
     * Drains mHistory while copying it, so a second call returns an empty list. Reversing gives
     * the bottom-to-top order that setHistory takes back: a stack of a, b, c with c on top gives
     * [a, b, c].
     */
    public ArrayList<String> getHistory() {
        ArrayList<String> arrayList = new ArrayList<>();
        while (!this.mHistory.isEmpty()) {
            arrayList.add(this.mHistory.pop());
        }
        Collections.reverse(arrayList);
        return arrayList;
    }

    /**
     * Drains mHisPN in the same way as getHistory, keeping the two lists paired by index.
     */
    public ArrayList<String> getPageNumberHistory() {
        ArrayList<String> arrayList = new ArrayList<>();
        while (!this.mHisPN.isEmpty()) {
            arrayList.add(this.mHisPN.pop());
        }
        Collections.reverse(arrayList);
        return arrayList;
    }

    @Override
    public synchronized void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            // When the stacks have the same depth, the label on top belongs to the entry about to
            // be popped. It is dropped so that peek then shows the label of the next location
            // back.
            if (this.mHistory.size() == this.mHisPN.size() && this.mHisPN.size() > 0) {
                this.mHisPN.pop();
            }
            if (this.mHistory.size() > 0) {
                String book_id = this.mHistory.pop();
                String pn = this.mHisPN.size() > 0 ? this.mHisPN.peek() : null;
                ReaderActivity.fromView(this).sendHandlerMessage(9, 1, 0, book_id);
                this.backto.setText(String.format(getContext().getResources().getString(R.string.go_back_to_page_lable), TextUtils.isEmpty(pn) ? " " : pn));
                // Popping the last entry disables the button now and queues the fade-out for the
                // next applyPendingState.
                if (this.mHistory.size() == 0) {
                    this.backto.setEnabled(false);
                    this.pendingAnimation = this.action2;
                    return;
                }
                return;
            }
            // Clicking with an empty history hides the button through clearHistory.
            clearHistory();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * A waiting backLabel takes priority. Otherwise a pending book id from ReaderUtils is recorded
     * as a history event on a worker thread, with its book name set as tempKey. The pending ids
     * are then cleared so the id is recorded only once. Any queued animation runs after either
     * branch.
     */
    private synchronized void applyPendingState() {
        if (this.backLabel != null) {
            this.backto.setText(this.backLabel);
            this.backto.setContentDescription(this.backLabel);
            this.backto.setVisibility(View.VISIBLE);
            this.backto.setEnabled(true);
            this.backLabel = null;
        } else {
            String book_id = ReaderUtils.getPendingBookId();
            if (book_id != null) {
                if (this.mHistory == null && this.mHisPN == null) {
                    this.mHistory = new Stack<>();
                    this.mHisPN = new Stack<>();
                }
                this.tempKey = ReaderUtils.getPendingBookName();
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        FooterView.this.onPageEvent(book_id, -1);
                    }
                }).start();
                ReaderUtils.setPendingIds(null, null);
            }
        }
        if (this.pendingAnimation != null) {
            this.backto.startAnimation(this.pendingAnimation);
            this.pendingAnimation = null;
        }
    }

    /**
     * Can be called off the UI thread. The view updates are moved onto it.
     */
    public void scrollToPage(final int to) {
        ReaderActivity.fromView(this).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                FooterView.this.seekToPage(to);
            }
        });
    }

    /**
     * The same conversion as onPageChanged: one-based, with 0 kept as 0.
     */
    private void seekToPage(int pgnum) {
        int prm = pgnum;
        if (prm != 0) {
            prm--;
        }
        this.list.scrollToPosition(prm);
        this.mScrubber.setProgress(prm);
        schedulePageInfo(prm);
    }

    /**
     * Runs on a worker thread. The current location goes into history before the activity is told
     * to move to pgnum.
     */
    private void notifyReaderPage(int pgnum) {
        onPageEvent(ReaderActivity.getSettings().getCurrentLocation(), -1);
        ReaderActivity.fromView(this).sendHandlerMessage(14, pgnum, 0, null);
        schedulePageInfo(pgnum);
    }

    /**
     * The adapter is created only on the first call. Later calls reuse it with its first list but
     * still set the scrubber maximum from the new list, so 120 pages give progress 0 to 119.
     */
    public void setPageList(List<PageItem> spList) {
        if (this.mDrPages == null) {
            this.mDrPages = new TocRecyclerAdapter(getContext(), spList, this);
        }
        this.list.setAdapter(this.mDrPages);
        this.mScrubber.setMax(spList.size() - 1);
        Integer currentPage = ReadingProgress.getInstance().getCurrentPage();
        if (currentPage != null) {
            schedulePageInfo(currentPage.intValue());
        }
    }

    /**
     * Only PDF books re-bind the thumbnails, and the update always runs on the UI thread.
     */
    public void refreshRecyclerIfPdf() {
        if (ReadingProgress.getInstance().isPdf()) {
            ReaderActivity.fromView(this).runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    FooterView.this.refreshAdapter();
                }
            });
        }
    }

    private void refreshAdapter() {
        RecyclerView recyclerView = this.list;
        if (recyclerView != null) {
            TocRecyclerAdapter adapter = (TocRecyclerAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
