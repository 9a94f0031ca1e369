/*
 * Two fixed menu tables for a highlight item, each row pairing a string resource with an integer
 * action code; the tables differ only in their first row, edit-note with 4 versus add-note with 2.
 */
package app.highlights;

import app.resources4.StringResources;

/**
   Define strings and action IDs for the Highlights' item Menu
 */

public abstract class HighlightMenuIds {

  public static final int[][] ITEM_ACTIONS_EDIT = {
      { StringResources.hl_menu_item_edit_note,               4},        
      { StringResources.hl_menu_item_delete_highlight_and_note, 1 }, 
      { StringResources.hl_menu_item_go_to_book,                5}
  };

  public static final int[][] ITEM_ACTIONS_ADD = {
      { StringResources.hl_menu_item_add_note,                  2},        
      { StringResources.hl_menu_item_delete_highlight_and_note, 1},        
      { StringResources.hl_menu_item_go_to_book,                5}
  };

}
