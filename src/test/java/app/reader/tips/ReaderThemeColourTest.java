/*
 * Exercises the reader's custom themes and the theme editor dialog. The first test writes a
 * minimal EPUB into a temporary folder, opens it in ReaderActivity as the library would, and waits
 * until the reader handles gestures. It then goes from the brightness menu through the palette
 * fragment and the theme editor fragment to a saved theme, and checks that theme's background
 * colour. The other tests check the editor's preview text size in pixels, that a theme survives
 * parcelling of the editor's arguments, and the name given to the next custom theme. Fragments
 * appear asynchronously, so steps wait with waitUntil.
 */
package app.reader.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.reader.ThemeInfo;
import app.resources2.ColorRes;
import app.resources2.DimenIds;
import app.resources2.ViewIds;
import app.resources3.ResourceIds;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import reader.theme.ReaderThemeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The reader's brightness and theme panel: a colour picked from the palette, edited and saved, is a new theme. */
@RunWith(RobolectricTestRunner.class)
public class ReaderThemeColourTest {
    /**
     * Gives each test a fresh folder for the book file, removed when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Checks the condition, then sleeps 20 ms and drains the main looper, for at most 30 s; the
     * final assertion fails the test on timeout.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aColourPickedFromThePaletteIsSavedAsATheme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the device as provisioned before the reader activity starts.
        NookSystemUtils.setDeviceProvisioned(app, true);
        File file = new File(folder.getRoot(), "tale.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The smallest book the reader is given: the mimetype entry, a container pointing to
            // content.opf, a package whose spine holds one chapter, and that chapter's XHTML.
            String[][] entries = {{"mimetype", "application/epub+zip"},
                    {"META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                            + "<rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>"},
                    {"content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\"><manifest><item id=\"c1\" href=\"one.xhtml\"/>"
                            + "</manifest><spine><itemref idref=\"c1\"/></spine></package>"},
                    {"one.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Text.</p></body></html>"}};
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // Product details for the file, passed as marshalled bytes in the intent below, with the
        // file's real path and size.
        ParcelableProduct product = new ParcelableProduct.ProductBuilder().setEan("9780000000017")
                .setLocalFilePathRaw(file.getPath()).setCoverImageUri(null).setThumbImageUri(null)
                .setProductType(1500).setFormatCode("RU").setAuthor("An Author").setPublisher("A Publisher")
                .setIsSample(false).setTitle("Tale").setFileSize(file.length()).setPublicationDate(0L)
                .setIsSideloaded(true).setLockerStatus(0).setDateLastAccessed(0L).setMarkAsRead(false).build();
        // As ReaderUtils.doLaunchReader opens a book from the library.
        Intent open = new Intent(Intent.ACTION_VIEW).setClassName(app, ReaderActivity.class.getName())
                .setDataAndType(ReaderUtils.toFileUri(file.getPath(), "application/epub"), "application/epub")
                .putExtra("product_details_ean", product.getEan())
                .putExtra("marshalledParcelableProduct", product.toBytes())
                .putExtra("launch_from_library", true);
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, open).setup();
        ReaderActivity reader = controller.get();
        // The reader loads the book asynchronously, so the menu is clicked only once it reports
        // that it handles gestures.
        waitUntil(reader::isHandleUserGestures);

        // The brightness item shows the themes; the first, "+", adds one from the colour palette.
        assertTrue(shadowOf(reader).clickMenuItem(ResourceIds.action_adjust_brightness));
        Dialog brightness = ShadowDialog.getLatestDialog();
        ViewGroup themes = brightness.findViewById(ViewIds.theme_content);
        // Child 0 of the theme row is the "+" item.
        themes.getChildAt(0).performClick();
        waitUntil(() -> reader.getSupportFragmentManager().findFragmentByTag("color_palette") != null);
        RecyclerView colours = reader.getSupportFragmentManager().findFragmentByTag("color_palette").getView()
                .findViewById(ViewIds.color_items_recyclerview);
        // The list has no window to lay it out in the test, so measuring and laying it out here
        // makes it bind its child views; without this, getChildAt would find no rows.
        colours.measure(0, 0);
        colours.layout(0, 0, 1000, 1000);
        // Clicks the fourth palette entry; the expected colour is the pink resource read on the
        // next line.
        colours.getChildAt(3).findViewById(ViewIds.color_item).performClick();
        int pink = reader.getColor(ColorRes.custom_theme_color_pink);

        // The picked colour opens the theme editor as the new theme's background; saved, it is a theme.
        waitUntil(() -> reader.getSupportFragmentManager().findFragmentByTag("theme_editor") != null);
        View editor = reader.getSupportFragmentManager().findFragmentByTag("theme_editor").getView();
        RecyclerView rows = editor.findViewById(ViewIds.theme_editor);
        rows.measure(0, 0);
        // A 2000 px height leaves room for all six rows to be bound.
        rows.layout(0, 0, 1000, 2000);
        assertEquals(6, rows.getChildCount()); // background, font, link and three highlights
        editor.findViewById(ViewIds.save_button).performClick();
        // The saved theme is expected at index 1 of the shared theme list.
        ThemeInfo added = (ThemeInfo) ReaderThemeUtils.getThemeListValue().get(1);
        assertEquals(pink, added.getBackgroundColor());
        // Runs the reader through pause, stop and destroy so its lifecycle ends within the test.
        controller.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theEditorsPreviewTextTakesItsDimensionsPixelSize() {
        // The xhdpi qualifier gives a density scale of 2; the dialog is hosted by a bare
        // FragmentActivity.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ThemeEditorDialog editor = ThemeEditorDialog.newInstance(new ThemeInfo(), 1);
        // showNow commits the fragment at once, so its view exists on the next line.
        editor.showNow(activity.getSupportFragmentManager(), "theme_editor");
        TextView preview = editor.getView().findViewById(ViewIds.result_text);
        // 14sp at twice the base density is 28 pixels (it was taken as 28sp, 56 pixels).
        assertEquals(activity.getResources().getDimensionPixelSize(DimenIds.custom_theme_result_theme_text_size),
                preview.getTextSize(), 0f);
    }

    @Test
    public void aThemeInTheEditorsArgumentsIsReadBackAfterParcelling() {
        ThemeInfo theme = new ThemeInfo();
        theme.setName("Dusk");
        theme.setBackgroundColor(0xFF203040);
        // As a recreated screen gets the editor's arguments back from its saved state.
        Bundle arguments = ThemeEditorDialog.newInstance(theme, 1).getArguments();
        Parcel parcel = Parcel.obtain();
        // Writes the bundle, rewinds to position 0 and reads it back; readBundle is given
        // ThemeInfo's class loader so that the parcelable can be recreated.
        arguments.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(ThemeInfo.class.getClassLoader());
        parcel.recycle();

        ThemeInfo back = restored.getParcelable("theme_info");
        assertEquals("Dusk", back.getName());
        assertEquals(0xFF203040, back.getBackgroundColor());
    }

    @Test
    public void theNextCustomThemeNameIsNotOneAlreadySaved() {
        // Saves ten themes, named "Custom 1" to "Custom 10".
        for (int i = 1; i <= 10; i++) {
            ThemeInfo theme = new ThemeInfo();
            theme.setName("Custom " + i);
            ReaderThemeUtils.saveCustomTheme(theme);
        }
        // As the theme list is built at start: the saved themes come back sorted by name, so
        // "Custom 9" is the newest.
        List<ThemeInfo> saved = ReaderThemeUtils.loadCustomThemes();
        for (ThemeInfo theme : saved) {
            ReaderThemeUtils.addTheme(theme);
        }
        try {
            // Name sorting puts "Custom 9" last, yet the expected name is "Custom 11", one past
            // the highest number saved.
            assertEquals("Custom 11", ReaderThemeUtils.getNextCustomThemeName());
        } finally {
            // Removes the added themes even when the assertion fails, since the theme list is
            // shared with later tests.
            for (ThemeInfo theme : saved) {
                ReaderThemeUtils.removeTheme(theme);
            }
        }
    }
}
