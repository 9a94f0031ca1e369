/*
 * Click handler that scrolls the reader model to a StoryLink's story. linkIndex is one-based, so a
 * linkIndex of 3 scrolls to index 2.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.FlipViewer;

final class StoryLinkClickListener implements View.OnClickListener {
	private StoryLink storyLink;

	StoryLinkClickListener( StoryLink storyLink ) {
		this.storyLink = storyLink;
	} // StoryLinkClickListener()

	@Override
	public void onClick( View v ) {
		FlipViewer.logDebug( "StoryLink", "onClick()" );
		storyLink.repositories.getReaderModel().scrollTo( storyLink.storyIndex, storyLink.linkIndex - 1);
	} // onClick()

}
