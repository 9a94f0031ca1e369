/*
 * Hosts AdeAccountsFragment inside a styled toolbar layout and hides that layout's bottom bar.
 * onCreate applies the style, sets the content layout, then swaps the fragment into the
 * for_fragment container. Titles set by the fragment are mirrored to the toolbar through setTitle.
 * The toolbar's home button behaves like the back key.
 */
package com.bn.nook.reader.adeactivation;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.resources5.ViewIds;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;
import style.NookStyle;

public class AdeAccountsPreferenceActivity extends AppCompatActivity {
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.bottom_bar_content_layout);
        NookStyle.setupToolbar(this);
        NookStyle.applyActionBarStyle(this, true);
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AdeAccountsFragment settingsFragment = new AdeAccountsFragment();
        // replace() puts a new fragment in the container on every onCreate, including after
        // recreation.
        transaction.replace(ResourceIds.for_fragment, settingsFragment, "AdeAccountsPreferenceActivity");
        transaction.commit();
        
        // Runs after setContentView, since the bottom bar view only exists once the layout is set.
        findViewById(ViewIds.bottom_bar).setVisibility(View.GONE);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow follows the same path as the back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The fragment's title goes to the toolbar's title view too.
        super.setTitle(title);
        NookStyle.setTitleText(this, title);
    }
}
