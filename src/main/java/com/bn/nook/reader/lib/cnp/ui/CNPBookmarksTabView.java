/*
 * Inflates the bookmarks tab layout, hides its switch prompt, check row and bottom bar, and shows
 * bookmarks in one ListView through a BookmarkListAdapter. When EpdUtils.isEnabled() is true,
 * initView also links a footer view and the list to each other so they can page together.
 * setBookmarks then records the count and calls updatePagination, which sizes the footer at six
 * bookmarks per page. Page keys that arrive through the PageKeyListener methods are passed to that
 * footer.
 */
package com.bn.nook.reader.lib.cnp.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.bn.nook.app.NookApplication;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;
import com.lorvoro.lib.epdcommon.view.EpdListView;
import com.lorvoro.lib.epdcommon.view.EpdPageInterface;

import app.resources2.LayoutRes2;
import app.resources2.ViewIds;

import notes.BookmarkListAdapter;

import java.util.ArrayList;

import app.display.PageKeyListener;

import model.Bookmark;

public class CNPBookmarksTabView extends FrameLayout implements PageKeyListener {
    private ListView listView;
    private EpdListFooterView footerView;
    private BookmarkListAdapter bookmarksAdapter;

    /**
     * Size of the last list given to setBookmarks; it stays 0 until then, and updatePagination
     * treats 0 or less as nothing to page.
     */
    private int bookmarkCount;


    public CNPBookmarksTabView(Context context) {
        super(context);
        initView();
    }
    public CNPBookmarksTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    private void initView(){
        // The cast requires an Activity context; building this view with any other Context throws
        // ClassCastException.
        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(LayoutRes2.cnp_bookmarks_tab, this, true);
        listView = findViewById(ViewIds.notes_list);
        if (EpdUtils.isEnabled()) {
            ImageView imageView = findViewById(ViewIds.empty_space);
            imageView.setVisibility(View.VISIBLE);
            // Fixes the spacer image at three pixels tall, while list dividers drop to zero
            // height.
            imageView.setMinimumHeight(3);
            imageView.setMaxHeight(3);
            listView.setDividerHeight(0);
            footerView = findViewById(ViewIds.content_footer_view);
            // The hasFeature(22) flag decides whether the list scrolls; footer and list are then
            // linked in both directions.
            boolean isMa = NookApplication.hasFeature(22);
            ((EpdListView) listView).setNoScroll(isMa);
            ((EpdListView) listView).setFooterView(footerView);
            footerView.setPageInterface((EpdPageInterface) listView);
        }
        findViewById(ViewIds.notes_swicth_prompt).setVisibility(View.GONE);
        findViewById(ViewIds.notes_tab_check_show).setVisibility(View.GONE);
        findViewById(ViewIds.cnp_tab_bottom_bar).setVisibility(View.GONE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void updatePagination(){
        if (!EpdUtils.isEnabled()) return;
        if (bookmarksAdapter == null || footerView == null || bookmarkCount <= 0) {
            footerView.setVisibility(View.INVISIBLE);
            return;
        }
        footerView.setVisibility(View.VISIBLE);
        // Ceiling division at six per page: 13 bookmarks give (13 + 5) / 6 = 3 pages, and 12 give
        // 2.
        int totalPage = (bookmarkCount + 5) / 6;
        footerView.setTotalPages(totalPage);
        ((EpdListView) listView).setPerPageCount(6);
        ((EpdListView) listView).setRealLastIndex(bookmarkCount - 1);
    }

    public void setBookmarksListAdapter(BookmarkListAdapter bookmarksAdapter) {
        this.bookmarksAdapter = bookmarksAdapter;
        // A null adapter is stored in the field but leaves the list's current adapter in place.
        if (this.bookmarksAdapter != null) {
            listView.setAdapter(this.bookmarksAdapter);
        }
    }

    /**
     * A null list is ignored. Otherwise a new adapter replaces any adapter set through
     * setBookmarksListAdapter, the list is hidden when empty, and the footer is refreshed.
     */
    public void setBookmarks(ArrayList<Bookmark> bookmarks,int version) {
        if (bookmarks != null) {
            this.bookmarksAdapter = new BookmarkListAdapter(getContext(), bookmarks, version, 1);
            listView.setAdapter(bookmarksAdapter);
            bookmarkCount = bookmarks.size();
            if(bookmarks.size() == 0) {
                listView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
            }
            updatePagination();
        }
    }

    public BookmarkListAdapter getBookmarksListAdapter() {
        return bookmarksAdapter;
    }

    public ListView getBookmarksListView() {
        return listView;
    }
    /**
     * Without the footer, page keys are dropped here.
     */
    @Override
    public void onNextPageKeyEvent(KeyEvent event) {
        if(footerView != null) {
            footerView.onNextPageKeyEvent(event);
        }
    }

    @Override
    public void onPreviousPageKeyEvent(KeyEvent event) {
        if(footerView != null) {
            footerView.onPreviousPageKeyEvent(event);
        }
    }
}
