/*
 * Shows a book's pages as rows of two-page spreads, filling each row with page images, titles and
 * a marker for whether the page has a recording. getCount turns the item count into a row count.
 * getView maps row r to items 2r and 2r+1, except row 0, which puts item 1 on the right as the
 * cover and leaves the left half blank. Images are decoded in the background, and holder.position
 * lets late results for recycled rows be dropped. A tap on either half of a row asks the host to
 * open that page and then hides the stored parent view.
 */
package app.reader2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.reader.PageItem;
import app.reader.listener.ReaderHost;
import app.toc.PageSource;
import app.renravia.AudioRecordCatalog.RecordingEntry;

public class PageGridAdapter extends BaseAdapter {
	protected Context context;
	/**
	 * Raw list whose elements are cast to PageItem on each read; a null list gives zero rows.
	 */
	protected List items;
	/**
	 * Shared buffer that getItemText clears and refills on every call.
	 */
	protected StringBuilder textBuilder = new StringBuilder();
	protected PageSource textProvider;
	protected RecordingEntry selection;
	protected ReaderHost pageListener;
	/**
	 * View hidden after a tap opens a page; getView's own parent parameter is a different value
	 * and is not used for this.
	 */
	protected ViewGroup parent;
	
	public PageGridAdapter(Context context, List<PageItem> items2, 
			RecordingEntry selection, ReaderHost pageListener,
			ViewGroup parent, PageSource listTextProvider) {
		super();
		this.context = context;
		this.items = items2;
		this.selection = selection;
		this.textProvider = listTextProvider;
		this.pageListener = pageListener;
		this.parent = parent;
	}
	
	/**
	 * Cached child views of one row, stored as the row's tag; position is the row it was last
	 * bound to.
	 */
	class PageViewHolder {
		LinearLayout mainParent;
		
		ImageView page1Image;
		TextView page1Text;
		ImageView page1Record;
		
		FrameLayout leftParent;
		
		ImageView page2Image;
		TextView page2Text;
		ImageView page2Record;
		
		FrameLayout rightParent;
		int position;
	}
	
	/**
	 * Clears the image first so a recycled row does not keep showing its previous bitmap while the
	 * new file decodes. The decoded bitmap is applied only if the holder still has the row number
	 * this load was started for.
	 */
	private void loadImage(final PageViewHolder holder, final ImageView image, final String path, final int position) {
		image.setImageBitmap(null);

	    AsyncTask<Void, Void, Bitmap> at = new AsyncTask<Void, Void, Bitmap>() {
	    	@Override
	    	protected Bitmap doInBackground(Void... v) {
	            return BitmapFactory.decodeFile(path);
	    	}

	    	@Override
	    	protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				
				// skip if the holder was recycled for another row meanwhile
				if (holder.position == position) {
					image.setImageBitmap(result);
				}
			}};

			at.execute();
	}
	
	/**
	 * Moves the spread background between the whole row (1), only the right frame (0, used for the
	 * cover row) and only the left frame (any other value, used for a row with one page). Padding
	 * is zeroed on the views whose background is cleared, because rows are recycled and may still
	 * carry padding from an earlier background.
	 */
	private void setPageBackground(final PageViewHolder holder, int what) {
		if (what == 1) {
			holder.mainParent.setBackgroundResource(DrawableResourceIds.bbv_bg);
			
			holder.leftParent.setBackgroundResource(0);
			holder.leftParent.setPadding(0, 0, 0, 0);
			
			holder.rightParent.setBackgroundResource(0);
			holder.rightParent.setPadding(0, 0, 0, 0);
		}
		else if (what == 0) {
			holder.mainParent.setBackgroundResource(0);
			holder.mainParent.setPadding(0, 0, 0, 0);
			
			holder.leftParent.setBackgroundResource(0);
			holder.leftParent.setPadding(0, 0, 0, 0);
			
			holder.rightParent.setBackgroundResource(DrawableResourceIds.bbv_bg);
		}
		else {
			holder.mainParent.setBackgroundResource(0);
			holder.mainParent.setPadding(0, 0, 0, 0);
			
			holder.leftParent.setBackgroundResource(DrawableResourceIds.bbv_bg);

			holder.rightParent.setBackgroundResource(0);	
			holder.rightParent.setPadding(0, 0, 0, 0);
		}
	}
	
	/**
	 * Returns the item's title, or its default title when the title is null, and null for an index
	 * outside the list; getView also uses this null to detect a missing page and passes the text
	 * to loadImage as the file path.
	 */
	protected String getItemText(int position) {
		if (items == null || position < 0 || position >= items.size()) {
			return null;
		}
		
		textBuilder.setLength(0);
		if (((PageItem)items.get(position)).getTitle() == null) {
			textBuilder.append(((PageItem)items.get(position)).getDefaultTitle());
		}
		else {
			textBuilder.append(((PageItem)items.get(position)).getTitle());
		}
		
		return textBuilder.toString();
	}
	
	public void refresh() {
		notifyDataSetChanged();
	}
	
	// one row per two-page spread
	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		
		// Rounds up, so 5 items give 5 / 2 = 2 plus 1 = 3 rows, and 4 items give 2.
		int modulo = items.size() % 2;
		int count = items.size() / 2;

		return modulo == 0 ? count : count + 1;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final PageViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(context, LayoutResourceIds.vtoc_item, null);
			
			holder = new PageViewHolder();
			holder.mainParent = (LinearLayout) convertView.findViewById(ViewResourceIds.main_parent);
			
			holder.page1Image = (ImageView) convertView.findViewById(ViewResourceIds.spread_page_1);
			holder.page1Text = (TextView) convertView.findViewById(ViewResourceIds.spread_page1_txt);
			holder.page1Record = (ImageView) convertView.findViewById(ViewResourceIds.has_record);
			
			holder.leftParent = (FrameLayout) convertView.findViewById(ViewResourceIds.left_parent);
			
			holder.page2Image = (ImageView) convertView.findViewById(ViewResourceIds.spread_page_2);
			holder.page2Text = (TextView) convertView.findViewById(ViewResourceIds.spread_page2_txt);
			holder.page2Record = (ImageView) convertView.findViewById(ViewResourceIds.has_record2);
			
			holder.rightParent = (FrameLayout) convertView.findViewById(ViewResourceIds.right_parent);
			
			convertView.setTag(holder);
		} 
		else {
			holder = (PageViewHolder) convertView.getTag();
		}
		// Must be set before any loadImage call, since the background result is compared against
		// this value.
		holder.position = position;
		
		// Row 0 is the cover row: the left slot is cleared and item 1 fills the right slot with
		// the cover string as its label.
		if (position == 0) {
			holder.page1Image.setImageDrawable(null);
			holder.page1Text.setText("");
			
			holder.page1Record.setImageDrawable(null);
			
			String path = getItemText(1);
			loadImage(holder, holder.page2Image, path, position);
			
			String cover = context.getResources().getString(StringResourceIds.cover);
			holder.page2Text.setText(cover);
			
			boolean recorded = selection.containsAudioFile(1);
			holder.page2Record.setImageResource(recorded ? DrawableResourceIds.checkmark_avatar : DrawableResourceIds.empty_circle_blue);
			
			setPageBackground(holder, 0);
		}
		else {
			// Row r shows items 2r and 2r+1; with 5 items, row 2 gets item 4 on the left and null
			// for index 5.
			String path = getItemText(position * 2);
			if (path == null) {
				holder.page1Image.setImageDrawable(null);
				holder.page1Text.setText("");
				
				holder.page1Record.setImageDrawable(null);
			}
			else {
				loadImage(holder, holder.page1Image, path, position);
				
				String title = textProvider.getPageTitle(position * 2);
				holder.page1Text.setText(title);
				
				boolean recorded = selection.containsAudioFile(position * 2);
				holder.page1Record.setImageResource(recorded ? DrawableResourceIds.checkmark_avatar : DrawableResourceIds.empty_circle_blue);
			}
			
			String path2 = getItemText(position * 2 + 1);
			if (path2 == null) {
				holder.page2Image.setImageDrawable(null);
				holder.page2Text.setText("");
				
				holder.page2Record.setImageDrawable(null);
				
				// No second page on this row, so only the left frame gets the spread background.
				setPageBackground(holder, 2);
			}
			else {
				loadImage(holder, holder.page2Image, path2, position);
				
				String title2 = textProvider.getPageTitle(position * 2 + 1);
				holder.page2Text.setText(title2);
				boolean recorded = selection.containsAudioFile(position * 2 + 1);
				holder.page2Record.setImageResource(recorded ? DrawableResourceIds.checkmark_avatar : DrawableResourceIds.empty_circle_blue);
				
				setPageBackground(holder, 1);
			}
		}
		
		convertView.setTag(holder);
		
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					// Consuming the down event is what lets this listener receive the matching up
					// event.
					case MotionEvent.ACTION_DOWN: {
						return true;
					}
					case MotionEvent.ACTION_UP: {
						// Left half of the row selects item 2r; row 0 has no left page, so the tap
						// is ignored there.
						if (event.getX() < v.getWidth() / 2) {
							if (position == 0) {
								return false;
							}
							else {
								//load first page of spread
								pageListener.navigateToPage(position * 2, v);
							}
						}
						else {
							// Ignores a tap on the empty right half of a last row that has only
							// one page.
							if (position * 2 + 1 >= items.size()) {
								return false;
							}
							
							// load second page of spread
							pageListener.navigateToPage(position * 2 + 1, v);
						}
						
						// Reached only after navigateToPage was called for one of the two halves.
						PageGridAdapter.this.parent.setVisibility(View.GONE);
					}
				}
				
				// The up event is reported as not consumed even after navigating.
				return false;
			}
		});
		
        // Mirrors the row around its vertical axis for right-to-left books; nothing here resets
        // the rotation on recycled rows.
        if (textProvider.isRtl()) {
        	convertView.setRotationY(180.0f);
        } 
		
		return convertView;
	}
}
