/*
 * Drives the bookmark list inside a popover: it attaches a BookmarkAdapter to the popover's
 * RecyclerView and turns taps, long presses and context-menu picks into calls on a
 * BookmarkCallbacks listener. It also shows the confirmation dialogs for clearing a note or
 * deleting a bookmark. Confirmed clears and deletes go straight to the adapter, while viewing,
 * editing, adding notes and jumping are handed to the callbacks. The callbacks field stays null
 * until setCallbacks runs, so it must be set before the user can touch the list or the adapter
 * reports a full data change.
 */
package com.lorvoro.bnaudiobooksdk;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bn.nook.widget.ContextualMenuDialog;
import com.bn.nook.widget.EpdRecyclerView;
import com.bn.nook.widget.PopOver;
import app.library.model.Audiobook;
import app.library.model.Bookmark;
import com.lorvoro.bnaudiobooksdk.contentsui.BookmarkAdapter;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;
import com.lorvoro.view.NookAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class BookmarkListPresenter implements BookmarkAdapter.BookmarkActionListener {
    private BookmarkAdapter adapter;
    private RecyclerView bookmarkList;
    /**
     * Set only through setCallbacks. Every click, long-press, menu and data-change path
     * dereferences it.
     */
    private BookmarkCallbacks callbacks;
    /**
     * Holds the last confirmation dialog opened, so that opening the next one dismisses it first;
     * at most one is kept.
     */
    private NookAlertDialog dialog;

    /**
     * Implemented by the popover's owner. It toggles the empty view and performs the bookmark
     * actions the presenter does not handle itself.
     */
    interface BookmarkCallbacks {
        void showEmptyView();

        void hideEmptyView();

        void onBookmarkLongPressed(int adapterPosition);

        void applyBookmarkAction(Bookmark bookmark, BookmarkAdapter.BookmarkMode mode, boolean dismissOnSuccess);

        void onJumpToBookmark(Bookmark item);
    }

    interface FooterBinder {
        void bindFooter(EpdListFooterView footerView, EpdRecyclerView list);
    }

    /**
     * Builds the adapter from the book's bookmarks and attaches it. Footer binding and the
     * long-press listener are installed only when the list is an EpdRecyclerView, so on other
     * lists a long press does nothing here.
     */
    public BookmarkListPresenter(@NonNull Context context, @NonNull PopOver popover, @NonNull Audiobook book, @NonNull FooterBinder footerBinder) {
        this.bookmarkList = popover.getContentView().findViewById(AudiobookViewIds.rv_bookmarks);
        this.bookmarkList.setLayoutManager(new LinearLayoutManager(context));
        this.adapter = new BookmarkAdapter(context, book.getBookmarks(), book);
        if (this.bookmarkList instanceof EpdRecyclerView) {
            footerBinder.bindFooter((EpdListFooterView) popover.getContentView().findViewById(AudiobookViewIds.bookmark_footer), (EpdRecyclerView) this.bookmarkList);
            this.adapter.setLongClickListener(this::onBookmarkLongPress);
        }
        this.bookmarkList.setAdapter(this.adapter);
        // onChanged fires for full data-set changes such as refresh(). Item-range notifications go
        // to other observer methods, so the empty view is re-evaluated only on full changes.
        this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (getAdapter(BookmarkListPresenter.this).getItemCount() == 0) {
                    getCallbacks(BookmarkListPresenter.this).showEmptyView();
                } else {
                    getCallbacks(BookmarkListPresenter.this).hideEmptyView();
                }
            }
        });
        this.adapter.setClickListener(this::onBookmarkClick);
        this.adapter.setActionListener(this);
    }

    /**
     * These static accessors let the anonymous data observer reach the private fields.
     */
    static BookmarkAdapter getAdapter(BookmarkListPresenter presenter) {
        return presenter.adapter;
    }

    static BookmarkCallbacks getCallbacks(BookmarkListPresenter presenter) {
        return presenter.callbacks;
    }

    /**
     * The row's ViewHolder is read from the view's tag, so each row view must carry its holder as
     * its tag. Returning true consumes the long press, so no click is delivered after it.
     */
    private boolean onBookmarkLongPress(View view) {
        this.callbacks.onBookmarkLongPressed(((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition());
        return true;
    }

    private void onBookmarkClick(View view) {
        Bookmark item = (Bookmark) this.adapter.getItems().get(((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition());
        this.callbacks.onJumpToBookmark(item);
    }

    /**
     * Maps a picked menu id to an action. Edit note and add note both open EDIT_MODE and dismiss
     * on success. Clear and delete go through a confirmation dialog first, and an id not listed
     * here is ignored.
     */
    private void onContextMenuItemSelected(int position, Context context, View v, int id) {
        if (id == ResourceIds.bookmark_menu_item_view_bookmark) {
            this.callbacks.applyBookmarkAction((Bookmark) this.adapter.getItems().get(position), BookmarkAdapter.BookmarkMode.VIEW_MODE, true);
        } else if (id == ResourceIds.bookmark_menu_item_view_edit_note) {
            this.callbacks.applyBookmarkAction((Bookmark) this.adapter.getItems().get(position), BookmarkAdapter.BookmarkMode.EDIT_MODE, true);
        } else if (id == ResourceIds.bookmark_menu_item_view_add_note) {
            this.callbacks.applyBookmarkAction((Bookmark) this.adapter.getItems().get(position), BookmarkAdapter.BookmarkMode.EDIT_MODE, true);
        } else if (id == ResourceIds.bookmark_menu_item_view_clear_note) {
            showClearNoteDialog(context, position);
        } else if (id == ResourceIds.bookmark_menu_item_view_delete_bookmark) {
            showDeleteBookmarkDialog(context, position);
        } else if (id == ResourceIds.bookmark_menu_item_view_jump_to_bookmark) {
            this.callbacks.onJumpToBookmark((Bookmark) this.adapter.getItems().get(position));
        }
    }

    private void onClearNoteConfirmed(int position, DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        this.adapter.clearNote(position);
    }

    private static void onClearNoteCancelled(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private void onDeleteBookmarkConfirmed(int position, DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // A removal can lower the page count, so the EpdRecyclerView's total is reset from the
        // adapter afterwards.
        this.adapter.removeBookmark(position);
        if (this.bookmarkList instanceof EpdRecyclerView) {
            ((EpdRecyclerView) this.bookmarkList).setTotalPages(this.adapter.getPaginationTotalPage());
        }
    }

    private static void onDeleteBookmarkCancelled(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    @Override
    public void onAction(Bookmark bookmark, BookmarkAdapter.BookmarkMode mode, boolean dismissPopupOnSuccess) {
        this.callbacks.applyBookmarkAction(bookmark, mode, dismissPopupOnSuccess);
    }

    public RecyclerView getBookmarkList() {
        return this.bookmarkList;
    }

    public void setCallbacks(BookmarkCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setBookmarks(ArrayList<Bookmark> bookmarks) {
        this.adapter.setBookmarks(bookmarks);
    }

    /**
     * The position is captured when the menu opens and used unchanged when an item is picked, so
     * it indexes whatever the adapter holds at that index by then.
     */
    public void showContextMenu(Context context, int position) {
        List<ContextualMenuDialog.MenuItem2> menuItems = buildMenuItems(position);
        ContextualMenuDialog menuDialog = new ContextualMenuDialog(context, menuItems, (v, id) -> this.onContextMenuItemSelected(position, context, v, id));
        menuDialog.setTextSizeForAll(context.getResources().getDimensionPixelSize(DimenResources.bookmark_context_menu_text_size));
        Window window = menuDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Raised above the footer and the item's offset on the page
        layoutParams.gravity = Gravity.BOTTOM;
        // With BOTTOM gravity, y is measured upward from the bottom edge of the window's area. For
        // example, a footer height of 80 px and a page offset of 120 px place the menu 200 px
        // above the bottom.
        layoutParams.y = context.getResources().getDimensionPixelSize(DimenResources.audiobook_footer_height) + this.adapter.getPageOffset(position);
        window.setAttributes(layoutParams);
        menuDialog.show();
    }

    public void showClearNoteDialog(Context context, int position) {
        AppCompatDialog previousDialog = this.dialog;
        if (previousDialog != null) {
            previousDialog.dismiss();
        }
        // Remove is wired as the negative button and confirms the clear; the positive button is
        // Cancel and only dismisses.
        this.dialog = new NookAlertDialog.Builder(context).setNegativeButton(ResourceIds.remove_button, (dialogInterface, which) -> this.onClearNoteConfirmed(position, dialogInterface, which)).setPositiveButton(ResourceIds.cancel_button, (dialogInterface, which) -> onClearNoteCancelled(dialogInterface, which)).setTitle5(ResourceIds.clear_bookmark_note_alert_title).setMessageResource(ResourceIds.clear_bookmark_note_alert_message).create();
        this.dialog.show();
    }

    public void showDeleteBookmarkDialog(Context context, int position) {
        AppCompatDialog previousDialog = this.dialog;
        if (previousDialog != null) {
            previousDialog.dismiss();
        }
        Bookmark bookmark = (Bookmark) this.adapter.getItems().get(position);
        // Picks the alert message by whether the bookmark has a note; this default is kept for
        // bookmarks without one.
        int msgId = ResourceIds.delete_bookmark_message_only;
        if (bookmark.hasNote()) {
            msgId = ResourceIds.delete_bookmark_alert_message;
        }
        // As in the clear-note dialog, Remove sits on the negative button and confirms.
        this.dialog = new NookAlertDialog.Builder(context).setNegativeButton(ResourceIds.remove_button, (dialogInterface, which) -> this.onDeleteBookmarkConfirmed(position, dialogInterface, which)).setPositiveButton(ResourceIds.cancel_button, (dialogInterface, which) -> onDeleteBookmarkCancelled(dialogInterface, which)).setTitle5(ResourceIds.delete_bookmark_alert_title).setMessageResource(msgId).create();
        this.dialog.show();
    }

    public void refresh() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * A bookmark with a note yields five entries: view, edit note, clear note, delete, jump. One
     * without a note yields four, with add note in place of the two note entries.
     */
    private List<ContextualMenuDialog.MenuItem2> buildMenuItems(int position) {
        List<ContextualMenuDialog.MenuItem2> menuItems = new ArrayList<>();
        Bookmark item = (Bookmark) this.adapter.getItems().get(position);
        menuItems.add(new ContextualMenuDialog.MenuItem2(ResourceIds.bookmark_menu_item_view_bookmark));
        if (item.hasNote()) {
            menuItems.add(new ContextualMenuDialog.MenuItem2(ResourceIds.bookmark_menu_item_view_edit_note));
            menuItems.add(new ContextualMenuDialog.MenuItem2(ResourceIds.bookmark_menu_item_view_clear_note));
        } else {
            menuItems.add(new ContextualMenuDialog.MenuItem2(ResourceIds.bookmark_menu_item_view_add_note));
        }
        menuItems.add(new ContextualMenuDialog.MenuItem2(ResourceIds.bookmark_menu_item_view_delete_bookmark));
        menuItems.add(new ContextualMenuDialog.MenuItem2(ResourceIds.bookmark_menu_item_view_jump_to_bookmark));
        return menuItems;
    }
}
