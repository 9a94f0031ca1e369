/*
 * Runs a multi-step profile flow in one activity by swapping fragments in its content container,
 * driven by a ProfileState value: sync, picker, create, creating, permissions and adult
 * verification, with an optional passcode prompt at the end. Each step's fragment reports back
 * through onStateComplete with a Bundle, and that method picks the next fragment and state.
 * finishProfileCreation ends the flow: it finishes the activity when inOobe is set, and otherwise
 * returns to the manage screen. Step commits go through setTransactionAndState, which holds a
 * transaction while the activity is paused and commits it in onPostResume. The same activity also
 * hosts the audiobook subscription fragments routed by onSubscriptionChanged, and keeps a cloud
 * request client from onCreate until onDestroy or disconnection.
 */
package com.lorvoro.app.profiles;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;
import app.library.recent.ProductActionHandler;
import app.cloud2.CloudErrorCode;
import app.cursor.PurchaseDownloadInstallManager;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.settings.SettingsAccessor;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.GpbCommons;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.profile.ProfileProvider;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.widget.PasscodeDialog;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.app.oobe.OobeUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.LibraryApplication;
import com.lorvoro.lib.library.stack.LibraryProductHandler;
import com.lorvoro.lib.settings.AudiobookChangeSubscriptionFragment;
import com.lorvoro.lib.settings.AudiobookCreditSummaryFragment;
import com.lorvoro.lib.settings.AudiobookCancelReasonsFragment;
import com.lorvoro.lib.settings.AudiobookResultsFragment;
import com.lorvoro.lib.settings.AudiobookSettingsFragment;
import com.lorvoro.lib.shop.filterbar.WishListFragment;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.LocalyticsUtils;

import com.bn.cloud.CloudApi.BnCloudServiceException;
import hooks.ActivityHooks;
import style.NookStyle;
import debug.DebugConfig;

import java.io.File;
import java.util.List;

/**
 * The step handlers below all share state, inOobe and the pending-transaction fields, so each
 * handler reads state before it replaces it.
 */
public class ProfileV5CreateBaseActivity extends BaseAppCompatActivity
        implements
        AudiobookSettingsFragment.FragmentListener,
        AudiobookChangeSubscriptionFragment.FragmentListener,
        AudiobookResultsFragment.AudiobookFragmentListener, BnCloudRequestClient.ServiceListener {
    /**
     * The toString() of SYNC, PICKER, CREATE, CREATING, PERMISSION and ADULT_VERIFY also serves as
     * the fragment tag for that step, which is how later code finds the step's fragment. PASSCODE
     * is only ever stored in pendingState, as a marker for a deferred dialog.
     */
    protected enum ProfileState {
        SYNC, PICKER, CREATE, CREATING, PERMISSION, ADULT_VERIFY, PASSCODE, AVATAR
    }

    private static final String TAG = "ProfileV5CreateBaseActivity";
    public Handler handler5;

    /**
     * This stays null when the activity starts without the inOobe extra and no later intent sets
     * it. In that case onActivityResult and, outside the audiobook screens, onBackPressed fall
     * through to the superclass.
     */
    private ProfileState state;
    private boolean inOobe;
    /**
     * Captured when the CREATING step completes, and read by finishProfileCreation to decide
     * whether to show the permissions screen.
     */
    private boolean newCreateChild;
    /**
     * The profile created in the CREATING step; 0 means none. The PERMISSION step maps the user to
     * this id.
     */
    private long profileId;
    private boolean fromQuickSettings;
    private BnCloudRequestClient cloudRequestService;
    private EpdUtils.WindowFocusListener epdHandle;
    /**
     * False from onPause until onPostResume. While it is false, step commits and the passcode
     * dialog are deferred instead of being run.
     */
    private boolean transactionEnabled = true;
    private boolean epdPendingRestore = false;
    /**
     * Holds at most one deferred commit. A second deferral before resume overwrites the first.
     */
    private FragmentTransaction pendingTransaction;
    private ProfileState pendingState;
    private LibraryProductHandler profileHelper;

    /**
     * Returns the fragment in the container only while it is visible. A hidden or absent fragment
     * yields null, so every instanceof test on the result is false.
     */
    private Fragment getCurrentFragment() {
        Log.d(TAG, "getCurrentFragment");
        Fragment settingsFragment =
                getSupportFragmentManager().findFragmentByTag(TAG);
        if (settingsFragment != null && settingsFragment.isVisible()) {
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
        if (fragment != null && fragment.isVisible())
            return fragment;
        else
            return null;
    }

    /**
     * Looks inside each top-level fragment's child manager for a fragment in a view with the
     * container id. All four audiobook types count here, including the settings fragment.
     */
    private boolean isAudiobookFragmentInChildren() {
        // Only the first fragment hosting a child in the container is checked
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getChildFragmentManager().findFragmentById(getContainerId()) != null) {

                Fragment childFragment = fragment.getChildFragmentManager().findFragmentById(
                        getContainerId());
                return childFragment instanceof AudiobookChangeSubscriptionFragment
                        || childFragment instanceof AudiobookResultsFragment
                        || childFragment instanceof AudiobookCreditSummaryFragment
                        || childFragment instanceof AudiobookSettingsFragment;

            }
        }

        return false;
    }

    /**
     * Null until onServiceConnectedBnCloudRequestSvc delivers the client, and null again after
     * releaseCloudService.
     */
    public final BnCloudRequestClient getCloudRequestService() {
        return cloudRequestService;
    }

    /**
     * Reads the current profile from ProfileManager on every call; nothing is cached.
     */
    public long getCurrentProfileId() {
        return ProfileManager.loadCurrentProfile(this).getProfileId();
    }

    /**
     * Most transactions target this id, so a subclass that overrides it moves those fragment swaps
     * to a different container.
     */
    protected int getContainerId() {
        return android.R.id.content;
    }

    public ProductActionHandler getProfileHelper() {
        return profileHelper;
    }

    public ProfileState getState() {
        return state;
    }

    /**
     * Builds a CloudErrorInfo from the intent's numeric code and optional serialized GPB error. It
     * then chooses adult verification, the server's own description, or a generic network message.
     */
    public void handleCloudError(Intent intent) {
        Log.d(TAG, "handleCloudError");
        GpbCommons.Error error = null;
        // Defaults to 0 when the extra is missing.
        int bcrsCode = intent.getIntExtra("com.bn.intent.extra.create.profile.error.code.int", 0);

        // A missing extra or a parse failure leaves error null, and CloudErrorInfo then falls back
        // to the numeric code.
        try {
            byte[] tmp = intent.getByteArrayExtra("com.bn.intent.extra.create.profile.error.gpb.bytes");
            if (tmp != null) {
                error = GpbCommons.Error.parseFrom(tmp);
            } else {
                Log.w(TAG, "cloud error: no extra data provided");
            }
        } catch (Exception exception) {
            Log.w(TAG, exception);
        }

        Log.d(TAG, "profile error " + error + " bcrsCode : " + bcrsCode);
        CloudErrorInfo cloudErrorInfo = new ProfileV5CreateBaseActivity
                .CloudErrorInfo(error, bcrsCode);
        String adultVerificationCode = "AD2102";
        final String describedErrorCode = "AD1162";

        // getCode returns "AD2102" only from a GPB error, so error is non-null in this branch, and
        // its error text becomes the verifyEan argument.
        boolean adultVerificationNeeded = adultVerificationCode.equals(cloudErrorInfo.getCode());
        Log.d(TAG, "handleCloudError adultVerificationNeeded : " + adultVerificationNeeded);

        if (adultVerificationNeeded) {
            Bundle arguments = new Bundle();
            arguments.putString("verifyEan", error.getErrorText());
            Fragment ageVerificationFragment = new ProfileAdultVerificationFragment();
            ageVerificationFragment.setArguments(arguments);
            FragmentTransaction fragmentTransaction =
                    getSupportFragmentManager().beginTransaction();
            // The CREATING fragment is hidden rather than removed, and the add goes on the back
            // stack. Popping the stack in onStateComplete's ADULT_VERIFY branch therefore shows
            // the setup fragment again.
            fragmentTransaction.hide(getSupportFragmentManager().findFragmentByTag(ProfileState
                    .CREATING.toString()));
            setTransactionAndState(ProfileState.ADULT_VERIFY,
                    fragmentTransaction.add(android.R.id.content, ageVerificationFragment,
                            ProfileState.ADULT_VERIFY.toString()).addToBackStack(null));

        } else if (cloudErrorInfo.getCode().equalsIgnoreCase(describedErrorCode)) {
            ProfileBehavior.showCreationError(this, CloudErrorInfo.getGpbError
                    (cloudErrorInfo).getErrorDesc(), cloudErrorInfo);

        } else {
            // Any other code takes this branch. For example, with no GPB bytes and no code extra,
            // getCode returns "0", which matches neither check, so the generic message is shown.
            ProfileBehavior.showCreationError(this,
                    getString(StringResources.network_creation_error_msg), cloudErrorInfo);
        }
    }

    public boolean isInOobe() {
        return inOobe;
    }

    /**
     * Only the three listed types count. When AudiobookSettingsFragment itself is on screen the
     * result is false, so back goes through the other branches.
     */
    public boolean isAudiobookShown() {
        return (getCurrentFragment() instanceof AudiobookChangeSubscriptionFragment)
                || (getCurrentFragment() instanceof AudiobookResultsFragment)
                || (getCurrentFragment() instanceof AudiobookCreditSummaryFragment);
    }

    public boolean isNewCreateChild() {
        return newCreateChild;
    }

    public void setState(ProfileState state) {
        Log.d(TAG, "setState : " + state);
        this.state = state;
    }

    /**
     * This is the transition table. The branch is chosen by the step that just completed, and most
     * branches either commit the next step's fragment or end the flow through checkPasscode or
     * finishProfileCreation. AVATAR and PASSCODE have no branch, so completing them does nothing.
     */
    public void onStateComplete(Bundle data) {
        if (DebugConfig.enabled) {
            Log.d(TAG, "stateComplete "+state);
        }

        if (state == ProfileV5CreateBaseActivity.ProfileState.SYNC) {
            // In this step data must be non-null; profileId defaults to 0 when absent.
            long currentProfileId = data.getLong("profileId", 0L);
            // This branch applies when profiles cannot be switched and feature 8 is absent. The
            // synced id is then not mapped: an existing current profile goes straight to the
            // passcode check, and none opens the picker.
            if (!NookSystemUtils.canSwitchProfile(this) && !NookApplication.hasFeature(8)) {
                if (ProfileManager.getCurrentProfileInfo2(this.getContentResolver()).getProfileId
                        () != 0L) {
                    checkPasscode();
                    return;
                } else {
                    // The picker replaces the content without adding to the back stack, so back
                    // from a later CREATE step pops to it.
                    setTransactionAndState(ProfileV5CreateBaseActivity.ProfileState.PICKER,
                            getSupportFragmentManager().beginTransaction().replace
                                    (getContainerId(), new ProfilePickerFragment(),
                                            ProfileV5CreateBaseActivity.ProfileState.PICKER
                                            .toString()));
                    return;
                }
            }
            // Maps the user to the synced profile, blocking, before the passcode check that may
            // end the flow.
            ProfileProvider.setProfileUserMappedBlocking(this, currentProfileId);
            checkPasscode();


        } else if (state == ProfileState.PICKER) {
            // A picked profileId key means an existing profile was chosen. Its absence means a new
            // profile should be created, with profileType defaulting to 1.
            if (data.get("profileId") != null) {
                ProfileProvider.setProfileUserMappedBlocking(this, data.getLong("profileId", 0L));
                finishProfileCreation();
            } else {
                Fragment createProfileFragment = CreateProfileFragment.newInstance(data.getInt
                        ("profileType", 1));
                // This is added on the back stack above the picker, which is what onBackPressed
                // pops in OOBE to return to PICKER.
                setTransactionAndState(ProfileState.CREATE,
                        getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                                createProfileFragment, ProfileState.CREATE.toString()).addToBackStack(null));
            }
        } else {
            boolean adminParentAdd;
            if (state == ProfileState.CREATE) {
                // The CREATE step's result Bundle becomes the setup fragment's arguments.
                Fragment profileSetupFrag = new ProfileSetupFragment();
                profileSetupFrag.setArguments(data);
                setTransactionAndState(ProfileState.CREATING,
                        getSupportFragmentManager().beginTransaction().replace
                                (getContainerId(), profileSetupFrag,
                                        ProfileState.CREATING.toString()));
            } else if (state == ProfileState.CREATING) {
                // Both values are kept in fields for finishProfileCreation, which runs after the
                // passcode check.
                newCreateChild = data.getBoolean("newCreateChild", false);
                profileId = data.getLong("profileId", 0L);
                ProfileManager.ProfileInfo currentProfile = ProfileManager
                        .getCurrentProfileInfo2(this.getContentResolver());
                int type = data.getInt("profileType");
                // The label joins the current and new profile type names with "2". Both types
                // index PROFILE_TYPE_TO_STRING, so each must lie within that array. A missing
                // profileType reads as 0.
                AnalyticsManager.reportLibraryModified("PCREATE",
                        "NA", LocalyticsUtils.PROFILE_TYPE_TO_STRING[currentProfile.getType()] +
                                "2" +
                                LocalyticsUtils.PROFILE_TYPE_TO_STRING[type],
                        "NA", 0, 0, "NA");
                checkPasscode();
            } else {
                if (state == ProfileState.PERMISSION) {
                    // The new profile is mapped to the user only in OOBE on a device that cannot
                    // switch profiles and lacks feature 8.
                    adminParentAdd = this.isInOobe() && !NookSystemUtils.canSwitchProfile(this)
                            && !NookApplication.hasFeature(8);
                    if (adminParentAdd) {
                        ProfileProvider.setProfileUserMappedBlocking(this, profileId);
                    }

                    this.finishProfileCreation();
                } else if (state == ProfileState.ADULT_VERIFY) {
                    // A null Bundle or a missing adultVerified key counts as failure.
                    if (data != null && data.get("adultVerified") != null) {
                        if (getSupportFragmentManager().findFragmentByTag(ProfileState
                                .ADULT_VERIFY.toString()) != null) {
                            // The state is set back to CREATING before popping, because the pop
                            // only reverses the hide and add and does not update state.
                            state = ProfileState.CREATING;
                            getSupportFragmentManager().popBackStack();
                        }
                    } else if (this.isInOobe()) {
                        // A verification failure during OOBE is fatal. Outside OOBE it returns to
                        // the manage screen.
                        ProfileBehavior.startFatalErrorActivity(this, ProfileBehavior
                                        .ProfileCreationStage.PROFILE_CREATION_C.name(),
                                "", true);
                    } else {
                        this.backToManageScreen();
                    }
                }
            }
        }
    }

    /**
     * Each destination replaces the container content with one audiobook or wishlist fragment, and
     * every one uses the tag TAG.
     */
    @Override
    public void onSubscriptionChanged(Bundle bundle) {
        Log.d(TAG, "onFragmentInteraction : " + bundle);
        try {
            FragmentTransaction fragmentTransaction =
                    getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            Fragment f;
            // A missing destination reads as "" and hits default, which commits an empty
            // transaction.
            switch (bundle.getString("destination", "")) {
                case "audiobook_subscription":
                case "change_subscription":
                case "cancel_subscription":
                case "cancel_subscription_result":
                    // The four result destinations share one fragment, which receives the whole
                    // Bundle so it can tell them apart.
                    f = new AudiobookResultsFragment();
                    f.setArguments(bundle);
                    fragmentTransaction.replace(getContainerId(), f, TAG);

                    break;
                case "change_fragment":
                    f = new AudiobookChangeSubscriptionFragment();
                    f.setArguments(bundle);
                    fragmentTransaction.replace(getContainerId(), f,
                            TAG);

                    break;
                case "audiobook_credit_summary":
                    f = new AudiobookCreditSummaryFragment();
                    f.setArguments(bundle);
                    fragmentTransaction.replace(getContainerId(), f, TAG);
                    break;
                case "cancel_reasons_fragment":
                    // The cancel-reasons and wishlist fragments get no arguments.
                    AudiobookCancelReasonsFragment cancelReasonsFragment =
                            new AudiobookCancelReasonsFragment();
                    fragmentTransaction.replace(getContainerId(), cancelReasonsFragment, TAG);

                    break;
                case "wistlist_fragment_result":

                    WishListFragment wishlistResultsFragment = new WishListFragment();
                    fragmentTransaction.replace(getContainerId(), wishlistResultsFragment, TAG);
                    break;
                default:
                    break;
            }

            // Allowing state loss lets this run after the state is saved, but the swap may then be
            // missing after the activity is recreated.
            fragmentTransaction.commitAllowingStateLoss();
            invalidateOptionsMenu();
        } catch (Exception e) {
            Log.e(TAG, e.fillInStackTrace());
        }
    }



    /**
     * When started with inQuickSettings true, every finish reopens quick settings first, including
     * the finish done by backToManageScreen.
     */
    @Override
    public void finish() {
        if (fromQuickSettings) {
            CommonLaunchUtils.openQuickSettings(this);
        }

        super.finish();
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    /**
     * In CREATING and SYNC the result goes directly to the step's setup fragment, found by its
     * state tag. A missing fragment drops the result. Every other state, including null, uses the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult : " + requestCode + " resultCode: " + resultCode);
        if (this.state != ProfileState.CREATING && this.state != ProfileState.SYNC) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(this.state.toString
                    ());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }



    /**
     * The Back key's meaning depends on state. Some steps pop, some leave the flow and some ignore
     * it. Anything unmatched, such as a null state, goes to the superclass.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed mState = " + this.state);
        // In OOBE, back from CREATE returns to the picker below it on the back stack. Outside OOBE
        // it leaves the flow.
        if (this.state == ProfileState.CREATE) {
            if (this.isInOobe()) {
                this.state = ProfileState.PICKER;
                getSupportFragmentManager().popBackStack();
            } else {
                this.backToManageScreen();
            }
        } else if (this.state == ProfileState.CREATING) {
            // Back is ignored while the profile is being created
        } else if (this.state == ProfileState.AVATAR) {
            // With nothing to pop, AVATAR finishes the activity.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                this.finish();
            }
        } else {
            Fragment settingsFragment;
            // If the permissions fragment is missing, back does nothing. For an existing profile
            // edited outside OOBE, the fragment decides through onLeaveRequested. For a new child
            // or in OOBE, back leaves to the manage screen.
            if (this.state == ProfileState.PERMISSION) {
                settingsFragment =
                        getSupportFragmentManager()
                                .findFragmentByTag(ProfileState.PERMISSION.toString());
                if (settingsFragment != null) {
                    if (!this.isInOobe() && !this.isNewCreateChild()) {
                        if (settingsFragment instanceof ProfilePermissionsFragment) {
                            ((ProfilePermissionsFragment) settingsFragment).onLeaveRequested();
                        }
                    } else {
                        this.backToManageScreen();
                    }
                }
            } else if (this.state == ProfileState.ADULT_VERIFY) {
                // The same outcome as a failed verification in onStateComplete: fatal in OOBE,
                // otherwise back to the manage screen.
                if (getSupportFragmentManager().findFragmentByTag(ProfileState.ADULT_VERIFY
                        .toString()) != null) {
                    if (this.isInOobe()) {
                        ProfileBehavior.startFatalErrorActivity(this, ProfileBehavior
                                        .ProfileCreationStage.PROFILE_CREATION_C.name(),
                                "", true);
                    } else {
                        this.backToManageScreen();
                    }
                }
            } else if (isAudiobookShown() && isAudiobookFragmentInChildren()) {

                if (getCurrentFragment() instanceof AudiobookChangeSubscriptionFragment) {
                    AnalyticsManager.reportSubscriptionViewed(AudiobookChangeSubscriptionFragment
                                    .class.getSimpleName(),
                            "Back Button", "NA");
                }
            FragmentTransaction f = getSupportFragmentManager().beginTransaction();
            f.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            settingsFragment = new AudiobookSettingsFragment();

            f.replace(getContainerId(), settingsFragment, TAG);

            f.commitAllowingStateLoss();

        } else if (this.state == ProfileState.SYNC && this.isInOobe()) {
                Log.d(TAG, "Do not go back as this is initial profile fetch. State = " +
                        this.state + " inOobe " + isInOobe());
            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * A fresh start with the inOobe extra begins at SYNC. A recreation restores state and inOobe
     * from the saved Bundle. Either way the cloud client connection and the product handler are
     * set up afterward.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getActionBar();
        if (savedInstanceState == null) {
            Fragment setupFragment;
            // Only the extra's presence is checked; its value is ignored. Without it, state stays
            // null until onNewIntent or a step sets it.
            if (getIntent().hasExtra("inOobe")) {
                if (actionBar != null) {
                    actionBar.hide();
                }

                state = ProfileState.SYNC;
                inOobe = true;
                setupFragment = new ProfileSetupFragment();
                // Tagged "SYNC" so that onActivityResult can find it. It is committed directly,
                // because the activity has not started yet.
                getSupportFragmentManager().beginTransaction().add(getContainerId(),
                        setupFragment, state.toString()).commit();
            }

            fromQuickSettings = getIntent().getBooleanExtra("inQuickSettings", false);
        } else {
            // Fields that onSaveInstanceState does not write, such as fromQuickSettings,
            // newCreateChild and profileId, start at their defaults after recreation.
            state = (ProfileState) savedInstanceState.getSerializable("profile_state");
            inOobe = savedInstanceState.getBoolean("in_oobe");
        }

        ActivityHooks.install(this);
        if (this.inOobe) {
            this.epdHandle = OobeUtils.applyEpdRefresh(this,
                    getString(StringResources.network_creation_title),
                    this.epdHandle);
        }

        this.handler5 = new Handler();

        try {
            // The connection is asynchronous, and the client arrives in
            // onServiceConnectedBnCloudRequestSvc. If connect throws, the error is logged and the
            // client stays null.
            BnCloudRequestClient.connect(this, this);

            Log.d(TAG, "onCreate: Made Request to BnCloudRequestSvcManager");
        } catch (BnCloudServiceException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }

        // The host reads cloudRequestService each time getCloudSession is called, so it sees a
        // client that connects later, or null after release.
        this.profileHelper =
                new LibraryProductHandler(this, LibraryApplication.getDao(),
                        PurchaseDownloadInstallManager.getInstance(),
                        new LibraryProductHandler.LibraryHost() {
                            @Override
                            public void prepareLaunch() {

                            }

                            @Override
                            public BnCloudRequestClient getCloudSession() {
                                return cloudRequestService;
                            }

                            @Override
                            public FragmentActivity getActivity() {
                                return ProfileV5CreateBaseActivity.this;
                            }

                            // The host supplies no content view and no preferences.
                            @Override
                            public View getContentView() {
                                return null;
                            }

                            @Override
                            public SharedPreferences getPreferences() {
                                return null;
                            }

                            @Override
                            public void refreshList() {
                            }

                            @Override
                            public boolean isInWishlist() {
                                // The product handler is always told it is in wishlist mode, with
                                // banner, shelf and metadata off.
                                return true;
                            }

                            @Override
                            public void showProductDetails(ProductModel productModel) {
                            }

                            @Override
                            public boolean isBannerAllowed() {
                                return false;
                            }

                            @Override
                            public boolean isShelfEnabled() {
                                return false;
                            }

                            @Override
                            public boolean isMetadataEnabled() {
                                return false;
                            }

                            @Override
                            public ProfileManager.ProfileInfo getReadingStatus() {
                                // Reading status is the current profile, read fresh on each call.
                                return ProfileManager.getCurrentProfileInfo2(ProfileV5CreateBaseActivity.this.getContentResolver());
                            }

                            @Override
                            public void reportLaunchResult(int launchResult, ProductModel model) {
                            }
                        });
    }

    /**
     * Releases the cloud client; after a disconnect has already released it, this does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        releaseCloudService();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent : " + intent);
        // When create_profile is set, the main fragment is looked for only in the child container
        // of the first top-level fragment. If that child is a ProfileV5MainFragment it opens tab
        // 1; otherwise nothing happens.
        if (intent.getBooleanExtra("create_profile", false)) {
            List<Fragment> allFrag = getSupportFragmentManager().getFragments();
            Fragment profileV5MainFragment = allFrag.isEmpty() ? null : allFrag.get(0);
            Fragment fragment = profileV5MainFragment == null ? null : profileV5MainFragment.getChildFragmentManager().findFragmentById(ViewIds.fragment_container);
            if (fragment instanceof ProfileV5MainFragment) {
                ((ProfileV5MainFragment) fragment).openTab(1);
            }
        } else {
            Fragment fragment;
            // profile_info is checked before profileId, so an intent carrying both opens a tab
            // fragment on the back stack. fragment_type 9 selects tab 9, and any other value, or
            // none, selects 8.
            if (intent.hasExtra("profile_info")) {
                if (9 == intent.getIntExtra("fragment_type", 8)) {
                    fragment = ProfileV5MainFragment.createTabFragment(9, intent
                            .getParcelableExtra("profile_info"));
                } else {
                    fragment = ProfileV5MainFragment.createTabFragment(8, intent.getParcelableExtra("profile_info"));
                }

                getSupportFragmentManager().beginTransaction().replace(getContainerId(),
                        fragment, null).addToBackStack(null).commit();
                return;
            }

            // Jumps straight to the permissions step for the given profile outside OOBE, replacing
            // the content without a back-stack entry. A missing value reads as 0.
            if (intent.hasExtra("profileId")) {
                this.state = ProfileState.PERMISSION;
                this.inOobe = false;
                long destinationProfileId = intent.getLongExtra("profileId", 0L);
                Bundle arguments = new Bundle();
                arguments.putLong("profileId", destinationProfileId);
                Fragment newFragment = new ProfilePermissionsFragment();
                newFragment.setArguments(arguments);

                getSupportFragmentManager().beginTransaction().replace(this.getContainerId(),
                        newFragment, this.state.toString()).commit();
                return;
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button takes the same path as the Back key.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Detaches the EPD focus listener and flags it for re-creation in onResume. From here on, step
     * commits are deferred.
     */
    @Override
    public void onPause() {
        if (EpdUtils.isEnabled()) {
            EpdUtils.removeWindowFocusListener(this, this.epdHandle);
            this.epdHandle = null;
            this.epdPendingRestore = true;
        }

        this.transactionEnabled = false;
        super.onPause();
    }

    /**
     * This runs once fragments have resumed. A deferred transaction takes effect here, and its
     * state is assigned just before the commit. For example, if CREATE completes while paused,
     * state becomes CREATING and the setup fragment is committed now. Otherwise, a deferred
     * passcode dialog is shown.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        Log.d(TAG, "onPostResume : " + pendingTransaction + " mState : " + this.state +
                " mTransactionState: " + pendingState);
        this.transactionEnabled = true;
        if (pendingTransaction != null) {
            this.state = this.pendingState;
            pendingTransaction.commit();
            pendingTransaction = null;
            pendingState = null;
        } else if (pendingState == ProfileState.PASSCODE) {
            pendingState = null;
            showPasscodeDialog();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // The listener is rebuilt only if onPause removed it and nothing has set a new handle
        // since.
        if (EpdUtils.isEnabled() && this.epdPendingRestore && this.epdHandle == null) {
            this.epdHandle = EpdUtils.createWindowFocusListener(this);
            this.epdPendingRestore = false;
        }
    }

    /**
     * Only the step and the OOBE flag are saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("profile_state", this.state);
        outState.putBoolean("in_oobe", inOobe);
    }

    @Override
    public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient requestClient) {
        cloudRequestService = requestClient;
    }

    @Override
    public void onServiceDisconnectedBnCloudRequestSvc() {
        releaseCloudService();
    }

    /**
     * The field is cleared in finally, so a failing release still leaves null and repeated calls
     * do nothing.
     */
    private void releaseCloudService() {
        Log.d(TAG, "release");
        if (this.cloudRequestService != null) {
            try {
                this.cloudRequestService.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.cloudRequestService = null;
            }
        }

    }

    /**
     * Commits at once and records the state while the activity is active. Otherwise it stores both
     * for onPostResume, so the state never changes ahead of its fragment.
     */
    private void setTransactionAndState(ProfileState state, FragmentTransaction transaction) {
        Log.d(TAG, "setTransactionAndState " + transactionEnabled + " " + state + " " +
                transaction);
        if (transactionEnabled) {
            this.state = state;
            transaction.commit();
        } else {
            this.pendingState = state;
            pendingTransaction = transaction;
        }

    }

    /**
     * When paused, this only marks PASSCODE so that onPostResume calls it again. Otherwise it
     * shows the switch dialog, and every outcome leads to finishProfileCreation: cancel, later, or
     * the passcode dialog's success or cancel.
     */
    private void showPasscodeDialog() {
        Log.d(TAG, "showNookSupportProfilesDialog enableTransaction : " + transactionEnabled);
        if (!this.transactionEnabled) {
            this.pendingState = ProfileState.PASSCODE;
        } else {
            SwitchToAdultDialogFragment switchToAdultDialog =
                    SwitchToAdultDialogFragment.newInstance(new SwitchToAdultDialogFragment
                            .SwitchToAdultListener() {
                        @Override
                        public void onCancelled() {
                            ProfileV5CreateBaseActivity.this.finishProfileCreation();
                        }

                        @Override
                        public DialogInterface.OnClickListener getLaterListener() {
                            return new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ProfileV5CreateBaseActivity.this.finishProfileCreation();
                                }
                            };
                        }

                        @Override
                        public DialogInterface.OnClickListener getSetPasscodeListener() {
                            return new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final  ProfileV5CreateBaseActivity activity;
                                    activity = ProfileV5CreateBaseActivity.this;
                                    Runnable onSuccess = new Runnable() {

                                        @Override
                                        public void run() {
                                            ProfileV5CreateBaseActivity.this
                                                    .finishProfileCreation();

                                        }

                                    };

                                    PasscodeDialog pd = new PasscodeDialog(activity,1,
                                            onSuccess, new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    ProfileV5CreateBaseActivity.this
                                                            .finishProfileCreation();
                                                }
                                            });
                                    pd.show();
                                }
                            };
                        }
                    });
            // Shown through the platform fragment manager, not the support one.
            switchToAdultDialog.show(this.getFragmentManager(), "passcodeDialog");
            if (this.inOobe) {
                this.epdHandle = OobeUtils.prepareEpdRefresh(this, this.epdHandle);
            }

        }
    }

    /**
     * Finishes first, then starts ProfileV5Activity with CLEAR_TOP. The create_profile extra is
     * the one onNewIntent checks to open tab 1.
     */
    public void backToManageScreen() {
        Log.d(TAG, "backToManageFragment");
        Intent it = new Intent();
        it.setClass(this.getApplicationContext(), ProfileV5Activity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("create_profile", true);
        this.finish();
        LaunchUtils.startIntent(this, it);
    }

    /**
     * Uses the same test as checkPasscode, but when the test fails it does nothing instead of
     * finishing.
     */
    protected void checkNookSupportProfilesDialog() {
        Log.d(TAG, "checkNookSupportProfilesDialog");
        if (NookSystemUtils.canSwitchProfile(this) && ProfileProvider.hasProfileOfType(this
                .getContentResolver(), 2)
                && !SettingsAccessor.getBooleanSetting(this, "setChildProfilePasscodeShown", false)
                && !this.isInOobe()) {
            this.showPasscodeDialog();
        }

    }

    /**
     * The dialog is offered only outside OOBE, on a device that can switch profiles, when a type-2
     * profile exists and the setChildProfilePasscodeShown setting is still false. Otherwise the
     * flow ends right away.
     */
    protected void checkPasscode() {
        Log.d(TAG, "checkPasscode");
        if (NookSystemUtils.canSwitchProfile(this) && ProfileProvider.hasProfileOfType(this
                .getContentResolver(), 2)
                && !SettingsAccessor.getBooleanSetting(this, "setChildProfilePasscodeShown", false)
                && !this.isInOobe()) {
            this.showPasscodeDialog();
        } else {
            this.finishProfileCreation();
        }

    }

    /**
     * A new child profile finishing its CREATING step goes on to permissions. Every other case
     * ends the flow, and in OOBE it first carries over the current profile from the legacy
     * database.
     */
    private void finishProfileCreation() {
        Log.d(TAG, "finishProfileCreationBlocking");
        // This depends on state still being CREATING. When it is reached from the passcode dialog,
        // or from PERMISSION completion, state is no longer CREATING and the flow ends.
        if (this.state == ProfileState.CREATING && this.newCreateChild && profileId != 0L) {
            Bundle arguments = new Bundle();
            arguments.putLong("profileId", profileId);
            Fragment newFragment = new ProfilePermissionsFragment();
            newFragment.setArguments(arguments);
            FragmentTransaction fragmentTransaction =
                    getSupportFragmentManager().beginTransaction();
            setTransactionAndState(ProfileState.PERMISSION,
                    fragmentTransaction.replace(getContainerId(), newFragment, ProfileState
                            .PERMISSION.toString()));
        } else {
            if (this.isInOobe()) {
                // The OOBE successor screen is started before the legacy migration and this
                // activity's finish.
                LaunchUtils.startIntent(this, new Intent("com.lorvoro.app.oobe.PROFILES_SUCCESSOR"));
                ProfileManager.ProfileInfo newProfile = null;
                // A local that shadows the field. It stays -1 unless a legacy row is marked
                // current.
                long profileId = -1;
                Cursor cursor = null;
                SQLiteDatabase pre40Db = null;

                // Carry over the current profile from a pre-4.0 database, then drop its old table
                try {
                    // A missing legacy file skips straight to the finally block. A SQLite error,
                    // such as the table not existing, is logged and treated as no previous
                    // profile.
                    File legacyDb = this.getDatabasePath("pre40_products.db");
                    if (legacyDb.exists()) {
                        pre40Db = SQLiteDatabase.openDatabase(legacyDb
                                .getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                        cursor = pre40Db.rawQuery("SELECT * FROM ProfileSettings", null);
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                while (cursor.moveToNext()) {
                                    long rowProfileId = cursor.getLong(cursor.getColumnIndex
                                            ("profileid"));
                                    int current = cursor.getInt(cursor.getColumnIndex
                                            ("isCurrent"));
                                    // The first row with isCurrent equal to 1 wins. Its table is
                                    // dropped right away, so the migration runs only once.
                                    if (current == 1) {
                                        profileId = rowProfileId;
                                        pre40Db.execSQL("DROP TABLE IF EXISTS ProfileSettings");
                                        break;
                                    }
                                }
                            }

                            cursor.close();
                        }
                    }
                } catch (SQLiteException exception) {
                    Log.d(TAG, "There is no profile from previous version. Error : " + exception
                            .getMessage());
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    if (pre40Db != null) {
                        pre40Db.close();
                    }

                    // This runs in finally, so the switch still happens if a SQLite error came
                    // after the current row was read. The switch occurs only when that id is
                    // positive and differs from the current profile.
                    ProfileManager.ProfileInfo profile = ProfileManager.getCurrentProfileInfo2(this.getContentResolver());
                    if (profileId > 0L && profileId != profile.getProfileId()) {
                        newProfile = ProfileManager.getProfileInfoFromId(this, profileId);
                        ProfileHelper.switchProfile(this, profile.getProfileId(), newProfile);
                    }
                }
            }

            // In OOBE the activity simply finishes, leaving the successor screen. Otherwise it
            // returns to the manage screen.
            if (this.isInOobe()) {
                this.finish();
            } else {
                this.backToManageScreen();
            }

        }
    }

    /**
     * Wraps the numeric code and the optional GPB error so that callers get a single code string.
     */
    private static class CloudErrorInfo extends CloudErrorCode {
        private final GpbCommons.Error error;
        private final int errorCode;

        public CloudErrorInfo(GpbCommons.Error error, int errorCode) {
            this.error = error;
            this.errorCode = errorCode;
        }

        /**
         * Gives the outer class the raw GPB error, which can be null.
         */
        static GpbCommons.Error getGpbError(CloudErrorInfo info) {
            return info.error;
        }

        /**
         * Always the numeric code as text, for example "0" when the extra was missing.
         */
        @Override
        public String getErrorCode() {
            return String.valueOf(this.errorCode);
        }

        /**
         * Prefers the GPB error's code and falls back to the numeric code as text when no GPB
         * error was parsed.
         */
        @Override
        public String getCode() {
            return this.error != null ? this.error.getErrorCode() : String.valueOf(this.errorCode);
        }
    }
}
