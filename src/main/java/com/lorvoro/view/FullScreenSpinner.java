/*
 * Spinner that replaces the drop-down with a full-screen dialog holding a paged list of the
 * adapter's items. setAdapter copies each item into a one-key map and builds a ColumnPaddedAdapter
 * plus new dialog content; performClick shows the dialog with the current item checked, and
 * tapping a row selects it and dismisses the dialog. Page keys go to the footer's next and
 * previous actions while the footer is visible. performClick and setSelection use listView, so
 * setAdapter must have run first.
 */
package com.lorvoro.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;
import com.lorvoro.lib.epdcommon.view.EpdListView;
import com.lorvoro.lib.epdcommon.view.EpdPageInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.resources5.LayoutRes2;
import app.resources5.ViewIds;

public class FullScreenSpinner extends Spinner {
    private Dialog dialog;
    private EpdListFooterView footerView;
    /**
     * Rows per page; it decides footer visibility, the page count and the fixed list height.
     */
    private int pageSize = 10;
    private ListView listView;

    public FullScreenSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // After a page key is forwarded the event still reaches the base dialog handling, so other
        // keys behave as usual.
        dialog = new Dialog(getContext(), android.R.style.Theme_Light_NoTitleBar) {

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
                    if (EpdUtils.isNextPageKey(keyCode)) {
                        footerView.onClickNextAction();
                    } else if (EpdUtils.isPreviousPageKey(keyCode)) {
                        footerView.onClickPreviousAction();
                    }
                }
                return super.onKeyDown(keyCode, event);
            }
        };

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (getAdapter() != null) {
            setAdapter(getAdapter());
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        if (dialog == null) {
            // Called by the base constructor; the constructor sets it again once the dialog exists.
            return;
        }

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            // Each item is stored under the key that createAdapter binds to the text1 view of each
            // row.
            map.put("adapter_item", adapter.getItem(i));
            list.add(map);
        }

        setupContent(createAdapter(list));
    }

    private SimpleAdapter createAdapter(List<Map<String, Object>> list) {
        String[] from = { "adapter_item" };
        int[] to = { android.R.id.text1 };
        return new ColumnPaddedAdapter(
            getContext(),
            list,
            LayoutRes2.simple_list_item_radio_button,
            from,
            to,
            pageSize);
    }

    private void setupContent(SimpleAdapter adapter) {
        // Every setAdapter call inflates new content, replacing the dialog's previous list and
        // footer.
        View content = LayoutInflater.from(getContext()).inflate(LayoutRes2.spinner_fullscreen_composite, null);

        listView = (ListView) content.findViewById(ViewIds.list_view);

        footerView = (EpdListFooterView) content.findViewById(ViewIds.footer);
        // With pageSize 10, 9 items hide the footer, exactly 10 show it with 1 page, and 25 give
        // ceil(2.5) = 3 pages.
        if (adapter.getCount() < pageSize) {
            footerView.setVisibility(View.GONE);
        } else {
            int totlaPageCount = (int) Math.ceil(adapter.getCount()*1.0f/pageSize);
            if(listView instanceof EpdPageInterface){
                footerView.setPageInterface((EpdPageInterface) listView);
            }
            footerView.setTotalPages(totlaPageCount);
        }
        if (listView instanceof EpdListView) {
            ((EpdListView) listView).setFooterView(footerView);
            ((EpdListView) listView).setPerPageCount(pageSize);
        }

        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose id is Long.MIN_VALUE are ignored and leave the dialog open.
                if (id == Long.MIN_VALUE) {
                    return;
                }
                setSelection(position);
                dialog.dismiss();
            }
        });
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // With more than one page of items the list is sized to exactly pageSize rows plus
                // pageSize - 1 dividers: 80 px rows and 1 px dividers give 10 * 80 + 9 * 1 = 809.
                // Only a WRAP_CONTENT height is replaced, so after the first fix later layouts
                // change nothing.
                if (listView.getCount() > pageSize) {
                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    if (params.height == ListView.LayoutParams.WRAP_CONTENT) {
                        params.height = listView.getChildAt(0).getHeight() * pageSize + listView.getDividerHeight() * (pageSize - 1);
                        listView.setLayoutParams(params);
                        if (listView.getAdapter() instanceof ColumnPaddedAdapter) {
                            ((ColumnPaddedAdapter) listView.getAdapter()).updatePadHeight(
                                listView.getChildAt(0).getHeight(),
                                listView.getDividerHeight(),
                                params.height);
                        }
                    }
                }
            }
        });

        dialog.setContentView(content);

        // Every adapter change resets the selection to the first item.
        setSelection(0);
    }

    @Override
    public boolean performClick() {
        if (!dialog.isShowing()) {
            // The list is synced to the spinner's current item before showing, so the dialog opens
            // at that row with it checked.
            listView.setSelection(getSelectedItemPosition());
            listView.setItemChecked(getSelectedItemPosition(), true);

            dialog.show();
        }

        return true;
    }

    @Override
    public void setSelection(int position) {
        // Negative positions are clamped, so -1 selects the first item.
        position = Math.max(position, 0);

        int previousPosition = getSelectedItemPosition();
        super.setSelection(position);
        listView.setSelection(position);
        listView.setItemChecked(position, true);

        if (listView.getAdapter() instanceof ColumnPaddedAdapter) {
            ((ColumnPaddedAdapter) listView.getAdapter()).setSelectedPosition(position);
        }

        // The listener is called directly only when the current item is selected again; other
        // changes are notified by the base class.
        if (position == previousPosition && getOnItemSelectedListener() != null) {
            // Uses the value from before super.setSelection to detect reselection of the same
            // item.
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
