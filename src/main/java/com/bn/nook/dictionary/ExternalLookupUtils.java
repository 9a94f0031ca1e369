/*
 * Hands a search term to outside apps. One method fires a web-search intent carrying the term as
 * the query; the other opens a Wikipedia search page for the device language in a browser. Both
 * return early on an empty term, start the activity from the application context with a new-task
 * flag, and show a short toast when no activity can handle the intent.
 */
package com.bn.nook.dictionary;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import app.resources2.StringIds;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.view.SafeToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public abstract class ExternalLookupUtils {

    public static void googleLookup(Context context, String term) {
        if (TextUtils.isEmpty(term)) {
            Log.w("ExternalLookupUtils", "googleLookup: Empty term!");
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH)
                    .putExtra(SearchManager.QUERY, term)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The application context has no activity task of its own, which is why
            // FLAG_ACTIVITY_NEW_TASK is set on the intent.
            context.getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            SafeToast.makeText(context, StringIds.dictionary_activity_not_found_toast, Toast.LENGTH_SHORT).show();
        }
    }


    public static void wikipediaLookup(Context context, String term) {
        String locale = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(locale)) {
            locale = "en";
        }

        String host = "http://" + locale;

        if (TextUtils.isEmpty(term)) {
            Log.w("ExternalLookupUtils", "wikipediaLookup: Empty term!");
            return;
        }

        Uri searchUri = null;

        try {
            // URLEncoder form-encodes the term, so "ice cream" becomes "ice+cream". searchUri
            // stays null only if UTF-8 were unsupported, and then the launch below is skipped.
            String encodedTerm = URLEncoder.encode(term, "UTF-8");
            searchUri = Uri.parse(host + ".wikipedia.org" + "/wiki/Special:Search?search=" + encodedTerm);
        } catch (UnsupportedEncodingException e) {
            Log.e("ExternalLookupUtils", "wikipediaLookup", e);
        }

        if (searchUri != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(searchUri)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.getApplicationContext().startActivity(intent);
            } catch (ActivityNotFoundException anf) {
                SafeToast.makeText(context, StringIds.dictionary_activity_not_found_toast, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
