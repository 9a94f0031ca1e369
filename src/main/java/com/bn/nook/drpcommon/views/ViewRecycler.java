package com.bn.nook.drpcommon.views;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches views and recycles them. 
 * This is useful when you have a set of views which can be reused and you only
 * want the cost of instantiating new views when it's absolutely necessary. For
 * example, if your views were page indexes for 1, 2, 3, and 4, and you toggle
 * back to page 1. Since there is a one-to-one mapping between each page and
 * it's view, previously used views can be recycled. When the cache is cleared,
 * each cached view is handed to a DetachedViewRemover.
 *
 */
public class ViewRecycler {


	/**
	 * Callback used to delegate removal of a ViewRecycler's cached views.
	 */
	public static interface DetachedViewRemover {

		/**
		 * Called when a View should be removed from it's Parent.
		 * 
		 * @param view The view to be detached.
		 * @param wasRecycled Flag passed along with the view
		 */
		public void removeDetachedView(View view, boolean wasRecycled);
	}
	
	private final DetachedViewRemover remover;
	/**
	 * Maps each id to one view. Putting an id again replaces the earlier view without passing it
	 * to the remover.
	 */
	private SparseArray viewCache = new SparseArray();
	
	public ViewRecycler(DetachedViewRemover remover) {
		this.remover = remover;
	}
	
	/** Passes every cached view to the remover and empties the cache. */
	public void recycleAll() {
		// Every cached view is handed over with wasRecycled false.
		for (int n = 0, size = viewCache.size(); n < size; n++) {
			View current = (View)viewCache.valueAt(n);
			if (current != null) remover.removeDetachedView(current, false);
		}
		viewCache.clear();
	}
	
	
	/** Returns a view if it was previously recycled and removed it from the cache. */
	public View takeView(int id) {
		// A view can be taken only once. A second take of the same id returns null until putView
		// stores it again.
		View view = (View)viewCache.get(id);
		if (view != null) viewCache.delete(id);
		return view;
	}
	
	
	/** Puts an id-view mapping in the recycler. */
	public void putView(int id, View view) {
		viewCache.put(id, view);
	}
	
}
