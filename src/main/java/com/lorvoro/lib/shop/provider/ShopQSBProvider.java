/*
 * Serves Android search suggestions for the shop, answering two URI patterns under one authority.
 * A suggestion query first checks that the current profile may use the shop. It then waits for the
 * cloud request client to connect, runs a remote quick search on the handler's thread and blocks
 * until that search finishes. It returns a MatrixCursor whose first row is the typed keyword,
 * followed by the remote suggestions. A shortcut refresh builds a single row from the URI alone.
 * The client reference and readyCondition are shared between the service callbacks and the query
 * path, and insert, update and delete always throw.
 */
package com.lorvoro.lib.shop.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Iterator;

import com.bn.cloud.CloudApi.BnCloudServiceException;
import app.cloud.tasks.QuickSearchTask;
import app.cloud2.FailureResult;
import app.cursor.SearchParams;
import debug.DebugConfig;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import app.resources4.DrawableIds;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.search.GpbSearch;
import com.bn.nook.cloud.iface.Log;

public class ShopQSBProvider extends ContentProvider implements BnCloudRequestClient.ServiceListener {
    /**
     * Must match the authority under which the provider is registered, since every UriMatcher
     * pattern is built from it.
     */
    public static String authority = "com.lorvoro.lib.providers.shop.suggestions";
    private static final UriMatcher uriMatcher;
    private Handler handler;
    private BnCloudRequestClient cloudRequestHandler;
    /**
     * Opened by a connect, a disconnect or a failed connect and never closed again, so only
     * queries before the first of these wait on it.
     */
    private ConditionVariable readyCondition;
    private boolean searchAllowed;
    /**
     * Profile id whose permission is cached in searchAllowed; 0 until the first check.
     */
    private long profileId;
    /**
     * Column order here is the order buildRow fills each row in, so the two must change together.
     */
    private static final String[] projection = new String[]{"_id", "suggest_icon_1", "suggest_text_1", "suggest_intent_action", "suggest_intent_data", "suggest_intent_query", "suggest_shortcut_id"};
    private static final String iconUri = "android.resource://com.lorvoro.lib.shop/" + DrawableIds.bn_ic_launcher_shop;

    public ShopQSBProvider() {
        // A no-argument Handler binds to the looper of the constructing thread, and suggestion
        // tasks are posted there.
        this.handler = new Handler();
    }

    static String[] getProjection() {
        return projection;
    }

    static String getIconUri() {
        return iconUri;
    }

    /**
     * Code 0 matches suggestion queries, with or without a trailing segment, and code 1 matches
     * shortcut refreshes; query and getType switch on these codes.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "search_suggest_query", 0);
        uriMatcher.addURI(authority, "search_suggest_query/*", 0);
        uriMatcher.addURI(authority, "search_suggest_shortcut", 1);
        uriMatcher.addURI(authority, "search_suggest_shortcut/*", 1);
        return uriMatcher;
    }

    private long getProfileId() {
        return ProfileManager.getCurrentProfileInfo2(this.getContext().getContentResolver()).getProfileId();
    }

    /**
     * Returns null, never an empty cursor, when the shop is restricted or the cloud client is
     * unavailable.
     */
    private Cursor querySuggestions(Uri uri) {
        int limit = 20;
        boolean searchAllowed = this.isSearchAllowedBlocking();
        if(!searchAllowed) {
            if(DebugConfig.DEBUG) {
                Log.d("ShopQSBProvider", "Shop is restricted. Ignoring search!");
            }

            return null;
        } else {
            BnCloudRequestClient requestHandler = this.getCloudRequestHandler();
            if(requestHandler != null) {
                String query = uri.getLastPathSegment().toLowerCase();
                String queryLimitS = uri.getQueryParameter("limit");
                // A digits-only value such as limit=5 replaces the default of 20; a value like -1
                // or abc fails the check and leaves 20.
                if(queryLimitS != null && TextUtils.isDigitsOnly(queryLimitS)) {
                    limit = Integer.parseInt(queryLimitS);
                }

                // Blocks the calling binder thread until the remote search ends.
                return getSuggestionsBlocking(query, limit, this.getContext(), this.handler, requestHandler);
            }

            if(DebugConfig.DEBUG) {
                Log.d("ShopQSBProvider", "requestHandler is not ready!");
            }

            return null;
        }
    }

    // Runs the search task on the handler's thread and blocks until it has finished.
    private static Cursor getSuggestionsBlocking(String query, int limit, Context context, Handler handler, BnCloudRequestClient requestHandler) {
        if(DebugConfig.DEBUG) {
            Log.d("ShopQSBProvider", "getSuggestionsBlocking() - query: " + query + ", limmit: " + limit);
        }

        // Local to this call, so concurrent queries each wait on their own signal.
        final ConditionVariable done = new ConditionVariable();
        SearchParams searchParams = new SearchParams().setKeyword(query).setLimit(limit);
        // onFinished is overridden so the waiting thread is released once the task ends, whether
        // through handleResponse or handleError.
        SuggestionTask quickSearchTx = new ShopQSBProvider.SuggestionTask(requestHandler, searchParams, context) {
            @Override
            protected void onFinished() {
                super.onFinished();
                done.open();
            }
        };
        // The task is started on the handler's thread, so the caller must not be on that thread,
        // or block would wait for work that thread cannot run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                quickSearchTx.execute5();
            }
        });
        if(DebugConfig.DEBUG) {
            Log.d("ShopQSBProvider", "getSuggestionsBlocking() - started.");
        }

        done.block();
        done.close();
        if(DebugConfig.DEBUG) {
            Log.d("ShopQSBProvider", "getSuggestionsBlocking() - done.");
        }

        // The cursor always holds at least the keyword row added in the task constructor.
        Cursor cursor = quickSearchTx.getCursor();
        return cursor;
    }

    /**
     * Synchronized so concurrent queries do not interleave the read and update of profileId and
     * searchAllowed.
     */
    private synchronized boolean isSearchAllowedBlocking() {
        long profileId = this.getProfileId();
        if(DebugConfig.DEBUG) {
            Log.d("ShopQSBProvider", "isSearchAllowedBlocking profileId: " + profileId);
        }

        // The permission lookup runs only when the profile changes. For example, calls for profile
        // 5 and then 5 again look it up once, and a switch to 7 looks it up again. Profile 0
        // re-enters this branch each time but is always allowed without a lookup.
        if(profileId != this.profileId || profileId == 0L) {
            this.profileId = profileId;
            if(this.profileId == 0L) {
                this.searchAllowed = true;
            } else {
                this.searchAllowed = ProfileManager.hasPermission(this.getContext(), this.profileId, ProfileUris.PROFILE_PERMISSIONS_URI, "shop");
            }

            if(DebugConfig.DEBUG) {
                Log.d("ShopQSBProvider", "isSearchAllowedBlocking() SHOP permission fetched.");
            }
        }

        return this.searchAllowed;
    }

    /**
     * A shortcut row carries a null query column; its text, intent data and shortcut id are the
     * lowercased last path segment.
     */
    private Cursor refreshShortcut(Uri uri) {
        String extra = uri.getLastPathSegment().toLowerCase();
        if(DebugConfig.DEBUG) {
            Log.d("ShopQSBProvider", "refreshShortcut() -  query: " + extra);
        }

        if(!TextUtils.isEmpty(extra)) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(SuggestionTask.createSuggestionRow(0L, extra, (String) null));
            return cursor;
        } else {
            return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // Code 0 is a list of suggestions, and code 1 is a single refreshed shortcut.
        switch(uriMatcher.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/vnd.android.search.suggest";
            case 1:
                return "vnd.android.cursor.item/vnd.android.search.suggest";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {
        this.initCloudService();
        return true;
    }

    @Override
    public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient bnCloudRequestClient) {
        this.cloudRequestHandler = bnCloudRequestClient;
        this.readyCondition.open();
    }

    @Override
    public void onServiceDisconnectedBnCloudRequestSvc() {
        // The condition is opened here as well, so waiting queries return null instead of hanging.
        this.cloudRequestHandler = null;
        this.readyCondition.open();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if(DebugConfig.DEBUG) {
            Log.i("ShopQSBProvider", "query: " + uri);
        }

        switch(uriMatcher.match(uri)) {
            case 0:
                // A URI needs a segment after the base path to carry a query, as in
                // search_suggest_query/book; the bare path returns null.
                return uri.getPathSegments().size() > 1?this.querySuggestions(uri):null;
            case 1:
                return uri.getPathSegments().size() > 1?this.refreshShortcut(uri):null;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    private void initCloudService() {
        this.readyCondition = new ConditionVariable();

        try {
            BnCloudRequestClient.connect(this.getContext(), this);
        } catch (BnCloudServiceException e) {
            e.printStackTrace();
            // Opened on failure so callers of getCloudRequestHandler get null at once rather than
            // blocking.
            this.readyCondition.open();
        }
    }

    public BnCloudRequestClient getCloudRequestHandler() {
        if(this.cloudRequestHandler == null) {
            if(DebugConfig.DEBUG) {
                Log.d("ShopQSBProvider", "getCloudRequestHandler() - waiting...");
            }

            // Waits only while the client is null; after a disconnect or a failed connect the
            // condition is already open, so this returns null immediately.
            this.readyCondition.block();
            if(DebugConfig.DEBUG) {
                Log.d("ShopQSBProvider", "getCloudRequestHandler() - done.");
            }
        }

        return this.cloudRequestHandler;
    }

    static {
        uriMatcher = buildUriMatcher();
    }

    /**
     * Collects results into a cursor that starts with the keyword row at id 0, so the search UI
     * can always offer the typed text.
     */
    private abstract static class SuggestionTask extends QuickSearchTask {
        private MatrixCursor cursor;
        private SearchParams request;

        SuggestionTask(BnCloudRequestClient cloudRequestMgr, SearchParams request, Context context) {
            super(cloudRequestMgr, request, context);
            this.cursor = new MatrixCursor(getProjection());
            this.request = request;
            this.cursor.addRow(buildRow(0L, request.getKeyword(), this.request.getKeyword()));
        }

        static Object[] createSuggestionRow(long id, String suggestText, String query) {
            return buildRow(id, suggestText, query);
        }

        /**
         * Column order follows projection: id, icon, display text, intent action, intent data,
         * query, and the text again as the shortcut id.
         */
        private static Object[] buildRow(long id, String suggestText, String query) {
            return new Object[]{Long.valueOf(id), getIconUri(), suggestText, "com.lorvoro.lib.shop.action.show.results", suggestText, query, suggestText};
        }

        @Override
        protected void handleError(FailureResult error) {
            if(DebugConfig.DEBUG) {
                Log.i("ShopQSBProvider", "main_processError(): " + error);
            }

        }

        public Cursor getCursor() {
            return this.cursor;
        }

        @Override
        protected void handleResponse(GpbSearch.QuickSearchResultV1 results) {
            if(results != null) {
                int totalCount = results.getCount();
                if(DebugConfig.DEBUG) {
                    Log.d("ShopQSBProvider", "Total Suggestions: " + totalCount);
                }

                if(totalCount > 0) {
                    int position = 1;
                    Iterator itr = results.getResultList().iterator();

                    while(itr.hasNext()) {
                        String suggestText = (String)itr.next();
                        // Results equal to the keyword are skipped so it is not listed twice, and
                        // ids rise only for added rows. For keyword cat and results cat, catch and
                        // cats, the rows are 0 cat, 1 catch and 2 cats.
                        if(!suggestText.equals(this.request.getKeyword())) {
                            this.cursor.addRow(buildRow((long)(position++), suggestText, this.request.getKeyword()));
                        }
                    }
                }
            }

        }
    }
}
