/*
 * Keeps a list of DownloadItem with a title, subtitle and sort key, and walks it as a circular
 * cursor. selectItem picks the starting position by track index and track count and resets the
 * count of items handed out. Each next call then returns the item at the position, wrapping to the
 * front after the end, until every item has been returned once; after that it returns null.
 */
package app.collection;

import app.library.model.DownloadItem;

import java.util.ArrayList;

public class ItemCursor {


    
    
    public ArrayList<DownloadItem> getItems() {
        return items;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
    private String subtitle;
    private String title;
    private String sortKey;
    
    public String getSortKey() {
        return sortKey;
    }
    
    /**
     * next and selectItem both dereference this list, so setItems has to be called before either.
     */
    private ArrayList items;

    
    private int position;
    /**
     * Counts the items returned since the last selectItem; it stops next at one full lap.
     */
    private int consumed;

    public int getPosition() {
        return position;
    }
    
    
    /**
     * Example with three items after selectItem matched index 1: the calls return items 1 and 2,
     * then the position reaches 3, so item 0 is returned and the position becomes 1, then consumed
     * equals 3 and null follows.
     */
    public DownloadItem next()
    {
        if(position < this.items.size()) {
            if(consumed<(this.items.size())) {
                consumed++;
                return (DownloadItem) this.items.get(position++);
            }
            else
            {
            return null;
            }
        }
        else {
            if(consumed<(this.items.size())) {
                // After wrapping, item 0 is the one returned, so the next read continues from
                // index 1.
                position = 1;
                consumed++;
                return (DownloadItem) this.items.get(0);
            }
            else{
                return null;
            }

        }

    }

    
    
    public void setItems(ArrayList<DownloadItem> items) {
        this.items = items;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setSortKey(String key) {
        this.sortKey = key;
    }
        
    /**
     * Selects the first item whose track count and track index both match. If none matches,
     * position keeps its old value, but consumed is still reset, so a new full lap starts from
     * there.
     */
    public void selectItem(int index,int total)    {
        int itemIndex = 0;
        consumed = 0;
        for(DownloadItem current:(ArrayList<DownloadItem>)items) {

            if(current.getTrackCount()==total && current.getTrackIndex()==index) {
                position = itemIndex;
                break;
            }
            itemIndex++;
        }
        
    }

    
    
}
