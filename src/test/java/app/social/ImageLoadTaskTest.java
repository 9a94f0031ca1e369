/*
 * Checks that ImageLoadTask puts the picture found at a URL into an ImageView, and leaves the view
 * as it was when nothing can be read there. Each test writes a file into a temporary folder, or
 * leaves it missing, runs the task through load, then reads the view's drawable.
 */
package app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoadTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());

    /**
     * Blocks on the task's future until its background work ends, then drains the main looper so
     * any work the task posted there runs before the test looks at the view.
     */
    private void load(String url) throws Exception {
        new ImageLoadTask(view).execute(url).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsThePictureTheUrlNames() throws Exception {
        File png = folder.newFile("avatar.png");
        // A 6 by 4 picture, so the width and height checked below can only come from the decoded
        // file.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);

        load(png.toURI().toURL().toString());

        BitmapDrawable shown = (BitmapDrawable) view.getDrawable();
        assertEquals(6, shown.getBitmap().getWidth());
        assertEquals(4, shown.getBitmap().getHeight());
    }

    @Test
    public void aPictureThatCannotBeReadLeavesTheViewAsItWas() throws Exception {
        // The file is never created, so the URL names nothing readable; the view began with no
        // drawable and must still have none.
        load(new File(folder.getRoot(), "missing.png").toURI().toURL().toString());

        assertNull(view.getDrawable());
    }
}
