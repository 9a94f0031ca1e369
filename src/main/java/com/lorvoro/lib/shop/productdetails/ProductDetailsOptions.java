package com.lorvoro.lib.shop.productdetails;

/**
 * What the product details menu may offer for the product shown and the current profile. The
 * screens fill it just before ProductDetailsMenuManager.updateMenu reads it.
 */
public class ProductDetailsOptions {
    /** An entitled product that the current profile may share. */
    public boolean shareEnabled;
    /** The current profile is a child's. */
    public boolean childProfile;
    /** The product is in the collection or standalone on the device. */
    public boolean ownedOrStandalone;

    /** Back to nothing offered, so a previous product's flags don't carry over. */
    public void clear() {
        shareEnabled = false;
        childProfile = false;
        ownedOrStandalone = false;
    }
}
