/*
 * Lists looked-up words in one of two ways. When the layout has a ListView, they show there,
 * sorted by numeric sort key. Otherwise, when EpdUtils.isEnabled() is true, they show in an
 * EpdRecyclerView with a LookupWordsAdapter at three words per page and a linked footer.
 * setLookupWords builds the adapter for whichever view exists and calls updatePageCount. That call
 * shows the footer with the page total, or hides it when there is nothing to page. Page keys that
 * arrive through PageKeyListener go to the footer.
 */
package com.bn.nook.reader.lib.cnp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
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

import notes.LookupWordsAdapter;
import notes.LookupWordsListAdapter;

import model.LookupWord;

import java.util.ArrayList;
import java.util.Comparator;

import app.display.PageKeyListener;

public class CNPLookupWordsTabView extends FrameLayout implements PageKeyListener {

    private ListView listView;
    private EpdRecyclerView recyclerView;
    private LookupWordsListAdapter listAdapter;
    private LookupWordsAdapter epdListAdapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private EpdListFooterView footerView;
    public CNPLookupWordsTabView(Context context) {
        super(context);
        initView();
    }
    public CNPLookupWordsTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(LayoutRes2.cnp_lookupwords_tab, this, true);
        listView = findViewById(ViewIds.lookupwords_list);
        if (EpdUtils.isEnabled()) {
            recyclerView = findViewById(ViewIds.lookupwords_recycler_view);
            recyclerView.setLayoutManager(new EpdGridLayoutManager(3, 1));
            footerView = findViewById(ViewIds.lookup_footer_view);
            recyclerView.setFooterView(footerView);
            footerView.setPageInterface(recyclerView);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Outside Epd mode, on VANILLA_ICE_CREAM and newer, the list gets 100 px of top
            // padding.
            listView.setPadding(0, 100, 0, 0);
        }
    }

    /**
     * Sort keys must be decimal integer strings; any other value makes Integer.parseInt throw
     * NumberFormatException, and the sort in setLookupWords fails.
     */
    private static int parseSortKey(LookupWord word) {
        return Integer.parseInt(word.getSortKey());
    }

    /**
     * For the recycler, this marks the word, redraws rows, scrolls both the view and the adapter
     * to it, then brings the footer's page number in line.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void setSelection(int position) {
        if (listView != null) {
            listView.setSelection(position);
        } else if (recyclerView != null && epdListAdapter != null ) {
            epdListAdapter.setSelectedPosition(position);
            epdListAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(position);
            epdListAdapter.scrollToPosition(recyclerView, position);
            recyclerView.updateFooterPage();
        }
    }

    public void updatePageCount(int itemCount) {
        if(!EpdUtils.isEnabled())
            return;
        // Uses GONE, so the hidden footer takes no space. In the ListView path epdListAdapter is
        // always null, so the footer is hidden there too.
        if (epdListAdapter == null || footerView == null || itemCount <= 0) {
            if(footerView != null) {
                footerView.setVisibility(View.GONE);
            }
            return;
        }
        footerView.setVisibility(View.VISIBLE);
        // Ceiling division at three per page: 7 words give (7 + 2) / 3 = 3 pages.
        int totalPage = (itemCount + 2) / 3;
        footerView.setTotalPages(totalPage);
    }

    public void setLookupWords(ArrayList<LookupWord> lookupWords) {
        if (lookupWords != null) {
            if (listView != null) {
                // Sorts the caller's list in place before the adapter takes it, so the caller sees
                // the new order too.
                lookupWords.sort(Comparator.comparingInt(CNPLookupWordsTabView::parseSortKey));
                listAdapter = new LookupWordsListAdapter(getContext(), lookupWords);
                listView.setAdapter(listAdapter);
                updatePageCount(lookupWords.size());
            } else if (recyclerView != null) {
                // The recycler path keeps the caller's order unsorted and starts on the first
                // word.
                epdListAdapter = new LookupWordsAdapter(getContext(), lookupWords, 3);
                epdListAdapter.setOnItemClickListener(itemClickListener);
                recyclerView.setAdapter(epdListAdapter);
                setSelection(0);
                updatePageCount(lookupWords.size());
            }
        }
    }

    public LookupWordsAdapter getLookupWordsEpdListAdapter() {
        return epdListAdapter;
    }

    public EpdRecyclerView getLookupWordsEpdRecyclerView() {
        return recyclerView;
    }

    public LookupWordsListAdapter getLookupWordsListAdapter() {
        return listAdapter;
    }

    public ListView getLookupWordsListView() {
        return listView;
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
     * Only the list view gets the listener directly. A LookupWordsAdapter gets it when
     * setLookupWords next builds one, so set it first.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        if(listView != null) {
            listView.setOnItemClickListener(itemClickListener);
        }
    }
}
