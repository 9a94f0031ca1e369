package com.telsator.reader.dmobjects;

import android.view.KeyEvent;
import android.view.View;

final class VideoKeyListener implements View.OnKeyListener {
    private WebPageObject cb;

    VideoKeyListener( WebPageObject webPageObject ) {
        cb = webPageObject;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_UP)) {
            cb.repositories.getPageState().toggle();
        }
        return false;
    }
}
