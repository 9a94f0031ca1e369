/*
 * Shows lists of products related to one product, as a vertical stack of galleries. bind stores
 * the product, client and item limit, and, when a client is given, requests related lists from the
 * cloud with a limit of 10. handleResponse keeps the lists only for rentable products, then either
 * builds galleries or shows the empty-state views. loadGalleries makes one ProductGallery3 per
 * list, configures it, then hides the loading view and adds the galleries in list order before
 * notifying the OnItemUpdateListener. relatedList doubles as the loaded flag that loadIfNeeded
 * checks.
 */
package com.lorvoro.lib.shop.productdetails;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.cloud2.FailureResult;
import app.shop.product.RelatedProductsTask;
import app.shop2.EndpointRouter;
import app.resources4.ColorRes;
import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.personalization.PnR;
import com.bn.gpb.search.v2.GpbSearch;
import com.bn.gpb.util.GPBAppConstants;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.ShopQueryUtils;
import com.lorvoro.lib.shop.widget.ProductGallery3;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RelatedTitlesView3 extends LinearLayout {

    /**
     * The playback EAN of the bound product. It is used for the related-products request and set
     * as the primary EAN of every gallery.
     */
    private String ean;

    // members
    private BnCloudRequestClient cloudClient;
    /**
     * Stays null until a response arrives for a rentable product. It can then be empty, which
     * shows the empty state instead of galleries.
     */
    private List relatedList;
    private ProductModel product;
    /**
     * Handed unchanged to each gallery's populate call. It may be null because it is a boxed
     * Integer.
     */
    private Integer itemLimit;
    /**
     * Kept so that a newer load or clearGalleries can cancel a gallery build still in progress.
     */
    private AsyncTask loadTask;
    private OnItemUpdateListener updateListener;
    private ProductDetailsView.ProductViewHost itemClickListener;

    public RelatedTitlesView3(Context context) {
        this(context, null);
    }

    public RelatedTitlesView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        // The loading layout is inflated as the first children. Galleries are appended after it,
        // so the loading and empty views stay above them.
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(LayoutRes2.product_details__loading_related_view, this, true);
    }

    // alternates the background resource of the galleries
    private int backgroundFor(int index) {
        // Even indexes get a transparent background and odd indexes get the detail background
        // color. Indexes 0, 1, 2 therefore alternate as transparent, colored, transparent.
        if (index % 2 == 0) {
            return android.R.color.transparent;
        } else {
            return ColorRes.pdp_detail_info_layout_background_color;
        }
    }

    private void loadGalleries() {
        if (loadTask != null) {
            // Cancelling with AsyncTask means the old task's onPostExecute does not run. Its
            // galleries are therefore never added to this view.
            loadTask.cancel(true);
        }

        loadTask = new AsyncTask<Void, Void, Void>() {
            ArrayList galleries = new ArrayList();

            // onPreExecute runs before doInBackground, so the galleries list has one entry per
            // related list. Position i in galleries matches position i in relatedList.
            protected void onPreExecute() {
                final int numGalleries = relatedList.size();

                for (int i = 0; i < numGalleries; i++) {
                    final ProductGallery3 gallery = new ProductGallery3(getContext());
                    galleries.add(gallery);
                }
            }

            protected Void doInBackground(Void... args) {
                int index = 0;

                final Iterator itr = relatedList.iterator();

                while (itr.hasNext()) {
                    final GpbSearch.ListDetailsProducts products = (GpbSearch.ListDetailsProducts) itr.next();

                    final ProductGallery3 gallery = (ProductGallery3) galleries.get(index);

                    gallery.setBackgroundResource(backgroundFor(index));
                    index=index+1;
                    gallery.setTitle(products.getDescription());
                    gallery.setPrimaryEan(ean);

                    // The "see all" handler is set only when a list shows fewer products than its
                    // total, has an endpoint, and that endpoint is the SEARCH id. For example, 10
                    // of 42 results with the search endpoint gets a handler, while 42 of 42 gets
                    // null.
                    if((products.getProductCount()<products.getTotal())&&(products.hasEndpoint())&&(products.getEndpoint()== GPBAppConstants.Endpoint.SEARCH.getId()))
                    {
                        gallery.setSeeAllClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            AnalyticsManager.getInstance().tagScreen(AnalyticsTypes.ScreenType.SEARCH_RELATED);
                            products.getProduct(0);
                            // Opens the list's endpoint with its filter, description, sort and
                            // show count. The fourth argument is passed as -1.
                            EndpointRouter.routeEndpoint(getContext(), ShopQueryUtils.getEndpointOrOthers(products.getEndpoint()),
                                    products.getFilter(), products.getDescription(), -1, products.getSort(),products.getShowCount());
                        }
                        });
                    }
                    else {
                        gallery.setSeeAllClickListener(null);
                    }
                    gallery.setOnItemSelectListener(itemClickListener);
                }
                return null;
            }

            // Runs after the background configuration finishes. It hides the loading view, then
            // fills and appends each gallery in the same order as relatedList.
            protected void onPostExecute(Void result) {
                hideLoadingView();

                int index = 0;

                final Iterator itr = relatedList.iterator();

                while (itr.hasNext()) {
                    final GpbSearch.ListDetailsProducts products = (GpbSearch.ListDetailsProducts) itr.next();

                    final ProductGallery3 gallery = (ProductGallery3) galleries.get(index);
                    // itemLimit caps how many products each gallery is populated with, as defined
                    // by ProductGallery3.populate.
                    gallery.populate(products.getProductList(), itemLimit);
                    ProductDetailsView.setNeedScrollAnimaTag(gallery);
                    addView(gallery);
                    index++;
                }

                // Fires once per successful load, after every gallery has been added.
                if (updateListener != null) {
                    updateListener.onUpdated();
                }
            }
        }.execute();
    }

    private void hideLoadingView() {
        final View progView = findViewById(ViewIds.loading_view);

        if (progView != null) {
            progView.setVisibility(View.GONE);
        }
    }

    private void showEmptyState() {
        View loadingView = findViewById(ViewIds.pd_related_progress);

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        View emptyView = findViewById(ViewIds.pd_related_empty_txt);

        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * product must be non-null, because its playback EAN is read at once. With a null cloudClient
     * no request is made and relatedList stays null.
     */
    public void bind(ProductModel product, BnCloudRequestClient cloudClient, Integer limit) {
        this.product = product;
        this.cloudClient = cloudClient;
        this.ean = product.getPlaybackEan();
        this.itemLimit = limit;

        if (cloudClient != null) {
            GetRelatedProductsExecutor task = new GetRelatedProductsExecutor(cloudClient, this.ean, 10);
            task.execute5();
        }
    }

    private class GetRelatedProductsExecutor extends RelatedProductsTask {
        public GetRelatedProductsExecutor(BnCloudRequestClient cloudClient, String ean, int limit) {
            super(cloudClient, ean, limit);
            Log.debugFile(NookApplication.getContext(), "PDP", " GetRelatedProductsExecutor from Cloud Begin");
        }

        @Override
        protected void handleError(FailureResult failureResult) {
            showEmptyState();
            Log.debugFile(NookApplication.getContext(), "PDP", " GetRelatedProductsExecutor from Cloud End");
        }

        @Override
        protected void handleResponse(PnR.GetRelatedProductsResponseV1 response) {
            // A null response or a non-rentable product leads to the empty state, whatever lists
            // the response holds.
            if((response != null) && (product.isRentable()))
            {
                relatedList = response.getProductListList();

                if (relatedList != null && !relatedList.isEmpty()) {
                    loadGalleries();
                } else {
                    showEmptyState();
                }
            }
            else
            {
                showEmptyState();
            }

            Log.debugFile(NookApplication.getContext(), "PDP", " GetRelatedProductsExecutor from Cloud End");
        }
    }

    /**
     * Cancels any pending build, clears each gallery's adapter, then removes every child,
     * including the loading and empty views. relatedList is not reset, so a later loadIfNeeded
     * will not request again.
     */
    public void clearGalleries() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);

            if (child instanceof ProductGallery3) {
                ProductGallery3 gallery = (ProductGallery3) child;
                gallery.clearAdapter();
            }
        }

        removeAllViews();
    }

    /**
     * Requests only when nothing has been stored yet. It reuses the client and EAN saved by bind,
     * so bind must run first.
     */
    public void loadIfNeeded() {
        if (relatedList == null) {
            GetRelatedProductsExecutor task = new GetRelatedProductsExecutor(cloudClient, ean, 10);
            task.execute5();
        }
    }

    public void setOnItemClickListener(ProductDetailsView.ProductViewHost l) {
        itemClickListener = l;
    }

    public void setOnItemUpdateListener(OnItemUpdateListener l) {
        updateListener = l;
    }

    /**
     * Only ProductGallery3 children are refreshed. The loading and empty views are skipped.
     */
    public void refreshGalleries() {
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);

            if (child instanceof ProductGallery3) {
                ProductGallery3 gallery = (ProductGallery3) child;
                gallery.refresh();
            }
        }
    }

    public interface OnItemUpdateListener {
        public void onUpdated();
    }
}
