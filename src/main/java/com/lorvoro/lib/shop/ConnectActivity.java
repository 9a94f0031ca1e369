/*
 * Shown while the store is offline: a no-internet empty state, a browse button and a bottom
 * navigation bar whose highlighted entry follows the "LaunchModuleName" extra. A NetworkMonitor
 * created at the end of onCreate reports connectivity changes, and the activity finishes as soon
 * as the connection returns. onResume also finishes it when the monitor is already online.
 * Multi-window changes rebuild the bottom bar inside the container, and onDestroy unregisters the
 * monitor.
 */
package com.lorvoro.lib.shop;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import appbar.ToolbarIds;

import app.home2.DefaultTarget;

import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.NetworkMonitor;
import com.bn.nook.views.EmptyStateView;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.view.BottomBarLayout;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import style.NookStyle;

public class ConnectActivity extends BaseAppCompatActivity
        implements NetworkMonitor.NetworkListener {

    private BottomBarLayout bottomBar;
    private TextView titleView;
    private String moduleName;
    private NetworkMonitor connectionMonitor;
    private LinearLayout container;
    /**
     * Boxed so that null means no connectivity report has arrived yet; the first callback is then
     * never skipped.
     */
    private Boolean connected;
    /**
     * True when the module name equals the readouts label; in that case the browse button closes
     * the screen only while online.
     */
    private boolean readoutsModule = false;

    /**
     * Closing this activity
     */
    private void finishActivity() {
        finish();
    }

    private void onMultiWindowChanged() {
        // Rebuilds happen only in multi-window mode, and only once onCreate has found both the
        // container and the bar.
        if (!DeviceUtils.isInMultiWindow(this)) {
            return;
        }
        if (container == null || bottomBar == null) {
            return;
        }
        // The old bar is replaced by a fresh instance with the same id, at full width and wrapped
        // height, added at the end of the container. It is then reselected, because the new
        // instance has no selection.
        container.removeView(bottomBar);
        bottomBar = new BottomBarLayout(this);
        bottomBar.setId(ViewIds.bottom_bar);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomBar.setLayoutParams(params);
        container.addView(bottomBar);
        selectBottomBarItem();
    }

    @Override
    public void onConnectivityChanged(boolean isOffline) {
        boolean connectedNow = !isOffline;
        // Repeated reports of the same state are ignored. Example: an online report after an
        // online report returns here, while offline followed by online finishes the activity;
        // going offline only records the state.
        boolean skip = (connected != null && connected == connectedNow);
        if (skip) {
            return;
        }
        Log.d("ConnectActivity", "CA change to connected:" + connectedNow);
        connected = connectedNow;
        if (connectedNow) {
            finishActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // Only Back sets result code 100; the browse button and reconnection finish without
        // setting a result.
        setResult(100);
        finishActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate so it is in place when the window is set up.
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.storedisconnected);
        Toolbar toolbar = findViewById(ToolbarIds.toolbar);
        if (toolbar != null) {
            titleView = toolbar.findViewById(ToolbarIds.toolbar_title);
        }
        NookStyle.setupToolbar(this);

        // Load the EmptyStateView
        EmptyStateView emptyStateView = findViewById(ViewIds.empty_state_view_no_connection);
        if (emptyStateView != null) {
            emptyStateView.setCategory(EmptyStateView.EmptyStateType.NO_INTERNET);
            emptyStateView.setVisibility(View.VISIBLE);
        }

        Button browseButton = (Button) findViewById(ViewIds.button_browse);
        if (browseButton != null) {
            browseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For the readouts module the browse button does nothing while offline; for
                    // every other module it always closes the screen.
                    if (readoutsModule) {
                        if (!connectionMonitor.isOffline()) {
                            finishActivity();
                        }
                    } else {
                        finishActivity();
                    }
                }
            });
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("LaunchModuleName")) {
            moduleName = extras.getString("LaunchModuleName");
            if (!TextUtils.isEmpty(moduleName)) {
                readoutsModule = moduleName.equals(getString(StringResources.app_label_readouts));
            }
        }
        Log.d("ConnectActivity", "Module Name: " + moduleName);
        bottomBar = findViewById(ViewIds.bottom_bar);
        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
            selectBottomBarItem();
        }
        container = findViewById(ViewIds.container);
        // Zone, size and mode changes all run the same bottom-bar rebuild.
        addStateChangeListener(new SMultiWindowActivity.StateChangeListener() {
            @Override
            public void onZoneChanged(int zone) {
                onMultiWindowChanged();
            }

            @Override
            public void onSizeChanged(Rect sizeZone) {
                onMultiWindowChanged();
            }

            @Override
            public void onModeChanged(boolean isMultiWindow) {
                onMultiWindowChanged();
            }
        });
        // This activity serves as both context and listener; the monitor must exist before
        // onResume and the browse click call isOffline().
        connectionMonitor = new NetworkMonitor(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        connectionMonitor.unregister();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CommonLaunchUtils.suppressActivityTransition(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        menuItem.getItemId();
        return super.onOptionsItemSelected(menuItem);
    }

    private void selectBottomBarItem() {
        // Defaults to the shop entry. A null or unknown module name keeps that default, because
        // equals is called on the label string, which handles null.
        DefaultTarget.NavTarget target = DefaultTarget.NavTarget.HOMEHUB_SHOP;
        if (getString(StringResources.app_label_readouts).equals(moduleName)) {
            target = DefaultTarget.NavTarget.QUICKREADS;
        } else if (getString(StringResources.app_label_audiobooks).equals(moduleName)) {
            target = DefaultTarget.NavTarget.AUDIOBOOKS;
        } else if (getString(StringResources.wishlist).equals(moduleName)) {
            target = DefaultTarget.NavTarget.PROFILE;
        }
        bottomBar.setSelected(target);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (titleView != null) {
            titleView.setText(moduleName);
        }
        // Covers a connection that came back while the activity was not showing, when no change
        // callback finished it.
        if (!connectionMonitor.isOffline()) {
            finishActivity();
        }
    }
}
