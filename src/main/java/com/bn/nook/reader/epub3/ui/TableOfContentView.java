/*
 * A two-tab panel for the reader: a contents list and a bookmarks list held in a ViewPager, with
 * tab buttons kept in step with the pager. setup must run first, since it creates the tab views,
 * pager and close button that setContents, setBookmarks, setCurrentPageIndex and refreshLists use.
 * setContents and setBookmarks install adapters and click handlers that move the ReaderHost and
 * hide the panel. A long press on a bookmark opens a PopOver with a single delete action. The
 * close button is shown only while touch exploration is on, tracked by a listener registered while
 * the view is attached.
 */
package com.bn.nook.reader.epub3.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.epub3.EPub3ReaderActivity;
import com.bn.nook.reader.lib.cnp.ui.CNPBookmarksTabView;
import com.bn.nook.reader.lib.cnp.ui.CNPContentsTabView;
import com.bn.nook.widget.PopOver;
import com.lorvoro.usage.AnalyticsManager;

import notes.BookmarkListAdapter;

import model.Bookmark;
import model.ContentsItem;

import pager.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.reader.listener.ReaderHost;
import app.reader2.ReaderIds;
import app.reader2.StringResourceIds;

public class TableOfContentView extends LinearLayout {

    private ViewPager pager;
    private Button contentsTabButton;
    private Button bookmarksTabButton;
    private CNPBookmarksTabView bookmarksTab;
    private View clearAllButton;
    private CNPContentsTabView contentsTab;
    private Button closeButton;
    /**
     * Lambda that forwards touch-exploration changes to setCloseButtonVisibility; it exists only
     * while the view is attached.
     */
    private AccessibilityManager.TouchExplorationStateChangeListener touchExplorationListener;

    /**
     * The currently shown bookmark menu, if any; showItemMenu dismisses it before opening a new
     * one.
     */
    private PopOver popupMenu;
    /**
     * Set by setup; showItemMenu does nothing while it is null.
     */
    private EPub3ReaderActivity activity;
    private CloseButtonListener closeListener;

    public TableOfContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableOfContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setupPager() {
        // Tab order fixes the pager indices: 0 is contents and 1 is bookmarks, matching
        // onPageSelected and onTabClicked.
        List<View> tabs = new ArrayList<View>();
        tabs.add(contentsTab);
        tabs.add(bookmarksTab);
        pager = (ViewPager) findViewById(ReaderIds.toc_view_pager);
        pager.setAdapter(new TabPagerAdapter(tabs));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pageNumber) {
                // Keeps the tab buttons in step when the user swipes between pages rather than
                // tapping a tab button.
                switch (pageNumber) {
                case 0:
                    bookmarksTabButton.setSelected(false);
                    contentsTabButton.setSelected(true);
                    break;

                case 1:
                    bookmarksTabButton.setSelected(true);
                    contentsTabButton.setSelected(false);
                    break;
                }
            }

        });
    }

    /**
     * Contents adapter with no cached thumbnails and highlighting always on, whatever the TOC page
     * flag says.
     */
    private class ContentsListAdapter extends notes.ContentsListAdapter {

        public ContentsListAdapter(
                Context context,
                CopyOnWriteArrayList<ContentsItem> contents) {
            super(context, contents);
        }

        @Override
        protected Bitmap getCachedThumbnail(String bookId, int width, int height) {
            return null;
        }

        @Override
        public boolean isHighlightEnabled(boolean isTocPageAvailable) {
            return true;
        }
    }

    /**
     * Bookmark adapter without cached thumbnails; the file version given to the constructor is
     * passed through to the base adapter.
     */
    private class BookmarksListAdapter extends BookmarkListAdapter {

        public BookmarksListAdapter(Context context, ArrayList<Bookmark> bookmarks, int getItemBook) {
            super(context, bookmarks, getItemBook, 3);
        }

        @Override
        protected Bitmap getCachedThumbnail(String bookId, int width, int height) {
            return null;
        }
    }

    private void showItemMenu(View view, final ReaderHost reader, final Bookmark book) {
        // Only a popup that is still showing is dismissed and dropped; one that is already hidden
        // is simply replaced below.
        if (popupMenu != null) {
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
                popupMenu = null;
            }
        }

        if (activity == null) {
            return;
        }
        popupMenu = PopOver.create(activity, PopOver.PopOverStyle.MAIN_V5);
        AdapterView.OnItemClickListener listener = (parent, v, position, id) -> {
            onMenuItemSelected(reader, book, parent, v, position, id);
        };

        // One row: the delete label paired with item value 1; onMenuItemSelected ignores the
        // position, because delete is the only action.
        int menuItems[][] = new int[][] {
                { StringResourceIds.hl_menu_item_delete, 1 }
        };

        popupMenu.createListView(listener);
        popupMenu.showList(menuItems);

        // calculate screen direction and offset
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // The content is measured unconstrained so its natural height is known before placement.
        popupMenu.getContentView().measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        try {
            int popoverX = location[0] + view.getWidth() / 2;
            int popoverY;
            // up arrow for bottom case
            double popoverBottom = location[1] + popupMenu.getContentView().getMeasuredHeight() * 3.5;
            if (popoverBottom > this.getHeight()) {
                popupMenu.setArrowFlipped(true);
                popoverY = location[1] + view.getHeight() / 2 - popupMenu.getHeight();
            } else {
                popoverY = location[1] + view.getHeight() / 2;
            }
            // A zero-size rect marks a single anchor point at the horizontal centre of the item.
            Rect popoverRect = new Rect(popoverX, popoverY, popoverX, popoverY);
            popupMenu.showAtRectAnimated(activity.getCurrentFocus(), popoverRect, false);
        } catch (Exception e) {
            e.printStackTrace();
            if (popupMenu != null) {
                popupMenu.dismiss();
            }
        }
    }

    private void setupCloseButton() {
        closeButton = (Button) findViewById(ReaderIds.close_button);
        // Without a close button the view still works; onCloseClicked is wired only when one
        // exists.
        if (closeButton != null) {
            closeButton.setOnClickListener(view -> { onCloseClicked(view); });
        }
    }

    /**
     * Callback for the close button, set through setOnCloseButtonClickListener; a click with no
     * listener set does nothing.
     */
    public interface CloseButtonListener {
        public void onClose();
    }

    private void setupTabs() {
        // One shared listener serves both tab buttons, and onTabClicked tells them apart by view
        // id.
        OnClickListener listener = (view -> { onTabClicked(view); });

        contentsTabButton = (Button) findViewById(ReaderIds.cnp_contents_tab_button);
        bookmarksTabButton = (Button) findViewById(ReaderIds.cnp_bookmarks_tab_button);

        contentsTabButton.setOnClickListener(listener);
        // Contents starts selected, matching the pager's initial page 0.
        contentsTabButton.setSelected(true);
        bookmarksTabButton.setOnClickListener(listener);

        contentsTab = new CNPContentsTabView(getContext());
        bookmarksTab = new CNPBookmarksTabView(getContext());
        // The clear-all button belongs to the bookmarks tab's own layout, so it is looked up
        // there.
        clearAllButton = bookmarksTab.findViewById(ReaderIds.notes_tab_button_clearall);
    }

    private void onMenuItemSelected(ReaderHost reader, Bookmark bookmark, AdapterView<?> parent, View v, int position, long id) {
        // The bookmark is removed by its location and page number, not by its list position.
        activity.getLookupWordsManager().removeBookmark(bookmark.getLocation(), bookmark.getPageNumber());
        popupMenu.dismiss();
    }

    private void onCloseClicked(View view) {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    private void onTabClicked(View button) {
        int id = button.getId();
        // Button selection is set directly here as well as in onPageSelected.
        if (id == ReaderIds.cnp_contents_tab_button) {
            pager.setCurrentItem(0);

            contentsTabButton.setSelected(true);
            bookmarksTabButton.setSelected(false);

        } else if (id == ReaderIds.cnp_bookmarks_tab_button) {
            pager.setCurrentItem(1);

            contentsTabButton.setSelected(false);
            bookmarksTabButton.setSelected(true);
        }
    }

    private void onBookmarkLongClick(ReaderHost reader, View view, int bookmarkListId, boolean bookmarkView) {
        // The list position is used as the adapter index to fetch the long-pressed bookmark.
        BookmarkListAdapter adapter = (BookmarkListAdapter) bookmarksTab.getBookmarksListView().getAdapter();
        showItemMenu(view, reader, adapter.getItem(bookmarkListId));
    }

    /**
     * Order matters: setupTabs creates the tab views that setupPager places in the pager.
     */
    public void setup(EPub3ReaderActivity activity) {
        this.activity = activity;
        setupTabs();
        setupPager();
        setupCloseButton();
    }

    public void setContents(CopyOnWriteArrayList<ContentsItem> contents, final ReaderHost reader) {
        // A tap jumps to the item's page, hides the panel and counts one TOC use for analytics.
        contentsTab.getContentsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentsListAdapter adapter = (ContentsListAdapter) parent.getAdapter();
                ContentsItem item = (ContentsItem) adapter.getItem(position);
                reader.goToPage(item.getPageNumber(), null);
                reader.showContents(false);
                AnalyticsManager.getInstance().contentConsumedData.incrementTOCCount();
            }
        });
        contentsTab.setContentsAdapter(new ContentsListAdapter(getContext(), contents));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching registers the touch-exploration listener and applies the current state at
        // once, so the close button is right before any change arrives.
        AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

        if (touchExplorationListener == null) {
            touchExplorationListener = enabled -> { setCloseButtonVisibility(enabled); };
        }

        // With no AccessibilityManager the close button keeps the visibility its layout gives it.
        if (am != null) {
            am.addTouchExplorationStateChangeListener(touchExplorationListener);
            setCloseButtonVisibility(am.isTouchExplorationEnabled());
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am != null) {
            // The listener is removed and dropped, so a later attach starts with a new one.
            am.removeTouchExplorationStateChangeListener(touchExplorationListener);
        }
        touchExplorationListener = null;
    }

    private void setCloseButtonVisibility(boolean isTalkBackEnabled) {
        Log.d("TableOfContentView", "isTalkBackEnabled: " + isTalkBackEnabled);
        // the layout may have no close button, or it is not set up yet
        if (closeButton == null) {
            return;
        }
        // The close button is shown only while touch exploration is on, for example while a screen
        // reader is running.
        if (isTalkBackEnabled) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both casts need setContents and setBookmarks to have installed their adapters first.
     */
    public void refreshLists() {
        ((ContentsListAdapter) contentsTab.getContentsListView().getAdapter()).notifyDataSetChanged();
        ((BookmarksListAdapter) bookmarksTab.getBookmarksListView().getAdapter()).notifyDataSetChanged();
    }

    public void setBookmarks(final ArrayList<Bookmark> bookmarks, final ReaderHost reader) {
        bookmarksTab.getBookmarksListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookmarksListAdapter adapter = (BookmarksListAdapter) parent.getAdapter();
                Bookmark bookmark = adapter.getItem(position);
                // A tap on a bookmark made on another version of the file is ignored.
                if (bookmark.getVersionNumber() != reader.getFileVersion()) {
                    return;
                }
                reader.goToLocation(bookmark.getLocation());
                reader.showContents(false);

                AnalyticsManager.getInstance().contentConsumedData.incrementBookmarksCount();
            }
        });
        // The reader's file version goes to the adapter as well as being checked on each tap.
        bookmarksTab.setBookmarksListAdapter(new BookmarksListAdapter(getContext(), bookmarks, reader.getFileVersion()));

        // Clear-all is enabled only for a non-null, non-empty list; otherwise its listener is
        // removed as well.
        if (bookmarks != null && bookmarks.size() > 0) {
            clearAllButton.setEnabled(true);
            clearAllButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reader.clearBookmarks();
                }
            });
        } else {
            clearAllButton.setEnabled(false);
            clearAllButton.setOnClickListener(null);
        }
        // Long presses reported by the adapter carry a list position, which onBookmarkLongClick
        // turns into the bookmark for the menu.
        bookmarksTab.getBookmarksListAdapter().setMenuListener((view, position, showButton) -> {
            onBookmarkLongClick(reader, view, position, showButton);
        });
    }

    public void setCurrentPageIndex(int pageIndex) {
        ContentsListAdapter adapter = (ContentsListAdapter) contentsTab.getContentsListView().getAdapter();
        // The adapter receives the index plus one, e.g. page index 0 becomes chapter 1.
        adapter.setCurrentChapter(pageIndex + 1);
    }

    /**
     * Replaces any earlier listener; null makes the close button do nothing.
     */
    public void setOnCloseButtonClickListener(CloseButtonListener l) {
        closeListener = l;
    }
}
