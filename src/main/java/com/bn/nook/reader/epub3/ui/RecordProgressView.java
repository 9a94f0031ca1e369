/*
 * Shows a page grid for an audio recording. showProgress copies the page list and binds it to the
 * grid through a PageGridAdapter, together with the recording entry and the reader. It then wires
 * the cancel button to hide the view and makes the view visible. refresh asks the adapter to
 * redraw and works only after showProgress has set the grid's adapter.
 */
package com.bn.nook.reader.epub3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.renravia.AudioRecordCatalog.RecordingEntry;
import app.reader.PageItem;
import app.reader.listener.ReaderHost;
import app.reader2.PageGridAdapter;
import app.reader2.ReaderIds;
import app.toc.PageSource;
import epub.ReaderController;

public class RecordProgressView extends LinearLayout {

    private Context context;
    private GridView gridView;
    private ReaderController readerSession;

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Load Page list to Grid View.
     */
    public void showProgress(List<PageItem> pages, RecordingEntry audioEntry, final ReaderHost reader, ReaderController readerSession) {
        this.readerSession = readerSession;

        final List<PageItem> tempList = new ArrayList<PageItem>(pages);
        // The first page is inserted again at index 0, so it appears at both positions 0 and 1;
        // pages must be non-empty or get(0) throws.
        tempList.add(0, pages.get(0));

        gridView = (GridView) findViewById(ReaderIds.vtoc);
        gridView.setAdapter(new PageGridAdapter(context, tempList, audioEntry, reader, this, new PageSource() {
                    @Override
                    public boolean isRtl() {
                        return RecordProgressView.this.readerSession.hasNextPage();
                    }

                    @Override
                    public String getPageTitle(int position) {
                        // Titles are the grid position as text, e.g. position 5 yields "5".
                        return String.valueOf(position);
                    }
                }
        ));

        findViewById(ReaderIds.record_progress_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });

        setVisibility(VISIBLE);
    }

    public void refresh() {
        ((PageGridAdapter) gridView.getAdapter()).refresh();
    }
}
