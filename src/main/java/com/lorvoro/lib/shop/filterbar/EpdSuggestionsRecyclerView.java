/*
 * Recycler view that hosts a SuggestionsProvider. It keeps the provider and passes the provider's
 * inner adapter to the underlying RecyclerView, so callers hand in the provider while the list
 * shows the wrapped adapter.
 */
package com.lorvoro.lib.shop.filterbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.bn.nook.widget.EpdRecyclerView;
import com.lorvoro.lib.search.ui.SuggestionsHost;
import com.lorvoro.lib.search.ui.SuggestionsProvider;

/** A RecyclerView that displays search-suggestion rows for EPD devices. */
public class EpdSuggestionsRecyclerView extends EpdRecyclerView
    implements SuggestionsHost<RecyclerView.Adapter<?>> {

  private SuggestionsProvider<Adapter<?>> suggestionsAdapter;

  public EpdSuggestionsRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setFromMixedResults(true);
  }

  @Override
  public long getSelectedItemId() {
    return 0;
  }

  @Override
  public SuggestionsProvider<Adapter<?>> getSuggestionsAdapter() {
    return suggestionsAdapter;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setAdapter(Adapter adapter) {
    // null fails instanceof, so a null adapter takes the else branch and clears the list. Any
    // other adapter that is not a provider also clears it.
    if (adapter instanceof SuggestionsProvider) {
      suggestionsAdapter = (SuggestionsProvider<Adapter<?>>) adapter;
      super.setAdapter(adapter != null ? suggestionsAdapter.getAdapter() : null);
    } else {
      super.setAdapter(null);
    }
  }

  public void setSuggestionsAdapter(SuggestionsProvider<Adapter<?>> provider) {
    super.setAdapter(provider == null ? null : provider.getAdapter());
    suggestionsAdapter = provider;
  }
}
