/*
 * Back button for the web link popup. While the popup is active, it steps the web view back
 * through its history and refreshes the buttons. When there is no page to go back to, it closes
 * the popup instead.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.FlipViewer;

/**
 * To handle the back event for the dm-in-dm web link popup.
 */
final class PopupBackClickListener implements View.OnClickListener
{
    private WebLink popup;

    /**
     * @param webLink
     */
    PopupBackClickListener(WebLink webLink)
    {
        this.popup = webLink;
    }

    @Override
    public final void onClick(View v)
    {
        FlipViewer.logDebug("WebLink", "Popup#Backbutton#onClick()");
        if (popup.active) {
            if (popup.webView.canGoBack()) {
                popup.webView.goBack();
                popup.updateButtons(true);
            } else {
                popup.closeWebView();
            }
        }
    }
}
