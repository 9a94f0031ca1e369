/*
 * Checks how EllipsizeTextView cuts its text to one 200-pixel line with a custom ellipsis. A
 * helper builds the view in a fresh activity, then sets one line, the ellipsis and the text. It
 * measures the view at exactly 200 pixels wide with unbounded height, and only then reads back the
 * text the view shows. Native graphics mode gives real text measurement.
 */
package com.bn.nook.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A title too long for its lines is cut and ends in the given ellipsis; a short one stays whole. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EllipsizeTextViewTest {

    private static EllipsizeTextView measured(String text, CharSequence ellipsis, int index) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EllipsizeTextView view = new EllipsizeTextView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setMaxLines(1);
        view.setEllipsisText(ellipsis, index);
        view.setText(text);
        // The text is read back only after this call, so measuring is what applies the cut in
        // these checks.
        view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view;
    }

    @Test
    public void cutsALongTextBeforeTheEllipsisAndKeepsTheTail() {
        // 400 copies of "word " make 2000 characters before "END", far more than one 200-pixel
        // line holds.
        String text = "word ".repeat(400) + "END";
        String shown = measured(text, "... (12)", 0).getText().toString();
        assertTrue(shown, shown.endsWith("... (12)"));
        assertTrue(shown.length() < text.length());

        // With index 3 the last three characters, "END", are kept after the ellipsis, as the
        // expected "...END" shows; index 0 above keeps no tail.
        shown = measured(text, "...", 3).getText().toString();
        assertTrue(shown, shown.endsWith("...END"));
    }

    @Test
    public void leavesAShortTextWhole() {
        // A text that fits is returned unchanged, with no ellipsis appended.
        assertEquals("Title", measured("Title", "... (12)", 0).getText().toString());
    }
}
