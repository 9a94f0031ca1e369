/*
 * Builds an ArrayAdapter over a copy of the given list, drawn with ArrayAdapter's default views.
 * It reports enum ordinals as ids for LibrarySection, LibraryViewType and SortOrder items, and
 * falls back to the position id otherwise or on any exception.
 */
package com.lorvoro.lib.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.library.SortOrder;

import java.util.List;

public class TypeSpinnerAdapter extends ArrayAdapter {
    public TypeSpinnerAdapter(Context context, int resource, int dropDownResId, List itemsList) {
        super(context, resource);
        setDropDownViewResource(dropDownResId);
        // addAll copies the elements into the adapter's own list, so later changes to itemsList
        // are not seen.
        addAll(itemsList);
    }

    @Override
    public long getItemId(int position) {
        try {
            Object item = (Object) getItem(position);
            if (item instanceof LibrarySection) {
                return ((LibrarySection) item).ordinal();
            } else if (item instanceof LibraryViewType) {
                return ((LibraryViewType) item).ordinal();
            } else if (item instanceof SortOrder) {
                return ((SortOrder) item).ordinal();
            } else {
                return super.getItemId(position);
            }
        } catch (Exception e) {
            return super.getItemId(position);
        }
    }
}
