/*
 * Adapts a list of bookmarks to rows showing chapter, page label, timestamp, an optional
 * thumbnail, a version-mismatch icon and a menu button. When EpdUtils reports enabled, the count
 * is padded up to the next multiple of six. Padding positions yield a null item, an invisible row,
 * id Long.MIN_VALUE and a disabled state. Two view types (thumbnail and plain) keep recycled rows
 * on the matching layout. Menu taps go to the ViewStateListener set with setMenuListener, and
 * version-icon taps show a lower- or higher-version error.
 */
package notes;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bn.nook.util.ViewUtils;

import app.resources2.DimenIds;
import app.resources2.LayoutRes2;
import app.resources2.ViewIds;

import app.reader.ReadingProgress;
import app.reader.listener.ViewStateListener;
import app.reader.PageLabelFormatter;

import com.lorvoro.lib.epdcommon.EpdUtils;

import model.Bookmark;

import reader.theme.ReaderCommonUIUtils;

import java.util.ArrayList;

public class BookmarkListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;

    private final ArrayList items;
    
    /**
     * Compared against each bookmark's version number, not against a list position.
     */
    private final int currentPosition;
    
    /**
     * Values 2 and 3 always show version info; value 1 shows it only when the book is not DRP.
     */
    private final int displayMode;

    /**
     * Null until setMenuListener is called. Rows bound while it is null get no menu click handler.
     */
    private ViewStateListener clickListener;
    
    /**
     * Fields are filled once at inflate time and reused for every bind of the recycled row.
     */
    static class BookmarkViewHolder {
        TextView chapterInfo;
        TextView pageNumber;
        TextView time;
        ImageView thumbnail;
        ImageView versionInfo;
        ImageView menu;
    }
    
    public BookmarkListAdapter(Context context, ArrayList<Bookmark> items, int currentPosition, int displayMode) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.currentPosition = currentPosition;
        this.displayMode = displayMode;
    }
    
    /**
     * Always misses here, so loadThumbnail loads from the file path. A subclass can override this
     * to supply a bitmap.
     */
    protected Bitmap getCachedThumbnail(String filePath, int width, int height) {
    	return null;
    }
    
    /**
     * Shows the lower-version error when the bookmark's version is below currentPosition, or the
     * higher-version error when above. In either case the bookmark's current version must also
     * equal currentPosition, or nothing is shown.
     */
    private void onVersionClick(Bookmark selectedBookmark, Context ctx, View v) {
	       if(selectedBookmark.getVersionNumber() < currentPosition) {
	    	   if(selectedBookmark.getCurrentVersion() == currentPosition) {
	    		   ReaderCommonUIUtils.showLowerVersionError(ctx, selectedBookmark.getVersionInfo(), true);
	    	   }
		   } else if(selectedBookmark.getVersionNumber() >currentPosition) {
			   if(selectedBookmark.getCurrentVersion() == currentPosition) {
				   ReaderCommonUIUtils.showHigherVersionError(ctx, selectedBookmark.getVersionInfo(), true);
			   }
		   }
    }
    
    /**
     * The third argument tells the listener whether the version icon is visible in this row.
     */
    private void onMenuClick(int position, BookmarkViewHolder holder, View v) {

        	clickListener.onViewState(v, position, holder.versionInfo.getVisibility() == View.VISIBLE);
    }

    /**
     * Makes the view visible before loading. Any exception, including a missing dimension
     * resource, hides it instead. Height 0 is passed with the configured width.
     */
    private void loadThumbnail(ImageView iv, Bookmark book) {
        final Context ctx = iv.getContext();
        iv.setVisibility(View.VISIBLE);

        try {
            final int thumbnailWidth = ctx.getResources().getDimensionPixelSize(DimenIds.cnp_thumbnail_width);

            //use cached
            String path = book.getThumbnailPath();
            Bitmap cachedBitmap = getCachedThumbnail(path, thumbnailWidth, 0);

            if(cachedBitmap == null) {
            	//load from file
            	ViewUtils.loadPathInto(iv, path, thumbnailWidth, 0);
            } else {
            	//load into view
            	ViewUtils.loadBitmapInto(iv, cachedBitmap, thumbnailWidth, 0);            
            }
        }
        catch(Exception ex) {
            iv.setVisibility(View.GONE);
        }
    }

    /**
     * Padding positions past the real items return null rather than throwing.
     */
    public Bookmark getItem(int position) {
    	final Bookmark bookmark;
		if (position < items.size()) {
			bookmark = (Bookmark) items.get(position);
		} else {
			bookmark = null;
		}
        return bookmark;
    }

    /**
     * Example: 7 bookmarks with EPD enabled give ceil(7 / 6) * 6 = 12 rows, 5 of them padding; 0
     * bookmarks give 0.
     */
    public int getCount() {
        return EpdUtils.isEnabled() ? (int) Math.ceil((float)items.size() / 6) * 6 : items.size();
    }

    public long getItemId(int position) {
        return position < items.size() ? position : Long.MIN_VALUE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Uses the same test as the inflate branch in getView, so a recycled row always has the layout
     * its bookmark needs.
     */
    @Override
    public int getItemViewType(int position) {
        Bookmark bookmark = getItem(position);
        return bookmark != null && bookmark.getThumbnailPath() != null ? 1 : 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
    	final Bookmark currentBookmark;
		if (position < items.size()) {
			currentBookmark = (Bookmark) items.get(position);
		} else {
			currentBookmark = null;
		}

		View v = convertView;
        final BookmarkViewHolder holder;

        // The layout is picked by the view type, so recycled views always match the bookmark;
        // holder.thumbnail is null for rows inflated without a thumbnail.
        if (v == null) {
        	holder = new BookmarkViewHolder();
            if(currentBookmark != null && currentBookmark.getThumbnailPath() != null) {
                v = inflater.inflate(LayoutRes2.cnp_bookmarks_listitem_with_thumbnail, parent, false);
                holder.thumbnail = (ImageView) v.findViewById(ViewIds.cnp_item_thumbnail);
            } else {
                v = inflater.inflate(LayoutRes2.cnp_bookmarks_listitem, parent, false);
            }

            holder.chapterInfo = (TextView) v.findViewById(ViewIds.cnp_bookmark_chapter_info);
            holder.pageNumber = (TextView) v.findViewById(ViewIds.cnp_bookmark_item_pageno);
            holder.time = (TextView) v.findViewById(ViewIds.cnp_bookmark_item_time);
            holder.versionInfo = (ImageView) v.findViewById(ViewIds.cnp_bookmark_item_version_info);
            holder.menu = (ImageView) v.findViewById(ViewIds.cnp_bookmark_menu);
            v.setTag(holder);
        } else {
        	holder = (BookmarkViewHolder) v.getTag();
        }

        // Padding rows keep their space but are hidden. They return before any listener is bound.
        if (currentBookmark == null) {
            v.setVisibility(View.INVISIBLE);
            return v;
        }

        final Context ctx = v.getContext();

        v.setVisibility(View.VISIBLE);

        if(!TextUtils.isEmpty(currentBookmark.getChapterInfo())) {
            holder.chapterInfo.setText(currentBookmark.getChapterInfo());
        } else {
            holder.chapterInfo.setText("");
        }
        holder.pageNumber.setText(PageLabelFormatter.formatPageLabel(ctx, currentBookmark.getPageLabel(), currentBookmark.getPageNumber()));
        if (!TextUtils.isEmpty(currentBookmark.getTimeStamp())) {
            holder.time.setText(currentBookmark.getTimeText(ctx));
        } else {
            holder.time.setText("");
        }

        // Only rows inflated with the thumbnail layout have this view.
        if(holder.thumbnail != null) {
            if (currentBookmark.getThumbnailPath() != null)
                loadThumbnail(holder.thumbnail, currentBookmark);
            else
                holder.thumbnail.setVisibility(View.GONE);
        }

        // Computed per bind because the DRP state is read from the shared ReadingProgress
        // instance.
        boolean isShowVersionInfo = ((displayMode == 1 && !ReadingProgress.getInstance().isDrp()) || displayMode == 2 || displayMode == 3);
        if(holder.versionInfo != null) {
            if(isShowVersionInfo) {
                // The icon appears only when the bookmark's version differs from currentPosition,
                // and its click handler is rebound with this bookmark.
                if(currentBookmark.getVersionNumber() != currentPosition) {
                    holder.versionInfo.setVisibility(View.VISIBLE);
                    holder.versionInfo.setOnClickListener((targetView -> onVersionClick(currentBookmark, ctx, targetView)));
                } else {
                    holder.versionInfo.setVisibility(View.GONE);
                }
            } else {
                holder.versionInfo.setVisibility(View.GONE);
            }
        }

		// Rebound on each bind so a recycled row reports its current position and holder.
		if (clickListener != null && holder.menu != null) {
			holder.menu.setOnClickListener((targetView -> onMenuClick(position, holder, targetView)));
		}

        return v;
    }

    public void setMenuListener(ViewStateListener listener) {
        clickListener = listener;
    }

	/**
	 * Padding rows cannot be clicked or selected.
	 */
	@Override
	public boolean isEnabled(int position) {
		return position < items.size() ?  super.isEnabled(position) : false;
	}
}
