/*
 * Key listener on a WebPageObject's web view that toggles the page state when the menu key is
 * released. It returns false, so the key still reaches the view's own handling.
 */
package com.telsator.reader.dmobjects;

import android.view.KeyEvent;
import android.view.View;

final class VideoKeyListener implements View.OnKeyListener {
    private WebPageObject webPageObject;

    VideoKeyListener( WebPageObject webPageObject ) {
        this.webPageObject = webPageObject;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_UP)) {
            webPageObject.repositories.getPageState().toggle();
        }
        return false;
    }
}
