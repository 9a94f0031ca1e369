/*
 * Empties the activity's set of pending URLs, visiting pages outward from the reader's current
 * position. doWork first adds every page's image and thumb URL to the set. It then asks
 * searchFrom, again and again, for the nearest page in the current direction that still has
 * pending URLs. removeEntryAt strikes that page's URLs from the set. When the curl index changes,
 * the scan restarts next to it. Once both directions give nothing, the rest of the set is drained
 * one URL per pass. Messages are sent before and after the work.
 */
package drp.tasks;

import android.os.Message;

import com.bn.nook.drpcommon.DRPCommonActivity;

import java.util.HashSet;
import java.util.Iterator;

import reader.model.Page2;
import reader2.ContentReader;
import reader2.HttpResources;

public class QueueCleanupTask extends BackgroundTask {

    private DRPCommonActivity activity;
    /**
     * Same set object as activity.selectedIds: the additions doWork makes through the activity
     * show up here, and removals here shrink the activity's set.
     */
    private HashSet pending;
    private HttpResources store;
    private boolean finished = false;
    private boolean forward = true;


    public QueueCleanupTask(DRPCommonActivity activity, boolean forward) {
        this.activity = activity;
        this.pending =  activity.selectedIds;
        // The reader's source is cast, so construction throws ClassCastException if it is of
        // another type.
        this.store = (HttpResources) ContentReader.getInstance().getSource();
        this.forward = forward;
    }

    /**
     * Returns true if any of the page's URLs was still pending, which is how searchFrom decides
     * the page was handled. Image and article URLs go to the store and are each followed by a 100
     * ms sleep. Thumb URLs are only removed.
     */
    private boolean removeEntryAt(int index) throws InterruptedException {
        boolean removed = false;
        Page2 page= (Page2)this.activity.getPages().get(index);
        String url = page.getImageUrl();
        if (this.pending.contains(url)){
                this.store.isAvailable(url);
                this.pending.remove(url);
                removed = true;
                Thread.sleep(100);
        }

        url = page.getThumbUrl();
        if (this.pending.contains(url)){
            this.pending.remove(url);
            removed = true;
        }

        // remove article links
        if (!page.getArticles().isEmpty()) {
            Iterator it = page.getArticles().iterator();
            while (it.hasNext()){
                Page2.PageLink article = (Page2.PageLink)it.next();
                url = article.getUrl();
                if (this.pending.contains(url)){
                    this.store.isAvailable(url);
                    this.pending.remove(url);
                    removed = true;
                    Thread.sleep(100);
                }
            }
        }
        return removed;
    }

    /**
     * Returns the index of the first page from 'from' toward the end, or toward 0, that had
     * pending URLs, or -1 if 'from' is out of range or no page qualifies. Example: from 4 backward
     * with only page 2 pending, pages 4 and 3 give false and 2 is returned.
     */
    private int searchFrom(int from, boolean forward) throws InterruptedException {

        if (from < 0 || from >= this.activity.getPages().size()){
            return -1;
        }

        int i = from;
        if (forward){
            for (i = from; i < this.activity.getPages().size(); i++){
                if (this.removeEntryAt(i)){
                    return i;
                }
            }
        }else{
            for (i = from; i >= 0; i--){
                if (this.removeEntryAt(i)){
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    protected Message createMessage(int id) {
        return null;
    }

    @Override
    protected void doWork() throws  InterruptedException{
        // A handler must be set before running, since it is used here without a null check.
        this.handler.sendMessage(this.handler.obtainMessage(952));
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        // resetposition holds the index the scan last aligned to; comparing it with getCurlIndex
        // on each pass detects that the reader moved.
        int resetposition = this.activity.getCurrentPageIndex(true);
        Iterator it = this.activity.getPages().iterator();
        while (it.hasNext()){
            Page2 page = (Page2)it.next();
            this.activity.selectedIds.add(page.getImageUrl());
            this.activity.selectedIds.add(page.getThumbUrl());
        }

        int position = resetposition;
        int current = position;
        // true while searching in the primary direction, false after turning around
        boolean forward = true;
        while (!this.pending.isEmpty()){

            // Takes one element per pass in the set's iteration order, hands it to the store and
            // removes it.
            if (this.finished){
                Iterator remaining = this.pending.iterator();
                if (remaining.hasNext()){
                    String  url = (String)remaining.next();
                    this.store.isAvailable(url);
                    this.pending.remove(url);
                }
            }else{
                current = this.activity.getCurlIndex();
                // The field chosen at construction gives the primary direction, while the local of
                // the same name tracks whether the scan has turned around.
                if (this.forward){
                    // Restarts just past the new index. Example: the curl index moves from 4 to 7,
                    // so the scan resumes at 8, going forward.
                    if (current != resetposition){
                        position = current + 1;
                        forward = true;
                        resetposition = current;
                    }

                    if (forward){
                        // Each hit moves position past that page and loops without sleeping. When
                        // nothing is left ahead, the scan goes backward from position-1 and the
                        // phase flips.
                        int next = this.searchFrom(position, true);
                        if (next != -1){
                            position = next + 1;
                            continue;
                        }
                        int prev = this.searchFrom(position - 1, false);
                        if (prev == -1){
                            finished = true;
                            continue;
                        }
                        position = prev - 1;
                        forward = false;
                    }else{
                        int prev = this.searchFrom(position, false);
                        if (prev == -1){
                            finished = true;
                            continue;
                        }
                        position = prev - 1;
                    }
                }else{
                    // Mirror of the forward branch: restart just before the new index, scan toward
                    // 0 first, then turn and go forward.
                    if (current != resetposition){
                    position = current - 1;
                    forward = true;
                    resetposition = current;
                    }

                    if (forward){
                        int prev = this.searchFrom(position, false);
                        if (prev != -1){
                            position = prev - 1;
                            continue;
                        }
                        int next = this.searchFrom(position + 1, true);
                        if (next == -1){
                            finished = true;
                            continue;
                        }
                        position = next + 1;
                        forward = false;
                    }else{
                        int next = this.searchFrom(position, true);
                        if (next == -1){
                            finished = true;
                            continue;
                        }
                        position = next + 1;
                    }
                }
            }
            // Only passes that did not continue pause here, and resetposition then equals the
            // index read in this pass.
            Thread.sleep(100);
            resetposition = current;
        }
        // Reached only once the set is empty; an interrupt during any sleep skips it, and run
        // reports failure instead.
        this.handler.sendMessage(this.handler.obtainMessage(953));
    }
}
