/*
 * DM object that draws an image in its own frame layout, at its position and size, and hosts child
 * DM objects inside that layout. Each lifecycle call is forwarded to every child with the
 * container instead of the page layout, so children are laid out relative to the popup.
 * onPageLoad() builds the container and image view and starts the image load; createView(),
 * onPageRecycled() and onPageUnload() then work on that container. saveState() and createView()
 * pair child bundles by list index.
 */
package com.telsator.reader.dmobjects;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.reader.FlipViewer;
import com.telsator.repositories.RepositoryScope;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The DMPopup shows an image with child DM objects on top of it.
 * 
 */
public final class Popup extends DMObject 
{
    /**
     * Name of the image resource that onPageLoad() loads for the popup.
     */
    private String name;
    
    /**
     * Children in draw and save order; setDmObjects() replaces this list, and its order must be
     * the same in saveState() and createView() for the index keys to match.
     */
    private List<DMObject> dmObjects = new ArrayList<DMObject>();
    /**
     * Built by onPageLoad() and nulled by onPageUnload(); children are added to it, not to the
     * page layout.
     */
    private FrameLayout container;
    ImageView imageView;

    @Override
    public final void onPageInView()
    {
        for (DMObject dmObject : dmObjects) {
            dmObject.onPageInView();
        }
    }

    @Override
    public final void onPageOutOfView()
    {
        for (DMObject dmObject : dmObjects) {
            dmObject.onPageOutOfView();
        }
    }
    
    @Override
    public final Bundle saveState()
    {
        Bundle bundle = new Bundle();
        
        final int size = dmObjects.size();
        for (int i = 0; i < size; i++) {
            Bundle childState = dmObjects.get(i).saveState();
            // Keys run dmObject[0], dmObject[1] and so on, one per child, and createView() reads
            // them back by the same index.
            bundle.putBundle("dmObject[" + i + "]", childState);
        }
        
        return bundle;
    }
    
    @Override
    public final void scale(float scaleX, float scaleY)
    {
        // Children get the same factors, so they scale together with the popup.
        super.scale(scaleX, scaleY);
        for (DMObject dmObject : dmObjects) {
            dmObject.scale(scaleX, scaleY);
        }
    }
    
    @Override
    public final void onPageUnload(FrameLayout parent)
    {
        //destroy children of container
        for (DMObject dmObject : dmObjects) {
            // Children unload first because they are handed this.container, which is nulled below.
            dmObject.onPageUnload(this.container);
        }
        
        // Remove the container from the parent
        if (this.container != null) {
            parent.removeView(this.container);
            //detach your bitmap from ImageView
            imageView.setImageDrawable(null);
            imageView = null;
            this.container = null;
        }
    }

    @Override
    public final void onPageRecycled(FrameLayout parent)
    {
        for (DMObject dmObject : dmObjects) {
            dmObject.onPageRecycled(container);
        }
        // This also removes the image view; the next onPageLoad() builds a new container and image
        // view.
        container.removeAllViews();
    }

    /**
     * call paint 
     */
    @Override
    public final void onPageLoad(FrameLayout parent)
    {
        //there are no childobjects to be painted.
        if (dmObjects == null) 
        {
            FlipViewer.logDebug("Popup.java", "dmObjects is not set in Popup");
        }

        // onPageLoad() builds a fresh container every call, sized to this object and placed at its x,y
        // from the parent's top-left.
        container = new FrameLayout(parent.getContext());
        final FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
        params.setMargins(super.getLeft(), super.getTop(), 0, 0);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        container.setLayoutParams(params);
     
        // The image view fills the container and is added before the children, so the frame layout
        // draws the children on top of it.
        imageView = new ImageView(parent.getContext());
        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        imageView.setLayoutParams(p1);
        
        // Loads the image named by name at this object's scale factors, with this popup given to
        // the callback.
        repositories.getReaderCache().loadScaledBitmap(name, scaleX, scaleY, new PopupImageCallback(this));
        
        container.addView(imageView);
        parent.addView(container);

        for (DMObject dmObject : dmObjects) {
            dmObject.onPageLoad(container);
        }
        
        FlipViewer.logDebug("Popup",
                "paint() @" + super.getLeft() + "," + super.getTop() + " ["
                        + super.getWidth() + "x" + super.getHeight() + "]");

    }
    
    @Override
    public final void createView(FrameLayout parent, Bundle savedState)
    {
        // Allow children to restore their state
        List<DMObject> children = dmObjects;
        if (savedState == null) {
            // Nothing to restore
            for (DMObject child : children) {
                child.createView(container, null);
            }
        } else {        
            final int size = children.size();
            for (int i = 0; i < size; i++) {
                // A missing key gives a null bundle, so that child is created as in the branch
                // without saved state.
                Bundle childState = savedState.getBundle("dmObject[" + i + "]");
                dmObjects.get(i).createView(container, childState);
            }
        }
    }

	
	public final void setName(String name) {
		this.name = name;
	}

    /**
     * @param dmObjects the dmObjects to set
     */
    public final void setDmObjects(List<DMObject> dmObjects)
    {
        this.dmObjects = dmObjects;
    }

    /**
     * 
     * @param repositories
     *            The application repositories.
     */
    public Popup(RepositoryScope repositories)
    {
        super(repositories);
    }

    @Override
    public final void onPageDisappearing(FrameLayout parent)
    {
        for (DMObject dmObject : dmObjects) {
            dmObject.onPageDisappearing(container);
        }
    }

    @Override
    public final void onPageDisappearingStopped(FrameLayout parent)
    {
        for (DMObject dmObject : dmObjects) {
            dmObject.onPageDisappearingStopped(container);
        }
    }
}
