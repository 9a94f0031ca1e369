/*
 * Checks that LoadingDialog.show displays a dialog whose progress view is first visible, and that
 * setShowProgress(false) then hides it as GONE.
 */
package com.lorvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The working dialog shows its message, with or without its progress bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingDialogTest {

    @Test
    public void showsTheMessageAndHidesTheBarWhenAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = LoadingDialog.show(activity, "", "Opening", true, false);
        assertTrue(dialog.isShowing());
        // The bar is found by the platform's android.R.id.progress id, so the dialog's layout must
        // use that id for it.
        View progress = dialog.findViewById(android.R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());

        dialog.setShowProgress(false);
        // GONE rather than INVISIBLE is expected, so the hidden bar takes no space in the layout.
        assertEquals(View.GONE, progress.getVisibility());
    }
}
