/*
 * Shows a two-pane screen with the saved dictionary lookup words in a list fragment and the chosen
 * word in a detail fragment. onCreate queries the stored words into a LookupWordsCursorAdapter,
 * gives it to the list fragment, then either shows the empty message or opens the first word. The
 * list fragment reports taps and confirmed deletions back through WordSelectionListener. While the
 * list is empty, tapping the message starts LookupWordsImportTask, which copies the profile's
 * highlights from the annotations provider into the lookup history on a worker thread and then
 * rebuilds the adapter. Page keys are routed to the paging of the two fragments, and the search
 * box in the custom action bar opens the detail pane for a typed word.
 */
package com.lorvoro.app.dictionarylookup;

import android.content.pm.ActivityInfo;
import androidx.appcompat.app.ActionBar;
import android.graphics.Color;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TooltipCompat;

import app.resources3.BackgroundIds;
import app.resources4.ColorRes;
import app.resources4.LayoutRes2;
import app.resources4.MenuIds;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.dictionary.LookupEntry;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;

import debug.DebugConfig;

import nook.data.AnnotationsContract;
import nook.data.AppContext;

import style.NookStyle;

import java.lang.ref.WeakReference;

/**
 * Acts as the list fragment's WordSelectionListener, so every selection or deletion made in the
 * list ends up in onWordSelected or onWordDeleted here.
 */
public class LookupWordListActivity extends BaseAppCompatActivity implements LookupWordListFragment.WordSelectionListener {
    private static final String LOG_TAG = "LookupWordListActivity";
    /**
     * Replaced by a new instance when an import finishes, so other code reads it through this
     * field or getAdapter rather than keeping its own copy.
     */
    private LookupWordsCursorAdapter adapter;
    private View contentLayout;
    private TextView emptyTextView;
    private SystemBarMenuHelper hlmMenuHelper;
    private ImageButton hlmSearchClearButton;
    private EditText hlmSearchEditText;
    private LookupWordsImportTask importLookupWordsTask;
    private ProgressBar importProgressBar;
    /**
     * True while the search field is empty. It starts true to match the empty field, so the clear
     * button's visibility changes only when the text crosses between empty and non-empty.
     */
    private boolean mIsEmpty = true;

    /**
     * Removes the cursor from the adapter so the list shows nothing. It puts in a detail fragment
     * marked with "no_items" and shows the empty message, which also arms tap-to-import through
     * showMessage.
     */
    public void showEmptyState() {
        this.adapter.swapCursor(null);
        LookupWordDetailFragment detailFragment = new LookupWordDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("no_items", "true");
        detailFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(ViewIds.detail_container, detailFragment).commit();
        showMessage(getString(StringResources.dl_list_empty_text));
    }

    @Override
    public void onWordDeleted(String word) {
        Cursor cursor = this.adapter.getCursor();
        // The ean is read from the row the adapter's cursor is on at this moment, before any move
        // below.
        LookupWordsCursorAdapter.deleteLookup(this, word, cursor.getString(cursor.getColumnIndex("ean")));
        // The count comes from the cursor as it was before the delete. With two or more rows, the
        // first word is shown, or the second if the first is the one deleted. For example, with
        // rows [apple, bird], deleting apple selects bird. With exactly one row the screen goes to
        // the empty state, and with zero rows nothing further happens.
        if (cursor.getCount() > 1) {
            cursor.moveToFirst();
            String lookupWord = cursor.getString(cursor.getColumnIndex("lookupword"));
            if (lookupWord.equals(word)) {
                cursor.moveToNext();
                lookupWord = cursor.getString(cursor.getColumnIndex("lookupword"));
            }
            onWordSelected(lookupWord);
        } else if (cursor.getCount() == 1) {
            showEmptyState();
        }
        cursor.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Runs before super.onCreate. The last argument is true when there is no ActivityManager
        // or the device is not a low-RAM device.
        NookSystemUtils.restartIfNotProvisioned(this, this, activityManager == null || !activityManager.isLowRamDevice());
        super.onCreate(savedInstanceState);
        // Fails fast unless the application context implements AppContext.ContextHolder.
        if (!(getApplicationContext() instanceof AppContext.ContextHolder)) {
            throw new IllegalArgumentException("Application should implement NookCoreContext.Getter");
        }
        // Must be created before setupActionBar, because setupActionBar calls createDialogs on it.
        this.hlmMenuHelper = new SystemBarMenuHelper();
        Cursor c = LookupWordsCursorAdapter.queryLookupWordList(this);
        boolean isEmpty;
        // A null cursor and a cursor with no rows are both treated as an empty list.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            isEmpty = false;
        } else {
            isEmpty = true;
        }
        Log.d(LOG_TAG, "onCreate: mIsEmpty = " + isEmpty + ", c = " + c);
        // The layout has to be set before setupActionBar and findFragmentById, because the list
        // fragment is declared in this layout.
        setContentView(LayoutRes2.dl_activity_lookupword_twopane);
        setupActionBar();
        this.adapter = new LookupWordsCursorAdapter(this, c);
        LookupWordListFragment listFragment = (LookupWordListFragment) getSupportFragmentManager().findFragmentById(ViewIds.words_list_fragment);
        if (listFragment != null) {
            listFragment.setListAdapter(this.adapter);
            // setupPaging reads the list view's row count, so it runs after the adapter is
            // attached.
            listFragment.setupPaging();
        } else {
            Log.e(LOG_TAG, "onCreate: null listFragment!");
        }
        // These three views must be looked up before showMessage runs below, because showMessage
        // uses all of them.
        this.contentLayout = findViewById(ViewIds.content_layout);
        this.importProgressBar = (ProgressBar) findViewById(ViewIds.importing_progress);
        this.emptyTextView = (TextView) findViewById(ViewIds.all_empty_text_view);
        if (isEmpty) {
            showMessage(getString(StringResources.dl_list_empty_text));
        } else {
            if (listFragment != null) {
                listFragment.setSingleChoice(true);
            }
            c.moveToFirst();
            // This runs before hlmSearchEditText is assigned further down, which is why
            // onWordSelected checks that field for null.
            onWordSelected(c.getString(c.getColumnIndex("lookupword")));
        }
        this.hlmSearchClearButton = (ImageButton) findViewById(ViewIds.clear_btn);
        // Measuring with unspecified specs gives the clear button a measured width before layout.
        // That width becomes the search field's right padding, so the typed text stops short of
        // the button.
        this.hlmSearchClearButton.measure(0, 0);
        this.hlmSearchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LookupWordListActivity.this.onClearClicked(view);
            }
        });
        this.hlmSearchEditText = (EditText) findViewById(ViewIds.search_src_text);
        this.hlmSearchEditText.setPadding(this.hlmSearchEditText.getPaddingLeft(), this.hlmSearchEditText.getPaddingTop(), this.hlmSearchClearButton.getMeasuredWidth(), this.hlmSearchEditText.getPaddingBottom());
        this.hlmSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Changes the button's visibility only on a transition. For example, typing "a"
                // into an empty field shows it, typing "ab" changes nothing, and deleting back to
                // "" hides it.
                boolean newIsEmpty = editable.length() == 0;
                if (newIsEmpty != LookupWordListActivity.this.mIsEmpty) {
                    LookupWordListActivity.this.mIsEmpty = newIsEmpty;
                    LookupWordListActivity.this.hlmSearchClearButton.setVisibility(newIsEmpty ? 8 : 0);
                }
            }
        });
        this.hlmSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return LookupWordListActivity.this.onSearchAction(textView, i, keyEvent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.dl_actions_menu, menu);
        // The tooltip clearing is posted to this thread's Handler with a 1000 ms delay instead of
        // running during menu creation. clearActionBarTooltips does nothing if the action bar
        // views cannot be found by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                LookupWordListActivity.this.clearActionBarTooltips();
            }
        }, 1000);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the cursor from the adapter and drops the view and helper references held by
        // the activity.
        this.adapter.swapCursor(null);
        this.hlmSearchEditText = null;
        this.hlmSearchClearButton = null;
        this.importProgressBar = null;
        this.emptyTextView = null;
        this.contentLayout = null;
        this.hlmMenuHelper = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(LOG_TAG, "keyCode = " + keyCode + ", event.toString() = " + event.toString());
        LookupWordListFragment listFragment = (LookupWordListFragment) getSupportFragmentManager().findFragmentById(ViewIds.words_list_fragment);
        LookupWordDetailFragment detailFragment = (LookupWordDetailFragment) getSupportFragmentManager().findFragmentById(ViewIds.detail_container);
        // Key codes 139 and 142 swap targets depending on DeviceUtils.isHardwareEmperor. On that
        // hardware, 139 moves the detail pane forward and 142 moves the list forward; on other
        // hardware it is the other way round. 140 always moves the list back and 141 always moves
        // the detail back. Each fragment is checked for null first.
        switch (keyCode) {
            case 139:
                if (DeviceUtils.isHardwareEmperor()) {
                    if (detailFragment != null) {
                        detailFragment.nextPage();
                    }
                } else if (listFragment != null) {
                    listFragment.nextPage();
                }
                break;
            case 140:
                if (listFragment != null) {
                    listFragment.previousPage();
                }
                break;
            case 141:
                if (detailFragment != null) {
                    detailFragment.previousPage();
                }
                break;
            case 142:
                if (DeviceUtils.isHardwareEmperor()) {
                    if (listFragment != null) {
                        listFragment.nextPage();
                    }
                } else if (detailFragment != null) {
                    detailFragment.nextPage();
                }
                break;
            default:
                break;
        }
        // Always passes the key on to super, so paging never consumes the event.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only this fixed id closes the screen. The delete-all item opens a confirmation, and any
        // other item goes to super.
        if (id == 16908332) {
            finish();
            return true;
        } else if (id != ViewIds.dl_extras_delete_menu) {
            return super.onOptionsItemSelected(item);
        } else {
            this.hlmMenuHelper.showDeleteAllConfirm(this);
            return true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem deleteMenu = menu.findItem(ViewIds.dl_extras_delete_menu);
        Cursor c = this.adapter != null ? this.adapter.getCursor() : null;
        if (c == null || c.getCount() <= 0) {
            deleteMenu.setEnabled(false);
            SpannableString disabledTitle = new SpannableString(deleteMenu.getTitle());
            disabledTitle.setSpan(new ForegroundColorSpan(Color.GRAY), 0, disabledTitle.length(), 0);
            deleteMenu.setTitle(disabledTitle);
        } else {
            deleteMenu.setEnabled(true);
            SpannableString enabledTitle = new SpannableString(deleteMenu.getTitle());
            int enabledColor = getResources().getColor(ColorRes.solid_black);
            enabledTitle.setSpan(new ForegroundColorSpan(enabledColor), 0, enabledTitle.length(), 0);
            deleteMenu.setTitle(enabledTitle);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        Cursor c = this.adapter.getCursor();
        // Each resume rebuilds the visible state from the adapter's current cursor. When there are
        // rows, the message and progress bar are hidden, the content gets 100 px of top padding,
        // and the first word is selected again, replacing whatever the detail pane showed before.
        // On first launch this follows the selection already made in onCreate.
        if (c == null || c.getCount() <= 0) {
            showMessage(getString(StringResources.dl_list_empty_text));
        } else {
            c.moveToFirst();
            this.importProgressBar.setVisibility(View.GONE);
            this.emptyTextView.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.VISIBLE);
            this.contentLayout.setPadding(0, 100, 0, 0);
            onWordSelected(c.getString(c.getColumnIndex("lookupword")));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returns true so the request counts as handled and the search goes through LaunchUtils
        // instead.
        LaunchUtils.openSearch(this);
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.importLookupWordsTask != null) {
            // Passing true lets the worker thread be interrupted. Once cancelled, onPostExecute
            // does not run, so the list refresh does not happen; onCancelled resets the
            // orientation.
            this.importLookupWordsTask.cancel(true);
        }
    }

    @Override
    public void onWordSelected(String lookupWord) {
        Bundle arguments = new Bundle();
        LookupWordDetailFragment fragment = new LookupWordDetailFragment();
        arguments.putString("item_id", lookupWord);
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(ViewIds.detail_container, fragment).commit();
        if (this.hlmSearchEditText != null) {
            this.hlmSearchEditText.clearFocus();
        }
    }

    private void onImportClicked(View v) {
        // Reached by tapping the empty message, which showMessage wires to this method.
        startImport();
    }

    private void onClearClicked(View view) {
        // Clearing the text also fires afterTextChanged, which keeps mIsEmpty in step. Hiding the
        // view here removes the button at once.
        this.hlmSearchEditText.setText("");
        this.hlmSearchEditText.requestFocus();
        view.setVisibility(View.GONE);
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action starts a lookup, whatever actionId or event is passed. Text that is
        // empty after trimming returns false, so the editor falls back to its default handling.
        // Otherwise the keyboard is hidden and the trimmed word is shown.
        String lookupWord = v.getText().toString().trim();
        if (TextUtils.isEmpty(lookupWord)) {
            return false;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        onWordSelected(lookupWord);
        return true;
    }

    // Removes the long-press tooltips from the action menu items.
    private void clearActionBarTooltips() {
        // If either lookup returns null, the method ends without changing anything.
        View actionBarContainer = findActionBarContainer();
        if (actionBarContainer == null) {
            return;
        }
        ViewGroup actionBar = findActionBar(actionBarContainer);
        if (actionBar == null) {
            return;
        }
        // Looks only one level down: the ActionMenuView children of the bar, and then the item
        // views directly inside each of them.
        for (int icntr = 0; icntr < actionBar.getChildCount(); icntr++) {
            View child = actionBar.getChildAt(icntr);
            if (child instanceof ActionMenuView) {
                ActionMenuView actionMenu = (ActionMenuView) child;
                for (int jcntr = 0; jcntr < actionMenu.getChildCount(); jcntr++) {
                    TooltipCompat.setTooltipText(actionMenu.getChildAt(jcntr), null);
                }
            }
        }
    }

    public View findActionBarContainer() {
        Window window = getWindow();
        View view = window.getDecorView();
        // The id is resolved by name from the "android" package at runtime, not from a compiled
        // constant.
        int actionBarContainerID = getResources().getIdentifier("action_bar_container", "id", "android");
        View actionBarContainer = view.findViewById(actionBarContainerID);
        return actionBarContainer;
    }

    public ViewGroup findActionBar(View container) {
        int actionBarID = getResources().getIdentifier("action_bar", "id", "android");
        // The view found under this id is cast to ViewGroup, and a null result is passed back
        // unchanged.
        ViewGroup actionBar = (ViewGroup) container.findViewById(actionBarID);
        return actionBar;
    }

    private void setupActionBar() {
        // With no support action bar this returns before createDialogs, so the helper's dialogs
        // are not created.
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // setDisplayOptions with a single flag replaces every other flag, so showing home is
        // turned back on by the next line.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        NookStyle.applyTextActionBar(this, true);
        getSupportActionBar().setCustomView(LayoutRes2.dl_action_bar_layout);
        // On EPD displays the bar gets a solid white background, and the search hint colour in the
        // custom view is changed. Other displays get the primary colour drawable.
        if (!EpdUtils.isEnabled()) {
            getSupportActionBar().setBackgroundDrawable(AppCompatResources.getDrawable(this, BackgroundIds.nook_v5_primary_color));
        } else {
            getSupportActionBar().setBackgroundDrawable(AppCompatResources.getDrawable(this, BackgroundIds.solid_white));
            View view = getSupportActionBar().getCustomView();
            if (view != null) {
                EditText searchEditText = (EditText) view.findViewById(ViewIds.search_src_text);
                if (searchEditText != null) {
                    searchEditText.setHintTextColor(getColor(ColorRes.search_bar_hint_color));
                }
            }
        }
        this.hlmMenuHelper.createDialogs(this);
    }

    /**
     * Every message shown here also makes the message view start an import when tapped.
     * startImport removes that listener while an import runs, and the next call to this method
     * puts it back.
     */
    private void showMessage(String message) {
        this.emptyTextView.setText(message);
        this.emptyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LookupWordListActivity.this.onImportClicked(view);
            }
        });
        this.emptyTextView.setVisibility(View.VISIBLE);
        this.importProgressBar.setVisibility(View.GONE);
        this.contentLayout.setVisibility(View.GONE);
    }

    public LookupWordsCursorAdapter getAdapter() {
        return this.adapter;
    }

    SystemBarMenuHelper getDeleteHelper() {
        return this.hlmMenuHelper;
    }

    /**
     * Static, and holds the activity only through a WeakReference, so a running import does not
     * keep the activity in memory. Each callback checks isActivityAlive and then fetches the
     * activity again.
     */
    private static class LookupWordsImportTask extends AsyncTask<Void, String, Void> {
        WeakReference activityRef;

        LookupWordsImportTask(LookupWordListActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        /**
         * False when the reference is missing or cleared, or when the activity is finishing.
         */
        private boolean isActivityAlive() {
            if (this.activityRef == null) {
                return false;
            }
            LookupWordListActivity activity = (LookupWordListActivity) this.activityRef.get();
            return activity != null && !activity.isFinishing();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!isActivityAlive()) {
                return null;
            }
            Context context = (Context) this.activityRef.get();
            ContentResolver cr = context.getContentResolver();
            Uri clientUri = AnnotationsContract.CLIENT_URI;
            String[] selectionArgs = {String.valueOf(LookupWordsCursorAdapter.getProfileId(context))};
            Cursor annCursor = cr.query(clientUri, null, "profileId=?", selectionArgs, null);
            if (annCursor == null) {
                Log.d(LookupWordListActivity.LOG_TAG, "ImportLookupWordsAsyncTask: null annotations cursor");
                return null;
            }
            // With zero rows the cursor is closed and nothing is imported. Below this point the
            // cursor has at least one row, so the do-while may read the first row without
            // checking.
            if (annCursor.getCount() == 0) {
                Log.d(LookupWordListActivity.LOG_TAG, "ImportLookupWordsAsyncTask: Empty annotations cursor");
                annCursor.close();
                return null;
            }
            annCursor.moveToFirst();
            do {
                int bookDna = annCursor.getInt(annCursor.getColumnIndex("bookdna"));
                String ean = annCursor.getString(annCursor.getColumnIndex("ean"));
                String startLocation = annCursor.getString(annCursor.getColumnIndex("startlocation"));
                String endLocation = annCursor.getString(annCursor.getColumnIndex("enlocation"));
                String highlightText = annCursor.getString(annCursor.getColumnIndex("highlighttext"));
                String pageNumStr = annCursor.getString(annCursor.getColumnIndex("pagenumber"));
                if (TextUtils.isEmpty(highlightText)) {
                    Log.d(LookupWordListActivity.LOG_TAG, "ImportLookupWordsAsyncTask: null highlighted text");
                } else {
                    String lookupText = highlightText.trim();
                    if (lookupText.isEmpty()) {
                        Log.d(LookupWordListActivity.LOG_TAG, "ImportLookupWordsAsyncTask: empty highlighted text");
                    } else {
                        int pageNum;
                        try {
                            // A null page number, or one that is not an integer, throws
                            // NumberFormatException and is stored as 0. For example, "12" becomes
                            // 12 and "xii" becomes 0.
                            pageNum = Integer.parseInt(pageNumStr);
                        } catch (NumberFormatException nfe) {
                            Log.d(LookupWordListActivity.LOG_TAG, "ImportLookupWordsAsyncTask: invalid page number. " + nfe.getMessage());
                            pageNum = 0;
                        }
                        Log.d(LookupWordListActivity.LOG_TAG, "ImportLookupWordsAsyncTask: ean = " + ean + ", bookDna = " + bookDna);
                        ProductModel product = ProductUtils.getProductByEan(context, ean);
                        // The book title is kept only for a product that exists and is rentable.
                        // In every other case it is null.
                        String bookTitle = (product == null || !product.isRentable()) ? null : product.getTitle();
                        if (product != null) {
                            product.activate();
                        }
                        try {
                            String eventUuid = null;
                            ((AppContext.ContextHolder) NookApplication.getContext()).getNookCoreContext().getLookupHistoryStore()
                                    .addLookup(ean, new LookupEntry(ean, bookTitle, startLocation, endLocation, lookupText, eventUuid, pageNum, bookDna,
                                    System.currentTimeMillis()));
                        } catch (Exception e) {
                            // a highlight that cannot be stored is skipped
                        }
                    }
                }
            } while (annCursor.moveToNext() && !isCancelled());
            annCursor.close();
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Shows the progress bar in front of the other views and hides the message. The
            // orientation lock keeps the activity from being recreated by a rotation during the
            // import.
            if (isActivityAlive()) {
                // The orientation locked here is put back to unspecified in onPostExecute, or in
                // onCancelled.
                IntentUtils.setScreenOrientation((Activity) this.activityRef.get(), ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                ((LookupWordListActivity) this.activityRef.get()).importProgressBar.bringToFront();
                ((LookupWordListActivity) this.activityRef.get()).importProgressBar.setVisibility(View.VISIBLE);
                ((LookupWordListActivity) this.activityRef.get()).emptyTextView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onProgressUpdate(String... context) {
            if (isActivityAlive()) {
                // Shows the first progress value after an "Importing... " prefix in the message
                // view.
                String msg = "Importing... " + context[0];
                Log.d(LookupWordListActivity.LOG_TAG, "ImportLookupWordsAsyncTask: " + msg);
                ((LookupWordListActivity) this.activityRef.get()).emptyTextView.setText(msg);
            }
        }

        @Override
        protected void onCancelled(Void result) {
            if (DebugConfig.DEBUG) {
                Log.d(LookupWordListActivity.LOG_TAG, "ImportLookupWordsAsyncTask: onCancelled");
            }
            // The orientation is the only thing restored here. The list is not reloaded after a
            // cancel.
            if (isActivityAlive()) {
                IntentUtils.setScreenOrientation((Activity) this.activityRef.get(), ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isActivityAlive()) {
                // Queries the list again and creates a new adapter instead of reusing the old one,
                // so the list fragment has to be handed the new adapter in the branch below. If no
                // words come back, the message changes to "no highlights" and the import can be
                // tapped again. In that case the fragment keeps the old adapter, whose cursor has
                // been removed.
                Cursor c = LookupWordsCursorAdapter.queryLookupWordList((LookupWordListActivity) this.activityRef.get());
                ((LookupWordListActivity) this.activityRef.get()).adapter.swapCursor(null);
                ((LookupWordListActivity) this.activityRef.get()).adapter = new LookupWordsCursorAdapter((Context) this.activityRef.get(), c);
                Log.d(LookupWordListActivity.LOG_TAG, "ImportLookupWordsAsyncTask: Imported " + (c != null ? c.getCount() : 0) + " words");
                if (c == null || c.getCount() <= 0) {
                    ((LookupWordListActivity) this.activityRef.get()).showMessage(((LookupWordListActivity) this.activityRef.get()).getString(StringResources.dl_no_highlights_to_import));
                } else {
                    ((LookupWordListActivity) this.activityRef.get()).importProgressBar.setVisibility(View.GONE);
                    ((LookupWordListActivity) this.activityRef.get()).emptyTextView.setVisibility(View.GONE);
                    ((LookupWordListActivity) this.activityRef.get()).contentLayout.setVisibility(View.VISIBLE);
                    ((LookupWordListActivity) this.activityRef.get()).findViewById(16908298).setVisibility(View.VISIBLE);
                    LookupWordListFragment listFragment = (LookupWordListFragment) ((LookupWordListActivity) this.activityRef.get()).getSupportFragmentManager().findFragmentById(ViewIds.words_list_fragment);
                    if (listFragment != null) {
                        listFragment.setListAdapter(((LookupWordListActivity) this.activityRef.get()).adapter);
                        listFragment.setupPaging();
                        listFragment.setSingleChoice(true);
                    } else {
                        Log.e(LookupWordListActivity.LOG_TAG, "onPostExecute: null listFragment!");
                    }
                    // Selects the first imported word so the detail pane is filled in.
                    c.moveToFirst();
                    ((LookupWordListActivity) this.activityRef.get()).onWordSelected(c.getString(c.getColumnIndex("lookupword")));
                }
                // Unlocks the orientation whether the import produced words or not.
                IntentUtils.setScreenOrientation((Activity) this.activityRef.get(), ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    protected void startImport() {
        // Only a task whose status is RUNNING blocks a new import. A pending or finished task is
        // replaced, which is required because an AsyncTask instance can be executed only once.
        if (this.importLookupWordsTask != null && this.importLookupWordsTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.d(LOG_TAG, "Import task already running");
            return;
        }
        // Removing the click listener means repeated taps on the message cannot start more imports
        // while this one runs.
        this.emptyTextView.setOnClickListener(null);
        this.importLookupWordsTask = new LookupWordsImportTask(this);
        this.importLookupWordsTask.execute(new Void[0]);
    }
}
