/*
 * Receives a fetched page buffer and installs it into the task's sprite, then resets the page
 * texture slots and requests a render.
 */
package com.bn.nook.drpcommon.modes;

import android.os.Handler;
import android.os.Message;

import app.renrevex.BufferState;

class PageLoadHandler extends Handler
{
    final PageLoadTask task;

    PageLoadHandler(PageLoadTask task)
    {
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg)
    {
        BufferState result = (BufferState)msg.obj;
        if(task.toBack)
        {
            // A result is used only if its end matches the end of the sprite's current back (or
            // front) page, so a result for a page the sprite no longer shows is dropped.
            if(result != null && result.end == task.sprite.backPage.end)
            {
                task.sprite.setBackPage(result);
                task.sprite.refresh();
                CurlView.setRenderReady(task.view, true);
            }
        } else
        if(result != null && result.end == task.sprite.frontPage.end)
        {
            task.sprite.setFrontPage(result);
            task.sprite.refresh();
            CurlView.setRenderReady(task.view, true);
        }
        // Both view modes assign the same slots: left page front 1 and back 2, right page front 2
        // and back 1.
        if(CurlView.readViewMode(task.view) != 1)
        {
            CurlView.readLeftPage(task.view).setFrontSlot(1);
            CurlView.readRightPage(task.view).setFrontSlot(2);
            CurlView.readLeftPage(task.view).setBackSlot(2);
            CurlView.readRightPage(task.view).setBackSlot(1);
        } else
        {
            CurlView.readLeftPage(task.view).setFrontSlot(1);
            CurlView.readRightPage(task.view).setFrontSlot(2);
            CurlView.readLeftPage(task.view).setBackSlot(2);
            CurlView.readRightPage(task.view).setBackSlot(1);
        }
        // A render is requested even when the result was dropped.
        task.view.requestRender();
    }
}
