/*
 * Runs one query in two stages: first against the wishlist as a CustomList search, then, once that
 * result arrives, as a shop Search whose hits go to a second, horizontal recycler. Each LiveData
 * observer on the activity-scoped ShopViewModel is wired in onActivityCreated.
 * onSearchStateChanged sends every result state to showWishlistResults or showSearchResults, which
 * build or reuse a ShopResultsCursorAdapter and call refreshList to lay out the recycler views.
 * Shared fields link the paths: resultCount from the wishlist stage decides how the shop stage is
 * shown, and viewHeight comes from the first non-zero layout pass. When EpdUtils.isEnabled(),
 * paging uses the footer view and page-sized scrolls of the combined results view; otherwise a
 * fling gesture detector stored in the view model does.
 */
package com.lorvoro.lib.shop.filterbar;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.views.EmptyStateView;
import com.bn.nook.widget.CustomGridLayoutManager;
import com.bn.nook.widget.CustomLinearLayoutManager;
import com.bn.nook.widget.CustomStaggeredGridLayoutManager;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;
import com.lorvoro.lib.epdcommon.view.EpdPageInterface;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.library.stack.LibraryProductHandler;
import com.lorvoro.lib.widget.GridSpacingDecoration;
import com.lorvoro.lib.widget.ListItemDecoration;
import com.lorvoro.productview.ProductView2;
import com.lorvoro.usage.AnalyticsManager;

import app.shop.ResultsCursorAdapter;
import app.shop.ShopResultsCursorAdapter;

import app.shop.product.InStoreSessionHelper;

import app.resources4.DimensionIds;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import app.library.ui.LibraryUtils;

import app.library.recent.ProductActionHandler;

import app.cursor.SearchParams;

import app.gesture2.NookGestureDetector;

import style.NookStyle;

import app.cloud2.FailureResult;

import app.shop2.ProductEvent;

/**
 * Serves as the listener for both result adapters and as the page interface for the footer view,
 * so adapter callbacks and footer paging both come back here.
 */
public class WishlistSearchV2Fragment extends Fragment implements ShopResultsCursorAdapter.ShopListener, EpdPageInterface 
// class variables
{

	/**
	 * recyclerView shows wishlist hits and shopResultsRecyclerView shows shop hits; both live
	 * inside combineResultView.
	 */
	private RecyclerView recyclerView, shopResultsRecyclerView;
    private EpdListFooterView footerView; 
	private TextView resultsTitle,noResultView,searchShopTitle;
	private final String TAG = "WishlistSearchV2Fragment"; 
    private View rootView, combineResultView;
    protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Passed to the view model as the view type in onActivityCreated, so setListMode only takes
	 * effect if it is called before that.
	 */
	private LibraryViewType listMode = LibraryViewType.HORIZONTAL_LIST ;
	/**
	 * Layout used for the wishlist recycler, while the shop recycler is always HORIZONTAL_LIST.
	 */
	private LibraryViewType listModeDefault = LibraryViewType.LIST ;
	private ShopResultsCursorAdapter shopResultsAdapter;
	private ShopResultsCursorAdapter wishlistResultsAdapter;
	/**
	 * Blocks a second load-more request while one is pending; it is cleared when wishlist results
	 * arrive or when an error is handled.
	 */
	private boolean loadingMore;
	/**
	 * Holds the last wishlist cursor so that onDestroy can close it.
	 */
	private Cursor cursor = null;
	private ShopViewModel viewModel;
	private View focusedView, progressView;
	/**
	 * Stays -1 until computeBestWidth runs in portrait; landscapeBestWidth follows the same rule
	 * for landscape.
	 */
	private int portraitBestWidth = -1;
	private int landscapeBestWidth = -1;
	protected EmptyStateView emptyStateView;
	/**
	 * lastVisiblePosition is shared by both scroll listeners; viewHeight is the measured height of
	 * combineResultView and serves as one page of scrolling.
	 */
	private int lastVisiblePosition, viewHeight;
	private RelativeLayout resultsContainer;
	/**
	 * Wishlist hit count from the last wishlist result; any non-zero value keeps refreshList and
	 * showSearchResults from rebuilding the shop list.
	 */
	private int resultCount = 0;
    private int savedScrollY = 0;
    private Button gotoShopButton;

// constructor
	public WishlistSearchV2Fragment() {
		
	}

	/**
	 * Returns the largest value by taking the first element and then keeping any larger one. For
	 * {3, 7, 5} the result is 7, for {-1, -1} it is -1, and an empty array gives 0.
	 */
	private int maxOf(int[] numbers) {
		int result = 0;

		for (int i = 0; i < numbers.length; i++) {
			if (i == 0) {
				result = numbers[i];
			} else {
				if (numbers[i] > result) {
					result = numbers[i];
				}
			}
		}

		return result;
	}

	/**
	 * Creates a LayoutManager for the specified view mode
	 * @param context
	 * @param mode
	 * @param spanCount
	 * @return RecyclerView.LayoutManager
	 */
	private RecyclerView.LayoutManager createLayoutManager(Context context, LibraryViewType mode, int spanCount) {

		// MOSAIC gives a vertical staggered grid with spanCount columns and HORIZONTAL_LIST gives
		// a horizontal linear list that ignores spanCount. Every other mode, such as LIST or GRID,
		// falls through to a grid with spanCount columns.
		if (mode == LibraryViewType.MOSAIC) {
			return new CustomStaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
		} else if (mode == LibraryViewType.HORIZONTAL_LIST) {
			return new CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		}
		return new CustomGridLayoutManager(context, spanCount);
	}

	/**
	 * Detaches the adapter listener on the side chosen by viewModel.isEmpty(), shows progress and
	 * reloads the current query as a CustomList wishlist query. The result comes back through
	 * onSearchStateChanged, which then chains the shop search.
	 */
	private void openWishlist() {

		if (viewModel.isEmpty()) {
			if (wishlistResultsAdapter != null) {
				wishlistResultsAdapter.setListener(null);
			}
		} else {
			if (shopResultsAdapter != null) {
				shopResultsAdapter.setListener(null);
			}
		}
		progressView.setVisibility(View.VISIBLE);
		SearchParams params = new SearchParams(viewModel.getCurrentQuery());
		// This flag together with the CustomList type is what onSearchStateChanged uses to tell
		// the wishlist stage from the shop stage.
		params.getBundle().putBoolean("fromWishlist", true);
		params.setType(SearchParams.SearchType.CustomList);
		viewModel.selectQuery(params);
		viewModel.setPagingEnabled(true);
		viewModel.refreshResults();
	}
	/**
	 * Hides the whole results container only when the wishlist stage found nothing, so a non-empty
	 * wishlist section stays visible.
	 */
	private void hideResults()
	{
		if(resultCount == 0)
		{
			resultsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * ACTION_MASK strips the pointer-index bits, so secondary pointer events still compare equal
	 * to UP or CANCEL. On release the pressed product view runs its release animation, and every
	 * event is then passed to the gesture detector stored in the view model, whose return value
	 * decides whether the touch is consumed.
	 */
	private boolean handleRecyclerTouch(View v, MotionEvent event) {

		int action = event.getAction() & MotionEvent.ACTION_MASK;

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (focusedView != null && focusedView instanceof ProductView2) {
				((ProductView2) focusedView).startReleaseAnimation();
			}
		}

		return viewModel.getSelectedCatalog().onTouchEvent(event);
	}


	/**
	 * Does the same as handleRecyclerTouch, but for touches on the shop results recycler.
	 */
	private boolean handleShopTouch(View v, MotionEvent event) {

		int action = event.getAction() & MotionEvent.ACTION_MASK;

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (focusedView != null && focusedView instanceof ProductView2) {
				((ProductView2) focusedView).startReleaseAnimation();
			}
		}

		return viewModel.getSelectedCatalog().onTouchEvent(event);
	}

	// get list mode.
	protected LibraryViewType getListMode() {
		return listMode;
	}

	/**
	 * Reload the wishlist if the wishlist has been updated
	 *
	 * @param change
	 */
	private void onWishlistChanged(Boolean change) {
		// Any change notification, whatever its value, reloads the wishlist from scratch.
		openWishlist();
	}
	/**
	 * on in-store flag is changed, this method is called.
	 * @param change
	 */
	private void onNotifyFlagChanged(Boolean change) {
		// A null value is treated as false before the wishlist adapter is redrawn.
		notifyAdapter(change != null && change);
	}
	/**
	 * on content is changed, this method is called.
	 * @param change
	 */
	private void onRefreshFlagChanged(Boolean change) {
		notifyAdapterChanged();
	}

	/**
	 * Key events are forwarded only when the layout supplied a footer; onCreateView makes the
	 * footer visible only when EpdUtils.isEnabled().
	 */
	private void onNextPageKey(KeyEvent keyEvent) {
		if (this.footerView != null) {
			this.footerView.onNextPageKeyEvent(keyEvent);
		}
	}
	private void onPreviousPageKey(KeyEvent keyEvent) {
		if (this.footerView != null) {
			this.footerView.onPreviousPageKeyEvent(keyEvent);
		}
	}

    /**
     * Handle tap or touch on the item under the given event position.
     *
     * @param e
     */
    private void handleItemTap(MotionEvent e) {

        // Hit-tests the event coordinates against the wishlist recycler's children. An item opens
        // only when the view under the point is tagged with a ProductViewState and the wishlist
        // adapter is not empty, and state.position is the index passed to the view model.
        if (e != null) {

            final int xPos = (int) e.getX();
            final int yPos = (int) e.getY();

            final View mView = recyclerView.findChildViewUnder(xPos, yPos);
            if (mView == null) {
                return;
            }
            Object tag = mView.getTag();
            if (tag instanceof ResultsCursorAdapter.ProductViewState && wishlistResultsAdapter.getItemCount() > 0) {

                ResultsCursorAdapter.ProductViewState state = (ResultsCursorAdapter.ProductViewState) tag;
                viewModel.openItem(NookApplication.getContext(), state.position);
            }
        }
        }

	// calls on list mode changed.
	private void onListModeChanged(LibraryViewType type) {

		// Rebuilds the wishlist adapter and recycler only when items are already shown, keeping
		// the scroll position; with no items the new mode waits for the next result.
		if (wishlistResultsAdapter != null && wishlistResultsAdapter.getItemCount() > 0) {
            createSearchAdapter();
			refreshList(true, true);
		}

	}

	/**
	 * Asks the view model for the full shop results page.
	 */
	private void onGotoShopClick(View v)
	{
		viewModel.notifyPageRequested();
	}


	/**
	 * Always consumes the touch after feeding it to the gesture detector, so the combined view
	 * does not pass the event on.
	 */
	private boolean onCombineTouch(View view, MotionEvent event) {

		viewModel.getSelectedCatalog().onTouchEvent(event);
		return true;

	}
	/**
	 * Scroll position is recorded only when EpdUtils.isEnabled(), because page scrolling of
	 * combineResultView happens only in that mode.
	 */
	private void saveScrollY() {
       if(!EpdUtils.isEnabled())
       {
           return;
       }
        savedScrollY = combineResultView.getScrollY();
    }

	// create search adapter
	private void createSearchAdapter() {
		// Builds the adapter from the cursor in the current result state and the current view
		// type, but only on the viewModel.isEmpty() side that refreshList treats as the wishlist
		// path.
		if (viewModel.isEmpty()) {

			if (wishlistResultsAdapter != null) {
				wishlistResultsAdapter = null;
			}
			Cursor wishlistCursor = viewModel.getResultState().getValue().cursor;
			wishlistResultsAdapter = new ShopResultsCursorAdapter(NookApplication.getContext(), wishlistCursor,viewModel.getViewType().getValue(),viewModel.isEmpty(), viewModel.getCurrentQuery(), this);
			wishlistResultsAdapter.setViewStyleByName(viewModel.getFilterName(), true);
		}
	}

	/**
	 * In LIST mode a single decoration is added only when none exists, so repeated recycler setups
	 * do not stack spacing. In any other mode every decoration is removed one by one from index 0.
	 */
	private void updateItemDecorations(RecyclerView recyclerView, LibraryViewType type, int spanCnt) {
		if (type == LibraryViewType.LIST) {
			if (recyclerView.getItemDecorationCount() > 0) {
				return;
			}
			if (EpdUtils.isEnabled()) {
				recyclerView.addItemDecoration(new ListItemDecoration(spanCnt, 0, 0));
			} else {
				recyclerView.addItemDecoration(new GridSpacingDecoration(spanCnt, 0, 0));

			}
		} else {
			while (recyclerView.getItemDecorationCount() > 0)
				recyclerView.removeItemDecorationAt(0);
		}
	}

    /**
     * Derives the paging values for setPaging from the measured page height. In GRID with
     * viewHeight 1201 and 3 spans the values are (1201+1)/2 = 601 and 3*2 = 6, HORIZONTAL_LIST
     * uses the fixed values 0, 4 and 4, and LIST with viewHeight 1600, margin 20 and 1 span gives
     * (1600+3)/4-20 = 380 and 4. The +1 and +3 round half and quarter heights up.
     */
    private void updateGridSpacing(ShopResultsCursorAdapter shopAdapter, LibraryViewType type, int spanCnt) {
        int gridQueryOffset;
        int colQueryOffset;
        int queryOffset = 0;
          if (type == LibraryViewType.GRID) {
            gridQueryOffset = (viewHeight + 1) / 2;
            colQueryOffset = spanCnt * 2;
        } else if (type == LibraryViewType.HORIZONTAL_LIST) {

            gridQueryOffset = 0;
            colQueryOffset = 4;
            queryOffset = 4;
        } else {
            int itemMargin = getResources().getDimensionPixelSize(DimensionIds.library_list_item_margin);
            gridQueryOffset = (viewHeight + 3) / 4 - itemMargin;
            colQueryOffset = spanCnt * 4;
        }
        shopAdapter.setPaging(colQueryOffset, queryOffset, gridQueryOffset);
    }

	/**
	 * Captures viewHeight from the first layout pass that has a non-zero height. Only when
	 * EpdUtils.isEnabled() does it start the first list refresh and route touches on the combined
	 * view to the gesture detector.
	 */
	private void setupCombineResult() {

		combineResultView = rootView.findViewById(ViewIds.combine_result);
		combineResultView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			// The listener removes itself once a height is known, so later layout changes do not
			// update viewHeight.
			@Override
			public void onLayoutChange(View v,
									   int left, int top, int right, int bottom,
									   int oldLeft, int oldTop, int oldRight, int oldBottom) {
				viewHeight = combineResultView.getHeight();
				if (viewHeight != 0) {
					combineResultView.removeOnLayoutChangeListener(this);
					// Begin loading data.
					if (EpdUtils.isEnabled() && viewModel.isReady()) {
						refreshList(false, true);
					}
				}
			}
		});

		if (EpdUtils.isEnabled()) {
			combineResultView.setOnTouchListener((v, event) -> onCombineTouch(v, event));
		}

	}

	/**
	 * A negative vertical velocity (an upward fling) turns to the next footer page and any other
	 * fling turns to the previous one. Returning false leaves the fling unconsumed, and the
	 * detector is stored in the view model where both touch handlers read it.
	 */
	private void setupFlingGesture() {

		GestureDetector.SimpleOnGestureListener gestureListener =
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						if (footerView != null) {

							if (velocityY < 0) {
								footerView.onClickNextAction();
							} else {
								footerView.onClickPreviousAction();
							}
						}
						return false;
					}
				};
		viewModel.setSelectedCatalog(new NookGestureDetector(NookApplication.getContext(), gestureListener));

	}

	/**
	 * Shows or hides the empty state view; when shown, its content depends on
	 * whether the network is reachable.
     * @param show
	 * @param reachable
	 */
	 private void updateEmptyState(boolean show, boolean reachable) {
		// When the network is unreachable the view shows the no-internet category. Otherwise it
		// shows a message formatted from the wishlist no-results string and the current query's
		// label.
		final int visibility = show ? View.VISIBLE : View.GONE;
		emptyStateView.setVisibility(visibility);
		if (show) {
			if (reachable == false) {
				emptyStateView.setCategory(EmptyStateView.EmptyStateType.NO_INTERNET);
			} else {
				String emptyStateMsg = String.format(getActivity().getString (StringResources.wishlist_no_results_found), viewModel.getCurrentQuery().getLabel());
				emptyStateView.setEmptyDescription(emptyStateMsg);
				emptyStateView.setCategory(EmptyStateView.EmptyStateType.EMPTY_SEARCH_WISHLIST_NOT_FOUND);
			}
		}
	}

	/**
	 * Shows or hides the empty state view, assuming the network is reachable.
	 *
	 * @param show
	 */
	private void showEmptyState(boolean show) {
		// Used to clear the empty state before a load and to show it when an adapter has no rows.
		updateEmptyState(show, true);
	}

	/**
	 * Hides progress and clears loadingMore so that paging can ask again later. If no wishlist
	 * adapter exists yet and the device is offline, it launches the get-connected screen and
	 * returns without an error dialog. With no adapter while online it shows the empty state in
	 * its no-connection form and clears the selection, and it then reports the failure.
	 */
	private void onError(final FailureResult result) {
		progressView.setVisibility(View.GONE);
		loadingMore = false;
		if (wishlistResultsAdapter == null) {
			Log.d(TAG, "onError with NULL adapter");
            if(!viewModel.isInternetReachable())
            {
				int sourceMode = viewModel.getSourceMode();
                // Source mode 3 picks the history label; 2 and every other value pick the
                // wishlists label.
                String currentFilter = sourceMode == 2 ? getString( StringResources.shop_wishlists) :
                        getString(sourceMode == 3 ? StringResources.shop_history : StringResources.shop_wishlists) ;
                CommonLaunchUtils.startGetConnected(getActivity(), currentFilter);
                return;
            }
			updateEmptyState(true, false);
			viewModel.clearSelection();
		}

		// Tell the user what went wrong.
		processError(result, true);
	}

	/**
	 * A CustomList request in source mode 2 sets the wishlist header and a Search request changes
	 * nothing. Any other type finishes the host activity with no transition animation.
	 */
	private void onRequestAction(SearchParams.SearchType resultType) {

		switch (resultType){

			case CustomList:
			{
				if(viewModel.getSourceMode() == 2)
				{
					viewModel.setHeaderText(getString(StringResources.my_wishlist));
				}
				break;
			}
			case Search:
				break;
			default:
			{
				if(getActivity() != null)
				{
					getActivity().finish();
					getActivity().overridePendingTransition(0,0);
				}
				break;
			}
		}

	}
	/**
	 * on search data is changed, this method is called.
	 * @param state
	 */
	private void onSearchStateChanged(ShopViewModel.ResultState state) {
		// A state that is not from the cache marks a load that has just started. The page index is
		// set to 30, the matching adapter's cursor is cleared (and for wishlist loads the progress
		// view is shown), and the method returns. Cached states carry the result or, in
		// state.source, a failure.
		if (!state.fromCache) {
			viewModel.applyPageIndex(30);
            if(state.query.getType() == SearchParams.SearchType.CustomList)
            {
                showEmptyState(false);
                progressView.setVisibility(View.VISIBLE);
                if (wishlistResultsAdapter != null) {
                    wishlistResultsAdapter.swapCursor(null);
                }
            } else {
                if (shopResultsAdapter != null) {
                    shopResultsAdapter.swapCursor(null);
                }
            }
			return;
		}

		if (state.source != null)
		{
			progressView.setVisibility(View.GONE);
			if(!viewModel.isEmpty() && viewModel.isInternetReachable())
			{
				// Hides the results container when viewModel.isEmpty() is false and the network is
				// reachable, before the failure is handled.
				hideResults();
			}
			onError(state.source);
		} else {
			// Results arriving after the activity has started finishing are dropped before any
			// view is touched.
			if(getActivity() == null || getActivity().isFinishing()) {
               return;
            }
            progressView.setVisibility(View.GONE);
			if(state.query.getType() == SearchParams.SearchType.CustomList)
			{
				loadingMore = false;
				cursor = state.cursor;
				showWishlistResults(state);
				// Chains the second stage: the same query, marked as not from the wishlist and
				// typed as Search, is selected and refreshed. So the shop results always follow a
				// completed wishlist result.
				SearchParams params = new SearchParams(viewModel.getCurrentQuery());
				params.getBundle().putBoolean("fromWishlist", false);
				params.setType(SearchParams.SearchType.Search);
				viewModel.selectQuery(params);
				viewModel.refreshResults();
			}
			else
			{
				showSearchResults(state.cursor);
				AnalyticsManager.getSearchData().stopSearchCompletedTimer();
			}
		}
	}

	// show search results
	private void showSearchResults(Cursor cursor)
	{
		// Builds the title from three parts: a normal-weight lead, a bold middle and a normal
		// count in parentheses. With a lead of 6 characters, a middle of 8 and a count of "(12)",
		// the spans cover 0..6, 6..14 and 14..18.
		searchShopTitle.setVisibility(View.VISIBLE);
		int match = viewModel.getResultCount();
		String boldearResult = getString(StringResources.search_result_match) + " "  ;
		String smallerShopDiaplay = getString(StringResources.shop_search_results_match) + " "  ;
		String supplement = "(" + viewModel.getResultCount() + ")";
		SpannableStringBuilder styledShopResultsStr = new SpannableStringBuilder(boldearResult+smallerShopDiaplay+supplement);
        styledShopResultsStr.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.NORMAL), 0, boldearResult.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledShopResultsStr.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.BOLD), boldearResult.length(), (boldearResult+smallerShopDiaplay).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledShopResultsStr.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.NORMAL), (boldearResult+smallerShopDiaplay).length(), styledShopResultsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		searchShopTitle.setText(styledShopResultsStr);
		// When the wishlist has hits, only the go-to-shop button is shown and the shop adapter is
		// left untouched.
		if(resultCount != 0)
		{
			gotoShopButton.setVisibility(View.VISIBLE);
		}
		else
		{
			if(match == 0)
			{
				searchShopTitle.setVisibility(View.GONE);
				hideResults();
			}
			else
			{
				gotoShopButton.setVisibility(View.VISIBLE);
			}

			// The first shop result creates the adapter and does a full recycler setup; later
			// results swap the cursor and refresh without rebuilding the recycler.
			if(shopResultsAdapter == null)
			{
				shopResultsAdapter = new ShopResultsCursorAdapter(NookApplication.getContext(), cursor, LibraryViewType.HORIZONTAL_LIST, viewModel.isEmpty(),viewModel.getCurrentQuery(), this);
				shopResultsAdapter.setViewStyleByName(viewModel.getFilterName(), true);
				refreshList(false,true);
			}
			else
			{
				shopResultsAdapter.setDataSource(viewModel.getCurrentQuery());
				shopResultsAdapter.swapCursor(cursor);
				refreshList(false, false);
			}
		}
	}

	// show wishlist results.
	private void showWishlistResults(ShopViewModel.ResultState state)
    {
		// Takes resultCount from the query's absolute total. A total of zero shows a styled
		// no-result message in place of the list; otherwise the wishlist list and its titled count
		// are shown.
		resultCount = state.query.getAbsoluteTotal() ;
		if(resultCount == 0)
		{
			String emptyStateMsg = String.format(getActivity().getString (StringResources.wishlist_no_results_found), viewModel.getCurrentQuery().getLabel());
			SpannableStringBuilder styledText = new SpannableStringBuilder(emptyStateMsg);
			// The spans rely on the formatted message containing a newline before the label. The
			// bold span runs from that newline for the label length plus four characters: with the
			// newline at index 20 and a 4-letter label, bold covers 20..28 and normal weight
			// resumes at 28.
			styledText.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.NORMAL), 0, emptyStateMsg.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.BOLD), emptyStateMsg.indexOf("\n"), emptyStateMsg.indexOf("\n") + viewModel.getCurrentQuery().getLabel().length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.NORMAL), emptyStateMsg.indexOf("\n") + viewModel.getCurrentQuery().getLabel().length() + 4, emptyStateMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			noResultView.setText(styledText);
			noResultView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			resultsTitle.setVisibility(View.GONE);
			refreshList(false, false);
		}
		else
		{
			noResultView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			resultsTitle.setVisibility(View.VISIBLE);
			// A new adapter uses listModeDefault and gets its recycler from the refreshList call
			// at the end, while an existing adapter gets the new data source and cursor.
			if(wishlistResultsAdapter == null)
			{
				wishlistResultsAdapter = new ShopResultsCursorAdapter(NookApplication.getContext(), state.cursor, listModeDefault,viewModel.isEmpty(), viewModel.getCurrentQuery(), this);
				wishlistResultsAdapter.setViewStyleByName(viewModel.getFilterName(), true);
			}
			else
			{
				wishlistResultsAdapter.setDataSource(viewModel.getCurrentQuery());
				wishlistResultsAdapter.swapCursor(state.cursor);
				refreshList(false, false);
			}
			String boldearResult = getString(StringResources.search_result_match) + " "  ;
			String smallerWishlistResult = getString(StringResources.wishlist_search_results_match) + " "  ;
			String supplement = "(" + resultCount + ")";
			// The wishlist total is also stored as the analytics result count for this search.
			AnalyticsManager.getSearchData().mTotalResultCount = resultCount;
			SpannableStringBuilder styledWishlistResultStr = new SpannableStringBuilder(boldearResult+smallerWishlistResult+supplement);
			styledWishlistResultStr.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.NORMAL), 0, boldearResult.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledWishlistResultStr.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.BOLD), boldearResult.length(), (boldearResult+smallerWishlistResult).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledWishlistResultStr.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.NORMAL), (boldearResult+smallerWishlistResult).length(), styledWishlistResultStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			resultsTitle.setText(styledWishlistResultStr);
			refreshList(false, true);
		}
	}

	// notify data set change to wishlist recycler view
	protected void notifyAdapter(boolean changed)
	{
		// Redraws every wishlist row whatever the value of changed; it does nothing before the
		// adapter exists.
		if (wishlistResultsAdapter != null)
			wishlistResultsAdapter.notifyDataSetChanged();
		
	}

	// notify data set change to wishlist recycler view.
	protected void notifyAdapterChanged()
	{
		if (wishlistResultsAdapter != null)
			wishlistResultsAdapter.notifyDataSetChanged();
	}


	/**
	 * This method is called to calculate the best size pv2 in portrait and landscape mode
	 * @param context context used for resources and configuration
	 * @param recyclerView recycler view to measure
	 * @param spanCnt number of columns
	 */
	private void computeBestWidth(Context context, RecyclerView recyclerView, int spanCnt) {
		// The horizontal padding is a dimension resource when EpdUtils.isEnabled() and otherwise
		// 40 pixels for a horizontal list, else 0. Only the width for the current orientation is
		// recomputed, so the other one keeps its earlier value or -1, and an orientation that is
		// neither portrait nor landscape updates neither.
		int widthPadding = 0;

		if (EpdUtils.isEnabled()) {
			widthPadding = getResources().getDimensionPixelSize(DimensionIds.suggestion_gutter_left);
		} else {
			LibraryViewType mode = viewModel.getViewType().getValue();
			if (mode == LibraryViewType.HORIZONTAL_LIST) {
				widthPadding = 40;
			}
		}
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			portraitBestWidth = LibraryUtils.columnWidth(context, recyclerView, spanCnt, 1, widthPadding);
			Log.d(TAG, "Portrait mode best pv2 width:" + portraitBestWidth);
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscapeBestWidth = LibraryUtils.columnWidth(context, recyclerView, spanCnt, 2, widthPadding);
			Log.d(TAG, "Landscape mode best pv2 width:" + landscapeBestWidth);
		}
	}

	/**
	 * This method is called to set recycler view for the wishlist
	 */
	// recycler view for wishlist
	private void setupWishlistRecycler() {
		// determine default widths and numbers of columns based on orientation and epd/generic
		LibraryViewType currentViewMode = listModeDefault;
		// Span count, focus width, paging offsets (only when EpdUtils.isEnabled()) and decorations
		// must be set before the layout manager and adapter are attached. The new layout manager
		// is written to the shared layoutManager field, which refreshList and the scroll listeners
		// read.
		int spanCnt = InStoreSessionHelper.getSpanCount(getActivity(), listModeDefault);
		computeBestWidth(getActivity(), recyclerView, spanCnt);
		int focusWidth = getActivity().getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT ? portraitBestWidth : landscapeBestWidth;
		// set pv2 focus sizeMode default fit by width and fit height for the cover image.
		wishlistResultsAdapter.setFocusPosition(ProductView2.SizeMode.FIX_WIDTH_FIT_COVER, focusWidth);

		if(EpdUtils.isEnabled()) {
			// update query offsets
			updateGridSpacing(wishlistResultsAdapter, listModeDefault, spanCnt);
		}
		// update item decorations
		updateItemDecorations(recyclerView, currentViewMode, spanCnt);
		recyclerView.setAnimationCacheEnabled(false);
		layoutManager = createLayoutManager(getActivity(), currentViewMode, spanCnt);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(wishlistResultsAdapter);
		recyclerView.setOnTouchListener((v, event) -> handleRecyclerTouch(v, event));
		// Existing scroll listeners are cleared first so that repeated setups do not stack
		// duplicate listeners.
		recyclerView.clearOnScrollListeners();
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Image requests pause while the list settles and resume when it is idle or dragged.
			// At idle, a load-more starts if the last visible item is within the last ten rows:
			// with 50 rows, a last visible position of 41 passes because 41 > 40. The request also
			// needs no load in progress and the view model reporting results.
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				if(NookApplication.getGlideRequestManager() == null)
				{
					return;
				}
				if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					NookApplication.getGlideRequestManager().resumeRequests();
				} else {
					NookApplication.getGlideRequestManager().pauseRequests();
				}
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition > wishlistResultsAdapter.getItemCount() - 10 && !loadingMore && viewModel.hasResults()) {
					loadingMore = true;
					viewModel.resetController();
				}
			}

			// Works out the last visible position with the call that matches the layout manager
			// type; for staggered grids that is the largest of the per-span values. It also keeps
			// the highest position ever shown for analytics.
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

				if (layoutManager instanceof CustomStaggeredGridLayoutManager) {
					int[] index = ((CustomStaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
					lastVisiblePosition = maxOf(index);
				} else if (layoutManager instanceof CustomGridLayoutManager) {
					lastVisiblePosition = ((CustomGridLayoutManager) layoutManager).findLastVisibleItemPosition();
				} else if (layoutManager instanceof CustomLinearLayoutManager) {
					lastVisiblePosition = ((CustomLinearLayoutManager) layoutManager).findLastVisibleItemPosition();
				}
				if (lastVisiblePosition >= AnalyticsManager.getSearchData().mResultDisplayedCount) {
					AnalyticsManager.getSearchData().mResultDisplayedCount = lastVisiblePosition;
				}
			}
		});
	}



	/**
	 * This method is called to set recycler view for the shop results
	 */
	//recycler view for results
	private void setupShopRecycler() {
		// determine default widths and numbers of columns based on orientation and epd/generic
		LibraryViewType currentViewMode = LibraryViewType.HORIZONTAL_LIST;
		// Sets up the shop recycler like the wishlist one, but always as a horizontal list, with
		// no paging offsets or decorations and no analytics tracking. It also replaces the shared
		// layoutManager field.
		int spanCnt = InStoreSessionHelper.getSpanCount(getActivity(), currentViewMode);
		computeBestWidth(getActivity(), shopResultsRecyclerView, spanCnt);
		int focusWidth = getActivity().getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT ? portraitBestWidth : landscapeBestWidth;
		// set pv2 focus sizeMode default fit by width and fit height for the cover image.
		shopResultsAdapter.setFocusPosition(ProductView2.SizeMode.FIX_WIDTH_FIT_COVER, focusWidth);

		shopResultsRecyclerView.setAnimationCacheEnabled(false);
		layoutManager = createLayoutManager(getActivity(), currentViewMode, spanCnt);
		shopResultsRecyclerView.setLayoutManager(layoutManager);
		shopResultsRecyclerView.setAdapter(shopResultsAdapter);
		shopResultsRecyclerView.setOnTouchListener((v, event) -> handleShopTouch(v, event));
		shopResultsRecyclerView.clearOnScrollListeners();
		shopResultsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Uses the same pause/resume and near-end load-more rule as the wishlist list,
			// measured against the shop adapter's row count.
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				if(NookApplication.getGlideRequestManager() == null)
				{
					return;
				}
				if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					NookApplication.getGlideRequestManager().resumeRequests();
				} else {
					NookApplication.getGlideRequestManager().pauseRequests();
				}
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition > shopResultsAdapter.getItemCount() - 10 && !loadingMore && viewModel.hasResults()) {
					loadingMore = true;
					viewModel.resetController();
				}
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				if (layoutManager instanceof CustomStaggeredGridLayoutManager) {
					int[] index = ((CustomStaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
					lastVisiblePosition = maxOf(index);
				} else if (layoutManager instanceof CustomGridLayoutManager) {
					lastVisiblePosition = ((CustomGridLayoutManager) layoutManager).findLastVisibleItemPosition();
				} else if (layoutManager instanceof CustomLinearLayoutManager) {
					lastVisiblePosition = ((CustomLinearLayoutManager) layoutManager).findLastVisibleItemPosition();
				}
			}
		});
	}

	/* lifecycle methods */
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		// The view model is scoped to the host activity, so its state is shared with anything else
		// in that activity. Observers are tied to this fragment's lifecycle, and setting the view
		// type afterwards fires onListModeChanged. recyclerView is already set, because
		// onCreateView runs before this callback.
		super.onActivityCreated(savedInstanceState);

		viewModel = ViewModelProviders.of(getActivity()).get(ShopViewModel.class);
		viewModel.getResultState().observe(this, searchState -> onSearchStateChanged(searchState));
		viewModel.getSelectedCategory().observe(this, resultType -> onRequestAction(resultType));
		viewModel.getResultsChanged().observe(this, change -> onWishlistChanged(change));
		viewModel.getInStoreConnected().observe(this, change -> onNotifyFlagChanged(change));
		viewModel.getContentChanged().observe(this, change -> onRefreshFlagChanged(change));
		viewModel.getKeyDown().observe(this, keyEvent -> onNextPageKey(keyEvent));
		viewModel.getKeyUp().observe(this, keyEvent -> onPreviousPageKey(keyEvent));
		viewModel.getMotionEvent().observe(this, motionEvent -> handleItemTap(motionEvent));
		viewModel.getViewType().observe(this, type -> onListModeChanged(type));

		viewModel.setViewType(getListMode());

		// When EpdUtils.isEnabled(), the wishlist list does not nest-scroll, so the combined view
		// scrolls in pages; other devices get the fling detector in its place.
		if (EpdUtils.isEnabled()) {
			recyclerView.setNestedScrollingEnabled(false);
		} else {
			setupFlingGesture();
		}
	}


	/**
	 * Rebuilds the visible recycler with changed=true so that span counts and item widths are
	 * recomputed for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        if(viewModel.getCurrentQuery() != null)
        {
            refreshList(false, true);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The progress view is looked up in the activity rather than this layout, and it is shown at
	 * once because a load is expected. The footer starts at page 1 of 1 until refreshList sets the
	 * real page count, and the analytics displayed count is reset for the new screen.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes2.wishlist_results_v2, container, false);
		setupCombineResult();
		
		recyclerView = rootView.findViewById(ViewIds.recycler_view);
		shopResultsRecyclerView = rootView.findViewById(ViewIds.shop_results_recycler_view);
		footerView = rootView.findViewById(ViewIds.list_footer_view);
		if (EpdUtils.isEnabled()) {
			if (footerView != null) {
				footerView.setVisibility(View.VISIBLE);
				footerView.setPageInterface(this);
				footerView.setListener(footerListener);
				footerView.setPageNumber(1);
				footerView.setTotalPages(1);
			}
		}
		resultsContainer = (RelativeLayout)rootView.findViewById(ViewIds.wishlist_search_results);
		progressView = (View) getActivity().findViewById(ViewIds.suggestion_progress);
		resultsTitle = (TextView)rootView.findViewById(ViewIds.wishlist_search_results_title);
		searchShopTitle = (TextView)rootView.findViewById(ViewIds.search_shop_title);
		noResultView = (TextView)rootView.findViewById(ViewIds.wishlist_no_result);
		gotoShopButton = (Button)rootView.findViewById(ViewIds.goto_shop_results);
		gotoShopButton.setOnClickListener(v -> onGotoShopClick(v));
		gotoShopButton.setVisibility(View.GONE);
		emptyStateView = (EmptyStateView) rootView.findViewById(ViewIds.empty_state_view);
		showEmptyState(false);
		progressView.setVisibility(View.VISIBLE);
		AnalyticsManager.getSearchData().mResultDisplayedCount = 0;
		return rootView;
	}

	/**
	 * Detaches and resets both adapters and closes the stored wishlist cursor before the fragment
	 * is destroyed.
	 */
	@Override
	public void onDestroy() {

		ProductUtils.clearProductDataCache();
		if (recyclerView != null) {
			recyclerView.setAdapter(null);
		}

		if (focusedView != null) {
			focusedView = null;
		}

		if (wishlistResultsAdapter != null) {
			wishlistResultsAdapter.reset();
			wishlistResultsAdapter = null;
		}
		if (shopResultsAdapter != null) {
			shopResultsAdapter.reset();
			shopResultsAdapter = null;
		}

		if (cursor != null) {
			cursor.close();
		}

		super.onDestroy();
	}

	/**
	 * Turns off selection mode and cancels any running load so that no results arrive while the
	 * fragment is paused.
	 */
	@Override
	public void onPause() {

		if (wishlistResultsAdapter != null) {
			wishlistResultsAdapter.setSelectionMode(false);
		}
		viewModel.cancelLoadTask();
		super.onPause();
	}

	/**
	 * With an adapter already present and no pending refresh, it only redraws, re-enabling
	 * selection mode for staggered layouts. Otherwise it reloads the wishlist when the view model
	 * is ready, and the pending flag is cleared in either case.
	 */
	@Override
	public void onResume() {

		super.onResume();
		AnalyticsManager.getSearchData().mSearchType = "Wishlist";
		if (wishlistResultsAdapter != null && !viewModel.isPendingRefresh()) {
			if (recyclerView != null) {
				if (layoutManager instanceof CustomStaggeredGridLayoutManager) {
					wishlistResultsAdapter.setSelectionMode(true);
				}
			}
			wishlistResultsAdapter.notifyDataSetChanged();
		} else {
			if(viewModel.isReady())
            {
                openWishlist();
            }
			viewModel.setRefreshPendingFlag(false);
		}
	}

	/**
	 * Only the view type is stored; force is not read.
	 */
	public void setListMode(LibraryViewType viewType, boolean force)
	{
		listMode = viewType;
	}

	/*
     * ShopListener implementation methods
     *
     */
	@Override
	public void onLoadMore() {

	}

	/**
	 * Records the scroll position and moves lastVisiblePosition back by one (never below 0) for
	 * the removed row. The identifier sent to the toggle task is the author when it is non-empty
	 * and rating is 2 or 3, and the title otherwise. Before the toggle task runs, the current
	 * query is re-selected as a wishlist CustomList query.
	 */
	@Override
	public void onRemove(ResultsCursorAdapter.ProductViewState stateHolder) {
        saveScrollY();
		if(lastVisiblePosition > 0)
		{
			lastVisiblePosition = lastVisiblePosition-1;
		}
		String title = stateHolder.title;
		if(!TextUtils.isEmpty(stateHolder.author))  {
			if (stateHolder.rating == 2 || stateHolder.rating == 3)
			{
               title = stateHolder.author;
			}
		}
		Bundle bundle = viewModel.getCurrentQuery() == null ? null : viewModel.getCurrentQuery().getBundle();
		SearchParams params = new SearchParams(bundle);
		params.getBundle().putBoolean("fromWishlist", true);
		params.setType(SearchParams.SearchType.CustomList);
		viewModel.selectQuery(params);
		viewModel.onSyncComplete();
		new LibraryProductHandler.WishlistToggleTask(getContext(), this.getCloudAccount(), title, false).execute();
	}


	/**
	 * The product is looked up by the item's title and passed to the purchase confirmation screen.
	 */
	@Override
	public void onBuy(ResultsCursorAdapter.ProductViewState stateHolder) {
		ProductModel product = ProductUtils.getStoreProduct(getActivity(), stateHolder.title);
		CommonLaunchUtils.startPurchaseConfirm(getActivity(), stateHolder.title, product, null);
	}


	@Override
	public void onShowMore() {
		viewModel.notifyPageRequested();
	}


	@Override
	public void enterObsaTorMode() {

	}

	@Override
	public void setCurrentPage(int currentPage) {

	}

	@Override
	public void setTotalPages(int totalPages) {

	}

	@Override
	public void onFooterTapped() {

	}

	@Override
	public void leaveObsaTorMode() {

	}

	/**
	 * Scrolls the combined view down by one measured page and saves the new offset: with
	 * viewHeight 800 and scrollY 1600 it moves to 2400.
	 */
	@Override
	public void goNextPage() {
        View scrollView = combineResultView;
		scrollView.scrollTo(0, scrollView.getScrollY() + viewHeight);
		saveScrollY();
	}

	/**
	 * Scrolls up by one measured page, the reverse of goNextPage, and saves the new offset.
	 */
	@Override
	public void goPreviousPage() {
        View scrollView = combineResultView;
		scrollView.scrollTo(0, scrollView.getScrollY() - viewHeight);
		saveScrollY();
	}

	/**
	 * The viewModel.isEmpty() flag picks the wishlist branch; the other branch handles the shop
	 * list and is skipped while the wishlist has hits. maintainPosition reads the adapter position
	 * of the first child in the shared layoutManager and scrolls back to it, and changed forces a
	 * full recycler setup.
	 */
	protected void refreshList(boolean maintainPosition, boolean changed) {
		int position = 0;

		if(viewModel.isEmpty())
		{
			if (wishlistResultsAdapter == null) {
				return;
			}

			if (recyclerView != null && maintainPosition) {
				View topView = layoutManager.getChildAt(0);
				position = layoutManager.getPosition(topView);
			}

			if (wishlistResultsAdapter.getItemCount() == 0) {
				showEmptyState(true);
			}
			else
			{
				// Set up the recycler again when asked to or when it is missing.
				if (changed || recyclerView == null) {
					setupWishlistRecycler();
					recyclerView.setClipChildren(true);
				}
				if (EpdUtils.isEnabled()) {
					ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
					// The wishlist list height is the title height plus resultCount times the
					// adapter's query offset. With a title of 60, offset 380 and viewHeight 1000,
					// three hits give 1200 and wrap content, while two hits give a fixed 820.
					int recyclerHeight =resultsTitle.getHeight() +  (resultCount * wishlistResultsAdapter.getQueryOffset());
					if(recyclerHeight > viewHeight) {
						params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					} else {
						params.height = recyclerHeight;
					}
					recyclerView.setLayoutParams(params);
					ViewGroup.LayoutParams shopparams = shopResultsRecyclerView.getLayoutParams();
					// When the wishlist has hits, the shop list gets half the page rounded up,
					// (1001+1)/2 = 501; with no wishlist hits it wraps its content.
					shopparams.height = resultCount == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (viewHeight + 1) / 2;
					shopResultsRecyclerView.setLayoutParams(shopparams);
					// Page count is resultCount / 4 + 1: 0 hits give 1 page, 4 give 2, 7 give 2.
					footerView.setTotalPages((resultCount / 4) + 1);
				}

				showEmptyState(false);
				resultsContainer.setVisibility(View.VISIBLE);
			}
			if(maintainPosition)
			{
				recyclerView.scrollToPosition(position);
			}
		}
		else
		{
			if (resultCount != 0) {
				return;
			}
			if (shopResultsRecyclerView != null && maintainPosition) {
				View topView = layoutManager.getChildAt(0);
				position = layoutManager.getPosition(topView);
			}

			if(shopResultsAdapter != null && shopResultsAdapter.getItemCount() == 0)
			{
				showEmptyState(true);
			}
			else
			{
				// Set up the recycler again when asked to or when it is missing.
				if ( changed || shopResultsRecyclerView == null) {
					setupShopRecycler();
					shopResultsRecyclerView.setClipChildren(true);
				}

				showEmptyState(false);
				shopResultsRecyclerView.setVisibility(View.VISIBLE);
			}
			if(maintainPosition)
			{
				shopResultsRecyclerView.scrollToPosition(position);
			}
		}
	}

	// getter to retrieve cart
	@Override
	public ProductActionHandler getCart() {
		// Requires the host activity to be a ShopMainV2Activity, because the cast fails otherwise.
		return  ((ShopMainV2Activity)getActivity()).getLibraryActions();
	}

	// getter to retrieve cloud account.
	@Override
	public BnCloudRequestClient getCloudAccount() {
        // Uses the same cast as getCart and returns the host activity's cloud request service.
        return  ((ShopMainV2Activity)getActivity()).getCloudRequestService();
	}

	/*
     * util methods
     */
	public final void processError(FailureResult failureResult, boolean showDialog) {

		 // A SUCCESS status returns without logging. Any other status is logged and, when
		 // showDialog is true, shown in an error dialog with the failure's detail and code.
		 switch (failureResult.getExecutorStatus()){

			 case SUCCESS:
			 {
                 return;
			 }
			 default:
				 break;
		 }

		Log.i(TAG, "SMA processError = " + failureResult + " showDialog=" + showDialog);
        if (showDialog)
        {
			LaunchUtils.showErrorDialog(NookApplication.getContext(), getString(StringResources.title_e_generic), failureResult.getErrorDetail(), 0, failureResult.getErrorCode(), null);
        }
	}

	/**
	 * Footer page listener.
	 */
	private final EpdListFooterView.Listener footerListener = new EpdListFooterView.Listener() {

		// The results title stays visible only on page 1; INVISIBLE keeps its space so the layout
		// does not shift between pages.
		@Override
		public void onPageNumberChanged(int pageNumber) {
			if (resultsTitle != null) {
				resultsTitle.setVisibility(pageNumber == 1 ? View.VISIBLE : View.INVISIBLE);
			}
		}
	};

	/**
	 * The tracked event carries the author only when rating is 2 and "NA" otherwise. The click
	 * then opens product details by title and finishes the host activity.
	 */
	@Override
	public void onItemClick(ResultsCursorAdapter.ProductViewState stateHolder) {
		int rating = stateHolder.rating;
		String author = "NA";
		if(rating == 2)
		{
			author = stateHolder.author;
		}
        viewModel.trackSearch("Magazines", new ProductEvent(stateHolder.position,rating, stateHolder.title, stateHolder.ean,
     			stateHolder.retailEan, stateHolder.imageUrl, stateHolder.subscriptionEan, author));
		LaunchUtils.openProductDetailsSimple(getActivity(),stateHolder.title);
		getActivity().finish();
	}
	@Override
	public void onPurchaseStateChanged(String productId, int productPosition, String productName, int productPrice, String productCurrency, String productPriceText, String errorMessage) {

	}
}
