/*
 * Supplies the recently purchased products to a home widget list by filling in the hooks of
 * ProductRemoteViewsFactory. The item cap and the per-page count come from integer resources, and
 * the items come from the app settings' recent-purchase query. Each row uses one layout, and every
 * intent passed to finalizeIntent is tagged with the widget type.
 */
package com.lorvoro.home.widget.purchase;

import android.content.Context;
import android.content.Intent;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.home.widget.ProductRemoteViewsFactory;

import app.resources4.IntegerRes;
import app.resources4.LayoutRes2;

import java.util.ArrayList;
import java.util.List;

class RecentPurchaseRemoteViewsFactory extends ProductRemoteViewsFactory {
    public RecentPurchaseRemoteViewsFactory(Intent intent) {
        super(intent);
    }

    @Override
    protected int getMaxItems() {
        Context context = NookApplication.getContext();
        return context.getResources().getInteger(IntegerRes.recen_purcahse_widget_max);
    }

    @Override
    protected List<ProductModel> queryItems() {
        try {
            // Any exception, such as the database not existing yet, is logged and swallowed, so
            // the widget gets an empty list instead.
            return getAppSettings().getRecentPurchased();
        } catch (Exception e) {
            Log.e("ResultRemoteViewsFactory", "load recent fail. Db may not be created");
        }
        return new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes2.recent_purchase_item;
    }

    @Override
    protected int getItemsPerPage() {
        Context context = NookApplication.getContext();
        return context.getResources().getInteger(IntegerRes.recent_purchase_widget_display_count);
    }

    @Override
    protected Intent finalizeIntent(Intent param) {
        // Mutates and returns the same intent object, marking it as coming from the
        // recent-purchase widget.
        param.putExtra("extra_widget_type", "type_recently_purchase");
        return param;
    }
}
