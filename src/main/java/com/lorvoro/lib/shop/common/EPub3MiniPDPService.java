/*
 * Points the mini product panel at the EPUB3 reader. The activity comes from ReaderActivityHolder,
 * and the container cast assumes that the activity is an EPub3ReaderActivity.
 */
package com.lorvoro.lib.shop.common;

import android.app.Activity;
import android.widget.FrameLayout;

import com.bn.nook.reader.epub3.EPub3ReaderActivity;
import com.bn.nook.reader.lib.util.ReaderActivityHolder;

public class EPub3MiniPDPService extends MiniPDPService {
    @Override
    protected FrameLayout getReaderLayout() {
        return ((EPub3ReaderActivity) getReaderActivity()).getMiniPdpView();
    }

    @Override
    protected Activity getReaderActivity() {
        return ReaderActivityHolder.getReaderActivity();
    }
}
