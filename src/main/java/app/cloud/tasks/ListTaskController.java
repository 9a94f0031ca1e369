/*
 * Owns the background tasks that fill one product list and forwards their outcomes to abstract
 * callbacks: onLoadStarted, onCursorLoaded, onDataLoaded for failures, and onLoadFinished.
 * startLoad picks a task by the request's type, cancelling the earlier task of that kind before
 * starting a new one, and refreshTask asks the running task for more results. Custom lists take
 * two steps: CustomListTask updates stale products, then reload reads the list locally, through
 * the cached search task for the wish list or the plain cursor task otherwise. Every task shares
 * the constructor's SearchParams, resolver and cloud client, so the tasks read and change the same
 * request.
 */
package app.cloud.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import app.cloud2.FailureResult;
import app.cursor.SearchParams;
import lists.CustomListType;
import app.shop.product.ProductCursors;
import com.bn.cloud.BnCloudRequestClient;

/**
 * Starts, cancels and reloads the background tasks that load a product list and reports
 * their results through the abstract callbacks.
 */
public abstract class ListTaskController {
    private final BnCloudRequestClient taskCallbacks;
    /**
     * The same instance is handed to every task, which may change its list id, total and sort.
     */
    private final SearchParams request;
    private final ContentResolver resolver;

    /**
     * Each field holds the latest started task of its kind, so it can be cancelled when replaced
     * or by cancelAll.
     */
    private CuratedListTask curatedListTask;
    private CustomListTask customListTask;
    private CursorLoadTask cursorTask;
    private InstantCollectionsTask instantCollectionsTask;
    private RecommendationsTask recommendationsTask;
    private SearchTask searchTask;
    /**
     * Set only by the CustomList branch of startLoad and read when the cached search task is built
     * during reload.
     */
    private String sortOrder = null;
    /**
     * One-shot flag: reload sets it from the bundle, and the next startCachedSearchTask consumes
     * and clears it.
     */
    private boolean wishlistFlag = false;
    private CachedSearchTask cachedSearchTask;

    public ListTaskController(BnCloudRequestClient callbacks, SearchParams request, ContentResolver resolver) {
        this.taskCallbacks = callbacks;
        this.request = request;
        this.resolver = resolver;
    }

    private void startCursorTask() {
        // A replaced task is cancelled with interruption, so its result goes to onCancelled
        // instead of being delivered after the newer one.
        if (cursorTask != null) {
            cursorTask.cancel(true);
        }

        cursorTask = new CursorLoadTask();
        cursorTask.execute();
    }

    private void startCachedSearchTask() {
        if (cachedSearchTask != null) {
            cachedSearchTask.cancel(true);
        }
        // The refresh variant is used for one start only; the flag is cleared at once, so later
        // reloads use the plain constructor.
        if (wishlistFlag) {
            cachedSearchTask = new CachedSearchTask(resolver, taskCallbacks, request, sortOrder, true);
            wishlistFlag = false;
        } else {
            cachedSearchTask = new CachedSearchTask(resolver, taskCallbacks, request, sortOrder);
        }
        cachedSearchTask.execute();
    }
    
    /**
     * cancel(false) lets background work run to completion but routes the result to onCancelled
     * instead of onPostExecute; the cursor tasks close any cursor they receive there.
     */
    public final void cancelAll() {
        if (curatedListTask != null) {
            curatedListTask.cancel(false);
        }

        if (customListTask != null) {
            customListTask.cancel(false);
        }

        if (cursorTask != null) {
            cursorTask.cancel(false);
        }

        if (searchTask != null) {
            searchTask.cancel(false);
        }

        if (instantCollectionsTask != null) {
            instantCollectionsTask.cancel(false);
        }

        if (recommendationsTask != null) {
            recommendationsTask.cancel(false);
        }

        if (cachedSearchTask != null) {
            cachedSearchTask.cancel(false);
        }
    }

    public void reload() {
        // The request id is compared with the WishList ordinal: the wish list goes through the
        // cached search task, and every other list goes through a direct history query.
        if (CustomListType.WishList.ordinal() == request.getId()) {
            // Only an explicit true under "fromWishlist" asks for a refreshed list.
            if(request.getBundle().containsKey("fromWishlist") && request.getBundle().getBoolean("fromWishlist")){
                wishlistFlag = true;
            }
            startCachedSearchTask();
        } else {
            startCursorTask();
        }
    }

    /**
     * Asks the task of the request's type to fetch more results.
     */
	public final void refreshTask() {
		// The matching task field must already be set by startLoad for the same type; CustomList
		// and other types do nothing here.
		switch (request.getType()) {
		case CuratedList:
			curatedListTask.fetchMore();
			break;
		case Browse:
		case Search:
			searchTask.fetchMore();
			break;
		case InstantCollectionsProducts:
			instantCollectionsTask.fetchMore();
			break;
		case ProductRecommendations:
			recommendationsTask.fetchMore();
			break;
		default:
			break;
		}
	}

    public SearchParams getRequestInfo() {
        return request;
    }

    /**
     * Starts loading with the default sort order.
     */
    public final void loadAll() {
        // With a null sort, the search task gets no local order and a custom list falls back to
        // "timestamp DESC".
        startLoad(null);
    }

    public final void startLoad(String sort) {
        switch (request.getType()) {
            case CuratedList: {
                if (curatedListTask != null) {
                    curatedListTask.cancel(true);
                }
                curatedListTask = new CuratedListTask(resolver, taskCallbacks, request);
                curatedListTask.execute();
            }
            break;

            case CustomList: {
                if (customListTask != null) {
                    customListTask.cancel(true);
                }
                // The sort is only stored for a later reload; CustomListTask itself does not
                // receive it.
                sortOrder = (sort == null)? "timestamp DESC" : sort;
                customListTask = new CustomListTask(resolver, taskCallbacks, request);
                customListTask.execute();
            }
            break;

            case Browse:
            case Search: {
                if (searchTask != null) {
                    searchTask.cancel(true);
                }
                // The sort becomes the local ORDER BY clause of the search cursor.
                searchTask = new SearchTask(resolver, taskCallbacks, request, sort);
                searchTask.execute();
            }
            break;

            case InstantCollectionsProducts: {
                if (instantCollectionsTask != null) {
                    instantCollectionsTask.cancel(true);
                }
                instantCollectionsTask = new InstantCollectionsTask(resolver, taskCallbacks, request);
                instantCollectionsTask.execute();
            }
            break;

            case ProductRecommendations: {
                if (recommendationsTask != null) {
                    recommendationsTask.cancel(true);
                }
                recommendationsTask = new RecommendationsTask(resolver, taskCallbacks, request);
                recommendationsTask.execute();
            }
            break;
        }
    }

    protected abstract void onCursorLoaded(Cursor cursor);

    /**
     * Receives failures from every cloud task except CustomListTask, whose errors trigger a reload
     * instead.
     */
    protected abstract void onDataLoaded(FailureResult result);

    protected abstract void onLoadFinished();

    protected abstract void onLoadStarted();

    /**
     * Loads a curated list in the background.
     */
    private class CuratedListTask extends AbstractCuratedListResultsTask {
        protected CuratedListTask(ContentResolver resolver, BnCloudRequestClient app, SearchParams request) {
            super(resolver, app, request);
        }

        @Override
        protected void onResults(Cursor cursor) {
			ListTaskController.this.onCursorLoaded(cursor);
        }

		@Override
		protected void onError(FailureResult result) {
			ListTaskController.this.onDataLoaded(result);
		}

		@Override
		protected void onRemoteDone() {
			ListTaskController.this.onLoadFinished();
		}

		@Override
		protected void onPreExecute() {
			ListTaskController.this.onLoadStarted();
		}
    }

    /**
     * Loads the list's cursor in the background and closes it if the task is cancelled.
     */
    private class CursorLoadTask extends AsyncTask<Void, Void, Cursor> {
        @Override
        protected Cursor doInBackground(Void... params) {
            return ProductCursors.queryHistory(resolver, request);
        }

        @Override
        protected void onCancelled(Cursor cursor) {
            // A cursor produced after cancellation never reaches onCursorLoaded, so it is closed
            // here to release it.
            super.onCancelled(cursor);
            if (cursor != null)
                cursor.close();
        }

        @Override
        protected void onPostExecute(Cursor result) {
            ListTaskController.this.onCursorLoaded(result);
        }

        @Override
        protected void onPreExecute() {
        	ListTaskController.this.onLoadStarted();
        }
    }

    /**
     * Loads a product search in the background.
     */
    private class SearchTask extends AbstractSearchResultsTask {
        protected SearchTask(ContentResolver resolver, BnCloudRequestClient app, SearchParams request, String sort) {
            super(resolver, app, request, sort);
        }

        @Override
        protected void onResults(Cursor cursor) {
			ListTaskController.this.onCursorLoaded(cursor);
        }

		@Override
		protected void onError(FailureResult result) {
			ListTaskController.this.onDataLoaded(result);
		}

		@Override
		protected void onRemoteDone() {
			ListTaskController.this.onLoadFinished();
		}

		@Override
		protected void onPreExecute() {
			ListTaskController.this.onLoadStarted();
		}
    }

    /**
     * Updates the products of a custom list and then reloads the list.
     */
    private class CustomListTask extends StaleProductsTask {
        protected CustomListTask(ContentResolver resolver, BnCloudRequestClient app, SearchParams request) {
            super(resolver, app, request);
        }

        /**
         * A failed stale-product update still rebuilds the list from locally stored data.
         */
        @Override
        protected void onError(FailureResult result) {
            //generate the cursor anyways
			reload();
        }

        @Override
        protected void onRemoteDone() {
			ListTaskController.this.onLoadFinished();
        }

        /**
         * Cancelling the update also stops any reload task it started, and clears the fields so
         * they are not cancelled twice.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (cursorTask != null) {
                cursorTask.cancel(true);
                cursorTask = null;
            }

            if (cachedSearchTask != null) {
                cachedSearchTask.cancel(true);
                cachedSearchTask = null;
            }
        }

        @Override
        protected void onProductsUpdated() {
			// Once products are updated, reload rebuilds the list from the refreshed local data.
			reload();
        }
    }

    /**
     * Fetch recommendations instead of search products.
     */
    private class RecommendationsTask extends AbstractProductRecommendationsTask {
        protected RecommendationsTask(ContentResolver resolver, BnCloudRequestClient app, SearchParams request) {
            super(resolver, app, request);
        }

        @Override
        protected void onResults(Cursor cursor) {
			ListTaskController.this.onCursorLoaded(cursor);
        }

		@Override
		protected void onError(FailureResult result) {
			ListTaskController.this.onDataLoaded(result);
		}

		@Override
		protected void onRemoteDone() {
			ListTaskController.this.onLoadFinished();
		}

		@Override
		protected void onPreExecute() {
			ListTaskController.this.onLoadStarted();
		}
    }

    /**
     * Fetch instant collections.
     */
    private class InstantCollectionsTask extends AbstractInstantCollectionResultsTask {
        protected InstantCollectionsTask(ContentResolver resolver, BnCloudRequestClient app, SearchParams request) {
            super(resolver, app, request);
        }

        @Override
        protected void onResults(Cursor cursor) {
			ListTaskController.this.onCursorLoaded(cursor);
        }

		@Override
		protected void onError(FailureResult result) {
			ListTaskController.this.onDataLoaded(result);
		}

		@Override
		protected void onRemoteDone() {
			ListTaskController.this.onLoadFinished();
		}

		@Override
		protected void onPreExecute() {
			ListTaskController.this.onLoadStarted();
		}
    }
    
    /**
     * Runs the wish-list query with the controller's sort order and forwards its results to the
     * controller callbacks; the five-argument constructor passes the refresh request through. A
     * cursor that arrives after cancellation is closed instead of delivered.
     */
    private class CachedSearchTask extends WishListProductsTask {
        protected CachedSearchTask(ContentResolver resolver, BnCloudRequestClient app, SearchParams request, String sort, boolean refreshList) {
            super(resolver, app, request, sort, refreshList);
        }

        protected CachedSearchTask(ContentResolver resolver, BnCloudRequestClient app, SearchParams request, String sort) {
            super(resolver, app, request, sort);
        }

        @Override
        protected void onCancelled(Cursor cursor) {
            super.onCancelled(cursor);
            if (cursor != null)
                cursor.close();
        }

        @Override
        protected void onResults(Cursor cursor) {
			ListTaskController.this.onCursorLoaded(cursor);
        }

		@Override
		protected void onError(FailureResult result) {
			ListTaskController.this.onDataLoaded(result);
		}

		@Override
		protected void onRemoteDone() {
			ListTaskController.this.onLoadFinished();
		}

		@Override
		protected void onPreExecute() {
			ListTaskController.this.onLoadStarted();
		}
    }
}
