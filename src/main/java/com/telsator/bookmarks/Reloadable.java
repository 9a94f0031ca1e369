/*
 * Gets reload() from NotifyListenersTask after each bookmark add or delete.
 */
package com.telsator.bookmarks;

public interface Reloadable 
{
    void reload();
}
