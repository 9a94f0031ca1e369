/*
 * Tracks which download ids a listener cares about and receives download callbacks. Only
 * onStateUpdate must be implemented; the other three callbacks default to doing nothing.
 * isIncluded is true for any id once selectAll has run, until setIds or reset clears the flag.
 */
package nook.data;

import android.text.TextUtils;

import app.library.model.DownloadItem;

import java.util.HashSet;
import java.util.Set;

public abstract class SelectionListener {
    // When set, every id counts as included regardless of the set
    private boolean allSelected;
    private final Set ids = new HashSet();

    public final void reset() {
        this.ids.clear();
        this.allSelected = false;
    }

    /**
     * Returns the live set, not a copy, so changes made through it change isIncluded.
     */
    public final Set<String> getIds() {
        return this.ids;
    }

    public final boolean isIncluded(String id) {
        return this.allSelected || this.ids.contains(id);
    }

    public void onItemEvent(String name, DownloadItem item, int index) {}

    public void onCountChanged(String name, int count) {}

    public void onStateEvent(String name, DownloadState state) {}

    public abstract void onStateUpdate(String name, DownloadState state);

    public final void setIds(String... ids) {
        this.ids.clear();
        allSelected = false;
        if (ids != null) {
            for (String id : ids) {
                // Null and empty ids are skipped, so setIds("a", "", null) stores only "a".
                if (!TextUtils.isEmpty(id)) {
                    this.ids.add(id);
                }
            }
        }
    }

    public final void selectAll() {
        this.allSelected = true;
    }
}
