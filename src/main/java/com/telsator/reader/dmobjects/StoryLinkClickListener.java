package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.FlipViewer;

final class StoryLinkClickListener implements View.OnClickListener {
	private StoryLink cb;

	StoryLinkClickListener( StoryLink storyLink ) {
		cb = storyLink;
	} // StoryLinkClickListener()

	@Override
	public void onClick( View v ) {
		FlipViewer.logDebug( "StoryLink", "onClick()" );
		cb.repositories.getReaderModel().scrollTo( cb.storyIndex, cb.linkIndex - 1);
	} // onClick()

}
