/*
 * Drives the download queue against a manager whose capacity the test sets by hand and a listener
 * that records cancels. The first test pauses the queue and enqueues a low-priority item and then
 * a high-priority one. Each time it then grants one free slot and sets the queue running, one more
 * pending item starts, highest priority first. The second test starts one of two items and cancels
 * both: only the pending one is reported to its listener, and only the active one is handed to the
 * manager.
 */
package com.telsator.downloads.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;
import com.telsator.apis.downloads.DownloadManagerInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DownloadQueueTest {

    /** Accepts as many downloads as it has free slots. */
    private static class SlotManager implements DownloadManagerInterface {
        /**
         * Slots left: startDownload refuses at zero and otherwise uses one up, so the queue is
         * refused until the test raises this.
         */
        int freeSlots;
        /**
         * Record what the queue passed in, in call order, for the assertions.
         */
        final List<DownloadInformation> started = new ArrayList<>();
        final List<DownloadInformation> canceled = new ArrayList<>();

        @Override
        public boolean startDownload(DownloadInformation info, DownloadListener listener) {
            if (freeSlots == 0) {
                return false;
            }
            freeSlots--;
            started.add(info);
            return true;
        }

        @Override
        public void cancelDownload(DownloadInformation info) {
            canceled.add(info);
        }

        @Override
        public void setProgressUpdateThrottle(long throttle) {
        }
    }

    private static class CancelRecorder implements DownloadListener {
        final List<DownloadInformation> canceled = new ArrayList<>();

        @Override
        public void onProgress(DownloadInformation info, long amount, long total) {
        }

        @Override
        public void onCompleted(DownloadInformation info) {
        }

        @Override
        public void onFailed(DownloadInformation info, int code, String message) {
        }

        @Override
        public void onCanceled(DownloadInformation info) {
            canceled.add(info);
        }
    }

    @Test
    public void startsTheHighestPriorityFirstAndKeepsTheRestPendingWhileTheManagerRefuses() {
        SlotManager manager = new SlotManager();
        DownloadQueue queue = new DownloadQueue(manager);
        CancelRecorder listener = new CancelRecorder();
        // While paused, enqueued items wait and nothing is offered to the manager.
        queue.setRunning(false);
        DownloadInformation low = queue.enqueue("a1", "low", "http://x/a1", "a1.zip", Priority.LOW, listener);
        DownloadInformation high = queue.enqueue("a2", "high", "http://x/a2", "a2.zip", Priority.HIGH, listener);
        assertTrue(manager.started.isEmpty());

        manager.freeSlots = 1;
        // With one slot, only the high-priority item starts even though it was enqueued second;
        // the low one stays pending.
        queue.setRunning(true);
        assertEquals(Collections.singletonList(high), manager.started);
        assertTrue(queue.isActive(high));
        assertFalse(queue.isActive(low));

        manager.freeSlots = 1;
        // A new slot and another setRunning(true) let the waiting low-priority item start.
        queue.setRunning(true);
        assertTrue(queue.isActive(low));
    }

    @Test
    public void cancelTellsPendingListenersAndHandsActiveDownloadsToTheManager() {
        SlotManager manager = new SlotManager();
        manager.freeSlots = 1;
        DownloadQueue queue = new DownloadQueue(manager);
        CancelRecorder listener = new CancelRecorder();
        DownloadInformation active = queue.enqueue("a1", "one", "http://x/a1", "a1.zip", Priority.NORMAL, listener);
        DownloadInformation pending = queue.enqueue("a2", "two", "http://x/a2", "a2.zip", Priority.NORMAL, listener);

        List<DownloadInformation> both = new ArrayList<>();
        both.add(active);
        both.add(pending);
        queue.cancel(both);

        assertEquals(Collections.singletonList(pending), listener.canceled);
        assertEquals(Collections.singletonList(active), manager.canceled);
    }
}
