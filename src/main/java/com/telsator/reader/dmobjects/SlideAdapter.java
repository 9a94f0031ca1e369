package com.telsator.reader.dmobjects;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * An {@link BaseAdapter} which lets a {@link Gallery} show the slides from the
 * {@link SlideShow}.
 * 
 */
public final class SlideAdapter extends BaseAdapter 
{
	/**
	 * The {@link SlideShow} where the {@link Slide}s are being shown.
	 */
	private SlideShow slideShow;
	
	/**
	 * Scale factor for X coordinates of resource load coordinates.
	 */
	private float scaleX;
	
	/**
	 * Scale factor for Y coordinates of resource load coordinates.
	 */
	private float scaleY;
	
	/**
	 * Constructor.
	 * 
	 * @param slideShow
	 *            The {@link SlideShow} where the {@link Slide}s are being
	 *            shown.
	 * @param scaleX
	 *            Scale factor for X coordinates.
	 * @param scaleY
	 *            Scale factor for Y coordinates.
	 */
	public SlideAdapter(SlideShow slideShow, float scaleX, float scaleY)
	{
		this.slideShow = slideShow;
		this.scaleX = scaleX;
        this.scaleY = scaleY;
	}
	
	/**
	 * Find a particular {@link Slide} based on its position number.
	 * 
	 * @param position
	 *            The position of the slide in the slide show.
	 * 
	 * @return The {@link Slide} at that position.
	 */
	private Slide getSlide(final int position)
	{
		// Reads the slide show's live list. A position out of range throws
		// IndexOutOfBoundsException.
		return slideShow.getSlides().get(position);
	}
	
	@Override
	public int getCount()
	{
		return slideShow.getSlides().size();
	}

	@Override
	public Object getItem(int position)
	{
		return getSlide(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so ids stay stable only while the slide list does not
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// Use the recycled view if "free"
		final ImageView imageView;
		// A recycled view keeps its layout, scale type and background, and its old image until the
		// new load delivers one.
		if (convertView != null) {
			imageView = (ImageView)convertView;
		} else {
			imageView = new ImageView(slideShow.repositories.getActivity());
		    imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
		                                                   Gallery.LayoutParams.FILL_PARENT));
		    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		    imageView.setBackgroundColor(Color.BLACK);
		}
		
		final Slide slide = getSlide(position);
		final String imageUrl;
		// The URL follows the current fullscreen flag, which is why the slide show refreshes the
		// adapter on every toggle.
		if (slideShow.isFullscreen()) {
		    imageUrl = slide.getFullscreenUrl();
	    } else {
		    imageUrl = slide.getThumbnailUrl();
		}
		// ImageLoadCallback2 sets the image when the loader delivers it; on failure the view keeps
		// whatever it showed.
		slideShow.repositories.getReaderCache().loadScaledBitmap(imageUrl, scaleX, scaleY,
                new ImageLoadCallback2(imageView));

		

		return imageView;
	}
}
