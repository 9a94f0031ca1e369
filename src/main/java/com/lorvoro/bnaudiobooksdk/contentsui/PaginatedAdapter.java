/*
 * Base RecyclerView adapter that pads its items to whole pages and answers page-navigation queries
 * for an e-paper page control. Subclasses supply getItems, pageSize and itemHeight, and the
 * navigation methods return 0 when the page size is 0.
 */
package com.lorvoro.bnaudiobooksdk.contentsui;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvoro.lib.epdcommon.view.EpdPagePositionInterface;

import java.util.ArrayList;

public abstract class PaginatedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements EpdPagePositionInterface {

    protected int itemHeight;
    protected int pageSize;

    protected abstract ArrayList<? extends Object> getItems();

    @UiThread
    protected int getPlaceholderCount() {
        // With a page size of 10, 23 items need 7 placeholders, 7 items fit one page and get none,
        // and 20 items fill two pages exactly and get none.
        if (getPageSize() == 0 || getDataSize() <= getPageSize()) {
            return 0;
        }
        return getDataSize() % getPageSize() == 0 ? 0 : getPageSize() - getDataSize() % getPageSize();
    }

    // item height can be used to create a empty view so that available space is filled with background color
    protected int getItemHeight() {
        return itemHeight;
    }

    protected int getPageSize() {
        return pageSize;
    }

    protected int getDataSize() {
        return getItems().size();
    }

    @Override
    @UiThread
    public int getItemCount() {
        // In the 23-item, page-size-10 case this gives 23 + 7 = 30.
        return (getItems() == null ? 0 : getItems().size()) + getPlaceholderCount();
    }

    @Override
    public int getNextPositionByPage(int page) {
        if (getPageSize() == 0) {
            return 0;
        }

        // With a page size of 10, page 1 gives 19, the last slot of page 2; near the end it moves
        // to the last row instead, placeholders included.
        int nextPosition = (page + 1) * getPageSize() - 1;
        if (nextPosition >= getDataSize() - 1) {
            nextPosition = getItemCount() - 1;
        }
        return nextPosition;
    }

    @Override
    public int getPaginationPosition(int position) {
        if (getPageSize() == 0) {
            return 0;
        }

        // Pages count from 1: position 15 with a page size of 10 gives page 2.
        return position / getPageSize() + 1;
    }

    @Override
    public int getPaginationTotalPage() {
        if (getPageSize() == 0) {
            return 0;
        }
        // Only real items count, so 23 items at 10 per page give ceil(2.3) = 3 pages.
        return (int) Math.ceil((double) getDataSize() / getPageSize());
    }

    @Override
    public int getPrevPositionByPage(int page) {
        if (getPageSize() == 0) {
            return 0;
        }

        // Page 3 gives 10, the first slot of page 2; page 1 would give -10 and is clamped to 0.
        int prevPosition = (page - 2) * getPageSize();
        if (prevPosition < 0) {
            prevPosition = 0;
        }
        return prevPosition;
    }
}
