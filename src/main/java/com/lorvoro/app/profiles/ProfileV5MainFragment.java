/*
 * Shows the account screen as a list of rows, each keyed by an integer tab type. Clicking a row
 * either swaps a fragment into the parent's details container (dual pane) or starts
 * ProfileV5SinglePaneActivity with that type. createTabFragment maps a type to a new fragment and
 * records it in a static field. getTabViewFor and isTabFragment map the other way, from a fragment
 * back to its row or type, so the highlight can follow the back stack. Profile, profile-list and
 * account data come from an activity-scoped ProfileViewModel through LiveData observers that
 * onResume attaches again each time, and onResume also resets section visibility and the monthly
 * trends counts.
 */
package com.lorvoro.app.profiles;

import auth.UserData;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DateUtils2;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.app.oobe.SRedeemAccessCodeManage;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.settings.AccountPaymentFragment;
import com.lorvoro.lib.settings.AudiobookChangeSubscriptionFragment;
import com.lorvoro.lib.settings.AudiobookResultsFragment;
import com.lorvoro.lib.settings.AudiobookSettingsFragment;
import com.lorvoro.lib.settings.FavoriteCategoriesFragment;
import com.lorvoro.lib.settings.SettingsEpdFragment;
import com.lorvoro.lib.settings.SettingsFragment;
import com.lorvoro.lib.settings.TrendsFragment;
import com.lorvoro.lib.shop.filterbar.WishListFragment;
import com.lorvoro.lib.widget.TrendProgressView;
import com.lorvoro.view.NookAlertDialog;

import app.shop.product.ShopPreferences;

import com.lorvoro.app.inbox.InboxContainerFragment;

import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import style.NookStyle;

import debug.DebugConfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProfileV5MainFragment extends Fragment implements AudiobookSettingsFragment.FragmentListener, AudiobookChangeSubscriptionFragment.FragmentListener, AudiobookResultsFragment.AudiobookFragmentListener {

    /**
     * Static, so it is shared across instances; it starts at 6 and is overwritten by every
     * createTabFragment call, including the calls openTab makes.
     */
    private static int currentFragmentType = 6;

    /**
     * Types 6 and 9 both build a TrendsFragment, but only 9 passes the profile in its arguments.
     * Unknown types fall back to ProfileManageFragment. Type 13 reads profileInfo.profileId, so it
     * needs a non-null profile, while 8 and 9 store whatever profile they are given, even null.
     */
    public static Fragment createTabFragment(int type, ProfileManager.ProfileInfo profileInfo) {
        Fragment f;
        Bundle args;
        currentFragmentType = type;
        switch (type) {
            case 2:
                f = new AccountInfoFragment();
                break;
            case 5:
                f = new AudiobookSettingsFragment();
                break;
            case 8:
                f = new AvatarPickerFragment();
                args = new Bundle();
                args.putParcelable("profile_info", profileInfo);
                f.setArguments(args);
                break;
            case 7:
                f = CreateProfileFragment.newInstance(1);
                break;
            case 11:
                f = new FavoriteCategoriesFragment();
                break;
            case 1:
                f = new ProfileManageFragment();
                break;
            case 10:
                f = new InboxContainerFragment();
                break;
            case 12:
                f = new AccountPaymentFragment();
                break;
            case 13:
                f = new ProfilePermissionsFragment();
                args = new Bundle();
                args.putLong("profileId", profileInfo.profileId);
                f.setArguments(args);
                break;
            case 3:
                // The EPD flag picks which settings fragment to build, and isTabFragment checks
                // the same flag, so the two stay in step.
                if (EpdUtils.isEnabled()) {
                    f = new SettingsEpdFragment();
                } else {
                    f = new SettingsFragment();
                }
                break;
            case 9:
                f = new TrendsFragment();
                args = new Bundle();
                args.putParcelable("profile_info", profileInfo);
                f.setArguments(args);
                break;
            case 6:
                f = new TrendsFragment();
                break;
            case 4:
                f = new WishListFragment();
                break;
            default:
                f = new ProfileManageFragment();
        }
        return f;
    }

    /**
     * A raw map from an Integer tab type to its row view, filled in onCreateView with ten keys: 1,
     * 2, 3, 4, 5, 6, 8, 10, 11 and 12. Types 7, 9 and 13 have no row, so openTab finds no row for
     * them.
     */
    HashMap tabViews = new HashMap();
    private View rootView;
    private ImageView avatarImage;
    private TextView profileTitle;
    private TextView nameView;
    private boolean dualPane;
    private View signOutButton;
    private View profileSwitchArea;
    private View addChildArea;
    private TextView passcodeStatus;
    private int profileCount;
    private TrendProgressView ebookTrends;
    private TrendProgressView audiobookTrends;
    private TextView snapshotMonth;
    private TextView seeAllTrends;
    private ProfileManager.ProfileInfo profileInfo;

    /**
     * Time of the last accepted tab click, used by openTab to ignore repeated clicks.
     */
    private long lastClickTime = 0;
    private ProfileViewModel viewModel;
    /**
     * Added in onCreateView only in dual-pane mode, and removed in onDestroyView.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = () -> refreshTabSelection();

    public static int getCurrentFragmentType() {
        return currentFragmentType;
    }

    /**
     * CreateProfileFragment shares row 1 with ProfileManageFragment, and a TrendsFragment always
     * maps to row 6 even when it was opened as type 9. Fragments with no row, such as
     * ProfilePermissionsFragment, return null, and callers then leave the highlight as it is.
     */
    private View getTabViewFor(Fragment f) {
        View tab;
        if ((f instanceof ProfileManageFragment) || (f instanceof CreateProfileFragment)) {
            tab = (View) tabViews.get(1);
        } else if (f instanceof AccountInfoFragment) {
            tab = (View) tabViews.get(2);
        } else if ((f instanceof SettingsFragment) || (f instanceof SettingsEpdFragment)) {
            tab = (View) tabViews.get(3);
        } else if (f instanceof WishListFragment) {
            tab = (View) tabViews.get(4);
        } else if (f instanceof AudiobookSettingsFragment) {
            tab = (View) tabViews.get(5);
        } else if (f instanceof TrendsFragment) {
            tab = (View) tabViews.get(6);
        } else if (f instanceof InboxContainerFragment) {
            tab = (View) tabViews.get(10);
        } else if (f instanceof FavoriteCategoriesFragment) {
            tab = (View) tabViews.get(11);
        } else if (f instanceof AccountPaymentFragment) {
            tab = (View) tabViews.get(12);
        } else if (f instanceof AvatarPickerFragment) {
            tab = (View) tabViews.get(8);
        } else {
            tab = null;
        }
        return tab;
    }

    /**
     * Compares simple class names without regard to case, and types 6 and 9 both match
     * TrendsFragment. openTab uses the result to skip reopening the tab already shown.
     */
    private boolean isTabFragment(int fragmentType, String simpleName) {
        boolean same = false;
        switch (fragmentType) {
            case 1:
                same = ProfileManageFragment.class.getSimpleName().equalsIgnoreCase(simpleName);
                break;
            case 2:
                same = AccountInfoFragment.class.getSimpleName().equalsIgnoreCase(simpleName);
                break;
            case 3:
                if (EpdUtils.isEnabled()) {
                    same = SettingsEpdFragment.class.getSimpleName().equalsIgnoreCase(simpleName);
                } else {
                    same = SettingsFragment.class.getSimpleName().equalsIgnoreCase(simpleName);
                }
                break;
            case 4:
                same = WishListFragment.class.getSimpleName().equalsIgnoreCase(simpleName);
                break;
            case 5:
                same = AudiobookSettingsFragment.class.getSimpleName().equalsIgnoreCase(simpleName);
                break;
            case 6:
                same = TrendsFragment.class.getSimpleName().equalsIgnoreCase(simpleName);
                break;
            case 7:
                same = CreateProfileFragment.class.getSimpleName().equalsIgnoreCase(simpleName);
                break;
            case 8:
                same = AvatarPickerFragment.class.getSimpleName().equalsIgnoreCase(simpleName);
                break;
            case 9:
                same = TrendsFragment.class.getSimpleName().equalsIgnoreCase(simpleName);
                break;
            case 10:
                same = InboxContainerFragment.class.getSimpleName().equalsIgnoreCase(simpleName);
                break;
            case 11:
                same = FavoriteCategoriesFragment.class.getSimpleName().equalsIgnoreCase(simpleName);
                break;
            case 12:
                same = AccountPaymentFragment.class.getSimpleName().equalsIgnoreCase(simpleName);
                break;
            case 13:
                same = ProfilePermissionsFragment.class.getSimpleName().equalsIgnoreCase(simpleName);
                break;
            default:
                same = ProfileManageFragment.class.getSimpleName().equalsIgnoreCase(simpleName);
                break;
        }
        return same;
    }

    private static void dismissDialog(DialogInterface dialog, int i) {
        dialog.dismiss();
    }

    private void onTabEntryClicked(Map.Entry entry, View view) {
        // The map key of the clicked row is its tab type.
        openTab(((Integer) entry.getKey()).intValue());
    }

    private void onSignOutClicked(View view) {
        if (viewModel != null) {
            viewModel.signOutWithRestart(getActivity());
        }
    }

    /**
     * Runs on every back-stack change. It finds the fragment now in the details container and
     * highlights its row, clearing all rows first so only one stays activated.
     */
    private void refreshTabSelection() {
        Fragment f = getParentFragmentManager().findFragmentById(ViewIds.details_container);
        if (f != null) {
            // Before the row is highlighted, this fragment type is asked to refresh through
            // refreshIfIdle.
            if (f instanceof SRedeemAccessCodeManage) {
                ((SRedeemAccessCodeManage) f).refreshIfIdle();
            }
            View newTab = getTabViewFor(f);
            if (newTab != null) {
                for (View tab : (Collection<View>) tabViews.values()) {
                    tab.setActivated(false);
                    tab.setSelected(false);
                }
                newTab.setActivated(true);
                newTab.setSelected(true);
            }
        }
    }

    private void observeAccountState() {
        // onResume calls this every time, and each call makes a new Observer, so the old ones are
        // removed first to stop observers piling up; the same applies to the other observe
        // methods.
        viewModel.getAccountInfo().removeObservers(this);
        viewModel.getAccountInfo().observe(this, new Observer<UserData>() {
            @Override
            public void onChanged(@Nullable UserData accountInfo) {
            }
        });
    }

    private void observeProfiles() {
        viewModel.getProfiles().removeObservers(this);
        viewModel.getProfiles().observe(this, new Observer<List<ProfileManager>>() {
            @Override
            public void onChanged(List<ProfileManager> updatedProfiles) {
                // profileCount drives two things: the add-child row, shown below 6 profiles, and
                // the profile-switch area, shown above 1 profile.
                profileCount = updatedProfiles.size();
                updateAddChildAreaVisibility();
                updateTrendsAreaVisibility();
            }
        });
    }

    private void observeSelectedProfile() {
        viewModel.getProfileStateLive().removeObservers(this);
        viewModel.getProfileStateLive().observe(this, new Observer<ProfileManager.ProfileInfo>() {
            @Override
            public void onChanged(@Nullable ProfileManager.ProfileInfo profileInfo) {
                // A null profile or one with id 0 is ignored, which keeps the last good profile
                // and its views.
                if (profileInfo != null && profileInfo.getProfileId() != 0) {
                    ProfileV5MainFragment.this.profileInfo = profileInfo;
                    ProfileHelper.loadProfileImage(getContext(), avatarImage, profileInfo, 1, null);
                    EpdUtils.fullRefresh(avatarImage, true);
                    String userName = String.format(getString(StringResources.account_profile_name), new Object[] {profileInfo.getFirstName()});
                    profileTitle.setText(userName);
                    boolean signedIn = true;
                    // A child profile without feature 6 hides the payment rows and sign-out;
                    // sign-out is also hidden when feature 12 is missing. For example, an adult
                    // profile with feature 12 shows sign-out, but a child without feature 6 does
                    // not.
                    boolean isKoboKid = profileInfo.isChild() && !NookApplication.hasFeature(6);
                    if (!NookApplication.hasFeature(12) || isKoboKid) {
                        signedIn = false;
                    }
                    // The notification row is always hidden here, and onResume hides it too.
                    rootView.findViewById(ViewIds.notification_area).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.account_payment_area).setVisibility(isKoboKid ? View.GONE : View.VISIBLE);
                    rootView.findViewById(ViewIds.account_payment_area_divider).setVisibility(isKoboKid ? View.GONE : View.VISIBLE);
                    signOutButton.setVisibility(signedIn ? View.VISIBLE : View.GONE);
                    updateAddChildAreaVisibility();
                }
            }
        });
    }

    /**
     * Needs both the view and a profile. The row shows only for a non-child profile with fewer
     * than 6 profiles on the device when switching is allowed; for example, an adult with 5
     * profiles sees it, and one with 6 does not.
     */
    private void updateAddChildAreaVisibility() {
        if (addChildArea != null && profileInfo != null) {
            boolean canSwitch = false;
            if (!profileInfo.isChild() && profileCount < 6 && NookSystemUtils.canSwitchProfile(getActivity())) {
                canSwitch = true;
            }
            addChildArea.setVisibility(canSwitch ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does anything only on EPD devices, where the switch area shows once there are two or more
     * profiles.
     */
    private void updateTrendsAreaVisibility() {
        if (!EpdUtils.isEnabled()) {
            return;
        }
        if (profileCount > 1) {
            profileSwitchArea.setVisibility(View.VISIBLE);
        } else {
            profileSwitchArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSubscriptionChanged(Bundle modifiedSubscription) {
    }

    private void applyEpdLayout(View view) {
        EpdUtils.isEnabled();
    }

    protected void openTab(int tabIndex) {
        // ignore clicks that come within 500 ms of the previous one
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return;
        }
        lastClickTime = now;
        // The click has already used up the debounce window, so a click before any profile is
        // loaded still blocks the next 500 ms.
        if (profileInfo == null || profileInfo.getProfileId() == 0) return;
        // Type 5 is refused for child profiles, and a dialog explains why.
        if (profileInfo.isChild() && tabIndex == 5) {
            NookAlertDialog dlg = new NookAlertDialog.Builder(getActivity()).create();
            dlg.setTitle(StringResources.message_tab_permission_denied_title);
            dlg.setMessage(getResources().getString(StringResources.error_message_kids_profile));
            dlg.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), (dialogInterface, i) -> dismissDialog(dialogInterface, i));
            dlg.show();
            return;
        }

        if (dualPane) {
            View newTab = (View) tabViews.get(Integer.valueOf(tabIndex));
            FragmentManager fm = getParentFragmentManager();
            Fragment currentlyFocused = fm.findFragmentById(ViewIds.details_container);
            // The click is skipped only if the row is already activated and the details fragment
            // is already of that type. Both checks are needed because onCreateView can activate a
            // default row while something else is shown.
            boolean currentTabTypeSame = currentlyFocused != null && isTabFragment(tabIndex, currentlyFocused.getClass().getSimpleName());
            if (newTab != null && newTab.isActivated() && currentTabTypeSame) {
                return;
            }
            // Also updates the static currentFragmentType.
            Fragment f = createTabFragment(tabIndex, profileInfo);
            // Empties the back stack at once, so the new tab replaces the root content and Back
            // does not return to earlier tabs; each pop can also fire backStackListener.
            while (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            }
            FragmentTransaction ft = fm.beginTransaction();
            // The fragment is tagged with its simple class name.
            ft.replace(ViewIds.details_container, f, f.getClass().getSimpleName());
            ft.commit();
            // The highlight is set here directly because this replace is not added to the back
            // stack, so backStackListener does not run for it.
            View tab = getTabViewFor(f);
            if (tab != null) {
                for (View view : (Collection<View>) tabViews.values()) {
                    view.setActivated(false);
                    view.setSelected(false);
                }
                tab.setActivated(true);
                tab.setSelected(true);
            }
            return;
        }
        // In single-pane mode a separate activity shows the tab, and only type 8 sends the profile
        // along.
        Intent intent = new Intent();
        intent.setClass(getContext(), ProfileV5SinglePaneActivity.class);
        intent.putExtra("fragment_type", tabIndex);
        if (tabIndex == 8) {
            intent.putExtra("profile_info", profileInfo);
        }

        getContext().startActivity(intent);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugConfig.enabled) {
            Log.d("ProfileV5MainFragment", "onCreateView");
        }

        rootView = inflater.inflate(LayoutRes2.profile_v5_main_fragment, container, false);
        // The keys match the type numbers that createTabFragment and openTab use.
        tabViews.put(8, rootView.findViewById(ViewIds.avatar_area));
        tabViews.put(2, rootView.findViewById(ViewIds.account_setting_area));
        tabViews.put(4, rootView.findViewById(ViewIds.wishlist_area));
        tabViews.put(3, rootView.findViewById(ViewIds.app_setting_area));
        tabViews.put(5, rootView.findViewById(ViewIds.audiobook_subscription_area));
        tabViews.put(6, rootView.findViewById(ViewIds.trends_area_tablet));
        tabViews.put(10, rootView.findViewById(ViewIds.notification_area));
        tabViews.put(11, rootView.findViewById(ViewIds.favorite_area));
        tabViews.put(12, rootView.findViewById(ViewIds.account_payment_area));

        tabViews.put(1, rootView.findViewById(ViewIds.manage_profiles_area));
        // Each row gets its own listener that captures its entry, so a click opens that row's
        // type.
        for (Map.Entry entry : (Set<Map.Entry>) tabViews.entrySet()) {
            ((View) entry.getValue()).setOnClickListener((v) -> onTabEntryClicked(entry, v));
        }

        avatarImage = (ImageView) rootView.findViewById(ViewIds.avatar_image);
        profileTitle = (TextView) rootView.findViewById(ViewIds.profile_title);
        signOutButton = rootView.findViewById(ViewIds.button_signout);

        ebookTrends = (TrendProgressView) rootView.findViewById(ViewIds.ebook_trends);
        audiobookTrends = (TrendProgressView) rootView.findViewById(ViewIds.audiobook_trends);
        snapshotMonth = (TextView) rootView.findViewById(ViewIds.snapshot_month);
        snapshotMonth.setText(String.format(getString(StringResources.snapshot_month), DateUtils2.getCurrentMonthYear()));
        seeAllTrends = (TextView) rootView.findViewById(ViewIds.see_all_trends);

        signOutButton.setOnClickListener((v) -> onSignOutClicked(v));
        applyEpdLayout(rootView);
        // The parent must be a ProfileV5MainContainerFragment, or this cast fails.
        dualPane = ((ProfileV5MainContainerFragment) getParentFragment()).getHasDetailsPane();
        if (dualPane) {
            Bundle data = getArguments();
            // Stays -1 when there are no arguments or the key is absent, and then it never matches
            // 3.
            int selectTab = -1;
            if (data != null) {
                selectTab = data.getInt("selected_tab", -1);
            }
            Fragment f = getParentFragmentManager().findFragmentById(ViewIds.details_container);
            // Sets the first highlight in this order: the type of the fragment already in the
            // details container, then a selected_tab of 3, and otherwise the trends row 6.
            if (f instanceof ProfileManageFragment) {
                ((View) tabViews.get(1)).setActivated(true);
                ((View) tabViews.get(1)).setSelected(true);
            } else if (f instanceof FavoriteCategoriesFragment) {
                ((View) tabViews.get(11)).setActivated(true);
                ((View) tabViews.get(11)).setSelected(true);
            } else if (f instanceof WishListFragment) {
                ((View) tabViews.get(4)).setActivated(true);
                ((View) tabViews.get(4)).setSelected(true);
            } else if (selectTab == 3) {
                ((View) tabViews.get(3)).setActivated(true);
                ((View) tabViews.get(3)).setSelected(true);
            } else {
                ((View) tabViews.get(6)).setActivated(true);
                ((View) tabViews.get(6)).setSelected(true);
            }
            getParentFragmentManager().addOnBackStackChangedListener(backStackListener);
        }
        if (EpdUtils.isEnabled()) {
            NookStyle.applyActionBarStyle((AppCompatActivity) getActivity(), true);
            NookStyle.setTitleText((AppCompatActivity) getActivity(), getString(StringResources.account_account_title));
        }
        // Scoped to the activity, so other fragments of the same activity share the instance; the
        // observers that use it are attached in onResume, after this line has run.
        viewModel = new ViewModelProvider(getActivity()).get(ProfileViewModel.class);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getParentFragmentManager().removeOnBackStackChangedListener(backStackListener);
        // Only these view fields are cleared; rootView and tabViews keep their references.
        avatarImage = null;
        profileTitle = null;
        nameView = null;
        signOutButton = null;
        profileSwitchArea = null;
        addChildArea = null;
        passcodeStatus = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        observeSelectedProfile();
        if (addChildArea != null) {
            observeProfiles();
        }
        observeAccountState();
        if (passcodeStatus != null) {
            passcodeStatus.setText(ShopPreferences.isPasswordProtected() ? StringResources.purchase_passcode_on : StringResources.purchase_passcode_off);
        }
        rootView.findViewById(ViewIds.notification_area).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.account_setting_area_divider).setVisibility(View.GONE);
        // Phone and tablet trends areas are swapped by pane mode, and on EPD devices the code
        // below forces the tablet area on anyway.
        rootView.findViewById(ViewIds.trends_area_phone).setVisibility(dualPane ? View.GONE : View.VISIBLE);
        rootView.findViewById(ViewIds.trends_area_tablet).setVisibility(dualPane ? View.VISIBLE : View.GONE);

        String monthName = DateUtils2.getMonthName(System.currentTimeMillis());
        Integer year = DateUtils2.getYear(System.currentTimeMillis());
        String day = DateUtils2.formatDayOfMonth(System.currentTimeMillis());
        // Uses profile id 0 when no profile has been received yet. The returned map must hold both
        // the ebook and audiobook keys, because the non-EPD branch unboxes them.
        HashMap<String, Integer> trendsCounts = ProfileManager.getUsageStatsCounts(getActivity(), profileInfo == null ? 0 : profileInfo.profileId, monthName, year.toString(), day);
        // Only non-EPD devices fill in the reading and listening day counts; EPD shows the tablet
        // area and its divider whatever the pane mode.
        if (!EpdUtils.isEnabled()) {
            ebookTrends.setDaysReading(((Integer) trendsCounts.get("ebook")).intValue());
            audiobookTrends.setDaysListening(((Integer) trendsCounts.get("audiobook")).intValue());
        } else {
            rootView.findViewById(ViewIds.trends_area_phone).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.trends_area_tablet).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.trends_area_tablet_divider).setVisibility(View.VISIBLE);
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The see-all link stays hidden unless this preference has been set to true.
        boolean seeAllTrendsVisible = sp.getBoolean("pref_see_all_trends", false);
        seeAllTrends.setVisibility(seeAllTrendsVisible ? View.VISIBLE : View.GONE);

        // only show subscription area when purchase is enabled
        // and feature 77 is available
        if (DeviceUtils.purchaseDisabled() || !NookApplication.hasFeature(77)) {
            rootView.findViewById(ViewIds.audiobook_subscription_area_divider).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.audiobook_subscription_area).setVisibility(View.GONE);
        } else {
            rootView.findViewById(ViewIds.audiobook_subscription_area_divider).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.audiobook_subscription_area).setVisibility(View.VISIBLE);
        }
    }
}
