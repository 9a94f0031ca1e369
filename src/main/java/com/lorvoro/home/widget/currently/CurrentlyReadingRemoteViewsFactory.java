/*
 * Specializes ProductRemoteViewsFactory for the currently-reading widget. It loads up to the
 * configured maximum of shelf items, and only once the initial sync has completed. It fills each
 * item's title, author and progress bar through view-id arrays chosen by the items-per-page
 * resource. Every click intent is tagged with the widget type.
 */
package com.lorvoro.home.widget.currently;

import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import app.resources4.IntegerRes;
import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.home.widget.ProductRemoteViewsFactory;

import java.util.ArrayList;
import java.util.List;

class CurrentlyReadingRemoteViewsFactory extends ProductRemoteViewsFactory {
	
	public CurrentlyReadingRemoteViewsFactory(Intent intent) {
		super(intent);
	}
	@Override
	protected int getMaxItems() {
		return NookApplication.getContext().getResources().getInteger(
				IntegerRes.currently_reading_widget_max);
	}

	@Override
    protected List<ProductModel> queryItems() {
        try {
            if (NookSystemUtils.isInitialSyncCompleted(NookApplication.getContext())) {
                return getAppSettings().loadShelfItems(getMaxItems());
            }
        } catch (Exception e) {
            Log.e("ResultRemoteViewsFactory", "load recent fail. Db may not be created");
        }
        return new ArrayList<>();
    }
	@Override
	protected int getLayoutId() {
		return LayoutRes2.currently_reading_item;
	}
	@Override
	protected int getItemsPerPage() {
		return NookApplication.getContext().getResources().getInteger(
				IntegerRes.current_read_widget_display_count);
	}

	@Override
    protected RemoteViews decorateItemViews(ProductModel modell, int position, RemoteViews rv) {
        rv = super.decorateItemViews(modell, position, rv);
        rv.setTextViewText(getTitleViewIds()[position], modell.getTitle());
        rv.setTextViewText(getAuthorViewIds()[position], modell.getBrand());
        // Parts get no bar, series use their average progress, and other products use their own
        // reading progress.
        if (!modell.isPart()) {
            int readingProgress = 0;
            if (modell.isSeries()) {
                readingProgress = modell.getAverageProgress();
            }
            else{
                readingProgress = modell.getReadingProgress2();
            }
            // The bar shows only partial progress: 45 shows at 45 of 100, while 0 or 100 hides it;
            // INVISIBLE keeps its space in the layout.
            if (readingProgress != 100 && readingProgress != 0) {
                rv.setProgressBar(getProgressBarIds()[position], 100,
                        readingProgress, false);
                rv.setViewVisibility(
                        getProgressBarIds()[position], View.VISIBLE);
            } else {
                rv.setViewVisibility(getProgressBarIds()[position], View.INVISIBLE);
            }
        } else {
            rv.setViewVisibility(getProgressBarIds()[position],View.INVISIBLE);
        }
        return rv;
    }

	@Override
	protected Intent finalizeIntent(Intent intent) {
		// Tags the click so its receiver can tell which widget type sent it.
		intent.putExtra("extra_widget_type",
				"type_currently_reading");
		return intent;
	}
	/**
	 * Page sizes 1, 2 and 3 map to that many ids in slot order; any other size falls back to slot
	 * 0 alone, as do the two methods below.
	 */
	protected int[] getAuthorViewIds() {
		int pageSize = getItemsPerPage();
		if (pageSize == 1) {
			return new int[] { ViewIds.author0 };
		} else if (pageSize == 2) {
			return new int[] { ViewIds.author0, ViewIds.author1 };
		} else if (pageSize == 3) {
			return new int[] { ViewIds.author0, ViewIds.author1,
					ViewIds.author2 };
		}
		return new int[] { ViewIds.author0 };
	}
	protected int[] getProgressBarIds() {
		int pageSize = getItemsPerPage();
		if (pageSize == 1) {
			return new int[] { ViewIds.currently_reading_widget_progress_bar0 };
		} else if (pageSize == 2) {
			return new int[] {
					ViewIds.currently_reading_widget_progress_bar0,
					ViewIds.currently_reading_widget_progress_bar1 };
		} else if (pageSize == 3) {
			return new int[] {
					ViewIds.currently_reading_widget_progress_bar0,
					ViewIds.currently_reading_widget_progress_bar1,
					ViewIds.currently_reading_widget_progress_bar2 };
		}
		return new int[] { ViewIds.currently_reading_widget_progress_bar0 };
	}
	protected int[] getTitleViewIds() {
		int pageSize = getItemsPerPage();
		if (pageSize == 1) {
			return new int[] { ViewIds.title0 };
		} else if (pageSize == 2) {
			return new int[] { ViewIds.title0, ViewIds.title1 };
		} else if (pageSize == 3) {
			return new int[] { ViewIds.title0, ViewIds.title1, ViewIds.title2 };
		}
		return new int[] { ViewIds.title0 };
	}
}
