/*
 * Hosts the tab ViewPager from cnp_navbar_layout and routes page keys to the tab on screen. While
 * the bar is shown and EpdUtils.isEnabled() is true, a next or previous page key goes to the
 * current page's view. This happens only when the pager's adapter is a TabPagerAdapter and that
 * view implements PageKeyListener.
 */
package com.bn.nook.reader.lib.cnp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.lorvoro.lib.epdcommon.EpdUtils;

import app.resources2.LayoutRes2;
import app.resources2.ViewIds;

import pager.TabPagerAdapter;

import app.display.PageKeyListener;

public class CNPNavbarView extends RelativeLayout {
    ViewPager viewPager;

    public CNPNavbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    private void initView() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(LayoutRes2.cnp_navbar_layout, this, true);
        viewPager = findViewById(ViewIds.viewpager);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if(isShown() && EpdUtils.isEnabled()
                && (EpdUtils.isNextPageKey(keyCode) || EpdUtils.isPreviousPageKey(keyCode))) {
            if(viewPager != null && viewPager.getAdapter() != null
                    && viewPager.getAdapter() instanceof TabPagerAdapter){
                // getViews() is indexed by the current item, so it must list the pages in pager
                // order.
                View view =  ((TabPagerAdapter) viewPager.getAdapter()).getViews()
                        .get(viewPager.getCurrentItem());
               if(view instanceof PageKeyListener) {
                   if(EpdUtils.isNextPageKey(keyCode)) {
                        ((PageKeyListener) view).onNextPageKeyEvent(event);
                   } else {
                       ((PageKeyListener) view).onPreviousPageKeyEvent(event);
                   }
                }
            }
        }
        // Every key, handled above or not, still goes through normal dispatch, so children also
        // receive it.
        return super.dispatchKeyEvent(event);
    }
}
