/*
 * Reports each gallery selection change as a slide show hit, with the selected position and
 * whether the slide show was fullscreen at that moment.
 */
package com.telsator.reader.dmobjects;

import android.view.View;
import android.widget.AdapterView;

/**
 * 
 * Listener for slide selection.
 *
 */
final class SlideSelectionListener implements AdapterView.OnItemSelectedListener
{
    private SlideShow slideShow;

    /**
     * Constructor.
     * 
     * @param slideShow the slide show
     */
    SlideSelectionListener(SlideShow slideShow)
    {
        this.slideShow = slideShow;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        slideShow.repositories.getMediaCache().sendSlideShowHit(position, slideShow.fullscreen);
    }

    /**
     * Clearing the selection sends no hit.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
