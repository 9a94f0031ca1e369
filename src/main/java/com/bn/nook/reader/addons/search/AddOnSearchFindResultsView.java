/*
 * A full-size panel that lists find-in-book results and, when a result is tapped, moves the single
 * search highlight to that result and tells the reader activity either to navigate to it or to
 * stay on the current page. On EPD devices the list does not scroll: a footer view pages it, and
 * that footer also receives the page-key events. On other devices a scroll listener hides the
 * search bar's keyboard instead. SearchResultState keeps the current highlight id between clicks,
 * so each click removes the previous highlight before adding a new one. The owning search bar must
 * be set through setSearchBar before any item click or reclickCurrentResult, because the click
 * path calls it without a null check.
 */
package com.bn.nook.reader.addons.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.util.ReaderUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;
import com.lorvoro.lib.epdcommon.view.EpdListView;
import com.lorvoro.usage.AnalyticsManager;

import reader.theme.DebugFlags;
import app.display.PageKeyListener;
import app.reader.ReadingProgress;
import app.resources3.IntegerResources;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;

public class AddOnSearchFindResultsView extends RelativeLayout implements PageKeyListener {
    private View findResultsView;
    private ListView listView;
    private EpdListFooterView footerView;
    private View layoutView;
    private ListAdapter adapter;
    /**
     * Page numbering starts at 1, and resetPaging sets it back to 1.
     */
    private int currentPage = 1;
    private int totalResults;
    private int totalPages;
    private int currentOffset = 0;

    /**
     * Survives across clicks so the next click can remove the highlight this one added; an index
     * of -1 means no highlight is held.
     */
    protected SearchResultState resultState;

    private ProgressBar progressBar;

    private AddOnSearchBar searchBar;

    /**
     * The index -1 is the "no highlight" marker, restored by clear(). The title field holds
     * whatever setResumeToken stores.
     */
    protected class SearchResultState {
        private int index = -1;
        private String location;
        private String position;
        private String title;

        public int getHighlightId() {
            return index;
        }

        /**
         * Returns the title field, which only setResumeToken writes.
         */
        public String getResumeToken() {
            return title;
        }

        public void clear() {
            index = -1;
            location = null;
            position = null;
            title = null;
        }

        public boolean hasHighlight() {
            // True for any index other than -1, including other negative values.
            return index != -1 ? true : false;
        }

        public void setHighlightId(int index) {
            this.index = index;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        /**
         * Sets index, location and position together but leaves the resume token untouched.
         */
        public void setCurrentResult(int index, String location, String position) {
            this.index = index;
            this.location = location;
            this.position = position;
        }

        public void setResumeToken(String title) {
            this.title = title;
        }
    }

    /**
     * Passes a null adapter, so the list has no adapter until setAdapter is called.
     */
    public AddOnSearchFindResultsView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    /**
     * The adapter field must be assigned before initViews, because initViews attaches it to the
     * list when it is non-null.
     */
    protected AddOnSearchFindResultsView(Context context, AttributeSet attrs, ListAdapter adapter) {
        super(context, attrs);
        this.adapter = adapter;
        resultState = new SearchResultState();
        initViews();
    }

    private void initViews() {

        // Inflating with this as the root attaches the layout as children of this view, so the
        // findViewById calls below find its widgets.
        layoutView = View.inflate(getContext(), LayoutRes2.find_result_layout, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        findResultsView = findViewById(ResourceIds.find_results);
        // Any touch on the results area hides the add-on overlay and consumes the event. The cast
        // assumes the context is a ReaderActivity.
        findResultsView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                ((ReaderActivity)getContext()).getAddOnManager().hide();
                return true;
            }
        });
        // EPD path: the footer drives paging of the EpdListView and scrolling is turned off. The
        // progress bar is looked up only here, so setProgressVisible does nothing on other
        // devices.
        if (EpdUtils.isEnabled()) {
            listView = (ListView)findViewById(ResourceIds.list);
            footerView = (EpdListFooterView)findViewById(ResourceIds.content_footer_view);
            ((EpdListView)listView).setFooterView(footerView);
            footerView.setPageInterface((EpdListView)listView);
            currentPage = 1;
            ((EpdListView)listView).setNoScroll(true);
            progressBar = (ProgressBar)findViewById(ResourceIds.search_progress);
        } else {
            listView = (ListView)findViewById(ResourceIds.list);
        }
        // With no adapter the list stays empty until setAdapter supplies one.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }

        // Divider height
        listView.setDividerHeight(1);

        // The scroll listener is added only off EPD, since the EPD list is set to no-scroll above.
        if (!EpdUtils.isEnabled()) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // When the user starts dragging the list, the keyboard is hidden, provided a
                    // search bar has been attached.
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        if (AddOnSearchFindResultsView.getSearchBar(AddOnSearchFindResultsView.this) != null) {
                            AddOnSearchFindResultsView.getSearchBar(AddOnSearchFindResultsView.this).setKeyBoardVisible(false);
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                    return;
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                if (DebugFlags.DEBUG) {
                    Log.d("AddOnSearchFindResultsView", "Item clicked at position = " + position);

                }
                // The overlay is dismissed even when the tap lands on the show-more row, which
                // then returns without changing the highlight or the page.
                ReaderActivity.fromView(AddOnSearchFindResultsView.this).dismissOverlay();
                if (AddOnSearchFindResultsView.getSearchBar(AddOnSearchFindResultsView.this).isShowMoreRow(position)) {
                    return;
                }

                // Update the selected position
                AddOnSearchFindResultsView.getSearchBar(AddOnSearchFindResultsView.this).setFindResultsIndex(position);

                // Every adapter item must be a SearchResultItem, or this cast throws.
                SearchResultItem item = (SearchResultItem)parent.getAdapter().getItem(position);
                resultState.setLocation(item.location);
                resultState.setPosition(item.position);
                if(DebugFlags.DEBUG){
                    Log.d("AddOnSearchFindResultsView", " [READER] Item clicked with search string = " +item.searchText+ "Item location string = " + item.location);
                }
                // Removes the previous highlight first, so this view keeps at most one search
                // highlight in the settings at a time.
                int curIdx = resultState.getHighlightId();
                if (curIdx != -1) {
                    ReaderActivity.getSettings().removeSearchHighlight(curIdx);
                }

                // Saves the id returned by the settings so the next click can remove this
                // highlight.
                int newIdx = ReaderActivity.getSettings().addSearchHighlight(item.location, item.position, AddOnSearchBar.highlightColor);
                resultState.setHighlightId(newIdx);

                // Converts the visible page's start and end positions and the result's position to
                // numbers, so the code can tell whether the result is already on screen.
                String mViewPos = ReaderActivity.getSettings().getPageStartPosition();
                double mViewPosInt = ReaderActivity.getSettings().positionToValue(mViewPos);
                String mViewEndPos = ReaderActivity.getSettings().getPageEndPosition();
                double mViewEndPosInt = ReaderActivity.getSettings().positionToValue(mViewEndPos);
                double resultPos = ReaderActivity.getSettings().positionToValue(item.position);
                // For PDF, any position that differs from the page end position (compare result
                // not 0) sets pending ids and sends message 9 with the location. An equal position
                // sends message 23 and restarts the UI timer.
                if (ReadingProgress.getInstance().isPdf()) {
                    int result = ReaderActivity.getSettings().comparePositions(item.position, mViewEndPos);
                    if (result != 0) {
                        ReaderUtils.setPendingIds(ReaderActivity.getSettings().getCurrentPageId(), ReaderActivity.getSettings().getPageIdAtOffset(-1));
                        ReaderActivity.fromView(AddOnSearchFindResultsView.this).sendHandlerMessage(9, 1, 0,
                                item.location);
                        AnalyticsManager.getInstance().contentConsumedData.incrementSearchCount();
                    } else {
                        ReaderActivity.fromView(AddOnSearchFindResultsView.this).sendHandlerMessage(23, 0, 0,
                                (Object)null);
                        ReaderActivity.fromView(AddOnSearchFindResultsView.this).startUiTimer();
                    }
                } else {
                    // Example: with the page spanning 10.0 to 12.5, a result at 13.0 is past the
                    // end, so message 9 is sent with the location and the search count goes up. A
                    // result at 11.0 sends message 23 instead.
                    if ((resultPos < mViewPosInt) || (resultPos > mViewEndPosInt)) {
                        ReaderActivity.fromView(AddOnSearchFindResultsView.this).sendHandlerMessage(9, 1, 0,
                                item.location);
                        AnalyticsManager.getInstance().contentConsumedData.incrementSearchCount();
                    } else {
                        ReaderActivity.fromView(AddOnSearchFindResultsView.this).sendHandlerMessage(23, 0, 0,
                                (Object)null);
                        ReaderActivity.fromView(AddOnSearchFindResultsView.this).startUiTimer();
                    }
                    // Only the non-PDF path sends message 42. Its first argument is the item's
                    // pageIndex plus one.
                    ReaderActivity activity = ReaderActivity.fromView(AddOnSearchFindResultsView.this);
                    if (activity != null) {
                        activity.sendHandlerMessage(42, item.pageIndex + 1,
                                1, null);
                    }
                }
                // Both PDF and non-PDF paths end by closing the results list and re-enabling and
                // refreshing both navigation buttons.
                AddOnSearchFindResultsView.getSearchBar(AddOnSearchFindResultsView.this).hideFindResults();
                AddOnSearchFindResultsView.getSearchBar(AddOnSearchFindResultsView.this).enableNextNav();
                AddOnSearchFindResultsView.getSearchBar(AddOnSearchFindResultsView.this).enablePrevNav();
                AddOnSearchFindResultsView.getSearchBar(AddOnSearchFindResultsView.this).refreshNavButtons();


                //we want the keyboard to hide when clicked on the search result
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        });
    }

    /**
     * Does nothing off EPD. Example: 23 results at 10 per page gives ceil(2.3) = 3 pages and a
     * real last index of 22. A count of zero or less only hides the footer and leaves the stored
     * totals as they were.
     */
    public void updatePagination(int totalResults) {
        if (!EpdUtils.isEnabled()) return;
        if (totalResults > 0) {
            this.totalResults = totalResults;
            footerView.setVisibility(View.VISIBLE);
            int perPageCount = getContext().getResources().getInteger(IntegerResources.find_in_book_list_count);
            totalPages = (int)Math.ceil(totalResults / (double)perPageCount);
            footerView.setTotalPages(totalPages);

            ((EpdListView)listView).setPerPageCount(perPageCount);
            ((EpdListView)listView).setRealLastIndex(totalResults - 1);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the paging counters only; the footer and list keep their current state.
     */
    public void resetPaging() {
        currentPage = 1;
        totalPages = 1;
        currentOffset = 0;
    }

    /**
     * Static accessor used by the anonymous listeners; it returns null until setSearchBar has run.
     */
    static AddOnSearchBar getSearchBar(AddOnSearchFindResultsView aView) {
        return aView.searchBar;
    }
    /**
     * Builds a fresh row view for the stored index and performs a click on it, which runs the
     * whole item-click flow again. The stored index must be valid for the current adapter.
     */
    protected void reclickCurrentResult() {
        listView.performItemClick(listView.getAdapter().getView(searchBar.getFindResultsIndex(), null, null), searchBar.getFindResultsIndex(), listView.getAdapter().getItemId(searchBar.getFindResultsIndex()));
    }

    public void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            if (visible) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the list's current height, which is 0 before the view has been laid out.
     */
    public int getListHight() {
        return listView.getHeight();
    }

    /**
     * The footer exists only on EPD, so page keys are ignored elsewhere.
     */
    @Override
    public void onNextPageKeyEvent(KeyEvent event) {
        if (footerView != null)
            footerView.onNextPageKeyEvent(event);
    }

    @Override
    public void onPreviousPageKeyEvent(KeyEvent event) {
        if (footerView != null)
            footerView.onPreviousPageKeyEvent(event);
    }

    /**
     * Ignores a null adapter and does not update the adapter field that the constructor stored.
     */
    protected void setAdapter(ListAdapter adapter) {
        if (listView != null && adapter != null) {
            listView.setAdapter(adapter);
        }
    }

    protected void setSearchBar(AddOnSearchBar searchBar) {
        this.searchBar = searchBar;
    }

    /**
     * Holds one result row. The location feeds the highlight and message 9, the position is
     * compared with the page bounds, and pageIndex plus one goes into message 42; searchText is
     * only logged.
     */
    protected static class SearchResultItem {

        String searchText;
        int pageIndex;
        String label;
        String location;
        String position;

        public SearchResultItem(String searchText, int pageIndex, String label, String location,String position){
            this.searchText = searchText;
            this.pageIndex = pageIndex;
            this.label = label;
            this.location = location;
            this.position = position;
        }

    }
}
