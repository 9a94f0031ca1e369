/*
 * Adapts a fixed table of string resources to list views, one TextView per row. The constructor
 * resolves each row's text once and keeps it in a list parallel to the row's id, skipping excluded
 * ids. getView then inflates or recycles the layout and sets the text for that position.
 */
package com.bn.nook.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import debug.DebugConfig;

public class ResourceTextAdapter
    extends BaseAdapter {

    /**
     * The resource indicating what views to inflate to display the content of this
     * array adapter.
     */
    private int layoutResId;

    /**
     * If the inflated resource is not a TextView, {@link #textViewId} is used to specify
     * the id of the TextView within the layout resource to be populated.
     * 0 means the inflated view itself is the TextView.
     */
    private int textViewId;

    private LayoutInflater inflater;

    /**
     * texts and itemIds are filled together, so index i in both refers to the same row.
     */
    private ArrayList<CharSequence> texts;
    private ArrayList<Long> itemIds;

    /**
     * Passes 0 as the TextView id, so the layout's root view must itself be a TextView.
     */
    public ResourceTextAdapter(Context context, int layoutResId, int[][] itemRes, int...excludeIds) {
        this(context, layoutResId, 0,itemRes, excludeIds);
    }

    public ResourceTextAdapter(Context context, int layoutResId, int textViewResId, int[][] itemRes, int... excludeIds) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.textViewId = textViewResId;
        this.layoutResId = layoutResId;

        texts = new ArrayList<CharSequence>(itemRes.length);
        itemIds = new ArrayList<Long>(itemRes.length);

        // Each row is {string resource id, item id}; with rows {A,1},{B,2},{C,3} and excludeIds
        // {2}, position 0 holds A with id 1 and position 1 holds C with id 3.
        for (int[] item : itemRes ) {
            boolean skip = false;
	        if (excludeIds != null) {
	            for (int excludeId : excludeIds) {
	                if (excludeId == item[1]) {
	                    skip = true;
	                    break;
	                }
	            }
	        }
            if (!skip) {
	            // Text is read from resources only here, so later getView calls reuse the same
	            // CharSequence.
	            texts.add(context.getText(item[0])); 
	            itemIds.add((long)item[1]);
            }
        }
    }

    @Override
    public CharSequence getItem(int position) {
        return texts.get(position);
    }

    @Override
    public int getCount() {
        return texts.size();
    }

    @Override
    public long getItemId(int position) {
        return itemIds.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        
        if (convertView == null) {
            // attachToRoot is false because the adapter's parent view adds the returned view
            // itself.
            view = inflater.inflate(layoutResId, parent, false);
        } else {
            view = convertView;
        }

        TextView text;
        try {
        	text = (textViewId == 0 ? (TextView) view : (TextView) view.findViewById(textViewId));
        } catch (ClassCastException e) {
            // The message is filled in only for debug builds, and the original cast failure is
            // kept as the cause.
            throw new IllegalStateException(DebugConfig.debug ? "ArrayAdapter requires the resource ID to be a TextView" : "", e);
        }
        text.setText(texts.get(position));

        return view;
    }
    
    @Override
    public boolean hasStableIds() {
        // Ids come straight from the resource table and never change for a row, so returning true
        // is consistent.
        return true;
    }
}
