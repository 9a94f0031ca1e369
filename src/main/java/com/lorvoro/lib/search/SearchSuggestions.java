package com.lorvoro.lib.search;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The results of one query over a set of search sources. start() asks every source on a worker
 * thread; each source's results are kept under its name and observers are told on the main thread
 * as they arrive. Holders share it by acquire/release; the last release, or dispose, closes the
 * results and drops the observers.
 */
public class SearchSuggestions {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final String query;
    private final List<SearchSource> sources;
    private final int limit;
    private final Map<String, SearchResultCursor> results = new LinkedHashMap<>();
    private ShortcutResult shortcuts;
    private final DataSetObservable observable = new DataSetObservable();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int refCount = 1;
    private int answered;
    private boolean disposed;

    public SearchSuggestions(String query, List<SearchSource> sources, int limit) {
        this.query = query;
        this.sources = new ArrayList<>(sources);
        this.limit = limit;
    }

    public String getQueryString() {
        return query;
    }

    public void start() {
        for (final SearchSource source : sources) {
            executor.execute(() -> {
                if (isDisposed()) {
                    return;
                }
                SearchResultCursor cursor = source.createResults(query, Collections.<String, String>emptyMap(), limit);
                synchronized (SearchSuggestions.this) {
                    if (disposed) {
                        close(cursor);
                        return;
                    }
                    results.put(source.getName(), cursor);
                    answered++;
                }
                mainHandler.post(observable::notifyChanged);
            });
        }
    }

    public synchronized void acquire() {
        refCount++;
    }

    public void release() {
        boolean last;
        synchronized (this) {
            last = --refCount <= 0;
        }
        if (last) {
            dispose();
        }
    }

    public void dispose() {
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            for (SearchResultCursor cursor : results.values()) {
                close(cursor);
            }
            results.clear();
            close(shortcuts);
            shortcuts = null;
        }
        observable.unregisterAll();
    }

    /** True until every source has answered; a disposed set waits for none. */
    public synchronized boolean isPending() {
        return !disposed && answered < sources.size();
    }

    public synchronized boolean isDisposed() {
        return disposed;
    }

    private static void close(SearchResultCursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /** The results of every source that has answered, in the order the sources answered. */
    public synchronized List<SearchResultCursor> getCursors() {
        List<SearchResultCursor> list = new ArrayList<>();
        for (SearchResultCursor cursor : results.values()) {
            if (cursor != null) {
                list.add(cursor);
            }
        }
        return list;
    }

    public List<SearchResultCursor> getResults() {
        return getCursors();
    }

    public List<SearchResultCursor> getResultCursors() {
        return getCursors();
    }

    /**
     * Keeps the search history read for this set (the search screen's recent searches), apart from
     * the sources' results, and tells the observers; a disposed set closes it. Null for no history.
     */
    public boolean setShortcuts(ShortcutResult shortcuts) {
        synchronized (this) {
            if (disposed) {
                close(shortcuts);
                return false;
            }
            this.shortcuts = shortcuts;
        }
        observable.notifyChanged();
        return true;
    }

    public synchronized ShortcutResult getShortcuts() {
        return shortcuts;
    }

    public synchronized SearchResultCursor getSourceResults(String sourceName) {
        return results.get(sourceName);
    }

    public int getResultCount() {
        int count = 0;
        for (SearchResultCursor cursor : getCursors()) {
            count += cursor.getCount();
        }
        return count;
    }

    /** The results the promoter picks, at most maxPromoted of them; null without a promoter. */
    public SearchResultCursor getPromoted(SuggestionPromoter promoter, int maxPromoted) {
        if (promoter == null) {
            return null;
        }
        PromotedResultsCursor promoted = new PromotedResultsCursor(query);
        promoter.appendTo(this, maxPromoted, promoted);
        return promoted;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void addObserver(DataSetObserver observer) {
        registerDataSetObserver(observer);
    }

    public void removeObserver(DataSetObserver observer) {
        unregisterDataSetObserver(observer);
    }
}
