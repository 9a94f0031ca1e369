/*
 * Shows the list of profiles and lets the user switch to one, add one, and rename, delete,
 * re-avatar, manage content, set parental controls or view usage statistics for one, as well as
 * turn the child passcode on or off. An activity-scoped ProfileViewModel supplies LiveData for the
 * current profile and the profile list. The observers push that data into ProfileManageAdapter and
 * then recompute the options menu, list height, security settings and item counts. Adapter
 * callbacks send taps back here, where they open dialogs or navigate: in two-pane layouts by
 * replacing the parent fragment's details container, otherwise by starting an activity. A
 * SyncReceiver registered in onCreate follows "start_sync" and "end_sync" broadcasts and turns
 * manage content off while a profile syncs.
 */
package com.lorvoro.app.profiles;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import packages.AppPackages;
import app.async.Promise;
import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileManager.ProfileInfo;
import app.input.KeyboardToggler;
import app.resources4.DimensionIds;
import app.resources4.DrawableRes2;
import app.resources4.IntegerRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.settings.SettingsAccessor;
import style.NookStyle;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NetworkMonitor;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.widget.ContextualMenuDialog;
import com.bn.nook.widget.PasscodeDialog;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdListView;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;
import com.lorvoro.view.SubActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The Edit Profiles screen.
 */
public class ProfileManageFragment extends Fragment {
    /**
     * Fetched from the activity scope in onActivityCreated, so other fragments of the same
     * activity share it. It is null before that call.
     */
    private ProfileViewModel profileViewModel;
    /**
     * Listview of profiles.
     */
    private ListView profileList;

    /**
     * Passcode status toggle switch.
     */
    private CompoundButton passcodeSwitch;

    /**
     * Change passcode button.
     */
    private View changePasscodeView;

    /**
     * Display passcode off description.
     */
    private TextView passcodeDescView;

    /**
     * Passcode dialog.
     */
    private PasscodeDialog passcodeDialog;

    /**
     * Total number of items.
     */
    private TextView itemCountView;

    /**
     * Number of items not visible to the current profile
     */
    private TextView invisibleItemsView;

    /**
     * Adapter of {@link #profileList}.
     */
    private ProfileManageAdapter adapter;

    /**
     * Whether manage content is enabled; false while a profile is syncing.
     */
    private boolean contentEnabled = true;

    /**
     * Current device is two pane or not.
     */
    private boolean isTwoPane = false;

    /**
     * Profile id of a syncing content manager. {@link java.lang.Long#MIN_VALUE} means no syncing.
     */
    private long syncingProfileId = Long.MIN_VALUE;

    /**
     * Built once in onActivityCreated and reused. showDeleteDialog only sets its title and shows
     * it, and its Delete button acts on the adapter's selected position.
     */
    private NookAlertDialog deleteDialog;

    /**
     * Current selected profileInfo.
     */
    private ProfileInfo selectedProfile;

    /**
     * Hidden in single-pane layouts, where the title goes to the activity instead.
     * updateOptionsMenu still sets its right action icon in both layouts.
     */
    private SubActionBar subActionBar;

    /**
     * Captured in onPrepareOptionsMenu so that updateOptionsMenu can later show or hide the add
     * item. It is null until the framework prepares the menu.
     */
    private Menu menu;

    /**
     * May be missing from the inflated layout, so its listener is only attached when it was found.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Registered on the application context in onCreate and unregistered from the same context in
     * onDestroy, so it outlives the fragment's view.
     */
    private SyncReceiver syncReceiver;

    /**
     * NetworkMonitor helper
     */
    private NetworkMonitor networkHelper;

    /**
     * Read from the host activity's intent extra "launched_from_hub_menu", defaulting to false.
     * switchProfile uses it to decide whether to close the player and reader.
     */
    private boolean launchedFromHub;

    /**
     * These three views are toggled by updateListHeight depending on whether exactly one profile
     * exists. The spacer and divider may be absent from the layout and are null-checked.
     */
    private LinearLayout additionalProfileLayout;
    private View bottomSpaceView;
    private View dividerView;

    /**
     * The destructive Delete action sits on the negative button and Cancel on the positive one.
     * The title is left unset here because showDeleteDialog fills it in with the chosen profile's
     * name each time.
     */
    private NookAlertDialog buildDeleteDialog() {
        return new NookAlertDialog.Builder(getActivity())
                .setIconResource(0)
                .setMessageResource(StringResources.manage_dialog_delete_profile_msg)
                .setNegativeButton(StringResources.delete, (dialog, id) -> { deleteSelectedProfile(dialog, id); })
                .setPositiveButton(android.R.string.cancel, (dialog, id) -> { cancelDelete(dialog, id); })
                .create();
    }

    /**
     * Runs CreateProfileFragment.ProfileNameCheckTask against the content resolver and returns the
     * promise that the task completes. Callers chain thenCallback to act on the result.
     * requireContext throws if the fragment is detached.
     */
    private Promise<Boolean> checkNameExists(String name) {
        Promise<Boolean> promise = new Promise<>();
        CreateProfileFragment.ProfileNameCheckTask checkTask =
                new CreateProfileFragment.ProfileNameCheckTask(requireContext().getContentResolver(), name, promise);
        checkTask.execute();
        return promise;
    }

    /**
     * Always false. It is passed as the quick-settings flag when opening the content manager and
     * parental controls.
     */
    private boolean isQuickSettings() {
        return false;
    }

    /**
     * The returned callbacks read selectedProfile when they are invoked, not when they are
     * created, so they see whatever profile the observer last stored.
     */
    private ProfileManageAdapter.ProfileManageCallbacks createAdapterCallbacks() {
        return new ProfileManageAdapter.ProfileManageCallbacks() {

            // Runs when the passcode dialog is cancelled. It redraws the list so the tapped row
            // shows its previous state again, and clears the field so the next tap can build a new
            // dialog.
            private void resetPasscodeDialog(DialogInterface dialog) {
                adapter.notifyDataSetChanged();
                passcodeDialog = null;
            }

            @Override
            public void onProfileAvatarClicked(ProfileManager profile) {
                showAvatarPicker(profile);
            }

            @Override
            public boolean isAdultMode() {
                return selectedProfile.isChild();
            }

            @Override
            public void onProfileSelected(final long profileId) {
                if (selectedProfile.getProfileId() == profileId) {
                    // Already the current profile, nothing to switch.
                    return;
                }
                // Looked up so the passcode check below can tell whether the target is a child
                // profile.
                ProfileInfo targetInfo = ProfileManager.getProfileInfoFromId(getContext(), profileId);
                // check if need passcode verification
                if (selectedProfile.isChild() &&
                        SettingsAccessor.getBooleanSetting(getContext(), "childPasscodeOn", false) &&
                        !targetInfo.isChild()) { // switch to parent profile
                    // Runs only after the passcode is accepted. It switches profiles and then
                    // releases the dialog reference.
                    Runnable resume = new Runnable() {
                        @Override
                        public void run() {
                            switchProfile(profileId);
                            passcodeDialog = null;
                        }
                    };
                    // Prevents a second dialog from stacking on the first. A tap made while a
                    // dialog is showing is ignored.
                    if (passcodeDialog == null) {
                        passcodeDialog = new PasscodeDialog(
                                getContext(),
                                0,
                                resume, (dialog) -> resetPasscodeDialog(dialog));
                        // show can throw BadTokenException when the window is no longer valid. The
                        // exception is swallowed so the tap does not crash the screen.
                        try {
                            passcodeDialog.show();
                        } catch (WindowManager.BadTokenException e) {
                        }
                    }
                } else {
                    switchProfile(profileId);
                }
            }

            @Override
            public boolean isChildMode() {
                return selectedProfile.isStandard();
            }

            @Override
            public boolean isPrimary() {
                return selectedProfile.isPrimary();
            }

            @Override
            public void onProfileEditClicked(boolean supportsManageContent,
                                        boolean supportsParentalControls,
                                        boolean supportsDeleteProfiles,
                                        boolean supportsChangeName,
                                        boolean supportsChangeProfileAvatar,
                                        boolean supportsUsageStatistics,
                                        long profileId,
                                        int position,
                                        String fn,
                                        View anchor) {
                // Forwards every capability flag unchanged. fn is the profile name, which the
                // delete dialog later uses in its title.
                showProfileMenu(supportsManageContent, supportsParentalControls,
                        supportsDeleteProfiles, supportsChangeName,
                        supportsChangeProfileAvatar, supportsUsageStatistics,
                        profileId, position, fn, anchor);
            }
        };
    }

    /**
     * Finds the EditText by id inside the shown dialog. Empty text returns null, and anything else
     * is trimmed, so "  Ann " gives "Ann" and "   " gives "". Callers must therefore check for
     * both null and empty.
     */
    private static String readInputText(DialogInterface dialog, int id) {
        final Dialog d = (Dialog) dialog;
        final EditText nameInput = d.findViewById(id);
        final String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return name.trim();
    }

    /**
     * ListView keeps views only for visible rows, so the adapter position is mapped to a child
     * index. With first visible position 3 and 4 children, last is 6, and position 5 maps to
     * getChildAt(2). A position outside that range gets a new, unattached row view built by the
     * adapter. A null list returns null.
     */
    private View getProfileChildView(int position, ListView listView) {
        if (listView == null) {
            return null;
        }
        final int first = listView.getFirstVisiblePosition();
        final int last = listView.getChildCount() + first - 1;
        if (position >= first && position <= last) {
            return listView.getChildAt(position - first);
        } else {
            return listView.getAdapter().getView(position, null, listView);
        }
    }

    private void deleteSelectedProfile(DialogInterface dialog, int id) {
        // Relies on showDeleteDialog having stored the position in the adapter just before the
        // dialog opened.
        int selectedPosition = adapter.getSelectedPosition();
        ProfileManager profile = (ProfileManager) adapter.getItem(selectedPosition);
        profileViewModel.deleteProfile(profile);
    }

    private void cancelDelete(DialogInterface dialog, int id) {
        // Cancels rather than rebuilds, so the same dialog instance can be shown again for the
        // next delete.
        deleteDialog.cancel();
    }

    /**
     * Stops the pull-to-refresh spinner at once and asks the view model to clear its sync state,
     * without waiting for any result.
     */
    private void onSyncRefresh() {
        refreshLayout.setRefreshing(false);
        profileViewModel.clearSyncState();
    }

    private void onAddProfileClick(View view) {
        Context applicationContext = getActivity().getApplicationContext();
        // A profile can be added only after the initial sync has completed; until then a long
        // toast explains why. The same check guards the action bar icon and the options menu item.
        if (NookSystemUtils.isInitialSyncCompleted(applicationContext)) {
            createProfile();
        } else {
            String message = NookApplication.getMainContext().getString(StringResources.profile_cannot_be_added_before_sync_finished_message);
            SafeToast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    private void updateItemCount(int count) {
        // The null check is needed because loadItemCount posts here from a background thread, and
        // the view may already be destroyed by then.
        if (itemCountView == null) {
            return;
        } else {
            // Zero and counts above one use the plural string, and exactly one uses the singular
            // string. So 0 gives the plural form, 1 the singular and 7 the plural.
            if (count > 1 || count == 0) {
                String text = NookApplication.getMainContext().getString(StringResources.profile_total_items_count, count);
                itemCountView.setText(text);
            } else {
                String text = NookApplication.getMainContext().getString(StringResources.profile_total_items_count_for_single_item, count);
                itemCountView.setText(text);
            }
        }
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        // Static so it can back any dialog button listener. The id argument is ignored.
        dialog.dismiss();
    }

    private void cancelNameEdit(EditText editText, DialogInterface dialog, int id) {
        // Hides the soft keyboard only when the input method is currently accepting text. Any
        // failure is ignored so that the dialog is always dismissed afterwards.
        try {
            InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (in != null && in.isAcceptingText()) {
                in.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            // ignore
        }
        dialog.dismiss();
    }

    private void onNameCheckResult(ProfileManager profile, String name, Boolean nameExists) {
        // The name check completes asynchronously, so the fragment may already be detached. In
        // that case the result is dropped.
        if (getActivity() == null) {
            return;
        }
        // A name that is already taken shows an alert and leaves the profile unchanged. Otherwise
        // the rename goes to the view model.
        if (nameExists) {
            new NookAlertDialog.Builder(requireContext())
                    .setTitle5(StringResources.menu_manage_change_name)
                    .setMessageResource(StringResources.profile_name_exists)
                    .show3();
        } else {
            profileViewModel.renameProfile(profile, name);
        }
    }

    private void checkNameAndRename(String name, ProfileManager profile) {
        checkNameExists(name).thenCallback((nameExists) -> onNameCheckResult(profile, name, nameExists));
    }

    /**
     * name is the text first shown in the dialog, possibly truncated. Empty or blank input shows a
     * toast, and input equal to that text does nothing. Any other input starts the existence check
     * through a KeyboardToggler set to a 500 ms delay.
     */
    private void onRenameConfirmed(String name, ProfileManager profile, DialogInterface dialog, int id) {
        final String newName = readInputText(dialog, ViewIds.name_input);
        if (TextUtils.isEmpty(newName)) {
            SafeToast.makeText(getActivity(), StringResources.input_error_no_name, Toast.LENGTH_LONG).show();
            return;
        }

        if (newName.equals(name)) {
            return;
        }
        new KeyboardToggler(getActivity(), () -> checkNameAndRename(newName, profile)).setDelayMillis(500).show();
    }

    private void observeProfileChanges() {
        // Clearing observers owned by this fragment first keeps repeated onActivityCreated calls
        // from stacking duplicate observers.
        profileViewModel.getProfileStateLive().removeObservers(this);
        profileViewModel.getProfileStateLive().observe(this, new Observer<ProfileInfo>() {
            @Override
            public void onChanged(@Nullable ProfileInfo profileInfo) {
                // The emitted value is ignored. The current profile is read again from the content
                // resolver, and when its id equals selectedProfile's id nothing is redone, so only
                // an actual change reaches the steps below.
                final ProfileInfo thisProfileInfo = ProfileManager.getCurrentProfileInfo2(getActivity().getContentResolver());
                if (selectedProfile != null && selectedProfile.getProfileId() == thisProfileInfo.getProfileId()) {
                    return;
                }
                // Storing the profile must come first, because the callbacks, the security
                // settings and the count query below all read selectedProfile.
                selectedProfile = thisProfileInfo;
                adapter.setListener(createAdapterCallbacks());
                updateSecuritySettingsVisibility();
                refreshProfileData();
            }
        });
    }

    private void observeProfileList() {
        profileViewModel.getProfiles().removeObservers(this);
        // Observing with the view lifecycle owner stops these updates when the view is destroyed,
        // so the view fields used below are still set.
        profileViewModel.getProfiles().observe(this.getViewLifecycleOwner(), new Observer<List<ProfileManager>>() {
            @Override
            public void onChanged(List<ProfileManager> profiles) {
                // The adapter is updated first, because the later steps read its count and its
                // last profile.
                adapter.setProfiles(profiles);
                updateSecuritySettingsVisibility();
                updateListHeight();
                updateOptionsMenu();
                updateInvisibleVisibility();
            }
        });

    }

    private void refreshProfileData() {
        // Starts a new thread on each call, so the content queries stay off the main thread.
        new Thread(() -> loadItemCount()).start();
    }

    private void loadItemCount() {
        // Runs on a background thread. It returns early when the view is already gone, and checks
        // again after the queries because the view can be destroyed in the meantime.
        if (itemCountView == null) {
            return;
        }
        final ContentResolver cr = NookApplication.getContext().getContentResolver();
        LibraryDao.prepare(cr);

        // The total is the selected profile's non-shared items plus all shared items. For example,
        // 12 + 3 gives 15, which is shown with the plural string. LibraryDao.prepare is called
        // before these counts are read.
        int nonSharedCount = LibraryDao.getNonSharedCount(cr, selectedProfile.profileId, false);
        int sharedCount = LibraryDao.getSharedCount(cr);
        final int finalCount = nonSharedCount + sharedCount;
        if (itemCountView != null){
            // Posting to the view returns to its UI thread, where setting the text is allowed.
            itemCountView.post(() -> updateItemCount(finalCount));
        }
    }

    private void updateInvisibleItems(boolean isSync) {
        // Runs its queries on the calling thread and closes the DAO at the end.
        LibraryDao dao = new LibraryDao(getActivity(), false);
        // Falls back to the current profile when none has been stored yet or the stored id is zero
        // or negative.
        if (selectedProfile == null || selectedProfile.profileId <= 0) {
            selectedProfile = ProfileManager.getCurrentProfileInfo2(getActivity().getContentResolver());
        }
        dao.setProfile(selectedProfile.profileId, selectedProfile.type);

        // Counts items that are invisible to the selected profile, measured against the ids of
        // every profile.
        int invisibleCount = dao.getInvisibleCount(ProfileManager.getProfileIds(getActivity()));
        // The view is hidden when nothing is invisible or the selected profile is a child profile.
        invisibleItemsView.setVisibility(invisibleCount <= 0 || selectedProfile.isChild() ? View.GONE : View.VISIBLE);
        // While a sync is running, a processing message replaces the count.
        if (isSync){
            invisibleItemsView.setText(NookApplication.getMainContext().getString(StringResources.profile_processing_status));
        } else {
            // A count above one uses the plural string, and otherwise the singular string is used.
            // So 1 gives the singular form and 2 the plural.
            invisibleItemsView.setText(NookApplication.getMainContext().
                    getString(invisibleCount > 1 ? StringResources.invisible_items_count : StringResources.invisible_item_count, invisibleCount));
        }
        dao.close();
    }

    private void updateInvisibleVisibility() {
        // Making the view visible first is not final: updateInvisibleItems can hide it again when
        // the count is zero. Child profiles always hide it.
        if (selectedProfile == null || !selectedProfile.isChild()) {
            invisibleItemsView.setVisibility(View.VISIBLE);
            updateInvisibleItems(false);
        } else {
            invisibleItemsView.setVisibility(View.GONE);
        }
    }


    /**
     * Sizes the ListView so every row fits without scrolling, which keeps the list from scrolling
     * inside the page.
     */
    private void updateListHeight() {
        if (adapter == null) {
            return;
        }

        int itemHeight = 0;
        if (adapter.getCount() > 0) {
            // Measures the first row with unspecified width and height and assumes that all rows
            // share that height.
            final View view = adapter.getView(0, null, profileList);
            view.measure(0, 0);
            itemHeight = view.getMeasuredHeight();
        }
        android.view.ViewGroup.LayoutParams params = profileList.getLayoutParams();
        // For example, 3 rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
        params.height = itemHeight * adapter.getCount() + profileList.getDividerHeight() * (adapter.getCount() - 1);
        profileList.setLayoutParams(params);

        // With exactly one profile, the extra "add another profile" layout replaces the bottom
        // spacer and divider. With any other count the spacer and divider return and that layout
        // is hidden.
        if(adapter.getCount()==1){
            if(bottomSpaceView!=null)
                bottomSpaceView.setVisibility(View.GONE);
            if(dividerView!=null) {
                dividerView.setVisibility(View.GONE);
            }
            additionalProfileLayout.setVisibility(View.VISIBLE);
        }else{
            if(bottomSpaceView!=null)
                bottomSpaceView.setVisibility(View.VISIBLE);
            if(dividerView!=null)
                dividerView.setVisibility(View.VISIBLE);
            additionalProfileLayout.setVisibility(View.GONE);
        }
    }

    private void showReadRestrictedDialog() {
        // The single OK button sits in the negative slot, like the other dialogs here.
        new NookAlertDialog.Builder(getActivity())
                .setTitle5(StringResources.access_read_restricted_title)
                .setMessageResource(StringResources.access_read_restricted_message)
                .setNegativeButton(StringResources.button_ok, (dialog, id) -> {
                    dismissDialog(dialog, id);
                })
                .create().show();
    }

    private void showAvatarPicker(ProfileManager profile) {
        final ProfileInfo info = ProfileManager.createInfoFromProfile(profile);
        // A profile id of 0 is treated as invalid and only logged.
        if (info.getProfileId() != 0) {
            // In two-pane mode, the picker replaces the parent fragment's details container and is
            // added to the back stack under its tag, so Back returns to this list.
            if (isTwoPane) {
                final Fragment f = ProfileV5MainFragment.createTabFragment(8, info);
                final FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                ft.replace(ViewIds.details_container, f, "ProfileV5SelectAvatarFragment");
                ft.addToBackStack("ProfileV5SelectAvatarFragment");
                ft.commit();
            } else {
                // isTwoPane is false in this branch, so the class chosen is always
                // ProfileV5SinglePaneActivity. The profile and screen type travel as
                // "profile_info" and "fragment_type" extras.
                final Intent intent = new Intent(getActivity(), isTwoPane ? ProfileV5Activity.class : ProfileV5SinglePaneActivity.class).
                        putExtra("profile_info", info).
                        putExtra("fragment_type", 8);
                startActivity(intent);
            }
        } else {
            Log.w("ProfileV5ManageFragment", "showAvatarPickerDialogImpl: Invalid profile ID!");
        }
    }

    /**
     * Displays the edit name popup for the given profile.
     *
     * @param profile The Profile to be renamed
     */
    private void showEditNameDialog(final ProfileManager profile) {
        final View view = View.inflate(getActivity(), LayoutRes2.profile_edit_name_dialog, null);
        // The stored first name is cut to the maximum length from resources before being shown.
        // With a maximum of 10, "Alexandrina" becomes "Alexandrin".
        final int maxNameLength = getResources().getInteger(IntegerRes.profile_name_max_length);
        String oldName = profile.getFirstName();
        if (oldName.length() > maxNameLength) {
            oldName = oldName.substring(0, maxNameLength);
        }

        final EditText nameEdittext = view.findViewById(ViewIds.name_input);
        nameEdittext.setText(oldName);
        // Selecting the whole name lets typing replace it directly.
        nameEdittext.setSelection(0, oldName.length());

        // An effectively final copy for the lambda. onRenameConfirmed compares the input against
        // this truncated text, so confirming it unchanged renames nothing.
        final String oldName2 = oldName;
        // Cancel sits on the positive button and OK on the negative one, the same swap used by the
        // delete dialog.
        new NookAlertDialog.Builder(getActivity())
                .setTitle5(StringResources.menu_manage_change_name)
                .setView2(view)
                .setPositiveButton(android.R.string.cancel, (dialog, id) -> {
                    cancelNameEdit(nameEdittext, dialog, id);
                })
                .setNegativeButton(android.R.string.ok, (dialog, id) -> {
                    onRenameConfirmed(oldName2, profile, dialog, id);
                })
                .setCancelable(true)
                .show3();
    }

    /**
     * Displays the delete profile, or if no internet, wifi setting dialog.
     *
     * @param position the index into {@link #adapter} of the selected ProfileInfo
     * @param name     the selected ProfileInfo's name
     */
    private void showDeleteDialog(final int position, final String name) {
        // When offline, the Wi-Fi settings screen opens instead of the dialog.
        if (networkHelper.isOffline()) {
            Log.d("ProfileV5ManageFragment", "Internet is unreachable, showing wifi dialog");
            final Intent intent = CommonLaunchUtils.getWifiSettingsIntent();
            startActivity(intent);
        } else {
            // The position must be stored before showing, because the Delete button reads it
            // through deleteSelectedProfile.
            adapter.setSelectedPosition(position);
            final Context context = NookApplication.getMainContext();
            // The title is formatted with the profile's name on every show, because the dialog
            // instance is shared.
            deleteDialog.setTitle(context.getString(StringResources.manage_dialog_delete_profile_title, name));
            try {
                deleteDialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }

    /**
     * Open an activity to manage the content of a profile
     *
     * @param profileId the profile to manage content for
     */
    private void openManageContent(long profileId) {
        // isQuickSettings always supplies false here.
        ProfileHelper.openContentManager(getActivity(), profileId, isQuickSettings());
    }

    /**
     * Opens the unentitled content of a profile.
     *
     * @param profileId the profile to show
     */
    private void openProfileDetails(long profileId) {
        ProfileHelper.openUnentitledContent(getActivity(), profileId);
    }

    /**
     * Opens the parental controls activity for a profile
     *
     * @param profile the profile to be modified
     */
    private void showParentalControl(final ProfileManager profile) {
        // Uses the same id-0 check and two-pane handling as showAvatarPicker. In two-pane mode it
        // also casts the host to ProfileV5CreateBaseActivity and sets its state to PERMISSION.
        ProfileInfo profileInfo = ProfileManager.createInfoFromProfile(profile);
        if (profileInfo.getProfileId() != 0) {
            if (isTwoPane) {
                final Fragment f = ProfileV5MainFragment.createTabFragment(13, profileInfo);
                final FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                ft.replace(ViewIds.details_container, f, "ProfilePermissionsFragment");
                ft.addToBackStack("ProfilePermissionsFragment");
                ft.commit();
                ((ProfileV5CreateBaseActivity) getActivity()).setState(ProfileV5CreateBaseActivity.ProfileState.PERMISSION);
            } else {
                // The single-pane path passes "profileId" and "inQuickSettings" extras rather than
                // a profile info.
                startActivity(new Intent(
                        getActivity(), isTwoPane ? ProfileV5Activity.class : ProfileV5SinglePaneActivity.class).
                        putExtra("profileId", profile.getProfileId())
                        .putExtra("inQuickSettings", isQuickSettings()));
            }
        } else {
            Log.w("ProfileV5ManageFragment", "showParentalControl: Invalid profile ID!");
        }
    }

    /**
     * Displays the profile edit menu for the given profile at the given position.
     *
     * @param supportsManage          whether the profile supports manage content
     * @param supportsParentalConrol  whether the profile supports parental controls
     * @param supportsDelete          whether the profile supports deleting the profile
     * @param supportsChangeName      whether the profile supports changing the name of the profile
     * @param supportsChangeAvatar    whether the profile supports changing the avatar
     * @param supportsUsageStatistics whether the profile supports usage statistics
     * @param profileId               the id of the selected profile
     * @param position                the index of the selected profile
     * @param profileName             the name of the selected profile
     * @param anchor                  the list item view of the selected profile
     */
    private void showProfileMenu(boolean supportsManage, final boolean supportsParentalConrol,
                                    boolean supportsDelete, boolean supportsChangeName,
                                    boolean supportsChangeAvatar, boolean supportsUsageStatistics,
                                    final long profileId, final int position, final String profileName,
                                    final View anchor) {
        // Items are added in a fixed order, and only those the profile supports are included. Each
        // item is built from a string resource id, and the click handler compares the command it
        // receives against those same ids.
        final List<ContextualMenuDialog.MenuItem2> items = new ArrayList<ContextualMenuDialog.MenuItem2>();
        if (supportsManage) {
            final ContextualMenuDialog.MenuItem2 item =
                    new ContextualMenuDialog.MenuItem2(StringResources.menu_manage_manage_content);
            // The manage-content item gets type 1 only while content is disabled and this row's
            // profile is the one syncing. Every other case gets type 0.
            if (!contentEnabled && profileId == syncingProfileId) {
                item.setType(1);
            } else {
                item.setType(0);
            }
            items.add(item);
        }
        if (supportsParentalConrol) {
            items.add(new ContextualMenuDialog.MenuItem2(StringResources.menu_manage_parental_controls));
        }
        if (supportsChangeName) {
            items.add(new ContextualMenuDialog.MenuItem2(StringResources.menu_manage_change_name));
        }
        if (supportsChangeAvatar) {
            items.add(new ContextualMenuDialog.MenuItem2(StringResources.menu_manage_change_profile_avatar));
        }
        if (supportsDelete) {
            items.add(new ContextualMenuDialog.MenuItem2(StringResources.menu_manage_delete_profiles));
        }
        if (supportsUsageStatistics) {
            items.add(new ContextualMenuDialog.MenuItem2(StringResources.menu_manage_usage_statistics));
        }

        // position and profileId are captured now, and the adapter item is looked up again when
        // the item is clicked.
        Dialog menu = new ContextualMenuDialog(getActivity(), items,
                new ContextualMenuDialog.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClicked(View itemView, int command) {
                        if (command == StringResources.menu_manage_manage_content) {
                            // Tags the analytics screen and loads the permissions before deciding.
                            // The restricted dialog appears when the profile supports parental
                            // controls, has a nonzero id and lacks the "entitleBooks" permission.
                            // Otherwise content management opens.
                            AnalyticsManager.getInstance().tagScreen(getActivity(), AnalyticsTypes.ScreenType.PROFILE_PROFILES_MANAGE);
                            ProfileManager.ProfilePermissions permissions = ProfileManager.loadPermissionsAndPreferences(getContext(), profileId);
                            if (supportsParentalConrol && profileId != 0 && !permissions.hasPermission("entitleBooks")) {
                                showReadRestrictedDialog();
                            } else {
                                openManageContent(profileId);
                            }
                        } else if (command == StringResources.menu_manage_parental_controls) {
                            final ProfileManager profile = (ProfileManager) adapter.getItem(position);
                            showParentalControl(profile);

                        } else if (command == StringResources.menu_manage_delete_profiles) {
                            showDeleteDialog(position, profileName);

                        } else if (command == StringResources.menu_manage_change_name) {
                            final ProfileManager profile = (ProfileManager) adapter.getItem(position);
                            showEditNameDialog(profile);

                        } else if (command == StringResources.menu_manage_change_profile_avatar) {
                            final ProfileManager profile = (ProfileManager) adapter.getItem(position);
                            // When the profile has no avatar (avatar id 0), the placeholder text
                            // on the anchor row is hidden and the avatar is made fully opaque
                            // before the picker opens.
                            if (ProfileManager.getAvatarId(profile.getProfileId(), getActivity().getContentResolver()) == 0) {
                                if (anchor != null) {
                                    anchor.findViewById(ViewIds.profile_avatar_text).setVisibility(View.GONE);
                                    anchor.findViewById(ViewIds.profile_avatar).setAlpha(1f);
                                }
                            }
                            showAvatarPicker(profile);
                        } else if (command == StringResources.menu_manage_usage_statistics) {
                            final ProfileManager profile = (ProfileManager) adapter.getItem(position);
                            showUsageStatistics(profile);
                        } else {
                            // Any command not listed above throws.
                            throw new RuntimeException("Unexpected context menu item");
                        }
                    }
                }
        );
        // A BadTokenException on show is swallowed, as with the other dialogs.
        try {
            menu.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * open the usage statistics fragment/activity
     */
    private void showUsageStatistics(final ProfileManager profile) {
        // Works like showAvatarPicker, but in two-pane mode it returns without navigating when
        // there is no parent fragment.
        ProfileInfo profileInfo = ProfileManager.createInfoFromProfile(profile);
        if (profileInfo.getProfileId() != 0) {
            if (isTwoPane) {
                final Fragment f = ProfileV5MainFragment.createTabFragment(9, profileInfo);
                final Fragment parentFragment = getParentFragment();
                if (parentFragment != null) {
                    final FragmentTransaction ft = parentFragment.getChildFragmentManager().beginTransaction();
                    ft.replace(ViewIds.details_container, f, "ProfileV5UsageStatisticsFragment");
                    ft.addToBackStack("ProfileV5UsageStatisticsFragment");
                    ft.commit();
                } else {
                    return;
                }

            } else {
                final Intent intent = new Intent(getActivity(), isTwoPane ? ProfileV5Activity.class : ProfileV5SinglePaneActivity.class).
                        putExtra("profile_info", profileInfo).
                        putExtra("fragment_type", 9);
                startActivity(intent);
            }
        } else {
            Log.w("ProfileV5ManageFragment", "showUsageStatisticsDialog: Invalid profile ID!");
        }
    }

    /**
     * Opens the create profile screen.
     */
    private void createProfile() {
        // Two-pane mode uses the parent's child fragment manager and the details container.
        // Single-pane mode uses this fragment's manager and fragment_container. The transaction is
        // added to the back stack without a name.
        int containerId = isTwoPane ? ViewIds.details_container : ViewIds.fragment_container;
        Fragment fragment = CreateProfileFragment.newInstance(1);
        FragmentManager fm = isTwoPane
                ? getParentFragment().getChildFragmentManager()
                : getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(containerId, fragment);
        ft.addToBackStack(null);
        ft.commit();
        ((ProfileV5CreateBaseActivity) getActivity()).setState(ProfileV5CreateBaseActivity.ProfileState.CREATE);
    }

    /**
     * Switches the current profiles to the profile for the given id.
     *
     * @param targetProfileId the id of the profile to be used for the current profile
     */
    private void switchProfile(final long targetProfileId) {
        // Shows the toast, then switches profiles from the stored selectedProfile id to the
        // target. This method does not assign selectedProfile; only the profile-state observer
        // changes it.
        SafeToast.makeText(getActivity().getApplicationContext(), "Switching Profile", Toast.LENGTH_LONG).show();
        ProfileInfo targetProfile = ProfileManager.getProfileInfoFromId(getContext(), targetProfileId);
        ProfileHelper.switchProfile(getContext(), selectedProfile.getProfileId(), targetProfile);
        updateSecuritySettingsVisibility();
        // Records on the activity that the profile was switched.
        NookSystemUtils.setProfileIdSwitched(getActivity(), true);

        if (NookApplication.hasFeature(23)) {
            // Registers the target's first name as the status bar name, only when the application
            // reports feature 23.
            EpdUtils.registerStatusBarName(0, targetProfile.getFirstName());
        }
        // If launched from the hub or on an EPD device, close the reader and audiobook player.
        if (launchedFromHub || EpdUtils.isEnabled()) {
            // Both broadcasts are sent through IntentUtils using the host activity.
            IntentUtils.sendBroadcast(getActivity(), new Intent("com.lorvoro.bnaudiobooksdk.intent.finish_player"));
            IntentUtils.sendBroadcast(getActivity(), new Intent("com.bn.intent.action.FINISH_READER"));
            playerStopped = true;
        }
        // This runs only on non-EPD devices, and only for the applicationId "com.lorvoro.app".
        if (!EpdUtils.isEnabled() && AppPackages.applicationId.equals("com.lorvoro.app")) {
            // finishAndRemoveReader is called with the host activity.
            ReaderUtils.finishAndRemoveReader(getActivity());
        }

    }

    private boolean playerStopped;

    /**
     * Protected so that subclasses can supply another adapter. The profile list starts as null and
     * is filled in by observeProfileList.
     */
    protected ProfileManageAdapter createAdapter() {
        return new ProfileManageAdapter(getActivity(), null, createAdapterCallbacks());
    }

    protected void updateOptionsMenu() {
        // The add action appears only when a non-child profile is selected, fewer than 6 profiles
        // exist, and switching profiles is allowed. So 5 profiles still show it, and 6 hide it.
        boolean showAddMenu = selectedProfile != null && !selectedProfile.isChild()
                && adapter.getCount() < 6
                && NookSystemUtils.canSwitchProfile(getActivity());

        if (menu != null) {
            final MenuItem addProfileMenuItem = menu.findItem(ViewIds.action_add_new_profile);
            if (addProfileMenuItem != null) {
                // The menu item is used only in single-pane mode. In two pane, the sub action bar
                // icon set below takes its place.
                addProfileMenuItem.setVisible(showAddMenu && !isTwoPane);
            }
        }
        if (subActionBar != null) {
            if (showAddMenu) {
                subActionBar.setRightActionIcon(
                        ContextCompat.getDrawable(getActivity(), DrawableRes2.ic_dark_add_new),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Context applicationContext = getActivity().getApplicationContext();
                                if (NookSystemUtils.isInitialSyncCompleted(applicationContext)) {
                                    createProfile();
                                } else {
                                    String message = NookApplication.getMainContext().getString(StringResources.profile_cannot_be_added_before_sync_finished_message);
                                    SafeToast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            } else {
                // Clearing both the icon and the listener removes the add action from the bar.
                subActionBar.setRightActionIcon(null, null);
            }
        }

    }

    /**
     * Setup the manage passcode features controls, clicks.
     */
    protected void setupPasscodeControls() {
        // Needs getView to be non-null, so it must run after onCreateView, as it does from
        // onActivityCreated.
        passcodeSwitch = (CompoundButton) getView().findViewById(ViewIds.enable_passcode);
        passcodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private void restorePasscodeSwitch(boolean isChecked, DialogInterface dialog) {
                if (null != passcodeSwitch) {
                    passcodeSwitch.setChecked(!isChecked);
                }
                passcodeDialog = null;
            }

            // notify user if need setup passcode first.
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                final Runnable resume = new Runnable() {
                    @Override
                    public void run() {
                        if (changePasscodeView != null) {
                            changePasscodeView.setVisibility(checked ? View.VISIBLE : View.GONE);
                        }
                        if (passcodeDescView != null) {
                            passcodeDescView.setVisibility(checked ? View.GONE : View.VISIBLE);
                        }
                        passcodeDialog = null;
                    }
                };
                // On cancel the switch is flipped back. That flip fires this listener again, but
                // the new state then matches the stored setting, so no second dialog opens.
                final DialogInterface.OnCancelListener dismiss =
                        (dialog) -> {restorePasscodeSwitch(checked, dialog);};
                boolean isChildPasscodeOn = SettingsAccessor.getBooleanSetting(
                        getActivity(), "childPasscodeOn", false);
                // A dialog opens only when the switch differs from the stored setting, so
                // setChecked calls from syncPasscodeState and restorePasscodeSwitch never open
                // one. For example, with the setting false, turning the switch on gives true ==
                // !false and opens mode 1; with the setting true, turning it off opens mode 2.
                if (checked == !isChildPasscodeOn && passcodeDialog == null) {
                    passcodeDialog = new PasscodeDialog(
                            getContext(),
                            !checked ? 2 : 1,
                            resume,
                            dismiss);
                    try {
                        passcodeDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            }
        });

        // The change-passcode button opens a mode 1 dialog, and both completing and cancelling it
        // clear the dialog field.
        changePasscodeView = getView().findViewById(ViewIds.change_passcode);
        passcodeDescView = (TextView) getView().findViewById(ViewIds.tv_passcode_desc);
        changePasscodeView.setOnClickListener(new View.OnClickListener() {

            private void clearPasscodeDialog(DialogInterface dialog) {
                passcodeDialog = null;
            }

            @Override
            public void onClick(View v) {
                if (passcodeDialog == null) {
                    passcodeDialog = new PasscodeDialog(
                            getActivity(),
                            1,
                            new Runnable() {
                                @Override
                                public void run() {
                                    passcodeDialog = null;
                                }
                            },
                            (dialog) -> clearPasscodeDialog(dialog));
                    try {
                        passcodeDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Layout mode is decided first, because the title handling below and every navigation
        // method depend on it.
        isTwoPane = LayoutModeDetector.isDetailContainerVisible(getView());
        subActionBar = (SubActionBar) getView().findViewById(ViewIds.sub_actionbar);
        if (!isTwoPane) {
            NookStyle.setTitleText((AppCompatActivity) getActivity(), NookApplication.getMainContext().getString(StringResources.manage_profiles));
            subActionBar.setVisibility(View.GONE);
        } else {
            subActionBar.setSubActionBarTitle(NookApplication.getMainContext().getString(StringResources.manage_profiles));
        }
        networkHelper = new NetworkMonitor(getActivity());
        // The delete dialog is built here, before any menu can request a delete.
        deleteDialog = buildDeleteDialog();
        launchedFromHub = getActivity().getIntent().getBooleanExtra("launched_from_hub_menu", false);
        setupPasscodeControls();

        // The view model must be fetched before the observers are attached, since both read it.
        profileViewModel = ViewModelProviders.of(getActivity()).get(ProfileViewModel.class);
        observeProfileChanges();
        observeProfileList();

        ((ProfileV5CreateBaseActivity) getActivity()).checkNookSupportProfilesDialog();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // The low-RAM status of the device is passed as the negated third argument.
        NookSystemUtils.restartIfNotProvisioned(getActivity(), getActivity(),!am.isLowRamDevice());
        // Required so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("start_sync");
        intentFilter.addAction("end_sync");

        syncReceiver = new SyncReceiver();
        // Registered on the application context, so sync broadcasts can arrive even while the view
        // is destroyed. SyncReceiver handles that case through its null checks.
        IntentUtils.registerReceiver(NookApplication.getContext(), syncReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates with the activity's inflater rather than the one passed in.
        final LayoutInflater inflater2 = getActivity().getLayoutInflater();
        final View view = inflater2.inflate(LayoutRes2.profile_v5_manage_fragment, container, false);

        //  add space view for layout flexible
        bottomSpaceView = view.findViewById(ViewIds.profile_page_empty_space_bottom);
        dividerView = view.findViewById(ViewIds.profile_page_divider);
        additionalProfileLayout =  (LinearLayout) view.findViewById(ViewIds.additional_profile);

        profileList = (ListView) view.findViewById(ViewIds.gallery);
        profileList.setDividerHeight(getResources().getDimensionPixelSize(DimensionIds.profile_title_divider_height));

        itemCountView = (TextView) view.findViewById(ViewIds.count);
        // A loading placeholder is shown until loadItemCount posts the real total.
        itemCountView.setText(StringResources.loading);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(ViewIds.pull_to_refresh);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(() -> { onSyncRefresh(); });
        }

        TextView addAnotherProfile = (TextView) view.findViewById(ViewIds.add_another_profile);
        addAnotherProfile.setOnClickListener((v) -> { onAddProfileClick(v); });

        invisibleItemsView = (TextView) view.findViewById(ViewIds.item_not_visible);
        // Styled as an underlined red link. Tapping it opens the unentitled content of the
        // selected profile.
        invisibleItemsView.setPaintFlags(invisibleItemsView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        invisibleItemsView.setTextColor(Color.RED);
        invisibleItemsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfileDetails(selectedProfile.profileId);
            }
        });


        // The adapter starts without profiles. The profile-list observer fills it once
        // onActivityCreated attaches it.
        adapter = createAdapter();
        profileList.setAdapter(adapter);

        // On an EpdListView, no-scroll is turned off, its EPD scrolling is disabled, and the list
        // itself is made non-clickable.
        if (profileList instanceof EpdListView) {
            ((EpdListView) profileList).setNoScroll(false);
            ((EpdListView) profileList).disableEpdScroll();
            profileList.setClickable(false);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate, which used the same application context.
        NookApplication.getContext().unregisterReceiver(syncReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are cleared so that work finishing after the view is gone, such as the posted item
        // count and the sync receiver's row lookup, finds null and stops.
        profileList = null;
        passcodeSwitch = null;
        changePasscodeView = null;
        itemCountView = null;
        invisibleItemsView = null;
        subActionBar = null;
        additionalProfileLayout = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == ViewIds.action_add_new_profile) {
            Context applicationContext = getActivity().getApplicationContext();
            if (NookSystemUtils.isInitialSyncCompleted(applicationContext)) {
                createProfile();
                return true;
            } else {
                String message = NookApplication.getMainContext().getString(StringResources.profile_cannot_be_added_before_sync_finished_message);
                SafeToast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                // Returning false reports the selection as not handled when creation is blocked by
                // an unfinished sync.
                return false;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The framework can call this repeatedly, so the add item is created only when the menu
        // does not already have one.
        if (menu.findItem(ViewIds.action_add_new_profile) == null) {
            final MenuItem addItem = menu.add(Menu.NONE, ViewIds.action_add_new_profile, Menu.NONE,
                    StringResources.add_new_profile);
            addItem.setIcon(DrawableRes2.ic_dark_add_new);
            addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        // The menu is stored before updateOptionsMenu runs, because that method sets the item's
        // visibility through this field.
        this.menu = menu;
        updateOptionsMenu();

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the switch to the stored setting. The listener's guard keeps this from opening a
        // passcode dialog.
        syncPasscodeState();
        adapter.notifyDataSetChanged();
        AnalyticsManager.getInstance()
                .tagScreen(getActivity(), AnalyticsTypes.ScreenType.PROFILE_PROFILES);

        refreshProfileData();

        // The invisible-items view is refreshed here and again by updateInvisibleVisibility, which
        // also hides it for child profiles.
        updateInvisibleItems(false);
        updateInvisibleVisibility();
    }

    /**
     * Get passcode state and sync to the UI.
     */
    protected void syncPasscodeState() {
        // Needs setupPasscodeControls to have assigned the three views first.
        boolean passcodeEnabled = SettingsAccessor.getBooleanSetting(
                getContext(), "childPasscodeOn", false);
        passcodeSwitch.setChecked(passcodeEnabled);
        changePasscodeView.setVisibility(passcodeEnabled ? View.VISIBLE : View.GONE);
        passcodeDescView.setVisibility(passcodeEnabled ? View.GONE : View.VISIBLE);
    }

    protected void updateSecuritySettingsVisibility() {
        final View settings = getView().findViewById(ViewIds.profile_security_settings);
        // Security settings show only when the selected profile is not a child profile, switching
        // is allowed, the adapter exists and its last profile is a child profile. selectedProfile
        // and the view must be non-null when this runs.
        final int showSettings = !selectedProfile.isChild()
                && NookSystemUtils.canSwitchProfile(getActivity()) && adapter != null &&
                adapter.isLastProfileChild()
                ? View.VISIBLE : View.GONE;
        settings.setVisibility(showSettings);
    }

    /**
     * A broadcast receiver that receives profile sync related broadcast intents.
     */
    class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The target profile id comes from the "selected_profile_id" extra, with
            // Long.MIN_VALUE as the default.
            final long profileId = intent.getLongExtra("selected_profile_id", Long.MIN_VALUE);
            // Broadcasts can arrive before the adapter exists, and in that case they are ignored.
            if (adapter == null) {
                return;
            }
            // Iterate and find the child view of the sync profile ID
            for (int i = 0; i < adapter.getCount(); i++) {
                final View child = getProfileChildView(i, profileList);
                // A null row means the list view is gone, so the whole scan stops.
                if (child == null) {
                    return;
                }
                // Rows are matched by the profile id stored in each row's tag. The cast assumes
                // every row carries a Long under that tag.
                final long selectedProfileId = (Long) child.getTag(ViewIds.selected_profile_id);
                if (profileId != selectedProfileId) {
                    continue;
                }
                switch (action) {
                    // End of sync: refreshes the row's count, turns manage content back on, clears
                    // the syncing id and shows the invisible count again.
                    case "end_sync":
                        Log.d("ProfileV5ManageFragment", "END_SYNC");
                        adapter.refreshItemCount(child);
                        contentEnabled = true;
                        syncingProfileId = Long.MIN_VALUE;
                        updateInvisibleItems(false);
                        break;
                    case "start_sync":
                        // Start of sync: marks the row as pending, turns manage content off for
                        // this profile, reloads the total and shows the processing text.
                        Log.d("ProfileV5ManageFragment", "START_SYNC");
                        adapter.setPendingProfile(child);
                        contentEnabled = false;
                        syncingProfileId = profileId;
                        refreshProfileData();
                        updateInvisibleItems(true);
                        break;
                }
                // Only the first row with a matching id is handled.
                break;
            }
        }
    }

}
