/*
 * Declares the events a product details screen reports to its handler; three of them carry a
 * string value, and one also carries a boolean state.
 */
package com.lorvoro.lib.shop.productdetails;

public interface ProductDetailsCallback {
    public void onDownloadRequested(String value);
    public void onStateChanged(String value, boolean state);
    public void onReadClicked(String value);
    public void onDismiss();
    public void onRefresh();
    public void showProgress();
}
