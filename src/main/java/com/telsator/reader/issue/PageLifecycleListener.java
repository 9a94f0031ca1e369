/*
 * Tells a listener when a page view starts or stops disappearing.
 */
package com.telsator.reader.issue;

public interface PageLifecycleListener {
    public void onViewDisappearing();
    public void onViewDisappearingStopped();
}
