/*
 * Supplies a ViewPager with page views, each a FrameLayout holding an ImageView that shows a
 * bitmap built from the ReaderController's page titles. In fixed-layout mode two consecutive
 * titles are combined into one spread bitmap; otherwise a single title is loaded. The page count
 * is set from outside and reported to the pager as one more than that value. A changed count
 * triggers notifyDataChanged, and because getItemPosition reports POSITION_NONE, the pager then
 * destroys and recreates every page view.
 */
package com.bn.nook.reader.epub3.turneffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.toc.BitmapUtils;

import epub.ReaderController;

import reader.theme.ReaderCommonUIUtils;

public class ImagePagerAdapter extends TurnPagerAdapter
{
    private Context context;
    private ReaderController reader;
    private int pageCount = 0;
    /**
     * When true, fitViewsToScreen leaves sizes alone; PagerTurnEffect sets it while in full-size
     * mode.
     */
    private boolean locked;

    public ImagePagerAdapter(Context context, ReaderController reader)
    {
        super();
        this.context = context;
        this.reader = reader;
    }

    private void loadPageImage(ImageView imageView, int pageNum)
    {
        // A view that already has a drawable is skipped, so a loaded page is not decoded again.
        if (imageView == null || imageView.getDrawable() != null)
            return;
        Bitmap bitmap;
        if (reader.isFixedLayout2())
        {
            // The pager position maps to the first title of a spread. When that offset is 0, no
            // second title is read and combineSpread gets null for the second page.
            int pageOffset = reader.getPageOffset(pageNum);
            boolean isZero = pageOffset == 0;
            boolean isFirstPage = pageNum == 0;
            bitmap = BitmapUtils.combineSpread(reader.getPageTitle(pageOffset), isZero ?
                            null : reader.getPageTitle(pageOffset + 1), reader.hasNextPage(), isFirstPage);
        }
        else
        {
            bitmap = BitmapUtils.loadBitmap(reader.getPageTitle(pageNum));
        }
        // A null bitmap leaves the ImageView empty rather than replacing anything.
        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
        }
    }

    private void fitViewsToScreen(ViewGroup container, ImageView imageView)
    {
        if (locked)
            return;
        FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        // Both the image and its frame get the real screen width and reader content height, with
        // new params created when a view has none yet.
        if (lps == null) lps = new FrameLayout.LayoutParams(ReaderCommonUIUtils.getRealScreenWidth(), ReaderCommonUIUtils.getReaderContentHeight());
        else {
            lps.width = ReaderCommonUIUtils.getRealScreenWidth();
            lps.height = ReaderCommonUIUtils.getReaderContentHeight();
        }
        imageView.setLayoutParams(lps);

        FrameLayout.LayoutParams lpc = (FrameLayout.LayoutParams) container.getLayoutParams();
        if (lpc == null) lpc = new FrameLayout.LayoutParams(ReaderCommonUIUtils.getRealScreenWidth(), ReaderCommonUIUtils.getReaderContentHeight());
        else {
            lpc.width = ReaderCommonUIUtils.getRealScreenWidth();
            lpc.height = ReaderCommonUIUtils.getReaderContentHeight();
        }
        container.setLayoutParams(lpc);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        if(object instanceof View)
        {
            container.removeView((View)object);
        }
    }

    @Override
    public int getCount()
    {
        // Example: setPageCount(9) gives 10 items, positions 0 to 9, so pageCount acts as the
        // highest index; 0 means no items at all.
        return pageCount != 0 ? pageCount + 1 : 0;
    }

    @Override
    public int getItemPosition(@NonNull Object object)
    {
        // Position none: pages are always recreated
        return -2;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        FrameLayout pager = new FrameLayout(context);
        ImageView pageImage = new ImageView(context);
        pager.addView(pageImage);
        // Runs before the frame is added to the pager, so the frame has no params yet and gets new
        // ones.
        fitViewsToScreen(pager, pageImage);

        container.addView(pager);
        // Bookmarked positions get an empty page with no image.
        if (!reader.isPageBookmarked(position)) {
            loadPageImage(pageImage, position);
        }
        // While hasNextPage is true, each new frame is mirrored horizontally by a 180° Y rotation.
        if (reader.hasNextPage())
            pager.setRotationY(180.0f);
        return pager;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        // instantiateItem returns the frame itself, so the key object and the view are the same
        // instance.
        return object == view;
    }

    public int getPageCount()
    {
        return pageCount;
    }

    /**
     * Builds the same bitmap as loadPageImage, but with no target view and no bookmark check, and
     * returns whatever BitmapUtils produces.
     */
    public Bitmap createPageBitmap(int pageNum)
    {
        if (reader.isFixedLayout2())
        {
            int pageOffset = reader.getPageOffset(pageNum);
            boolean isZero = pageOffset == 0;
            boolean isFirstPage = pageNum == 0;
            return BitmapUtils.combineSpread(reader.getPageTitle(pageOffset), isZero ?
                    null : reader.getPageTitle(pageOffset + 1), reader.hasNextPage(), isFirstPage);
        }
        else
        {
            return BitmapUtils.loadBitmap(reader.getPageTitle(pageNum));
        }
    }

    public void setLocked(boolean isLocked) {
        locked = isLocked;
    }

    public void setPageCount(int pageCount)
    {
        // An unchanged count is ignored, so repeated calls don't recreate every page.
        if (this.pageCount != pageCount)
        {
            this.pageCount = pageCount;
            notifyDataChanged();
        }
    }
}
