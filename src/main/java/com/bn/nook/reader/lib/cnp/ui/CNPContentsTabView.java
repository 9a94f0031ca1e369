/*
 * Shows a table of contents in a ListView with a ContentsListAdapter when the layout has one, and
 * otherwise, when EpdUtils.isEnabled() is true, in an EpdRecyclerView with a ChapterListAdapter at
 * ten items per page and a linked footer. setContents builds the adapter for whichever view exists
 * and calls updatePageCount to size the footer. setSelectionByPage maps a book page to an item
 * position through the active adapter, then selects that item 50 ms later. For the list it centres
 * the item; for the recycler it jumps to the item's page. Page keys go to the footer.
 */
package com.bn.nook.reader.lib.cnp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bn.nook.widget.EpdGridLayoutManager;
import com.bn.nook.widget.EpdRecyclerView;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;

import app.resources2.LayoutRes2;
import app.resources2.ViewIds;

import notes.ChapterListAdapter;
import notes.ContentsListAdapter;

import java.util.concurrent.CopyOnWriteArrayList;

import app.display.PageKeyListener;

import model.ContentsItem;

public class CNPContentsTabView extends FrameLayout implements PageKeyListener {

    private ListView contentsListView;
    private EpdRecyclerView recyclerView;
    private ChapterListAdapter recyclerAdapter;

    private EpdListFooterView footerView;
    private ContentsListAdapter contentsAdapter;
    /**
     * Stored so that a ChapterListAdapter built later in setContents gets the same listener.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    public CNPContentsTabView(Context context) {
        super(context);
        initView();
    }
    public CNPContentsTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(LayoutRes2.cnp_contents_tab, this, true);
        contentsListView = findViewById(ViewIds.table_of_contents_list);
        if (EpdUtils.isEnabled()) {
            recyclerView = findViewById(ViewIds.table_of_contents_recycler);
            // The 10 here matches the ten per page passed to ChapterListAdapter and used in
            // updatePageCount.
            recyclerView.setLayoutManager(new EpdGridLayoutManager(10, 1));
            footerView = findViewById(ViewIds.footer);
            recyclerView.setFooterView(footerView);
            footerView.setPageInterface(recyclerView);
        }
    }

    private void selectItem(int position) {
        setSelection(position);
    }

    /**
     * For the list, this centres the item: with a 600 px list and 60 px rows, the item's top goes
     * to 300 - 30 = 270. With no laid-out row to measure yet, a plain setSelection is used
     * instead.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void setSelection(int position) {
        if (contentsListView != null) {
            int mHeight = contentsListView.getHeight();
            View selectedView = contentsListView.getChildAt(0);
            if (selectedView == null) {
                contentsListView.setSelection(position);
            } else {
                int selectedViewHeight = selectedView.getHeight();
                contentsListView.setSelectionFromTop(position,
                        (mHeight / 2) - (selectedViewHeight / 2));
            }
        } else if (recyclerView != null && recyclerAdapter != null && footerView != null) {
            // Marks the item, scrolls to the first item of its page and sets the footer to that
            // page. An empty adapter forces page 0, and notifyDataSetChanged redraws the rows so
            // the mark shows.
            recyclerAdapter.setSelectedPosition(position);
            recyclerView.scrollToPosition(recyclerAdapter.getPageStartPosition(position));
            int page = recyclerAdapter.getPaginationPosition(position);
            if (recyclerAdapter.getItemCount() == 0) {
                page = 0;
            }
            footerView.setPageNumber(page);
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    public void updatePageCount(int itemCount) {
        if(!EpdUtils.isEnabled() || footerView == null)
            return;
        // Ceiling division at ten per page: 25 items give (25 + 9) / 10 = 3 pages.
        int totalPage = (itemCount + 9) / 10;
        footerView.setTotalPages(totalPage);
    }

    public void setContentsAdapter(ContentsListAdapter adapter) {
        // A null adapter, or a layout with no ListView, leaves the field unchanged.
        if (adapter != null) {
            if (contentsListView != null) {
                this.contentsAdapter = adapter;
                this.contentsListView.setAdapter(contentsAdapter);
            }
        }
    }

    /**
     * A null list does nothing. The ListView takes precedence whenever the layout holds one.
     */
    public void setContents(CopyOnWriteArrayList<ContentsItem> contentsList) {
        if (contentsList != null) {
            if (contentsListView != null) {
                contentsAdapter = new ContentsListAdapter(getContext(), contentsList);
                contentsListView.setAdapter(contentsAdapter);
            } else if (recyclerView != null) {
                recyclerAdapter = new ChapterListAdapter(getContext(), contentsList, 10);
                recyclerAdapter.setOnItemClickListener(itemClickListener);
                recyclerView.setAdapter(recyclerAdapter);
            }
            updatePageCount(contentsList.size());
        }
    }

    public ListView getContentsListView() {
        return contentsListView;
    }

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

    /**
     * Only the list view gets the listener directly. A recycler adapter gets it when setContents
     * next builds one, so call this before setContents.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        if(contentsListView != null) {
            contentsListView.setOnItemClickListener(itemClickListener);
        }
    }

    public void setSelectionByPage(int page) {
        // Stays -1 when neither adapter exists, and is passed on to selectItem unchanged.
        int selectedPosition = -1;
        if(contentsAdapter != null) {
            selectedPosition = contentsAdapter.setCurrentChapter(page);
        } else if (recyclerAdapter != null) {
            selectedPosition = recyclerAdapter.highlightPage(page);
        }
        // A final copy is needed because the lambda can capture only effectively final locals.
        int finalSelectedPosition = selectedPosition;
        // Defers the selection by 50 ms on the view's thread, so it runs after the adapter has
        // applied the new page.
        postDelayed(() -> selectItem(finalSelectedPosition), 50L);
    }
}
