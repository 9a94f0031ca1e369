/*
 * Receives the asynchronous thumbnail load started by ShareController and resumes its share: a
 * loaded bitmap is saved and sent, while a failed load switches the share to text only before
 * sending.
 */
package com.telsator.sharing;

import android.content.Intent;
import android.graphics.Bitmap;

import com.telsator.bitmap.ResourceCallback;

final class ShareResultCallback implements ResourceCallback {

    private ShareController controller;
    private Intent intent;
    
    @Override
    public final void onFailure() {
        controller.contentType = ShareContent.TEXT_ONLY;
        controller.shareWithBitmap(intent, null);
    }

    @Override
    public final void onLoaded(String hashKey, Object resource) {
        Bitmap bitmap = (Bitmap) resource;
        controller.shareWithBitmap(intent, bitmap);
    }
    
    ShareResultCallback(ShareController controller, Intent intent) {
        this.controller = controller;
        this.intent = intent;
    }
}
