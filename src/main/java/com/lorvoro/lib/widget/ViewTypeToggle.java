/*
 * Builds a compound view that flips the library view type between list and grid on each tap. It
 * inflates its layout into itself and registers itself as its own click listener.
 * setOnClickListener is overridden to only store an outside listener, which onClick calls before
 * flipping the type, redrawing and notifying the type-change listener. refreshState mirrors the
 * current type into up to three optional image views: a toggle icon showing the type a tap leads
 * to, and list and grid views marked selected. setType changes the type without notifying anyone.
 */
package com.lorvoro.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.library.ui.LibraryUtils;
import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.lorvoro.lib.library.LibraryViewType;

public class ViewTypeToggle extends LinearLayout implements View.OnClickListener {
    /**
     * Each of these may be missing from the inflated layout, so every use checks for null.
     */
    private ImageView toggleIcon;
    private ImageView listTypeView;
    private ImageView gridTypeView;

    /**
     * Starts as LIST; MOSAIC is drawn like GRID.
     */
    private LibraryViewType viewType = LibraryViewType.LIST;
    private View.OnClickListener clickListener = null;
    private OnViewTypeChangeListener viewTypeChangeListener = null;

    private String listDescription;
    private String gridDescription;

    public interface OnViewTypeChangeListener {
        void onViewTypeChanged(LibraryViewType type);
    }

    public ViewTypeToggle(Context aContext, @Nullable AttributeSet attrs) {
        super(aContext, attrs);
        init(aContext);
    }

    public ViewTypeToggle(Context aContext, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(aContext, attrs, defStyleAttr);
        init(aContext);
    }

    /**
     * Inflation must come first so the lookups below find the children, and refreshState last so
     * they show the initial type.
     */
    private void init(Context aContext) {
        LayoutInflater inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.view_type_toggle, this, true);
        // Calls the superclass because this class's own setOnClickListener only stores the
        // listener and would never register this view.
        super.setOnClickListener(this);

        listDescription = aContext.getString(StringResources.option_view_desc) + " " + aContext.getString(StringResources.option_view_choice_list);
        gridDescription = aContext.getString(StringResources.option_view_desc) + " " + aContext.getString(StringResources.option_view_choice_grid);

        toggleIcon = (ImageView) this.findViewById(ViewIds.image_view);
        listTypeView = (ImageView) this.findViewById(ViewIds.list_type_view);
        if (listTypeView != null) {
            listTypeView.setContentDescription(listDescription);
        }

        gridTypeView = (ImageView) this.findViewById(ViewIds.grid_type_view);
        if (gridTypeView != null) {
            gridTypeView.setContentDescription(gridDescription);
        }
        refreshState();
    }

    /**
     * Only GRID or LIST can result, so a tap never lands on MOSAIC.
     */
    private LibraryViewType toggleType(LibraryViewType aViewType) {
        // Switches to GRID when the current type counts as a list view, otherwise to LIST
        if (LibraryUtils.isListView(aViewType)) {
            return LibraryViewType.GRID;
        } else {
            return LibraryViewType.LIST;
        }
    }

    private void refreshState() {
        switch (viewType) {
            case MOSAIC:
            case GRID:
                if (toggleIcon != null) {
                    toggleIcon.setImageResource(DrawableRes2.library_toggle_list);
                    // Describes the type a tap switches to, not the current one.
                    toggleIcon.setContentDescription(listDescription);
                }

                if (listTypeView != null) {
                    listTypeView.setSelected(false);
                }

                if (gridTypeView != null) {
                    gridTypeView.setSelected(true);
                }
                break;
            case LIST:
                if (toggleIcon != null) {
                    toggleIcon.setImageResource(DrawableRes2.library_toggle_grid);
                    toggleIcon.setContentDescription(gridDescription);
                }

                if (listTypeView != null) {
                    listTypeView.setSelected(true);
                }

                if (gridTypeView != null) {
                    gridTypeView.setSelected(false);
                }
                break;
            // Any other type leaves the views unchanged.
            default:
        }
    }

    /**
     * When transparent, hides the view of the current type and gives the other a transparent
     * background; otherwise shows both and gives the other the item background. It is not rerun by
     * onClick or setType, so visibility stays as last applied until it is called again. For
     * example, GRID with transparent shows only the list view, with no background.
     */
    public void applyBackgroundMode(boolean isTransparent) {
        switch (viewType) {
            case MOSAIC:
            case GRID:
                if (listTypeView != null) {
                    if (isTransparent) {
                        listTypeView.setBackground(getResources().getDrawable(DrawableRes2.transparent));
                    } else {
                        listTypeView.setBackground(getResources().getDrawable(DrawableRes2.library_toggle_item_background));
                    }
                    listTypeView.setVisibility(View.VISIBLE);
                    listTypeView.setSelected(false);
                }
                if (gridTypeView != null) {
                    int visibility = isTransparent ? View.GONE : View.VISIBLE;
                    gridTypeView.setVisibility(visibility);
                    gridTypeView.setSelected(true);
                }
                break;
            case LIST:
                if (listTypeView != null) {
                    listTypeView.setSelected(true);
                    int visibility = isTransparent ? View.GONE : View.VISIBLE;
                    listTypeView.setVisibility(visibility);
                }
                if (gridTypeView != null) {
                    if (isTransparent) {
                        gridTypeView.setBackground(getResources().getDrawable(DrawableRes2.transparent));
                    } else {
                        gridTypeView.setBackground(getResources().getDrawable(DrawableRes2.library_toggle_item_background));
                    }
                    gridTypeView.setSelected(false);
                    gridTypeView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The outside listener runs before the type flips.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        // Redrawn before the listener is told, so the listener sees views already showing the new
        // type.
        viewType = toggleType(viewType);
        refreshState();
        if (viewTypeChangeListener != null) {
            viewTypeChangeListener.onViewTypeChanged(viewType);
        }
    }

    /**
     * Passing null only clears the stored listener; the view stays clickable and keeps toggling
     * because init registered it.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        //Intercept original onClick listener and keep a reference
        clickListener = listener;
    }

    public void setOnViewTypeChangeListener(OnViewTypeChangeListener listener) {
        viewTypeChangeListener = listener;
    }

    public void setType(LibraryViewType aType) {
        // Skips the redraw when the type is unchanged, and never calls the type-change listener.
        if (viewType != aType) {
            viewType = aType;
            refreshState();
        }
    }

}
