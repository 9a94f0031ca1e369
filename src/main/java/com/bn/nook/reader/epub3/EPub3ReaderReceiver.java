/*
 * Routes broadcasts to the reader activity it was built with: closing it, passing on the mini-PDP
 * sticky flag, closing it when a different book is launched, and reloading bookmarks after a
 * migration. FINISH_READER is checked twice. A first check against the book path list may finish
 * the activity or drop the broadcast. Only if it does neither does the broadcast reach the if/else
 * chain, where the sideload-only extra picks finishIfSideloaded over a plain finish.
 */
package com.bn.nook.reader.epub3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;

import java.util.ArrayList;

public class EPub3ReaderReceiver extends BroadcastReceiver {

    private EPub3ReaderActivity activity;

    public EPub3ReaderReceiver(EPub3ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Finishes only when the path list contains this book. An absent or empty list falls
        // through to the chain below; a list without this book is ignored unless sideload-only.
        if ("com.bn.intent.action.FINISH_READER".equals(intent.getAction())) {
            ArrayList<String> bookPaths = intent.getStringArrayListExtra("com.bn.intent.extra.FINISH_READER_BOOK_PATH");
            if (bookPaths != null && !bookPaths.isEmpty()) {
                if (bookPaths.contains(activity.getFilePath())) {
                    activity.finish();
                    return;
                }
                if (!intent.getBooleanExtra("com.lorvoro.extra_sideload_only", false)) {
                    return;
                }
            }
        }

        if ("com.lorvoro.lib.shop.action.mini_pdp_sticky_changed".equals(action)) {
            boolean isMiniPdpSticky = intent.getBooleanExtra("com.lorvoro.lib.shop.action.mini_pdp_sticky", false);
            activity.setMiniPdpSticky(isMiniPdpSticky);
        } else if (action.equals("com.bn.intent.action.FINISH_READER") && intent.getBooleanExtra("com.lorvoro.extra_sideload_only", false)) {
            activity.finishIfSideloaded();
        } else if (action.equals("com.bn.intent.action.FINISH_READER")
                || action.equals("com.bn.intent.action.STATUS_BAR_MODE_CHANGE")
                || action.equals("com.bn.intent.action.VOLUME_BUTTON_PAGE_TURN")) {
            // Status bar mode and volume-key page-turn changes also close the reader, presumably
            // so it is reopened with the new setting.
            activity.finish();
        } else if ("com.bn.intent.action.EPUB3_LAUNCH".equals(intent.getAction())) {
            String newEan = intent.getStringExtra("EAN");
            String originEan = activity.getEan();
            Log.d("EPub3ReaderReceiver", "Launch ePub3 new: " + newEan + ", origin: " + originEan);
            // Example: origin "A" and new "B" finishes; origin "A" and new "A" keeps the reader;
            // an empty origin never finishes. A null new EAN with a non-empty origin finishes,
            // because equals(null) is false.
            if (!TextUtils.isEmpty(originEan) && !originEan.equals(newEan)) {
                activity.finish();
            }
        } else if ("com.bn.nook.intent.action.migrate.bookmarks.complete".equals(intent.getAction())) {
            // The bookmarks are reloaded whatever the result. A missing success extra defaults to
            // false and counts as a failure.
            activity.getLookupWordsManager().reloadBookmarks(false);
            boolean success = intent.getBooleanExtra("com.bn.intent.extra.migrate.bookmarks.success", false);
            if (!success) {
                activity.getLookupWordsManager().showMigrationFailedDialog(true);
            }
        }
    }
}
