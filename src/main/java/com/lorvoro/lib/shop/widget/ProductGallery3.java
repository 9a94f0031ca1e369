/*
 * Shows a titled, horizontally scrolling row of related products that are sorted and filtered off
 * the main thread. populate starts a SortTask and cancels any earlier one. Its background step
 * orders the list by the section the title names and drops the primary product and adjacent
 * duplicate EANs. onPostExecute then hides an empty row, moves the product with the current series
 * number to the front and installs a new GalleryAdapter. The title, primary EAN, see-all listener
 * and host are read while the task runs, so set them before calling populate.
 */
package com.lorvoro.lib.shop.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.widget.CustomLinearLayoutManager;
import com.lorvoro.lib.shop.productdetails.ProductDetailsView;
import com.lorvoro.productview.ProductView2;

import app.resources4.DimensionIds;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.shop.product.InStoreSessionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductGallery3 extends LinearLayout {
    /**
     * Adapter over an already sorted list, with the cell type chosen per position. The last
     * position is a see-all cell when a see-all listener exists. A product whose series number
     * equals the adapter's positive seriesNumber is a series cell, and every other product is a
     * plain product cell.
     */
    public static class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ItemViewHolder> {
        public static class ItemViewHolder extends RecyclerView.ViewHolder {
            public final ProductView2 productView;

            public ItemViewHolder(@NonNull View itemView, ProductView2 productView) {
                super(itemView);
                this.productView = productView;
            }
        }

        private Context context;
        private ArrayList<ProductInfo.ProductV2> products;
        /**
         * Null or not positive means that no product counts as a series item.
         */
        private final Integer seriesNumber;
        private View.OnClickListener seeAllListener;
        private ProductDetailsView.ProductViewHost onItemSelectListener;
        /**
         * Shared by binding and long clicks; each replacement first activates the previous model
         * if it is not already active.
         */
        private ProductModel currentProductModel;
        /**
         * Non-zero only when the list holds at least one series item. In that case each plain
         * product cell is pushed down by a fixed fraction of the item width, scaled by
         * ProductView2.textScale.
         */
        private int topMargin = 0;
        private final int coverMargin;

        public GalleryAdapter(Context context, ArrayList<ProductInfo.ProductV2> products, Integer seriesNumber,
                              View.OnClickListener seeAllListener,
                              ProductDetailsView.ProductViewHost onItemSelectListener) {
            super();
            this.context = context;
            this.products = products;
            this.seriesNumber = seriesNumber;
            this.seeAllListener = seeAllListener;
            this.onItemSelectListener = onItemSelectListener;
            this.coverMargin = context.getResources().getDimensionPixelSize(DimensionIds.bbv_pdp_related_cover_margin);
            for(int i = 0; i < products.size(); i++) {
                ProductInfo.ProductV2 pd = products.get(i);
                // One series item is enough, because the margin is the same for the whole list.
                if (isSeriesItem(pd)) {
                    this.topMargin = (int) (ProductView2.computeHlistItemWidth(context) * 0.19999999999999996
                            * ProductView2.textScale);
                    break;
                }
            }
        }

        private boolean isSeriesItem(ProductInfo.ProductV2 productInfo) {
            // For example, a seriesNumber of 3 makes only the products with series number 3 into
            // series cells.
            return seriesNumber != null && seriesNumber > 0 && productInfo.getSeriesNumber() == seriesNumber;
        }

        private void handleClick(View v) {
            if (v instanceof ProductView2) {
                ProductView2 productView = (ProductView2) v;
                productView.startReleaseAnimation();
                // The tag holds the product's EAN, which onBindViewHolder sets before any listener
                // is attached.
                onItemSelectListener.onEanSelected((String)v.getTag());
            }
        }

        private boolean handleLongClick(View v) {
            if (v instanceof ProductView2) {
                if (currentProductModel != null && !currentProductModel.isActivated()) {
                    currentProductModel.activate();
                }
                // Looks up the store product for the long-pressed cell's EAN and hands it to the
                // host's account info for display; returning true consumes the long click.
                currentProductModel = ProductUtils.getStoreProductWithObserver(context,
                        ((ProductView2) v).getBadgeInfo().getProduct().getEan(), onItemSelectListener.getShopSession(), null);
                onItemSelectListener.getAccountInfo().showInfo(currentProductModel);
            }

            return true;
        }

        private void attachListeners(ItemViewHolder holder) {
            holder.productView.setOnClickListener(v -> handleClick(v));
            holder.productView.setOnLongClickListener(v -> handleLongClick(v));
        }
        /**
         * Used when a cell shows a different EAN than before: it binds the cell, then attaches the
         * click and long-click handlers in a posted runnable that runs after binding has returned.
         */
        private void bindAndAttach(ItemViewHolder holder, int position, boolean isSeries, boolean isComplete, List<String> eans) {
            InStoreSessionHelper.bindProductView(holder.productView, products.get(position), coverMargin, isSeries, isComplete, eans);
            holder.productView.post(()-> attachListeners(holder));
        }

        /**
         * Used when the cell still shows the same EAN: it rebinds the data and keeps the listeners
         * that are already attached.
         */
        private void bindOnly(ItemViewHolder holder, int position, boolean isSeries, boolean isComplete, List<String> eans) {
            InStoreSessionHelper.bindProductView(holder.productView, products.get(position), coverMargin, isSeries, isComplete, eans);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            // Product and series cells get the main EAN plus any readable, non-empty sample, issue
            // and audio EANs; see-all cells get none.
            List<String> eans = new ArrayList<>();
            if (viewType == VIEWTYPE_PRODUCT || viewType == VIEWTYPE_SERIES) {
                ProductInfo.ProductV2 product = products.get(position);
                String key = product.getEan();
                eans.addAll(collectEans(product));

                if (currentProductModel != null && !currentProductModel.isActivated()) {
                    currentProductModel.activate();
                }
                // The model for the sample EAN decides isComplete; a null model counts as not
                // complete.
                currentProductModel = ProductUtils.getParcelableProductByEan(context, product.getSampleEan());
                boolean isComplete = currentProductModel != null && currentProductModel.isPart();
                boolean isSeries = viewType == VIEWTYPE_SERIES;
                // The view's tag remembers the EAN it last showed, so a recycled cell only gets
                // fresh listeners when its product changes.
                boolean hasChanged = !key.equals(holder.productView.getTag());
                if (hasChanged) {
                    holder.productView.setTag(key);
                    // Binds run on the main thread, one at a time, in call order.
                    bindAndAttach(holder, position, isSeries, isComplete, eans);
                } else {
                    bindOnly(holder, position, isSeries, isComplete, eans);
                }

            } else if (viewType == VIEWTYPE_SEE_ALL) {
                // The see-all cell has no product data; it only forwards taps to the gallery's
                // listener.
                holder.itemView.setOnClickListener(seeAllListener);
            }
        }

        private final static int VIEWTYPE_PRODUCT = 1;
        private final static int VIEWTYPE_SEE_ALL = 2;
        private final static int VIEWTYPE_SERIES = 3;

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Plain product cells are wrapped in a FrameLayout so that topMargin can offset them;
            // the holder keeps the container as its item view and also keeps the ProductView2
            // inside it.
            if (viewType == VIEWTYPE_PRODUCT) {
                ProductView2 productView = new ProductView2 (parent.getContext(), parent,
                        ProductView2.ProductMix.MIXED,
                        5,
                        ProductView2.SizeMode.FIXED_HLIST_ITEM_COUNT);

                FrameLayout container = new FrameLayout(parent.getContext());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = topMargin;
                container.addView(productView, lp);
                return new ItemViewHolder(container, productView);
            } else if (viewType == VIEWTYPE_SERIES) {
                // Series cells are not wrapped, and their cover height is 1.2 times the computed
                // item width, so an item 100 px wide gets a 120 px cover.
                int coverHeight = (int) (ProductView2.computeHlistItemWidth(parent.getContext()) * 1.2);

                ProductView2 productView = new ProductView2 (parent.getContext(), parent,
                        ProductView2.ProductMix.MIXED,
                        5,
                        ProductView2.SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT, coverHeight);

                return new ItemViewHolder(productView, productView);
            } else if (viewType == VIEWTYPE_SEE_ALL) {
                View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.product_details_gallery_more_item, parent, false);
                // See-all and fallback holders carry a null productView, which onBindViewHolder
                // never touches for these types.
                return new ItemViewHolder(v, null);
            } else {
                View v = new View(parent.getContext());
                return new ItemViewHolder(v, null);
            }
        }

        @Override
        public int getItemCount() {
            if (products == null) {
                return 0;
            } else {
                // Example: 4 products with a see-all listener give 5 items, and position 4 is the
                // see-all cell.
                return (seeAllListener != null) ? products.size() + 1 : products.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            if ((seeAllListener != null) && (position == products.size())) {
                return VIEWTYPE_SEE_ALL;
            } else {
                ProductInfo.ProductV2 pd = products.get(position);
                if (isSeriesItem(pd)) {
                    return VIEWTYPE_SERIES;
                } else {
                    return VIEWTYPE_PRODUCT;
                }
            }
        }
    }

    private ProductDetailsView.ProductViewHost onItemSelectListener;
    private String primaryEan;
    private RecyclerView recyclerView;
    private String seriesLabel;
    private String authorLabel;
    private SortTask sortTask;
    private String title;
    private View.OnClickListener seeAllListener;
    private TextView titleView;
    private Integer seriesNumber;

    public ProductGallery3(Context context) {
        super(context);
        initViews(context);
    }

    public ProductGallery3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Builds the EAN list used for binding: the main EAN first, then the sample, issue, audio
     * subscription and audio retail EANs in that order, each only when non-empty. An exception
     * from a getter is swallowed and leaves that EAN out. One thrown by the audio subscription
     * getter also skips the audio retail EAN, because both share one try block.
     */
    private static List<String> collectEans(ProductInfo.ProductV2 productInfo) {
        List<String> eans = new ArrayList<>();
        eans.add(productInfo.getEan());

        String sampleEan = null;
        try {
            sampleEan = productInfo.getSampleEan();
        } catch (Exception e) {}
        if (!android.text.TextUtils.isEmpty(sampleEan)) {
            eans.add(sampleEan);
        }

        String issueEan = null;
        try {
            issueEan = productInfo.getIssueEan();
        } catch (Exception e) {}
        if (!android.text.TextUtils.isEmpty(issueEan)) {
            eans.add(issueEan);
        }

        try {
            String audioSubscriptionEan = productInfo.getAudioSubscriptionEan();
            if (!android.text.TextUtils.isEmpty(audioSubscriptionEan)) {
                eans.add(audioSubscriptionEan);
            }

            String audioRetailEan = productInfo.getAudioRetailEan();
            if (!android.text.TextUtils.isEmpty(audioRetailEan)) {
                eans.add(audioRetailEan);
            }
        } catch (Exception e) {}

        return eans;
    }

    /**
     * Puts the newest publication first: p1 published at 200 and p2 at 100 gives -1, so p1 comes
     * first. On equal dates, two products without a series (id 0) compare by first title, and a
     * product with no series sorts after one that has a series. Different series sort by ascending
     * id, and products in the same series fall back to compareVolumeThenTitle.
     */
    private int comparePublicationThenSeries(ProductInfo.ProductV2 p1, ProductInfo.ProductV2 p2) {
        long p1t = p1.getPublishedDate();
        long p2t = p2.getPublishedDate();
        int result;
        if (p1t < p2t) {
            result = 1;
        } else if (p1t > p2t) {
            result = -1;
        } else {
            int p1sid = p1.getSeriesId();
            int p2sid = p2.getSeriesId();
            if (p1sid == 0 && p2sid == 0) {
                result = p1.getTitles(0).compareTo(p2.getTitles(0));
            } else {
                if (p1sid == 0) {
                    result = 1;
                } else if (p2sid == 0) {
                    result = -1;
                } else {
                    result = p1sid - p2sid;
                    if (result == 0) {
                        // same series.
                        result = compareVolumeThenTitle(p1, p2);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Takes the first match of "#n", a quoted "Volume n" or "Vol. n" and keeps only its digits, so
     * "Saga #3" gives "3"; no match gives "0".
     */
    private String extractVolumeNumber(String title) {
        String result;
        String regex = "(#\\s*\\d+)|(\"Volume\\s*\\d+\")|(Vol.\\s*\\d+)";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(title);
        if (m.find()) {
            result = m.group(0);
            if (result != null) {
                result = result.replaceAll("[^0-9]+", "");
            }
        } else {
            result = "0";
        }
        return result;
    }

    /**
     * Volume numbers decide the order only when both titles carry a positive one: "Tales Vol. 2"
     * comes before "Tales Vol. 10" since 2 - 10 = -8. Equal volumes, or a volume missing on either
     * side, fall back to comparing the first titles as strings.
     */
    private int compareVolumeThenTitle(ProductInfo.ProductV2 p1, ProductInfo.ProductV2 p2) {
        int result = 0;
        String p1t = p1.getTitles(0);
        String p2t = p2.getTitles(0);

        int p1Volume = Integer.parseInt(extractVolumeNumber(p1t));
        int p2Volume = Integer.parseInt(extractVolumeNumber(p2t));
        if (p1Volume > 0 && p2Volume > 0) {
            result = p1Volume - p2Volume;
        }

        if (result == 0) {
                result = p1t.compareTo(p2t);
        }

        return result;
    }

    /**
     * Sorting and filtering run in doInBackground on a copy of the input, so the caller's list
     * keeps its order; results are applied in onPostExecute on the main thread.
     */
    private class SortTask extends AsyncTask<List<ProductInfo.ProductV2>, Void, ArrayList<ProductInfo.ProductV2> > {
        @Override
        protected ArrayList<ProductInfo.ProductV2> doInBackground(List<ProductInfo.ProductV2>[] inputs) {
            List<ProductInfo.ProductV2> input = inputs[0];
            ArrayList<ProductInfo.ProductV2> products = new ArrayList<>(input);
            // A title equal to the series label sorts by volume. A title matched by the author
            // label, which is used as a regular expression over the whole title, sorts by
            // publication. Any other title keeps the input order.
            if (title != null && title.equals(seriesLabel)) {
                Collections.sort(products, (p1, p2) -> compareVolumeThenTitle(p1, p2));
            } else if (title != null && title.matches(authorLabel)) {
                Collections.sort(products, (p1, p2) -> comparePublicationThenSeries(p1, p2));
            }

            // drop the primary product and consecutive duplicates
            ProductInfo.ProductV2 prevProduct = null;
            ArrayList<ProductInfo.ProductV2> finalProducts = new ArrayList<ProductInfo.ProductV2>();
            for (ProductInfo.ProductV2 product : products) {
                // The primary product should not appear in the gallery
                if (primaryEan != null && primaryEan.equals(product.getEan())) {
                    continue;
                }

                // Only adjacent duplicates are dropped, so A, A, B, A becomes A, B, A. A skipped
                // primary product does not update prevProduct, so copies on either side of it
                // still count as adjacent.
                if (prevProduct == null || !prevProduct.getEan().equals(product.getEan())) {
                    finalProducts.add(product);
                }

                prevProduct = product;
            }
            return finalProducts;
        }

        @Override
        protected void onCancelled(ArrayList<ProductInfo.ProductV2> products) {
            super.onCancelled(products);
            // The result of a cancelled task is emptied. A cancelled AsyncTask also never reaches
            // onPostExecute, so a superseded sort cannot replace a newer adapter.
            if (products != null) {
                products.clear();
            }
        }

        @Override
        protected void onPostExecute(final ArrayList<ProductInfo.ProductV2> products) {
            // An empty result hides the whole gallery, title included, but an empty adapter is
            // still installed below.
            if (products == null || products.size() == 0) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }

            // title must be non-null here. Only the series section passes seriesNumber on, so
            // every other section gets an adapter without series cells.
            boolean isSeriesSection = title.equals(seriesLabel);
            Integer seriesNumber = null;
            if (isSeriesSection) {
                seriesNumber = ProductGallery3.this.seriesNumber;
            }
            if (seriesNumber != null) {
                ProductInfo.ProductV2 selectedProduct = null;
                // move the product with the current series number to the front
                for (ProductInfo.ProductV2 p : products) {
                    // The first product with the current series number moves to position 0, and
                    // the others keep their order.
                    if (p.getSeriesNumber() == seriesNumber) {
                        selectedProduct = p;
                        break;
                    }
                }

                if (selectedProduct != null) {
                    products.remove(selectedProduct);
                    products.add(0, selectedProduct);
                }
            }
            // Each populate builds a new adapter.
            recyclerView.setAdapter(new GalleryAdapter(getContext(), products, seriesNumber, seeAllListener,
                    onItemSelectListener));
        }
    }

    /**
     * The two labels are loaded once here; SortTask and onPostExecute compare them with the title
     * to choose the sort order and the series handling.
     */
    private void initViews(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(LayoutRes2.product_details__gallery_3, this, true);
        recyclerView = findViewById(ViewIds.products_gallery);
        titleView = findViewById(ViewIds.text_header);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        seriesLabel = getResources().getString(StringResources.pd_related_title_more_in_series);
        authorLabel = getResources().getString(StringResources.pd_related_title_more_by);
    }

    public String getTitle() {
        return title;
    }

    public void clearAdapter() {
        recyclerView.setAdapter(null);
    }

    /**
     * Stores seriesNumber before starting the task, because onPostExecute reads it. Any pending
     * earlier task is cancelled, so only the latest list reaches the adapter.
     */
    public void populate(List<ProductInfo.ProductV2> itemList, Integer seriesNumber) {
        this.seriesNumber = seriesNumber;
        if (sortTask != null) {
            sortTask.cancel(true);
        }
        sortTask = new ProductGallery3.SortTask();
        sortTask.execute(itemList);
    }

    /**
     * Rebinds every cell without sorting again, and cells whose EAN tag is unchanged keep their
     * listeners.
     */
    public void refresh() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemSelectListener(ProductDetailsView.ProductViewHost listener) {
        this.onItemSelectListener = listener;
    }

    /**
     * A null or empty EAN is ignored and the previous one is kept.
     */
    public void setPrimaryEan(String primaryEan) {
        if (!TextUtils.isEmpty(primaryEan)) {
            this.primaryEan = primaryEan;
        }
    }

    /**
     * The adapter takes its own copy of this listener when it is built, so a change only takes
     * effect on the next populate.
     */
    public void setSeeAllClickListener(OnClickListener onClickListener) {
        seeAllListener = onClickListener;
    }

    /**
     * Null or empty titles are ignored, so the previous title, and the sort it selects, stay in
     * place. The content description appends the section heading string for screen readers.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setContentDescription(title + " " + getResources().getString(StringResources.pd_talkback_section_heading));
            this.title = title;
        }
    }
}
