/*
 * Passes the page behind a tapped thumbnail on to the reader.
 */
package com.telsator.reader;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.telsator.repositories.RepositoryScope;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	private FlipViewer flipViewer;
	private RepositoryScope repository;
	GalleryItemClickListener(FlipViewer v, RepositoryScope repo){
		flipViewer = v;
		repository = repo;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// force is false, so this records the position as current without moving the gallery's
		// selection.
		flipViewer.setGalleryPosition(position, false);
		// Maps the gallery position to an article index (first) and a page index (second) for the
		// reader model.
		Pair<Integer, Integer> indexPair = flipViewer.galleryAdapter.getIndexPair(position);
		repository.getReaderModel().scrollTo(indexPair.first, indexPair.second, "flipView");
	}
}
