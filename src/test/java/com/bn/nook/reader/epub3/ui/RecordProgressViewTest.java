package com.bn.nook.reader.epub3.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.adept.epub.TextDirection;
import app.reader.PageItem;
import app.reader.ReadingProgress;
import app.reader2.ReaderIds;
import app.renravia.AudioRecordCatalog.RecordingEntry;
import epub.ReaderController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The EPUB 3 reader's grid of the pages recorded for read-aloud. */
@RunWith(RobolectricTestRunner.class)
public class RecordProgressViewTest {

    @Test
    public void theGridOfALeftToRightBookRunsLeftToRightOnAPageWithANextPage() {
        ReadingProgress book = ReadingProgress.getInstance();
        boolean rtl = book.isRightToLeft();
        book.setPageDirection(TextDirection.leftToRight);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RecordProgressView view = new RecordProgressView(activity, null);
            GridView grid = new GridView(activity);
            grid.setId(ReaderIds.vtoc);
            view.addView(grid);
            View cancel = new View(activity);
            cancel.setId(ReaderIds.record_progress_cancel);
            view.addView(cancel);
            // The reader stands on a page that has a next page.
            ReaderController reader = (ReaderController) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{ReaderController.class}, (proxy, method, args) -> method.getName().equals("hasNextPage") ? true : null);

            view.showProgress(List.of(new PageItem() {}, new PageItem() {}),
                    new RecordingEntry("1", new ArrayList<>(), "Tale", -1, ""), null, reader);

            assertEquals(0f, grid.getAdapter().getView(0, null, grid).getRotationY(), 0f);
        } finally {
            book.setPageDirection(rtl ? TextDirection.rightToLeft : TextDirection.leftToRight);
        }
    }
}
