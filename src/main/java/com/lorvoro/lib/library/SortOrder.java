/*
 * Maps each user-facing sort choice to a DAO sort order and a label string resource. toString
 * resolves the label through the application-wide context, so it returns display text rather than
 * the constant name.
 */
package com.lorvoro.lib.library;

import com.bn.nook.app.NookApplication;
import com.lorvoro.library.common.dao.LibraryDao;

import app.resources4.StringResources;

public enum SortOrder {
  MOST_RECENT(LibraryDao.SortOrder.MOST_RECENT, StringResources.sort_by_most_recent),
  TITLE(LibraryDao.SortOrder.TITLE, StringResources.sort_by_title),
  SHELF_NAME(LibraryDao.SortOrder.SHELF_NAME, StringResources.sort_by_shelf_name),
  SHELF_NAME_Z_A(LibraryDao.SortOrder.SHELF_NAME_Z_A, StringResources.sort_by_shelf_name_z_a),
  AUTHOR(LibraryDao.SortOrder.AUTHOR, StringResources.sort_by_author),
  CATEGORY(LibraryDao.SortOrder.CATEGORY, StringResources.sort_by_category),
  /**
   * FILE_NAME and FILE_TYPE carry no DAO sort order, so getDaoSortType returns null for them and
   * callers must handle that.
   */
  FILE_NAME(null, StringResources.sort_by_name),
  FILE_TYPE(null, StringResources.sort_by_type),
  FILE_SIZE(LibraryDao.SortOrder.FILE_SIZE, StringResources.sort_by_size),
  TITLE_A_Z(LibraryDao.SortOrder.TITLE_A_Z, StringResources.sort_by_title_a_z),
  TITLE_Z_A(LibraryDao.SortOrder.TITLE_Z_A, StringResources.sort_by_title_z_a),
  AUTHOR_A_Z(LibraryDao.SortOrder.AUTHOR_A_Z, StringResources.sort_by_author_a_z),
  AUTHOR_Z_A(LibraryDao.SortOrder.AUTHOR_Z_A, StringResources.sort_by_author_z_a),
  SERIES_FIRST_LAST(LibraryDao.SortOrder.SERIES_FIRST_LAST, StringResources.sort_by_series_first_last),
  SERIES_LAST_FIRST(LibraryDao.SortOrder.SERIES_LAST_FIRST, StringResources.sort_by_series_last_first),
  /**
   * The publication-date pair maps to DATE_PUBLISHED for newest first and to
   * DATE_PUBLISHED_OLDEST_NEWEST for the reverse.
   */
  NEWEST_OLDEST(LibraryDao.SortOrder.DATE_PUBLISHED, StringResources.sort_by_publication_date_newest_oldest),
  OLDEST_NEWEST(LibraryDao.SortOrder.DATE_PUBLISHED_OLDEST_NEWEST,
                StringResources.sort_by_publication_date_oldest_newest),
  CUSTOM(LibraryDao.SortOrder.CUSTOM, StringResources.sort_by_custom);

  LibraryDao.SortOrder mDaoSortType;
  int mStringId;

  SortOrder(LibraryDao.SortOrder daoSortType, int stringId) {
    mDaoSortType = daoSortType;
    mStringId = stringId;
  }

  public LibraryDao.SortOrder getDaoSortType() {
    return mDaoSortType;
  }

  /**
   * Returns a localized label, not the enum name, so use name() when persisting or comparing.
   */
  @Override
  public String toString() {
    return NookApplication.getContext().getString(mStringId);
  }
}
