package com.telsator.reader.issue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.reader.dmobjects.DMObject;

import java.util.List;

/**
 * The position-based adapter drives each page through these callbacks. Every callback gets the
 * view made by createView.
 */
public interface Page2 {

    /**
     * Returns the width of the page in pixels.
     * 
     * @return The width of the page.
     */
    int getWidth();

    /**
     * Returns the height of the page in pixels.
     * 
     * @return The height of the page.
     */
    int getHeight();

    /**
     * Returns the DM objects in the page.
     * 
     * @return The list of DM objects on this page.
     */
    List<DMObject> getDmObjects();

    /**
     * Returns the page key for this page.
     * 
     * @return The key for this page.
     */
    String getPageKey();
    
    /**
     * Creates a view for the page.
     * 
     * @param context
     * 
     * @return The view for the page.
     */
    View createView(Context context);

    /**
     * Callback for when the page is made visible.
     * 
     * @param outerMostLayout applicable content layout
     */
    void onPageVisible(ViewGroup outerMostLayout);

    /**
     * Callback for when the page is made invisible or when it is out of sight.
     * 
     * @param outerMostLayout applicable content layout
     */
    void onPageNonVisible(ViewGroup outerMostLayout);

    /**
     * Callback for when the view of the page is recycled.
     * 
     * @param outerMostLayout applicable content layout
     */
    void onPageRecycled(ViewGroup outerMostLayout);

    /**
     * Callback for when another page becomes the selected page.
     * 
     * @param outerMostLayout applicable content layout
     */
    void onPageNoLongerSelected(ViewGroup outerMostLayout);

    /**
     * Callback for when the page is about to disappear.
     * 
     * @param outerMostLayout applicable content layout
     */
    void onPageDisappearing(ViewGroup outerMostLayout);

    /**
     * Callback for when the page stopped disappearing.
     * 
     * @param outerMostLayout applicable content layout
     */
    void onPageDisappearingStopped(ViewGroup outerMostLayout);
    
    /**
     * Indicates whether the page has been loaded, false indicates we are still
     * downloading the required assets to display this page.
     * 
     * @return Whether this page has been loaded.
     */
    boolean isLoaded();
    
    /**
     * Sets whether this page is loaded or not.
     * 
     * @param loaded Whether this page has been loaded.
     */
    void setLoaded(boolean loaded);
    
    /**
     * Asks this page to load its dimensions.
     */
    void loadDimensions();

    /**
     * Sets whether there has been an error while downloading this page.
     * 
     * @param hasError false if no error has occurred.
     */
    void setHasError(boolean hasError);

    /**
     * Sets a flag to indicate whether this page is currently being downloaded.
     * 
     * @param downloading whether this page is being downloaded or not.
     */
    void setDownloading(boolean downloading);

    /**
     * Sets the progress the download of this page has reached.
     * 
     * @param progress
     */
    void setProgress(float progress);

    /**
     * Callback for when the page is selected.
     * 
     * @param outerMostLayout A layout in the page that contains the view.
     * 
     */
    void onPageSelected(ViewGroup outerMostLayout);

    /**
     * Sets the state to restore when the page is selected.
     * 
     * @param savedState The state of the page, as returned by {@link #saveState()}.
     */
    void setSavedState(Bundle savedState);

    /**
     * Retrieve the state of the page.
     * 
     * @return The state of the page and of each dmObject in this page.
     */
    Bundle saveState();

    /**
     * Sets the interface through which the page can get more downloads.
     * 
     * @param inter The interface through which the page can retrieve more data to queue
     *  for download.
     */
    void setDownloadInterface(ProgressiveIssueDownloadInterface inter);

    /**
     * Scales the page size and its DM objects. In ProgressivePage each call multiplies the current
     * size.
     */
    void setScale(float scaleX, float scaleY);

}
