/*
 * Shows a flat list of chapters as RecyclerView rows, padded with blank placeholder rows so the
 * last page fills a whole page. Page size and row height are read from resources once, and
 * PaginatedAdapter adds the placeholders to the item count. View type 0 gives an inflated chapter
 * row and type 1 gives a blank frame. Each real row is bound with its chapter, its position, the
 * first-item check, the download engine and the content id. A row's status subscription lasts only
 * while the row is attached to the window.
 */
package com.lorvoro.bnaudiobooksdk.contentsui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bn.nook.app.NookApplication;
import com.lorvoro.bnaudiobooksdk.DimenResources;
import com.lorvoro.bnaudiobooksdk.DimenResources2;
import com.lorvoro.bnaudiobooksdk.LayoutRes2;

import app.library.model.DownloadItem;

import io.audioengine.mobile.DownloadEngine;

import java.util.ArrayList;

public class ChapterAdapter extends PaginatedAdapter {

    /**
     * Raw list of DownloadItem entries, returned by getItems for both the paging math and binding.
     */
    private ArrayList items;
    private View.OnClickListener clickListener;
    private String contentId;
    private DownloadEngine downloadEngine;

    public ChapterAdapter(
            ArrayList<DownloadItem> items,
            String contentId,
            DownloadEngine downloadEngine)
    {
        this.items = items;
        this.contentId = contentId;
        this.downloadEngine = downloadEngine;
        // Read once here, so later resource changes do not reach an existing adapter.
        pageSize = NookApplication.getMainContext().getResources()
                .getInteger(DimenResources2.number_of_items_contents_holder);
        itemHeight = (int) NookApplication.getMainContext().getResources()
                .getDimensionPixelSize(DimenResources.chapter_item_container_height);
    }

    /**
     * True when the first chapter has a track count of zero; every row receives this same flag in
     * bind.
     */
    private boolean isFirstItemEmpty() {
        return items != null
                && ((DownloadItem) items.get(0)).getTrackCount() == 0;
    }

    @Override
    protected ArrayList<DownloadItem> getItems() {
        return items;
    }


    @NonNull
    @Override
    public ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes2.chapter_item, parent, false);
        } else {
            // A placeholder is as tall as a chapter row, so blank rows line up with real ones on
            // each page.
            itemView = new FrameLayout(parent.getContext());
            itemView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getItemHeight()));
        }
        // The listener is captured when a row is created, so setClickListener must run before rows
        // are created for them to get it.
        return new ChapterViewHolder(itemView, clickListener);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public int getItemViewType(int position) {
        // Positions past the data are the padding slots from getPlaceholderCount; with 23 chapters
        // and a page size of 10 these are positions 23 to 29.
        if (position >= getItems().size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Placeholders carry no data and stay as they were created.
        if (position >= getItems().size()) {
            return;
        }

        DownloadItem item = ((DownloadItem) getItems().get(position));

        ((ChapterViewHolder)holder).bind(
                item,
                position,
                isFirstItemEmpty(),
                downloadEngine,
                contentId
        );
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Subscribing here and unsubscribing on detach ties each row's status updates to the time
        // it is on screen.
        super.onViewAttachedToWindow(holder);
        ((ChapterViewHolder)holder).subscribeStatus();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        ((ChapterViewHolder)holder).unsubscribe();
        super.onViewDetachedFromWindow(holder);
    }
}
