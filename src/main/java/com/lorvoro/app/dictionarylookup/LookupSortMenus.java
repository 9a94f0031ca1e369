/*
 * Holds the menu tables for the lookup list's delete and sort pop-overs, each row pairing a string
 * resource with a numeric item id, plus the six sort orders.
 */
package com.lorvoro.app.dictionarylookup;

import app.resources4.StringResources;

public abstract class LookupSortMenus {
	public static final int [][] deleteMenuItems = new int [][] {
			{StringResources.dl_menu_item_delete_all, 1},
	};

	public static final int [][] sortMenuItems = new int [][] {
			{StringResources.dl_menu_item_sort_az, 1},
			{StringResources.dl_menu_item_sort_book_title, 2},
			{StringResources.dl_menu_item_sort_date, 3},
	};

	public enum SortOrder {
		SORT_BY_AZ_ASC,
		SORT_BY_AZ_DESC,
		SORT_BY_DATE_ASC,
		SORT_BY_DATE_DESC,
		SORT_BY_BOOK_ASC,
		SORT_BY_BOOK_DESC,
	};

}
