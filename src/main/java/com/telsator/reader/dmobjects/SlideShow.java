package com.telsator.reader.dmobjects;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.digimagsolution.R;
import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.gestures.GestureTouchListener;
import com.telsator.repositories.RepositoryScope;

import java.util.ArrayList;

/**
 * The DMSlideShow represents a DM slide show object, in android a gallery is
 * used to show the slideshow.
 * 
 */
public final class SlideShow extends DMObject implements AdapterView.OnItemClickListener
{
    /**
     * The gallery which shows the slideshow for this object.
     */
    private FlingGallery gallery;

    /**
     * The gallery parameter for the slideshow, used to revert back to page position.
     */
    private FrameLayout.LayoutParams galleryParams;

    /**
     * The adapter which sets the dm slides to the gallery.
     */
    private SlideAdapter adapter;

    /**
     * The image view with the fullscreen icon
     */
    private ImageView fullscreenIcon;

    /**
     * Flag to determine if the slide is fullscreen
     */
    boolean fullscreen;

    /**
     * The slides of this slide show.
     */
    private ArrayList<Slide> slides = new ArrayList<Slide>();

    @Override
    public final void onPageInView()
    {
        FlipViewer.logDebug("SlideShow", "onPageVisible()");       

        // The flag is reset when the page becomes visible without a gallery; the gallery itself
        // is not moved here.
        if (gallery == null) {
            fullscreen = false;
        }
    }

    @Override
    public final void onPageOutOfView()
    {
        FlipViewer.logDebug("SlideShow", "pageOutOfView()");
        if (gallery != null) {
            FlipViewer.logDebug("SlideShow", "Set selection to 0");
            // Leaving the page returns the slide show to the first slide.
            gallery.setSelection(0);
        }
    }
    
    @Override
    public final Bundle saveState()
    {
        Bundle bundle = new Bundle();
        // Requires gallery, which exists only between onPageSelected and the next destruct or
        // recycle.
        bundle.putInt("StateKeySelectedSlide", gallery.getSelectedItemPosition());
        
        return bundle;
    }

	/**
	 * @return the slides
	 */
	public final ArrayList<Slide> getSlides()
	{
		return slides;
	}

    @Override
    public final void onPageDisappearingStopped(FrameLayout parent)
    {
        // nothing here
    }

    /**
     * Views are built in onPageSelected instead.
     */
    @Override
    public final void onPageLoad(FrameLayout parent)
    {
        // nothing here
    }

    @Override
    public final void onPageUnload(FrameLayout parent)
    {
        releaseViews();

        FlipViewer.logDebug("SlideShow", "destruct()");
    }

    private void releaseViews()
    {
        // In fullscreen the gallery sits in the viewer's fullscreen container, so it is removed
        // from there. Otherwise it is left in the page parent.
        if (fullscreen) {
            repositories.getReaderSettings().getReaderView().removeView(gallery);
            repositories.getStore().unregister(this);
            fullscreen = false;
        }

        if (fullscreenIcon != null) {
            fullscreenIcon.setImageDrawable(null);
            fullscreenIcon = null;
        }
        
        adapter = null;
        galleryParams = null;
        gallery = null;
    }
    
    @Override
    public final void onPageRecycled(FrameLayout parent)
    {
        releaseViews();
    }

    @Override
    public final void onPageDisappearing(FrameLayout parent)
    {
        // nothing here
    }

    /**
     * To check if the slide is fullscreen or not.
     * 
     * @return True if the slide is in fullscreen.
     */
    public final boolean isFullscreen()
    {
        return fullscreen;
    }

    /**
     * Builds the gallery when the page is selected.
     * 
     * @param parent
     */
    @Override
    public final void createView(FrameLayout parent, Bundle savedState)
    {
        FlipViewer.logDebug("SlideShow", "onPageSelected()");


        // Kept so the gallery can return to its page position when fullscreen closes.
        galleryParams =
                new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
        galleryParams.setMargins(super.getLeft(), super.getTop(), 0, 0);
        galleryParams.gravity = Gravity.TOP | Gravity.LEFT;
        
        gallery = new FlingGallery(parent.getContext());
        // No background, full opacity for unselected slides and no gap between them.
        gallery.setBackgroundDrawable(null);
        gallery.setLayoutParams(galleryParams);
        gallery.setUnselectedAlpha(1.0f);
        gallery.setSpacing(0);

        // The adapter captures the scale factors current at this moment.
        adapter = new SlideAdapter(this, scaleX, scaleY);
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(this);
        parent.addView(gallery);

        /** Set fullscreen icon **/
        Resources res = parent.getContext().getResources();
        Drawable icon = res.getDrawable(R.drawable.slideshowicon);
        fullscreenIcon = new ImageView(parent.getContext());
        fullscreenIcon.setImageDrawable(icon);
        FrameLayout.LayoutParams iconParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Puts the icon at the bottom-left of the slide show. For example, y=100, height=400 and a
        // 48-pixel icon give a top margin of 452.
        iconParams.setMargins(super.getLeft(), super.getTop()
                + super.getHeight() - icon.getMinimumHeight(), 0, 0);
        iconParams.gravity = Gravity.TOP | Gravity.LEFT;
        fullscreenIcon.setLayoutParams(iconParams);
        parent.addView(fullscreenIcon);

        repositories.getSettingsHub();

        // The gesture listener is attached only when the setting enables it.
        if (DMSettingsLoader.getBoolean(SettingKeys.GESTURE_TOUCH_ENABLED)) {
            gallery.setOnTouchListener(new GestureTouchListener(repositories
                    .getReaderSettings()));
        }
        if (savedState != null) {
            // Defaults to the first slide when the key is absent.
            final int selectedSlide = savedState.getInt("StateKeySelectedSlide", 0);
            gallery.setSelection(selectedSlide);
        }
        
        // This replaces the listener FlingGallery registered on itself in its constructor.
        gallery.setOnItemSelectedListener(new SlideSelectionListener(this));
    }

    /**
     * Constructor.
     * 
     * @param repositories The global repositories object
     */
    public SlideShow(String linkString, int left, int top, int width, int height, 
                     RepositoryScope repositories)
    {
        super(linkString, left, top, width, height, repositories);
    }

    @Override
    public final void onItemClick(AdapterView< ? > parent, View view, int position, long id)
    {
        // Change full screen value
        fullscreen = !fullscreen;
        // getView picks the fullscreen or the thumbnail URL from this flag, so the views are
        // rebuilt after it flips.
        adapter.notifyDataSetChanged();

        if (fullscreen) {

            // Hide fullscreen icon
            fullscreenIcon.setVisibility(View.INVISIBLE);

            // Set the full screen parameters
            FrameLayout.LayoutParams fullscreenParams =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                            FrameLayout.LayoutParams.FILL_PARENT);

            // Remove from old and add to the new parent
            ViewGroup oldParent = (ViewGroup) gallery.getParent();
            // A view must leave its old parent before addView, or addView throws
            // IllegalStateException.
            oldParent.removeView(gallery);
            repositories.getReaderSettings().getReaderView().addView(gallery);
            gallery.setLayoutParams(fullscreenParams);

            // The registry holds this slide show while it is fullscreen; it is unregistered on
            // close.
            repositories.getStore().register(this);

        } else {
            FlipViewer.logDebug("SlideShow", "SlideShow fullscreen close");

            // Remove from old to add to the new parent
            ViewGroup oldParent = (ViewGroup) gallery.getParent();
            oldParent.removeView(gallery);

            // The page parent is found through the icon, which never leaves it. The gallery is
            // added after the icon, so the icon is brought back to the front.
            ViewGroup parent2 = (ViewGroup) fullscreenIcon.getParent();
            parent2.addView(gallery);
            gallery.setLayoutParams(galleryParams);

            // Show the fullscreen icon again
            fullscreenIcon.setVisibility(View.VISIBLE);

            // Bring it to the front
            fullscreenIcon.bringToFront();

            repositories.getStore().unregister(this);
        }
        
        // Both opening and closing are tracked, with the flag already flipped.
        repositories.getMediaCache().sendSlideShowHit(position, fullscreen);
    }
}
