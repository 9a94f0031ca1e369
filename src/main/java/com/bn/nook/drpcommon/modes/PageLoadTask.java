/*
 * Carries one page request: run() builds a FetchTask for the position and direction with the
 * view's image provider and gives it a PageLoadHandler, which later puts the result on the
 * sprite's front or back.
 */
package com.bn.nook.drpcommon.modes;

import com.bn.nook.drpcommon.DRPCommonActivity;

import drp.tasks.BackgroundTask;
import drp.tasks.FetchTask;

class PageLoadTask
    implements Runnable
{
    final CurlView view;
    final int position;
    final boolean reverse;
    /**
     * Chooses whether PageLoadHandler fills the sprite's back page or its front page.
     */
    final boolean toBack;
    final PageSprite sprite;

    PageLoadTask(CurlView view, int position, boolean reverse, boolean toBack, PageSprite sprite)
    {
        this.view = view;
        this.position = position;
        this.reverse = reverse;
        this.toBack = toBack;
        this.sprite = sprite;
    }

    @Override
    public void run()
    {
        BackgroundTask request = new FetchTask(position, reverse, CurlView.readImageProvider(view));
        request.setHandler(new PageLoadHandler(this));
        ((DRPCommonActivity)view.getContext()).unregisterParseTask(request);
    }
}
