/*
 * Puts TocRecyclerAdapter into a horizontal RecyclerView inside a bare activity, with a
 * TocListener that answers in place of the reader's footer. The test then reads captions from
 * bound holders, clicks a thumbnail and asks for the view types that place pages in a spread. The
 * listener records clicks in clicked and answers isRtl from the rtl field.
 */
package app.toc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.reader.PageItem;
import app.resources2.StringIds;
import reader.content.SimplePageInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reader's strip of page thumbnails: captions, spread sides and a tap that goes to a page. */
@RunWith(RobolectricTestRunner.class)
public class TocRecyclerAdapterTest {

    /**
     * Positions given to onPageClick, in the order they came.
     */
    private final List<Integer> clicked = new ArrayList<>();
    /**
     * Read by isRtl on every call, so the test can switch the direction after the adapter exists.
     */
    private boolean rtl;

    /** As the reader's footer answers the strip. */
    private final TocRecyclerAdapter.TocListener footer = new TocRecyclerAdapter.TocListener() {
        public void onPageClick(int position) { clicked.add(position); }
        public String getPageTitle(int position) { return "p" + position; }
        public boolean isRtl() { return rtl; }
        public boolean isSpreadEnabled() { return true; }
        public void setThumbWidth(int width) { }
    };

    /**
     * Polls for up to 30 seconds, idling the main looper every 10 ms, until the holder at position
     * shows a non-empty caption, then returns its text and content description joined by a bar.
     * Sleeping between idles gives work that posts to the main looper later a chance to arrive; if
     * time runs out with no caption, the final line throws.
     */
    private static String caption(RecyclerView strip, int position) throws InterruptedException {
        TextView caption = null;
        for (long end = System.currentTimeMillis() + 30000; (caption == null || caption.getText().length() == 0) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            caption = ((TocRecyclerAdapter.ThumbnailViewHolder) strip.findViewHolderForAdapterPosition(position)).caption;
        }
        return caption.getText() + "|" + caption.getContentDescription();
    }

    @Test
    public void theCoverAndPagesAreCaptionedAndATappedThumbnailOpensItsPage() throws Exception {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        List<PageItem> pages = List.of(new SimplePageInfo("/none/0.png"), new SimplePageInfo("/none/1.png"),
                new SimplePageInfo("/none/2.png"));
        RecyclerView strip = new RecyclerView(reader);
        strip.setLayoutManager(new LinearLayoutManager(reader, LinearLayoutManager.HORIZONTAL, false));
        TocRecyclerAdapter adapter = new TocRecyclerAdapter(reader, pages, footer);
        strip.setAdapter(adapter);
        reader.setContentView(strip);
        // Idling lets the strip lay out and bind its first holders, so
        // findViewHolderForAdapterPosition can find them.
        shadowOf(Looper.getMainLooper()).idle();

        String pagePrefix = reader.getString(StringIds.page_num_prefix);
        // Position 0 shows the cover string as both text and description; other positions show the
        // listener's title, and their description puts the page-number prefix in front of it, so
        // position 2 gives p2 and the prefix followed by p2.
        assertEquals(reader.getString(StringIds.cover) + "|" + reader.getString(StringIds.cover), caption(strip, 0));
        assertEquals("p2|" + pagePrefix + "p2", caption(strip, 2));

        // The click on the holder's item view reaches onPageClick with that holder's adapter
        // position.
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(List.of(2), clicked);

        // In a spread the cover stands on the right and the next page on the left; right to left, the reverse.
        assertEquals(List.of(1, 2), List.of(adapter.getItemViewType(0), adapter.getItemViewType(1)));
        // Only the listener's answer changes; getItemViewType reads isRtl again on each call, so
        // types 1 and 2 swap for the first two positions.
        rtl = true;
        assertEquals(List.of(2, 1), List.of(adapter.getItemViewType(0), adapter.getItemViewType(1)));
    }
}
