/*
 * Shows a confirmation dialog for removing a downloaded product and carries out the removal when
 * confirmed. showRemoveDialog hands a builder lambda to BuilderDialogFragment, buildRemoveDialog
 * creates the NookAlertDialog, and its two buttons route to removeDownloaded or cancelDialog. The
 * removal itself is delegated to the caller's RemoveCallback. For audiobooks, the player overlay
 * is then closed if playback is paused, and the library's state for that part id is reset.
 */
package com.lorvoro.app.util;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.bn.nook.model.product.ProductModel;
import com.lorvoro.app.BuilderDialogFragment;
import com.lorvoro.bnaudiobooksdk.AudioBookUtils;
import com.lorvoro.view.NookAlertDialog;

import app.library.model.AudiobooksManager;
import app.resources5.StringResources;

import tb.AudiobookPlayerOverlay;

public abstract class RemoveDownloadDialogs {
    public interface RemoveCallback {
        void onRemove(ProductModel product);
    }

    /**
     * The callback runs first, before any audiobook handling, and the overlay is closed only when
     * that book is paused.
     */
    private static void removeDownloaded(RemoveCallback callback, ProductModel product, FragmentActivity context, DialogInterface dialog, int id) {
        callback.onRemove(product);
        if (product.isAudiobook()) {
            if (AudioBookUtils.isAudiobookPaused(product.getPartId())) {
                AudiobookPlayerOverlay.Companion.closePlayer(context, false);
            }
            AudiobooksManager.resetBook(product.getPartId());
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private static Dialog buildRemoveDialog(FragmentActivity context, RemoveCallback callback, ProductModel product,
            BuilderDialogFragment dialogFrag) {
        // The confirming remove_downloaded_ok action sits on the negative button and cancel on the
        // positive one, so swapping these calls changes which press removes the download.
        return new NookAlertDialog.Builder(context).setTitle5(StringResources.remove_downloaded_title)
                .setMessageResource(StringResources.remove_downloaded_message)
                .setNegativeButton(context.getString(StringResources.remove_downloaded_ok), (dialog, id) -> removeDownloaded(callback, product, context, dialog, id))
                .setPositiveButton(context.getString(StringResources.remove_downloaded_cancel), (dialog, which) -> cancelDialog(dialog, which))
                .create();
    }

    public static void showRemoveDialog(FragmentActivity context, ProductModel product, RemoveCallback callback) {
        BuilderDialogFragment.create(context.getSupportFragmentManager(), null,
                (fragment) -> buildRemoveDialog(context, callback, product, fragment));
    }
}
