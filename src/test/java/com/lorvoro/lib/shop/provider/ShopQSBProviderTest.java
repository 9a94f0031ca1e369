/*
 * Starts the cloud server through the shop account, sets up the suggestion provider under its
 * authority and asks it for suggestions for the typed term "Cats". The query runs on a thread of
 * its own while the test thread keeps idling the main looper, because the work the provider posts
 * there would otherwise never run. The first suggestion row is then checked for its text and for
 * an action that resolves to the results screen. The server is stopped in finally whether or not
 * the checks pass.
 */
package com.lorvoro.lib.shop.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import cloudserver.CloudServer;

import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.lib.shop.filterbar.ResultsV2Activity;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The shop's quick search suggestions, asked of the cloud stand-in as the search box asks them. */
@RunWith(RobolectricTestRunner.class)
public class ShopQSBProviderTest {

    @Test
    public void typedQueryIsSuggestedAsAShopSearch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer server = ShopAccount.startCloud(app);
        try {
            ShopQSBProvider provider = Robolectric.setupContentProvider(ShopQSBProvider.class, ShopQSBProvider.authority);
            // Lets anything posted during provider setup run before the query is made.
            ShadowLooper.idleMainLooper();

            // The provider blocks its caller until the search task it posts to the main thread ends.
            FutureTask<Cursor> query = new FutureTask<>(() -> provider.query(
                    Uri.parse("content://" + ShopQSBProvider.authority + "/search_suggest_query/Cats"), null, null, null, null));
            new Thread(query).start();
            // Polls every 50 ms for at most 30 seconds, idling the looper each pass; if time runs
            // out, the isDone check below fails rather than get waiting forever.
            for (long end = System.currentTimeMillis() + 30000; !query.isDone() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }

            assertTrue(query.isDone());
            Cursor suggestions = query.get();
            assertTrue(suggestions.moveToFirst());
            // The typed "Cats" comes back as "cats" in the first row's text column.
            assertEquals("cats", suggestions.getString(suggestions.getColumnIndex("suggest_text_1")));
            Intent results = new Intent(suggestions.getString(suggestions.getColumnIndex("suggest_intent_action")));
            assertEquals(ResultsV2Activity.class.getName(), app.getPackageManager().resolveActivity(results, 0).activityInfo.name);
        } finally {
            server.stop();
        }
    }
}
