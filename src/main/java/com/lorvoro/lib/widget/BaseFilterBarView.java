package com.lorvoro.lib.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base of the library and shop filter bars. It inflates the subclass's bar layout into itself,
 * lets the subclass bind its views, and has the subclass size its texts again whenever the layout
 * (window mode, orientation) changes.
 */
public abstract class BaseFilterBarView extends FrameLayout {

    private boolean wishlist;

    public BaseFilterBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFilterBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(getFilterBarLayoutId(), this, true);
        bindViews();
    }

    public abstract int getFilterBarLayoutId();

    public abstract void bindViews();

    public abstract void onLayoutUpdate(Context context);

    public abstract void setCount(int count);

    public void updateOnLayout() {
        onLayoutUpdate(getContext());
    }

    /** Marks a bar that filters the wishlist, such as the shop's results bar. */
    public void setWishlist(boolean wishlist) {
        this.wishlist = wishlist;
    }

    public void showFilterBar() {
        setVisibility(VISIBLE);
    }

    public void hideFilterBar() {
        setVisibility(GONE);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOnLayout();
    }
}
