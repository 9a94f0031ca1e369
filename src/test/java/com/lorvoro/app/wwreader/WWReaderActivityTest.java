/*
 * Writes page-flip magazine issues under the app's files folder, each as PNG page images plus a
 * magazine.xml. It hands them to ReaderUtils.launchReader2 as a one-row MatrixCursor library row,
 * then builds WWReaderActivity from the intent that the launch started. The test then waits until
 * the page holder has one child per page. openPageWith does this for a single page whose objects
 * element holds caller-given XML. The two object tests pass if that page appears, and the last
 * test taps the page viewer's action three times and checks that the viewer ends up shown.
 */
package com.lorvoro.app.wwreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bn.nook.model.product.ProductCursor;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.ReaderUtils;
import com.lorvoro.lib.shop.ShopAccount;
import com.telsator.digimagsolution.R;
import com.telsator.toolbar.ToolbarAction;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A magazine issue of the page-flip kind (a folder with its magazine.xml) opened from the library shows its pages. */
@RunWith(RobolectricTestRunner.class)
public class WWReaderActivityTest {

    @Test
    public void anIssueFromTheLibraryShowsItsPages() throws Exception {
        // The folder is named by the issue's ean, and its path goes into the row's _data column.
        File issue = new File(RuntimeEnvironment.getApplication().getFilesDir(), "9780000000307");
        issue.mkdirs();
        StringBuilder items = new StringBuilder();
        // Pages 1 and 2: each gets a blank 300 by 400 image, p1.png or p2.png, used as both thumb
        // and preview, and an item whose declared width and height match the image.
        for (int page = 1; page <= 2; page++) {
            ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", new File(issue, "p" + page + ".png"));
            // Pages held upright only.
            items.append("<item id=\"").append(page).append("\"><title>Story ").append(page).append("</title><pages><page>")
                    .append("<verticalpage id=\"p").append(page).append("\"><width>300</width><height>400</height><pthumb>p")
                    .append(page).append(".png</pthumb><ppreview>p").append(page).append(".png</ppreview><objects/>")
                    .append("</verticalpage></page></pages></item>");
        }
        // Written after the loop, so the items of both pages sit inside one items element.
        Files.writeString(new File(issue, "magazine.xml").toPath(),
                "<issue domversion=\"1.0\" id=\"307\"><items>" + items + "</items></issue>");
        // The columns that the product cursor reads; the row's values match them by position.
        String[] columns = {"ean", "title", "_data", "locker_status", "fileVersion", "isSample", "product_type",
                "format_code", "cover_image", "isCCAvailable"};
        MatrixCursor row = new MatrixCursor(columns);
        // For example _data is the issue folder and format_code is MG; cover_image is null.
        row.addRow(new Object[] {"9780000000307", "Weekly", issue.getPath(), 1, 1, 0, 2, "MG", null, 0});
        // Row 0 of the cursor becomes the product that is launched.
        ReaderUtils.launchReader2(RuntimeEnvironment.getApplication(), ProductUtils.getCachedParcelableProduct(new ProductCursor(row, columns), 0));
        // One second of main-looper time lets the launch's posted work run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Read from the application, the context that launchReader2 was given.
        Intent launch = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WWReaderActivity.class.getName(), launch.getComponent().getClassName());

        WWReaderActivity reader = Robolectric.buildActivity(WWReaderActivity.class, launch).setup().get();
        // The issue's two pages, each in its scrolling page frame, where an issue without pages of the
        // orientation shows the empty placeholder page (made on the holder's loader thread, added on the main one).
        ViewGroup pages = reader.findViewById(R.id.pageHolder);
        // Polled because pages are made on the loader thread and added on the main one; two
        // children means one per page.
        ShopAccount.await(() -> pages.getChildCount() == 2);
        for (int i = 0; i < pages.getChildCount(); i++) {
            // Each page sits in its own frame, which is a RelativeLayout.
            assertTrue(pages.getChildAt(i) instanceof RelativeLayout);
        }
    }

    /** Opens a one-page issue whose page holds the given objects, as the library does, and waits for its page. */
    private static WWReaderActivity openPageWith(String ean, String objects) throws Exception {
        File issue = new File(RuntimeEnvironment.getApplication().getFilesDir(), ean);
        issue.mkdirs();
        // A single page image; unlike the two-page issue, this item also has a category.
        ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", new File(issue, "p1.png"));
        // The objects string is inserted verbatim between the objects tags of the only page.
        Files.writeString(new File(issue, "magazine.xml").toPath(), "<issue domversion=\"1.0\" id=\"1\"><items><item id=\"1\">"
                + "<category>News</category><title>Story</title><pages><page><verticalpage id=\"p1\"><width>300</width><height>400</height><pthumb>p1.png"
                + "</pthumb><ppreview>p1.png</ppreview><objects>" + objects + "</objects></verticalpage></page></pages></item></items></issue>");
        String[] columns = {"ean", "title", "_data", "locker_status", "fileVersion", "isSample", "product_type",
                "format_code", "cover_image", "isCCAvailable"};
        MatrixCursor row = new MatrixCursor(columns);
        row.addRow(new Object[] {ean, "Weekly", issue.getPath(), 1, 1, 0, 2, "MG", null, 0});
        ReaderUtils.launchReader2(RuntimeEnvironment.getApplication(), ProductUtils.getCachedParcelableProduct(new ProductCursor(row, columns), 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent launch = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WWReaderActivity reader = Robolectric.buildActivity(WWReaderActivity.class, launch).setup().get();
        ViewGroup pages = reader.findViewById(R.id.pageHolder);
        // One child, since this issue has one page.
        ShopAccount.await(() -> pages.getChildCount() == 1);
        return reader;
    }

    @Test
    public void anObjectOfAKindTheReaderDoesNotKnowIsLeftOut() throws Exception {
        // A note-type object; the test passes if the page is still built.
        openPageWith("9780000000314", "<object><id>n1</id><type>note</type><x>0</x><y>0</y><width>10</width><height>10</height>"
                + "<note>Hi</note></object>");
    }

    @Test
    public void aScrollAreaTakesDecimalContentCoordinates() throws Exception {
        // The content coordinates are written as decimals such as 300.0; the page must still load.
        openPageWith("9780000000321", "<object><id>s1</id><type>scrollarea</type><x>0</x><y>0</y><width>100</width><height>100</height>"
                + "<scrollarea><url>p1.png</url><contentcoordinates><x>0.0</x><y>0.0</y><width>300.0</width><height>400.0</height>"
                + "</contentcoordinates></scrollarea></object>");
    }

    @Test
    public void thePageViewerOpensAgainWhenReopenedWhileItsAnimationRuns() throws Exception {
        // A page with no objects, so only the viewer action is under test.
        WWReaderActivity reader = openPageWith("9780000000338", "");
        // The page viewer's menu action opens it, closes it while its opening animation still runs,
        // then opens it again.
        for (int tap = 0; tap < 3; tap++) {
            // The menu item id is the FLIPVIEW ordinal; the three taps come back to back with no
            // looper idling, so the second one lands during the opening animation.
            Shadows.shadowOf(reader).clickMenuItem(ToolbarAction.FLIPVIEW.ordinal());
        }
        // The gallery's parent is the container whose visibility shows whether the viewer is open.
        View pageViewer = (View) reader.findViewById(R.id.flipViewerImgGallery).getParent();
        // Open, close, open: the last tap must leave it visible.
        assertEquals(View.VISIBLE, pageViewer.getVisibility());
    }
}
