/*
 * Shows a list of looked-up words passed in the launching intent, opens the full definition of a
 * tapped word, and lets the user clear the stored lookup history for a product. onCreate applies
 * styling and sets up the action bar, then setupViews finds the list views inside the lookup words
 * tab, hides the tab's own clear-all controls and shows the words from the intent extra.
 * showLookupWords is the single place that stores the list, switches between hint and list, and
 * creates the confirm dialog, so the dialog exists only after it has run once. Back and Up both
 * relaunch the product carried as marshalled bytes in the intent, then finish.
 */
package com.bn.nook.reader.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.dictionary.LookupFullDefinitionActivity;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.reader.lib.cnp.ui.CNPLookupWordsTabView;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.util.ActivityUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.widget.EpdRecyclerView;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.view.NookAlertDialog;

import app.resources3.BackgroundIds;
import app.resources3.LayoutRes2;
import app.resources3.MenuResources;
import app.resources3.ResourceIds;
import app.resources3.StringResources2;

import reader.theme.DebugFlags;

import style.NookStyle;

import model.LookupWord;

import java.util.ArrayList;

public class LookupHistoryActivity extends BaseAppCompatActivity{
    private static final String TAG = "LookupHistoryActivity";
    private CNPLookupWordsTabView lookupWordsTab;
    /**
     * The list last passed to showLookupWords; onPrepareOptionsMenu enables clear-all only when it
     * is non-null and non-empty.
     */
    private ArrayList lookupWords;
    private TextView hintView;
    /**
     * Created once by showLookupWords and reused for every clear-all prompt; its title, message
     * and buttons are set again each time it is shown.
     */
    private NookAlertDialog confirmDialog;
    private ListView wordsListView;
    private EpdRecyclerView wordsRecyclerView;

    /**
     * Must run after setContentView, since it looks up views in the inflated layout. The tab's own
     * clear-all button, divider and bar are hidden because clearing here goes through the options
     * menu.
     */
    private void setupViews() {
        lookupWordsTab = (CNPLookupWordsTabView) findViewById(ResourceIds.cnp_lookupwords);
        hintView = (TextView) lookupWordsTab.findViewById(ResourceIds.cnp_lookupwords_hint);
        wordsListView = lookupWordsTab.getLookupWordsListView();
        wordsRecyclerView = lookupWordsTab.getLookupWordsEpdRecyclerView();
        View clearAll = lookupWordsTab.findViewById(ResourceIds.lookupwords_tab_button_clearall);
        View clearAllDivider = lookupWordsTab.findViewById(ResourceIds.clear_all_divider);
        View clearAllBar = lookupWordsTab.findViewById(ResourceIds.bottom_bar);
        if(clearAll != null) {
            clearAll.setVisibility(View.GONE);
        }
        if(clearAllDivider != null) {
            clearAllDivider.setVisibility(View.GONE);
        }
        if(clearAllBar != null) {
            clearAllBar.setVisibility(View.GONE);
        }
        // The position indexes whichever adapter is in use: the EPD list adapter when EpdUtils is
        // enabled, otherwise the normal one.
        lookupWordsTab.getLookupWordsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LookupWord lookupWord = null;
                if (EpdUtils.isEnabled()) {
                    lookupWord = (LookupWord) lookupWordsTab.getLookupWordsEpdListAdapter().getItem(position);
                } else {
                    lookupWord = (LookupWord) lookupWordsTab.getLookupWordsListAdapter().getItem(position);
                }
                openFullDefinition(lookupWord.getWord());
            }
        });
        showLookupWords((ArrayList) getIntent().getParcelableArrayListExtra("lookup_words_list"));
    }

    /**
     * If the product extra is missing or fails to unmarshal, the exception is only logged and the
     * activity still finishes.
     */
    @Override
    public void onBackPressed(){
        try {
            byte[] marshalledProduct = getIntent().getExtras().getByteArray("marshalledParcelableProduct");
            ParcelableProduct parcelableProduct = ParcelableProduct.fromBytes(marshalledProduct);
            LaunchUtils.launchProduct2(this, parcelableProduct);
        } catch (Exception e){
            Log.d(TAG, "onBackPressed: " + e.getMessage());
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Styling and insets are applied before super.onCreate so they are in place as the
        // activity is created.
        NookStyle.apply(this);
        ActivityUtils.setupInsets(this);

        super.onCreate(savedInstanceState);
        if (DebugFlags.CNP_LOGD) {
            Log.d(TAG, "onCreate()");
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        actionBar.setTitle(StringResources2.cnp_lookupwords_tab);
        NookStyle.applyTextActionBar(this, true);
        // The colored action bar background is applied only when EpdUtils is off.
        if (!EpdUtils.isEnabled()) {
            getSupportActionBar().setBackgroundDrawable(AppCompatResources.getDrawable(this, BackgroundIds.nook_v5_primary_color));
        }
        setContentView(LayoutRes2.lookup_history_activity);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuResources.reader_lookup_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void cancelRemoveAll(final DialogInterface dialog, final int whichButton) {
        confirmDialog.cancel();
    }

    /**
     * Removes the lookup words for the product id carried in the intent, then shows the empty
     * state.
     */
    private void confirmRemoveAll(final DialogInterface dialog, final int whichButton) {
        Intent intent = getIntent();
        String productId = intent.getStringExtra("current_lookup_words_product_id");
        // A null entry deletes every word.
        ReaderApplication.getCoreContext().getLookupHistoryStore().removeLookup(productId, null);
        // Null rather than an empty list takes the hint-only branch and also disables clear-all
        // the next time the menu is prepared.
        showLookupWords(null);
        confirmDialog.dismiss();
    }

    private void openFullDefinition(String aLookupWord){
        Intent i = new Intent(this, LookupFullDefinitionActivity.class);
        i.putExtra("extra_lookup_word", aLookupWord);
        startActivity(i);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);
        ArrayList<LookupWord> lookupWords = (ArrayList) intent.getParcelableArrayListExtra("lookup_words_list");
        showLookupWords(lookupWords);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Up behaves exactly like Back, relaunching the product and finishing.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == ResourceIds.action_lookup_clear_all) {
            showClearAllDialog();
            return true;
        } else if (itemId == ResourceIds.action_lookup_show_all) {
            // Show-all starts whichever activity handles the lookup-history action in the default
            // category, with no extras.
            Intent showAllLookupWords = new Intent("com.bn.nook.reader.action.lookuphistory");
            showAllLookupWords.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(showAllLookupWords);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean allowClear;
        MenuItem m = menu.findItem(ResourceIds.action_lookup_clear_all);
        allowClear = lookupWords != null && !lookupWords.isEmpty();
        if (allowClear) {
            m.setEnabled(true);
            m.setTitle(m.getTitle());
        } else {
            // A disabled clear-all item also gets its whole title wrapped in a gray span, so it
            // looks unavailable.
            m.setEnabled(false);
            SpannableString spanString = new SpannableString(m.getTitle());
            spanString.setSpan(new ForegroundColorSpan(Color.GRAY), 0,spanString.length(), 0);
            m.setTitle(spanString);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Both buttons are reassigned on each call: negative cancels the dialog and positive runs
     * confirmRemoveAll.
     */
    private void showClearAllDialog() {
        confirmDialog.setTitle(StringResources2.remove_all_lookups_conf_title);
        confirmDialog.setMessage(getResources().getString(StringResources2.remove_all_lookups_conf_text));
        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringResources2.cancel_label),
                (dialog, which) -> {
                    cancelRemoveAll(dialog, which);
                });
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(StringResources2.remove_all_button_lable),
                (dialog, which) -> {
                    confirmRemoveAll(dialog, which);
                });
        confirmDialog.show();
    }

    /**
     * A non-null list is handed to the tab, and the hint shows only when the list is empty; null
     * shows the hint without touching the tab. For example, an empty list and null both show the
     * hint and hide both list views, but only the empty list reaches setLookupWords.
     */
    private void showLookupWords(ArrayList<LookupWord> lookupWords) {
        this.lookupWords = lookupWords;
        if (lookupWordsTab != null && lookupWords != null) {
            hintView.setText(StringResources2.cnp_lookupwords_hint);
            lookupWordsTab.setLookupWords(lookupWords);
            if (lookupWords.size() == 0) {
                hintView.setVisibility(View.VISIBLE);
                if(wordsListView != null){
                    wordsListView.setVisibility(View.GONE);
                }
                if(wordsRecyclerView != null){
                    wordsRecyclerView.setVisibility(View.GONE);
                }
            } else {
                hintView.setVisibility(View.GONE);
                if(wordsListView != null){
                    wordsListView.setVisibility(View.VISIBLE);
                }
                if(wordsRecyclerView != null){
                    wordsRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
        if (lookupWords == null) {
            hintView.setText(StringResources2.cnp_lookupwords_hint);
            hintView.setVisibility(View.VISIBLE);
            if(wordsListView != null){
                wordsListView.setVisibility(View.GONE);
            }
            if(wordsRecyclerView != null){
                wordsRecyclerView.setVisibility(View.GONE);
            }
        }

        if (confirmDialog == null) {
            confirmDialog = new NookAlertDialog.Builder(this).create();
        }
    }
}
