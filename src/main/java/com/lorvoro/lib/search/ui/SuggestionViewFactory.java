/*
 * Creates and binds SuggestionView rows, choosing the library layout or the default layout for
 * each result. It reports matching view types so a list can recycle rows: 0 for library rows and 1
 * for default rows. A result counts as library only when SearchConfig enables the library layout
 * and ProductTypes classifies the source name as library.
 */
package com.lorvoro.lib.search.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources4.LayoutRes2;

import product.ProductTypes;

import com.lorvoro.lib.search.SearchConfig;
import com.lorvoro.lib.search.SearchResult;

import java.util.HashMap;

public class SuggestionViewFactory
{

    public SuggestionViewFactory(Context context)
    {
        this.context = context;
        // These entries fix the view type numbers, and their count is the view type count, so a
        // new row kind needs a new key here.
        typeIds = new HashMap();
        typeIds.put("library", Integer.valueOf(0));
        typeIds.put("default", Integer.valueOf(1));
    }

    private LayoutInflater getInflater(Context context)
    {
        return (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private int getLayoutId(SearchResult searchResult)
    {
        if(isLibrarySuggestion(searchResult))
            return LayoutRes2.lib_suggestion;
        else
            return LayoutRes2.suggestion;
    }

    private boolean isLibrarySuggestion(SearchResult searchResult)
    {
        if(!SearchConfig.getInstance(context).isLibraryLayoutEnabled())
            return false;
        else
            return ProductTypes.isLibrary(searchResult.getSource().getName());
    }

    public View getView(SearchResult searchResult, String userQuery, View convertView, ViewGroup parent)
    {
        View result;
        // A recycled view is reused only when its class is exactly SuggestionView; a subclass
        // instance leads to a fresh inflate. The layout kind is not checked here, so the view-type
        // split is what keeps library and default rows apart.
        if(convertView != null && convertView.getClass().equals(SuggestionView.class))
        {
            result = convertView;
        } else
        {
            int id = getLayoutId(searchResult);
            // Inflated with attachToRoot false, so the parent supplies layout parameters while the
            // list adds the view itself.
            result = getInflater(parent.getContext()).inflate(id, parent, false);
        }
        if(result instanceof SuggestionView)
        {
            ((SuggestionView)result).bindAsSuggestion(searchResult, userQuery);
        } else
        {
            // A layout whose root is not a SuggestionView is rejected.
            throw new IllegalArgumentException((new StringBuilder()).append("Not a SuggestionView: ").append(result).toString());
        }
        return result;
    }

    public Integer getViewType(SearchResult searchresult)
    {
        if(isLibrarySuggestion(searchresult))
            return (Integer)typeIds.get("library");
        else
            return (Integer)typeIds.get("default");
    }

    public int getViewTypeCount()
    {
        return typeIds.size();
    }

    private final Context context;
    private HashMap typeIds;
}
