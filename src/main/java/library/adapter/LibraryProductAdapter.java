/*
 * Rows run in order: an optional header, then the filtered keys, then an optional footer. Every
 * conversion between a row position and a key index therefore shifts by headerCount(). A row whose
 * product is not yet in ProductCache stays hidden until an async fetch finishes and calls
 * notifyItemChanged for it. Only some setters refresh the list. Layout setters such as
 * setProductLayout, setPagination and setLayoutRes are read in onCreateViewHolder, so they shape
 * only views created afterwards. applyFilters rebuilds keys from allKeys in snapshot order, which
 * also discards any order set by dragging.
 */
package library.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.bn.nook.model.product.ProductModel;
import com.lorvoro.lib.library.LibraryProductRepository;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.lib.library.widget.ShelfView;
import com.lorvoro.productview.BadgeInfo;
import com.lorvoro.productview.ProductView2;
import com.peldavex.entity.ProductDTOKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.library.LibraryAdapter;
import app.library.LibraryAdapterManager;
import app.library.LibraryViewModel2;
import app.library.ReorderCallback;
import app.library.ShelfSnapshot;
import app.library.ui.LibraryUtils;
import app.product.cursor.ProductCache;
import app.resources4.LayoutRes2;
import app.resources4.ViewIds;
import app.shelf2.ShelfAdapter;
import kotlin.Unit;

/**
 * The library's list of titles: one row per key of a ShelfSnapshot (less the filtered EANs), with
 * an optional header (a title, or the downloaded-only switch) and an optional footer. Products are
 * read through ProductCache and shown as ProductView2 tiles, shelves as ShelfView cards. On EPD
 * the list is paged; in custom sort mode rows are reordered by drag and the new order is handed to
 * the shelf change listener.
 */
public class LibraryProductAdapter extends ShelfAdapter implements ReorderCallback.Listener {

    /** Grid geometry of the shelves list. */
    public static final MetricsHelper metricsHelper = new MetricsHelper();

    public static class MetricsHelper {
        /** Rows in x and columns in y, as computeItemGrid gives them. */
        public Point getGridSize(Context context) {
            // Both counts are taken for the grid view of MY_SHELVES with the last flag set,
            // whatever view type this adapter has.
            return new Point(
                    LibraryUtils.gridRows(context, LibraryViewType.GRID, LibrarySection.MY_SHELVES, true),
                    LibraryUtils.gridColumns(context, LibraryViewType.GRID, LibrarySection.MY_SHELVES, true));
        }
    }

    /**
     * Shelf rows are used only when isShelfList() holds and a layout resource is set; otherwise
     * every data row is a product tile.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_PRODUCT = 2;
    private static final int TYPE_SHELF = 3;
    private static final int TYPE_FOOTER = 4;

    private final Context context;
    private final LibraryViewModel2.ViewType titlesType;
    private final SortOrder sortType;
    private final boolean authorShown;
    private final boolean showAuthorName;
    private View.OnTouchListener touchListener;
    private LibraryAdapterManager.ShelfChangeListener shelfChangeListener;
    private LibraryAdapterManager.CheckState checkState;
    /**
     * 0 when the adapter is built without a snapshot. This value is passed to every ProductCache
     * lookup.
     */
    private final long profileId;
    private final LibrarySection mediaType;
    /**
     * A copy of the snapshot's keys that keeps the full, unfiltered order; keys holds the filtered
     * subset that row positions index.
     */
    private final List<ProductDTOKey> allKeys;
    private final List<ProductDTOKey> keys = new ArrayList<>();
    /**
     * EANs to hide. setFilters stores its own copy of the set it is given.
     */
    private Set<String> filters = Collections.emptySet();

    private LibraryViewType libraryViewType;
    private ProductView2.ProductMix productMix = ProductView2.ProductMix.MIXED;
    private int layoutType;
    private ProductView2.SizeMode sizeMode = ProductView2.SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT;
    private int customSize;
    private int customMargin;
    private int layoutRes;
    private boolean paginationEnabled;
    private int pageItemCount;
    /**
     * The fixed width and height that data rows take while pagination is on; otherwise rows keep
     * the size their views give themselves.
     */
    private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean headerEnabled;
    private String headerTitle;
    private int headerLayout = LayoutRes2.library_titles_header_item;
    private boolean switchHeaderEnabled;
    private boolean footerEnabled;
    private boolean footerVisible = true;
    private String footerTitle;
    private View.OnClickListener footerListener;
    private boolean titlesVisible;
    private boolean loading;
    private boolean entitlementRequired = true;
    private boolean fastScrollEnabled;
    private boolean customSortMode;
    private int state;
    private View highlightedView;
    private LiveData<Boolean> selectionState;
    private RecyclerView.LayoutManager layoutManager;

    public LibraryProductAdapter(Context context, ShelfSnapshot result, LibraryViewModel2.ViewType titlesType,
                                 LibraryViewType viewType, SortOrder sortType, boolean titlesVisible,
                                 boolean authorShown, boolean showAuthorName, View.OnTouchListener touchListener,
                                 LibraryAdapterManager.ShelfChangeListener shelfChangeListener,
                                 LibraryAdapterManager.CheckState checkState) {
        this.context = context;
        this.titlesType = titlesType;
        this.libraryViewType = viewType;
        this.sortType = sortType;
        this.titlesVisible = titlesVisible;
        this.authorShown = authorShown;
        this.showAuthorName = showAuthorName;
        this.touchListener = touchListener;
        this.shelfChangeListener = shelfChangeListener;
        this.checkState = checkState;
        // Without a snapshot the adapter is empty: profile 0, no section and no keys.
        this.profileId = result == null ? 0 : result.getProfileId();
        this.mediaType = result == null ? null : result.getMediaType();
        this.allKeys = result == null ? new ArrayList<>() : new ArrayList<>(result.getKeys());
        // Until setProductLayout sets one, rows are grid covers (1) or list rows (16) for the view
        // type given, at ProductView2's own size for that type.
        this.layoutType = viewType == LibraryViewType.LIST ? 16 : 1;
        this.sizeMode = ProductView2.sizeForLayoutType(layoutType);
        // Run here so keys is filled before the first getItemCount. The filter set is still empty
        // at this point, so every key is kept.
        applyFilters();
    }

    /**
     * Keeps, in allKeys order, each key whose EAN is null or not among the filters. For example,
     * keys with EANs A, B and null under filters {B} give A and null.
     */
    private void applyFilters() {
        keys.clear();
        for (ProductDTOKey key : allKeys) {
            if (key.getEan() == null || !filters.contains(key.getEan())) {
                keys.add(key);
            }
        }
    }

    private int headerCount() {
        return headerEnabled ? 1 : 0;
    }

    public int getHeaderCount() {
        return headerCount();
    }

    public int getFooterCount() {
        // The footer row exists only when setFooter has enabled it and setFooterVisible has not
        // hidden it.
        return footerEnabled && footerVisible ? 1 : 0;
    }

    private boolean isShelfList() {
        // True only on the My Shelves section while it lists shelves, not while it shows the
        // titles of an open shelf.
        return mediaType == LibrarySection.MY_SHELVES && titlesType == LibraryViewModel2.ViewType.SHELVES;
    }

    @Override
    public int getItemCount() {
        // For example, a header, 5 keys and a visible footer give 7 rows.
        return headerCount() + keys.size() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        // With a header and 5 keys, row 0 is the header, rows 1 to 5 are data and row 6 is the
        // footer.
        if (position >= headerCount() + keys.size()) {
            return TYPE_FOOTER;
        }
        return isShelfList() && layoutRes != 0 ? TYPE_SHELF : TYPE_PRODUCT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(headerLayout, parent, false);
        } else if (viewType == TYPE_FOOTER) {
            // The footer is a plain full-width TextView built in code; onBindViewHolder relies on
            // that when it casts it.
            TextView footer = new TextView(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view = footer;
        } else if (viewType == TYPE_SHELF) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            // A layout that does not inflate to a ShelfView is used without setup. When no touch
            // listener is set, the shelf gets one that consumes no touch.
            if (view instanceof ShelfView) {
                ((ShelfView) view).setup(customSize, touchListener != null ? touchListener : (v, e) -> false);
            }
        } else {
            ProductView2 productView = new ProductView2(parent.getContext(), parent, productMix, layoutType, sizeMode,
                    customSize, sortType == null ? null : sortType.getDaoSortType(), true);
            productView.setOnTouchListener(touchListener);
            // Tiles take clicks only when a touch listener exists.
            productView.setClickable(touchListener != null);
            view = productView;
        }
        // In paged mode every data row gets the fixed cell size from setPagination, replacing the
        // layout params it had.
        if (paginationEnabled && (viewType == TYPE_PRODUCT || viewType == TYPE_SHELF)) {
            view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        }
        // Applies to any row whose layout params carry margins, header and footer included. A
        // margin of 0 or less leaves margins untouched.
        if (customMargin > 0 && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(customMargin, customMargin,
                    customMargin, customMargin);
        }
        // A plain holder: rows are told apart by getItemViewType and by the class of the view, not
        // by holder type.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            bindHeader(holder.itemView);
        } else if (type == TYPE_FOOTER) {
            ((TextView) holder.itemView).setText(footerTitle);
            holder.itemView.setOnClickListener(footerListener);
        } else {
            // Removes the header offset. With a header, row 3 reads keys[2].
            ProductDTOKey key = keys.get(position - headerCount());
            ProductModel product = ProductCache.INSTANCE.getCached(key, profileId, entitlementRequired);
            if (product == null) {
                // Read in the background; the row binds again once the product is cached.
                holder.itemView.setVisibility(View.INVISIBLE);
                // The key is looked up again when the fetch completes, because rows may have been
                // filtered or moved in the meantime. If the fetch yields null or the key is gone,
                // no row is refreshed.
                ProductCache.INSTANCE.fetchAsync(context, key, profileId, entitlementRequired).thenFunction(p -> {
                    int index = keys.indexOf(key);
                    if (p != null && index >= 0) {
                        notifyItemChanged(index + headerCount());
                    }
                    return Unit.INSTANCE;
                });
                return;
            }
            // Made visible again because a recycled holder may have been hidden by an earlier
            // cache miss.
            holder.itemView.setVisibility(View.VISIBLE);
            if (holder.itemView instanceof ShelfView) {
                ((ShelfView) holder.itemView).bind(product, false, customSortMode);
            } else if (holder.itemView instanceof ProductView2) {
                ProductView2 productView = (ProductView2) holder.itemView;
                BadgeInfo.BadgeInfoFactory badges = new BadgeInfo.BadgeInfoFactory()
                        .setLending().setCancellable().setNew().setDownloadable(true);
                productView.bind(false, badges.forProduct(product));
                productView.setAlwaysShowLabel(titlesVisible);
                // Checkboxes show only while the selection LiveData holds true. No LiveData, or a
                // null or false value, leaves them off.
                productView.setCheckboxEnabled(selectionState != null && Boolean.TRUE.equals(selectionState.getValue()));
            }
        }
    }

    private void bindHeader(View header) {
        TextView title = header.findViewById(ViewIds.title);
        // A header layout may lack the title or the switch; each part is set only when its view is
        // found.
        if (title != null) {
            title.setText(headerTitle);
        }
        View toggle = header.findViewById(ViewIds.switch_compat);
        if (toggle instanceof CompoundButton) {
            CompoundButton switchView = (CompoundButton) toggle;
            switchView.setVisibility(switchHeaderEnabled ? View.VISIBLE : View.GONE);
            // The listener is cleared before setChecked, so restoring the stored state on rebind
            // does not write back into checkState as if the user had toggled the switch.
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(checkState != null && checkState.isChecked());
            switchView.setOnCheckedChangeListener((button, checked) -> {
                if (checkState != null) {
                    checkState.setChecked(checked);
                }
            });
        }
    }

    // ---- LibraryAdapter ----

    @Override
    public void setFilters(Set<String> filter) {
        filters = filter == null ? Collections.emptySet() : new HashSet<>(filter);
        applyFilters();
        // Refreshes the whole list because filtering can change the row count and every data
        // position.
        notifyDataSetChanged();
    }

    /** Hands the list over to its successor: this adapter lets go of its rows and listeners. */
    @Override
    public void setAdapter(LibraryAdapter newAdapter) {
        // Handing over to itself would empty its own lists, so that case returns first. No notify
        // call follows the clearing.
        if (newAdapter == this) {
            return;
        }
        allKeys.clear();
        keys.clear();
        touchListener = null;
        shelfChangeListener = null;
        checkState = null;
        highlightedView = null;
    }

    @Override
    public int getViewType() {
        // -1 when no view type is set; otherwise the enum's ordinal, so the first constant gives
        // 0.
        return libraryViewType == null ? -1 : libraryViewType.ordinal();
    }

    @Override
    public void setState(int newState) {
        if (state != newState) {
            state = newState;
            notifyDataSetChanged();
        }
    }

    @Override
    public void setProductLayout(ProductView2.ProductMix productMix, int layoutType, ProductView2.SizeMode size,
                                 int customSize, int customMargin) {
        // Read only when views are created, so tiles already bound keep their old layout until
        // they are recreated.
        this.productMix = productMix == null ? ProductView2.ProductMix.MIXED : productMix;
        this.layoutType = layoutType;
        this.sizeMode = size;
        this.customSize = customSize;
        this.customMargin = customMargin;
    }

    @Override
    public void setPagination(boolean enablePagination, int pageItemCount, int columnCount, int singleItemHeight,
                              int singleItemWidth) {
        this.paginationEnabled = enablePagination;
        this.pageItemCount = pageItemCount;
        this.itemHeight = singleItemHeight;
        this.itemWidth = singleItemWidth;
    }

    @Override
    public int getColumnCount() {
        // Reports the number of data rows, the same value as getDataItemCount.
        return getDataItemCount();
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public int getDataItemCount() {
        return keys.size();
    }

    @Override
    public void setFooter(boolean isVisible, String footer, View.OnClickListener onClick) {
        footerEnabled = isVisible;
        footerTitle = footer;
        footerListener = onClick;
        // Refreshes everything because the footer row may appear or disappear.
        notifyDataSetChanged();
    }

    @Override
    public void setViewType(LibraryViewType viewType) {
        libraryViewType = viewType;
    }

    @Override
    public void setTitlesVisible(boolean enable) {
        titlesVisible = enable;
    }

    @Override
    public void setLayoutRes(int res) {
        layoutRes = res;
    }

    @Override
    public void setFooterVisible(boolean enable) {
        footerVisible = enable;
        notifyDataSetChanged();
    }

    @Override
    public void setEntitlementRequired(boolean needEntitlement) {
        entitlementRequired = needEntitlement;
    }

    /** Marks the row view as the selected one; the one marked before is unmarked. */
    @Override
    public void setHeaderView(View view) {
        if (highlightedView != null) {
            highlightedView.setActivated(false);
        }
        highlightedView = view;
        if (view != null) {
            view.setActivated(true);
        }
    }

    @Override
    public void setLoading(boolean enable) {
        loading = enable;
    }

    @Override
    public void setHeader(boolean enable, String headerTitle) {
        this.headerEnabled = enable;
        this.headerTitle = headerTitle;
        // Refreshes everything because adding or removing the header shifts every data row by one
        // position.
        notifyDataSetChanged();
    }

    @Override
    public void setFastScrollEnabled(boolean enable) {
        fastScrollEnabled = enable;
    }

    public void setHeaderLayout(int layout) {
        headerLayout = layout;
    }

    public void setSwitchHeaderEnabled(boolean enabled) {
        switchHeaderEnabled = enabled;
    }

    public void setSelectionState(LiveData<Boolean> selectionState) {
        this.selectionState = selectionState;
    }

    public void setCustomSortMode(boolean customSortMode) {
        this.customSortMode = customSortMode;
        // Rebinds so shelf cards receive the new mode. The same flag gates onItemMoved and
        // onItemCleared.
        notifyDataSetChanged();
    }

    /** Rows are read from keys, not from a cursor. */
    @Override
    public Cursor getCursor() {
        return null;
    }

    // ---- EPD pages ----

    private int pageSize() {
        // Paged with a positive count, a page holds that many rows. Otherwise the whole list is
        // one page, at least 1 row long, so the divisions below never divide by zero. Header and
        // footer count as rows.
        return paginationEnabled && pageItemCount > 0 ? pageItemCount : Math.max(1, getItemCount());
    }

    /** 1-based page that holds the row. */
    @Override
    public int getPaginationPosition(int position) {
        // With 12 rows a page, rows 0 to 11 are on page 1 and row 12 is on page 2.
        return position / pageSize() + 1;
    }

    /** First row of the given 0-based page. */
    @Override
    public int getNextPositionByPage(int page) {
        // Clamped to the last row. With 12 rows a page and 30 rows, page 2 gives 24 and page 3
        // gives 29; an empty list gives 0.
        return Math.min(Math.max(0, page) * pageSize(), Math.max(0, getItemCount() - 1));
    }

    /** First row of the page before the given 0-based page. */
    @Override
    public int getPrevPositionByPage(int page) {
        // Pages 0 and 1 both give row 0; page 3 at 12 rows a page gives 24.
        return Math.max(0, page - 1) * pageSize();
    }

    @Override
    public int getPaginationTotalPage() {
        // Ceiling division: 30 rows at 12 a page give 3 pages. An empty list gives 0 pages, and
        // with paging off a non-empty list is one page.
        return (getItemCount() + pageSize() - 1) / pageSize();
    }

    @Override
    public void onObsaTorStateChanged(boolean isObsaTorModeOn) {
        notifyDataSetChanged();
    }

    // ---- custom sort ----

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Moves arrive as row positions, so the header offset is removed first. A move that
        // touches the header or footer, or one made outside custom sort mode, is ignored.
        int from = fromPosition - headerCount();
        int to = toPosition - headerCount();
        if (!customSortMode || from < 0 || to < 0 || from >= keys.size() || to >= keys.size()) {
            return;
        }
        // Remove, then insert at the target index: moving from 1 to 3 in [A, B, C, D] gives [A, C,
        // D, B].
        keys.add(to, keys.remove(from));
        notifyItemMoved(fromPosition, toPosition);
        if (shelfChangeListener != null) {
            // The listener receives row positions with the header included, not key indices.
            shelfChangeListener.onItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
    }

    /** A drag has ended: the new order of the shelves, or of the open shelf's items, is handed on. */
    @Override
    public void onItemCleared(RecyclerView.ViewHolder viewHolder) {
        if (!customSortMode || shelfChangeListener == null) {
            return;
        }
        // Each shelf id is paired with its index in keys. Keys without an id are skipped but still
        // take up an index, so [s1, none, s3] reports s1 at 0 and s3 at 2.
        if (isShelfList()) {
            List<LibraryProductRepository.ShelfPosition> positions = new ArrayList<>();
            for (int i = 0; i < keys.size(); i++) {
                String shelfId = keys.get(i).getShelfId();
                if (shelfId != null) {
                    positions.add(new LibraryProductRepository.ShelfPosition(shelfId, i));
                }
            }
            shelfChangeListener.onCollectionsLoaded(positions);
        } else {
            // Inside an open shelf the titles are reported by EAN with their index, and keys
            // without an EAN are skipped in the same way.
            List<LibraryProductRepository.ShelfItemPosition> positions = new ArrayList<>();
            for (int i = 0; i < keys.size(); i++) {
                String ean = keys.get(i).getEan();
                if (ean != null) {
                    positions.add(new LibraryProductRepository.ShelfItemPosition(ean, i));
                }
            }
            shelfChangeListener.onItemsLoaded(positions);
        }
    }
}
