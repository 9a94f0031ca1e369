package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.FlipViewer;

final class ForwardButtonListener implements View.OnClickListener {
	private WebLink cb;

	ForwardButtonListener( WebLink webLink ) {
		cb = webLink;
	} // ForwardButtonListener()

	@Override
	public void onClick( View v ) {
		FlipViewer.logDebug( "WebLink", "Popup#Forwardbutton#onClick()" );
        if (cb.active) {
            if (cb.webView.canGoForward()) {
                cb.webView.goForward();
            }
        }
	} // onClick()

}
