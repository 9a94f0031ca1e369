/*
 * Lists notes in a ListView with a FullName adapter when the layout has one. Otherwise, when
 * EpdUtils.isEnabled() is true, it uses an EpdRecyclerView with a NotesRecyclerAdapter at three
 * notes per page and a linked footer. The item, menu and note-click listeners are kept in fields
 * so they can be handed to adapters. setNotes replaces the data while keeping the reader near the
 * same row or page. setSelectionByPage maps a book page to a note position and selects it 50 ms
 * later. Page keys go to the footer.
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

import notes.NotesRecyclerAdapter;
import notes.FullName;

import java.util.concurrent.CopyOnWriteArrayList;

import app.reader.listener.ViewStateListener;
import app.reader.listener.SettingChangeListener;

import app.display.PageKeyListener;

import model.Note;

public class CNPNotesTabView extends FrameLayout implements PageKeyListener {

    private ListView listView;
    private EpdRecyclerView recyclerView;
    private NotesRecyclerAdapter epdListAdapter;
    private EpdListFooterView footerView;
    private FullName listAdapter;
    /**
     * This and the next two fields are stored so that adapters rebuilt by setNotes can receive
     * them.
     */
    private ViewStateListener menuClickListener;
    private SettingChangeListener noteClickListener;
    private AdapterView.OnItemClickListener itemClickListener;


    public CNPNotesTabView(Context context) {
        super(context);
        initView();
    }
    public CNPNotesTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(LayoutRes2.cnp_notes_tab, this, true);
        listView = findViewById(ViewIds.notes_list);
        if (EpdUtils.isEnabled()) {
            recyclerView = findViewById(ViewIds.table_of_notes_recycler);
            recyclerView.setLayoutManager(new EpdGridLayoutManager(3, 1));
            footerView = findViewById(ViewIds.content_footer_view);
            recyclerView.setFooterView(footerView);
            footerView.setPageInterface(recyclerView);
        }
    }

    private void selectItem(int position) {
        setSelection(position);
    }

    /**
     * For the recycler, this marks the note, redraws rows, scrolls to it, lets the adapter move to
     * its page, then brings the footer's page number in line.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void setSelection(int position) {
        if (listView != null) {
            listView.setSelection(position);
        } else if (recyclerView != null && epdListAdapter != null ) {
            epdListAdapter.setSelectedPosition(position);
            epdListAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(position);
            epdListAdapter.scrollToPage(recyclerView, position);
            recyclerView.updateFooterPage();
        }
    }

    public void updatePageCount(int itemCount) {
        if(!EpdUtils.isEnabled())
            return;
        // Uses GONE, so the hidden footer takes no space; the ListView path always lands here
        // because epdListAdapter stays null.
        if (epdListAdapter == null || footerView == null || itemCount <= 0) {
            if(footerView != null) {
                footerView.setVisibility(View.GONE);
            }
            return;
        }
        footerView.setVisibility(View.VISIBLE);
        // Ceiling division at three per page: 7 notes give (7 + 2) / 3 = 3 pages.
        int totalPage = (itemCount + 2) / 3;
        footerView.setTotalPages(totalPage);
    }

    public void setNotes(CopyOnWriteArrayList<Note> notes,int version) {
        if (notes != null) {
            if (listView != null) {
                listAdapter = new FullName(getContext(), notes,version);
                // The first visible row is read before the new adapter replaces the old one, then
                // restored; row 0 needs no move.
                int position = listView.getFirstVisiblePosition();
                listView.setAdapter(listAdapter);
                if (position != 0) {
                    setSelection(position);
                }
            } else if (recyclerView != null) {
                epdListAdapter = new NotesRecyclerAdapter(getContext(), notes, version, 3);
                epdListAdapter.setItemClickListener(itemClickListener);
                epdListAdapter.setMenuListener(menuClickListener);
                epdListAdapter.setToggleListener(noteClickListener);
                // footerView is non-null here because initView sets it together with recyclerView.
                // The page is read before the new adapter is set.
                int pgNo = footerView.getPageNumber();
                recyclerView.setAdapter(epdListAdapter);
                // First note of the 1-based page: page 3 gives (3 - 1) * 3 = 6. If that equals the
                // note count, as with 6 notes on page 3, the last note, index 5, is chosen
                // instead.
                int position = (pgNo - 1) * 3;
                if (pgNo != 1) {
                    if (position == notes.size()) {
                        setSelection(position - 1);

                    } else {
                        setSelection(position);
                    }
                }
            }
            updatePageCount(notes.size());
        }
    }

    public NotesRecyclerAdapter getNotesEpdListAdapter() {
        return epdListAdapter;
    }

    public FullName getNotesListAdapter() {
        return listAdapter;
    }

    public ListView getNotesListView() {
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

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        if(listView != null) {
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * Updates whichever adapter exists. The stored value reaches a NotesRecyclerAdapter built
     * later by setNotes, but not a FullName adapter built later.
     */
    public void setOnMenuClickListener(ViewStateListener menuClickListener) {
        this.menuClickListener = menuClickListener;
        if(listAdapter != null) {
            listAdapter.setMenuListener(menuClickListener);
        } else if (epdListAdapter != null) {
            epdListAdapter.setMenuListener(menuClickListener);
        }

    }

    /**
     * Same rule as the menu listener. In the recycler path it is applied as the adapter's toggle
     * listener.
     */
    public void setOnNoteClickListener(SettingChangeListener noteClickListener) {
        this.noteClickListener = noteClickListener;
        if(listAdapter != null) {
            listAdapter.setNoteClickListener(noteClickListener);
        } else if (epdListAdapter != null) {
            epdListAdapter.setToggleListener(noteClickListener);
        }

    }

    public void setSelectionByPage(int page) {
        int selectedPosition = -1;
        // The mode check picks the adapter that matches, and -1 is passed on when none does.
        if(!EpdUtils.isEnabled() && listAdapter != null) {
            selectedPosition = listAdapter.findPositionByPage(page);
        } else if (EpdUtils.isEnabled() && epdListAdapter != null) {
            selectedPosition = epdListAdapter.findCurrentNotePosition(page);
        }
        int finalSelectedPosition = selectedPosition;
        // Defers the selection by 50 ms on the view's thread, after this call returns.
        postDelayed(() -> selectItem(finalSelectedPosition), 50L);
    }
}
