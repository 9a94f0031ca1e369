package com.lorvoro.lib.library;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import library.adapter.LibraryProductAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest {

    @Test
    public void theLibraryScreenStartsWithItsTitlesList() {
        MainActivity library = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The library's pages are set up on the main thread once its lists are loaded in the background.
        for (long end = System.currentTimeMillis() + 30000; !hasTitlesList(library.getWindow().getDecorView()) && System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue(hasTitlesList(library.getWindow().getDecorView()));
    }

    private static boolean hasTitlesList(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof LibraryProductAdapter) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasTitlesList(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }
}
