/*
 * Single-method callback for objects the reader asks to refresh.
 */
package app.reader.listener;

public interface Refreshable {
    void refresh2();
}
