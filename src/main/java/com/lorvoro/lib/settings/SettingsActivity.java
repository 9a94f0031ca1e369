/*
 * Hosts the settings screens. It picks a single-pane or dual-pane layout and places a content
 * fragment in the for_fragment container based on the launching intent's action.
 * setupLayoutAndFragment builds the layout and fragments, and it runs again on new intents and
 * multi-window changes. Before each of those reruns, syncIntentAction rewrites the intent action
 * from the visible fragment so the same screen comes back. In dual pane, a SettingsFragment in
 * header_fragment lists the entries and highlights the one being shown. A cloud request client is
 * connected in onCreate, stored when the service connects, and released on disconnect or destroy.
 */
package com.lorvoro.lib.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.reader.util.ReaderSettingsFragment;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.app.profiles.ProfileV5Activity;
import com.lorvoro.home.widget.settings.HomeSettingsPrefsFragment;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import app.resources4.BooleanRes;
import app.resources4.DimensionIds;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.display.PageKeyListener;
import app.input.ViewUtils;
import style.NookStyle;
import web.QRDownloadManager;
import com.bn.cloud.CloudApi.BnCloudServiceException;

import java.io.File;

/**
 * The activity itself is the callback target for preference-fragment navigation, the audiobook
 * fragments' listeners and the cloud service connection.
 */
public class SettingsActivity extends BaseAppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, AudiobookChangeSubscriptionFragment.FragmentListener,  AudiobookResultsFragment.AudiobookFragmentListener,
        AudiobookSettingsFragment.FragmentListener, BnCloudRequestClient.ServiceListener {

    private final static String TAG = "SettingsActivity";
    /**
     * Tag given to most fragments placed in the content pane; its value matches TAG.
     */
    private final static String FOR_FRAGMETS_TAG = "SettingsActivity";

    /**
     * True when the layout has both a header pane and a content pane. It is set in onCreate and
     * recomputed on multi-window changes, always before setupLayoutAndFragment reads it.
     */
    private boolean dualPane;
    /**
     * Read from the need_launch_reader extra. When it is set and reader settings are showing, back
     * reopens the book. onPause clears it, so it only applies until the activity first leaves the
     * foreground.
     */
    private boolean needLaunchReader = false;
    private SettingsFragment headerFragment;
    /**
     * Touch-filter geometry for dispatchTouchEvent, measured on each setupLayoutAndFragment run:
     * the edge band width, the screen width in pixels and the status bar height.
     */
    private int edgeInset, screenWidth, topInset;
    private final static String KEY_LAUNCH_FROM_LIB = "launch_from_library";
    /**
     * Copied into the launch arguments when back reopens a book from reader settings.
     */
    private boolean launchFromLibrary;
    private BnCloudRequestClient cloudService;
    /**
     * Posts the delayed finish that follows a book launch from onBackPressed.
     */
    private final android.os.Handler handler11 = new Handler();

    /**
     * Redraws the whole window, and only when EPD mode is on.
     */
    private void refreshEpdDecorView() {
        if (EpdUtils.isEnabled()) {
            EpdUtils.fullRefresh(getWindow().getDecorView());
        }
    }

    /**
     * The field is cleared in finally even when release throws, so a second call does nothing.
     */
    private void releaseCloudService() {
        if (cloudService != null) {
            try {
                cloudService.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cloudService = null;
            }
        }
    }

    /**
     * Maps the fragment in the content pane back to the intent action that setupLayoutAndFragment
     * recognises, so a rebuild with a null saved state recreates the same screen. For any other
     * fragment type, such as SettingsFragment or the audiobook result screens, the action is left
     * unchanged.
     */
    private void syncIntentAction() {
        Fragment f = getSupportFragmentManager().findFragmentById(ViewIds.for_fragment);
        if (f == null) {
            return;
        }
        if (f instanceof SettingsFeedbackFragment) {
            getIntent().setAction("com.lorvoro.app.settings.action.show.feedback_settings");
            return;
        }
        if (f instanceof ReaderSettingsFragment) {
            getIntent().setAction("com.bn.nook.reader.intent.action.readersettings");
            return;
        }
        if (f instanceof DownloadSettingsFragment) {
            getIntent().setAction("com.lorvoro.app.settings.action.DOWNLOAD_SETTINGS");
            return;
        }
        if (f instanceof LibrarySettingsFragment) {
            getIntent().setAction("com.lorvoro.app.settings.action.LIBRARY_SETTINGS");
            return;
        }
        if (f instanceof HomeSettingsPrefsFragment) {
            getIntent().setAction("com.lorvoro.app.settings.action.LIBRARY_SETTINGS_CONTENT_TYPE");
            return;
        }
        if (f instanceof LegalSettingsFragment) {
            getIntent().setAction("com.lorvoro.app.settings.action.LEGAL_SETTINGS");
            return;
        }
        if (f instanceof SettingsAboutFragment) {
            getIntent().setAction("com.lorvoro.app.settings.action.ABOUT_SETTINGS");
            return;
        }
        if (f instanceof NightModeSettingsFragment) {
            getIntent().setAction("com.lorvoro.lib.night.mode.action.settings");
            return;
        }
        if (f instanceof AudiobookSettingsFragment) {
            getIntent().setAction("com.lorvoro.app.settings.action.AUDIOBOOK_SUBSCRIPTION_SETTINGS");
            return;
        }
    }

    /**
     * Only the fragment in the for_fragment container decides the result. It is returned while
     * visible; otherwise the result is null, so callers' instanceof checks fail for hidden or
     * absent content.
     */
    private Fragment getCurrentContentFragment() {
        Fragment singleFragment = getSupportFragmentManager().findFragmentByTag(FOR_FRAGMETS_TAG);
        if (singleFragment != null && singleFragment.isVisible()) {

        }
        Fragment epdFragment = getSupportFragmentManager().findFragmentById(ViewIds.for_fragment);
        if (epdFragment != null && epdFragment.isVisible()) {
            return  epdFragment;
        }
        return null;
    }

    /**
     * Sets the content view and fills the panes from the intent action, so dualPane must already
     * be set. When the action matches a known screen, preferenceKey names the header entry to
     * highlight in dual pane; night mode leaves it null, so nothing is highlighted.
     */
    private void setupLayoutAndFragment(Bundle savedInstanceState) {
        int layout = LayoutRes2.settings_activity_layout;
        if (dualPane) {
            layout = LayoutRes2.settings_activity_dual_panel_layout;
        }
        setContentView(layout);
        NookStyle.setupToolbar(this);
        CommonLaunchUtils.suppressActivityTransition(this);

        needLaunchReader = getIntent().getBooleanExtra("need_launch_reader", false);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Measured here so that a rebuild after a window change also refreshes the touch-filter
        // geometry.
        edgeInset = getResources().getDimensionPixelSize(DimensionIds.settings_item_inset);
        screenWidth = DeviceUtils.getScreenWidth(this);
        topInset = ViewUtils.getStatusBarHeight(this);
        launchFromLibrary = getIntent().getBooleanExtra(KEY_LAUNCH_FROM_LIB, false);
        String preferenceKey = null;
        // Reset on every run so a single-pane rebuild does not keep the header from an earlier
        // dual-pane layout.
        headerFragment = null;
        if (dualPane) {
            headerFragment = new SettingsFragment();
            ft.replace(ViewIds.header_fragment, headerFragment, "SettingsFragment");
        }

        String action = getIntent().getAction();
        CrashTracker.leaveBreadcrumb("Create Settings: " + action);
        Log.d(TAG, "action = " + action);
        if ("com.lorvoro.app.settings.action.show.feedback_settings".equals(action)) {
            Fragment feedbackFragment = new SettingsFeedbackFragment();
            if (getIntent().getExtras() != null) {
                feedbackFragment.setArguments(getIntent().getExtras());
            }
            ft.replace(ViewIds.for_fragment, feedbackFragment, FOR_FRAGMETS_TAG);
            preferenceKey = "send_feedback";
        } else if ("com.bn.nook.reader.intent.action.readersettings".equals(action)) {
            ft.replace(ViewIds.for_fragment, new ReaderSettingsFragment(), FOR_FRAGMETS_TAG);
            preferenceKey = getString(StringResources.key_rmsdk_reader);
        } else if ("com.lorvoro.profiles.MANAGE_PROFILES".equals(action)) {
            // Opens the profile screen without adding a content fragment; the transaction may
            // still carry the header.
            CommonLaunchUtils.openProfileActivity(SettingsActivity.this);
        } else if ("com.lorvoro.app.settings.action.DOWNLOAD_SETTINGS".equals(action)) {
            Fragment downloadSettingsFragment = new DownloadSettingsFragment();
            downloadSettingsFragment.setHasOptionsMenu(true);
            ft.replace(ViewIds.for_fragment, downloadSettingsFragment, FOR_FRAGMETS_TAG);
            preferenceKey = "download_storage";
        } else if ("com.lorvoro.app.settings.action.LIBRARY_SETTINGS".equals(action)) {
            Fragment librarySettingsFragment = new LibrarySettingsFragment();
            librarySettingsFragment.setHasOptionsMenu(true);
            ft.replace(ViewIds.for_fragment, librarySettingsFragment, FOR_FRAGMETS_TAG);
            preferenceKey = "library_settings";
        } else if ("com.lorvoro.app.settings.action.LIBRARY_SETTINGS_CONTENT_TYPE".equals(action)) {
            Fragment homeSettingsPrefsFragment = new HomeSettingsPrefsFragment();
            homeSettingsPrefsFragment.setHasOptionsMenu(true);
            ft.replace(ViewIds.for_fragment, homeSettingsPrefsFragment, FOR_FRAGMETS_TAG);
            preferenceKey = "library_settings";
        } else if ("com.lorvoro.app.settings.action.LEGAL_SETTINGS".equals(action)) {
            Fragment legalFragment = new LegalSettingsFragment();
            legalFragment.setHasOptionsMenu(true);
            ft.replace(ViewIds.for_fragment, legalFragment, FOR_FRAGMETS_TAG);
            preferenceKey = "legal_information";
        } else if ("com.lorvoro.app.settings.action.ABOUT_SETTINGS".equals(action)) {
            Fragment aboutFragment = new SettingsAboutFragment();
            aboutFragment.setHasOptionsMenu(true);
            ft.replace(ViewIds.for_fragment, aboutFragment, FOR_FRAGMETS_TAG);
            preferenceKey = "settings_about";
        } else if ("com.lorvoro.lib.night.mode.action.settings".equals(action)) {
            Fragment nightModeFragment = new NightModeSettingsFragment();
            nightModeFragment.setHasOptionsMenu(true);
            ft.replace(ViewIds.for_fragment, nightModeFragment, FOR_FRAGMETS_TAG);
        } else if ("com.lorvoro.app.settings.action.AUDIOBOOK_SUBSCRIPTION_SETTINGS".equals(action)) {
            Fragment audiobookAndSubscriptionFragment = new AudiobookSettingsFragment();
            audiobookAndSubscriptionFragment.setHasOptionsMenu(true);
            if (getIntent().getExtras() != null) {
                audiobookAndSubscriptionFragment.setArguments(getIntent().getExtras());
            }
            ft.replace(ViewIds.for_fragment, audiobookAndSubscriptionFragment, FOR_FRAGMETS_TAG);
            preferenceKey = "audiobook_subscription";

        } else if (savedInstanceState == null ||
                (fm.findFragmentById(ViewIds.for_fragment) instanceof SettingsFragment
                        || fm.findFragmentById(ViewIds.for_fragment) instanceof SettingsEpdFragment)) {
            // EPD mode always uses SettingsEpdFragment, whatever the pane count.
            if (EpdUtils.isEnabled()) {
                CrashTracker.leaveBreadcrumb("Add SettingsEpdFragment");
                ft.replace(ViewIds.for_fragment, new SettingsEpdFragment(), FOR_FRAGMETS_TAG);
            } else {
                if (!dualPane) {
                    ft.replace(ViewIds.for_fragment, new SettingsFragment(), "SettingsFragment");
                } else {
                    // In dual pane the header already lists the entries, so the content pane
                    // starts at About and that entry is highlighted.
                    ft.replace(ViewIds.for_fragment, new SettingsAboutFragment(), FOR_FRAGMETS_TAG);
                    preferenceKey = "settings_about";
                }
            }
        }
        // Allowing state loss means the commit is not refused if the activity state was already
        // saved.
        ft.commitAllowingStateLoss();
        if (headerFragment != null && preferenceKey != null) {
            headerFragment.highlightPreferenceByKey(preferenceKey);
        }
        // Each back stack change in EPD mode triggers a full window redraw.
        fm.addOnBackStackChangedListener(() -> {
            refreshEpdDecorView();
        });
        NookStyle.applyActionBarStyle(this, true);
    }

    /**
     * Null until the service connects, and again after it disconnects or the activity is
     * destroyed, so callers must check for null.
     */
    public BnCloudRequestClient getCloudService() {
        return cloudService;
    }

    @Override
    public void onSubscriptionChanged(Bundle data) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            switch (data.getString("destination", "")) {
                case "audiobook_subscription":
                case "change_subscription":
                case "cancel_subscription":
                case "cancel_subscription_result":
                    Fragment audiobookResultsFragment = new AudiobookResultsFragment();
                    audiobookResultsFragment.setArguments(data);
                    ft.replace(ViewIds.for_fragment, audiobookResultsFragment, FOR_FRAGMETS_TAG);
                    break;
                case "change_fragment":
                    Fragment audiobookChangeSubscriptionFragment = new AudiobookChangeSubscriptionFragment();
                    audiobookChangeSubscriptionFragment.setArguments(data);
                    ft.replace(ViewIds.for_fragment, audiobookChangeSubscriptionFragment, FOR_FRAGMETS_TAG);
                    break;
                case "audiobook_credit_summary":
                    Fragment audiobookCreditSummaryFragment = new AudiobookCreditSummaryFragment();
                    audiobookCreditSummaryFragment.setArguments(data);
                    ft.replace(ViewIds.for_fragment, audiobookCreditSummaryFragment, FOR_FRAGMETS_TAG);
                    break;
                case "cancel_reasons_fragment":
                    AudiobookCancelReasonsFragment audiobookCancelReasonsFragment = new AudiobookCancelReasonsFragment();
                    ft.replace(ViewIds.for_fragment, audiobookCancelReasonsFragment, FOR_FRAGMETS_TAG);
                    break;
                default:
                    if (!dualPane) {
                        SettingsFragment settingsAboutFragment = new SettingsFragment();
                        ft.replace(ViewIds.for_fragment, settingsAboutFragment, FOR_FRAGMETS_TAG);
                    } else {
                        SettingsAboutFragment settingsAboutFragment = new SettingsAboutFragment();
                        ft.replace(ViewIds.for_fragment, settingsAboutFragment, FOR_FRAGMETS_TAG);
                        headerFragment.highlightPreferenceByKey("settings_about");
                    }
                    break;
            }
            ft.commitAllowingStateLoss();
            // Menus are rebuilt for the new content fragment.
            invalidateOptionsMenu();
        } catch (Exception e) {
            Log.e(TAG, e.fillInStackTrace());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (EpdUtils.isEnabled()) {
            if (((ev.getX() < edgeInset || ev.getX() > screenWidth - edgeInset)
                    && ev.getRawY() > this.getSupportActionBar().getHeight() + topInset)) {
                Fragment fragment = getCurrentContentFragment();
                if ((fragment instanceof SettingsEpdFragment)) {
                    return true;
                }
            }
            return super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onBackPressed() {
        Bundle args = new Bundle();
        args.putBoolean(KEY_LAUNCH_FROM_LIB, launchFromLibrary);
        Fragment current = getCurrentContentFragment();
        if(!(current instanceof AudiobookChangeSubscriptionFragment || current instanceof AudiobookResultsFragment || current instanceof AudiobookCreditSummaryFragment || current instanceof AudiobookCancelReasonsFragment)){
            int entryCount = getSupportFragmentManager().getBackStackEntryCount();
            if (entryCount > 0) {
                try {
                    // An IllegalStateException from the pop is swallowed, so back then has no
                    // effect.
                    super.onBackPressed();
                } catch (IllegalStateException ex){
                }
            } else {
                if (getSupportFragmentManager().findFragmentById(ViewIds.for_fragment) instanceof SettingsFragment) {
                    finish();
                } else if (getSupportFragmentManager().findFragmentById(ViewIds.for_fragment) instanceof ReaderSettingsFragment) {
                    if (needLaunchReader) {

                        try {

                            Intent it = getIntent();
                            boolean quickReadMode = false;
                            // Missing extras throw inside this try block; the catch below logs the
                            // error and finish() still runs.
                            if(it.getExtras().containsKey("drp_quick_read_mode")){
                                quickReadMode = it.getExtras().getBoolean("drp_quick_read_mode");
                            }
                            if(!quickReadMode){

                                // Rebuilds the product from the marshalled bytes. For a newspaper,
                                // the last-read book is reopened instead of launching the product.
                                ProductModel model = ParcelableProduct.fromBytes(getIntent().getExtras().getByteArray("marshalledParcelableProduct"));

                                if(!model.isNewspaper())
                                    LaunchUtils.launchProductInternal(this, model, args);
                                else
                                    CommonLaunchUtils.openLastReadBook(this, false);


                                // The activity finishes three seconds later, and the return skips
                                // the immediate finish below.
                                handler11.postDelayed(() -> finish(),3000);
                                return;
                            }

                            // In quick-read mode the article is reopened by its file name and ean
                            // id, and the flow then falls through to finish().
                            String articlePath = it.getExtras().getString("drp_qr_article_path");
                            String eanId = it.getExtras().getString("drp_qr_article_ean");
                            File file = new File(articlePath);
                            QRDownloadManager.getInstance().openArticle(file.getName(),eanId );

                        } catch (Exception e) {
                            Log.d(TAG, " [READER]        [ e ] " + e.getMessage());
                        }
                    }
                    finish();
                } else {
                    finish();
                }
            }
        }else {
            // Leaving the change-subscription screen is reported to analytics with the Back Button
            // source; the other audiobook sub-screens are not reported.
            if(getCurrentContentFragment() instanceof AudiobookChangeSubscriptionFragment) AnalyticsManager.reportSubscriptionViewed(AudiobookChangeSubscriptionFragment.class.getSimpleName(), "Back Button", "NA");
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            Fragment audiobookSettingsFragment = new AudiobookSettingsFragment();
            ft.replace(ViewIds.for_fragment, audiobookSettingsFragment, FOR_FRAGMETS_TAG);
            ft.commitAllowingStateLoss();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DeviceUtils.isInSMultiWindow(this)) {
            // Saves the shown screen as the intent action so the rebuild restores it.
            syncIntentAction();
            // Only in multi-window: portrait gets dual pane where the resource flag allows it, and
            // landscape gets single pane. Outside multi-window, configuration changes leave the
            // layout alone.
            dualPane = getResources().getBoolean(BooleanRes.settings_dual_panel) && !DeviceUtils.isOrientationLandscape(this);
            // A null saved state makes setupLayoutAndFragment reinstall content rather than keep
            // the restored fragments.
            setupLayoutAndFragment(null);
        }
    }

    @Override
    public void onContentChanged() {
        if (getCurrentContentFragment() instanceof SettingsFragment) {
            if (getCurrentContentFragment().isAdded()) {
                getCurrentContentFragment().onResume();
            }
        } else {
            if (dualPane) {
                if (headerFragment != null && headerFragment.isAdded()) {
                    headerFragment.onResume();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NookSystemUtils.checkTutorialAndLaunch(this, "SETTINGS");
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);
        if (EpdUtils.isModel1300()) {
            Intent launch = new Intent();
            launch.setClass(this, ProfileV5Activity.class);
            launch.putExtra("selected_tab", 3);
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launch);
            finish();
            return;
        }
        try {
            // The client arrives later in onServiceConnectedBnCloudRequestSvc. If connect fails,
            // the error is only printed and cloudService stays null.
            BnCloudRequestClient.connect(this, this);
        } catch (BnCloudServiceException e) {
            e.printStackTrace();
        }

        // Dual pane needs the resource flag and, inside multi-window, portrait orientation too.
        // Example: with the flag true, multi-window in landscape gives single pane, while outside
        // multi-window either orientation gives dual pane.
        dualPane = getResources().getBoolean(BooleanRes.settings_dual_panel)
                && (!DeviceUtils.isInSMultiWindow(this)
                || !DeviceUtils.isOrientationLandscape(this));

        setupLayoutAndFragment(savedInstanceState);
        // Entering multi-window in landscape forces single pane. Any other mode change, including
        // leaving multi-window, restores dual pane from the resource flag alone, whatever the
        // orientation.
        addStateChangeListener(new SMultiWindowActivity.StateChangeListener() {
            @Override
            public void onModeChanged(boolean isMultiMode) {
                Log.d(TAG, "StateChangeListener: onModeChanged: " + isMultiMode);
                if (isMultiMode && DeviceUtils.isOrientationLandscape(SettingsActivity.this)) {
                    syncIntentAction();
                    dualPane = false;
                    setupLayoutAndFragment(null);

                    CommonLaunchUtils.reportOrientationScreenSize(SettingsActivity.this, getResources().getConfiguration().orientation, getViewRect().width(), getViewRect().height());

                } else {
                    syncIntentAction();
                    dualPane = getResources().getBoolean(BooleanRes.settings_dual_panel);
                    setupLayoutAndFragment(null);

                }


            }

            @Override
            public void onSizeChanged(Rect rect) {
                Log.d(TAG, "StateChangeListener: onSizeChanged: " + rect);
                // Size changes only report orientation and view size; the layout is not rebuilt.
                CommonLaunchUtils.reportOrientationScreenSize(SettingsActivity.this, getResources().getConfiguration().orientation, getViewRect().width(), getViewRect().height());

            }

            @Override
            public void onZoneChanged(int zone) {
                Log.d(TAG, "StateChangeListener: onZoneChanged: " + zone);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCloudService();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment current = getCurrentContentFragment();
        if (current instanceof PageKeyListener) {
            EpdUtils.dispatchPageKeyEvent(event, (PageKeyListener) current);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setupLayoutAndFragment(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if(EpdUtils.isEnabled()){
                onBackPressed();
                return true;
            }

            if(getSupportFragmentManager().getBackStackEntryCount() > 0){
                onBackPressed();
                return true;
            }
            if (getSupportFragmentManager().findFragmentById(ViewIds.for_fragment) instanceof SettingsFragment) {
               // Back button pressed on main settings screen
                super.onBackPressed();
                return true;
            }

            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try{
            super.onPause();
        } catch (Exception e) {
            Log.e(TAG, "SettingsActivity onPause error: " + e.getMessage());
        }
        needLaunchReader = false;
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            Fragment f = (Fragment) (Class.forName(pref.getFragment()).newInstance());
            ft.replace(ViewIds.for_fragment, f, pref.getKey());
            if (dualPane && caller instanceof SettingsFragment) {
                if (pref instanceof HighlightedPreference) {
                    ((SettingsFragment)caller).highlightPreference((HighlightedPreference)pref);
                }
            } else {
                ft.addToBackStack(null);
            }
            ft.commitAllowingStateLoss();
            invalidateOptionsMenu();
        } catch (Exception e) {
            Log.e(TAG, "onPreferenceStartFragment: " + e.toString());
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks settings as the previous screen for sign-in analytics.
        AnalyticsManager.getSigninData().previousScreen = AnalyticsTypes.ScreenType.PROFILE_SETTINGS;

        AnalyticsManager.getInstance().tagActiveComponent("SETTINGS");
    }


    @Override
    public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient serviceClient) {
        cloudService = serviceClient;
        if (getCurrentContentFragment() instanceof SettingsAboutFragment) {
            SettingsAboutFragment aboutFragment = (SettingsAboutFragment) getCurrentContentFragment();
            aboutFragment.getCurrentDate();
        }
    }

    @Override
    public void onServiceDisconnectedBnCloudRequestSvc() {
        releaseCloudService();

    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        NookStyle.setTitleText(this, title);
    }
}
