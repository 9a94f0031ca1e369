/*
 * Lists the library display modes, each pairing an integer layout type with a ProductView2 size
 * mode, which the getters return unchanged.
 */
package com.lorvoro.lib.library;

import com.lorvoro.productview.ProductView2;

/**
 * DefaultLibraryPreferences saves these by ordinal, so reordering or removing constants changes
 * what stored view types load as.
 */
public enum LibraryViewType {
    GRID(1, ProductView2.SizeMode.LARGE),
    LARGE_GRID(1, ProductView2.SizeMode.LARGE),
    LIST(6, ProductView2.SizeMode.SMALL),
    HORIZONTAL_LIST(4, ProductView2.SizeMode.LARGE),
    DETAILED_LIST(6, ProductView2.SizeMode.SMALL),
    SHELVES(4, ProductView2.SizeMode.FIXED_HLIST_ITEM_COUNT),
    MOSAIC(13, ProductView2.SizeMode.LARGE),
    LIST_WITHOUT_COVER(18, ProductView2.SizeMode.SMALL);

    int mLayoutType;
    ProductView2.SizeMode mSize;

    LibraryViewType(int layoutType, ProductView2.SizeMode size) {
        mLayoutType = layoutType;
        mSize = size;
    }

    public int getLayoutType() {
        return mLayoutType;
    }

    public ProductView2.SizeMode getSize() {
        return mSize;
    }
}
