/*
 * Dictionary word operations: membership check, definition lookup, add and remove, plus entry
 * formatting.
 */
package nook.data;

public interface DictionaryManager {
    Book getBook();

    String formatEntry(LookupEntry entry);

    boolean hasWord(String word);

    String getDefinition(String word);

    void addWord(String word);

    void removeWord(String word);
}
