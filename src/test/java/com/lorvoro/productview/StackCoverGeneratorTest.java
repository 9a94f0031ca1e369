/*
 * Creates a stack-cover task for two cover paths, registers two listeners under the stack's cache
 * file name and removes one of them. It then completes the task directly with a bitmap. Only the
 * listener still registered receives that bitmap, and no task is found under the name afterwards.
 */
package com.lorvoro.productview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StackCoverGeneratorTest {

    @Test
    public void theStackCoverReachesOnlyTheViewsStillWaitingForIt() {
        StackCoverGenerator.StackInfo stack = new StackCoverGenerator.StackInfo("shelf-7",
                Arrays.asList("/covers/a_1.jpg", "/covers/b_1.jpg"));
        // The task is found by stack.cacheFileName, the same key the callbacks and getTask use
        // below.
        StackCoverGenerator.createTask(RuntimeEnvironment.getApplication(), stack,
                StackCoverGenerator.CoverStyle.ROTATE);
        List<Bitmap> shown = new ArrayList<>();
        List<Bitmap> recycled = new ArrayList<>();
        StackCoverGenerator.CoverListener waiting = shown::add;
        StackCoverGenerator.CoverListener reset = recycled::add;
        StackCoverGenerator.addCallback(stack.cacheFileName, waiting);
        StackCoverGenerator.addCallback(stack.cacheFileName, reset);

        // A view that is reset (reused for another item) stops waiting for the stack.
        StackCoverGenerator.removeCallback(stack.cacheFileName, reset);
        Bitmap cover = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        // Calling onPostExecute directly with a 20 by 30 bitmap lets the test supply the result
        // instead of running the task.
        StackCoverGenerator.getTask(stack.cacheFileName).onPostExecute(cover);

        assertEquals(Collections.singletonList(cover), shown);
        assertTrue(recycled.isEmpty());
        assertFalse(StackCoverGenerator.hasTask(stack.cacheFileName));
    }
}
