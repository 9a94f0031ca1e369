/*
 * Hosts the issue reader as a fragment. onAttach builds the repository scope and toolbar from the
 * host activity. onCreate reads the issue from arguments or saved state and creates the
 * ReaderPresenter. onCreateView inflates the reader view, opens the issue, and either restores
 * presenter state or scrolls to the requested page. Later lifecycle callbacks, menu events and
 * ReaderInterface calls go to the presenter. articleIndex, pageIndex and referrer hold requested
 * positions until a presenter exists and are refreshed from it when read. Most callbacks use
 * presenter without a null check, so they rely on onCreate having run.
 */
package com.telsator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telsator.apis.reader.ReaderActivityInterface;
import com.telsator.apis.reader.ReaderInterface;
import com.telsator.broadcastreceivers.ConnectionChangeReceiver;
import com.telsator.digimagsolution.R;
import com.telsator.events.ReaderEventDispatcher;
import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.gui.ReaderView;
import com.telsator.repositories.RepositoryHub;
import com.telsator.repositories.RepositoryScope;
import com.telsator.toolbar.ActionBarToolbar;
import com.telsator.toolbar.FroyoToolbar;
import com.telsator.toolbar.ToolbarAction;
import com.telsator.toolbar.ToolbarBase;
import com.telsator.util.DisplayUtils;
import com.telsator.util.ScreenOrientation;
import com.telsator.util.SdkVersion;

import java.security.InvalidParameterException;

public class ReaderFragment extends Fragment implements ReaderInterface {
    private static final String TAG = "g";
    /**
     * Host activity cast in onAttach. It supplies the core repository, an optional toolbar and the
     * progressive issue download.
     */
    private ReaderActivityInterface activityInterface;
    private int articleIndex;
    private RepositoryHub coreRepository;
    private ConnectionChangeReceiver connectionReceiver;
    private String issueName;
    private ReaderPresenter presenter;
    private String subscriberType;
    /**
     * Required. readArguments throws if the bundle lacks this key.
     */
    private String issuePath = null;
    private int pageIndex;
    /**
     * Empty until set by arguments or gotoPage. It is not written by onSaveInstanceState, so a
     * restored fragment falls back to empty.
     */
    private String referrer = "";
    private RepositoryScope repositories;
    private ReaderEventDispatcher reportHolder;
    private ReaderView view;
    private ToolbarBase toolBarInterface;
    private ScreenOrientation orientation;
    /**
     * True when the fragment built its own toolbar in onAttach. onCreateView then wraps the reader
     * view inside that toolbar.
     */
    private boolean useCustomToolbar = false;
    private String issueProductId;
    /**
     * Presenter bundle from saved state. It is consumed once by onCreateView and then cleared.
     */
    private Bundle presenterState;

    /**
     * All four keys are always put, even with null values. readArguments tests only containsKey,
     * so a null value is still forwarded to the media cache.
     */
    public static Bundle newArguments(String issuePath, String issueProductId, String issueName, String subscriberType) {
        Bundle arguments = new Bundle();
        arguments.putString("issuePath", issuePath);
        arguments.putString("issueProductId", issueProductId);
        arguments.putString("issueName", issueName);
        arguments.putString("subscriberType", subscriberType);
        return arguments;
    }

    /**
     * Reads both fresh arguments and saved state, because onSaveInstanceState writes the same
     * keys. It uses repositories, so it must run after onAttach.
     */
    private void readArguments(Bundle arguments) {
        if (!arguments.containsKey("issuePath")) {
            throw new InvalidParameterException("Issue path should be specified when starting the reader.");
        }
        this.issuePath = arguments.getString("issuePath");
        if (arguments.containsKey("issueProductId")) {
            this.issueProductId = arguments.getString("issueProductId");
            this.repositories.getMediaCache().setPublication(this.issueProductId);
        }
        if (arguments.containsKey("issueName")) {
            this.issueName = arguments.getString("issueName");
            this.repositories.getMediaCache().setIssue(this.issueName);
        }
        if (arguments.containsKey("subscriberType")) {
            this.subscriberType = arguments.getString("subscriberType");
            this.repositories.getMediaCache().setArticle(this.subscriberType);
        }
        // Both indexes are read only when both keys are present. Otherwise they keep their current
        // values, which are 0 on a new fragment.
        if (arguments.containsKey("articleIndex") && arguments.containsKey("pageIndex")) {
            this.articleIndex = arguments.getInt("articleIndex");
            this.pageIndex = arguments.getInt("pageIndex");
        }
        if (arguments.containsKey("referrer")) {
            this.referrer = arguments.getString("referrer");
        }
        if (arguments.containsKey("presenterState")) {
            this.presenterState = arguments.getBundle("presenterState");
        }
    }

    @Override // com.telsator.apis.reader.ReaderInterface
    public int getCurrentArticleIndex() {
        if (this.presenter != null) {
            // Refreshes the cached value from the presenter. Without a presenter, the value from
            // arguments or gotoPage is returned.
            this.articleIndex = this.presenter.getPageId();
        }
        return this.articleIndex;
    }

    @Override // com.telsator.apis.reader.ReaderInterface
    public int getCurrentPageIndex() {
        if (this.presenter != null) {
            this.pageIndex = this.presenter.getLeft();
        }
        return this.pageIndex;
    }

    @Override // com.telsator.apis.reader.ReaderInterface
    public void gotoPage(int articleIndex, int pageIndex, String referrer) {
        // With a presenter the scroll happens immediately. Otherwise the target is stored and
        // onCreateView scrolls to it.
        if (this.presenter != null) {
            this.presenter.scrollTo(articleIndex, pageIndex, referrer);
            return;
        }
        this.articleIndex = articleIndex;
        this.pageIndex = pageIndex;
        this.referrer = referrer;
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only requestCode is passed on. resultCode and the intent are not used.
        this.presenter.setLeft(requestCode);
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure AsyncTask is loaded before it is used
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // The host must implement ReaderActivityInterface. A failed cast is rethrown with a
            // message naming the activity.
            this.activityInterface = (ReaderActivityInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + ReaderActivityInterface.class.getName());
        }
        this.coreRepository = (RepositoryHub) this.activityInterface.getCoreRepository();
        if (this.coreRepository == null) {
            throw new NullPointerException(activity.toString() + "#getCoreRepository() returned null.");
        }
        this.reportHolder = new ReaderEventDispatcher();
        // Built here, before onCreate, because readArguments and the presenter both use this
        // scope.
        this.repositories = new RepositoryScope(this.coreRepository, this.reportHolder, activity);
        this.toolBarInterface = (ToolbarBase) this.activityInterface.getToolBarInterface();
        // A null toolbar from the host means the fragment supplies its own.
        if (this.toolBarInterface == null) {
            this.coreRepository.getSettings();
            // When the action bar is disabled in settings, SdkVersion is switched off before the
            // check below, so FroyoToolbar is chosen. The same isEnabled check later decides menu
            // handling in onResume and onStop.
            if (DMSettingsLoader.getBoolean(SettingKeys.ACTION_BAR_DISABLED)) {
                SdkVersion.disable();
            }
            Activity hostActivity = getActivity();
            RepositoryHub repo = this.coreRepository;
            if (SdkVersion.isEnabled()) {
                this.toolBarInterface = new ActionBarToolbar(hostActivity.getActionBar(), repo, hostActivity);
            } else {
                this.toolBarInterface = new FroyoToolbar(repo, hostActivity);
            }
            this.useCustomToolbar = true;
            this.coreRepository.getSettings();
            // The top bar is shown or hidden according to the SHOW_TOP_BAR setting.
            this.toolBarInterface.setTopBarShown(DMSettingsLoader.getBoolean(SettingKeys.SHOW_TOP_BAR));
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenOrientation newOrientation = ScreenOrientation.fromConfiguration(newConfig.orientation);
        // The presenter is told only about real changes, and the new value is then recorded so
        // repeated events with the same orientation do nothing.
        if (this.orientation != newOrientation) {
            this.presenter.setOrientation(newOrientation);
            this.orientation = newOrientation;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the original arguments. Both use the same keys.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        readArguments(savedInstanceState);
        this.orientation = DisplayUtils.getScreenOrientation((Context) this.repositories.getActivity());
        this.presenter = new ReaderPresenter(this.repositories, this.orientation, this.issuePath, this.toolBarInterface, this, this.subscriberType);
        setHasOptionsMenu(true);
        FlipViewer.logDebug(TAG, "Issue directory = " + this.issuePath);
        // This receiver is registered against the activity here and unregistered in onDestroy. The
        // two calls must stay paired.
        this.connectionReceiver = new ConnectionChangeReceiver(this.coreRepository.getNotifier());
        getActivity().registerReceiver(this.connectionReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.presenter.onCreateOptionsMenu(menu);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater guiFactory, ViewGroup container, Bundle savedInstanceState) {
        View root;
        if (this.useCustomToolbar) {
            // The reader layout is inflated against the toolbar's content view without attaching,
            // then added through the toolbar. The toolbar's own view becomes the fragment root,
            // and the presenter is switched to this toolbar.
            this.view = (ReaderView) guiFactory.inflate(R.layout.reader, this.toolBarInterface.getContentView(), false);
            this.toolBarInterface.addView(this.view, false);
            this.toolBarInterface.setListener(null);
            root = this.toolBarInterface.getView();
            this.presenter.toolbar = this.toolBarInterface;
        } else {
            this.view = (ReaderView) guiFactory.inflate(R.layout.reader, container, false);
            root = this.view;
        }
        this.presenter.open(this.view, this.activityInterface.getProgressiveIssueDownload(this.issuePath));
        // Saved presenter state wins over the cached indexes. It is cleared after use, so a later
        // onCreateView scrolls to the cached indexes instead.
        if (this.presenterState != null) {
            this.presenter.restoreState(this.presenterState);
            this.presenterState = null;
        } else {
            this.presenter.scrollTo(this.articleIndex, this.pageIndex, this.referrer);
        }
        return root;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(this.connectionReceiver);
        this.connectionReceiver = null;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyOptionsMenu() {
        this.presenter.onDestroyOptionsMenu();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        this.presenter.getAudioUrl();
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu item ids index ToolbarAction.values(). An id outside that range throws
        // ArrayIndexOutOfBoundsException, which is caught and treated as unhandled, so the item
        // falls through to super. For example, id 2 maps to values()[2].
        boolean isHandled = false;
        try {
            // Menu item ids are ToolbarAction ordinals
            isHandled = this.presenter.onAction(ToolbarAction.values()[item.getItemId()]);
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        if (!isHandled) {
            return super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        this.presenter.onPageInView();
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // Without SdkVersion enabled the framework menu callbacks are not relied on, so the
        // presenter builds its menu with a null Menu here. onStop pairs this with
        // onDestroyOptionsMenu.
        if (!SdkVersion.isEnabled()) {
            this.presenter.onCreateOptionsMenu(null);
        }
        this.presenter.onPageOutOfView();
    }

    @Override // androidx.fragment.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("issuePath", this.issuePath);
        outState.putString("issueProductId", this.issueProductId);
        outState.putString("issueName", this.issueName);
        outState.putString("subscriberType", this.subscriberType);
        // Indexes are taken fresh from the presenter through the getters, so the saved position
        // matches what is on screen.
        outState.putInt("articleIndex", getCurrentArticleIndex());
        outState.putInt("pageIndex", getCurrentPageIndex());
        if (this.presenter != null) {
            // Stored under the key that readArguments reads back into presenterState.
            outState.putBundle("presenterState", this.presenter.getHeight());
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onStop() {
        super.onStop();
        if (!SdkVersion.isEnabled()) {
            this.presenter.onDestroyOptionsMenu();
        }
        this.presenter.saveState();
    }
}
