package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.FlipViewer;

/**
 * To handle the close event for the dm-in-dm web link popup.
 */
final class PopupCloseClickListener implements View.OnClickListener
{
    private WebLink popup;

    /**
     * Constructor.
     * 
     * @param webLink The popup which contains the close button.
     */
    PopupCloseClickListener(WebLink webLink)
    {
        this.popup = webLink;
    }

    @Override
    public final void onClick(View v)
    {
        FlipViewer.logDebug("WebLink", "Popup#CloseButton#onClick()");
        // Clicks are ignored while the popup is inactive.
        if (popup.active) {
            popup.closeWebView();
        }
    }
}
