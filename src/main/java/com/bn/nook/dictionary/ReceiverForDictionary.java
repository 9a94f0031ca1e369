/*
 * Reacts to a download-complete broadcast for a dictionary. When the intent names an EAN with
 * media type DICT, it probes the downloaded database with a query through the words content
 * provider. If the probe succeeds, the EAN is registered with the lookup manager. Corruption, disk
 * errors, a missing table or an IllegalStateException instead lead to a toast, a log breadcrumb, a
 * reset of BookFiles and removal of the EAN.
 */
package com.bn.nook.dictionary;

import nook.data.AppContext;
import nook.data.EfigsWordsContract;

import app.annotations2.BookFiles;
import app.resources2.StringIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CrashTracker;
import com.lorvoro.view.SafeToast;

import java.util.Objects;

public class ReceiverForDictionary extends BroadcastReceiver {

    /**
     * Undoes the download's registration: the user is told the download failed, and the EAN is
     * removed from the lookup manager.
     */
    private void handleCorruptDictionary(Context context, AppContext coreContext, String dbName, String ean) {
        SafeToast.makeText(context, StringIds.dictionary_download_failed_message, Toast.LENGTH_LONG).show();
        String msg = "Download dictionary complete, but DB is corrupted:" + dbName;
        Log.e("ReceiverForDictionary", msg);
        CrashTracker.leaveBreadcrumb(msg);
        BookFiles.reset();
        coreContext.getLookupManager().removeWord(ean);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String ean = intent.getStringExtra("com.bn.nook.download.downloaded_ean");
        // The product type defaults to 1 and is only logged.
        int prodType = intent.getIntExtra("com.bn.nook.download.req_product_type", 1);
        String mediaType = intent.getStringExtra("com.bn.nook.download.req_media_type");

        Log.d("ReceiverForDictionary", "ean = " + ean + " product type = " + prodType + " media type = " + mediaType);

        if (!TextUtils.isEmpty(ean) && "DICT".equals(mediaType)) {
            Log.d("ReceiverForDictionary", "Setting dictionary as default: " + ean);

            // The cast requires the application to implement AppContext.ContextHolder; otherwise
            // it throws ClassCastException.
            AppContext coreContext = ((AppContext.ContextHolder) context.getApplicationContext()).getNookCoreContext();

            String dictionaryName = BookFiles.getDbName(ean);

            // To determine whether the database has malformed issue
            try {
                Uri.Builder uriBuilder = EfigsWordsContract.CONTENT_URI.buildUpon();
                uriBuilder.appendQueryParameter("dbName", dictionaryName);

                String[] projection = {"term"};
                Uri uri = uriBuilder.build();

                // The cursor is only closed, never read: the query exists so that opening the
                // database raises any of its errors here.
                Cursor cursor = NookApplication.getContext().getContentResolver().query(
                        uri, projection, projection[0] + "=?", new String[]{"book"}, null);
                if (cursor != null) {
                    cursor.close();
                }
            } catch (SQLiteDatabaseCorruptException | SQLiteDiskIOException ex) {
                handleCorruptDictionary(context, coreContext, dictionaryName, ean);
                return;
            } catch (SQLiteException e) {
                // A null exception message makes requireNonNull throw NullPointerException.
                // Messages that do not mention a missing table are rethrown to the caller.
                if (Objects.requireNonNull(e.getMessage()).contains("no such table")) {
                    handleCorruptDictionary(context, coreContext, dictionaryName, ean);
                    return;
                } else {
                    throw e;
                }
            } catch (IllegalStateException e) {
                CrashTracker.logException("ReceiverForDictionary", "error: " + e, e);
                handleCorruptDictionary(context, coreContext, dictionaryName, ean);
                return;
            }

            // Registration happens only when the probe query raised none of the caught exceptions.
            coreContext.getLookupManager().addWord(ean);
        }
    }
}
