/*
 * Supplies the mini product panel's host for the DRP reader. The activity comes from
 * ReaderActivityRef, and the container is that activity's mini-PDP container, or null when the
 * current activity is of another type.
 */
package com.lorvoro.lib.shop.common;

import android.app.Activity;
import android.widget.FrameLayout;

import com.bn.nook.drpreader.DRPReaderActivity;
import com.bn.nook.reader.lib.util.ReaderActivityRef;

public class DRPMiniPDPService extends MiniPDPService {
    @Override
    protected FrameLayout getReaderLayout() {
        if (getReaderActivity() instanceof DRPReaderActivity) {
            return ((DRPReaderActivity) getReaderActivity()).getMiniPdpContainer();
        } else {
            return null;
        }
    }

    @Override
    protected Activity getReaderActivity() {
        return ReaderActivityRef.getReaderActivity();
    }
}
