/*
 * Shows a single-choice list as RecyclerView rows, each a checkbox and label, where the selected
 * item is checked and bold. A row tap reports the item to an OnItemSelectedListener, then moves
 * the selection and asks RecyclerView to rebind just the previous and the new row. Selection is
 * held as an object and matched by identity or equals, not by position.
 */
package com.lorvoro.lib.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;
import style.NookStyle;

import java.util.ArrayList;

public class FilterCheckboxAdapter extends RecyclerView.Adapter<FilterCheckboxAdapter.CheckboxViewHolder> {
    private Context context;
    /**
     * May be null, which gives an empty list.
     */
    private ArrayList items;
    private Object selectedItem;
    private AdapterView.OnItemSelectedListener selectionListener;

    class CheckboxViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView label;

        public CheckboxViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(ViewIds.checkbox);
            // Not clickable, so a tap is handled by the row listener set in onBindViewHolder and
            // the checked state comes only from binding.
            checkBox.setClickable(false);
            label = (TextView) view.findViewById(ViewIds.text_view);
        }
    }

    public FilterCheckboxAdapter(Context ctx, ArrayList itemList, Object selected, AdapterView.OnItemSelectedListener listener) {
        this.context = ctx;
        this.items = itemList;
        this.selectedItem = selected;
        this.selectionListener = listener;
    }

    private void onItemClicked(Object item, int position, CheckboxViewHolder selectedViewHolder, View view) {
        if (selectionListener != null) {
            // The id is the ordinal for enum items and the position otherwise: tapping row 1
            // holding an enum with ordinal 4 reports position 1 and id 4.
            selectionListener.onItemSelected(null, selectedViewHolder.itemView, position, item instanceof Enum ? ((Enum) item).ordinal() : position);
        }
        // Must be looked up before selectedItem is replaced; -1, when the old selection is not in
        // the list, skips that refresh.
        int oldIndex = items.indexOf(selectedItem);
        if (oldIndex >= 0) {
            notifyItemChanged(oldIndex);
        }
        selectedItem = item;
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(CheckboxViewHolder holder, final int position) {
        final Object item = items.get(position);
        boolean isItemChecked = (item == selectedItem) || item.equals(selectedItem);
        holder.label.setText(item.toString());
        holder.label.setTypeface(isItemChecked ? NookStyle.getTypeface("lato", Typeface.BOLD) :
                NookStyle.getTypeface("lato_medium", Typeface.NORMAL));
        holder.checkBox.setChecked(isItemChecked);
        holder.itemView.setOnClickListener(v -> onItemClicked(item, position, holder, v));
    }

    @Override
    public CheckboxViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(LayoutRes2.filter_checkbox_item_layout, viewGroup, false);
        return new CheckboxViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
