/*
 * Supplies grid cells that show page thumbnails from a list of Page2 objects, either one page per
 * cell or two pages side by side. A cell position maps to a page index through toPageIndex.
 * getView fills a recycled cell's ViewHolder with thumbnails, labels and pane sizes computed from
 * the screen width and the view mode. The selected cell is tracked by position and by view, both
 * set through selectView, and getView repaints the highlight so recycled cells don't keep it.
 * findViewForPosition maps a position back to an attached cell by reading the holder's position.
 */
package reader;

import android.content.Context;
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
import com.bn.nook.drpcommon.DRPCommonActivity;
import com.bn.nook.drpcommon.views.PageBitmapDrawable;

import java.util.ArrayList;

import app.adept.epub.TextDirection;
import app.resources6.DimenResources;
import app.resources6.DrawableIds;
import app.resources6.LayoutIds;
import app.resources6.ResourceIds;
import app.resources4.StringResources;
import reader.model.Page2;
import reader.theme.ReaderCommonUIUtils;

/**
 * Adapter that shows pages either one by one or as two-page spreads.
 */
public class SpreadAdapter extends BaseAdapter {
    /**
     * Cached child views of one cell, stored as the cell's tag; position and pageNumber are
     * rewritten on every getView call.
     */
    public final class ViewHolder {
        public ImageView leftImage;
        public ImageView rightImage;
        public TextView leftText;
        public TextView rightText;
        public int position, pageNumber;
        public View spreadView;
    }
    /**
     * Pane width-to-height ratio from the dimension resources; getView uses it only when the first
     * page's image ratio can't be read.
     */
    private float paneRatio = .8f;
    private int paneWidth, paneHeight;
    private StringBuilder buffer = new StringBuilder();
    private ArrayList pages;
    private DRPCommonActivity activity;
    private int selectedPosition = -1;
    private View selectedView;
    private int screenWidth = 0;
    private Drawable leftDrawable, rightDrawable;
    private boolean singlePage;

    public SpreadAdapter(final DRPCommonActivity activ, final ArrayList<Page2> pges,
                         final TextDirection direction, final boolean singlePage) {
        activity = activ;
        this.pages = pges;
        // The field holds the negation of the argument, so passing true gives two-page cells and
        // isDoublePage returns the argument as passed.
        this.singlePage = !singlePage;

        // An odd page count is only logged; getCount rounds up and the last cell shows an empty
        // right pane.
        if(pages.size() % 2 != 0) {
            Log.e("SpreadAdapter", " [DRP]        [ODD number of pages to spread adapter] ");
        }

        paneWidth =(int) activ.getResources().getDimension(DimenResources.spread_2c_pane_width);
        paneRatio = paneWidth / activ.getResources().getDimension(DimenResources.spread_2c_pane_height);

        screenWidth = ReaderCommonUIUtils.getRealScreenWidth();
        int colCount = (this.activity.getViewMode() == 1) ? 4 : 6;
        // Example: a 1280-pixel screen in view mode 1 gives (1280 - 80) / 4 = 300 pixels per pane,
        // doubled to 600 when each cell holds one page. getView recomputes this value from the
        // usable width.
        paneWidth = (screenWidth - 80) / colCount;
        if (this.singlePage)
            paneWidth = paneWidth * 2;


        leftDrawable = activ.getResources().getDrawable(DrawableIds.spread_left);
        rightDrawable = activ.getResources().getDrawable(DrawableIds.spread_right);
    }

    /**
     * Searches only the children currently attached to the grid, so an off-screen position returns
     * null. Every child must carry a ViewHolder tag, or the cast fails.
     */
    public static View findViewForPosition(AdapterView grid, int position) {
        int size = grid.getChildCount();
        for(int i = 0; i < size; ++i) {
            View v = grid.getChildAt(i);
            ViewHolder holder = (ViewHolder) v.getTag();
            if(holder.position == position) return v;
        }
        return null;
    }

    /**
     * Maps a cell position to the index of its first page: position 3 is page 3 with one page per
     * cell and page 6 with two.
     */
    public int toPageIndex(final int index) {
        if (singlePage)
            return index;
        return index * 2;
    }

    /**
     * Clears the highlight and selected state of the previous view before highlighting the new
     * one; a null view only clears it.
     */
    public void selectView(final int position, final View v) {
        selectedPosition = position;

        if(selectedView != null) {
            selectedView.setBackgroundColor(0);
            selectedView.setSelected(false);
        }

        selectedView = v;

        if(selectedView != null) {
            selectedView.setBackgroundColor(0xFF0AB5F2);
            selectedView.setSelected(true);
        }
    }

    public boolean isDoublePage() {
        return !singlePage;
    }

    @Override
    public int getCount() {
        if(pages == null) return 0;
        if (singlePage)
            return pages.size();
        // Rounds up so an odd trailing page still gets a cell: 7 pages give 4 cells.
        return (int) Math.ceil(pages.size()/ 2f);
    }

    @Override
    public Object getItem(final int position) {
        return pages.get(toPageIndex(position));
    }

    @Override
    public long getItemId(final int position) {
        return toPageIndex(position);
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        Context ctx = parent.getContext();

        ViewHolder holder;

        // A new cell gets its PageBitmapDrawable instances once; recycled cells reuse them through
        // the holder tag.
        if(view == null) {
            view = View.inflate(ctx, LayoutIds.spread_view, null);

            holder = new ViewHolder();
            holder.leftImage = (ImageView) view.findViewById(ResourceIds.leftimage);
            holder.rightImage = (ImageView) view.findViewById(ResourceIds.rightimage);
            holder.leftText = (TextView) view.findViewById(ResourceIds.lefttext);
            holder.rightText = (TextView) view.findViewById(ResourceIds.righttext);
            holder.spreadView = (View) view.findViewById(ResourceIds.spread);
            holder.leftImage.setImageDrawable(new PageBitmapDrawable());
            holder.rightImage.setImageDrawable(new PageBitmapDrawable());
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        final TextDirection direction = activity.getReadingDirection();
        int index = toPageIndex(position);

        final Page2 leftPage = (Page2) pages.get(index);
        int leftpageNum = leftPage.getPageNumber();
        String leftpageUrl = leftPage.getThumbUrl();

        // There is no right page with one page per cell, or when the left page is the last one;
        // its number of -1 then hides the right pane below.
        Page2 rightPage = (singlePage || index + 1 >= pages.size())? null : (Page2) pages.get(index + 1);
        String rightpageUrl = rightPage == null? null : rightPage.getThumbUrl();
        int rightpageNum = rightPage == null? -1 : rightPage.getPageNumber();


        Resources res = ctx.getResources();
        screenWidth = ReaderCommonUIUtils.getUsableWidth(ctx, res.getDisplayMetrics().widthPixels);
        int colCount = (activity.getViewMode() == 1) ? 4 : 6;

        paneWidth = (screenWidth - 80) / colCount;
        if (this.singlePage)
            paneWidth = paneWidth * 2;
        // Pane height follows the first page's image ratio; if reading it throws, the ratio from
        // the dimension resources is used instead.
        try {
            paneHeight = (int) (paneWidth / ((Page2) activity.getPages().get(0)).getImageRatio());
        } catch (Exception e) {
            paneHeight = (int) (paneWidth / paneRatio);
        }

        // A page number of -1 hides the image but keeps its space, since the view is INVISIBLE
        // rather than GONE.
        if (leftpageNum == -1) {
            holder.leftImage.setVisibility(View.INVISIBLE);
            holder.leftText.setText("");
        } else {
            // Right-to-left books mirror the label: with 10 pages, page 9 becomes 0 and is
            // labelled as the cover, and page 0 becomes 9.
            if(direction == TextDirection.rightToLeft) leftpageNum = (activity.getPages().size() - leftpageNum) - 1;
            if (leftpageNum == 0)
                holder.leftText.setText(activity.getString(StringResources.cover));
            else
                holder.leftText.setText(Integer.toString(leftpageNum));
            ((PageBitmapDrawable) holder.leftImage.getDrawable()).loadImage(leftpageUrl, index, activity, paneWidth, paneHeight, singlePage? null : leftDrawable);
            holder.leftImage.setVisibility(View.VISIBLE);
        }

        if (rightpageNum == -1) {
            holder.rightImage.setVisibility(View.INVISIBLE);
            holder.rightText.setText("");
        } else {
            if(direction == TextDirection.rightToLeft) rightpageNum = (activity.getPages().size() - rightpageNum) - 1;
            if (rightpageNum == 0)
                holder.rightText.setText(activity.getString(StringResources.cover));
            else
                holder.rightText.setText(Integer.toString(rightpageNum));
            ((PageBitmapDrawable) holder.rightImage.getDrawable()).loadImage(rightpageUrl, index, activity, paneWidth, paneHeight, rightDrawable);
            holder.rightImage.setVisibility(View.VISIBLE);
        }

        // Stores the left page's number as read from the page, not the mirrored label value.
        holder.pageNumber = leftPage.getPageNumber();
        holder.position = position;

        ViewGroup.LayoutParams layoutParams = holder.leftImage.getLayoutParams();
        ((RelativeLayout.LayoutParams) layoutParams).height = paneHeight;
        ((RelativeLayout.LayoutParams) layoutParams).width = paneWidth;
        holder.leftImage.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) holder.leftText.getLayoutParams();
        layoutParams2.width = paneWidth;
        holder.leftText.setLayoutParams(layoutParams2);

        // The right pane's sizes are only set for two-page cells.
        if(!singlePage){
            ViewGroup.LayoutParams layoutParams1 = holder.rightImage.getLayoutParams();
            ((RelativeLayout.LayoutParams) layoutParams1).height = paneHeight;
            ((RelativeLayout.LayoutParams) layoutParams1).width = paneWidth;
            holder.rightImage.setLayoutParams(layoutParams1);

            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) holder.rightText.getLayoutParams();
            layoutParams3.width = paneWidth;
            holder.rightText.setLayoutParams(layoutParams3);
        }
        // Repaints the highlight from selectedPosition so a recycled cell that was once selected
        // doesn't keep the color.
        holder.spreadView.setBackgroundColor(
                holder.position == selectedPosition
                        ? 0xFF0AB5F2 : 0);

        return view;
    }
}
