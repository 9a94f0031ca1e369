/*
 * Implements the reader's in-book search bar: a query field with clear, previous, next and close
 * controls above a results list that FindResultsAdapter fills. Typing (outside e-ink mode) or
 * pressing Enter calls performSearch, which starts a FindTask on the application executor. The
 * task calls the settings' findText in the background and posts the block it gets back to the UI
 * thread, where the rows are added with one empty placeholder row kept last. Later tasks load more
 * blocks or step a highlight through the matches, moving findResultsIndex. The tasks and the view
 * share searchState, cancelRequested, showMoreButton and the results view's resultState, which
 * holds the highlight id, the current match and the resume token.
 */
package com.bn.nook.reader.addons.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.widget.Toast;
import androidx.annotation.NonNull;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.reader.util.ReaderHelper;
import com.bn.nook.util.DeviceUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.view.SafeToast;

import app.gesture.AccessibilityManager2;

import app.resources3.BackgroundIds;
import app.resources3.DrawableIds;
import app.resources3.IntegerResources;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;
import app.resources3.StringResources2;

import java.util.List;

import reader.content.AnimationAdapter;
import reader.speech.SpeechAddOn;
import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;

import app.input.ViewUtils;
import app.reader.ReadingProgress;

/**
 * A RelativeLayout that inflates the search bar layout into itself and acts as the click listener
 * for the close, previous and next buttons; onClick tells them apart by view id.
 */
public class AddOnSearchBar extends RelativeLayout implements View.OnClickListener {

    // Search highlight color; grey on e-ink displays
    public static final int highlightColor = EpdUtils.isEnabled() ? 0xa0a0a0 : 0xFFEB2A;
        private static double unsetValue = -1.0D;

            private static int cacheLimit = 50;

            /**
             * The query input. getSearchText trims its text before each search, so a query of only
             * spaces counts as empty.
             */
            protected EditText searchField;

            /**
             * Clear control. In e-ink mode it is enabled or disabled; otherwise it is shown or set
             * to GONE. The choice depends on whether the field holds text and whether progress is
             * showing.
             */
            protected ImageButton clearButton;
            private Drawable closeIcon;
        private View closeButton;
        private View prevButton;
        private View nextButton;

        /**
         * The latest CancelSearchTask. A new one cancels the one stored here before it starts, so
         * only one is tracked at a time.
         */
        private CancelSearchTask mCancelTask;
            private AddOnSearchFindResultsView resultsView;
            /**
             * Backs the results list. Its last row is an empty placeholder item with all fields
             * null or 0, which getItemViewType turns into the "more" row or the match-count row.
             */
            private FindResultsAdapter resultsAdapter;

            /**
             * Fades from opaque to transparent. Its listener sets the results view to GONE when
             * the animation ends, so hideFindResults leaves no invisible list taking touches.
             */
            protected AlphaAnimation fadeOut;

            /**
             * Adapter position of the match that is highlighted now; -1 means no match is
             * selected. fetchNextResult adds one and fetchPreviousResult subtracts one, in each
             * case only after the new highlight is placed.
             */
            private int findResultsIndex = -1;
        /**
         * Desired enabled state of the next button. It reaches the button only through
         * refreshNavButtons.
         */
        private boolean nextEnabled = true;
        /**
         * Desired enabled state of the previous button, applied the same way as nextEnabled.
         */
        private boolean prevEnabled = true;
        /**
         * True while more matches may exist. It turns false when a block returns fewer than 15
         * matches or none, and the last row then shows the match count instead of "more".
         */
        private boolean showMoreButton = true;
        /**
         * When set, the next FindTask that finishes or is cancelled clears it and does not start
         * the activity's UI timer.
         */
        private boolean pendingFinish;
            private double[] scoreBuffer;
        /**
         * Set by cancelFetch and by CancelSearchTask.onPreExecute, and cleared by
         * FindTask.onPreExecute. While it is true, postResults drops a fetched block instead of
         * adding it.
         */
        private boolean cancelRequested;
        /**
         * The latest FindTask. The previous and next buttons start a new one only after this one
         * reports FINISHED.
         */
        private FindTask searchTask;
        /**
         * 0 means idle, 1 means a FindTask has started (set in its onPreExecute), and 2 means a
         * CancelSearchTask has started. fetchBlock posts nothing in state 2, and cancelSearch
         * returns early in state 0.
         */
        protected int searchState;
        /**
         * True from updateProgressState until finishProgressState. While it is set, text edits
         * leave the clear button alone.
         */
        private boolean progressShown;
        private ProgressBar searchProgress;
        /**
         * moreProgress and moreButton are taken from the "more" row when the adapter binds it, so
         * both stay null until that row has been shown once.
         */
        private ProgressBar moreProgress;
        private TextView moreButton;
        /**
         * Records whether setKeyBoardVisible last asked for the keyboard.
         */
        private boolean keyboardVisible;
    /**
     * Set each time the adapter binds the match-count row.
     */
    private TextView matchFoundText;

    /**
     * Builds the whole view tree at once. The context must be an Activity, because initViews casts
     * it to one to get the layout inflater.
     */
    protected AddOnSearchBar(Context context)
    {
        super(context);
        initViews();
        this.scoreBuffer = new double[8];
    }

    /**
     * Appends one fetched block. The old placeholder is removed first and a new one is appended at
     * the end, so exactly one placeholder stays last. Entries with a null snippet are skipped, so
     * the list may grow by fewer than count rows. For example, count 3 with snippets {"a", null,
     * "b"} adds two result rows and then the placeholder.
     */
    private void addFindResults(int count, String[] snippets, int[] pageIndexes, String[] chapterTitles, String[] locations, String[] positions)
    {
        removePlaceholderItem();
        // Sizes the list and makes it visible before any rows are added.
        layoutFindResults();
        for (int i = 0; i < count; i++) {
            String snippet = snippets[i];
            String label = null;
            String trimmedSnippet;
            if (snippet != null) {
                trimmedSnippet = snippet.trim();
            } else {
                trimmedSnippet = null;
            }
            if (trimmedSnippet != null) {
                // Line breaks inside the snippet become spaces, so the row shows it as one run of
                // text.
                String searchText = trimmedSnippet.replaceAll("\n", " ");
                String chapterTitle = chapterTitles[i];
                if (chapterTitle != null) {
                    label = chapterTitle.trim();
                }
                // The label is the trimmed chapter title, or null when there is none. The row then
                // shows only the page number.
                AddOnSearchFindResultsView.SearchResultItem resultItem = new AddOnSearchFindResultsView.SearchResultItem(searchText, pageIndexes[i], label, locations[i], positions[i]);
                if (this.resultsAdapter != null)
                    this.resultsAdapter.add(resultItem);
            }
        }
        // empty placeholder row at the end of the list
        AddOnSearchFindResultsView.SearchResultItem placeholderItem = new AddOnSearchFindResultsView.SearchResultItem(null, 0, null, null, null);
        // The placeholder goes back on even when every entry was skipped, so the list still ends
        // in a special row.
        this.resultsAdapter.add(placeholderItem);
        // The count passed for paging includes the placeholder row.
        if (this.resultsView != null)
            this.resultsView.updatePagination(this.resultsAdapter.getCount());
    }

    /**
     * Adds one result, used by fetchNextResult when the next match lies beyond the loaded rows. It
     * swaps the placeholder in the same way, so the new match sits just before it.
     */
    private void addFindResult(String searchText, int pageIndex, String label, String location, String position)
    {
        removePlaceholderItem();

        AddOnSearchFindResultsView.SearchResultItem resultItem = new AddOnSearchFindResultsView.SearchResultItem(searchText, pageIndex, label, location, position);
        this.resultsAdapter.add(resultItem);
        AddOnSearchFindResultsView.SearchResultItem placeholderItem = new AddOnSearchFindResultsView.SearchResultItem(null, 0, null, null, null);
        this.resultsAdapter.add(placeholderItem);
        // When the adapter is non-empty, paging is refreshed with the row count, which includes
        // the placeholder.
        if ((this.resultsView != null) && (this.resultsAdapter.getCount() > 0))
            this.resultsView.updatePagination(this.resultsAdapter.getCount());
    }

    /**
     * Removes the current match highlight from the book and sends handler message 23 to the
     * activity. It then clears the result state, resets the index to -1 and sets both navigation
     * flags back to enabled. The buttons change only at the next refreshNavButtons.
     */
    private void clearFindState() {
        if (this.resultsView.resultState.hasHighlight()) {
            ReaderActivity.getSettings().removeHighlight(this.resultsView.resultState.getHighlightId());
            ReaderActivity.fromView(this).sendHandlerMessage(23, 0, 0, null);
        }
        this.resultsView.resultState.clear();
        this.findResultsIndex = -1;
        enablePrevNav();
        enableNextNav();
    }

    /**
     * The listener is removed at once, so taps stop having an effect. The disabled look (enabled
     * false, 40% alpha) goes through runOnUiThread, which runs it straight away when already on
     * the UI thread.
     */
    private void disableNextButton() {
        this.nextButton.setOnClickListener(null);
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                ((ImageView) AddOnSearchBar.this.nextButton).setEnabled(false);
                AddOnSearchBar.this.nextButton.setAlpha(0.4F);
            }
        });
    }

    /**
     * Records the flag only; the button follows at the next refreshNavButtons.
     */
    private void disableNextNav() {
        this.nextEnabled = false;
    }

    /**
     * Greys out both arrows and detaches their listeners, as showNavButtons needs.
     */
    private void disableNavButtons() {
        disableNextButton();
        disablePrevButton();
    }

    /**
     * Counterpart of disableNextButton for the previous arrow.
     */
    private void disablePrevButton() {
        this.prevButton.setOnClickListener(null);
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                ((ImageView) AddOnSearchBar.this.prevButton).setEnabled(false);
                AddOnSearchBar.this.prevButton.setAlpha(0.4F);
            }
        });
    }


    /**
     * Records the flag only, like disableNextNav.
     */
    private void disablePrevNav() {
        this.prevEnabled = false;
    }

    /**
     * Puts this view back as the listener and restores full opacity and the enabled state.
     */
    private void enableNextButton() {
        this.nextButton.setOnClickListener(this);
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                ((ImageView) AddOnSearchBar.this.nextButton).setEnabled(true);
                AddOnSearchBar.this.nextButton.setAlpha(1.0F);
            }
        });
    }

    /**
     * Counterpart of enableNextButton for the previous arrow.
     */
    private void enablePrevButton() {
        this.prevButton.setOnClickListener(this);
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                ((ImageView) AddOnSearchBar.this.prevButton).setEnabled(true);
                AddOnSearchBar.this.prevButton.setAlpha(1.0F);
            }
        });
    }

    /**
     * Acts only when setKeyBoardVisible recorded the keyboard as shown. It hides the keyboard and
     * schedules a relayout after 400 ms in portrait or 450 ms in landscape, the same delays the
     * other relayout calls use.
     */
    private void hideKeyboardAndRelayout() {
        if (isKeyboardVisible()) {
            setKeyBoardVisible(false);
            if (ReaderActivity.fromView(this).isPortrait())
                requestLayoutDelayed(0, 400L);
            else
                requestLayoutDelayed(0, 450L);
        }
    }

    /**
     * Inflates search_bar into this view with attachToRoot true, finds the children and wires the
     * listeners. Order matters here. The clear button is measured before its width becomes the
     * field's right padding, and the adapter is created before resultsView receives it.
     */
    private void initViews() {

        ((Activity)getContext()).getLayoutInflater().inflate(LayoutRes2.search_bar,this,true);

        this.searchState = 0;
        this.findResultsIndex = -1;
        // Wrap-content size; layoutFindResults later sets the list's own height.
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        this.searchField = (EditText)this.findViewById(ResourceIds.search_field);
        if (EpdUtils.isEnabled())
        {
            // In e-ink mode the field's background drawable is removed.
            this.searchField.setBackground(null);
        }
        this.keyboardVisible = false;

        this.clearButton = ((ImageButton)this.findViewById(ResourceIds.clear_btn));

        // A spec of 0 is UNSPECIFIED with size 0, so the button reports its natural width before
        // the first layout pass.
        this.clearButton.measure(0,  0);

        // Clearing removes the highlight, sending message 23 only outside e-ink mode. It then
        // cancels the search and empties the field. Outside e-ink mode that setText runs
        // onTextChanged, which calls performSearch with an empty query; that shows the enter-text
        // toast and starts a CancelSearchTask.
        this.clearButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (AddOnSearchBar.this.resultsView.resultState.hasHighlight())
                {
                    ReaderActivity.getSettings().removeHighlight(AddOnSearchBar.this.resultsView.resultState.getHighlightId());
                    if (!EpdUtils.isEnabled()){
                        ReaderActivity.fromView(AddOnSearchBar.this).sendHandlerMessage(23, 0, 0, null);}
                }
                AddOnSearchBar.this.resultsView.resultState.clear();
                AddOnSearchBar.this.cancelSearch();
                AddOnSearchBar.this.searchField.setText("");
                AddOnSearchBar.this.hideNavButtons();
                // The list is emptied but kept laid out and visible, and paging is reset to 0
                // rows.
                AddOnSearchBar.this.resultsAdapter.clear();
                AddOnSearchBar.this.resultsView.updatePagination(AddOnSearchBar.this.resultsAdapter.getCount());
                AddOnSearchBar.this.layoutFindResults();
                if (EpdUtils.isEnabled())
                {
                    v.setEnabled(false);
                }
                else
                {
                    v.setVisibility(View.GONE);
                }
                // The adapter is cleared a second time here, and focus goes back to the field so
                // the user can type a new query.
                if (AddOnSearchBar.this.resultsAdapter != null)
                {
                    AddOnSearchBar.this.resultsAdapter.clear();
                    AddOnSearchBar.this.searchField.requestFocus();
                }
            }
        });
        // The right padding equals the clear button's width, so the text does not run under the
        // button drawn over the field's end.
        this.searchField.setPadding(this.searchField.getPaddingLeft(), this.searchField.getPaddingTop(), this.clearButton.getMeasuredWidth(), this.searchField.getPaddingBottom());

        this.searchProgress = ((ProgressBar)findViewById(ResourceIds.search_progress));
        this.closeIcon = getContext().getResources().getDrawable(DrawableIds.find_button_search_text_close);

        // The text view id is -1 because getView is overridden, so ArrayAdapter's own text binding
        // is never used.
        this.resultsAdapter = new FindResultsAdapter(getContext(), LayoutRes2.find_result_listitem, -1);

        this.resultsView = ((AddOnSearchFindResultsView)this.findViewById(ResourceIds.find_result_view));

        this.resultsView.setAdapter(this.resultsAdapter);

        // Gives the results view a reference back to this bar.
        resultsView.setSearchBar(this);

        this.searchField.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            // While a search shows progress, updateProgressState and finishProgressState own the
            // clear button, so it is left alone here. Outside e-ink mode every edit calls
            // performSearch, so each keystroke cancels the previous task and starts a new
            // first-block fetch. In e-ink mode only Enter starts a search.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!progressShown)
                {
                    if (!TextUtils.isEmpty(s.toString()))
                    {

                        if (EpdUtils.isEnabled())
                        {
                            clearButton.setEnabled(true);
                        }
                        else
                        {
                            clearButton.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (EpdUtils.isEnabled())
                        {
                            clearButton.setEnabled(false);
                        }
                        else
                        {
                            clearButton.setVisibility(View.GONE);
                        }
                    }
                }

                if(!EpdUtils.isEnabled()){
                    performSearch();
                }

            }
        });

        this.searchField.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean handledKey = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Key code -3 only schedules the same delayed relayout, and whether it could
                    // be scheduled becomes the key's handled result.
                    if (keyCode == -3) {
                        if (ReaderActivity.fromView(AddOnSearchBar.this).isPortrait())
                            handledKey = AddOnSearchBar.this.requestLayoutDelayed(0, 400L);
                        else
                            handledKey = AddOnSearchBar.this.requestLayoutDelayed(0, 450L);
                    }
                    // Both Enter keys are consumed and start a search with the current text.
                    if ((keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        handledKey = true;
                        AddOnSearchBar.this.performSearch();
                    }
                }
                return handledKey;
            }
        });

        this.searchField.setOnTouchListener(new View.OnTouchListener()
        {
            // Returns false, so the EditText still handles the touch itself for focus and cursor
            // placement after the bar hides the arrows and re-sizes the list.
            public boolean onTouch(View v, MotionEvent event)
            {
                AddOnSearchBar.this.hideNavButtons();
                AddOnSearchBar.this.hideKeyboardAndRelayout();
                AddOnSearchBar.this.layoutFindResults();
                return false;
            }
        });
        // All three bar buttons go through onClick, which tells them apart by id.
        this.closeButton = this.findViewById(ResourceIds.search_btn_close);
        this.prevButton = this.findViewById(ResourceIds.search_btn_prev);
        this.nextButton = this.findViewById(ResourceIds.search_btn_next);
        this.closeButton.setOnClickListener(this);
        this.prevButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        initFadeAnimation();
    }

    /**
     * The fade duration comes from an integer resource.
     */
    private void initFadeAnimation() {
            this.fadeOut = new AlphaAnimation(1.0F, 0.0F);
        this.fadeOut.setDuration(getResources().getInteger(IntegerResources.search_animation_duration));
        this.fadeOut.setAnimationListener(new AnimationAdapter()
        {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AddOnSearchBar.this.resultsView.setVisibility(View.GONE);
            }
        });
    }

    private boolean isResultsVisible() {
        return this.resultsView.getVisibility() == View.VISIBLE;
    }

    private boolean isKeyboardVisible() {
        return this.keyboardVisible;
    }
    // drops the empty row kept at the end of the list
    private void removePlaceholderItem() {
        // Removes whatever row is last, so callers depend on the placeholder always being last. An
        // empty adapter is left unchanged.
        if (this.resultsAdapter.getCount() > 0) {
            ArrayAdapter localArrayAdapter = this.resultsAdapter;
            localArrayAdapter.remove(localArrayAdapter.getItem(-1 + this.resultsAdapter.getCount()));
        }
    }
    /**
     * The first argument is ignored. After the delay the current layout params are set again and a
     * layout is requested. It returns false when the view has no Handler (not attached), in which
     * case nothing is scheduled.
     */
    private boolean requestLayoutDelayed(int unused, long delayMillis)
    {
        Handler handler = getHandler();
        boolean result;
        if (handler == null)
            result = false;
        else
        {
            Runnable task = new Runnable()
            {
                public void run()
                {
                    RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)AddOnSearchBar.this.getLayoutParams();
                    AddOnSearchBar.this.setLayoutParams(localLayoutParams);
                    AddOnSearchBar.this.requestLayout();
                }
            };

            handler.postDelayed(task, delayMillis);
            result = true;
        }
        return result;
    }

    /**
     * In e-ink mode, page keys pressed while the bar is shown also page the results list. The
     * event still goes to super, so it is not consumed here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int key = event.getKeyCode();
        if ((isShown()) && (EpdUtils.isEnabled()) && (this.resultsView != null))
        {
            if (EpdUtils.isNextPageKey(key))
                this.resultsView.onNextPageKeyEvent(event);
            else if (EpdUtils.isPreviousPageKey(key))
                this.resultsView.onPreviousPageKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event)
    {
        boolean status = false;
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Back is caught before the IME sees it, so Back while typing closes the whole search
        // add-on instead of only hiding the keyboard. The key is consumed.
        if ((imm.isActive(this.searchField)) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK))
        {
            // Schedules the usual delayed relayout, then cancels any running FindTask before the
            // add-on is dismissed.
            if (ReaderActivity.fromView(this).isPortrait())
                requestLayoutDelayed(0, 400L);
            else
                requestLayoutDelayed(0, 450L);
            if (this.searchTask != null) {
                this.searchTask.cancelFetch();
            }
            ReaderActivity.fromView(this).getAddOnManager().dismissAddOn();
            status = true;
        }
        else
        {
            status = super.dispatchKeyEventPreIme(event);
        }
        return status;
    }

    /**
     * Height is the display height minus the search bar height, minus the status bar height
     * outside e-ink mode. For example, a 1872 px display with a 120 px bar and a 48 px status bar
     * gives a 1704 px list. It uses display metrics, not the window size.
     */
    private void layoutFindResults()
    {
        ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams)this.resultsView.getLayoutParams();
        int windowHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // getHeight returns 0 before the bar's first layout, so the list is then given the whole
        // display height, minus the status bar when that applies.
        int availableHeight = windowHeight - findViewById(ResourceIds.search_bar).getHeight();
        if (!EpdUtils.isEnabled())
        {
            availableHeight =  availableHeight - ViewUtils.getStatusBarHeight(getContext());
        }

        if (DebugFlags.DEBUG)
            Log.d("AddOnSearchBar", "showFindResults: availableHeight = " + availableHeight);
        localMarginLayoutParams.height = availableHeight;
        this.resultsView.setLayoutParams(localMarginLayoutParams);
        this.resultsView.setVisibility(View.VISIBLE);
    }

    /**
     * Called from FindTask.onPreExecute. The main spinner appears only when the list is hidden or
     * empty, so loading more into a filled list shows only the spinner in the "more" row. In e-ink
     * mode the results view's own progress is used and the clear button is disabled; otherwise
     * searchProgress is shown and the clear button hidden.
     */
    private void updateProgressState()
    {
        if ((!isResultsVisible()) || ((this.resultsAdapter != null) && (this.resultsAdapter.getCount() == 0)))
        {
            if (EpdUtils.isEnabled())
            {
                this.resultsView.setProgressVisible(true);

                this.clearButton.setEnabled(false);
            }
            else
            {
                this.searchProgress.setVisibility(View.VISIBLE);
                this.clearButton.setVisibility(View.GONE);
            }
            this.progressShown = true;
        }
        // moreButton is null until the "more" row has been bound at least once.
        if (this.moreButton != null)
        {
            if (!EpdUtils.isEnabled())
            {
                // Outside e-ink mode the row's own spinner replaces the button.
                this.moreProgress.setVisibility(View.VISIBLE);
            }
            this.moreButton.setVisibility(View.GONE);
            this.moreButton.setEnabled(false);
        }
    }


    /**
     * Clears the current selection and schedules a relayout. A non-empty query starts a
     * first-block fetch and returns true. An empty query shows the enter-text toast, aborts any
     * task, empties the list, starts a CancelSearchTask to stop and reset the search, and returns
     * false.
     */
    private boolean performSearch() {
        clearFindState();

        String searchQuery = getSearchText();

        if (ReaderActivity.fromView(this).isPortrait())
            requestLayoutDelayed(0, 400L);
        else
            requestLayoutDelayed(0, 450L);

        if (searchQuery.length() != 0) {
            // Rows and the more-row flag are reset before the new task, so its block replaces the
            // old list rather than adding to it.
            resultsAdapter.clear();
            showMoreButton = true;

            this.resultsView.resultState.clear();
            // cancelFetch sets cancelRequested, but the new task's onPreExecute runs inside
            // executeOnExecutor on this thread and clears the flag again before this call returns.
            if (this.searchTask != null) {
                this.searchTask.cancelFetch();
            }
            this.searchTask = new FindTask();
            // The arguments are request type, direction and query. The direction must be "next",
            // because fetchBlock only queries when the direction is "next".
            this.searchTask.executeOnExecutor(ReaderApplication.getExecutor(),(
                    new String[]{"first-block-fetch", "next", searchQuery}));

            return true;
        }

        // The field is read again. With the text unchanged, this point is reached only for an
        // empty query, so the toast appears here.
        if (getSearchText().length() == 0) {
            SafeToast.makeText(getContext(), ReaderApplication.getContext().getResources()
                    .getString(StringResources2.find_enter_some_text), 0).show();
        }

        // Aborts any task and starts a CancelSearchTask, which stops and resets the search on a
        // background thread.
        if (searchQuery.isEmpty()) {
            if (this.searchTask != null) {
                this.searchTask.cancelFetch();
            }
            resultsAdapter.clear();
            if (mCancelTask != null) {
                mCancelTask.cancel(true);
            }
            mCancelTask = new CancelSearchTask();
            mCancelTask.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);

        }
        return false;
    }

    /**
     * Drops any selected match. If no task has started (state 0), nothing more happens. Otherwise
     * the running task is aborted and a new CancelSearchTask replaces the previous one.
     */
    protected void cancelSearch() {
        if (this.findResultsIndex != -1)
            clearFindState();
        if (this.searchState == 0)
        {

            return;
        }
        if (DebugFlags.DEBUG)
            Log.d("AddOnSearchBar", "cancelSearch");
        if (this.searchTask != null)
            this.searchTask.cancelFetch();
        if (mCancelTask != null)
            mCancelTask.cancel(true);
        mCancelTask = new CancelSearchTask();
        mCancelTask.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }

    /**
     * Resets the field, the clear control, the stored term, the rows and the list paging. Outside
     * e-ink mode, setText("") also runs the TextWatcher, which calls performSearch with an empty
     * query.
     */
    protected void clearSearchText()
    {
        this.searchField.setText("");

        if (EpdUtils.isEnabled())
        {
            this.clearButton.setEnabled(false);
        }
        else
        {
            this.clearButton.setVisibility(View.GONE);
        }
        // The adapter's term is emptied too, so later "more" loads and snippet highlighting no
        // longer use the old query.
        this.resultsAdapter.setSearchTerm("");
        this.resultsAdapter.clear();
        this.resultsAdapter.notifyDataSetChanged();

        if (this.resultsView != null) {
            this.resultsView.resetPaging();
        }


    }

    protected void enablePrevNav()
    {
        this.prevEnabled = true;
    }

    protected void enableNextNav() {
        this.nextEnabled = true;
    }

    /**
     * The placeholder counts as a row, so this is true whenever a block has been added, even if
     * every entry was skipped.
     */
    public boolean hasResults() {
        return !this.resultsAdapter.isEmpty();
    }

    /**
     * Shows the arrows in their disabled state, then fades the list out; the fade's end listener
     * sets the list to GONE.
     */
    protected void hideFindResults()
    {
        showNavButtons();
        this.resultsView.startAnimation(this.fadeOut);
    }

    /**
     * Hides the main spinner and brings back the clear control, but only if the field holds text.
     * It then resets progressShown and returns the "more" row to its idle state when that row
     * exists.
     */
    protected void finishProgressState(boolean arg)
    {
        this.searchProgress.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(this.searchField.getText().toString()))
        {
            if (EpdUtils.isEnabled())
            {
                // In e-ink mode the results view's own progress indicator is hidden here as well.
                this.resultsView.setProgressVisible(false);

                this.clearButton.setEnabled(true);
            }
            else
            {
                this.clearButton.setVisibility(View.VISIBLE);
            }
        }
        this.progressShown = false;
        if (this.moreButton != null)
        {
            this.moreProgress.setVisibility(View.GONE);
            this.moreButton.setVisibility(View.VISIBLE);
            this.moreButton.setEnabled(true);
        }
    }

    /**
     * Both arrows go to GONE, so they take up no space in the bar.
     */
    protected void hideNavButtons() {
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }

    /**
     * True when the row at position is the "more" row (view type 1).
     */
    protected boolean isShowMoreRow(int position)
    {
        return this.resultsAdapter.getItemViewType(position) == 1;
    }

    /**
     * Clears the flag that stops the next finished or cancelled FindTask from starting the UI
     * timer.
     */
    protected void clearPendingFinish() {
        this.pendingFinish = false;
    }

    /**
     * onPreExecute sets cancelRequested and state 2 on the UI thread. In the background, if the
     * book is open, it stops and resets the search, removes any highlight and sends message 23.
     * onPostExecute posts finishProgressState and returns searchState to 0. With no Handler it
     * returns before that, and searchState stays 2.
     */
    private class CancelSearchTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void[] params)
        {
            if (DebugFlags.DEBUG)
                Log.d("AddOnSearchBar", "doInBackground: Cancelling search...");
            if (ReaderActivity.fromView(AddOnSearchBar.this).isBookOpen())
            {
                ReaderActivity.getSettings().stopSearch();
                ReaderActivity.getSettings().resetSearch();
                if (AddOnSearchBar.this.resultsView.resultState.hasHighlight())
                    ReaderActivity.getSettings().removeHighlight(AddOnSearchBar.this.resultsView.resultState.getHighlightId());
                ReaderActivity.fromView(AddOnSearchBar.this).sendHandlerMessage(23, 0, 0, null);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            Handler localHandler = AddOnSearchBar.this.getHandler();
            if (localHandler == null)
                return;
            localHandler.post(new Runnable()
            {
                public void run()
                {
                    AddOnSearchBar.this.finishProgressState(false);
                }
            });
            AddOnSearchBar.this.searchState = 0;
        }

        @Override
        protected void onPreExecute()
        {
            AddOnSearchBar.this.cancelRequested = true;
            AddOnSearchBar.this.searchState = 2;
        }
    }

    /**
     * ArrayAdapter whose getView chooses one of three row forms, all in the same inflated layout,
     * based on the view type of the position.
     */
    private class FindResultsAdapter extends ArrayAdapter<AddOnSearchFindResultsView.SearchResultItem>
    {
        private final LayoutInflater inflater;
        /**
         * Set from FindTask.onPostExecute after a successful fetch. It is used to mark the term in
         * snippets and as the query when loading more.
         */
        private String searchTerm = "";
        public FindResultsAdapter(Context context, int resource, int textViewResourceId)
        {
            super(context, resource, textViewResourceId);
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Used as the "more" button's click listener, so the View argument is ignored. It aborts
         * any running task and starts a follow-up block fetch for the stored term. That task reads
         * the resume token left by the previous block.
         */
        private void loadMoreResults(View view) {
            if (searchTask != null) {
                searchTask.cancelFetch();
            }
            searchTask = new FindTask();
            searchTask.executeOnExecutor(ReaderApplication.getExecutor(), (new String[]{"follow-up-block-fetch", "next", this.searchTerm}));
        }

        void setSearchTerm(String term) {
            this.searchTerm = term;
        }

        /**
         * Type 1 ("more") needs showMoreButton, at least 15 rows and the last position. Type 2
         * (match count) needs showMoreButton false and the last position. Everything else is type
         * 0. For example, 15 matches plus the placeholder make 16 rows, so position 15 is type 1.
         * With 8 rows and showMoreButton still true, position 7 is type 0.
         */
        @Override
        public int getItemViewType(int pos) {
            int numResults = getCount();
            Log.d("AddOnSearchBar", "getItemViewType numResults = " + numResults + ", AddOnSearchBar.FIND_BATCH_SIZE = 15, p = " + pos
                    + ", mIsShowMoreButton = " + showMoreButton);
            int type;
            if ((showMoreButton) && (numResults >= 15) && (pos >= numResults - 1))
                type = 1;
            else if ((!showMoreButton) && (pos >= numResults - 1))
                type = 2;
            else
                type = 0;
            return type;
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View resultitem;
            View moreItem;
            View updateInfoItem;
            View viewResultItem;
            int type = getItemViewType(position);
            View view = convertView;
            if (convertView == null) {
                view = inflater.inflate(LayoutRes2.find_result_listitem, parent, false);
            }
            resultitem = view.findViewById(ResourceIds.find_result_item);
            moreItem = view.findViewById(ResourceIds.find_more_item);
            updateInfoItem = view.findViewById(ResourceIds.complete_item);
            viewResultItem = view.findViewById(ResourceIds.dummy_item);

            // In e-ink mode each result row's height is the list height divided by a configured
            // count, using integer division. For example, a 1500 px list and a count of 6 give 250
            // px rows.
            if (EpdUtils.isEnabled()) {
                int resultNu = getContext().getResources().getInteger(IntegerResources.find_in_book_list_count);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resultitem.getLayoutParams();
                params.height = resultsView.getListHight() / resultNu;
                resultitem.setLayoutParams(params);

            }


            if (type != 0) {
                if (type != 1) {
                    // Match-count row. Its number leaves out the placeholder, so 7 rows read as 6
                    // matches, and it is not clickable.
                    if (type == 2) {
                        resultitem.setVisibility(View.GONE);
                        moreItem.setVisibility(View.GONE);
                        updateInfoItem.setVisibility(View.VISIBLE);
                        updateInfoItem.setOnClickListener(null);
                        matchFoundText = view.findViewById(ResourceIds.match_found_text);
                        final String matchFoundString = getContext().getString(StringResources2.match_found_text, getCount() - 1);
                        matchFoundText.setText(matchFoundString);
                    }
                } else {
                    resultitem.setVisibility(View.GONE);
                    moreItem.setVisibility(View.VISIBLE);
                    updateInfoItem.setVisibility(View.GONE);
                    // The row's button and spinner are stored in outer fields so
                    // updateProgressState and finishProgressState can switch them. Each bind
                    // resets them to idle.
                    moreButton = view.findViewById(ResourceIds.find_more_button);
                    moreProgress = view.findViewById(ResourceIds.find_more_progress);
                    moreProgress.setVisibility(View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                    moreButton.setEnabled(true);
                    view.setBackgroundColor(Color.TRANSPARENT);
                    moreButton.setOnClickListener(this::loadMoreResults);
                }
            } else {
                resultitem.setVisibility(View.VISIBLE);
                moreItem.setVisibility(View.GONE);
                updateInfoItem.setVisibility(View.GONE);
                // A result row. Its views are filled from the item at this position.
                AddOnSearchFindResultsView.SearchResultItem item = getItem(position);
                TextView chapterInfo = view.findViewById(ResourceIds.find_result_chapter_info);
                TextView pageNumber = view.findViewById(ResourceIds.find_result_item_pageno);
                // Page numbers shown are 1-based, so pageIndex 0 shows as 1. Without a label only
                // the page string is set; with one, the chapter text is set and the prefix format
                // is used for the page.
                if (item.label == null || item.label.length() == 0) {
                    pageNumber.setText(ReaderApplication.getContext().getResources()
                            .getString(StringResources2.find_result_item_page, Integer.toString(item.pageIndex + 1)));
                } else {
                    chapterInfo.setText(item.label);
                    pageNumber.setText(ReaderApplication.getContext().getResources()
                            .getString(StringResources2.find_result_item_prefix, Integer.toString(item.pageIndex + 1)));

                }
                TextView snipetText = view.findViewById(ResourceIds.listitem_text);
                if (item.searchText != null) {
                    // Ellipses in the snippet are formatted and the search term is marked with a
                    // color taken from resources. A null snippet leaves the recycled text as it
                    // was.
                    snipetText.setText(ReaderCommonUIUtils.highlightText(ReaderHelper.formatSnippetEllipses(item.searchText), this.searchTerm, getContext().getResources().getColor(BackgroundIds.reader_settings_default)));
                }
            }
            // The extra dummy view is shown only on the last row of the list.
            if (viewResultItem != null) {
                if (position == getCount() - 1) {
                    viewResultItem.setVisibility(View.VISIBLE);
                } else {
                    viewResultItem.setVisibility(View.GONE);
                }

            }

            return view;
        }

    }

    /**
     * The arguments are request type, direction and query. "first-block-fetch" resets the search
     * and loads a block; "follow-up-block-fetch" loads the next block from the resume token;
     * "first" selects the current index. Any other type steps to the next or previous match. It
     * must be executed on the UI thread, which onPreExecute and its captured Handler need.
     */
    private class FindTask extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Block size. It sizes the result arrays and matches the 15-row threshold used in
         * getItemViewType and fetchBlock.
         */
        private int batchSize = 15;
        /**
         * Passed to findText as its second count limit on every call.
         */
        private int maxResults = 20;

        /**
         * Id of the highlight placed by this task. It is seeded from resultState in doInBackground
         * and replaced each time a match is highlighted.
         */
        private int cursorId;
        private String direction = null;
        private String[] chapterTitles = new String[this.batchSize];
        private String[] snippets = new String[this.batchSize];
        private String[] pageLabels = new String[this.batchSize];
        private int[] pageIndexes = new int[this.batchSize];
        private String[] pageRefs = new String[this.batchSize];
        /**
         * Taken from resultState in onPreExecute, so each fetch continues where the previous one
         * stopped.
         */
        private String resumeToken;
        /**
         * Number of matches findText returned for the block. It controls the more-row flag and is
         * passed to finishProgressState.
         */
        private int loadedCount;
        private Handler resultHandler = AddOnSearchBar.this.getHandler(); // null while the view is not attached
        private String requestType = null;
        boolean hasResult = true;
        private String searchQuery = null;
        /**
         * Cleared when a step sends message 9 with a match location; otherwise onPostExecute sends
         * message 23 after a success.
         */
        private boolean needsRefresh = true;

        /**
         * Only the "next" direction queries findText; any other direction leaves loadedCount at 0.
         * A block with matches stores its resume token. During a cancel (state 2) it returns true
         * and posts nothing. Zero matches clears showMoreButton, removes the placeholder and
         * returns false, which brings the no-match toast. Otherwise titles are resolved and
         * postResults is posted.
         */
        private Boolean fetchBlock() {
            if (this.direction.equals("next")) {
                this.loadedCount = ReaderActivity.getSettings().findText(this.searchQuery, this.resumeToken, null, this.batchSize, this.maxResults,
                        this.snippets, this.pageRefs, this.pageLabels, this.pageIndexes);

                if (isCancelled()) {
                    return Boolean.valueOf(false);
                }
            }
            if (this.loadedCount > 0) {
                // The token is the last match's pageLabels entry; with 15 matches that is
                // pageLabels[14].
                resultsView.resultState.setResumeToken(this.pageLabels[this.loadedCount - 1]);
            }
            if (searchState != 2) {
                if (this.loadedCount == 0) {
                    showMoreButton = false;
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AddOnSearchBar.this.removePlaceholderItem();
                        }
                    });
                    return Boolean.valueOf(false);
                } else {
                    // For example, 9 matches clear showMoreButton, so the last row becomes the
                    // count row showing 9.
                    if (this.loadedCount < 15) {
                        showMoreButton = false;
                    }
                    List chapterNames = ReadingProgress.getInstance().getChapterNames();

                    // Titles are looked up by each match's page index. With no chapter list the
                    // entries stay null and are shown without a chapter label.
                    for (int i = 0; i < this.loadedCount; i++) {
                        if (chapterNames.size() > 0) {
                            // Each page index is turned into a chapter list index through
                            // getPageListIndexForPage.
                            this.chapterTitles[i] = (String) chapterNames.get(ReadingProgress.getInstance().getPageListIndexForPage(this.pageIndexes[i]));
                        } else {
                            this.chapterTitles[i] = null;
                        }
                    }
                    // Rows are added on the Handler's thread, not in the background.
                    this.resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            FindTask.this.postResults();
                        }
                    });
                    return Boolean.valueOf(true);
                }
            } else {
                if (DebugFlags.DEBUG) {
                    Log.d("AddOnSearchBar", " [READER] Not adding the search results since cancel is in progress");
                }
                // Returns true, so onPostExecute takes the success path although nothing was
                // added.
                return Boolean.valueOf(true);
            }
        }

        /**
         * If the next index is already loaded, that row is highlighted; otherwise findText asks
         * for one more match and appends it. For PDFs the match location is compared with the page
         * end location. For other books their positions are compared, and message 9 with the
         * location is sent only when the match lies past the page end.
         */
        private Boolean fetchNextResult()
        {
            // From the starting index of -1 this gives 0, the first result.
            int nextIndex = AddOnSearchBar.this.findResultsIndex + 1;

            int numAdapterRows = AddOnSearchBar.this.resultsAdapter.getCount() - 1; // last row is the placeholder
            Log.d("AddOnSearchBar", "mIsShowMoreButton = " + AddOnSearchBar.this.showMoreButton + ", numAdapterRows = " + numAdapterRows + ", nextIndex = " + nextIndex);

            // reuse a result already in the list
            if (numAdapterRows > nextIndex) {
                if (DebugFlags.DEBUG) {
                    Log.d("AddOnSearchBar", " [READER] Next.....using the saved results.... nextIndex = " + nextIndex);
                }
                AddOnSearchFindResultsView.SearchResultItem item = (AddOnSearchFindResultsView.SearchResultItem) AddOnSearchBar.this.resultsAdapter.getItem(nextIndex);
                String location = item.location;
                String position = item.position;

                // The old highlight is removed before the new one is added in highlightColor.
                if (AddOnSearchBar.this.resultsView.resultState.hasHighlight()) {
                    ReaderActivity.getSettings().removeHighlight(this.cursorId);
                }
                this.cursorId = ReaderActivity.getSettings().addHighlight(location, position, highlightColor);

                String element = ReaderActivity.getSettings().getPageEndLocation();
                double curposition = ReaderActivity.getSettings().getLocationPosition(element);
                if (ReadingProgress.getInstance().isPdf()) {
                    // For PDFs, a match at or before the page end that is not the first result
                    // only triggers applyDeviceHold. Otherwise message 9 is sent with the
                    // location.
                    if (ReaderActivity.getSettings().compareLocations(location, element) <= 0 && nextIndex != 0) {
                        applyDeviceHold();
                    } else {
                        ReaderActivity.fromView(AddOnSearchBar.this).sendHandlerMessage(9, 1, 0, location);
                        this.needsRefresh = false;
                    }
                } else if ((ReaderActivity.getSettings().getLocationPosition(location) > curposition) || nextIndex == 0) {
                    ReaderActivity.fromView(AddOnSearchBar.this).sendHandlerMessage(9, 1, 0, location);
                    this.needsRefresh = false;
                }

                AddOnSearchBar.this.resultsView.resultState.setCurrentResult(this.cursorId, item.location, item.position);
                // The index moves only after the result state holds the new highlight.
                AddOnSearchBar.this.setFindResultsIndex(AddOnSearchBar.this.getFindResultsIndex() + 1);
                this.hasResult = true;
            }
            else {
                String[] foundSnippet = new String[1];
                String[] foundLocation = new String[1];
                String[] foundPosition = new String[1];
                int[] foundPageIndex = new int[1];

                // Asks for a single match; the one-element arrays receive its snippet, location,
                // position and page index.
                int loadStatus = ReaderActivity.getSettings().findText(this.searchQuery, this.resumeToken, null, 1, this.maxResults,
                        foundSnippet, foundLocation, foundPosition, foundPageIndex);
                if (isCancelled()) {
                    return Boolean.valueOf(false);
                }
                if (loadStatus > 0) {
                    String title;
                    List chapterNames = ReadingProgress.getInstance().getChapterNames();
                    if (chapterNames.size() > 0) {
                        title = (String) chapterNames.get(ReadingProgress.getInstance().getPageListIndexForPage(foundPageIndex[0]));
                    } else {
                        // With no chapter list the title is empty. getView treats an empty label
                        // like null and shows only the page.
                        title = "";
                    }
                    if (DebugFlags.DEBUG) {
                        Log.d("AddOnSearchBar", " [READER] Next.....Adding the next result to the find results GUI.");
                    }
                    // The row is appended on the Handler's thread, using the arrays captured by
                    // the Runnable.
                    this.resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AddOnSearchBar.this.addFindResult(foundSnippet[0], foundPageIndex[0], title, foundLocation[0], foundPosition[0]);
                        }
                    });
                    if (AddOnSearchBar.this.resultsView.resultState.hasHighlight()) {
                        ReaderActivity.getSettings().removeHighlight(this.cursorId);
                    }
                    this.cursorId = ReaderActivity.getSettings().addHighlight(foundLocation[0], foundPosition[0], highlightColor);
                    String element = ReaderActivity.getSettings().getPageEndLocation();
                    double curposition = ReaderActivity.getSettings().getLocationPosition(element);
                    if (ReadingProgress.getInstance().isPdf()) {
                        // For PDFs, message 9 is sent only when the match lies after the page end;
                        // otherwise only applyDeviceHold runs.
                        if (ReaderActivity.getSettings().compareLocations(foundLocation[0], element) > 0) {
                            ReaderActivity.fromView(AddOnSearchBar.this).sendHandlerMessage(9, 1, 0, foundLocation[0]);
                            this.needsRefresh = false;
                        } else {
                            applyDeviceHold();
                        }
                    } else if (ReaderActivity.getSettings().getLocationPosition(foundLocation[0]) > curposition) {
                        ReaderActivity.fromView(AddOnSearchBar.this).sendHandlerMessage(9, 1, 0, foundLocation[0]);
                        this.needsRefresh = false;
                    }
                    AddOnSearchBar.this.resultsView.resultState.setCurrentResult(this.cursorId, foundLocation[0], foundPosition[0]);
                    // The resume token moves to this match's position, so the next query continues
                    // after it.
                    AddOnSearchBar.this.resultsView.resultState.setResumeToken(foundPosition[0]);
                    AddOnSearchBar.this.setFindResultsIndex(AddOnSearchBar.this.getFindResultsIndex() + 1);
                    this.hasResult = true;
                } else {
                    // No further match: onPostExecute then shows the no-more toast and disables
                    // next.
                    this.hasResult = false;
                }
            }
            // Stored even on failure, when cursorId still holds the id read at the start.
            AddOnSearchBar.this.resultsView.resultState.setHighlightId(this.cursorId);
            return this.hasResult;
        }

        /**
         * Steps back only through rows already in the list. At index 0 or -1 it returns false with
         * no query. Message 9 is sent only when the earlier match lies before the page start.
         */
        private Boolean fetchPreviousResult()
        {
            String currentLocation = ReaderActivity.getSettings().getPageStartLocation();
            double currentPosition = ReaderActivity.getSettings().getLocationPosition(currentLocation);
            int prevIndex = AddOnSearchBar.this.findResultsIndex - 1;
            // For example, index 3 gives prevIndex 2, which is highlighted, and findResultsIndex
            // drops to 2.
            if (prevIndex >= 0) {
                AddOnSearchFindResultsView.SearchResultItem prevItem = (AddOnSearchFindResultsView.SearchResultItem) AddOnSearchBar.this.resultsAdapter.getItem(prevIndex);
                String location = prevItem.location;
                String position = prevItem.position;
                if (AddOnSearchBar.this.resultsView.resultState.hasHighlight()) {
                    ReaderActivity.getSettings().removeHighlight(this.cursorId);
                }
                this.cursorId = ReaderActivity.getSettings().addHighlight(location, position, highlightColor);
                double newPosition = ReaderActivity.getSettings().getLocationPosition(location);
                if (ReadingProgress.getInstance().isPdf()) {
                    // For PDFs the location comparison decides; a match not before the page start
                    // only triggers applyDeviceHold.
                    if (ReaderActivity.getSettings().compareLocations(location,currentLocation) < 0) {
                        ReaderActivity.fromView(AddOnSearchBar.this).sendHandlerMessage(9, 1, 0, location);
                        this.needsRefresh = false;
                    } else {
                        applyDeviceHold();
                    }
                } else if (newPosition < currentPosition) {
                    ReaderActivity.fromView(AddOnSearchBar.this).sendHandlerMessage(9, 1, 0, location);
                    this.needsRefresh = false;
                }

                AddOnSearchBar.this.resultsView.resultState.setCurrentResult(this.cursorId, prevItem.location, prevItem.position);

                AddOnSearchBar.this.setFindResultsIndex(AddOnSearchBar.this.getFindResultsIndex() - 1);
                this.hasResult = true;
            } else {
                if (DebugFlags.DEBUG) {
                    Log.d("AddOnSearchBar", " [READER] No more previous entry .......");
                }

                this.hasResult = false;

            }

            AddOnSearchBar.this.resultsView.resultState.setHighlightId(this.cursorId);
            return this.hasResult;
        }

        /**
         * Runs only when DeviceUtils.isHardwareEmperor is true and the activity can be found. It
         * then requests a full e-ink refresh of the pager view.
         */
        private void applyDeviceHold()
        {
            if (!DeviceUtils.isHardwareEmperor())
                return;
            ReaderActivity localReaderActivity = ReaderActivity.fromView(AddOnSearchBar.this);
            if (localReaderActivity == null)
                return;
            EpdUtils.fullRefresh(localReaderActivity.getPagerView(), true);
        }

        /**
         * Runs on the Handler's thread. A cancel that arrived after the fetch finished sets
         * cancelRequested, and then the block is discarded here.
         */
        private void postResults()
        {
            if (!AddOnSearchBar.this.cancelRequested) {
                // pageRefs are passed as the locations and pageLabels as the positions, matching
                // how findText filled them.
                AddOnSearchBar.this.addFindResults(this.loadedCount, this.snippets, this.pageIndexes, this.chapterTitles, this.pageRefs, this.pageLabels);
            } else {
                if (DebugFlags.DEBUG) {
                    Log.d("AddOnSearchBar", " [READER] Search was cancelled before results were fetched");
                }
            }

        }

        /**
         * Type and direction are trimmed; the query is used as given. A first-block fetch resets
         * the search before fetching. Block requests return fetchBlock's result.
         */
        @Override
        protected Boolean doInBackground(String... args) {
            requestType = args[0].trim();
            String direct = args[1].trim();
            direction = direct;
            searchQuery = args[2];

            cursorId = resultsView.resultState.getHighlightId();

            if (requestType.equals("first-block-fetch")) {
                ReaderActivity.getSettings().resetSearch();
            }

            if (requestType.equals("first-block-fetch") || requestType.equals("follow-up-block-fetch")) {
                return fetchBlock();
            }

            // "first" reads the item at findResultsIndex and stores it as the current result
            // without adding a highlight or sending a message.
            if (requestType.equals("first")) {
                int index = findResultsIndex;
                String location;
                String position;

                AddOnSearchFindResultsView.SearchResultItem item = (AddOnSearchFindResultsView.SearchResultItem) resultsAdapter.getItem(index);
                location = item.location;
                position = item.position;

                resultsView.resultState.setCurrentResult(cursorId, location, position);
                return Boolean.TRUE;

            }

            // Any type other than the ones above steps next when the direction is "next", and
            // backward for any other direction.
            if (direction.equals("next")) {

                return fetchNextResult();

            }

            return fetchPreviousResult();
        }

        /**
         * The flag is set first so already-posted postResults calls drop their block. Then the
         * search is aborted and the task is cancelled with interrupt. AsyncTask then runs
         * onCancelled instead of onPostExecute.
         */
        public void cancelFetch()
        {
            AddOnSearchBar.this.cancelRequested = true;
            ReaderActivity.getSettings().abortSearch();
            cancel(true);
        }

        /**
         * Runs on the UI thread. On success it stores the term, refreshes the list and sends
         * message 23 unless a step already sent message 9. On failure it shows the no-match toast
         * for a first block and the no-more toast otherwise. It then handles pendingFinish or
         * starts the UI timer, posts finishProgressState and resets searchState.
         */
        @Override
        protected void onPostExecute(Boolean result)
        {
            ReaderActivity.getSettings().onSearchComplete();
            if (result.booleanValue())
            {
                AddOnSearchBar.this.resultsAdapter.setSearchTerm(this.searchQuery);
                AddOnSearchBar.this.resultsAdapter.notifyDataSetChanged();
                if (this.needsRefresh)
                {
                    ReaderActivity.fromView(AddOnSearchBar.this).sendHandlerMessage(23, 0, 0, null);
                }
                // "follow-up-block-fetch" is not equal to "follow-up", so loading more rows leaves
                // the arrows unchanged.
                if ((this.requestType.equals("follow-up")) || (this.requestType.equals("first")))
                {
                    AddOnSearchBar.this.enableNextNav();
                    AddOnSearchBar.this.enablePrevNav();
                    AddOnSearchBar.this.refreshNavButtons();
                }
                if (DebugFlags.DEBUG) {
                    Log.d("AddOnSearchBar", " [READER] Match found for ==> " + this.searchQuery);
                }
            }
            else
            {
                if (this.requestType.equals("first-block-fetch"))
                {
                    SafeToast.makeText(AddOnSearchBar.this.getContext(), String.format(ReaderActivity.fromView(AddOnSearchBar.this).getResources().getString(StringResources2.no_match_found), new Object[] { this.searchQuery }), Toast.LENGTH_SHORT).show();
                    if (DebugFlags.DEBUG) {
                            Log.d("AddOnSearchBar", " [READER] No match found for - " + this.searchQuery);
                    }
                }
                else
                {
                    SafeToast.makeText(AddOnSearchBar.this.getContext(), String.format(ReaderActivity.fromView(AddOnSearchBar.this).getResources().getString(StringResources2.no_more_matches_found), new Object[] { this.searchQuery }), Toast.LENGTH_SHORT).show();
                    if (DebugFlags.DEBUG) {
                            Log.d("AddOnSearchBar", " [READER] No more match found for - " + this.searchQuery);
                    }
                    if (this.requestType.equals("follow-up"))
                    {
                        // A failed next step disables next and enables previous; a failed previous
                        // step does the reverse. For example, pressing next on the last match
                        // greys out next.
                        if (this.direction.equals("next"))
                        {
                            AddOnSearchBar.this.enablePrevNav();
                            AddOnSearchBar.this.disableNextNav();
                        }
                        else
                        {
                            AddOnSearchBar.this.disablePrevNav();
                            AddOnSearchBar.this.enableNextNav();
                        }
                        AddOnSearchBar.this.refreshNavButtons();
                    }
                }
                if (AddOnSearchBar.this.pendingFinish) {
                    AddOnSearchBar.this.clearPendingFinish();
                } else {
                    ReaderActivity.fromView(AddOnSearchBar.this).startUiTimer();
                }
            }
            // Without a Handler it returns here, before searchState is reset, so the state stays
            // 1.
            if (this.resultHandler == null)
                return;
            this.resultHandler.post(new Runnable()
            {
                public void run()
                {
                    // Passes whether the last block held matches.
                    boolean bool = FindTask.this.loadedCount != 0;
                    AddOnSearchBar.this.finishProgressState(bool);
                }
            });

            AddOnSearchBar.this.searchState = 0;
        }

        @Override
        protected void onCancelled() {
                // Runs on the UI thread after cancelFetch. It drops the highlight and selection
                // and returns to state 0.
                AddOnSearchBar.this.clearFindState();
                AddOnSearchBar.this.searchState = 0;
                if (!AddOnSearchBar.this.pendingFinish) {
                    ReaderActivity.fromView(AddOnSearchBar.this).startUiTimer();
                } else {
                    AddOnSearchBar.this.clearPendingFinish();
                }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the executing thread inside executeOnExecutor, before doInBackground.
            // Clearing the flag keeps this task's own results from being dropped by an earlier
            // cancel.
            AddOnSearchBar.this.cancelRequested = false;
            AddOnSearchBar.this.searchState = 1;
            ReaderActivity.fromView(AddOnSearchBar.this).dismissOverlay();
            AddOnSearchBar.this.updateProgressState();
            // The token is read here, on the UI thread, before the background fetch uses it.
            this.resumeToken = resultsView.resultState.getResumeToken();

        }
    }

    protected int getFindResultsIndex() {
        return this.findResultsIndex;
    }

    public String getSearchText() {
        // Trimmed, so "  " counts as an empty query in performSearch.
        return this.searchField.getText().toString().trim();
    }

    public void startSearch(String text) {
        // Outside e-ink mode setText already runs performSearch through the TextWatcher. The
        // explicit call then cancels that task and starts an identical one.
        this.searchField.setText(text);
        performSearch();
    }

    /**
     * Makes both arrows visible; disableNavButtons then greys them out and removes their
     * listeners.
     */
    protected void showNavButtons() {

        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        // buttons stay disabled until a follow-up search refreshes them
        disableNavButtons();
    }

    /**
     * Resets spinners through finishProgressState. If a match is selected, the results view
     * re-clicks it. Otherwise the keyboard is shown after 150 ms in e-ink mode or 50 ms elsewhere,
     * and the list is laid out. The bar is then made visible and the field takes focus.
     */
    protected void showSearchBar() {
        setSelected(true);
        hideNavButtons();
        finishProgressState(false);
        if (findResultsIndex != -1) {
            resultsView.reclickCurrentResult();
        } else {
            this.searchField.postDelayed(new Runnable() {
                public void run() {
                    setKeyBoardVisible(true);
                }
            }, EpdUtils.isEnabled() ? 150 : 50);

            layoutFindResults();

        }
        setVisibility(View.VISIBLE);
        searchField.requestFocus();
    }

    /**
     * Applies the nextEnabled and prevEnabled flags to the two arrows, including their listeners
     * and alpha.
     */
    protected void refreshNavButtons()
    {
        if (this.nextEnabled)
            enableNextButton();
        else
            disableNextButton();
        if (this.prevEnabled)
            enablePrevButton();
        else
            disablePrevButton();
    }

    /**
     * The previous and next buttons do nothing unless a task exists, has FINISHED and the activity
     * reports it is reflowed, so stepping needs a completed first search. Close aborts any task
     * and dismisses the add-on, then may toggle accessibility speech.
     */
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        String searchText = getSearchText();

        if (id == ResourceIds.search_btn_prev)
        {
            if ((this.searchTask == null) || (this.searchTask.getStatus() != AsyncTask.Status.FINISHED) || (!ReaderActivity.fromView(this).isReflowed()))
            {
                if (DebugFlags.DEBUG)
                    Log.d("AddOnSearchBar", " [READER] Search active, ignoring PREV search request ......");
            }
            else
            {
                this.searchTask = new FindTask();
                // A "follow-up" request in the "prev" direction steps back through loaded rows.
                this.searchTask.executeOnExecutor(ReaderApplication.getExecutor(), new String[] { "follow-up", "prev", searchText});
            }
        }
        else if (id == ResourceIds.search_btn_next)
        {
            if ((this.searchTask == null) || (this.searchTask.getStatus() != AsyncTask.Status.FINISHED) || (!ReaderActivity.fromView(this).isReflowed()))
            {
                if (DebugFlags.DEBUG)
                    Log.d("AddOnSearchBar", " [READER] Search active, ignoring NEXT search request ......");
            }
            else
            {
                this.searchTask = new FindTask();
                // A "follow-up" request in the "next" direction reuses a loaded row or fetches one
                // more match.
                this.searchTask.executeOnExecutor(ReaderApplication.getExecutor(), new String[] { "follow-up", "next", searchText });
            }
        }
        else if (id == ResourceIds.search_btn_close)
        {
            if (this.searchTask != null) {
                this.searchTask.cancelFetch();
            }
            ReaderActivity.fromView(this).getAddOnManager().dismissAddOn();
            ReaderActivity readerActivity = ReaderActivity.fromView(this);
            if (readerActivity != null) {
                AccessibilityManager2 accessibilityManager = readerActivity.getNavigationHelper();
                // When the accessibility setting is on, the toggle returns true and an add-on is
                // current, that add-on is cast to SpeechAddOn and its speech is toggled.
                if (accessibilityManager.isAccessibilitySettingOn() && accessibilityManager.toggleAccessibilityMode() && readerActivity.getAddOnManager().getAddOn() != null) {

                    ((SpeechAddOn) readerActivity.getAddOnManager().getAddOn()).toggleTextSynthesis();
                }
            }

        }
    }

    /**
     * Changed only by the step methods and clearFindState; -1 means nothing is selected.
     */
    protected void setFindResultsIndex(int index) {
        this.findResultsIndex = index;
    }

    /**
     * The visible flag is recorded so hideKeyboardAndRelayout only acts when this class showed
     * the keyboard.
     */
    protected void setKeyBoardVisible(boolean visible) {
        this.keyboardVisible = visible;
        // Shows with SHOW_FORCED and hides through the field's window token.
        if (visible) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(this.searchField, InputMethodManager.SHOW_FORCED);
        } else {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(this.searchField.getWindowToken(), 0);
        }
    }



}
