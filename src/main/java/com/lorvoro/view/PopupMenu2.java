/*
 * Shows a modal ListPopupWindow anchored to a view, with the selected row bolded through a
 * SelectionHighlightAdapter in LIST mode and the width fitted to the widest row plus padding. A
 * click reaches the caller's listener and then closes the popup. setItems must run before show so
 * the adapter and width are in place.
 */
package com.lorvoro.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;

import com.bn.nook.app.NookApplication;

import app.resources5.Dimens;

public class PopupMenu2 {

    private final ListPopupWindow popup;
    /**
     * Kept here rather than given to the popup, whose own listener is always onItemClicked.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    private void onItemClicked(AdapterView parent, View view, int position, long id) {
        if (itemClickListener != null) itemClickListener.onItemClick(parent, view, position, id);
        // The popup closes after the listener runs, or at once when none is set.
        popup.dismiss();
    }

    public PopupMenu2(@NonNull Context context, @NonNull View anchor) {
        popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setOnItemClickListener(this::onItemClicked);
    }

    /**
     * Rows measuring 120, 180 and 150 px with 16 px padding give 196; an empty adapter gives the
     * padding alone.
     */
    private int measureContentWidth(BaseAdapter adapter) {
        int maxWidth = 0;
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built with no recycled view and no parent; rows lacking layout params
            // get WRAP_CONTENT so measure has params to read, and UNSPECIFIED lets each take its
            // natural width.
            View view = adapter.getView(i, null, null);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(measureSpec, measureSpec);
            maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
        }

        Context context = NookApplication.getContext();
        return maxWidth + context.getResources().getDimensionPixelSize(
                        Dimens.highlight_popup_menu_padding);
    }

    public void setItems(@NonNull BaseAdapter adapter, int selectedPosition) {
        SelectionHighlightAdapter highlightAdapter =
                        new SelectionHighlightAdapter(adapter,
                                        SelectionHighlightAdapter.HighlightMode.LIST);
        highlightAdapter.setSelectedPosition(selectedPosition);
        popup.setAdapter(highlightAdapter);

        // Width comes from the unwrapped adapter, so the bold styling on the selected row is not
        // measured.
        popup.setWidth(measureContentWidth(adapter));
    }

    public void setOnDismissListener(@Nullable PopupWindow.OnDismissListener dismissListener) {
        popup.setOnDismissListener(dismissListener);
    }

    public void setOnItemClickListener(@Nullable AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void show() {
        popup.show();
    }
}
