/*
 * Base AsyncTask for lists shown from a content-provider cursor and filled from the cloud.
 * doInBackground asks the subclass for cached rows with queryCursor(false). onPostExecute either
 * hands them to onResults or, when there are none and a service exists, starts a remote request
 * through RemoteCallback. A response is handled by a second AsyncTask that runs the subclass's
 * parseResponse and then queryCursor(true), and on the main thread swaps in the new cursor and
 * calls onResults. fetchMore pages from the current cursor's row count, and the shared
 * SearchParams carries offset, totals and list hash between these steps.
 */
package app.cloud.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import app.cursor.SearchParams;
import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;
import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.InvalidProtocolBufferException;
import debug.DebugConfig;

public abstract class AbstractCursorQueryTask extends AsyncTask<Void, Void, Cursor> {

    /**
     * Shared by every step: subclasses write totals and list hashes into it, and createRequest
     * reads offset, limit and hash from it.
     */
    protected final SearchParams query;
    protected final ContentResolver resolver;
    private final BnCloudRequestClient service;
    /**
     * The cursor last handed to onResults. It is closed only when a newer non-null cursor replaces
     * it, and it stays null until the first delivery.
     */
    private Cursor results;

    public AbstractCursorQueryTask(ContentResolver contentResolver, BnCloudRequestClient cloudRequestService,
                                   SearchParams searchParams) {
        resolver = contentResolver;
        service = cloudRequestService;
        query = searchParams;
    }

    protected abstract void parseResponse(byte[] rawResponse) throws InvalidProtocolBufferException;

    /**
     * false tells the subclass this is a plain cache read, not the read right after a fetch.
     */
    @Override
    protected Cursor doInBackground(Void... param){
        return queryCursor(false);
    }

    /**
     * The offset is the number of rows already loaded; for example, 20 cached rows make the next
     * request start at offset 20.
     */
    public void fetchMore() {
        if (results != null) {
            fetchMoreResults(results.getCount());
        } else {
            fetchMoreResults(0);
        }
    }

    /**
     * Fetches only when a cursor exists, the total is above 0, the offset is below it and a
     * service is set. With a total of 45, offset 40 fetches and offset 45 reports
     * FAIL_EXECUTE_SERVICE_UNAVAILABLE through onError, the same code used for every refusal here.
     */
    protected void fetchMoreResults(int queryOffset) {
        if (results != null) {
            if (query.getAbsoluteTotal() > 0 && queryOffset < query.getAbsoluteTotal() && service != null) {
                if (DebugConfig.DEBUG) {
                    Log.i("AbstractCursorQueryTask","+fetchMoreResults mQuery="+query.toString());
                }
                // Set before starting the request because createRequest reads the offset from
                // query.
                query.setOffset(queryOffset);
                RemoteCallback remoteCallback = new RemoteCallback(service);
                remoteCallback.execute5();
            } else {
                if (DebugConfig.DEBUG) {
                    Log.i("AbstractCursorQueryTask","+fetchMoreResults not fetching more results queryOffset = " + queryOffset + ", mQuery="+query.toString());
                }
                onError(new FailureResult.PlainFailure(CloudRequestExecutor.ExecutorResultCode.FAIL_EXECUTE_SERVICE_UNAVAILABLE));
            }
        } else {
            if (DebugConfig.DEBUG) {
                Log.i("AbstractCursorQueryTask","+fetchMoreResults not fetching more results null cursor");
            }
            onError(new FailureResult.PlainFailure(CloudRequestExecutor.ExecutorResultCode.FAIL_EXECUTE_SERVICE_UNAVAILABLE));
        }
    }

    protected abstract BnCloudRequest createRequest();

    protected abstract Cursor queryCursor(boolean forceRefresh);

    /**
     * A cursor produced before cancellation is never delivered, so it is closed here.
     */
    @Override
    protected void onCancelled(Cursor cursor){
        super.onCancelled(cursor);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    protected abstract void onError(FailureResult result);

    protected abstract void onRemoteDone();

    protected abstract void onResults(Cursor cursor);

    /**
     * The old cursor is closed only when a replacement arrives. A null cursor with no service ends
     * here without any callback.
     */
    @Override
    protected final void onPostExecute(Cursor cursor) {
        if ((cursor != null) && (results != null) && !results.isClosed()) {
            results.close();
        }

        if (cursor != null) {
            results = cursor;
            onResults(results);
        } else if (service != null) {
            // Nothing cached locally: request the list from the cloud.
            query.setCloudListId(null);
            RemoteCallback remoteCallback = new RemoteCallback(service);
            remoteCallback.execute5();
        }
    }

    /**
     * Inner class, so its callbacks reach the enclosing task's query, results and abstract hooks.
     */
    public class RemoteCallback extends CloudRequestExecutor {
        protected RemoteCallback(BnCloudRequestClient service) {
            super(service);
        }

        /**
         * Returns null at once and handleResponse is empty, so all response work happens in the
         * nested task.
         */
        @Override
        protected Object parseResponse(byte[] rawResponse) {
            // Store the response and re-query the cursor off the main thread.
            new AsyncTask<byte[], Void, Cursor>() {
                @Override
                protected Cursor doInBackground(byte[]... params) {
                    byte rawResponse[] = params[0];
                    try {
                        // A parse failure is only printed, and the re-query below still runs and
                        // delivers whatever is cached.
                        AbstractCursorQueryTask.this.parseResponse(rawResponse);
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                    }
                    // true tells the subclass the list was just fetched.
                    return queryCursor(true);
                }

                @Override
                protected void onCancelled(Cursor cursor){
                    super.onCancelled(cursor);
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Unlike the outer onPostExecute, onResults runs even for a null cursor; results
                // then keeps the previous cursor.
                @Override
                protected final void onPostExecute(Cursor cursor) {
                    if ((cursor != null) && (results != null) && !results.isClosed()) {
                        results.close();
                    }
                    if (cursor != null) {
                        results = cursor;
                    }
                    AbstractCursorQueryTask.this.onResults(cursor);
                }
            }.execute(rawResponse);
            return null;
        }

        @Override
        protected BnCloudRequest createRequest() {
            return AbstractCursorQueryTask.this.createRequest();
        }

        /**
         * The failure is recorded on query before the subclass is notified.
         */
        @Override
        protected final void handleError(FailureResult result) {
            query.setError(result);
            AbstractCursorQueryTask.this.onError(result);
        }

        @Override
        protected final void handleResponse(Object response) {
        }

        @Override
        protected final void onStarted() {
            AbstractCursorQueryTask.this.onRemoteDone();
        }
    }
}
