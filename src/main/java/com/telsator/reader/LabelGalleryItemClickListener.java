package com.telsator.reader;

import android.view.View;
import android.widget.AdapterView;

import com.telsator.reader.issue.Issue;

final class LabelGalleryItemClickListener implements AdapterView.OnItemClickListener {

	private FlipViewer owner;
	
	LabelGalleryItemClickListener(FlipViewer v)
	{
		owner = v;
	}
	@Override
	public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) 
	{
		String selectedSection = owner.sectionIds.get(position);
		// Find the index of the first article for the requested label
		int count = owner.galleryAdapter.getCount();
		// stays at count when no article carries the requested label
		int firstArticlePosition = count;
		// Scans for the first gallery item whose article title equals the section name, since
		// titles serve as section ids.
		for (int i = 0; i < count; i++) {
			Issue issue =owner.galleryAdapter.getItemPair(i).first;
			if (issue.getTitle().equals(selectedSection))
			{
				firstArticlePosition = i;
				break;
			}
		}
		owner.setGalleryPosition(firstArticlePosition, true);
		if (owner.scrubberEnabled) 
		{
			owner.scrubber.setProgress(firstArticlePosition);
		}

		// false because the label gallery already selected the clicked position.
		owner.highlightSection(position, false);
	}

}
