/*
 * Opens the note editor for a highlight the way the reader does, starts the screen from the intent
 * that call produced, types a note and saves it from the menu. The saved row is then read back
 * through the annotations provider by the book's EAN, so the EAN given to the editor must match
 * the query filter.
 */
package com.bn.nook.reader.ui.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import app.resources3.ResourceIds;
import com.bn.nook.reader.util.ReaderHelper;
import nook.data.AnnotationsContract;
import reader.annotation.Annotation2;
import reader.theme.DebugFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The note screen the reader opens for a highlight: its menu saves the note typed. */
@RunWith(RobolectricTestRunner.class)
public class AddEditNoteActivityTest {

    /**
     * Used both when opening the editor and as the query filter.
     */
    private static final String EAN = "9780000000017";

    @Test
    public void aNoteTypedForAHighlightIsSavedFromTheMenu() {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        Annotation2 highlight = new Annotation2("pos-4", "pos-4-end", null, "the marked words", "2", 1000L, 2000L,
                false, true, "0xFFDD90", 0, 0L, "model", 0L);
        // As the reader's highlight menu opens the note editor.
        ReaderHelper.openNoteEditor(reader, EAN, DebugFlags.BookType.SIDELOADED_BOOK.ordinal(), highlight);
        // Taken from the activity's shadow, as the helper only starts the screen.
        Intent opened = shadowOf(reader).getNextStartedActivity();
        AddEditNoteActivity screen = Robolectric.buildActivity(AddEditNoteActivity.class, opened).setup().get();

        // Its menu was prepared as the screen came up; the note typed is saved from it.
        ((EditText) screen.findViewById(ResourceIds.add_note_edit_text)).setText("my note");
        assertTrue(shadowOf(screen).clickMenuItem(ResourceIds.action_save_note));

        // Saving the note finishes the screen.
        assertTrue(screen.isFinishing());
        try (Cursor c = screen.getContentResolver().query(AnnotationsContract.CLIENT_URI, null, "ean=?", new String[]{EAN}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("my note", c.getString(c.getColumnIndexOrThrow("note")));
            // The highlight's text is stored in the same row as the note.
            assertEquals("the marked words", c.getString(c.getColumnIndexOrThrow("highlighttext")));
        }
    }
}
