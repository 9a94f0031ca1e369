package com.bn.nook.util;

import android.content.Context;

/**
 * The reader's hold on the PDF thumbnail service: the pages of the open PDF get their thumbnails,
 * and closing the reader stops the work.
 */
public final class ThumbnailServiceUtils {

    private ThumbnailServiceUtils() {
    }

    /** The service renders whole pages, whatever the reader's display setting. */
    public static void start(Context context, String bookPath, String ean, int preferredSetting) {
        BookDirectories.addPdf(context, ean, bookPath);
    }

    public static void cancel(Context context) {
        BookDirectories.cancelPdfThumbnails(context);
    }
}
