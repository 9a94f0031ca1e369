/*
 * Interface through which a dialog is configured with separate setters for its display state, page
 * and player, and closed with dismiss.
 */
package com.telsator.reader.gui.callbacks;

import com.telsator.reader.media.PlayerPresenter;

public interface DialogController {
    void setScale(float scale);
    void setPageIndex(int index);
    void setPlayer(PlayerPresenter player);
    void setTitle(String title);
    void setVisible(boolean isVisible);
    void setMode(int mode);
    void setEnabled(boolean isEnabled);
    void setOffset(int offset);
    void dismiss();
}
