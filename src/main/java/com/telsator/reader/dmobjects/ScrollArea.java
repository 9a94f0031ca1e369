package com.telsator.reader.dmobjects;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;
import com.telsator.reader.FlipViewer;
import com.telsator.repositories.RepositoryScope;
import com.telsator.util.SdkVersion;

import java.util.ArrayList;

/**
 * The DMScrollArea represents a DM scrollarea object, in android a scrollarea
 * is a framelayout placed in a {@link TwoDScrollView} together with the content.
 * 
 */
public final class ScrollArea extends DMObject
{
    /**
     * Name of the background image resource loaded in onPageLoad().
     */
    private String name;
    
    /**
     * The scrollview to which this scrollarea's content is added.
     */
    private TwoDScrollView scrollView;

    /**
     * Position and size of the content of this scroll area.
     */
    private int contentX, contentY, contentWidth, contentHeight; 

    /**
     * List of DMObjects in this container.
     */
    private ArrayList<DMObject> dmObjects = new ArrayList<DMObject>();

    /**
     * Holds content (dmobjects and background). 
     * The {@link TwoDScrollView} of this scroll area holds this single {@link FrameLayout}, 
     * because a ScrollView cannot hold more than one child. 
     */
    FrameLayout content;

    /**
     * Background for this scroll area content.
     */
    private View background;

    @Override
    public final void onPageInView()
    {
        FlipViewer.logDebug("ScrollArea", "onPageVisible");

        // Scrolls so that the visible area lines up with the object's position when the content
        // starts left of or above it. For example, x=100 and contentX=40 scroll to 60; otherwise
        // the scroll is 0.
        int x = (contentX < super.getLeft()) ? super.getLeft() - contentX : 0;
        int y = (contentY < super.getTop()) ? super.getTop() - contentY : 0;
        
        scrollView.scrollToPosition(x, y);
        FlipViewer.logDebug("ScrollArea", "\tScroll to: "+x+","+y);
        
        // Width and height are read only for logging.
        int w = content.getWidth();
        int h = content.getHeight();
        FlipViewer.logDebug("ScrollArea", "\tSize of container: "+w+" - "+h);
        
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
        if (scrollView != null) {        
            bundle.putInt("scrollX", scrollView.getScrollX());
            bundle.putInt("scrollY", scrollView.getScrollY());
        }
        
        final int size = dmObjects.size();
        for (int i = 0; i < size; i++) {
            Bundle childState = dmObjects.get(i).saveState();
            // Same index-keyed scheme as Popup. onPageSelected depends on dmObjects keeping its
            // order.
            bundle.putBundle("dmObject[" + i + "]", childState);
        }
        
        return bundle;
    }
    
	/**
	 * @return the dmObjects
	 */
	public final ArrayList<DMObject> getDmObjects()
	{
		// Returns the live list; children are added to this scroll area through it.
		return dmObjects;
	}
	
	@Override
    public final void scale(float scaleX, float scaleY)
    {
	    super.scale(scaleX, scaleY);
	    
	    // Content position and size scale with the object's bounds. The int casts truncate.
	    contentX = (int) (contentX * scaleX);
	    contentY = (int) (contentY * scaleY);
	    
	    contentWidth  = (int) (contentWidth  * scaleX);
        contentHeight = (int) (contentHeight * scaleY);
	    
	    
	    for (DMObject dmObject : dmObjects) {
            dmObject.scale(scaleX, scaleY);
        }
    }

    /**
     * @param contentY the content y to set
     */
    public final void setContentY(int contentY)
    {
        this.contentY = contentY;
    }

    @Override
    public final void onPageRecycled(FrameLayout parent)
    {
        for (DMObject dmObject : dmObjects) {
            dmObject.onPageRecycled(content);
        }
        content.removeAllViews();
    }

    @Override
    public final void onPageDisappearing(FrameLayout parent)
    {
        for (DMObject dmObject : dmObjects) {
            dmObject.onPageDisappearing(content);
        }

    }

    /**
     * @param contentX the content x to set
     */
    public final void setContentX(int contentX)
    {
        this.contentX = contentX;
    }

    @Override
    public final void onPageUnload(FrameLayout parent)
    {
        //destroy children of container
        for (DMObject dmObject : dmObjects) {
            // Children get content as their parent. Afterwards the views are only dereferenced
            // here, not removed from the parent.
            dmObject.onPageUnload(content);
        }
        scrollView = null;
        content = null;
        background = null;
    }

    /**
     * Call paint
     * 
     * @param parent
     */
    @Override
    public final void onPageLoad(FrameLayout parent)
    {
        // Show something (debug)
        FlipViewer.logDebug("ScrollArea", "contentX, contentY = " + contentX
                + ", " + contentY);
        FlipViewer.logDebug("ScrollArea", "super.getTop() = " + super.getTop());
        FlipViewer.logDebug("ScrollArea", "super.getHeight() = " + super.getHeight());
        FlipViewer.logDebug("ScrollArea", "contentHeight = " + contentHeight);
        

        // Make the content at least as large as the visible area
        int bgX;
        int newContentWidth;
        // Example: x=100, width=300, contentX=150, contentWidth=200 gives 200+50=250, which is
        // less than 300. So newContentWidth = 200+50 = 250 and bgX = 50. With contentX=80 and
        // contentWidth=500, 480 is at least 300 and the offset is at most 0, so the width stays
        // 500 and bgX = 0.
        if ((contentWidth + (contentX - super.getLeft())) < super.getWidth()) {
            newContentWidth = contentWidth
                            + (super.getWidth() - (contentWidth + (contentX - super.getLeft())));
            bgX = (contentX < super.getLeft()) ? 0 : contentX - super.getLeft();
        } else {
            if ((contentX - super.getLeft()) <= 0) {
                newContentWidth = contentWidth;
                bgX = 0;
            } else {
                // Content that starts right of the visible area is widened by that offset and
                // shifted by it.
                newContentWidth = contentWidth + (contentX - super.getLeft());
                bgX = contentX - super.getLeft();
            }
        }
        
        int bgY;
        int newContentHeight;
        // Height follows the same rules as the width above, using y, height and contentY.
        if ((contentHeight + (contentY - super.getTop())) < super.getHeight()) {
            newContentHeight  = contentHeight
                              + (super.getHeight() - (contentHeight + (contentY - super.getTop())));
            bgY = (contentY < super.getTop()) ? 0 : contentY - super.getTop();
            FlipViewer.logDebug("ScrollArea", "bgY = 0");
        } else {
            if ((contentY - super.getTop()) <= 0) {
                newContentHeight  = contentHeight;
                bgY = 0;
                FlipViewer.logDebug("ScrollArea", "bgY = 0");
            } else {
                newContentHeight  = contentHeight + (contentY - super.getTop());
                bgY = contentY - super.getTop();
                FlipViewer.logDebug("ScrollArea", "bgY = " + (contentY - super.getTop()));
            }
        }

        FlipViewer.logDebug("ScrollArea", "bgX: " + bgX + " - bgY: " + bgY + " - contentWidth: " + contentWidth + " - contentheight: " + contentHeight + " - newContentWidth: " + newContentWidth + " - newContentHeight: " + newContentHeight);
        
        // Create the scrollview
        scrollView = new TwoDScrollView(parent.getContext());
        final FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(
                super.getWidth(), super.getHeight());
        scrollViewParams.setMargins(super.getLeft(), super.getTop(), 0, 0);
        scrollViewParams.gravity = Gravity.TOP | Gravity.LEFT;
        scrollView.setLayoutParams(scrollViewParams);

        
        // This layout will hold the background and children
        content = new FrameLayout(parent.getContext());
        final FrameLayout.LayoutParams contentParams =
                new FrameLayout.LayoutParams(newContentWidth, newContentHeight);
        // bgX,bgY place the content inside the scroll view. The background callback receives the
        // same values.
        contentParams.setMargins(bgX, bgY, 0, 0);
        // Top-left gravity is set only below SDK level 11.
        if (SdkVersion.getSdkInt() < 11) {
            contentParams.gravity = Gravity.TOP | Gravity.LEFT;
        }
        content.setLayoutParams(contentParams);
        
        
        // Background
        background = new View(parent.getContext());
        FrameLayout.LayoutParams backgroundParams =
                new FrameLayout.LayoutParams(newContentWidth, newContentHeight);
        // The background view spans the whole content and is added first, so children painted
        // later lie above it.
        background.setLayoutParams(backgroundParams);
        content.addView(background);
        // The loaded image becomes the background drawable of content, not of the background view.
        repositories.getReaderCache().loadScaledBitmap(name, scaleX, scaleY,
                           new ScrollBackgroundCallback(this, bgX, bgY));
        
        
        // Add the ScrollView to the parent
        scrollView.addView(content);
        parent.addView(scrollView);

        for (DMObject dmObject : dmObjects) {
            dmObject.onPageLoad(content);
        }
        
        // Fading edges depend on the settings
        repositories.getSettingsHub();
        boolean useFadingEdges = DMSettingsLoader.getBoolean(SettingKeys.FADING_EDGES);
        scrollView.setVerticalFadingEdgeEnabled(useFadingEdges);
        scrollView.setHorizontalFadingEdgeEnabled(useFadingEdges);
        
        FlipViewer.logDebug("ScrollArea", "Paint scrollArea");
    }

    @Override
    public final void createView(FrameLayout parent, Bundle savedState)
    {
        FlipViewer.logDebug("ScrollArea", "onPageSelected");
        // A detached scroll view means onPageRecycled() has emptied content, background included, so both
        // are added back. Adding a view that still has a parent throws IllegalStateException.
        if (scrollView.getParent() == null) {
            // Add the ScrollView to the parent
            content.addView(background);
            parent.addView(scrollView);
        }
        
        if (savedState != null) {
            // Falls back to contentX/contentY; saveState writes the scroll keys only when a scroll
            // view existed.
            int x = savedState.getInt("scrollX", contentX);
            int y = savedState.getInt("scrollY", contentY);
            scrollView.scrollToPosition(x, y);
            
            final int size = dmObjects.size();
            for (int i = 0; i < size; i++) {
                Bundle childState = savedState.getBundle("dmObject[" + i + "]");
                dmObjects.get(i).createView(content, childState);
            }
        } else {
            for (DMObject dmObject : dmObjects) {
                dmObject.createView(content, null);
            }
        }
    }

	public final void setName(String name) {
		this.name = name;
	}

    /**
     * 
     * @param repositories
     *            The application repositories.
     */
    public ScrollArea(String linkString, int left, int top, int width, int height, 
                      RepositoryScope repositories)
    {
        super(linkString, left, top, width, height, repositories);
    }

    @Override
    public final void onPageDisappearingStopped(FrameLayout parent)
    {
        for (DMObject dmObject : dmObjects) {
            dmObject.onPageDisappearingStopped(content);
        }
    }

    /**
     * @param contentWidth the content width to set
     */
    public void setContentWidth(int contentWidth)
    {
        this.contentWidth = contentWidth;
    }


    /**
     * @param contentHeight the content height to set
     */
    public void setContentHeight(int contentHeight)
    {
        this.contentHeight = contentHeight;
    }
}
