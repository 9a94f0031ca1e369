package com.telsator.reader.issue;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.digimagsolution.R;
import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.gui.PageScrollView;
import com.telsator.repositories.RepositoryScope;
import com.telsator.util.DisplayUtils;
import com.telsator.util.SdkVersion;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A class that represents a page that is being progressively downloaded. Mainly responsible for updating
 *  the page's view with the correct progress values.
 *
 */
public final class ProgressivePage implements Page2 {
    private RepositoryScope repository;
    private String pageKey;
    private String imagePath;
    private int width;
    private int height;
    private float scaleX = 1;
    private float scaleY = 1;
    ProgressiveIssueDownloadInterface downloadInterface = null;
    private ArrayList<DMObject> dmObjects;
    /**
     * Pages start as loaded, so the page image is shown unless setLoaded(false) is called before
     * the view is built.
     */
    private boolean loaded = true;
    boolean hasError = false;
    private float progress = 0.0f;
    private boolean downloading = false;
    private boolean selected = false;
    private ViewGroup currentView = null;
    private static final DecimalFormat percentFormat = new DecimalFormat("0.00");
    
    /**
     * Set through setSavedState, used once by onPageSelected and then cleared. A recycle also
     * drops it.
     */
    private Bundle savedState = null;
    
    private void updateProgressText(PageHolder holder, float progress) {
        // Update the progress and the percentage in the UI.
        holder.progressBar.setProgress((int) progress);
        // The bar takes an int, so the value is truncated, while the text keeps two decimals. For
        // example, 42.567 shows the bar at 42 and the text "42.57%".
        String displayText = percentFormat.format(progress) + "%";
        holder.percentageText.setText(displayText);
        
        // Visibility is only changed when it differs. INVISIBLE rather than GONE keeps the
        // progress views' space, so the layout does not shift between waiting and downloading.
        if (this.downloading) {
            if (holder.percentageText.getVisibility() != View.VISIBLE) {
                holder.percentageText.setVisibility(View.VISIBLE);
            }
            
            if (holder.progressBar.getVisibility() != View.VISIBLE) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            
            holder.statusText.setText(R.string.progressive_download_downloading);
        } else {
            if (holder.percentageText.getVisibility() != View.INVISIBLE) {
                holder.percentageText.setVisibility(View.INVISIBLE);
            }
            
            if (holder.progressBar.getVisibility() != View.INVISIBLE) {
                holder.progressBar.setVisibility(View.INVISIBLE);
            }
            
            holder.statusText.setText(R.string.progressive_download_waiting);
        }
    }    

    public ProgressivePage(RepositoryScope repository) {
        this.repository = repository;
        // The list starts empty, never null. DM objects are added to it through getDmObjects().
        this.dmObjects = new ArrayList<DMObject>();
    }
    
    /* (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#getWidth()
     */
    @Override
    public int getWidth() {
        return width;
    }

    /* (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#getHeight()
     */
    @Override
    public int getHeight() {
        return height;
    }

    /* (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#getDmObjects()
     */
    @Override
    public List<DMObject> getDmObjects() {
        return dmObjects;
    }

    /* (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#getPageKey()
     */
    @Override
    public String getPageKey() {
        return pageKey;
    }

    /**
     * Sets the width of the page.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Sets the height of the page.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Sets the key of the page, used to load the thumbnail while the page is not loaded.
     */
    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    /* (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#createView(android.content.Context)
     */
    @Override
    public View createView(Context context) {
        FlipViewer.logDebug("Page", "getView()");
        
        // The view tree is an outer RelativeLayout, a centred PageScrollView inside it, and a
        // FrameLayout container in that. The container's children are swapped by resetCurrentView.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        
        RelativeLayout outerMostRelativeLayout = new RelativeLayout(context);
        outerMostRelativeLayout.setLayoutParams(relativeLayoutParams);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        PageScrollView scrollView = new PageScrollView(context);
        scrollView.setLayoutParams(rlp);
        scrollView.setVerticalFadingEdgeEnabled(false);
        outerMostRelativeLayout.addView(scrollView);
        
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(parms);
        scrollView.addView(container);
    	
        PageHolder pageHolder = new PageHolder();
        pageHolder.scrollView = scrollView;
        pageHolder.container = container;
        // The holder must be on the tag before resetCurrentView runs, since that method and every
        // lifecycle callback read it from there.
        outerMostRelativeLayout.setTag(pageHolder);
        
        resetCurrentView(outerMostRelativeLayout);
        // Only the most recently created view is tracked. setProgress and refreshView act on this
        // view alone.
        currentView = outerMostRelativeLayout;
        
        return outerMostRelativeLayout;
    }

    /* (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#onPageNonVisible(android.view.ViewGroup)
     */
    @Override
    public void onPageNonVisible(ViewGroup outerMostLayout) {
        // DM objects are only loaded into the page when the holder shows page content, not while
        // the progress view is up.
        if (((PageHolder)outerMostLayout.getTag()).state != PageState.PAGE) {
            return;
        }
        
        if (dmObjects == null) {
            return;
        }
        
        FrameLayout contentLayout = ((PageHolder)outerMostLayout.getTag()).contentLayout;
        for (DMObject dmObject : dmObjects) {
            dmObject.onPageOutOfView();
        }
    }

    /* (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#onPageVisible(android.view.ViewGroup)
     */
    @Override
    public void onPageVisible(ViewGroup outerMostLayout) {
        if (((PageHolder)outerMostLayout.getTag()).state != PageState.PAGE) {
            return;
        }
        
        FrameLayout contentLayout = ((PageHolder)outerMostLayout.getTag()).contentLayout;
        for (DMObject dmObject : dmObjects) {
            dmObject.onPageInView();
        }
    }

    /* (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#onPageRecycled(android.view.ViewGroup)
     */
    @Override
    public void onPageRecycled(ViewGroup outerMostLayout) {
        FlipViewer.logDebug("Page", "onPageRecycled");
        
        // Dropping currentView stops later setProgress and refreshView calls from touching a view
        // that is being reused.
        this.selected = false;
        this.currentView = null;
        
        if (((PageHolder)outerMostLayout.getTag()).state == PageState.PAGE) {
            FrameLayout contentLayout = ((PageHolder)outerMostLayout.getTag()).contentLayout;
            for (DMObject dmObject : dmObjects) {
                dmObject.onPageRecycled(contentLayout);
            }
            // Releases the page bitmap that PageBitmapCallback set as the background.
            contentLayout.setBackgroundDrawable(null);
        }
        // After this the view carries no holder. setProgress checks for a null tag before using
        // it.
        outerMostLayout.setTag(null);
        this.savedState = null;
        
    }

    /**
     * Called when another page becomes the selected one; unloads the objects of this page.
     *
     */
    @Override
    public void onPageNoLongerSelected(ViewGroup outerMostLayout) {
        FlipViewer.logDebug("Page", "onPageNoLongerSelected");
        
        this.selected = false;
        
        if (((PageHolder)outerMostLayout.getTag()).state == PageState.PAGE) {
            PageHolder holder = (PageHolder)outerMostLayout.getTag();

            FrameLayout contentLayout = holder.contentLayout;
            ScrollView scrollView = holder.scrollView;

            for (DMObject dmObject : dmObjects) {
                dmObject.onPageUnload(contentLayout);
            }
            
            // Removes the views the DM objects added in onPageSelected. The page image stays,
            // because it is the background of contentLayout, not a child.
            contentLayout.removeAllViews();

            
            // Starts the page at the top the next time it is selected.
            scrollView.scrollTo(0, 0);

        }
        
    }

    /**
     * The page is about to disappear from view.
     */
    @Override
    public void onPageDisappearing(ViewGroup outerMostLayout) {
        FlipViewer.logDebug("Page", "onPageDissapearing");
        
        if (((PageHolder)outerMostLayout.getTag()).state == PageState.PAGE) {
            FrameLayout contentLayout = ((PageHolder)outerMostLayout.getTag()).contentLayout;
            for (DMObject dmObject : dmObjects) {
                dmObject.onPageDisappearing(contentLayout);
            }            
        }
        
    }

    /**
     * The page stopped disappearing from view.
     */
    @Override
    public void onPageDisappearingStopped(ViewGroup outerMostLayout) {
        FlipViewer.logDebug("Page", "onPageDissapearingStopped");
        
        if (((PageHolder)outerMostLayout.getTag()).state == PageState.PAGE) {
            FrameLayout contentLayout = ((PageHolder)outerMostLayout.getTag()).contentLayout;
            for (DMObject dmObject : dmObjects) {
                dmObject.onPageDisappearingStopped(contentLayout);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#isLoaded()
     */
    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /* (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#loadDimensions()
     */
    @Override
    public void loadDimensions() {
        // Read the size of the page image and apply the current scale to it.
        Pair<Integer, Integer> dimensions = repository.getReaderCache().getImageSize(this.imagePath);
        // If the cache has no size for the image, the current width and height are kept. For
        // example, a 1024x768 image at scale 0.5 gives 512x384, truncated to int.
        if (dimensions != null) {
            this.width = (int) (dimensions.first * scaleX);
            this.height = (int) (dimensions.second * scaleY);
        }
    }

    /**
     * Rebuilds the currently visible page view, for instance after its loaded or error state changed.
     * 
     * @param reset Whether the page should also be selected again after rebuilding the view.
     */
    void refreshView(boolean reset) {
    	// Without a live view there is nothing to rebuild. The new state is applied when
    	// createView runs next.
    	if (currentView != null) {
    		resetCurrentView(currentView);
    		if (reset) {
    			onPageSelected(currentView);
    		}
    	}
    }

    /**
     * The parameter is the outer layout that holds the PageHolder tag. The holder's view
     * references are cleared first, so progress updates never reach views from the previous state.
     */
    private void resetCurrentView(ViewGroup contentLayout) {
        FlipViewer.logDebug("Page", "resetCurrentView");
        
        PageHolder holder = (PageHolder)contentLayout.getTag();
        holder.contentLayout = null;
        holder.progressBar = null;
        holder.percentageText = null;
        holder.statusText = null;
        
    	holder.container.removeAllViews();
        if (loaded) {
        	Context context = contentLayout.getContext();
                        
	    	FrameLayout container = new FrameLayout(context);
	        // The page image needs a size before the container is laid out. A size of zero
	        // triggers a read from the image itself.
	        if (this.width == 0 || this.height == 0) {
	            // Without a known size, the dimensions are read from the page image first.
	        	loadDimensions();
	        }
	
	        container.setLayoutParams(new FrameLayout.LayoutParams(width, height));
	        repository.getReaderCache().loadScaledBitmap(this.imagePath, this.scaleX, this.scaleY, new PageBitmapCallback(container));

	        // The state is set before onPageLoad, so callbacks fired from there already see PAGE.
	        holder.state = PageState.PAGE;
            holder.contentLayout = container;
	
	        for (DMObject dmObject : dmObjects) {
	            dmObject.onPageLoad(container);
	        }
	        
	        holder.container.addView(container);
        } else {
            Context context = contentLayout.getContext();
            
            View v = LayoutInflater.from(context).inflate(R.layout.progressive_download_progress, holder.container, false);
            Map<String, Integer> metrics = DisplayUtils.getScreenMetrics(repository.getActivity());
            int screenHeight = metrics.get("height");
            int screenWidth = metrics.get("width");
            
            // If we do not know what our width/height is, we make our container use the device width/height
            int useWidth = width;
            int useHeight = height;
            // When a dimension is zero, the screen size minus the status bar is used. The
            // thumbnail then fills the visible area.
            if (useWidth == 0 || useHeight == 0) {
                FlipViewer.logDebug("Page", "Page has a width/height of 0, using device width and height instead to display thumb.");
                useWidth = screenWidth;
                useHeight = screenHeight - DisplayUtils.getStatusBarHeight(repository.getActivity());
            }

            // This relies on the reader cache knowing the size of the thumbnail stored under
            // pageKey. The thumbnail is scaled to fill useWidth x useHeight. For example, a 256 px
            // wide thumbnail at useWidth 1024 gets scaleX 4.0.
            Pair<Integer, Integer> thumbSize = repository.getReaderCache().getImageSize(this.pageKey);
            float scaleX = (float) useWidth / (Integer) thumbSize.first;
            float scaleY = (float) useHeight / (Integer) thumbSize.second;
            
            // Set correct bounds on container
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = useWidth;
            layoutParams.height = useHeight;
            v.setLayoutParams(layoutParams);

            repository.getReaderCache().loadScaledBitmap(this.pageKey, scaleX, scaleY, new ViewBitmapCallback(v));

            // Set correct top margin on the progress views.
            FrameLayout progressView = (FrameLayout) v.findViewById(R.id.progressView);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressView.getLayoutParams();
            // The progress views start 30% down the screen. For example, a 1280 px high screen
            // gives a top margin of 384.
            params.topMargin = (int) ((float) screenHeight * 0.3);
            progressView.setLayoutParams(params);
            
            holder.state = PageState.PROGRESS;
            holder.percentageText = (TextView) v.findViewById(R.id.percentageText);
            holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            holder.statusText = (TextView) v.findViewById(R.id.statusText);
            if (SdkVersion.getSdkInt() < 11) {
                holder.progressBar.setEnabled(false);
            } else {
                holder.progressBar.setEnabled(true);
            }

            // Update the view visibilities and the actual text.
            updateProgressText(holder, this.progress);
            
            // The progress view is added before the error overlay, so the overlay draws on top of
            // it in the FrameLayout.
            holder.container.addView(v);
            
            // If there was an error, show the error overlay
            if (this.hasError) {
            	View u = View.inflate(contentLayout.getContext(), R.layout.progressive_download_error, null);
                
                TextView statusText = (TextView)u.findViewById(R.id.statusText);
                ImageView retryButton = (ImageView)u.findViewById(R.id.retryButton);
                ProgressBar waitSpinner = (ProgressBar)u.findViewById(R.id.waitSpinner);
                
                // Retry requeues the downloads and rebuilds this view without the overlay.
                retryButton.setOnClickListener(new RetryClickListener(this));
                
                holder.progressBar.setEnabled(false);
                statusText.setText(R.string.progressive_download_connection_lost);
                retryButton.setVisibility(View.VISIBLE);
                waitSpinner.setVisibility(View.GONE);

                repository.getSettingsHub();
                if (DMSettingsLoader.getBoolean(SettingKeys.RESERVE_BAR_AREA)) {
                    // Reserve the area at top to make room for the status bar and action bar.
                    View errorViewTop = u.findViewById(R.id.errorView);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) errorViewTop.getLayoutParams();
                    // When SdkVersion.isEnabled() is false, a fixed 50 px stands in for the action
                    // bar height.
                    int topheight = (SdkVersion.isEnabled())? DisplayUtils.getActionBarHeight(repository.getActivity()) : 50;
                    lp.topMargin = computeScrollOffset(topheight);
                    errorViewTop.setLayoutParams(lp);
                }
                
                holder.container.addView(u);
                
                // Percentage and status text are dimmed while the error overlay is shown.
                int disabledColor = contentLayout.getResources().getColor(R.color.progressive_downloads_disabled);
                holder.percentageText.setTextColor(disabledColor);
                holder.statusText.setTextColor(disabledColor);
            }
        }
    }
    
    /**
     * Computes the top margin for the error overlay, so that it stays clear of the given area at the
     * top of the screen. The part of that area which is already covered by the space above the
     * vertically centred page is subtracted.
     */
    private int computeScrollOffset(int topArea) {
    	// The offset is the free space above the vertically centred page, clamped to 0..topArea,
    	// so the result is also within 0..topArea. For example, with screen 1280, status bar 50,
    	// page 1000 and topArea 100, the offset is 115, clamped to 100, so the margin is 0. With
    	// page 1230 the offset is 0, so the margin is 100.
    	Map<String, Integer> metrics = DisplayUtils.getScreenMetrics(repository.getActivity());
    	int statusBar = DisplayUtils.getStatusBarHeight(repository.getActivity());
    	int offset = (int)((metrics.get("height") - statusBar - this.height) / 2);
    	if (offset > topArea) {
    		offset = topArea;
    	} else if (offset < 0) {
    		offset = 0;
    	}
    	
    	return topArea - offset;
    }

    /**
     * Retrieves the content layout of a page. Instead of retrieving
     * the content layout view from the hierarchy, it retrieves it from the tag.
     * 
     * @param page
     *            The view which is the outer most layout of the page. The view
     *            that was created.
     */
    public static ViewGroup getContentLayout(ViewGroup page) {
        // Returns null unless the holder is in PAGE state.
        PageHolder holder = (PageHolder) page.getTag();
        return holder.contentLayout;
    }
    
    public static void doNothing() {
        // Do nothing.
    }

    /**
     * Scales the size of the page and of its DM objects.
     * 
     * @param scaleX
     * @param scaleY
     */
    @Override
    public void setScale(float scaleX, float scaleY) {
        // The scales are kept for later loadDimensions calls and image loads. Each call multiplies
        // the current size in place, truncating to int, so two calls of 0.5 give a quarter of the
        // size.
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        
        this.width *= scaleX;
        this.height *= scaleY;
        
        for (DMObject obj : dmObjects) {
            obj.scale(scaleX, scaleY);
        }
    }

    /* (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#setLoaded(boolean)
     */
    @Override
    public void setLoaded(boolean loaded) {
        if (this.loaded != loaded) {
            this.loaded = loaded;
            // Re-selection only happens when the page becomes loaded while selected. That lets the
            // DM objects create their views in the newly built content.
            boolean isSelected = (loaded) ? this.selected : false;
            
            refreshView(isSelected);
        }
    }

    /**
     * Sets the path of the image that is displayed as image of this page.
     */
    public void setImagePath(String path) {
        this.imagePath = path;
    }

    /* (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#setHasError(boolean)
     */
    @Override
    public void setHasError(boolean hasError) {
        if (this.hasError != hasError) {
            this.hasError = hasError;
            refreshView(false);
        }
    }

    /* (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#setDownloading(boolean)
     */
    @Override
    public void setDownloading(boolean downloading) {
        // The view is not rebuilt here. The change shows on the next setProgress or rebuild.
        this.downloading = downloading;
    }

    /* (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#setProgress(float)
     */
    @Override
    public void setProgress(float progress) {
        // The value is stored even without a view, so the next rebuild shows it. progressBar is
        // only non-null while the holder is in PROGRESS state.
        this.progress = progress;
        if (currentView != null && currentView.getTag() != null && ((PageHolder)currentView.getTag()).progressBar != null) {
            updateProgressText(((PageHolder)currentView.getTag()), this.progress);
        }
    }

    /* (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#onPageSelected(android.view.ViewGroup)
     */
    @Override
    public void onPageSelected(ViewGroup outerMostLayout) {
        FlipViewer.logDebug("Page", "onPageSelected");
        
        // Set before the state check, so a page still downloading remembers it is selected and
        // setLoaded(true) can select it again.
        this.selected = true;
        
        if (((PageHolder)outerMostLayout.getTag()).state != PageState.PAGE) {
            return;
        }
        
        FrameLayout contentLayout = ((PageHolder)outerMostLayout.getTag()).contentLayout;
        if (savedState == null) {
            // The normal situation. A fresh creation of the objects in this page.
            for (DMObject dmObject : dmObjects) {
                dmObject.createView(contentLayout, null);
            }
        } else {
            // This situation is for when the page loaded from a save state.
            int scrollX = savedState.getInt("scrollX", 0);
            int scrollY = savedState.getInt("scrollY", 0);
            ((PageHolder)outerMostLayout.getTag()).scrollView.scrollTo(scrollX, scrollY);
        
            int size = dmObjects.size();
            for (int i = 0; i < size; i++) {
                // Bundles are matched by list index, using the keys written in saveState. The DM
                // object order must be the same when saving and restoring.
                dmObjects.get(i).createView(contentLayout, savedState.getBundle("dmObject[" + i + "]"));
            }
            savedState = null;
        }
    }

    /* (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#setSavedState(android.os.Bundle)
     */
    @Override
    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    /* (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#saveState()
     */
    @Override
    public Bundle saveState() {
        // Returns null when there is no view or it shows progress, since only page content has a
        // scroll position and DM object state.
        if (currentView == null ||  ((PageHolder)currentView.getTag()).state != PageState.PAGE) {
            return null;
        }

        Bundle pageState = new Bundle();
        
        PageHolder holder = (PageHolder)currentView.getTag();
        int scrollX = holder.scrollView.getScrollX();
        int scrollY = holder.scrollView.getScrollY();
        pageState.putInt("scrollX", scrollX);
        pageState.putInt("scrollY", scrollY);
        
        
        int size = dmObjects.size();
        for (int i = 0; i < size; i++) {
            Bundle bundle = dmObjects.get(i).saveState();
            pageState.putBundle("dmObject[" + i + "]", bundle);
        }
        
        return pageState;
    }

    /**
     * Sets the interface through which progressive page can get more downloads.
     * 
     * @param inter
     */
    @Override
    public void setDownloadInterface(ProgressiveIssueDownloadInterface inter) {
        this.downloadInterface = inter;
    }
}
