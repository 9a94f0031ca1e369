/*
 * Abstract shelf adapter base: it fixes the view-holder type to the generic one, re-declares
 * getColumnCount and setFooter as abstract, and adds getCursor, so each concrete adapter supplies
 * columns, cursor data and footer handling.
 */
package app.shelf2;

import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvoro.lib.epdcommon.view.EpdObsaTorModeInterface;
import com.lorvoro.lib.epdcommon.view.EpdPagePositionInterface;

import app.library.LibraryAdapter;

/**
 * RecyclerView adapter that also implements EpdPagePositionInterface, EpdObsaTorModeInterface and
 * LibraryAdapter; subclasses supply all of it.
 */
public abstract class ShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EpdPagePositionInterface, EpdObsaTorModeInterface, LibraryAdapter
{
    @Override
    public abstract int getColumnCount();

    /**
     * This member belongs to this class alone; no interface requires it.
     */
    public abstract Cursor getCursor();

    /**
     * Implementations decide how isVisible, the footer text and the click listener are applied.
     */
    @Override
    public abstract void setFooter(boolean isVisible, String footer, View.OnClickListener onClick);
}
