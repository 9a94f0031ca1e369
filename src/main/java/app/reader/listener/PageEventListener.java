/*
 * Callback told of a page event for a file path and type.
 */
package app.reader.listener;

public interface PageEventListener {
    void onPageEvent(String absolutePath, int type);
}
