/*
 * Robolectric tests that open the library's main activity, wait for a list backed by
 * LibraryProductAdapter to be attached, and then check the first-run tutorial dialog: its image,
 * its button's label and that the button starts TutorialActivity. The opened helper polls the main
 * looper with real-time sleeps because the lists load in the background.
 */
package com.lorvoro.lib.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources4.ViewIds;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import library.adapter.LibraryProductAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest {

    @Test
    public void theLibraryScreenStartsWithItsTitlesList() {
        // Passes when opened finds the titles list within its 30 s limit, since opened asserts it.
        opened();
    }

    @Test
    public void theLibraryOpenedForTheFirstTimeOffersItsTutorialWhichItsButtonStarts() {
        opened();
        // The tutorial is taken to be the latest dialog once the list has loaded.
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        assertNotNull(((ImageView) tutorial.findViewById(ViewIds.tutorial_image)).getDrawable());
        TextView letsGo = tutorial.findViewById(ViewIds.let_go);
        assertEquals("Let's go", letsGo.getText().toString());
        letsGo.performClick();
        Intent started;
        // Started intents are drained in order until one names TutorialActivity; other activities
        // started along the way are skipped, and running out leaves started null so the assertion
        // fails.
        do {
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && !TutorialActivity.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
    }

    /** The library opened, once its pages are set up on the main thread as its lists are loaded in the background. */
    private static MainActivity opened() {
        MainActivity library = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The limit is 30 s of wall-clock time; each pass idles 200 ms of looper time and sleeps
        // 100 ms so background loads can post their results.
        for (long end = System.currentTimeMillis() + 30000; !hasTitlesList(library.getWindow().getDecorView()) && System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue(hasTitlesList(library.getWindow().getDecorView()));
        return library;
    }

    private static boolean hasTitlesList(View v) {
        // Depth-first search for any RecyclerView with that adapter, shown or not.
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
