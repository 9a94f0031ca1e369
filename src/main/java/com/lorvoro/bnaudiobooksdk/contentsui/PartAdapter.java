/*
 * Shows an audiobook's parts as expandable groups with chapter rows beneath them, padded with
 * blank rows to fill the last page. Group rows bind a BookmarkSection to a PartViewHolder, which
 * runs download and delete and reports back through the OnPartsChangedListener. Child rows reuse
 * ChapterViewHolder and get an absolute chapter index. Paging counts the flattened rows in
 * flatItems. A group change listener pushes a new page total to the footer set by setFooterView
 * when a group changes or is removed. Chapter rows subscribe to status only while attached.
 */
package com.lorvoro.bnaudiobooksdk.contentsui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.bn.nook.app.NookApplication;
import com.lorvoro.bnaudiobooksdk.AudioBookUtils;
import com.lorvoro.bnaudiobooksdk.DimenResources;
import com.lorvoro.bnaudiobooksdk.DimenResources2;
import com.lorvoro.bnaudiobooksdk.LayoutRes2;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;

import app.library.model.DownloadItem;

import io.audioengine.mobile.DownloadEngine;

import java.util.ArrayList;
import java.util.List;

import expandable.GroupedAdapter;

public class PartAdapter extends GroupedAdapter<BookmarkSection, DownloadItem, PartViewHolder,
        ChapterViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * The same BookmarkSection list given to the superclass; getItems returns it.
     */
    private ArrayList items;
    private OnPartsChangedListener listener;
    private View.OnClickListener clickListener;
    private String contentId;
    private DownloadEngine downloadEngine;
    private EpdListFooterView footerView;

    public PartAdapter(Context context, @NonNull ArrayList<BookmarkSection> items,
                       OnPartsChangedListener listener,
                       View.OnClickListener clickListener,
                       String contentId,
                       DownloadEngine downloadEngine) {
        super(items);
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.clickListener = clickListener;
        this.contentId = contentId;
        this.downloadEngine = downloadEngine;
        // Built from the given context and used to inflate both part rows and chapter rows.
        inflater = LayoutInflater.from(context);

        // pageSize and itemHeight are inherited fields, read from the same resources
        // ChapterAdapter uses.
        pageSize = NookApplication.getMainContext().getResources()
               .getInteger(DimenResources2.number_of_items_contents_holder);
        itemHeight = (int) NookApplication.getMainContext().getResources()
                .getDimensionPixelSize(DimenResources.chapter_item_container_height);

        // Changing or removing a group changes how many flattened rows exist, so the footer's page
        // total is recomputed; before setFooterView is called the update is skipped.
        setOnGroupChangeListener(new OnGroupChangeListener() {
            @Override
            public void onGroupChanged(int groupIndex) {
                if (footerView != null) {
                    footerView.setTotalPages(getPaginationTotalPage());
                }
            }

            @Override
            public void onGroupRemoved(int groupIndex) {
                if (footerView != null) {
                    footerView.setTotalPages(getPaginationTotalPage());
                }
            }
        });
    }

    private boolean isFirstItemEmpty() {
        // Only the first group is checked; the result is true when its first chapter has a track
        // count of zero.
        List itemList = getGroups().get(0).getItemList();
        return itemList != null && ((DownloadItem) itemList.get(0)).getTrackCount() == 0;
    }

    @Override
    protected ArrayList<BookmarkSection> getItems() {
        return items;
    }

    @Override
    protected int getDataSize() {
        // Pagination counts flattened rows instead of sections, so page math follows the rows
        // actually listed.
        return flatItems.size();
    }

    @Override
    public void onBindChildViewHolder(@NonNull ChapterViewHolder holder, int i, int j, @NonNull DownloadItem item) {
        // The index passed to bind is computed across all groups from the item's track index and
        // track count, not from the group-local i and j.
        holder.bind(
                item,
                AudioBookUtils.getChapterAbsIndex(getGroups(), item.getTrackIndex(), item.getTrackCount()),
                isFirstItemEmpty(),
                downloadEngine,
                contentId);
    }

    @NonNull
    @Override
    @UiThread
    public PartViewHolder onCreateGroupViewHolder(
            @NonNull ViewGroup parent,
            int viewType)
    {
        View itemView;
        itemView = inflater.inflate(LayoutRes2.view_dl_in_parts_part, parent, false);
        // Every part row shares the adapter's context and change listener.
        return new PartViewHolder(context, itemView, listener);
    }

    @Override
    public void onBindGroupViewHolder(@NonNull PartViewHolder holder, int position, @NonNull BookmarkSection section) {
        holder.bindPart(section, position);
    }

    @Override
    @NonNull
    @UiThread
    public ChapterViewHolder onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // Type 2 is the padding type from getItemViewType; it becomes a blank frame as tall as a
        // chapter row.
        if(viewType == 2){
            itemView = new FrameLayout(parent.getContext());
            ((FrameLayout)itemView).setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getItemHeight()));
        }else {
            itemView = inflater.inflate(LayoutRes2.chapter_item, parent, false);
        }
        return new ChapterViewHolder(itemView, clickListener);
    }

    public void setFooterView(EpdListFooterView footerView) {
        this.footerView = footerView;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the flattened rows are padding and get type 2, so they are never handled
        // as parts or chapters.
        if (position >= flatItems.size()) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Padding rows return before super, so the grouped binding never looks them up in
        // flatItems.
        if (position >= flatItems.size()) {
            return;
        }

        super.onBindViewHolder(holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only type 1 holders are cast to ChapterViewHolder and subscribed; part rows and padding
        // are left alone.
        if (holder.getItemViewType() == 1) {
            ((ChapterViewHolder)holder).subscribeStatus();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == 1) {
            ((ChapterViewHolder)holder).unsubscribe();
        }
        super.onViewDetachedFromWindow(holder);
    }
}
