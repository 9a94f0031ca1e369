/*
 * Holds product search options in an Android Bundle keyed by the names of SearchParam constants,
 * so the whole set can travel as a Bundle and be rebuilt from one. Setters write single keys, and
 * most return this for chaining; getters read those keys with fixed defaults. Constructors apply
 * defaults first and then overlay any supplied values, and getCacheKey reduces the
 * request-relevant fields to one hashed string.
 */
package app.cursor;

import android.os.Bundle;
import android.text.TextUtils;

import com.bn.gpb.search.GpbSearch.SortOrder;
import com.bn.nook.util.CrashTracker;

import app.cloud2.FailureResult;
import lists.CustomListType;

/**
 * Encapsulation of product query options.
 *
 */
public class SearchParams {

    /**
     * Stored by ordinal, so reordering or inserting constants changes how already stored Bundles
     * are read back by getType.
     */
    public enum SearchType {
        CuratedList, Category, Browse, Search, ListOfLists, CustomList, InstantCollectionsProducts,ProductRecommendations, None;
    }

    /**
     * Each constant's name() is the Bundle key, so renaming a constant orphans values already
     * stored under the old name.
     */
    public enum SearchParam {
        Type, Error, Keyword, SortType, Id, ProductType, Offset, Limit, CategoryName, Label, AbsoluteTotal, InStore, CloudListId, CloudSearchFilter, CloudEndPoint, UseCloudSearchFilterOnly, ShowTotalCount, ProfileId, EnableProductTypeFilter, EnableSort, Context, Language,SearchFree
    };

    volatile private Bundle bundle;

    public SearchParams() {
        this(SearchParams.SearchType.None);
    }

    /**
     * Defaults are relevance sort, a null keyword, id 0, the given type and product type 11. The
     * product type matches the fallback in getProductType.
     */
    public SearchParams(SearchParams.SearchType searchType) {
        this.bundle = new Bundle();

        setSortOrder(SortOrder.RELEVANCE);
        setKeyword(null);
        setId(0);
        setType(searchType);
        setProductType(11); // default product type
    }

    /**
     * Defaults are written first, then putAll overwrites every key present in params. A null
     * Bundle leaves only the defaults.
     */
    public SearchParams(Bundle params) {
        this(SearchParams.SearchType.None);
        if (null == params) {
            return;
        }
        this.bundle.putAll(params);
    }

    /**
     * Copies the other instance's entries into a fresh Bundle, so later top-level puts on either
     * object do not show in the other.
     */
    public SearchParams(SearchParams params) {
        this(params.getBundle());
    }

    public SearchParams setId(long id) {
        bundle.putLong(SearchParam.Id.name(), id);
        return this;
    }

    public SearchParams setKeyword(String keyword) {
        // Trims surrounding whitespace, so " cats " is stored as "cats". Null is stored as an
        // explicit null.
        bundle.putString(SearchParam.Keyword.name(), keyword==null?null:keyword.trim());
        return this;
    }

    public SearchParams setLabel(String label) {
        bundle.putString(SearchParam.Label.name(), label);
        return this;
    }
    
    public SearchParams setLanguage(String language) {
    	bundle.putString(SearchParam.Language.name(), language);
    	return this;
    }

    public SearchParams setLimit(int limit) {
        bundle.putInt(SearchParam.Limit.name(), limit);
        return this;
    }

    public SearchParams setOffset(int offset) {
        bundle.putInt(SearchParam.Offset.name(), offset);
        return this;
    }

    public SearchParams setProductType(int prodType) {
        bundle.putInt(SearchParam.ProductType.name(), prodType);
        return this;
    }

    public void setProductTypeFilterEnabled(boolean enabled) {
        bundle.putBoolean(SearchParam.EnableProductTypeFilter.name(), enabled);
    }

    public void setProfileId(long id) {
        bundle.putLong(SearchParam.ProfileId.name(), id);
    }

    public SearchParams setType(SearchType searchType) {
        bundle.putInt(SearchParam.Type.name(), searchType.ordinal());
        return this;
    }
    
    public void setSearchFree(boolean searchFree){
    	bundle.putBoolean(SearchParam.SearchFree.name(), searchFree);
    }

    public void setShowTotalCount(boolean showTotalCount) {
        bundle.putBoolean(SearchParam.ShowTotalCount.name(), showTotalCount);
    }

    public void setEnableSort(boolean enableSort) {
        bundle.putBoolean(SearchParam.EnableSort.name(), enableSort);
    }

    /**
     * A null order falls back to RELEVANCE, so the key always holds a number.
     */
    public SearchParams setSortOrder(SortOrder order) {
        if (null != order) {
            bundle.putInt(SearchParam.SortType.name(), order.getNumber());
        } else {
            bundle.putInt(SearchParam.SortType.name(), SortOrder.RELEVANCE.getNumber());
        }
        return this;
    }
    
    public void setUseCloudSearchFilterOnly(boolean cloudFilterOnly) {
    	bundle.putBoolean(SearchParam.UseCloudSearchFilterOnly.name(), cloudFilterOnly);
    }
    /**
     * Keyword wins over category name. If both are empty, any existing label is kept.
     */
    public void defaultLabel() {
        if  (!TextUtils.isEmpty(getKeyword())) {
            setLabel(getKeyword());
        } else if (!TextUtils.isEmpty(getCategoryName())) {
            setLabel(getCategoryName());
        }
    }

    /**
     * -1 means no total has been set.
     */
    public int getAbsoluteTotal() {
        return bundle.getInt(SearchParam.AbsoluteTotal.name(), -1);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getCategoryName() {
        return bundle.getString(SearchParam.CategoryName.name());
    }

    public String getCloudSearchFilter() {
        return bundle.getString(SearchParam.CloudSearchFilter.name());
    }

    public String getCloudListId() {
        /** retrieve cloudListId */
        return bundle.getString(SearchParam.CloudListId.name());
    }

    /**
     * @return the Context field of the search parameters.
     * This field is different from generic android Context.
     */
    public String getContext() {
        return bundle.getString(SearchParam.Context.name());
    }

    /**
     * Build cache key using all the relevant input parameter of the search request to the cloud.
     */
    public String getCacheKey() {

        // Joins keyword, cloud filter, id and type, adds more fields if applicable, and returns
        // the decimal String.hashCode of the result. For example, keyword "cats", id 0 and type
        // Search start the string as "cats0Search".
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(getKeyword())) {
            builder.append(getKeyword());
        }
        if(!TextUtils.isEmpty(getCloudSearchFilter())) {
          builder.append(getCloudSearchFilter());
        }
        builder.append(getId());
        builder.append(getType());
        // With the cloud filter alone in use, product type, sort order and language are left out,
        // so changing them does not change the key.
        if (!isUseCloudSearchFilterOnly()) {
            builder.append(getProductType());
            builder.append(getSortOrder());
            builder.append(getLanguage());
        }
        // Adds "true" only when searchFree is set. An unset or false flag adds nothing.
        if (isSearchFree()){
        	builder.append(isSearchFree());
        }
        return Integer.toString(builder.toString().hashCode());
    }


    public long getId() {
        return bundle.getLong(SearchParam.Id.name(), 0);
    }

    public String getKeyword() {
        return bundle.getString(SearchParam.Keyword.name());
    }

    public String getLabel() {
        return bundle.getString(SearchParam.Label.name(), "");
    }

    public String getLanguage() {
    	return bundle.getString(SearchParam.Language.name(),"");
    }

    public int getLimit() {
        return bundle.getInt(SearchParam.Limit.name(), 0);
    }

    public int getOffset() {
        return bundle.getInt(SearchParam.Offset.name(), 0);
    }

    public int getProductType() {
        return bundle.getInt(SearchParam.ProductType.name(), 11);
    }
    
    public long getProfileId() {
        return bundle.getLong(SearchParam.ProfileId.name(), -1);
    }

    /**
     * A missing key reads as ordinal 0, which is CuratedList. An out-of-range ordinal leaves a
     * breadcrumb and returns None instead of throwing.
     */
    public SearchType getType() {
        SearchType st = SearchType.None;
        try {
            st = SearchType.values()[bundle.getInt(SearchParam.Type.name(), 0)];
        } catch (ArrayIndexOutOfBoundsException e) {
            CrashTracker.leaveBreadcrumb("Array out of bound in getQueryType()");
        }
        return st;
    }

    public SortOrder getSortOrder() {
        // The fallback here is SALESRANK_ASC, not the RELEVANCE that the constructors write. It
        // applies only when the key has been removed or a supplied Bundle lacks it.
        int ordinal = bundle.getInt(SearchParam.SortType.name(), SortOrder.SALESRANK_ASC.getNumber());
        return SortOrder.valueOf(ordinal);
    }
    
    public boolean isUseCloudSearchFilterOnly() {
      return bundle.getBoolean(SearchParam.UseCloudSearchFilterOnly.name(), false);
    }

    public boolean isCustomRecentlyViewed() {
        // The list id is compared with the RecentlyViewed constant's ordinal, so these ids depend
        // on the order of CustomListType.
        return (getType() == SearchType.CustomList && getId() == CustomListType.RecentlyViewed.ordinal());
    }
    
    public boolean isSearchFree(){
    	return bundle.getBoolean(SearchParam.SearchFree.name());
    }

    @Override
    public String toString() {
        return bundle.toString();
    }

    public boolean isWishList() {
        return (getType() == SearchType.CustomList && getId() == CustomListType.WishList.ordinal());
    }

    public SearchParams setAbsoluteTotal(int total) {
        bundle.putInt(SearchParam.AbsoluteTotal.name(), total);
        return this;
    }

    public SearchParams setCategoryName(String categoryName) {
        bundle.putString(SearchParam.CategoryName.name(), categoryName);
        return this;
    }

    public void setCloudSearchFilter(String filter) {
      bundle.putString(SearchParam.CloudSearchFilter.name(), filter);
    }

    public void setCloudListId(String id) {
        bundle.putString(SearchParam.CloudListId.name(), id);
    }

    public SearchParams setError(FailureResult errorResult) {
        // Stores the ordinal of the executor status, not the FailureResult itself.
        bundle.putInt(SearchParam.Error.name(), errorResult.getExecutorStatus().ordinal());
        return this;
    }
}
