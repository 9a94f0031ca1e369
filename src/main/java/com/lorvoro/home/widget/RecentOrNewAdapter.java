/*
 * Adapts a list of ProductModel to views for a horizontal recent or new shelf, with null entries
 * in the same list marking special slots. The list passed in is shared with ArrayAdapter and
 * changed in place. setHeaderView inserts a null header at index 0, and appendLoadingItem adds a
 * null loading slot and records its index. In EPD mode a trailing null placeholder is kept at the
 * end. getView turns each slot into a spacer, a more-items view or a bound product view, and
 * isEmpty treats a list holding only these nulls as empty.
 */
package com.lorvoro.home.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.resources4.DimensionIds;
import app.resources4.LayoutRes2;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.productview.BadgeInfo;
import com.lorvoro.productview.EpdHomeRecentProductView;
import com.lorvoro.productview.ProductView2;

import java.util.ArrayList;

public class RecentOrNewAdapter extends ArrayAdapter<ProductModel> {
    private View anchorView = null;
    private int slotCount = 4;
    /**
     * Index of the loading slot, or -1 when there is none; it is not shifted if setHeaderView
     * inserts at index 0 later.
     */
    private int    moreItemPosition = -1;
    private int    headerPosition = -1;
    private Context context;
    private float slotsPerScreen;
    private ArrayList items = null;
    private int itemWidth = 0;

    public RecentOrNewAdapter(Context context, ArrayList<ProductModel> items) {
        super(context, 0, items);
        this.context    = context;
        this.items      = items;
        // compute itemWidth based on slotsPerScreen
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        slotsPerScreen = 3.5f;
        try {
            TypedValue value = new TypedValue();
            this.context.getResources().getValue(DimensionIds.active_shelf_slots, value, true);
            // If the resource is missing or not a float, the catch keeps the 3.5 default.
            this.slotsPerScreen = value.getFloat();
        } catch (Exception e) {}

        // The result is truncated to an int: a 1080 pixel wide screen with 3.5 slots gives 308
        // pixels per item.
        itemWidth = (int)(dm.widthPixels/slotsPerScreen);

        addEpdPlaceholder();
    }

    private void addEpdPlaceholder() {
        if (EpdUtils.isEnabled()) {
            // The trailing null placeholder is added only in EPD mode; getView draws it as a 1000
            // by 1 spacer.
            items.add(null);
        }
    }

    public void appendLoadingItem() {
        // add a null to list to generate a LoadingItem
        if(items.get(items.size()-1) == null){
            items.remove(items.size()-1);
        }
        moreItemPosition = items.size();
        items.add(null);
        addEpdPlaceholder();
    }

    public float getSlotsPerScreen() {
        return slotsPerScreen;
    }

    public int measureItemHeight() {
        ProductView2 productView = new ProductView2(context, null, ProductView2.ProductMix.MIXED, slotCount, ProductView2.SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT, itemWidth);
        productView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The height spec is UNSPECIFIED, so the view reports the height it wants for the fixed
        // itemWidth it was built with.
        productView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = productView.getMeasuredHeight();
        return height;
    }

    public void setHeaderView(View anchorView) {
        this.anchorView = anchorView;
        // Inserting shifts every existing entry, including any recorded loading slot, one index to
        // the right.
        items.add(0, null);
        headerPosition = 0;
    }

    public void setSlotCount(int slotCount) {
        this.slotCount = slotCount;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ProductModel item = null;
        if(position >= 0 && position < items.size()) {
            item = (ProductModel) items.get(position);
        }

        ProductView2 productView = null;

        if(position == moreItemPosition) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(LayoutRes2.more_recent_items_view, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, parent.getHeight()));
            return view;
        }

        if (position == headerPosition) {
            // Builds the view at index 1 only to read its cover margin; if that view is not a
            // ProductView2 the margin stays 0.
            View pv = getView(1, null, parent);

            int margin = 0;
            if (pv instanceof ProductView2) {
                ProductView2 v = (ProductView2) pv;
                margin = v.getCoverMargin();
            }

            View emptyView = new TextView(context);
            // The space never gets a negative width
            int emptySpaceWidth = anchorView.getLeft() - margin > 0 ? anchorView.getLeft() - margin : 0;
            // For an anchor left of 40 and a margin of 12 the spacer is 28 pixels wide; a left of
            // 8 gives 0.
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(emptySpaceWidth, measureItemHeight()));
            return emptyView;
        } else if (item == null) {
            // Other null slots and positions outside the list become a 1000 by 1 pixel spacer.
            View emptyView = new TextView(context);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(1000, 1));
            return emptyView;
        }

        // Stack items without children only get the sample badge
        boolean isSeries = item.isSeries();
        int childCount = isSeries ? item.getChildCount() : 0;
        boolean stackWithoutChildren = isSeries && childCount == 0;

        final BadgeInfo.BadgeInfoFactory factory = new BadgeInfo.BadgeInfoFactory();
        factory.setSample();
        if(!stackWithoutChildren) {
            factory.setLending().setCancellable().setNew().setDownloadable(true).setDimmed();
        }

        final BadgeInfo request = factory.forProduct(item);
        final EpdHomeRecentProductView view;
        if (EpdUtils.isEnabled()) {
            // Only a recycled view of the same type is reused; anything else gets a fresh view
            // from the holder.
            if (null != convertView && convertView instanceof EpdHomeRecentProductView) {
                view = (EpdHomeRecentProductView) convertView;
            } else {
                view = null;
            }

            final EpdHomeRecentProductView recentProductView;
            if(view == null) {
                EpdHomeRecentProductView.ProductHolder holder = null;
                holder = EpdHomeRecentProductView.ProductHolder.create(LayoutInflater.from(parent.getContext()), parent);
                recentProductView = (EpdHomeRecentProductView) holder.itemView;
            } else {
                recentProductView = view;
            }
            // In EPD mode the view returns here, skipping the bind and press-animation steps
            // below.
            recentProductView.bindUnchecked(request);
            return recentProductView;
        } else {
            if (null != convertView && convertView instanceof ProductView2) {
                productView = (ProductView2) convertView;
            } else {
                productView = null;
            }
            if (productView == null) {
                // A slot count of 14 uses the fixed itemWidth; any other count lets the view size
                // itself from the slot count.
                if (slotCount == 14)
                productView = new ProductView2(context, parent, ProductView2.ProductMix.MIXED, slotCount, ProductView2.SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT, itemWidth);
                else productView = new ProductView2(context, parent, ProductView2.ProductMix.MIXED, slotCount, ProductView2.SizeMode.FIXED_HLIST_ITEM_COUNT);
            }
        }
        try {
            // A bind failure is logged and the view is still returned.
            productView.bind(false, request);
        } catch (Exception e) {
            Log.e("RecentOrNewAdapter", "Error in ProductView2! Please file a bug against UI-Common.", e);
        }
        productView.setEnablePressAnimation(false);
        return productView;
    }

    @Override
    public boolean isEmpty() {
        // With EPD on, one or two leading nulls, such as a header plus the trailing placeholder,
        // still count as empty.
        if (EpdUtils.isEnabled()) {
            return items.size() == 0
                    || (items.size() == 1 && items.get(0) == null)
                    || (items.size() == 2 && items.get(0) == null && items.get(1) == null);
        }


        return items.size() == 0 || (items.size() == 1 && items.get(0) == null);
    }
    
}
