package app.highlights;

import app.resources4.StringResources;

/**
 * The actions of a highlight's menu, as {text, action id} pairs: 1 removes, 2 edits the note, 3
 * clears the note, 4 adds a note, 5 opens the book at the highlight.
 */
final class PopupActions {
    /** For a highlight that has a note. */
    static final int[][] ITEM_ACTIONS_EDIT = {
            {StringResources.hl_menu_item_delete_highlight_and_note, 1},
            {StringResources.hl_menu_item_edit_note, 2},
            {StringResources.hl_menu_item_delete_note, 3},
            {StringResources.hl_menu_item_go_to_book, 5},
    };

    /** For a highlight without a note. */
    static final int[][] ITEM_ACTIONS_ADD = {
            {StringResources.hl_menu_item_delete_highlight, 1},
            {StringResources.hl_menu_item_add_note, 4},
            {StringResources.hl_menu_item_go_to_book, 5},
    };

    private PopupActions() {
    }
}
