/*
 * Declares availability, visibility and activity queries plus a FontInfo word list.
 */
package reader.controls;

import java.util.List;

import app.reader.FontInfo;

public interface ReaderState {
    boolean isAvailable();
    boolean isVisible();
    List<FontInfo> getWords();
    boolean isActive();
}
