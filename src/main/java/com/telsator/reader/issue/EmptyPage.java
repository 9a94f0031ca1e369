package com.telsator.reader.issue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.digimagsolution.R;
import com.telsator.reader.dmobjects.DMObject;

import java.util.List;

/**
 * A special type of page that displays nothing, useful for pages that have 
 * no information.
 * 
 */
public final class EmptyPage implements Page2 {

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#getWidth()
     */
    @Override
    public int getWidth() {
        // Zero size. There is no image to measure, so loadDimensions changes nothing.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#getHeight()
     */
    @Override
    public int getHeight() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#getDmObjects()
     */
    @Override
    public List<DMObject> getDmObjects() {
        // Returns null rather than an empty list, so callers of this page must check for null.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#getPageKey()
     */
    @Override
    public String getPageKey() {
        // No key, so there is no thumbnail to load for this page.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#isLoaded()
     */
    @Override
    public boolean isLoaded() {
        // Always loaded, so this page never shows download progress.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#setLoaded(boolean)
     */
    @Override
    public void setLoaded(boolean loaded) {
        // Nothing to do.
    }

    /**
     * The size stays zero.
     */
    @Override
    public void loadDimensions() {
        // Nothing to do.
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#setScale(float, float)
     */
    @Override
    public void setScale(float scaleX, float scaleY) {
        // Nothing to do.
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#setHasError(boolean)
     */
    @Override
    public void setHasError(boolean hasError) {
        // Nothing to do.
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#setDownloading(boolean)
     */
    @Override
    public void setDownloading(boolean downloading) {
        // Nothing to do.
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#setProgress(float)
     */
    @Override
    public void setProgress(float progress) {
        // Nothing to do.
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#setSavedState(android.os.Bundle)
     */
    @Override
    public void setSavedState(Bundle savedState) {
        // Nothing to do.
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#saveState()
     */
    @Override
    public Bundle saveState() {
        // Nothing to save, so there is never state to restore through setSavedState.
        return null;
    }
    
    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#createView(android.content.Context)
     */
    @Override
    public View createView(Context context) {
        // For the empty page, just inflate a textview. 
        return View.inflate(context, R.layout.dm_textview, null);
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#setDownloadInterface(com.telsator.apis.downloads.ProgressiveIssueDownloadInterface)
     */
    @Override
    public void setDownloadInterface(
            ProgressiveIssueDownloadInterface inter) {
        // Nothing to do.
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#onPageVisible(android.view.ViewGroup)
     */
    @Override
    public void onPageVisible(ViewGroup outerMostLayout) {
        // Nothing to do.
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#onPageNonVisible(android.view.ViewGroup)
     */
    @Override
    public void onPageNonVisible(ViewGroup outerMostLayout) {
        // Nothing to do.
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#onPageRecycled(android.view.ViewGroup)
     */
    @Override
    public void onPageRecycled(ViewGroup outerMostLayout) {
        // Nothing to do.
        
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#onPageNoLongerSelected(android.view.ViewGroup)
     */
    @Override
    public void onPageNoLongerSelected(ViewGroup outerMostLayout) {
        // Nothing to do.
        
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#onPageDisappearing(android.view.ViewGroup)
     */
    @Override
    public void onPageDisappearing(ViewGroup outerMostLayout) {
        // Nothing to do.
        
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#onPageDisappearingStopped(android.view.ViewGroup)
     */
    @Override
    public void onPageDisappearingStopped(ViewGroup outerMostLayout) {
        // Nothing to do.
        
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.issue.Page2#onPageSelected(android.view.ViewGroup)
     */
    @Override
    public void onPageSelected(ViewGroup outerMostLayout) {
        // Nothing to do.
        
    }

}
