/*
 * Storage variant of the manage screen. It always builds its pages from a storage-management
 * intent, optionally opens the tab named by an "action" extra, and registers the view model as a
 * lifecycle observer so it receives storage media events.
 */
package com.lorvoro.lib.library.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bn.nook.widget.NookTabLayout;

public class ManageStorageActivity extends ManageContentActivity {

    @Override
    protected Intent getLaunchIntent() {

        // Any other launch action is replaced by a fresh storage intent for the pager adapter,
        // while getIntent() itself is left unchanged.
        if (!"com.lorvoro.library.MANAGE_STORAGE".equals(getIntent().getAction())) {
            return new Intent("com.lorvoro.library.MANAGE_STORAGE");
        }
        return super.getLaunchIntent();
    }

    @Override
    protected void onTabLayoutReady(NookTabLayout tabLayout) {

        String action = getIntent().getStringExtra("action");
        if (!TextUtils.isEmpty(action)) {
            int idx;
            if ("com.lorvoro.library.MOVE_TO_SD".equals(action)) {
                idx = 1;
            } else if ("com.lorvoro.library.MOVE_FROM_SD".equals(action)) {
                idx = 2;
            } else {
                idx = 0;
            }
            // Index 0 and indexes past the last tab select nothing. For example, "MOVE_FROM_SD"
            // with only two tabs gives 2, which is not below 2, so the default tab stays selected.
            if (idx > 0 && idx < tabLayout.getTabCount()) {
                tabLayout.getTabAt(idx).select();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is added after super.onCreate so that manageViewModel exists. Since the lifecycle
        // is already past creation, the observer is brought up to date on adding and its ON_CREATE
        // handler registers the media receiver right away.
        getLifecycle().addObserver(manageViewModel);
    }
}
