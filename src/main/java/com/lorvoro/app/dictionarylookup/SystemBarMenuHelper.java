/*
 * Drives the lookup list's two pop-over menus. The sort menu toggles a stored sort order and then
 * requeries the list through the activity's adapter. The delete menu leads to confirm dialogs for
 * deleting all lookups or starting an import. createDialogs must run before either menu is
 * clicked, since both click handlers dismiss the dialogs it creates. getSortOrderClause turns the
 * stored order into the ORDER BY text used by the list query.
 */
package com.lorvoro.app.dictionarylookup;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import app.resources4.StringResources;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.widget.PopOver;
import com.lorvoro.view.NookAlertDialog;

public class SystemBarMenuHelper {
	private PopOver sortDialog;
	private PopOver tocDialog;
	/**
	 * Starts at A to Z ascending and is changed only by sort menu clicks.
	 */
	private LookupSortMenus.SortOrder sortOrder = LookupSortMenus.SortOrder.SORT_BY_AZ_ASC;

	void createDialogs(LookupWordListActivity activity) {
		sortDialog = PopOver.create(activity, PopOver.PopOverStyle.MAIN);
		// The handler switches on l, and its cases 1 to 3 use the same numbers as the second
		// column of sortMenuItems.
		AdapterView.OnItemClickListener onItemClickListener = (AdapterView.OnItemClickListener) (adapterView, view, i, l) -> {
			onSortItemClick(activity, adapterView, view, i, l);
		};
		sortDialog.createListView(onItemClickListener);
		sortDialog.showList(LookupSortMenus.sortMenuItems, null);
		sortDialog.setAnchored(false);
		
		// Delete dialog.
		tocDialog = PopOver.create(activity, PopOver.PopOverStyle.MAIN);
		AdapterView.OnItemClickListener onTocItemClick = (AdapterView.OnItemClickListener) (adapterView, view, i, l) -> {
			onTocItemClick(activity, adapterView, view, i, l);
		};
		tocDialog.createListView(onTocItemClick);
		tocDialog.showList(LookupSortMenus.deleteMenuItems, null);
		tocDialog.setAnchored(false);
	}
	
	void showDeleteAllConfirm(Context context) {
		String msg = context.getResources().getString(StringResources.dl_delete_all_confirm);

		// The OK-labelled button is the negative one and carries the delete; the positive button,
		// labelled cancel, has no listener.
		new NookAlertDialog.Builder(context)
				.setMessage2(msg)
				.setPositiveButton(context.getResources().getString(android.R.string.cancel), null)
				.setNegativeButton(context.getResources().getString(android.R.string.ok),
				(dialogInterface, i) -> {
					SystemBarMenuHelper.onDeleteAllConfirmed(context, dialogInterface, i);
				})
				.show3();
	}

	/**
	 * context must be a LookupWordListActivity, since it is cast to one to show the empty state
	 * after the delete.
	 */
	private static void onDeleteAllConfirmed(Context context, DialogInterface dialogInterface, int i) {
		Log.v("SystemBarMenuHelper", "showDeleteAllDialog: Delete all");
		LookupWordsCursorAdapter.deleteAllLookups(context);
		LookupWordListActivity activity = (LookupWordListActivity) context;
		activity.showEmptyState();
	}

	void showImportConfirm(LookupWordListActivity context) {
		String msg = context.getResources().getString(StringResources.dl_import_existing_confirm);
		NookAlertDialog.Builder builder = new NookAlertDialog.Builder(context);

		builder.setMessage2(msg).setNegativeButton(context.getResources().getString(StringResources.ok),
		(dialogInterface, i) -> {
			SystemBarMenuHelper.onImportConfirmed(context, dialogInterface, i);
		}).setPositiveButton(context.getResources().getString(android.R.string.cancel), null).show3();
	}

	private static void onImportConfirmed(LookupWordListActivity context, DialogInterface dialogInterface, int i) {
		context.startImport();
	}

	private void onTocItemClick(LookupWordListActivity activity,
					AdapterView<?> adapterView, View view, int i, long l) {
		tocDialog.dismiss();

		// Id 1 asks to delete all and id 2 asks to import; any other id is only logged.
		final int id = (int) l;
		switch (id) {
		case 1:
			showDeleteAllConfirm(activity);
			break;
		case 2:
			showImportConfirm(activity);
			break;
		default:
			Log.v("SystemBarMenuHelper", "tocClickListener.onItemClick: Got unknown id: " + l);
			break;
		}
	}

	private void onSortItemClick(LookupWordListActivity activity,
				AdapterView<?> adapterView, View view, int i, long l) {
		sortDialog.dismiss();

		final int id = (int) l;
		// Choosing the current option again flips its direction, while a different option starts
		// ascending; e.g. from AZ_ASC, A-Z gives AZ_DESC, A-Z again gives AZ_ASC, and date then
		// gives DATE_ASC.
		switch (id) {
		case 1:
			if (sortOrder.equals(LookupSortMenus.SortOrder.SORT_BY_AZ_ASC)) {
				sortOrder = LookupSortMenus.SortOrder.SORT_BY_AZ_DESC;
			} else {
				sortOrder = LookupSortMenus.SortOrder.SORT_BY_AZ_ASC;
			}

			Log.v("SystemBarMenuHelper", "azClickListener.onItemClick: : SORT BY AZ");
			break;
		case 2:
			if (sortOrder.equals(LookupSortMenus.SortOrder.SORT_BY_BOOK_ASC)) {
				sortOrder = LookupSortMenus.SortOrder.SORT_BY_BOOK_DESC;
			} else {
				sortOrder = LookupSortMenus.SortOrder.SORT_BY_BOOK_ASC;
			}
			Log.v("SystemBarMenuHelper", "azClickListener.onItemClick: : SORT BY BOOK");
			break;
		case 3:
			if (sortOrder.equals(LookupSortMenus.SortOrder.SORT_BY_DATE_ASC)) {
				sortOrder = LookupSortMenus.SortOrder.SORT_BY_DATE_DESC;
			} else {
				sortOrder = LookupSortMenus.SortOrder.SORT_BY_DATE_ASC;
			}
			Log.v("SystemBarMenuHelper", "azClickListener.onItemClick: : SORT BY DATE");
			break;
		default:
			Log.v("SystemBarMenuHelper", "azClickListener.onItemClick: Got unknown id: " + l);
			break;
		}
		// The list is requeried after every click, unknown ids included, using the new order.
		activity.getAdapter().swapCursor(LookupWordsCursorAdapter.queryLookupWordList(activity));
	}

	/**
	 * Maps each sort order to SQL: words sort without regard to case, while book and date sorts
	 * use plain column order. The final return falls back to A to Z ascending.
	 */
	String getSortOrderClause() {
		if (sortOrder.equals(LookupSortMenus.SortOrder.SORT_BY_AZ_ASC)) {
			return "lookupword COLLATE NOCASE ASC";
		} else if (sortOrder.equals(LookupSortMenus.SortOrder.SORT_BY_AZ_DESC)) {
			return "lookupword COLLATE NOCASE DESC";
		} else if (sortOrder.equals(LookupSortMenus.SortOrder.SORT_BY_DATE_ASC)) {
			return "lastupdated ASC";
		} else if (sortOrder.equals(LookupSortMenus.SortOrder.SORT_BY_DATE_DESC)) {
			return "lastupdated DESC";
		} else if (sortOrder.equals(LookupSortMenus.SortOrder.SORT_BY_BOOK_ASC)) {
			return "book_title ASC";
		} else if (sortOrder.equals(LookupSortMenus.SortOrder.SORT_BY_BOOK_DESC)) {
			return "book_title DESC";
		}
		return "lookupword COLLATE NOCASE ASC";
    }
}
