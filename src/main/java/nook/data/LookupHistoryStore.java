/*
 * Per-book lookup history: fetch it as a Vector, or add or remove one entry.
 */
package nook.data;

import java.util.Vector;

public interface LookupHistoryStore {
    Vector<LookupEntry> getLookupHistory(String bookId);

    void addLookup(String bookId, LookupEntry entry);

    void removeLookup(String bookId, LookupEntry entry);
}
