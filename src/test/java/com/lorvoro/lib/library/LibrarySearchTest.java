package com.lorvoro.lib.library;

import static com.lorvoro.lib.shop.ShopAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.resources4.StringResources;
import app.resources4.ViewIds;

import cloudserver.CloudServer;

import com.bn.nook.reader.activities.ReaderActivity;
import com.lorvoro.app.SideloadDocumentRedirectActivityTest;
import com.lorvoro.lib.library.search.SearchLibraryActivity;
import com.lorvoro.lib.search.SearchActivity;
import com.lorvoro.lib.search.SearchConfig;
import com.lorvoro.lib.search.SearchSource;
import com.lorvoro.lib.search.SearchSuggestions;
import com.lorvoro.lib.search.preferences.SearchSettingsActivity;
import com.lorvoro.lib.search.ui.ClusteredSuggestionsView;
import com.lorvoro.lib.search.ui.SearchActivityView;
import com.lorvoro.lib.search.ui.SuggestionAdapter;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.lib.shop.filterbar.GlobalResultsActivity;
import com.lorvoro.lib.shop.filterbar.ResultsV2Activity;
import com.lorvoro.lib.shop.provider.ShopQSBProvider;
import com.lorvoro.productview.ProductItemView;

import androidx.recyclerview.widget.RecyclerView;

import entitlement.ClientEntitlementUris;
import entitlement.ProductUris;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The library's search action opens the search screen, which finds the library's books by a word of
 * their title, and whose row of the query itself opens the shop's results of the word; the global
 * results of a query list the library's books that hold it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibrarySearchTest.Searchables.class)
public class LibrarySearchTest {
    private CloudServer cloud;

    /**
     * The host's part: the platform creates the shop's suggestions provider on the main thread as the
     * app starts, and binds the cloud service that it waits for.
     */
    @Before
    public void startShop() throws Exception {
        cloud = ShopAccount.startCloud(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(ShopQSBProvider.class, ShopQSBProvider.authority);
    }

    /** Waits for the search's queries (the shop's waits for the cloud's answer), then stops the cloud. */
    @After
    public void stopShop() throws Exception {
        Future<?> done = ReflectionHelpers.<ExecutorService>getStaticField(SearchSuggestions.class, "executor").submit(() -> { });
        await(done::isDone);
        awaitSearchHistory();
        cloud.stop();
    }

    /** Waits for the search history's reads and writes, which the search screen queues on the history's thread. */
    public static void awaitSearchHistory() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        SearchConfig.getInstance(RuntimeEnvironment.getApplication()).getShortcutRepository()
                .checkHasShortcuts(has -> { done.countDown(); return true; });
        await(() -> done.getCount() == 0);
    }

    /** The host's part: the platform reads a searchable activity's settings from its manifest meta-data. */
    @Implements(SearchManager.class)
    public static class Searchables extends ShadowSearchManager {
        @Implementation
        @Override
        protected SearchableInfo getSearchableInfo(ComponentName component) {
            Application app = RuntimeEnvironment.getApplication();
            try {
                return SearchableInfo.getActivityMetaData(app,
                        app.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    @Test
    public void aWordOfATitleFindsThatBookAndAWordInNoTitleFindsNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LibraryManageTest.addBook(app.getContentResolver(), "9780000000401", "Winter Tales");
        LibraryManageTest.addBook(app.getContentResolver(), "9780000000402", "Autumn Songs");
        MainActivity library = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        await(() -> shadowOf(library).getOptionsMenu() != null
                && shadowOf(library).getOptionsMenu().findItem(ViewIds.action_search) != null);
        assertTrue(shadowOf(library).clickMenuItem(ViewIds.action_search));
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, shadowOf(library).getNextStartedActivity())
                .setup().get();

        assertEquals(List.of("Winter Tales"), search(screen, "winter"));
        assertEquals(List.of(), search(screen, "zebra"));
    }

    @Test
    public void aSubmittedQueryShowsItsResultsAndComesBackAsARecentSearch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LibraryManageTest.addBook(app.getContentResolver(), "9780000000411", "Harbour Lights");
        MainActivity library = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        await(() -> shadowOf(library).getOptionsMenu() != null
                && shadowOf(library).getOptionsMenu().findItem(ViewIds.action_search) != null);
        assertTrue(shadowOf(library).clickMenuItem(ViewIds.action_search));
        Intent open = shadowOf(library).getNextStartedActivity();
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, open).setup().get();

        // the query's own row (the shop's) submits it: the results of the word open
        search(screen, "harbour");
        await(() -> queryRow(screen.findViewById(ViewIds.suggestions), "harbour") != null);
        queryRow(screen.findViewById(ViewIds.suggestions), "harbour").performClick();
        Intent results = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResultsV2Activity.class.getName(),
                app.getPackageManager().resolveActivity(results, 0).activityInfo.name);
        assertEquals("harbour", results.getStringExtra("user_query"));

        // the search opened again lists the word among its recent searches, whose tap searches it again
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        ExpandableListView recent = again.findViewById(ViewIds.suggestion_list);
        await(() -> recent.isShown() && queryRow(recent, "harbour") != null);
        queryRow(recent, "harbour").performClick();
        assertEquals("harbour", shadowOf(again).getNextStartedActivity().getStringExtra("user_query"));

        // the recent searches' clear button, shown on their header, clears them
        View clear = null;
        for (int i = 0; i < recent.getChildCount(); i++) {
            ImageButton button = recent.getChildAt(i).findViewById(ViewIds.clear_btn);
            clear = button != null && button.isShown() && button.getDrawable() != null ? button : clear;
        }
        clear.performClick();
        await(() -> queryRow(recent, "harbour") == null);
    }

    @Test
    public void aLibraryBookSuggestedAsTheWordIsTypedOpensWhenTapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LibraryManageTest.addBook(app.getContentResolver(), "9780000000431", "Winter Tales");
        File file = new File(app.getFilesDir(), "9780000000431.epub");
        SideloadDocumentRedirectActivityTest.epub(file, "Winter Tales");
        ContentValues onDevice = new ContentValues();
        onDevice.put("_data", file.getPath());
        app.getContentResolver().update(ProductUris.PRODUCTS_URI, onDevice, "ean=?", new String[]{"9780000000431"});
        ContentValues entitled = new ContentValues();
        entitled.put("isEntitled", 1);
        app.getContentResolver().update(ClientEntitlementUris.CLIENT_URI, entitled, "ean=?", new String[]{"9780000000431"});
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(List.of("Winter Tales"), search(screen, "winter"));

        // The book's row gave its EAN where the library's result screen takes its library item's
        // URI, and that screen found nothing to open.
        queryRow(screen.findViewById(ViewIds.suggestions), "Winter Tales").performClick();
        Robolectric.buildActivity(SearchLibraryActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(file.getPath(), reader.getData().getPath());
    }

    /** The list's row that shows the word, made clickable as the list makes it. */
    private static View queryRow(ExpandableListView list, String word) {
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        for (int group = 0; group < rows.getGroupCount(); group++) {
            for (int child = 0; child < rows.getChildrenCount(group); child++) {
                View row = rows.getChildView(group, child, false, null, list);
                if (word.equals(((TextView) row.findViewById(ViewIds.text1)).getText().toString())) {
                    int g = group, c = child;
                    row.setOnClickListener(v -> list.performItemClick(v,
                            list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0));
                    return row;
                }
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theGlobalResultsLibrarySectionListsTheBooksThatMatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LibraryManageTest.addBook(app.getContentResolver(), "9780000000421", "Winter Tales");
        LibraryManageTest.addBook(app.getContentResolver(), "9780000000422", "Winter Songs");
        LibraryManageTest.addBook(app.getContentResolver(), "9780000000423", "Autumn Leaves");
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        screen.submitQuery("winter");
        Intent results = new Intent(shadowOf(screen).getNextStartedActivity()).setClass(app, GlobalResultsActivity.class);
        GlobalResultsActivity global = Robolectric.buildActivity(GlobalResultsActivity.class, results).setup().get();

        TextView title = global.findViewById(ViewIds.search_library_title_text);
        RecyclerView rows = global.findViewById(ViewIds.suggestions);
        // as a phone's screen lays it out, each book whole (the first empty view took the screen's whole height)
        await(() -> title.getText().toString().endsWith("(2)") && rows.getChildCount() == 2);
        List<String> books = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertTrue(rows.getChildAt(i).getBottom() <= rows.getHeight());
            books.add(card(rows.getChildAt(i)).getProduct().getTitle());
        }
        assertEquals(List.of("Winter Songs", "Winter Tales"), books);
    }

    @Test
    public void theSearchSettingsListEachSourceByItsNameWithItsTick() throws Exception {
        SearchSettingsActivity settings = Robolectric.buildActivity(SearchSettingsActivity.class).setup().get();
        ListView list = settings.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
        // Each row showed only its source's icon, and both sources took the app's name as their title.
        List<String> sources = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            CheckBox tick = row.findViewById(android.R.id.checkbox);
            if (tick != null) {
                sources.add(((TextView) row.findViewById(android.R.id.title)).getText() + (tick.isChecked() ? " ticked" : ""));
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(List.of(app.getString(StringResources.app_label_library) + " ticked",
                app.getString(StringResources.app_label_shop) + " ticked"), sources);
    }

    private static ProductItemView card(View view) {
        return view instanceof ProductItemView ? (ProductItemView) view : card(((ViewGroup) view).getChildAt(0));
    }

    /** Types the word in the query box; the books among the rows shown once the library has answered it. */
    private static List<String> search(SearchActivity screen, String word) throws Exception {
        ((EditText) screen.findViewById(ViewIds.search_src_text)).setText(word);
        SearchActivityView view = screen.findViewById(ViewIds.search_activity_view);
        ClusteredSuggestionsView list = screen.findViewById(ViewIds.suggestions);
        SuggestionAdapter rows = (SuggestionAdapter) list.getExpandableListAdapter();
        // a word that no book holds shows the screen's no-result message instead of a group
        await(() -> view.getSuggestions() != null && !view.getSuggestions().isPending() && (rows.getGroupCount() > 0
                ? word.equals(rows.getGroup(0).getUserQuery()) : screen.findViewById(ViewIds.zero_desc).getVisibility() == View.VISIBLE));
        List<String> books = new ArrayList<>();
        for (int group = 0; group < rows.getGroupCount(); group++) {
            for (int child = 0; child < rows.getChildrenCount(group); child++) {
                View row = rows.getChildView(group, child, false, null, list);
                // A library book's row opens it by its EAN; the shop's rows search for the word.
                if (SearchSource.LIBRARY_ACTIVITY.equals(rows.getChild(group, child).getSource().getName())) {
                    books.add(((TextView) row.findViewById(ViewIds.text1)).getText().toString());
                }
            }
        }
        return books;
    }
}
