/*
 * Read-only view of one dictionary lookup: word key, definition, pronunciation, language, count
 * and timestamp.
 */
package nook.data;

public interface LookupEntry {
    String getPronunciation();

    String getWordKey();

    String getSource();

    int getCount();

    long getTimestamp();

    String getDefinition();

    String getLanguage();

    String getTitle();

    int getFlags();
}
