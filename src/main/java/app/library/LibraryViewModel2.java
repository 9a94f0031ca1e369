/*
 * Abstract base for library screen view models that exposes sections, busy state, counts and
 * per-view-type data as LiveData for the UI to observe. Subclasses must supply the item streams,
 * title, sort handling and the add, remove and move checks. Optional hooks such as header, footer,
 * selection state, exclusions and load callbacks default to null, false or no-op. The one concrete
 * piece of logic, buildFooterText, assembles a localized summary line from flags that describe
 * what the current view contains.
 */
package app.library;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.bn.nook.app.NookApplication;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.lib.library.LibraryProductRepository;
import com.lorvoro.lib.library.LibraryViewType;

import app.resources4.StringResources;

import java.util.List;
import java.util.Set;

public abstract class LibraryViewModel2 extends ViewModel{

    public abstract LiveData<List<LibrarySection>> getItems();
    /**
     * View types are passed to the per-view getters and capability checks, so one model can answer
     * differently for each screen mode.
     */
    public enum ViewType {
        ALL,
        SHELVES,
        RECENT,
        STACK,
        SHELVES_STACK,
        PERIODICAL_STACK,
        SERIES_STACK,
        ARCHIVED,
        ARCHIVED_STACK,
        MANAGE_SHELF_CONTENT,
        AUTHOR_VIEW,
    }

    public abstract String getTitle();
    public abstract String getSubtitle();
    /**
     * Returns null by default, so callers must handle a missing header stream unless a subclass
     * overrides this; getFooter below follows the same rule.
     */
    public LiveData<ShelfSnapshot> getHeader(ViewType viewType){
        return null;
    }

    public LiveData<SortOrder> getFooter(ViewType viewType){
        return null;
    }

    public abstract LiveData<Boolean> getBusy();

    public abstract LiveData<Integer> getItemCount(ViewType viewType);
    public abstract LiveData<LibrarySection> getItem(ViewType viewType);

    public abstract LiveData<List<LibrarySection>> getSelectedItems();
    public void setSelectionMode(boolean isSelecting){}
    /**
     * Null unless a subclass keeps a selection state.
     */
    public LiveData<Boolean> getSelectionState() {
        return null;
    }
    public abstract void setSortMode(int sortMode);

    /**
     * Builds the footer in two parts: an optional qualifier chosen by annotated, then isMesquite,
     * then unread, each followed by a space, and then a content phrase chosen by flag combination.
     * For example, annotated false, isMesquite false, unread true and only hasBooks true gives
     * msg_6, a space, then msg_2. Strings come from the application context, so no caller context
     * is needed.
     */
    protected String buildFooterText(boolean isMesquite, boolean annotated, boolean unread, boolean hasBooks, boolean hasCollections, boolean hasShelves) {
        Context context = NookApplication.getContext();
        StringBuilder footer = new StringBuilder();

        if (annotated) {
            if (isMesquite) {
                if (unread) {
                    footer.append(context.getString(StringResources.library_title_footer_downloaded_unread_annotated));
                }
                else {
                    footer.append(context.getString(StringResources.library_title_footer_downloaded_annotated));
                }
            }
            else if (unread) {
                footer.append(context.getString(StringResources.library_title_footer_unread_annotated));
            }
            else {
                footer.append(context.getString(StringResources.library_title_footer_annotated));
            }

            footer.append(" ");
        }
        else if (isMesquite) {
            if (!unread) {
                footer.append(context.getString(StringResources.library_titles_footer_item_msg));
                footer.append(" ");
            } else {
                footer.append(context.getString(StringResources.library_titles_footer_item_msg_5));
                footer.append(" ");
            }
        }
        else if (unread) {
            footer.append(context.getString(StringResources.library_titles_footer_item_msg_6));
            footer.append(" ");
        }

        // Combinations are tested from most to least specific, so all three flags pick msg_8
        // before any pair can match. When all three are false, no phrase is added.
        if (hasBooks && hasCollections && hasShelves) {
            footer.append(context.getString(StringResources.library_titles_footer_item_msg_8));
        }
        else if (hasBooks && hasShelves) {
            footer.append(context.getString(StringResources.library_titles_footer_item_msg_9));
        }
        else if (hasShelves && hasCollections) {
            footer.append(context.getString(StringResources.library_titles_footer_item_msg_10));
        }
        else if (hasBooks && hasCollections) {
            footer.append(context.getString(StringResources.library_titles_footer_item_msg_4));
        }
        else if (hasBooks) {
            footer.append(context.getString(StringResources.library_titles_footer_item_msg_2));
        }
        else if (hasCollections) {
            footer.append(context.getString(StringResources.library_titles_footer_item_msg_3));
        }
        else if (hasShelves) {
            footer.append(context.getString(StringResources.library_titles_footer_item_msg_7));
        }

        // Trimming removes the trailing space left when no content phrase follows the qualifier,
        // and an all-false call ends up as an empty string.
        String result = footer.toString().trim();

        // The emptiness check guards substring(0, 1), which would throw on an empty string.
        // Otherwise the first character is upper-cased, so "x," becomes "X" once the comma is
        // dropped.
        if (!TextUtils.isEmpty(result)) {
            result = result.substring(0, 1).toUpperCase() + result.substring(1);

            String lastCharacter = result.substring(result.length() - 1);

            // Drop a trailing comma
            if (",".equals(lastCharacter)) {
                result = result.substring(0, result.length() - 1);
            }
        }

        return result;
    }



    protected boolean isEmptyFor(ViewType viewType) {
        return false;
    }
    protected Set<String> getExcludedKeys() {

        return null;
    }
    protected boolean canLoadMore() {

        return false;
    }
    protected boolean canSelect(ViewType viewType) {
        return false;
    }

    public abstract boolean canAdd(LibrarySection item, ViewType viewType);
    public abstract boolean canRemove(SortOrder type, ViewType viewType);
    public abstract boolean canRemoveCollection(LibraryViewType viewType, ViewType vt);
    /**
     * Refresh is allowed by default, unlike the other capability hooks here, which default to
     * false.
     */
    public boolean canRefresh() {
        return true;
    }
    public abstract boolean canMoveTo(int toPosition, ViewType viewType);

    /**
     * Empty hook that subclasses may override to react once shelf item positions have been loaded;
     * onCollectionsLoaded does the same for collection positions.
     */
    protected void onItemsLoaded(List<LibraryProductRepository.ShelfItemPosition> items){}
    public abstract void setRefreshing(boolean refreshing);

    protected void onCollectionsLoaded(List<LibraryProductRepository.ShelfPosition> collections){}
    public abstract LiveData<LibraryViewType> getCollections(ViewType viewType);
    public abstract LiveData<SortOrder> getRecords(ViewType viewType);

}
