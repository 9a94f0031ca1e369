/*
 * Adapts a list of pages to a grid of thumbnail cells: one page per cell in single-page mode, or
 * two facing pages per cell in spread mode. toPagePosition maps an adapter position to the index
 * of the cell's left page. Each getView call recomputes pane width and cell height from the
 * current screen width and orientation. It then labels each page, mirroring numbers for
 * right-to-left books and showing "cover" for number 0, and asks each cell's PageDrawable to load
 * its thumbnail. The cell whose adapter position equals selectedIndex gets the highlight colour,
 * and findViewForPosition finds a visible cell through its holder tag.
 */
package article;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.ui.PageDrawable;
import com.bn.nook.reader.util.DrpReaderEngine;

import app.adept.epub.TextDirection;
import app.resources3.Dimensions;
import app.resources3.DrawableIds;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;
import app.resources3.StringResources2;

import reader.content.Page2;
import reader.theme.ReaderCommonUIUtils;

import java.util.List;

public class SpreadAdapter extends BaseAdapter {
	private ReaderActivity activity;
	private DrpReaderEngine reader;
	private List pages;
	/**
	 * Inverse of the spreadMode constructor argument; fixed for the adapter's lifetime.
	 */
	private boolean singlePage;
	/**
	 * Overwritten in the constructor and again on every getView call, so the last bind's value
	 * wins.
	 */
	private int paneWidth;
	private int cellHeight;
	private Drawable leftDrawable;
	private Drawable rightDrawable;
	/**
	 * Width-to-height fallback used for cell height when the first page's own ratio cannot be
	 * read.
	 */
	private float aspectRatio = 0.8F;
	private StringBuilder textBuffer = new StringBuilder();
	/**
	 * Compared with holder.position, which is an adapter position; -1 means no selection.
	 */
	private int selectedIndex = -1;
	private View selectedView;
	private int screenWidth = 0;

	/**
	 * An odd page count is only logged. The last spread then has no right page, which getView
	 * handles by hiding the right image.
	 */
	public SpreadAdapter(ReaderActivity activity, List<Page2> pages, TextDirection direction, boolean spreadMode) {
		this.activity = activity;
		this.reader = ReaderActivity.getSharedReader();
		this.pages = pages;

		this.singlePage = !spreadMode;
		if (pages.size() % 2 != 0) {
			Log.e("SpreadAdapter", " [DRP]        [ODD number of pages to spread adapter] ");
		}

		Resources res = activity.getResources();
		this.paneWidth = (int) res.getDimension(Dimensions.spread_2c_pane_width);
		// Taken from the resource pane dimensions before paneWidth is replaced by the screen-based
		// value below.
		this.aspectRatio = (this.paneWidth / res.getDimension(Dimensions.spread_2c_pane_height));
		screenWidth = ReaderCommonUIUtils.getRealScreenWidth();

		boolean isPortrait = this.activity.isPortrait();

		int columns = 4;
		if (!isPortrait) {
			columns = 6;
		}
		// Example: landscape on a 1280 px screen gives (1280 - 80) / 6 = 200; single-page mode
		// doubles it to 400.
		this.paneWidth = ((screenWidth - 80) / columns);

		if (this.singlePage) {
			this.paneWidth *= 2;
		}

		this.leftDrawable = res.getDrawable(DrawableIds.spread_left);
		this.rightDrawable = res.getDrawable(DrawableIds.spread_right);
	}

	/**
	 * Attached to each cell as its tag. position is the adapter position; leftPage is the left
	 * page's unmirrored page number.
	 */
	public final class SpreadViewHolder {
		public View spreadView;
		public int position;
		public int leftPage;
		public ImageView leftImage;
		public ImageView rightImage;
		public TextView leftText;
		public TextView rightText;
	}

	/**
	 * Scans only the currently attached children and returns null when the position is off screen.
	 * Every child must carry a SpreadViewHolder tag, as getView sets.
	 */
	public static View findViewForPosition(AdapterView adapterView, int position) {
		int count = adapterView.getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = adapterView.getChildAt(i);
			SpreadViewHolder viewHolder = (SpreadViewHolder)child.getTag();
			if (viewHolder.position == position) {
				return child;
			}
		}

		return null;
	}

	/**
	 * Example: spread position 3 starts at page index 6; in single-page mode it is index 3.
	 */
	public int toPagePosition(int position) {
		return singlePage ? position : position * 2;
	}

	/**
	 * Clears the previously selected view before highlighting the new one. Passing a null view
	 * just clears the old highlight while still recording pagePosition.
	 */
	public void setSelectedPosition(int pagePosition, View view) {
		this.selectedIndex = pagePosition;
		if (this.selectedView != null) {
			this.selectedView.setBackgroundColor(0);
			this.selectedView.setSelected(false);
		}

		this.selectedView = view;
		if (this.selectedView != null) {
			this.selectedView.setBackgroundColor(-16075278);
			this.selectedView.setSelected(true);
		}
	}

	public boolean isSpreadMode() {
		return !this.singlePage;
	}

	/**
	 * Example: 7 pages in spread mode give ceil(3.5) = 4 cells, the last with no right page. A
	 * null list gives 0.
	 */
	public int getCount() {
		return (this.pages == null) ? 0 : ((this.singlePage) ? this.pages.size() : (int)Math.ceil(this.pages.size() / 2.0F));
	}

	/**
	 * Returns only the spread's left page.
	 */
	public Object getItem(int position) {
		return this.pages.get(toPagePosition(position));
	}

	public long getItemId(int position) {
		return toPagePosition(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		SpreadViewHolder viewHolder;
		// Each PageDrawable is attached once at inflate time. Later binds of a recycled cell call
		// load on the same drawable.
		if (convertView == null) {
			view = View.inflate(this.activity, LayoutRes2.spread_view, null);
			viewHolder = new SpreadViewHolder();
			viewHolder.leftImage = ((ImageView)view.findViewById(ResourceIds.leftimage));
			viewHolder.rightImage = ((ImageView)view.findViewById(ResourceIds.rightimage));
			viewHolder.leftText = ((TextView)view.findViewById(ResourceIds.lefttext));
			viewHolder.rightText = ((TextView)view.findViewById(ResourceIds.righttext));
			viewHolder.spreadView = view.findViewById(ResourceIds.spread);

			PageDrawable leftDrawable = new PageDrawable();
			viewHolder.leftImage.setImageDrawable(leftDrawable);
			PageDrawable rightDrawable = new PageDrawable();
			viewHolder.rightImage.setImageDrawable(rightDrawable);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (SpreadViewHolder)view.getTag();
		}

		TextDirection direction = ReaderActivity.getSharedReader().getDirection();

		int leftIndex = toPagePosition(position);
		Page2 leftPage = (Page2) this.pages.get(leftIndex);
		int leftPageNumber = leftPage.getPageNumber();
		String leftThumbnail = leftPage.getThumbnailUrl();
		// The right page is absent in single-page mode or when the left page is the last in the
		// list.
		Page2 rightPage = (this.singlePage || leftIndex + 1 >= this.pages.size()) ? null : (Page2) this.pages.get(leftIndex + 1);
		String rightThumbnail = (rightPage == null) ? null : rightPage.getThumbnailUrl();
		// rightIndex carries the right page's number, or -1 when there is no right page, which
		// hides the right pane below.
		int rightIndex = (rightPage == null) ? -1 : rightPage.getPageNumber();
		screenWidth = ReaderCommonUIUtils.getRealScreenWidth();

		boolean isPortrait = this.activity.isPortrait();

		int columns = 4;
		if (!isPortrait) {
			columns = 6;
		}
		// Recomputed per bind so the cell follows the current screen width and orientation.
		this.paneWidth = ((screenWidth - 80) / columns);
		if (this.singlePage) {
			this.paneWidth *= 2;
		}
		// Cell height = pane width / first page's aspect ratio. Any exception, such as an empty
		// page list, falls back to the stored ratio; e.g. 200 / 0.8 = 250.
		try {
			Page2 page = (Page2) this.reader.getPageList().get(0);
			this.cellHeight = (int) ((float) this.paneWidth / page.getAspectRatio());
		} catch (Exception e) {
			this.cellHeight = (int) (this.paneWidth / this.aspectRatio);
		}

		// A page number of -1 hides the image and blanks the label.
		if (leftPageNumber == -1) {
			viewHolder.leftImage.setVisibility(View.INVISIBLE);
			viewHolder.leftText.setText("");
		} else {
			// Mirrors the number for right-to-left books. Example: 20 pages and page number 3
			// gives 16, and page number 19 becomes 0, shown as the cover.
			if (direction == TextDirection.rightToLeft) {
				leftPageNumber = this.reader.getPageList().size() - leftPageNumber - 1;
			}

			// The thumbnail is loaded after the label. The left frame drawable is passed only in
			// spread mode.
			if (leftPageNumber == 0)
				viewHolder.leftText.setText(this.activity.getString(StringResources2.cover));
			else {
				viewHolder.leftText.setText(Integer.toString(leftPageNumber));
			}

			((PageDrawable)viewHolder.leftImage.getDrawable()).load(leftThumbnail, leftIndex, this.activity, this.paneWidth, this.cellHeight, (this.singlePage) ? null : this.leftDrawable);
			viewHolder.leftImage.setVisibility(View.VISIBLE);
		}
		if (rightIndex == -1) {
			viewHolder.rightImage.setVisibility(View.INVISIBLE);
			viewHolder.rightText.setText("");
		} else {
			// The same mirroring as the left page, using the list size.
			if (direction == TextDirection.rightToLeft) {
				rightIndex = this.reader.getPageList().size() - rightIndex - 1;
			}

			if (rightIndex == 0)
				viewHolder.rightText.setText(this.activity.getString(StringResources2.cover));
			else {
				viewHolder.rightText.setText(Integer.toString(rightIndex));
			}

			((PageDrawable)viewHolder.rightImage.getDrawable()).load(rightThumbnail, leftIndex, this.activity, this.paneWidth, this.cellHeight, this.rightDrawable);
			viewHolder.rightImage.setVisibility(View.VISIBLE);
		}
		// Stores the raw page number, not the mirrored label value.
		viewHolder.leftPage = leftPage.getPageNumber();
		viewHolder.position = position;

		// Sizes are reapplied on every bind because paneWidth and cellHeight may have changed. The
		// right pane is resized only in spread mode.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewHolder.leftImage.getLayoutParams();
		layoutParams.height = this.cellHeight;
		layoutParams.width = this.paneWidth;
		viewHolder.leftImage.setLayoutParams(layoutParams);
		layoutParams = (RelativeLayout.LayoutParams)viewHolder.leftText.getLayoutParams();
		layoutParams.width = this.paneWidth;
		viewHolder.leftText.setLayoutParams(layoutParams);

		if (!this.singlePage) {
			layoutParams = (RelativeLayout.LayoutParams)viewHolder.rightImage.getLayoutParams();
			layoutParams.height = this.cellHeight;
			layoutParams.width = this.paneWidth;
			viewHolder.rightImage.setLayoutParams(layoutParams);
			layoutParams = (RelativeLayout.LayoutParams)viewHolder.rightText.getLayoutParams();
			layoutParams.width = this.paneWidth;
			viewHolder.rightText.setLayoutParams(layoutParams);
		}

		// The background is set in both cases so a recycled cell does not keep a stale highlight.
		viewHolder.spreadView.setBackgroundColor((viewHolder.position == this.selectedIndex) ? -16075278 : 0);

		return view;
	}
}
