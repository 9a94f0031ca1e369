/*
 * Maps the user's pick in the content dialog to a ShareContent on the controller, then resumes the
 * controller's state machine. Item 0 is the current page, shared as full page or thumbnail by
 * share mode; any other item means clipping.
 */
package com.telsator.sharing;

import android.content.DialogInterface;

final class ContentSelectListener implements DialogInterface.OnClickListener {
    private ShareController controller;

    ContentSelectListener(ShareController shareController) {
        this.controller = shareController;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        /* Depending on choice from content dialog, advance state */
        if (which == 0) {
            if (controller.shareMode.equals("full")) {
                controller.contentType = ShareContent.PAGE_FULL;
            }
            else if (controller.shareMode.equals("thumb")) {
                controller.contentType = ShareContent.THUMBNAIL;;
            }
        } else {
            controller.contentType = ShareContent.PAGE_CLIPPING;
        }
        controller.advanceState();
    }
}
