package com.draverel.util;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import app.support.BitmapRef;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page loader renders a page while it holds the page bitmap's lock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdobeReaderEngineRenderTest {

    @Test
    public void aRenderUnderTheBitmapsLockReturnsAndGivesItsReferenceBack() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        BitmapRef ref = BitmapRef.create(bitmap, "page");
        AtomicBoolean rendered = new AtomicBoolean();
        Thread loader = new Thread(() -> {
            synchronized (ref.getLock()) {
                AdobeReaderEngine.getInstance().renderToBitmap(ref);
                AdobeReaderEngine.getInstance().renderScaledRegion(0, 0, 8, 8, ref);
            }
            rendered.set(true);
        });
        loader.start();
        loader.join(5000);
        assertTrue(rendered.get());

        ref.release("page");
        assertTrue(bitmap.isRecycled());
    }
}
