/*
 * Shows a CreditCardAddFragment in a single-pane layout, with NookStyle applied to the theme,
 * status bar, toolbar and action bar around the content view. The fragment transaction runs only
 * on first creation.
 */
package com.lorvoro.app.oobe;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;
import style.NookStyle;

public class SCreditCardAddActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.profile_v5_single_pane);
        NookStyle.applySecondaryStatusBar(this);
        NookStyle.setupToolbar(this);
        NookStyle.applyActionBarStyle(this, true);
        // A new fragment is added only on first create; after recreation the restored fragment
        // is kept.
        if (savedInstanceState == null) {
            CreditCardAddFragment fragment = new CreditCardAddFragment();
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            // replace swaps whatever sits in fragment_container for the new fragment. commit only
            // schedules the transaction, so it does not run at once.
            t.replace(ViewIds.fragment_container, fragment);
            t.commit();
        }
    }
}
