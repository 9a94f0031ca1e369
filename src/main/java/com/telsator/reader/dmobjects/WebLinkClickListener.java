package com.telsator.reader.dmobjects;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telsator.reader.FlipViewer;

final class WebLinkClickListener implements View.OnClickListener {
	private WebLink cb;

	WebLinkClickListener( WebLink outer ) {
		cb = outer;
	}// WebLinkClickListener()

	@Override
	public void onClick(View v) {
		FlipViewer.logDebug( "WebLink", "onClick()" );
		if ( !cb.active ) {
            cb.repositories.getMediaCache().sendUrlVisit( cb.url, ( cb.ready ? "popup" : "browser" ) );

            if (cb.url.startsWith("mailto:") || !cb.ready) {
				// Mail links and links not shown in the popup are opened by an external application
				Uri uri = Uri.parse( cb.url );
				Intent intent = new Intent( Intent.ACTION_VIEW, uri );
				try {
					v.getContext().startActivity( intent );
				} catch( ActivityNotFoundException ane ) {
					FlipViewer.logDebug( "WebLink", "No activity found." );
				}
			} else {
				cb.openWebView();
			}
		}
	} // onClick()

}
