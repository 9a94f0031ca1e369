/*
 * Orders queued downloads by priority, highest first, when the pending list is sorted.
 */
package com.telsator.downloads.queue;

import java.util.Comparator;

final class PriorityComparator implements Comparator {

    /** {@inheritDoc} */
    @Override
    public final int compare(final Object o1, final Object o2) {

        final QueuedDownload info1 = (QueuedDownload) o1;
        final QueuedDownload info2 = (QueuedDownload) o2;

        // compare(LOW, HIGH) = 2 - 0 = 2, so HIGH sorts first.
        return info2.getPriority().ordinal() - info1.getPriority().ordinal();
    }
}
