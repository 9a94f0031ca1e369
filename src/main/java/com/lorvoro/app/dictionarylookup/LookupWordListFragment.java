/*
 * Lists the lookup words and passes taps, and deletions confirmed through a long-press dialog, to
 * the host activity through WordSelectionListener, which onAttach requires. On EPD displays a
 * footer view is inflated, and setupPaging switches the list to page-by-page navigation with a
 * page count based on LookupWordsCursorAdapter.pageSize. nextPage and previousPage pass the
 * request on to that footer. The checked row position is saved with the instance state and
 * restored when the view is recreated.
 */
package com.lorvoro.app.dictionarylookup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;
import com.lorvoro.lib.epdcommon.view.EpdPageInterface;
import com.lorvoro.view.NookAlertDialog;

public class LookupWordListFragment extends ListFragment {
    private EpdListFooterView epdFooterView;
    /**
     * -1 means no row is activated. That value is never written to saved state.
     */
    private int mActivatedPosition = -1;
    private WordSelectionListener mCallback = null;

    public void setupPaging() {
        if (EpdUtils.isEnabled()) {
            // Runs only on EPD displays, and only when the footer exists and the list has rows.
            // The page count rounds up. For example, if pageSize were 10, 25 entries would give (9
            // + 25) / 10 = 3 pages. The casts require the layout's list view to be an
            // EpdLookupWordsListView.
            if (this.epdFooterView != null && getListView().getCount() > 0) {
                ((EpdLookupWordsListView) getListView()).setFooterView(this.epdFooterView);
                this.epdFooterView.setPageInterface((EpdPageInterface) getListView());
                int perPageCount = LookupWordsCursorAdapter.pageSize;
                int totalEntries = getListView().getCount();
                int totalPages = ((perPageCount - 1) + totalEntries) / perPageCount;
                this.epdFooterView.setTotalPages(totalPages);
                this.epdFooterView.setPageNumber(1);
                ((EpdLookupWordsListView) getListView()).setPerPageCount(perPageCount);
                ((EpdLookupWordsListView) getListView()).setRealLastIndex(totalEntries - 1);
                ((EpdLookupWordsListView) getListView()).resetPages();
                ((EpdLookupWordsListView) getListView()).disableEpdScroll();
                ((EpdLookupWordsListView) getListView()).setNoScroll(true);
            }
        }
    }

    /**
     * The footer is set only when EpdUtils.isEnabled() during onCreateView, so paging relies on
     * that being true.
     */
    public void nextPage() {
        this.epdFooterView.onClickNextAction();
    }

    public void previousPage() {
        this.epdFooterView.onClickPreviousAction();
    }

    public void setSingleChoice(boolean bool) {
        getListView().setChoiceMode(bool ? 1 : 0);
    }

    public void setActivatedPosition(int position) {
        // Passing -1 unchecks the row that was previously activated. Any other value checks that
        // row.
        if (position == -1) {
            getListView().setItemChecked(this.mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }
        this.mActivatedPosition = position;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws IllegalStateException unless the host implements WordSelectionListener. The
        // reference is dropped again in onDetach.
        if (activity instanceof WordSelectionListener) {
            this.mCallback = (WordSelectionListener) activity;
            return;
        }
        throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes2.dl_fragment_lookupword_list, container, false);
        if (EpdUtils.isEnabled()) {
            this.epdFooterView = (EpdListFooterView) rootView.findViewById(ViewIds.lookup_list_footer_view);
            this.epdFooterView.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mCallback = null;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // Each row view must be a TextView, because its text is the word passed to onWordSelected.
        TextView tv = (TextView) view;
        Log.v("LookupWordListFragment", "USER CLICKED ON ===> " + tv.getText());
        this.mCallback.onWordSelected(tv.getText().toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.mActivatedPosition != -1) {
            outState.putInt("activated_position", this.mActivatedPosition);
        }
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the checked row only when a position was saved, which happens only for a value
        // other than -1.
        if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
            setActivatedPosition(savedInstanceState.getInt("activated_position"));
        }
        getListView().setLongClickable(true);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View rowView, int position, long id) {
                Log.v("LookupWordListFragment", "LONG CLICK -----> ");
                NookAlertDialog.Builder alertDialog = new NookAlertDialog.Builder(LookupWordListFragment.this.getActivity());
                // The word is taken from the row's text, so the confirmation dialog and the
                // deletion both use the word as it is displayed.
                final String word = (String) ((TextView) rowView).getText();
                Context ctx = LookupWordListFragment.this.getActivity();
                alertDialog.setMessage2(ctx.getResources().getString(StringResources.dl_delete_this_confirm, word));
                // Deletion runs from the negative button's listener. The positive button has no
                // listener.
                alertDialog.setNegativeButton(ctx.getResources().getString(17039370), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LookupWordListFragment.this.mCallback.onWordDeleted(word);
                    }
                });
                alertDialog.setPositiveButton(ctx.getResources().getString(17039360), (DialogInterface.OnClickListener) null);
                alertDialog.create().show();
                return true;
            }
        });
    }

    public interface WordSelectionListener {
        void onWordDeleted(String word);

        void onWordSelected(String word);
    }
}
