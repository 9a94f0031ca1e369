/*
 * Checks how a HotSpot derives its link and a numeric link type from whichever link is set on it,
 * a CFI link or a shop link, and how spots sort. Each helper builds a bare spot with only that one
 * link set. The assertions pin the exact type numbers the class assigns.
 */
package reader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The links of a magazine page's hot spots, as the page's hot spot controller opens them. */
@RunWith(RobolectricTestRunner.class)
public class HotSpotTest {

    private static HotSpot cfi(String link) {
        HotSpot spot = new HotSpot();
        spot.setCfiLink(link);
        return spot;
    }

    private static HotSpot shop(String link) {
        HotSpot spot = new HotSpot();
        spot.setShopLink(link);
        return spot;
    }

    @Test
    public void contentLinksResolveToTheirTargetAndProductPages() {
        HotSpot page = cfi("epubcfi(/6/4[p2;href=OPS/page2.xhtml])");
        // The target is the href value inside the bracketed step; the text before ;href= is
        // dropped.
        assertEquals("OPS/page2.xhtml", page.getLink());
        assertEquals(3, page.getLinkType());

        HotSpot product = cfi("epubcfi(/6/8[OPS/productdetail_9781_2.html])");
        // A bracket that holds a productdetail path gets type 7, and the whole bracket contents
        // become the link.
        assertEquals(7, product.getLinkType());
        assertEquals("OPS/productdetail_9781_2.html", product.getLink());

        HotSpot broken = cfi("epubcfi(/6/4)");
        // With no bracketed step there is nothing to resolve: type 4 and a null link.
        assertEquals(4, broken.getLinkType());
        assertNull(broken.getLink());
    }

    @Test
    public void shopLinksOpenTheProductByEanOrTheVideo() {
        HotSpot detail = shop("http://dshop.store.example/us/detail?EAN=9780000000017&src=mag");
        assertEquals(8, detail.getLinkType());
        // A detail URL gives type 8 and its EAN query value, with the src parameter dropped.
        assertEquals("9780000000017", detail.getLink());

        HotSpot video = shop("http://dshop.store.example/us/video?url=http://media.example/clip.mp4");
        assertEquals(9, video.getLinkType());
        // A video URL gives type 9 and the value of its url parameter, itself a full URL.
        assertEquals("http://media.example/clip.mp4", video.getLink());

        HotSpot web = shop("http://www.example.com/offer");
        // Any other URL is kept whole, with type 2.
        assertEquals(2, web.getLinkType());
        assertEquals("http://www.example.com/offer", web.getLink());
    }

    @Test
    public void spotsOrderLeftToRightByTheirCentre() {
        HotSpot right = new HotSpot();
        // Centre x is 350 for this spot and 100 for the other; sorting goes by that, so the lower
        // spot on the left still comes first.
        right.setBounds(new RectF(300, 0, 400, 50));
        HotSpot left = new HotSpot();
        left.setBounds(new RectF(0, 500, 200, 600));
        List<HotSpot> spots = new ArrayList<>(Arrays.asList(right, left));
        Collections.sort(spots);
        assertEquals(Arrays.asList(left, right), spots);
    }
}
