/*
 * Shows a screen of permission toggles for one user profile and saves them as profile permissions,
 * preferences and content entitlements. Stored values are loaded through the ProfileBehavior task
 * runner, then bound on the UI thread, which builds one row per permission and records each
 * starting value in initialValues. Row clicks update currentValues, and comparing the two maps
 * drives the Next/Save button and the leave-confirmation dialog. Saving groups the values by
 * content URI, upserts them and rebuilds entitlements. It also updates the sideloaded setting,
 * then finishes through handleEntitlementsSet, either right away on the UI thread or when the
 * entitlements-done broadcast arrives.
 */
package com.lorvoro.app.profiles;

import android.widget.Toast;
import android.animation.LayoutTransition;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.cloud.CloudUtils;
import app.cloud.SyncHost;
import app.cursor.SideloadManager;
import app.entitlements.Entitlements;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import app.resources4.ColorRes;
import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LibraryDao.EntitlementFilter;
import com.lorvoro.library.common.dao.LibraryDao.MediaType;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;
import com.lorvoro.view.SubActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import helpers.EntitlementHelper;
import style.NookStyle;

/**
 * Must be hosted by a ProfileV5CreateBaseActivity, because onActivityCreated casts the host
 * activity to that type; the arguments bundle supplies the profile id.
 */
public class ProfilePermissionsFragment extends Fragment {
    /**
     * Loading and saving are posted through this runner, which is created in onActivityCreated
     * before the first load is posted.
     */
    private ProfileBehavior taskRunner;
    private View workingContent;
    private View buttonBar;
    private boolean isTablet;

    /**
     * Static entry point used by the broadcast receiver, forwarding with true so that entitlements
     * are synced.
     */
    static void onEntitlementsReceived(ProfilePermissionsFragment subject, boolean gotResult) {
        subject.handleEntitlementsSet(gotResult);
    }

    /**
     * Describes one toggle: its default for a new child profile, the content URI and keys its
     * value is written under, and its icon and title resources. Instances serve as identity keys
     * in the value and child-view maps, since equals and hashCode are not overridden.
     */
    public static class PermissionInfo {
        private boolean defaultAllowed;
        private Uri uri;
        private String[] keys;
        private String lockedKey;
        private final int iconRes;
        private int titleRes;

        PermissionInfo(boolean defaultAllowed, Uri uri, int iconRes, int titleRes, String ... keys) {
            this.defaultAllowed = defaultAllowed;
            this.uri = uri;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.keys = keys;
        }

        /**
         * A null parent marks a top-level row; a non-null parent makes the row a child shown or
         * hidden with that parent's value.
         */
        public PermissionInfo getParentInfo() {
            return null;
        }
        /**
         * Returning null for either dialog text means the toggle applies at once without a
         * confirmation dialog.
         */
        public Pair<Integer, Integer> getAllowDialogText() {
            return null;
        }
        public Pair<Integer, Integer> getDenyDialogText() {
            return null;
        }

        static String[] getKeys(PermissionInfo info) {
            return info.keys;
        }
        static Uri getUri(PermissionInfo info) {
            return info.uri;
        }
        static boolean isDefaultAllowed(PermissionInfo info) {
            return info.defaultAllowed;
        }
        public MediaType[] getMediaTypes() {
            return null;
        }
        /**
         * True only for subclasses that override getMediaTypes, such as the ENTITLE_READS entry,
         * and only those feed the media-type lists used for entitlements.
         */
        public boolean hasMediaTypes() { return getMediaTypes() != null; }
        static int getIconRes(PermissionInfo info) {
            return info.iconRes;
        }
        static int getTitleRes(PermissionInfo info) {
            return info.titleRes;
        }
        /**
         * Such permissions are skipped by buildValuesToUpdate and read as false for an existing
         * profile in isInitiallySet.
         */
        public boolean isLockedByKeyOnly() {
            return lockedKey != null && uri == null;
        }
    }

    /**
     * Declaration order is the row order, because permissionInfos is filled from values(). SHOP
     * and VIEW_SIDELOADED share PROFILE_PERMISSIONS_URI, while the others write to
     * PROFILE_PREFS_URI.
     */
    private enum PermissionKind {
        SHOP(new PermissionInfo(true,
                ProfileUris.PROFILE_PERMISSIONS_URI,
                DrawableRes2.bn_ic_profile_kids_shop,
                StringResources.perm_shop_browse,
                "shop")),
        PASSWORD_PROTECT_PURCHASES(new PermissionInfo(true, ProfileUris.PROFILE_PREFS_URI, DrawableRes2.bn_ic_profile_kids_shop_protect, StringResources.perm_shop_protect, "passwordProtectPurchase")),
        VIEW_SIDELOADED(new PermissionInfo(false, ProfileUris.PROFILE_PERMISSIONS_URI, DrawableRes2.bn_ic_profile_kids_apps, StringResources.perm_library_my_files, "viewSideloaded")),
        /**
         * Writes one value to both "entitleBooks" and "entitleMagazines", and its media types
         * decide which content gets entitled or removed on save.
         */
        ENTITLE_READS(new PermissionInfo(true, ProfileUris.PROFILE_PREFS_URI, DrawableRes2.bn_ic_profile_kids_reads, StringResources.perm_entitle_kf_reads, "entitleBooks", "entitleMagazines"){
            @Override
            public MediaType[] getMediaTypes() {
                return new MediaType[]{MediaType.AUDIOBOOKS, MediaType.BOOKS, MediaType.MAGAZINES, MediaType.COMICS, MediaType.NEWSPAPERS, MediaType.CATALOGS, MediaType.KIDS, MediaType.ARCHIVED};
            }
        }),
        ENTITLE_APPS(new PermissionInfo(true, ProfileUris.PROFILE_PREFS_URI, DrawableRes2.bn_ic_profile_kids_apps, StringResources.perm_entitle_kf_apps, "entitleExtras"));

        final PermissionInfo info;
        PermissionKind(PermissionInfo info) {
            this.info = info;
        }
    }

    /**
     * Set by updateCheckableView when any current value differs from its initial value;
     * onLeaveRequested reads it to decide whether to confirm before leaving.
     */
    private boolean hasPendingChanges = false;
    /**
     * Stays true once ENTITLE_READS has differed from its initial value, even if toggled back,
     * until updatePermsAndPrefs resets it after a save.
     */
    private boolean entitlementsChanged = false;
    /**
     * Set after a save completes, and checked by onResume to keep the list hidden behind the
     * loading view.
     */
    private boolean entitlementsHandled;
    private ProfileManager.ProfileInfo profileSettings;
    private long profileId;

    private ProfileV5CreateBaseActivity activity;
    private Button middleButton;
    private ViewGroup permissionItemsGroup;
    private TextView titleText;
    /**
     * Raw maps from PermissionInfo to Boolean. initialValues is the baseline at load time, or
     * after the last save; currentValues holds what the rows show now.
     */
    private final Map initialValues = new HashMap();
    private final Map currentValues = new HashMap();
    /**
     * Anonymous subclass whose instance initializer adds every enum entry's info in declaration
     * order.
     */
    private final ArrayList<PermissionInfo> permissionInfos = new ArrayList<PermissionInfo>() {
        {
            for (PermissionKind kind : PermissionKind.values())
                add(kind.info);
        }
    };

    private LibraryDao libraryDao;
    private EntitlementHelper entitlementHelper;

    /**
     * Maps a parent PermissionInfo to the Set of child row views whose visibility follows the
     * parent's value.
     */
    private Map childViewsByPermission = new HashMap();

    private static void dismissPermissionDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onPermissionConfirmed(View permView, CompoundButton checkBox, PermissionInfo permInfo, boolean value, DialogInterface dialog, int which) {
        updateCheckableView(permView, checkBox, permInfo, value);
        dialog.dismiss();
    }

    /**
     * The new value is the inverse of the row's activated state, so each click toggles. With
     * dialog text, the value is applied only on Allow, and Don't allow just dismisses, leaving the
     * row unchanged.
     */
    private void onPermissionClicked(PermissionInfo permInfo, View permView, CompoundButton checkBox, View view) {
        final boolean value = !view.isActivated();
        Pair<Integer, Integer> dialogText = value ? permInfo.getAllowDialogText() : permInfo.getDenyDialogText();
        if (dialogText != null) {
            new NookAlertDialog.Builder(activity)
                    .setTitle4(getString(dialogText.first, profileSettings.getFirstName()))
                    .setMessageResource(dialogText.second)
                    .setPositiveButton(StringResources.allow, (dialog, which) -> onPermissionConfirmed(permView, checkBox, permInfo, value, dialog, which))
                    .setNegativeButton(StringResources.dont_allow, (dialog, which) -> dismissPermissionDialog(dialog, which))
                    .show3();
        }
        else {
            updateCheckableView(permView, checkBox, permInfo, value);
        }
    }

    private void onEntitlementsNotSet() {
        handleEntitlementsSet(false);
    }
    private void onEntitlementsSet() {
        handleEntitlementsSet(true);
    }

    /**
     * The data load finishes by hopping back to the UI thread to bind views.
     */
    private void loadPermissionsAsync() {
        taskRunner.postTask(this::loadPermissionsData);
    }

    // Populates mediaTypes with all values if hasPermissionValue is true and permission is true. Else, populate the unselectedMediaType array.
    private static void populateMediaTypes(PermissionInfo permInfo, HashMap<Uri, ContentValues> valuesToUpdate, ArrayList<MediaType> mediaTypes, ArrayList<MediaType> unselectedMediaTypes) {
        Log.d("ProfilePermissionsFragment", "populateMediaTypes");
        // If the first key is absent from the values to write, neither list changes. For example,
        // ENTITLE_READS set to true puts all eight of its media types into mediaTypes.
        if (hasPermissionValue(permInfo, valuesToUpdate)) {
            if (getPermissionValue(permInfo, valuesToUpdate))
                Collections.addAll(mediaTypes, permInfo.getMediaTypes());
            else
                Collections.addAll(unselectedMediaTypes, permInfo.getMediaTypes());
        }
    }

    /**
     * Precondition: the parent must already have an entry in currentValues, or unboxing null
     * fails. Rows are set up in enum order, so a parent must come before its children.
     */
    private void setInitialChildVisibility(View childView, PermissionInfo parentInfo) {
        Log.d("ProfilePermissionsFragment", "setInitialChildVisibility");
        if (parentInfo != null) {
            Boolean isParentChecked = (Boolean) currentValues.get(parentInfo);
            childView.setVisibility(isParentChecked ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The permission passed as parentInfo is the row's own permission, and it is used as the map
     * key and as the click target.
     */
    private void setupCheckableView(View permView, PermissionInfo parentInfo, boolean initialState) {
        Log.d("ProfilePermissionsFragment", "setupCheckableView");
        CompoundButton checkbox = permView.findViewById(ViewIds.permission_checkbox);
        if (checkbox != null) {
            // With the checkbox not clickable, the row's click listener is the only path that
            // toggles the value.
            checkbox.setClickable(false); // this button ignore clicking event
        }
        // This first call also stores initialState in currentValues; it matches the entry just put
        // into initialValues, so nothing counts as pending yet.
        updateCheckableView(permView, checkbox, parentInfo, initialState);
        permView.setOnClickListener(view -> onPermissionClicked(parentInfo, permView, checkbox, view));
    }

    /**
     * Issues one upsert per URI; with the current enum that is at most two, one for permissions
     * and one for preferences.
     */
    private void storePermsAndPrefsBlocking(HashMap<Uri, ContentValues> valuesToUpdate) {
        Log.d("ProfilePermissionsFragment", "storePermsAndPrefsBlocking");
        for (Uri uri : valuesToUpdate.keySet())
            ProfileManager.upsertForProfile(activity, profileId, uri, valuesToUpdate.get(uri));
    }

    private void setLoadingState(boolean isLoading) {
        // INVISIBLE keeps the list's space in the layout while the working view shows in front of
        // it and the button bar is removed.
        permissionItemsGroup.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        buttonBar.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        workingContent.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    // Update current values map and corresponding view based upon whether permission is allowed or denied
    private void updateCheckableView(View permView, CompoundButton checkBox, PermissionInfo permInfo, boolean value) {
        Log.d("ProfilePermissionsFragment", "updateCheckableView");
        // Child rows follow the parent's new value, so denying a parent hides all its children.
        Set childViews = (Set) childViewsByPermission.get(permInfo);
        if (childViews != null) {
            for (Object childView : childViews)
                ((View) childView).setVisibility(value ? View.VISIBLE : View.GONE);
        }
        permView.setActivated(value);
        if (checkBox != null){
            checkBox.setChecked(value);
        }
        // The row tag, if set, is the accessible name, and the content description announces it as
        // checked or not checked.
        String permitName = (String) permView.getTag();
        if (permitName != null){
            permView.setContentDescription(getString(value ? StringResources.rating_accessibility_checked : StringResources.rating_accessibility_not_checked, permitName));
        }
        currentValues.put(permInfo, value);
        // Objects.equals treats two nulls as equal, which is the case while ENTITLE_READS has not
        // been loaded yet.
        if (!Objects.equals(currentValues.get(PermissionKind.ENTITLE_READS.info), initialValues.get(PermissionKind.ENTITLE_READS.info)))
            entitlementsChanged = true;

        // Enable 'Next/Save' button only when values are not in default/initial stage
        for (Object value1 : currentValues.keySet()) {
            PermissionInfo permInfo1 = (PermissionInfo) value1;
            // The loop ends with hasPendingChanges true exactly when some entry differs, because
            // it breaks on the first difference. With no difference, the button stays enabled only
            // while creating a new child.
            if (Objects.equals(currentValues.get(permInfo1), initialValues.get(permInfo1))) {
                hasPendingChanges = false;
                middleButton.setEnabled(activity.isNewCreateChild());
                if (!EpdUtils.isEnabled() && !activity.isNewCreateChild())
                    middleButton.setBackgroundColor(getResources().getColor(ColorRes.nook_v5_primary_color_press));
            } else {
                hasPendingChanges = true;
                middleButton.setEnabled(true);
                if (!EpdUtils.isEnabled())
                    middleButton.setBackgroundColor(getResources().getColor(ColorRes.nook_v5_primary_color_mode));
                break;
            }
        }
    }

    /**
     * Runs from the save task. It registers a receiver, or posts a completion to the UI thread, so
     * that handleEntitlementsSet eventually runs either way.
     */
    private void updateEntitlementsBlocking(HashMap<Uri, ContentValues> valuesToUpdate) {
        Log.d("ProfilePermissionsFragment", "updateEntitlementsBlocking");
        ArrayList<EntitlementFilter> entitlementFilter = new ArrayList<>();
        ArrayList<MediaType> mimeTypesToEntitle = new ArrayList<>();
        ArrayList<MediaType> mimeTypesToUnentitle = new ArrayList<>(); // If ENTITLE_READS permission is not selected then all eligible books and magazines will not be entitled

        // Every media-type query on this path uses WITH_SUBSCRIPTION_PARENTS as its only filter.
        entitlementFilter.add(EntitlementFilter.WITH_SUBSCRIPTION_PARENTS);

        for (PermissionInfo permInfo : permissionInfos) {
            if (permInfo.hasMediaTypes())
                populateMediaTypes(permInfo, valuesToUpdate, mimeTypesToEntitle, mimeTypesToUnentitle);
        }

        Log.d("ProfilePermissionsFragment", "isChangeInEntitlementSettings : " + entitlementsChanged);
        // A new child always gets entitlements computed; an existing profile only when
        // ENTITLE_READS changed.
        if (entitlementsChanged || this.activity.isNewCreateChild()) {
            // The receiver is registered before any insertion, so a completion broadcast sent
            // during insertEntitlements can still be received.
            IntentUtils.registerReceiver(activity, entitlementsReceiver, entitlementsFilter);
            Set<String> eansAddedForProfile = Entitlements.getEansForProfile(activity.getContentResolver(), false, profileId);
            Set<String> eansToUnentitle = new HashSet<>();
            // EANs of the deselected media types that this profile currently has become the set to
            // remove, copied into a fresh set.
            Set<String> eansToRemoteUnentitle = entitlementHelper.getEansToUnentitle(mimeTypesToUnentitle, eansAddedForProfile);
            eansToUnentitle.addAll(eansToRemoteUnentitle);
            Entitlements.deleteEntitlements(this.activity, profileId, eansToUnentitle, false);
            // EANs the profile already had and that are not being removed are entitled again,
            // together with everything matching the selected media types minus the removed EANs.
            Set<String> eansToKeep = new HashSet<>(eansAddedForProfile);
            eansToKeep.removeAll(eansToUnentitle);
            Set<SyncHost.EntitlementInfo> entitlementsToAdd = entitlementHelper.getEntitlementsForEans(profileSettings, eansToKeep);
            entitlementsToAdd.addAll(entitlementHelper.getEntitlementsForMediaTypes(profileSettings, mimeTypesToEntitle, entitlementFilter, eansToUnentitle));
            // A false result means there is nothing to wait for, so completion is posted directly;
            // otherwise the done broadcast triggers it through entitlementsReceiver.
            boolean waitForInsertion = Entitlements.insertEntitlements(this.activity, entitlementsToAdd);
            Log.d("ProfilePermissionsFragment", "waitForInsertion : " + waitForInsertion);
            if (!waitForInsertion)
                activity.runOnUiThread(this::onEntitlementsSet);

        } else {
            // With no entitlement change, completion still runs, but with false so that no
            // entitlement sync is started.
            activity.runOnUiThread(this::onEntitlementsNotSet);
        }
    };

    /**
     * currentValues holds VIEW_SIDELOADED after loading even when its row is hidden, so the stored
     * value is pushed to SideloadManager on every save.
     */
    private void updateSideloadedSetting() {
        PermissionInfo sideloadPerm = PermissionKind.VIEW_SIDELOADED.info;
        if (currentValues.containsKey(sideloadPerm)) {
            boolean viewSideloaded = (Boolean) currentValues.get(sideloadPerm);
            SideloadManager.getInstance().updateSideloadedEntitlement(viewSideloaded, profileId, profileSettings.getType());
        }
    }

    /**
     * Only the first key is checked; for ENTITLE_READS that is "entitleBooks".
     */
    private static boolean hasPermissionValue(PermissionInfo permInfo, HashMap<Uri, ContentValues> valuesToUpdate) {
        ContentValues keyValues = valuesToUpdate.get(PermissionInfo.getUri(permInfo));
        return keyValues != null && keyValues.containsKey(PermissionInfo.getKeys(permInfo)[0]);
    }

    /**
     * Requires hasPermissionValue to be true first: a missing URI entry or key would fail here on
     * null.
     */
    private static boolean getPermissionValue(PermissionInfo permInfo, HashMap<Uri, ContentValues> valuesToUpdate) {
        ContentValues keyValues = valuesToUpdate.get(PermissionInfo.getUri(permInfo));
        return keyValues.getAsBoolean(PermissionInfo.getKeys(permInfo)[0]);
    }

    private final IntentFilter entitlementsFilter = new IntentFilter("com.bn.nook.intent.action.add.entitlements.done");
    /**
     * Any broadcast matching entitlementsFilter marks the save as finished with entitlements
     * changed.
     */
    private final BroadcastReceiver entitlementsReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            onEntitlementsReceived(ProfilePermissionsFragment.this, true);
        }
    };

    /**
     * Ends every save: it syncs the user-profiles category, syncs entitlements only when isChanged
     * is true, and then reports the step as complete to the activity.
     */
    private void handleEntitlementsSet(boolean isChanged) {
        Log.d("ProfilePermissionsFragment", "Handle entitlements set : " + isChanged);
        CloudUtils.syncUserProfilesCategory(activity);

        if (isChanged) {
            CloudUtils.syncEntitlements(activity);
        }

        entitlementsHandled = true;
        // Taking the saved values as the new baseline means later edits are compared against what
        // was just stored.
        initialValues.clear();
        initialValues.putAll(currentValues);
        // The receiver is registered only on the entitlement path, and unregistering one that is
        // not registered throws, so the exception is swallowed.
        try { activity.unregisterReceiver(entitlementsReceiver); } catch (Exception dontCare) { }
        activity.onStateComplete(null);
    }

    /**
     * A null parent means a top-level row, which needs no map entry.
     */
    private void addChildViewToMap(PermissionInfo parentInfo, View child) {
        Log.d("ProfilePermissionsFragment", "addChildViewToMap");
        if (parentInfo != null) {
            Set childViews = (Set) childViewsByPermission.get(parentInfo);
            if (childViews == null) {
                childViews = new HashSet();
                childViewsByPermission.put(parentInfo, childViews);
            }
            childViews.add(child);
            setInitialChildVisibility(child, parentInfo);
        }
    }

    /**
     * Groups every permission's value by URI and writes it under each of its keys, whether it
     * changed or not. For example, SHOP true and VIEW_SIDELOADED false give one ContentValues
     * {shop=true, viewSideloaded=false} for PROFILE_PERMISSIONS_URI.
     */
    private HashMap<Uri, ContentValues> buildValuesToUpdate() {
        Log.d("ProfilePermissionsFragment", "buildValuesToUpdate");
        HashMap<Uri, ContentValues> valuesToUpdate = new HashMap();
        for (Object permObj : currentValues.keySet()) {
            PermissionInfo permInfo = (PermissionInfo) permObj;
            if (permInfo.isLockedByKeyOnly()) continue;
            // Autoboxed values are the shared Boolean.TRUE and Boolean.FALSE, so the identity
            // comparison works; a missing value counts as false.
            boolean value = Boolean.TRUE == currentValues.get(permInfo);
            String[] mKeys = PermissionInfo.getKeys(permInfo);
            ContentValues keyValues = valuesToUpdate.get(PermissionInfo.getUri(permInfo));
            if (keyValues == null) {
                keyValues = new ContentValues();
                valuesToUpdate.put(PermissionInfo.getUri(permInfo), keyValues);
            }
            for (String mKey : mKeys) {
                keyValues.put(mKey, value);
            }
        }

        return valuesToUpdate;
    }


    /**
     * The values are built on the calling thread before posting, so they capture currentValues as
     * they were at the moment of the click.
     */
    private void finishPermsAndPrefsChosen() {
        Log.d("ProfilePermissionsFragment", "finishPermsAndPrefsChosen");
        setLoadingState(true);
        HashMap<Uri, ContentValues> valuesToUpdate = buildValuesToUpdate();
        taskRunner.postTask(() -> updatePermsAndPrefs(valuesToUpdate));
    }

    /**
     * The order matters: preferences are stored before entitlements are rebuilt, and
     * updateEntitlementsBlocking reads entitlementsChanged before it is reset below.
     */
    private void updatePermsAndPrefs(HashMap<Uri, ContentValues> valuesToUpdate) {
        Log.d("ProfilePermissionsFragment", "Updating perms and prefs for profile " + profileId + ", changed values: " + valuesToUpdate);
        storePermsAndPrefsBlocking(valuesToUpdate);
        updateEntitlementsBlocking(valuesToUpdate);
        updateSideloadedSetting();
        // Shown only for child profiles, and only when NookApplication.hasFeature(5) is false.
        if (profileSettings.isChild() && !NookApplication.hasFeature(5)) {
            SafeToast.makeText(activity, StringResources.kids_permissions_change_msg, Toast.LENGTH_LONG).show();
        }
        entitlementsChanged = false;
    }

    /**
     * With attachToRoot false, the returned view is the item, laid out with the container's layout
     * params, and is then added explicitly.
     */
    private View inflatePermissionItem(@LayoutRes int layout, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View itemView = inflater.inflate(layout, container,  false);
        container.addView(itemView);
        return itemView;
    }

    private View inflateStandardPermPref(PermissionInfo permInfo) {
        Log.d("ProfilePermissionsFragment", "inflateAndAddStandardPermPref");
        View itemView = inflatePermissionItem(LayoutRes2.profile_permission_item_layout, permissionItemsGroup);
        ImageView iconView = itemView.findViewById(ViewIds.permission_icon);
        TextView textView = itemView.findViewById(ViewIds.permission_text);
        iconView.setImageResource(PermissionInfo.getIconRes(permInfo));
        // The title string goes through Html.fromHtml, so title resources may carry simple markup.
        textView.setText(Html.fromHtml(getString(PermissionInfo.getTitleRes(permInfo))));
        // Registers the row as a child of its parent, if it has one, and sets its first visibility
        // from the parent's current value.
        PermissionInfo parentInfo = permInfo.getParentInfo();
        addChildViewToMap(parentInfo, itemView);
        return itemView;
    }

    // Default value for a new child profile, else the stored permission of the first key.
    private boolean isInitiallySet(ProfileManager.ProfilePermissions perms, int age, PermissionInfo permInfo) {
        Log.d("ProfilePermissionsFragment", "isInitiallySet");
        boolean isNewCreateChild = activity.isNewCreateChild();
        // The new-child branch must come first: perms is null in that case, because
        // loadPermissionsData skips loading for a new child.
        if (isNewCreateChild) {
            return PermissionInfo.isDefaultAllowed(permInfo);
        } else if (permInfo.isLockedByKeyOnly())
            return false;
        else {
            String permKey = PermissionInfo.getKeys(permInfo)[0];
            return perms.hasPermission(permKey);
        }

    }

    private void loadPermissionsData() {
        final ProfileManager.ProfileInfo profileInfo = ProfileManager.getProfileInfoFromId(activity, profileId);
        // A new child profile has nothing stored yet, so only the profile info is read.
        final ProfileManager.ProfilePermissions perms = activity.isNewCreateChild() ? null : ProfileManager.loadPermissionsAndPreferences(activity, profileId);
        activity.runOnUiThread(() -> bindPermissionsData(profileInfo, perms));
    }

    private void leaveAfterConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.backToManageScreen();
    }

    private static void dismissLeaveDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The sub-action-bar back button behaves like the system back press.
     */
    private void onBackClicked(View backView) {
        getActivity().onBackPressed();
    }

    private void onMiddleButtonClick(View v) {
        finishPermsAndPrefsChosen();
    }

    /**
     * Runs on the UI thread after loading, and builds the rows only after the list is made
     * visible.
     */
    private void bindPermissionsData(ProfileManager.ProfileInfo profileInfo, ProfileManager.ProfilePermissions permissions) {
        profileSettings = profileInfo;
        middleButton.setText(activity.isInOobe() ? StringResources.next : StringResources.btn_save);
        middleButton.setVisibility(View.VISIBLE);

        // For an existing profile, Save starts disabled with the pressed colour until something
        // changes; in OOBE the button starts enabled with the primary colour. A new child keeps
        // the button's default state.
        if (!activity.isNewCreateChild()) {
            if (!EpdUtils.isEnabled()) {
                middleButton.setBackgroundColor(getResources().getColor(activity.isInOobe() ? ColorRes.nook_v5_primary_color : ColorRes.nook_v5_primary_color_press));
            }
            middleButton.setEnabled(activity.isInOobe());
        }
        middleButton.setOnClickListener(this::onMiddleButtonClick);

        // A missing first name yields an empty name in the subtitle rather than failing.
        String firstName = profileSettings.getFirstName() != null ? profileSettings.getFirstName().toUpperCase() : "";
        titleText.setText(getString(StringResources.perm_subtitle, firstName));

        setLoadingState(false);
        handlePermsAndPrefsLoaded(permissions);
        // The transition is added only after the rows are built, so the first inflation is not
        // animated but later showing and hiding of child rows is.
        if (!EpdUtils.isEnabled())
            permissionItemsGroup.setLayoutTransition(new LayoutTransition());
    }

    /**
     * With unsaved changes a dialog asks first. Its positive button is Cancel, which stays on the
     * screen, and its negative Yes button leaves; otherwise the screen goes straight back to the
     * manage screen.
     */
    void onLeaveRequested() {
        if (hasPendingChanges) {
            new NookAlertDialog.Builder(activity)
                    .setMessage2(getString(StringResources.leave_the_parental_controls))
                    .setPositiveButton(StringResources.btn_cancel, (dialog, which) -> dismissLeaveDialog(dialog, which))
                    .setNegativeButton(StringResources.yes, (dialog, which) -> leaveAfterConfirm(dialog, which))
                    .show3();
        }
        else activity.backToManageScreen();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The remaining setup depends on this cast activity, including the action bar, which is
        // configured only outside OOBE.
        activity = (ProfileV5CreateBaseActivity) getActivity();
        if (!activity.isInOobe()) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null){
                if (activity.isNewCreateChild()) {
                    actionBar.setTitle(StringResources.add_child_profile);
                    actionBar.setHomeButtonEnabled(false);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                } else {
                    actionBar.setTitle(StringResources.set_permissions);
                    actionBar.setHomeButtonEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        }
        taskRunner = new ProfileBehavior();
        libraryDao = new LibraryDao(activity,false);
        entitlementHelper = new EntitlementHelper(activity, libraryDao);
        // A missing argument leaves profileId at Long.MIN_VALUE.
        profileId = getArguments().getLong("profileId", Long.MIN_VALUE);
        // The task runner, DAO and helper are created first because the load and any later save
        // use them.
        loadPermissionsAsync();

        // On a narrow layout the title goes to the app toolbar and the sub-action bar is hidden;
        // when the detail container is visible, the sub-action bar shows the title and a back
        // button.
        isTablet = LayoutModeDetector.isDetailContainerVisible(getView());

        SubActionBar subActionBar = getView().findViewById(ViewIds.sub_actionbar);
        if( !isTablet ) {
            NookStyle.setTitleText((AppCompatActivity) getActivity(), getString(StringResources.set_permissions));
            subActionBar.setVisibility(View.GONE);
        } else {
            subActionBar.setSubActionBarTitle(getString(StringResources.set_permissions));
            subActionBar.setBackButtonAction(this::onBackClicked);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On EPD devices the divider above the button bar is hidden.
        View view = inflater.inflate(LayoutRes2.profile_permissions_layout, container, false);
        if (EpdUtils.isEnabled())
            view.findViewById(ViewIds.button_bar_divider).setVisibility(View.GONE);
        permissionItemsGroup = view.findViewById(ViewIds.permission_items_group);
        workingContent = view.findViewById(ViewIds.working_content);
        buttonBar = view.findViewById(ViewIds.button_bar);
        middleButton = view.findViewById(ViewIds.middle_button);
        titleText = view.findViewById(ViewIds.screen_title);
        // Views start in the loading state until bindPermissionsData shows the list.
        setLoadingState(true);
        ProfileV5CreateBaseActivity activity = (ProfileV5CreateBaseActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = activity.findViewById(app.resources5.ViewIds.toolbar);
            if (toolbar != null) {
                // In OOBE or when creating a new child, the toolbar's navigation icon is removed.
                if (activity.isInOobe() || activity.isNewCreateChild()) {
                    toolbar.setNavigationIcon(null);
                }
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (libraryDao != null) {
            libraryDao.release();
        }
        if (activity != null) {
            // Unregisters the receiver in case a save is still waiting for the done broadcast; the
            // exception is ignored when it is not registered.
            try { activity.unregisterReceiver(entitlementsReceiver); } catch (Exception dontCare) { }
        }
    }

    /**
     * Every permission gets an initial value, including rows that are not shown. VIEW_SIDELOADED
     * without feature 5 and ENTITLE_APPS always are hidden yet still saved unchanged through
     * currentValues.
     */
    private void handlePermsAndPrefsLoaded(final ProfileManager.ProfilePermissions permissions) {
        Log.d("ProfilePermissionsFragment", "handlePermsAndPrefsLoaded");

        for (PermissionInfo permInfo : permissionInfos) {
            boolean initialState = isInitiallySet(permissions, profileSettings.getAgeInYears(), permInfo);
            // This is put before setupCheckableView runs, so the comparison in updateCheckableView
            // sees the row as unchanged.
            initialValues.put(permInfo, initialState);
            // The row appears only when NookApplication.hasFeature(5) is true.
            if (permInfo == PermissionKind.VIEW_SIDELOADED.info && !NookApplication.hasFeature(5))
                continue;
            if (permInfo == PermissionKind.ENTITLE_APPS.info)
                continue;
            else {
                View permItemView = inflateStandardPermPref(permInfo);
                setupCheckableView(permItemView, permInfo, initialState);
            }
        }
        // Adds the hidden permissions; visible rows are already present in currentValues with the
        // same values.
        currentValues.putAll(initialValues);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Once a save has been handled, a resumed screen keeps showing the working view instead of
        // the editable list.
        if (entitlementsHandled) {
            setLoadingState(true);
        }
        AnalyticsManager.getInstance().tagScreen(getActivity(), AnalyticsTypes.ScreenType.PROFILE_PARENTAL_CONTROLS);
    }
}
