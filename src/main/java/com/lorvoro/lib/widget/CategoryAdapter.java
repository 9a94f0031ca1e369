/*
 * Supplies row views for an adapter-backed list of items, styling each row by an integer mode and
 * a selected position fixed at construction. getView inflates a fresh row on every call and sets
 * the item's text. In mode 1 it picks an active or outline category icon by matching the item's
 * string against LibrarySection names and a few literal labels. Modes 2 and 3 instead show a check
 * mark beside the selected row only. Dropdown rows come from ArrayAdapter's own getDropDownView
 * with the dropdown resource, since that method is not overridden, and item ids are enum ordinals
 * for the three library enum types.
 */
package com.lorvoro.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources4.ColorRes;
import app.resources4.DrawableRes2;
import app.resources4.ViewIds;
import style.NookStyle;

import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.library.SortOrder;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter {
    /**
     * Must be an Activity, because getView casts it to reach the layout inflater; any other
     * Context throws ClassCastException there.
     */
    private Context context;
    /**
     * Row layout inflated by getView; it has to contain the itemtype_iconview and
     * itemtype_textview views, which are used without null checks.
     */
    private int itemLayout;
    /**
     * 1 selects category icons and 2 or 3 a check mark; any other value leaves the icon and
     * typeface as the layout inflates them.
     */
    private int mode;
    private int selectedPosition;

    /**
     * Selected rows get bold lato, and all other rows get normal lato_medium.
     */
    private Typeface typefaceFor(boolean isActive) {
        return isActive ?
                NookStyle.getTypeface("lato", Typeface.BOLD) :
                NookStyle.getTypeface("lato_medium", Typeface.NORMAL);
    }

    /**
     * Matches the label exactly and case-sensitively against LibrarySection toString values and
     * literal aliases such as "All Types" or "eBook", and returns the active drawable; for example
     * "eBook" yields the books icon. A null label throws NullPointerException.
     */
    int activeIconFor(String category) {
        if (category.equals(LibrarySection.ALL.toString()) || category.equals("All Types") || category.equals("All Formats")) {
            return DrawableRes2.ic_category_all_active;
        } else if (category.equals(LibrarySection.BOOKS.toString()) || category.equals("eBook")) {
            return DrawableRes2.ic_category_books_active;
        } else if (category.equals(LibrarySection.AUDIOBOOKS.toString())) {
            return DrawableRes2.ic_category_audiobooks_active;
        } else if (category.equals(LibrarySection.MAGAZINES.toString())) {
            return DrawableRes2.ic_category_magazines_active;
        } else if (category.equals(LibrarySection.COMICS.toString())) {
            return DrawableRes2.ic_category_comics_active;
        } else if (category.equals(LibrarySection.KIDS.toString())) {
            return DrawableRes2.ic_category_kids_active;
        } else if (category.equals(LibrarySection.CATALOGS.toString())) {
            return DrawableRes2.ic_category_catalogs_active;
        } else if (category.equals(LibrarySection.NEWSPAPERS.toString())) {
            return DrawableRes2.ic_category_newspapers_active;
        } else if (category.equals(LibrarySection.DOCS.toString())) {
            return DrawableRes2.ic_category_my_files_active;
        } else if (category.equals(LibrarySection.UNSUPPORTED.toString())) {
            return DrawableRes2.ic_category_everything_else_active;
        } else if (category.equals("Free")) {
            return DrawableRes2.ic_category_free_active;
        } else {
            // -1 marks an unknown label, and getView hides the icon for it.
            return -1;
        }
    }

    /**
     * Mirrors activeIconFor branch for branch but returns outline drawables, so a new category has
     * to be added to both chains for a row to keep its icon when it gains or loses selection.
     */
    int outlineIconFor(String category) {
        if (category.equals(LibrarySection.ALL.toString()) || category.equals("All Types") || category.equals("All Formats")) {
            return DrawableRes2.ic_category_all_outline;
        } else if (category.equals(LibrarySection.BOOKS.toString()) || category.equals("eBook")) {
            return DrawableRes2.ic_category_books_outline;
        } else if (category.equals(LibrarySection.AUDIOBOOKS.toString())) {
            return DrawableRes2.ic_category_audiobooks_outline;
        } else if (category.equals(LibrarySection.MAGAZINES.toString())) {
            return DrawableRes2.ic_category_magazines_outline;
        } else if (category.equals(LibrarySection.COMICS.toString())) {
            return DrawableRes2.ic_category_comics_outline;
        } else if (category.equals(LibrarySection.KIDS.toString())) {
            return DrawableRes2.ic_category_kids_outline;
        } else if (category.equals(LibrarySection.CATALOGS.toString())) {
            return DrawableRes2.ic_category_catalogs_outline;
        } else if (category.equals(LibrarySection.NEWSPAPERS.toString())) {
            return DrawableRes2.ic_category_newspapers_outline;
        } else if (category.equals(LibrarySection.DOCS.toString())) {
            return DrawableRes2.ic_category_my_files_outline;
        } else if (category.equals(LibrarySection.UNSUPPORTED.toString())) {
            return DrawableRes2.ic_category_everything_else_outline;
        } else if (category.equals("Free")) {
            return DrawableRes2.ic_category_free_outline;
        } else {
            return -1;
        }
    }

    public CategoryAdapter(Context context, int layoutResId, int dropDownResId, List itemsList, int mode, int selectedPosition) {
        super(context, layoutResId, itemsList);
        itemLayout = layoutResId;
        this.context = context;
        // Used only by ArrayAdapter's default dropdown rows; getView below ignores it.
        setDropDownViewResource(dropDownResId);
        this.mode = mode;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Gives ids that follow the item rather than its slot: a LibrarySection whose ordinal is 2
     * reports id 2 at any position. Other items keep the position-based id from ArrayAdapter.
     */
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
            }
            return super.getItemId(position);
        } catch (Exception e) {
            return super.getItemId(position);
        }
    }

    /**
     * Ignores convertView and inflates a new row each time, so styling applied only to selected
     * rows, like the text color, never carries into a reused unselected row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(itemLayout, parent, false);

        ImageView dropdownImageView = (ImageView) view.findViewById(ViewIds.itemtype_iconview);
        TextView dropdownTextView = (TextView) view.findViewById(ViewIds.itemtype_textview);
        if (mode == 1) {    // selected item is bold, with an active icon
            if (position == selectedPosition) {
                if (activeIconFor(getItem(position).toString()) == -1) {
                    dropdownImageView.setVisibility(View.GONE);
                } else {
                    dropdownImageView.setImageResource(activeIconFor(getItem(position).toString()));
                    dropdownImageView.setVisibility(View.VISIBLE);
                }
                dropdownTextView.setTypeface(typefaceFor(true));
                dropdownTextView.setTextColor(ContextCompat.getColor(context, ColorRes.nook_v5_copy_color_25));
            } else {
                if (outlineIconFor(getItem(position).toString()) == -1) {
                    dropdownImageView.setVisibility(View.GONE);
                } else {
                    dropdownImageView.setVisibility(View.VISIBLE);
                    dropdownImageView.setImageResource(outlineIconFor(getItem(position).toString()));
                }
                dropdownTextView.setTypeface(typefaceFor(false));
            }
        } else if (mode == 2 || mode == 3) {
            if (position == selectedPosition) {
                dropdownImageView.setVisibility(View.VISIBLE);
                dropdownImageView.setImageResource(DrawableRes2.dark_checkactive);
                dropdownTextView.setTypeface(typefaceFor(true));
                dropdownTextView.setTextColor(ContextCompat.getColor(context, ColorRes.nook_v5_copy_color_25));
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so unselected text stays
                // aligned with the selected row's text.
                dropdownImageView.setVisibility(View.INVISIBLE);
                dropdownTextView.setTypeface(typefaceFor(false));
            }
        }

        // The label text is set in every mode, including modes with no icon handling.
        dropdownTextView.setText(getItem(position).toString());
        return view;
    }
}
