/*
 * Handles a tap on a library search result and shows no screen of its own. onCreate accepts only
 * ACTION_VIEW and passes it to viewProduct2, then finishes in every case. viewProduct2 reads a
 * library item ID from the intent data and a file path from an extra, and swaps them when they
 * arrive reversed. It then launches the product by its ID, or falls back to opening the file in
 * the reader when there is no ID.
 */
package com.lorvoro.lib.library.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.ReaderUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.SafeToast;

import java.io.File;

public class SearchLibraryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        Log.d("SearchLibraryActivity", "Action: " + action);
        if (Intent.ACTION_VIEW.equals(action)) {
            viewProduct2(intent);
        } else {
            Log.e("SearchLibraryActivity", "onCreate: Unknown action: " + action);
        }
        // Runs after the dispatch whichever branch was taken, so the activity closes as soon as
        // the launch has been requested.
        finish();
    }

    private void viewProduct2(Intent intent) {
        String filePath = intent.getStringExtra("intent_extra_data_key");
        String libraryItemId = intent.getDataString();
        Log.d("SearchLibraryActivity", "viewProduct: filePath: " + filePath + ", libraryItemId: " + libraryItemId);
        // Old search history data may hold the two values swapped,
        // so check on null and compare with content provider based libraryItemId.
        if( (libraryItemId != null && !libraryItemId.startsWith("content://")) ||
             (libraryItemId==null && filePath!=null && filePath.startsWith("content://"))){
            Log.d("SearchLibraryActivity", "viewProduct(): Search History contains old data: . Master clear is needed, or Search History needs to be cleared!");
            String temp = libraryItemId;
            libraryItemId=filePath;
            filePath= temp;
            Log.d("SearchLibraryActivity", "viewProduct: new filePath: " + filePath + ", new libraryItemId: " + libraryItemId);
        }


        if (!TextUtils.isEmpty(libraryItemId)) {
            Log.d("SearchLibraryActivity", "viewProduct: Launch product.");
            AnalyticsManager.getSearchData().mResultSectionSelected = "LIBRARY";
            LaunchUtils.launchProductAsync(getApplicationContext(), libraryItemId, intent.getExtras());
        } else {
            Log.w("SearchLibraryActivity", "viewProduct: File missing/libraryItemId not available. filePath = " + filePath + ", libraryItemId = " + libraryItemId);
            SafeToast.makeText(this, "This item is no longer vaild...", Toast.LENGTH_LONG).show();
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    ReaderUtils.launchReaderInBackground(this, null, filePath, intent.getExtras());
                } else {
                    Log.w("SearchLibraryActivity", "viewProduct: File missing...");
                }
            }
        }
    }

}
