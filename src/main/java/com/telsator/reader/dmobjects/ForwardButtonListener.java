/*
 * Click handler for a WebLink popup's forward button. It navigates forward only while the link is
 * active and its web view has forward history; otherwise the click does nothing.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.FlipViewer;

final class ForwardButtonListener implements View.OnClickListener {
	private WebLink webLink;

	ForwardButtonListener( WebLink webLink ) {
		this.webLink = webLink;
	} // ForwardButtonListener()

	@Override
	public void onClick( View v ) {
		FlipViewer.logDebug( "WebLink", "Popup#Forwardbutton#onClick()" );
        if (webLink.active) {
            if (webLink.webView.canGoForward()) {
                webLink.webView.goForward();
            }
        }
	} // onClick()

}
