/*
 * Adapts a shared CopyOnWriteArrayList of table-of-contents entries to list rows. When EpdUtils
 * reports enabled, the count is padded to a multiple of ten with invisible, disabled rows. getView
 * chooses one of three layouts from whether the entry has a thumbnail and what isHighlightEnabled
 * returns, and re-inflates a recycled row whose layout does not match. It binds an indented
 * chapter name, typeface, page label, thumbnail and summary. setCurrentChapter sets each entry's
 * current flag for a page number, and getView reads that flag for the activated state and bold
 * text.
 */
package notes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.ViewUtils;

import app.resources2.DimenIds;
import app.resources3.DrawableIds;
import app.resources2.LayoutRes2;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import app.reader.ReadingProgress;
import app.reader.PageLabelFormatter;

import com.lorvoro.lib.epdcommon.EpdUtils;

import model.ContentsItem;

import style.NookStyle;

import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentsListAdapter extends BaseAdapter {

    /**
     * Read live by getView; setCurrentChapter mutates the current flags of these same entries.
     */
    private CopyOnWriteArrayList items;
    
    private Context context;

    private static class ContentsViewHolder {
        TextView name;
        TextView page;
        TextView summary;
        ImageView thumbnail;
    }

    /**
     * True only on EPD for DRP books; getView then skips the activated and bold treatment.
     */
    private boolean usesHighlightedLayout() {
        return EpdUtils.isEnabled() && ReadingProgress.getInstance().isDrp();
    }

    public ContentsListAdapter(Context ctx, CopyOnWriteArrayList<ContentsItem> items) {
        this.context = ctx;
        this.items = items;
    }

    /**
     * Orders entries by ascending page number.
     */
    private static int compareByPage(ContentsItem o1, ContentsItem o2) {
        return o1.getPageNumber() - o2.getPageNumber();
    }

    /**
     * Uses the adapter's context for the dimension lookup and hides the view if anything throws.
     */
    private void loadThumbnail(ImageView iv,  ContentsItem emItem) {

        Context ctx = context;
        try {
            final int thumbnailWidth = ctx.getResources().getDimensionPixelSize(DimenIds.cnp_thumbnail_width);

            //use cached
            String path = emItem.getThumbnailPath();
            Bitmap cachedBitmap = getCachedThumbnail(path, thumbnailWidth, 0);

            if(cachedBitmap == null) {
            	//load from file
            	ViewUtils.loadPathInto(iv, path, thumbnailWidth, 0);
            } else {
            	//load into view
            	ViewUtils.loadBitmapInto(iv, cachedBitmap, thumbnailWidth, 0);            
            }
            

            iv.setVisibility(View.VISIBLE);
            iv.invalidate();
        }
        catch(Exception ex) {
            iv.setVisibility(View.GONE);
        }
    }
    
    /**
     * Always misses here, so thumbnails load from their path unless a subclass overrides this.
     */
    protected Bitmap getCachedThumbnail(String thumbnailPath, int width, int height) {
    	return null;
    }

    @Override
    public int getCount() {
        // Example: 23 entries with EPD enabled give ceil(2.3) * 10 = 30 rows.
        return EpdUtils.isEnabled() ? (int) Math.ceil((float)items.size() / 10) * 10 : items.size();
    }

    public Object getItem(int position) {
    	return position < items.size() ? items.get(position) : null;
    }

    public long getItemId(int position) {
        return position < items.size() ? position : Long.MIN_VALUE;
    }
    
    /**
     * Converts surrounding whitespace into a four-space indent per full step of ten characters.
     * Example: a name with 25 whitespace characters gives 25 → 15 → 5, so two steps and 8 leading
     * spaces. Exactly 10 characters adds none. Trailing whitespace is counted too, since trim
     * removes both ends.
     */
    private String indentText(String text) {
    	String result;
    	int length = text.length();
        result = text.trim();
        int spaces = length - result.length();
        while (spaces > 10) {
            result = "    " + result;
            spaces -= 10;
        }
        return result;
    }
    
    /**
     * Default returns its argument; subclasses can override it to change layout choice and
     * highlighting.
     */
    protected boolean isHighlightEnabled(boolean hasThumbnail) {
        return hasThumbnail;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	final ContentsItem emItem = position < items.size() ? (ContentsItem) items.get(position) : null;
		final boolean useThumbnail = emItem != null && emItem.getThumbnailPath() != null;
		View v = convertView;
        ContentsViewHolder holder = null;

        // The layout is fixed at inflate time. A recycled view whose layout does not match the
        // bound item is inflated again.
        if (v == null || (((ContentsViewHolder) v.getTag()).thumbnail != null) != useThumbnail) {
            holder = new ContentsViewHolder();
        	// With the default isHighlightEnabled, any thumbnail entry takes the highlight branch.
        	// This first branch is reached only when an override returns false for true.
        	if(useThumbnail && !isHighlightEnabled(useThumbnail)) {
            	v = LayoutInflater.from(context).inflate(LayoutRes2.cnp_contents_listitem_extended, null);
                v.setBackgroundResource(DrawableIds.cnp_nav_listitem_bkg);

                holder.summary = (TextView) v.findViewById(ViewIds.cnp_item_chapter_summary);
                holder.thumbnail = (ImageView) v.findViewById(ViewIds.cnp_item_chapter_thumbnail);
            } else if(useThumbnail && isHighlightEnabled(useThumbnail)) {
                v = LayoutInflater.from(context).inflate(LayoutRes2.cnp_contents_listitem_extended_highlight, null);
                v.setBackgroundResource(DrawableIds.cnp_listitem_bkg_color);

                holder.summary = (TextView) v.findViewById(ViewIds.cnp_item_chapter_summary);
                holder.thumbnail = (ImageView) v.findViewById(ViewIds.cnp_item_chapter_thumbnail);
            } else {
                v = LayoutInflater.from(context).inflate(LayoutRes2.cnp_contents_listitem, null);
                v.setBackgroundResource(DrawableIds.cnp_listitem_bkg_color);
            }
            holder.name = (TextView) v.findViewById(ViewIds.cnp_item_chapter_name);
            holder.page = (TextView) v.findViewById(ViewIds.cnp_item_chapter_page);
            v.setTag(holder);
        } else {
        	holder = (ContentsViewHolder) v.getTag();
        }


        if (emItem == null) {
            v.setVisibility(View.INVISIBLE);
            return v;
        }

        v.setVisibility(View.VISIBLE);

        String chapterName = indentText(emItem.getChapterName());
        // indentText output has no trailing whitespace, so lengths differ only when an indent was
        // added; no indent means top level.
        boolean topLevel = chapterName.length() == chapterName.trim().length();

        if (EpdUtils.isEnabled()) {
            if(topLevel == false) {
                holder.name.setTypeface(NookStyle.getTypeface("jostlight", Typeface.NORMAL));
            } else {
                holder.name.setTypeface(NookStyle.getTypeface("jost", Typeface.NORMAL));
            }
        }
        holder.name.setText(chapterName);
        if (!EpdUtils.isEnabled()) {
            // Non-EPD rows use 19 dp for top-level entries and 18 dp for indented ones.
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, topLevel ? 19 : 18);
        }
        // With the default isHighlightEnabled, this applies to rows without a thumbnail, except on
        // EPD for DRP books. Both the activated state and the bold style are reset every bind so
        // recycled rows do not keep them.
        if(isHighlightEnabled(!useThumbnail) && !usesHighlightedLayout()) {
            v.setActivated(emItem.isCurrent());
            if(emItem.isCurrent()) {
                holder.name.setTypeface(holder.name.getTypeface(), Typeface.BOLD);
            } else {
                holder.name.setTypeface(holder.name.getTypeface(), Typeface.NORMAL);
            }
        }

        String pageLabel = emItem.getPageLabel();
        // PDF labels are formatted as-is with the entry's page number.
        if (ReadingProgress.getInstance().isPdf()) {
            String pdfPage = PageLabelFormatter.formatPageLabel(v.getContext(), pageLabel, emItem.getPageNumber());
            holder.page.setText(pdfPage);
        } else {
            // A null or "-1" label shows blank. Otherwise "p." is stripped and the rest parsed;
            // e.g. "p. 12" gives 12, while an unparseable label falls back to the entry's page
            // number.
            if (pageLabel != null && !TextUtils.equals(pageLabel, "-1")) {
                int pageNumber;
                try {
                    pageNumber = Integer.parseInt(pageLabel.replace("p.", "").trim());
                }
                catch (Exception e) {
                    pageNumber = emItem.getPageNumber();
                }
                pageLabel = PageLabelFormatter.formatPageLabel(v.getContext(), pageLabel, pageNumber);
                holder.page.setText(pageLabel);
            } else {
                holder.page.setText("");
            }
        }

        if(useThumbnail) {
            if (emItem.getThumbnailPath() != null)
                loadThumbnail(holder.thumbnail, emItem);
            else
                holder.thumbnail.setVisibility(View.GONE);
        } 

        // The summary is shown only when non-null and different from the displayed, possibly
        // indented, chapter name; otherwise it is hidden.
        if(holder.summary != null) {
            if (emItem.getSummary() != null && emItem.getChapterName() != emItem.getSummary()) {
                if (!chapterName.equals(emItem.getSummary())) {
                    holder.summary.setText(emItem.getSummary());
                    holder.summary.setVisibility(View.VISIBLE);
                } else {
                    holder.summary.setVisibility(View.GONE);
                }
            }else {
                holder.summary.setVisibility(View.GONE);
            }
        }
        // Uses the raw chapter name and page label, not the indented or formatted ones.
        v.setContentDescription(context.getString(StringIds.cnp_content_description_contents_location,emItem.getChapterName(),emItem.getPageLabel()));
        return v;
    }

	/**
	 * Walks a page-sorted copy from the highest page down. The first entry at or below
	 * currentPageNumber is marked current, plus, for non-sample books, any entry exactly on that
	 * page; all others are cleared. Example: pages 1, 5, 5, 9 and page 5 mark both 5s, and result
	 * ends as the list index of the one met last. Returns -1 when the list is empty or every entry
	 * lies after the page.
	 */
	public int setCurrentChapter(int currentPageNumber) {
		int result = -1;
		if (items.isEmpty() == false) {
			CopyOnWriteArrayList sorted = new CopyOnWriteArrayList(items);
			Collections.sort(sorted, (o1, o2) -> {
				return compareByPage((ContentsItem) o1, (ContentsItem) o2);
			});

			boolean isSample = ReadingProgress.getInstance().isSample();
			// Since TOC is sorted by the page position note that we need to
			// traverse backward from the end of the list
			for (int i = sorted.size() - 1; i >= 0; i--) {
				final ContentsItem chapter = (ContentsItem) sorted.get(i);
				if ((result < 0 && chapter.getPageNumber() <= currentPageNumber) || 
					(!isSample && chapter.getPageNumber() == currentPageNumber)) {
					((ContentsItem) items.get(items.indexOf(chapter))).setCurrent(true);
					result = items.indexOf(chapter);
				} else {
					((ContentsItem) items.get(items.indexOf(chapter))).setCurrent(false);
				}
			}
			// Rebinds visible rows so the new current flags take effect.
			notifyDataSetChanged();
		} else {
			Log.w("CNPContentsListAdapter",
					"setCurrentChapter: No chapter in this book!");
		}
		return result;
	}

	@Override
	public boolean isEnabled(int position) {
		// Padding rows past the real entries are disabled.
		return position < items.size() ? super.isEnabled(position) : false;
	}
}
