/*
 * Checks which items the PopOver menu lists for each menu type by reading its list view's adapter
 * after the type is set. An editable annotation lists two items with ids 1 then 2; a non-editable
 * annotation and a bookmark list only the item with id 2.
 */
package com.bn.nook.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import reader.theme.DebugFlags;

/** The contents panel's item menu: an editable annotation opens its note (id 1) or jumps (id 2). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopOverMenuTest {

    private static ListAdapter menu(int type) {
        PopOver popOver = PopOver.create(RuntimeEnvironment.getApplication(), PopOver.PopOverStyle.MAIN);
        // The list view is created before setMenuType, and the same adapter is read afterwards, so
        // that adapter must reflect a type set after the list was made.
        ListView list = popOver.createListView(null);
        popOver.setMenuType(type);
        return list.getAdapter();
    }

    @Test
    public void onlyAnEditableAnnotationOffersItsNote() {
        ListAdapter annotation = menu(DebugFlags.ANNOTATION);
        assertEquals(2, annotation.getCount());
        assertEquals(1, annotation.getItemId(0));
        assertEquals(2, annotation.getItemId(1));

        for (int type : new int[] {DebugFlags.ANNOTATION_NO_EDIT, DebugFlags.BOOKMARK}) {
            ListAdapter jumpOnly = menu(type);
            assertEquals(1, jumpOnly.getCount());
            assertEquals(2, jumpOnly.getItemId(0));
        }
    }
}
