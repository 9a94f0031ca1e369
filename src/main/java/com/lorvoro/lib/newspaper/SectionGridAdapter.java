/*
 * Feeds a list or grid of articles for one newspaper section. The first article fills a large
 * cell, positions 1 through headerCount-1 are hidden spacer views, and the remaining articles
 * follow in standard cells. The constructor reads every cell and image size from resources once,
 * picking multi-window variants when DeviceUtils reports a phone-sized multi-window at the section
 * list width. setItems replaces the data and picks the large cell height from whether the first
 * article has an image. getView builds or reuses cells through a view holder and hands image
 * fetches to a shared ImageLoader, and views sent to the recycler's scrap heap have their image
 * cleared.
 */
package com.lorvoro.lib.newspaper;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bn.nook.util.DeviceUtils;

import app.resources3.Dimensions;
import resources.Layouts;
import app.resources3.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class SectionGridAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
    private Activity activity;
    private LayoutInflater inflater;
    private List items;
    /**
     * The most recently inflated large cell. Creating a spacer reapplies the shared layoutParams
     * to it so it picks up the current width and height.
     */
    private View largeCellView;
    /**
     * Height of the large cell, also given to spacers so they line up with it. It starts at
     * largeCellHeight and is reset by setItems.
     */
    private int currentCellHeight;
    /**
     * One LayoutParams object shared by the large cell. getView overwrites its width with the
     * parent's width on every call, and setItems sets its height.
     */
    private AbsListView.LayoutParams layoutParams;
    private int standardCellHeight;
    private int largeCellHeight;
    private int largeCellNoImageHeight;
    private int standardImageHeight;
    private int standardImageWidth;
    private int largeImageHeight;
    private int largeImageWidth;
    private ImageLoader imageLoader;
    /**
     * Offset passed as startPoint: the first article takes position 0, positions below headerCount
     * are spacers, and later articles are shifted by headerCount - 1.
     */
    private int headerCount;
    private String sectionName;


    /**
     * Caches the child views of an inflated cell in its tag so rebinding skips findViewById.
     * creditView is null when the layout has no credit view.
     */
    private class SectionViewHolder {
        TextView titleView;
        TextView authorView;
        TextView summaryView;
        TextView creditView;
        ImageView imageView;
        /**
         * True when the inflated layout contains a view with the landscape id; such layouts keep
         * the summary visible next to an image.
         */
        boolean landscape;
    }

    public SectionGridAdapter(Activity activity, int startPoint, String sectionNameID) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        items = new ArrayList();
        ImageCache imageCache = ImageCache.getInstance(activity);
        imageLoader = new ImageLoader(activity, imageCache);
        headerCount = startPoint;
        setSectionName(sectionNameID);
        Resources resources = activity.getResources();
        // getDimensionPixelSize rounds to a whole pixel count, while the (int) casts on
        // getDimension below truncate instead.
        int widthOfShowingSectionList = resources.getDimensionPixelSize(Dimensions.width_of_showing_section_list);
        standardCellHeight = (int) resources.getDimension(Dimensions.section_standard_gridcell_height);

        //section_large_gridcell_height
        if (DeviceUtils.isPortraitPhoneSizeOfSMultiWindow(activity, widthOfShowingSectionList)) {
            largeCellHeight = (int) resources.getDimension(Dimensions.section_large_gridcell_height_for_portrait_phone_size_samsung_multi_window);
        } else if (DeviceUtils.isLandscapePhoneSizeOfSMultiWindow(activity, widthOfShowingSectionList)) {
            largeCellHeight = (int) resources.getDimension(Dimensions.section_large_gridcell_height_for_landscape_phone_size_samsung_multi_window);
        } else {
            largeCellHeight = (int) resources.getDimension(Dimensions.section_large_gridcell_height);
        }

        //section_large_gridcell_no_image_height
        if (DeviceUtils.isPortraitPhoneSizeOfSMultiWindow(activity, widthOfShowingSectionList)) {
            largeCellNoImageHeight = (int) resources.getDimension(Dimensions.section_large_gridcell_no_image_height_for_portrait_phone_size_samsung_multi_window);
        } else if (DeviceUtils.isLandscapePhoneSizeOfSMultiWindow(activity, widthOfShowingSectionList)) {
            largeCellNoImageHeight = (int) resources.getDimension(Dimensions.section_large_gridcell_no_image_height_for_landscape_phone_size_samsung_multi_window);
        } else {
            largeCellNoImageHeight = (int) resources.getDimension(Dimensions.section_large_gridcell_no_image_height);
        }

        standardImageHeight = (int) resources.getDimension(Dimensions.section_standard_gridcell_image_height);
        standardImageWidth = (int) resources.getDimension(Dimensions.section_standard_gridcell_image_width);

        // Large image sizes have a single phone-sized multi-window variant that covers both
        // orientations.
        if (DeviceUtils.isPhoneSizeOfSMultiWindow(activity, widthOfShowingSectionList)) {
            largeImageHeight = (int) resources.getDimension(Dimensions.section_large_gridcell_image_height_for_phone_size_samsung_multi_window);
        } else {
            largeImageHeight = (int) resources.getDimension(Dimensions.section_large_gridcell_image_height);
        }

        if (DeviceUtils.isPhoneSizeOfSMultiWindow(activity, widthOfShowingSectionList)) {
            largeImageWidth = (int) resources.getDimension(Dimensions.section_large_gridcell_image_width_for_phone_size_samsung_multi_window);
        } else {
            largeImageWidth = (int) resources.getDimension(Dimensions.section_large_gridcell_image_width);
        }

        // Until setItems runs, the large cell assumes an article with an image.
        currentCellHeight = largeCellHeight;
        layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, currentCellHeight);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setItems(List<Newspaper.Article> list) {
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list don't reach it; null simply leaves the adapter empty.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
        if (items.size() > 0) {
            // Only the first article decides the large cell height. No image path gives
            // largeCellNoImageHeight; otherwise the height is largeCellHeight and a new
            // LayoutParams object replaces the shared one.
            if (TextUtils.isEmpty(((Newspaper.Article) items.get(0)).imagePath)) {
                currentCellHeight = largeCellNoImageHeight;
            } else {
                currentCellHeight = largeCellHeight;
                layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        currentCellHeight);
            }
            // In the no-image branch this changes the height of the existing shared object, which
            // resizes any large cell already using it.
            layoutParams.height = currentCellHeight;
        }
    }

    public void setSectionName(String name) {
        sectionName = name;
    }

    /**
     * Empty data gives 0, so no spacers are shown. Otherwise the count is the articles plus
     * headerCount - 1 spacers; for example, 5 articles with headerCount 3 give 7 rows.
     */
    public int getCount() {
        int num = items.size();
        return num == 0 ? 0 : num + headerCount - 1;
    }

    /**
     * Traced with headerCount 3: position 0 returns article 0, positions 1 and 2 return null for
     * the spacers, position 3 returns article 1 and position 6 returns article 4.
     */
    public Object getItem(int position) {
        if (position == 0) {
            return items.get(0);
        }
        if (position < headerCount) {
            return null;
        }
        return items.get(position - (headerCount - 1));
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Type 1 is the large first cell, type 2 a spacer and type 0 a standard cell. getViewTypeCount
     * must stay 3 to cover them, so recycled views come back with a matching type.
     */
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        if (position < headerCount) {
            return 2;
        }
        return 0;
    }

    public int getViewTypeCount() {
        return 3;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        int viewType = getItemViewType(position);
        // This mutates the shared params, so the large cell tracks the parent's current width.
        layoutParams.width = parent.getWidth();

        SectionViewHolder holder;
        int widthOfShowingSectionList = activity.getResources().getDimensionPixelSize(Dimensions.width_of_showing_section_list);

        if (v == null) {
            // Spacers are empty, zero-width views with GONE visibility and no holder tag, sized to
            // currentCellHeight.
            if (viewType == 2) {
                v = new View(inflater.getContext());
                v.setLayoutParams(new AbsListView.LayoutParams(0, currentCellHeight));
                v.setVisibility(View.GONE);
                if (largeCellView != null) {
                    largeCellView.setLayoutParams(layoutParams);
                }
                return v;
            }
            if (viewType == 0) {
                if (DeviceUtils.isPortraitPhoneSizeOfSMultiWindow(activity, widthOfShowingSectionList)) {
                    v = inflater.inflate(Layouts.section_gridcell_standard_for_samsung_multi_window, null);
                } else if (DeviceUtils.isLandscapePhoneSizeOfSMultiWindow(activity, widthOfShowingSectionList)) {
                    v = inflater.inflate(Layouts.section_gridcell_standard_for_samsung_multi_window, null);
                } else {
                    v = inflater.inflate(Layouts.section_gridcell_standard, null);
                }


                // Standard cells get their own fixed-height params rather than the shared object.
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, standardCellHeight));
            } else if (viewType == 1) {
                if (DeviceUtils.isPortraitPhoneSizeOfSMultiWindow(activity, widthOfShowingSectionList)) {
                    v = inflater.inflate(Layouts.section_gridcell_large_for_portrait_samsung_multi_window, null);
                } else if (DeviceUtils.isLandscapePhoneSizeOfSMultiWindow(activity, widthOfShowingSectionList)) {
                    v = inflater.inflate(Layouts.section_gridcell_large_for_landscape_samsung_multi_window, null);
                } else {
                    v = inflater.inflate(Layouts.section_gridcell_large, null);
                }

                v.setLayoutParams(layoutParams);
                largeCellView = v;
            }

            holder = new SectionViewHolder();
            holder.titleView = (TextView) v.findViewById(ResourceIds.title);
            holder.authorView = (TextView) v.findViewById(ResourceIds.author);
            holder.imageView = (ImageView) v.findViewById(ResourceIds.image);
            holder.summaryView = (TextView) v.findViewById(ResourceIds.summary);
            holder.creditView = (TextView) v.findViewById(ResourceIds.image_credit);
            if (v.findViewById(ResourceIds.landscape) != null) {
                holder.landscape = true;
            }
            v.setTag(holder);
        } else {
            // Recycled spacers only need their height refreshed to currentCellHeight; they have no
            // content to bind.
            if (viewType == 2) {
                ViewGroup.LayoutParams cellParams = v.getLayoutParams();
                cellParams.height = currentCellHeight;
                v.setLayoutParams(cellParams);
                return v;
            }
            holder = (SectionViewHolder) v.getTag();
        }

        // Reattaches the shared params in case a recycled large cell still holds the object that
        // setItems replaced.
        if (viewType == 1) {
            v.setLayoutParams(layoutParams);
        }

        // getItem returns an article here, because type 2 positions, the only ones mapped to null,
        // have already returned.
        Newspaper.Article article = (Newspaper.Article) getItem(position);
        holder.titleView.setText(article.headline);
        holder.authorView.setText(article.byline);
        holder.summaryView.setText(article.summary);

        // INVISIBLE rather than GONE keeps the author line's space, so the layout doesn't shift
        // when the byline is empty.
        if (TextUtils.isEmpty(article.byline)) {
            holder.authorView.setVisibility(View.INVISIBLE);
        } else {
            holder.authorView.setVisibility(View.VISIBLE);
        }

        // Without an image path the summary is always shown; with one, only landscape layouts keep
        // it.
        if (TextUtils.isEmpty(article.imagePath)) {
            holder.imageView.setVisibility(View.GONE);
            if (holder.creditView != null) {
                holder.creditView.setVisibility(View.GONE);
            }

            holder.summaryView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            if (holder.landscape == false) { // hide portrait summary for normal layout
                holder.summaryView.setVisibility(View.GONE);
            }

            // Large cells request images at the large size and all others at the standard size,
            // both keyed by sectionName.
            if (viewType == 1) {
                imageLoader.loadImage(sectionName, article.imagePath, holder.imageView,
                        false, largeImageWidth, largeImageHeight);
            } else {
                imageLoader.loadImage(sectionName, article.imagePath, holder.imageView,
                        false, standardImageWidth, standardImageHeight);
            }

            if (holder.creditView != null) {
                if (TextUtils.isEmpty(article.imageCredit)) {
                    holder.creditView.setVisibility(View.GONE);
                } else {
                    holder.creditView.setVisibility(View.VISIBLE);
                    holder.creditView.setText(article.imageCredit);
                }
            }
        }
        return v;
    }

    /**
     * Clears the image of a cell leaving the screen so it doesn't show a stale picture until it is
     * reused. Spacers carry no tag and are skipped.
     */
    public void onMovedToScrapHeap(View view) {
        SectionViewHolder holder = (SectionViewHolder) view.getTag();
        if (holder != null) {
            holder.imageView.setImageDrawable(null);
        }
    }
}
