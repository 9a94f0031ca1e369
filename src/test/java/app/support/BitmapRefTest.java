/*
 * Checks that BitmapRef keeps its bitmap alive while holds remain and recycles it on the release
 * that leaves none, after which the reference hands out nothing.
 */
package app.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapRefTest {

    @Test
    public void theLastReleaseRecyclesTheBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        BitmapRef ref = BitmapRef.create(bitmap, "test");

        // The two releases that follow still leave the bitmap alive, so getBitmap counts as a hold
        // of its own next to the one from create.
        assertSame(bitmap, ref.getBitmap("reader"));
        ref.retain("tile");
        ref.release("reader");
        ref.release("tile");
        assertFalse(bitmap.isRecycled());

        // Only this third release recycles the bitmap.
        ref.release("creator");
        assertTrue(bitmap.isRecycled());
        // Once recycled, getBitmap answers null, and one more release is accepted without
        // throwing.
        assertNull(ref.getBitmap("late"));
        ref.release("late");
    }
}
