/*
 * Defines each library section as an enum constant that carries fixed settings: a DAO media type,
 * a default sort and view, a title string resource, a grouping flag, an empty-state message
 * resource, a product mix and an optional store path. Callers read these through getters. The two
 * grouping checks delegate to the media type, and the availability and persistence checks compare
 * the constant against specific sections. Titles become text only when toString or
 * toStringWithContext is called.
 */
package com.lorvoro.lib.library;

import android.content.Context;

import com.bn.nook.app.NookApplication;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.productview.ProductView2;

import app.resources4.StringResources;

public enum LibrarySection {
  /**
   * Each constant has an empty class body, so it is an anonymous subclass that overrides nothing
   * and differs only in its constructor arguments. ALL, ARCHIVED and STACK_ITEM_SET pass -1 in
   * place of an empty-message resource.
   */
  ALL(LibraryDao.MediaType.ALL, SortOrder.MOST_RECENT, LibraryViewType.GRID, StringResources.all_title, false, -1,
      ProductView2.ProductMix.MIXED, null) {},
  BOOKS(LibraryDao.MediaType.BOOKS, SortOrder.MOST_RECENT, LibraryViewType.GRID, StringResources.books_title, true,
        StringResources.empty_device_books, ProductView2.ProductMix.BOOKS_ONLY, "/store/books") {},
  AUDIOBOOKS(LibraryDao.MediaType.AUDIOBOOKS, SortOrder.MOST_RECENT, LibraryViewType.GRID,
             StringResources.audiobooks_title, true, StringResources.empty_device_audiobooks,
             ProductView2.ProductMix.AUDIOBOOKS_ONLY, "/store/audiobooks") {},
  MAGAZINES(LibraryDao.MediaType.MAGAZINES, SortOrder.MOST_RECENT, LibraryViewType.GRID,
            StringResources.magazines_title, true, StringResources.empty_device_magazines,
            ProductView2.ProductMix.MAGAZINES_ONLY, "/store/magazines") {},
  COMICS(LibraryDao.MediaType.COMICS, SortOrder.MOST_RECENT, LibraryViewType.GRID, StringResources.comics_title, true,
         StringResources.empty_device_comics, ProductView2.ProductMix.BOOKS_ONLY, "/store/comics") {},
  KIDS(LibraryDao.MediaType.KIDS, SortOrder.MOST_RECENT, LibraryViewType.GRID, StringResources.kids_title, true,
       StringResources.empty_device_kids, ProductView2.ProductMix.MIXED, "/store/kids") {},
  CATALOGS(LibraryDao.MediaType.CATALOGS, SortOrder.MOST_RECENT, LibraryViewType.GRID, StringResources.catalogs_title,
           false, StringResources.empty_device_catalogs,
           ProductView2.ProductMix.CATALOGS_ONLY, "/store/catalogs") {},
  NEWSPAPERS(LibraryDao.MediaType.NEWSPAPERS, SortOrder.MOST_RECENT, LibraryViewType.GRID,
             StringResources.newspapers_title, true, StringResources.empty_device_newspapers,
             ProductView2.ProductMix.NEWSPAPERS_ONLY, "/store/newspapers") {},
  MY_SHELVES(LibraryDao.MediaType.MY_SHELVES, SortOrder.MOST_RECENT, LibraryViewType.GRID,
               StringResources.my_shelves_title, false, StringResources.empty_device_shelves,
             ProductView2.ProductMix.STACKS_ONLY, null) {},
  DOCS(LibraryDao.MediaType.FILES, SortOrder.MOST_RECENT, LibraryViewType.GRID, StringResources.docs_title, true,
       StringResources.empty_device_files, ProductView2.ProductMix.DOCS_ONLY, null) {},
  /**
   * SEARCH is the only section that defaults to TITLE order and DETAILED_LIST view; every other
   * section uses MOST_RECENT and GRID.
   */
  SEARCH(LibraryDao.MediaType.ALL, SortOrder.TITLE, LibraryViewType.DETAILED_LIST, StringResources.search_results_title,
         false, StringResources.empty_search, ProductView2.ProductMix.MIXED, null) {},
  ARCHIVED(LibraryDao.MediaType.ARCHIVED, SortOrder.MOST_RECENT, LibraryViewType.GRID, StringResources.archived_title,
           true, -1, ProductView2.ProductMix.MIXED, null) {},
  /**
   * The media type is null here, so getDaoMediaType returns null, and both grouping checks throw
   * NullPointerException if called on STACK_ITEM_SET.
   */
  STACK_ITEM_SET(null, SortOrder.MOST_RECENT, LibraryViewType.GRID, StringResources.books_title, false, -1,
                 ProductView2.ProductMix.MIXED, null) {},
  SHELF_ITEM_SET(LibraryDao.MediaType.SHELF_ITEM_SET, SortOrder.MOST_RECENT, LibraryViewType.GRID,
                 StringResources.books_title, false, StringResources.empty_shelf_item, ProductView2.ProductMix.MIXED,
                 null) {},
  UNSUPPORTED(LibraryDao.MediaType.UNSUPPORTED, SortOrder.MOST_RECENT, LibraryViewType.GRID,
              StringResources.everything_else_title, false, StringResources.empty_device_unsupported,
              ProductView2.ProductMix.MIXED, null) {},
  QUICKREADS(LibraryDao.MediaType.QUICKREADS, SortOrder.MOST_RECENT, LibraryViewType.GRID,
             StringResources.quickreads_title, true, StringResources.empty_device_quickreads, ProductView2.ProductMix.MAGAZINES_ONLY,
             "/store/magazines") {};

  /**
   * These fields are package-private and not final, so code in this package can reassign them.
   * Each constant is one shared instance, so such a change is seen everywhere.
   */
  int mEmptyDeviceMsg;
  String mShopGotoParamOrNull;
  int mTitleId;
  boolean mSupportsGroups;
  LibraryDao.MediaType mDaoMediaType;
  SortOrder mDefaultSortType;
  LibraryViewType mDefaultViewType;
  ProductView2.ProductMix mProductMix;

  LibrarySection(LibraryDao.MediaType daoMediaType, SortOrder defaultSortType, LibraryViewType defaultViewType,
                 int titleId, boolean supportsGroups, int emptyDeviceMsg, ProductView2.ProductMix productMix,
                 String shopGotoParam) {
    mDaoMediaType = daoMediaType;
    mDefaultSortType = defaultSortType;
    mDefaultViewType = defaultViewType;
    mTitleId = titleId;
    mSupportsGroups = supportsGroups;
    mEmptyDeviceMsg = emptyDeviceMsg;
    mProductMix = productMix;
    mShopGotoParamOrNull = shopGotoParam;
  }

  public LibraryDao.MediaType getDaoMediaType() {
    return mDaoMediaType;
  }

  public SortOrder getDefaultSortType() {
    return mDefaultSortType;
  }

  public LibraryViewType getDefaultViewType() {
    return mDefaultViewType;
  }

  /**
   * Returns the id unchanged, including -1 for ALL, ARCHIVED and STACK_ITEM_SET, so callers must
   * check it before resolving it.
   */
  public int getEmptyDeviceMsg() {
    return mEmptyDeviceMsg;
  }

  public ProductView2.ProductMix getProductMix() { return mProductMix; }

  /**
   * Null for ALL, MY_SHELVES, DOCS, SEARCH, ARCHIVED, UNSUPPORTED and both item-set sections.
   */
  public String getShopGotoParamOrNull() {
    return mShopGotoParamOrNull;
  }

  /**
   * True for every constant except CATALOGS.
   */
  public boolean isAvailableOutsideUS() {
    return this != CATALOGS;
  }

  public boolean isGroupedBySubscription() {
    return mDaoMediaType.isGroupedBySubscription();
  }

  public boolean isGroupedByTitleInitials() {
    return mDaoMediaType.isGroupedByTitleInitials();
  }

  /**
   * False only for the two item-set sections; every other section returns true.
   */
  public boolean isPersistable() {
    return this != SHELF_ITEM_SET && this != STACK_ITEM_SET;
  }

  /**
   * False for ALL, CATALOGS, MY_SHELVES, SEARCH, UNSUPPORTED and both item sets; true for the
   * rest.
   */
  public boolean supportsGroups() {
    return mSupportsGroups;
  }

  /**
   * Resolves the title through the application-wide context, so the result is localized and
   * differs from name(). Use name() or valueOf for stable identifiers.
   */
  @Override public String toString() {
    return NookApplication.getContext().getString(mTitleId);
  }

  /**
   * Same lookup as toString, but against the caller's context.
   */
  public String toStringWithContext(Context context) {
    return context.getString(mTitleId);
  }
}
