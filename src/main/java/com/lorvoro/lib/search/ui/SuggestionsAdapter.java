/*
 * Base for suggestion adapters. It holds the current SearchSuggestions, builds a
 * SearchResultCursor from them using the promoter and the maximum promoted count, and notifies
 * subclasses through onSuggestionsAvailable or onSuggestionsUnavailable. A change of suggestions,
 * promoter or limit, or a data change reported by the registered observer, runs
 * onSuggestionsChanged, which queries again and passes the result to changeCursor. The row helpers
 * move the shared cursor to a position before reading from it. After close, incoming suggestions
 * are released instead of kept.
 */
package com.lorvoro.lib.search.ui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.lib.search.CursorSearchResult;
import com.lorvoro.lib.search.SearchResultCursor;
import com.lorvoro.lib.search.SearchSuggestions;
import com.lorvoro.lib.search.SuggestionPromoter;

public abstract class SuggestionsAdapter<A> implements SuggestionsProvider<A>
{

    protected SuggestionsAdapter(SuggestionViewFactory factory)
    {
        closed = false;
        viewFactory = factory;
    }

    private void changeCursor(SearchResultCursor cursor)
    {
        Log.d("QSB.SuggestionsAdapter", (new StringBuilder()).append("changeCursor(").append(cursor).append(") count=").append(cursor != null ? Integer.valueOf(cursor.getCount()) : Integer.valueOf(0)).toString());
        // For the same cursor, subclasses are still called so they refresh. The cursor listener is
        // told only when a different, non-null cursor arrives.
        if(cursor == this.cursor)
            if(cursor != null)
                onSuggestionsAvailable();
            else
                onSuggestionsUnavailable();
        else
        {
            this.cursor = cursor;
            if(cursor != null)
            {
                onSuggestionsAvailable();
                if(cursorListener != null)
                    cursorListener.onCursorChanged(cursor);
            } else
            {
                onSuggestionsUnavailable();
            }
        }
    }

    public abstract A getAdapter();

    public abstract boolean hasStableIds();

    /**
     * The new limit takes effect at once through a fresh query. Until it is set, maxPromoted is 0.
     */
    public void setMaxPromoted(int maxPromoted)
    {
        Log.d("QSB.SuggestionsAdapter", (new StringBuilder()).append("setMaxPromoted ").append(maxPromoted).toString());
        this.maxPromoted = maxPromoted;
        onSuggestionsChanged();
    }

    public void setPromotion(SuggestionPromoter promotion)
    {
        // Replacing the promoter also queries again right away.
        this.promotion = promotion;
        onSuggestionsChanged();
    }

    public void setSuggestions(SearchSuggestions newSuggestions)
    {
        Log.d("QSB.SuggestionsAdapter", "suggestions setSuggestions");
        // Passing the held object again does nothing, so it is neither released nor registered
        // twice.
        if(suggestions == newSuggestions)
        {
            return;
        } else
        {
            // Clearing detaches and releases the held suggestions, then queries again; the cursor
            // becomes null and onSuggestionsUnavailable runs.
            if(newSuggestions == null)
            {
                suggestions.unregisterDataSetObserver(observer);
                suggestions.release();
                suggestions = null;
                onSuggestionsChanged();
                return;
            }
            // Once closed, the adapter still takes incoming suggestions, but only to release them.
            if(closed)
            {
                newSuggestions.release();
                return;
            }
            if(observer == null)
                observer = new SuggestionsObserver();
            // The old suggestions are detached and released before the new ones are registered, so
            // the adapter releases each suggestions object it held.
            if(suggestions != null)
            {
                suggestions.unregisterDataSetObserver(observer);
                suggestions.release();
            }
            suggestions = newSuggestions;
            newSuggestions.registerDataSetObserver(observer);
            onSuggestionsChanged();
            return;
        }
    }

    public void setOnFocusChangeListener(android.view.View.OnFocusChangeListener listener)
    {
        focusChangeListener = listener;
    }

    public SearchSuggestions getSuggestions()
    {
        return suggestions;
    }

    public void setDecorator(SuggestionsDecorator decorator)
    {
        this.decorator = decorator;
    }

    /**
     * Releases the current suggestions first; the closed flag then makes later setSuggestions
     * calls release their argument.
     */
    public void close()
    {
        setSuggestions(null);
        closed = true;
    }

    public SearchResultCursor getCursor()
    {
        return cursor;
    }

    protected SearchResultCursor querySuggestions(SearchSuggestions suggestions)
    {
        if(suggestions == null)
            return null;
        else
            return suggestions.getPromoted(promotion, maxPromoted);
    }

    protected int getCount()
    {
        return cursor != null ? cursor.getCount() : 0;
    }

    protected CursorSearchResult getItem(int position)
    {
        if(cursor == null)
            return null;
        else
            return new CursorSearchResult(cursor, position);
    }

    /**
     * Reports type 0 when there is no cursor.
     */
    protected int getItemViewType(SearchResultCursor cursor, int position)
    {
        if(cursor == null)
        {
            return 0;
        } else
        {
            // The cursor is moved to the row and then passed as the result itself, so its current
            // row is what gets classified.
            cursor.moveTo(position);
            return viewFactory.getViewType(cursor).intValue();
        }
    }

    protected int getViewTypeCount()
    {
        return viewFactory.getViewTypeCount();
    }

    protected View getView(SearchResultCursor cursor, int position, View convertView, ViewGroup parent)
    {
        cursor.moveTo(position);
        // The current row's suggestion extra is passed as the user query used to format the title.
        View view = viewFactory.getView(cursor, cursor.getSuggestionExtra(), convertView, parent);
        // A focus listener is set on each row view as it is handed out.
        if(focusChangeListener != null)
            view.setOnFocusChangeListener(focusChangeListener);
        return view;
    }

    protected void onSuggestionsChanged()
    {
        Log.d("QSB.SuggestionsAdapter", (new StringBuilder()).append("onSuggestionsChanged(").append(suggestions).append(")").toString());
        changeCursor(querySuggestions(suggestions));
    }

    /**
     * Does nothing here; ExpandableSuggestionsAdapter overrides it.
     */
    public void setGroupPosition(int i)
    {
    }

    public abstract void setLibraryFirst(boolean flag);

    public boolean isClosed()
    {
        return closed;
    }

    public void setCursorListener(CursorChangeListener cursorListener)
    {
        this.cursorListener = cursorListener;
    }

    public abstract void onSuggestionsAvailable();

    public abstract void onSuggestionsUnavailable();

    private CursorChangeListener cursorListener;
    private SearchResultCursor cursor;
    protected android.view.View.OnFocusChangeListener focusChangeListener;
    private int maxPromoted;
    private SuggestionPromoter promotion;
    private boolean closed;
    private SearchSuggestions suggestions;
    private DataSetObserver observer;
    private SuggestionsDecorator decorator;
    private final SuggestionViewFactory viewFactory;

    /**
     * Queries again and updates the cursor whenever the held suggestions report a change.
     */
    private class SuggestionsObserver extends DataSetObserver
    {

        public void onChanged()
        {
            onSuggestionsChanged();
        }
    }
}
