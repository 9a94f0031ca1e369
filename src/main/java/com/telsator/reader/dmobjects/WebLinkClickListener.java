/*
 * Click handler for a WebLink that acts only while the link is not active. It records the visit as
 * "popup" when the link is ready and "browser" otherwise. It then opens mailto links and not-ready
 * links in an external app through ACTION_VIEW, and all others in the link's web view.
 */
package com.telsator.reader.dmobjects;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telsator.reader.FlipViewer;

final class WebLinkClickListener implements View.OnClickListener {
	private WebLink webLink;

	WebLinkClickListener( WebLink outer ) {
		webLink = outer;
	}// WebLinkClickListener()

	@Override
	public void onClick(View v) {
		FlipViewer.logDebug( "WebLink", "onClick()" );
		if ( !webLink.active ) {
            webLink.repositories.getMediaCache().sendUrlVisit( webLink.url, ( webLink.ready ? "popup" : "browser" ) );

            if (webLink.url.startsWith("mailto:") || !webLink.ready) {
				// Mail links and links not shown in the popup are opened by an external application
				Uri uri = Uri.parse( webLink.url );
				Intent intent = new Intent( Intent.ACTION_VIEW, uri );
				try {
					v.getContext().startActivity( intent );
				} catch( ActivityNotFoundException ane ) {
					FlipViewer.logDebug( "WebLink", "No activity found." );
				}
			} else {
				webLink.openWebView();
			}
		}
	} // onClick()

}
