/*
 * Presents cursor-backed search suggestions to a ListView through an inner adapter that can append
 * one blank, non-clickable footer row sized like a given number of suggestion rows. The inner
 * adapter passes counts, items, view types and views to the outer class's methods with its cursor,
 * and handles only the footer position itself. Suggestion updates reach the list as
 * notifyDataSetChanged or notifyDataSetInvalidated calls on that inner adapter.
 */
package com.lorvoro.lib.search.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.lib.search.CursorSearchResult;
import com.lorvoro.lib.search.SearchConfig;

public class SuggestionsListPresenter extends SuggestionsAdapter<ListAdapter>
{

    /**
     * Wraps the outer adapter so the list gets the suggestions plus, when footerCount is above
     * zero, one blank trailing row; the outer cursor supplies every other row.
     */
    public class FooterListAdapter extends BaseAdapter
    {
        /**
         * How many suggestion rows' height the footer fills; zero or less means there is no footer
         * row.
         */
        private int footerCount = 0;

        @Override
        public int getCount()
        {
            // A nonzero footerCount adds exactly one row, after the last suggestion, however many
            // rows its height stands for.
            return SuggestionsListPresenter.this.getCount() + (footerCount > 0 ? 1 : 0);
        }

        @Override
        public Object getItem(int position)
        {
            // The range test matches only position == outer count when a footer exists, e.g. 5
            // suggestions with footerCount 2 give 6 rows and row 5 is the footer, which has no
            // item.
            if(footerCount > 0 && position > SuggestionsListPresenter.this.getCount() - 1 && position < getCount())
                return null;
            else
                return SuggestionsListPresenter.this.getItem(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are just positions, which is why hasStableIds reports false and getSuggestion
            // casts the id back to a cursor row.
            return position;
        }

        @Override
        public int getItemViewType(int position)
        {
            // The header/footer type keeps the footer out of the normal recycler and out of
            // getViewTypeCount.
            if(footerCount > 0 && position > SuggestionsListPresenter.this.getCount() - 1 && position < getCount())
                return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            else
                return SuggestionsListPresenter.this.getItemViewType(SuggestionsListPresenter.this.getCursor(), position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if(footerCount > 0 && position > SuggestionsListPresenter.this.getCount() - 1 && position < getCount())
            {
                // Blank footer view as tall as footerCount suggestion rows
                View footerView = new View(context, null);
                // Dividers lie only between rows, hence footerCount - 1 of them; e.g. footerCount
                // 3, divider height 2 and item height 60 give 2*2 + 60*3 = 184 pixels.
                int footerHeight = (parent instanceof ListView ? ((ListView) parent).getDividerHeight() * (footerCount - 1) : 0) + (SearchConfig.getInstance(context).getItemHeight() * footerCount);
                Log.d("QSB.SuggestionsListAdapter", "getView: footerViewHeight = " + footerHeight);
                // AbsListView.LayoutParams is the layout type a list expects on its child views.
                footerView.setLayoutParams(new android.widget.AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerHeight));
                return footerView;
            } else
            {
                // The footer is a plain View, not a ViewGroup; dropping non-ViewGroup views keeps
                // a footer from being passed to getView for reuse.
                convertView = !(convertView instanceof ViewGroup) ? null : convertView;
                return SuggestionsListPresenter.this.getView(SuggestionsListPresenter.this.getCursor(), position, convertView, parent);
            }
        }

        @Override
        public int getViewTypeCount()
        {
            return SuggestionsListPresenter.this.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position)
        {
            // The footer cannot be clicked or selected; other rows keep BaseAdapter's default of
            // enabled.
            if(footerCount > 0 && position > SuggestionsListPresenter.this.getCount() - 1 && position < getCount())
                return false;
            else
                return super.isEnabled(position);
        }

        public void setFooterCount(int footerCount)
        {
            // Only stores the value; the list shows the changed footer after a data-set
            // notification such as the one from onSuggestionsAvailable.
            this.footerCount = footerCount;
        }

    }


    private Context context;
    private FooterListAdapter adapter;

    public SuggestionsListPresenter(Context context, SuggestionViewFactory viewFactory)
    {
        super(viewFactory);
        this.context = context;
        adapter = new FooterListAdapter();
    }

    @Override
    public BaseAdapter getAdapter()
    {
        return adapter;
    }

    @Override
    public CursorSearchResult getSuggestion(long id)
    {
        // The id is the row position given out by getItemId, so it selects that cursor row.
        return new CursorSearchResult(getCursor(), (int)id);
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public void onSuggestionsAvailable()
    {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuggestionsUnavailable()
    {
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void setLibraryFirst(boolean libraryFirst)
    {
    }


}
