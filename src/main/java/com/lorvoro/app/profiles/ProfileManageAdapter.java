/*
 * Lists profiles for the manage screen from an in-memory list and decides, for each row, which
 * actions the current user may take. getView reuses or inflates a row, and bindProfile sets the
 * name, avatar, a background-loaded item count and click handlers. The edit button stores the
 * row's id, position, name and view as tags, and onEditClick reads them back for the callbacks.
 * ProfileCountTask adds entitlements and sideloaded items off the main thread. It writes the
 * result only if the count view still shows the same profile, and shows a processing status for
 * the pending profile instead.
 */
package com.lorvoro.app.profiles;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import app.entitlements.Entitlements;
import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.resources4.ColorRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import java.lang.ref.WeakReference;
import java.util.List;

public class ProfileManageAdapter extends BaseAdapter {

    /**
     * Raw List of ProfileManager entries; getCount and getItem treat null as empty.
     */
    private List profiles;
    private LayoutInflater inflater;
    private ProfileManageCallbacks listener;
    private int previousCount;
    /**
     * -1 until it is set; only stored and read back through its accessors.
     */
    private int selectedPosition;
    private ProfileManager.ProfileInfo activeProfileInfo;
    /**
     * Static and shared by all instances; each avatar click overwrites it with the active
     * profile's id.
     */
    public static String currentProfileId = "";
    /**
     * Profile whose count row shows the processing status; -1 means none. It is passed by value to
     * each task, so a later change does not reach tasks already started.
     */
    private long pendingProfileId;
    private boolean loading;

    public ProfileManageAdapter(Context context, @Nullable List<ProfileManager> profiles, ProfileManageCallbacks listener) {
        this.selectedPosition = -1;
        this.pendingProfileId = -1L;
        this.loading = false;
        this.initInflater(context);
        this.profiles = profiles;
        this.listener = listener;
    }

    /**
     * Runs for every row on each getView, so it reads the modes, the active profile and the
     * preferences again and starts a new count task each time.
     */
    private void bindProfile(View convertView, ProfileManager pm, final int position) {
        final Context context = convertView.getContext();
        final boolean isPrimary = this.listener.isPrimary();
        final boolean adultMode = this.listener.isAdultMode();
        final boolean childMode = this.listener.isChildMode();
        String name = pm.getFirstName();
        boolean isChild = pm.isChild();
        boolean hasUserId = pm.hasUserId();
        final long profileId = pm.getProfileId();
        ProfileManager.getAvatarId(profileId, context.getContentResolver());
        ((TextView) convertView.findViewById(ViewIds.name)).setText(name);

        this.bindSelectionClick(context, convertView, profileId);

        ImageView avatar = (ImageView) convertView.findViewById(ViewIds.profile_avatar);

        // Profiles with a user id pass a secondary color to the image loader; the others pass
        // null.
        ProfileHelper.loadProfileImage(context, avatar, ProfileManager.getProfileInfoFromId(context, profileId), 1,
                hasUserId ? context.getString(ColorRes.nook_v5_secondary_color_2) : null);
        avatar.setOnClickListener((View v) -> onAvatarClick(context, pm, v));

        TextView itemCount = (TextView) convertView.findViewById(ViewIds.count);
        boolean isEpd = EpdUtils.isEnabled();
        // Shows the loading text until the task finishes; the id tag lets the finished task check
        // that a recycled view still shows this profile.
        itemCount.setText(StringResources.loading);
        itemCount.setTag(ViewIds.selected_profile_id,profileId);
        // Passes no callback, so an ordinary bind never triggers a refresh of the whole list.
        new  ProfileCountTask(context, profileId, name, itemCount, pendingProfileId, null).execute();

        ((View) convertView.findViewById(ViewIds.selected_profile)).setVisibility(hasUserId ? View.VISIBLE : View.INVISIBLE);

        // Primary user: edit, select and open on every row, delete only without a user id. Child
        // mode: rows with a user id or child profiles may be edited, selected and opened, and
        // deleted only if they are child profiles. Adult mode: open only with a user id. isChild
        // is cleared wherever it grants nothing.
        boolean isEditable, deleteable, selectable, isOpenable;
        isEditable = deleteable = selectable = isOpenable = false;
        if (!isPrimary) {
            if (childMode) {
                if (hasUserId || isChild) {
                    isEditable = selectable = isOpenable = true;
                    deleteable = isChild;
                } else {
                    isChild = false;
                }
            } else {
                if (adultMode && hasUserId) {
                    isOpenable = true;
                }
                isChild = false;
            }
        } else {
            isEditable = selectable = isOpenable = true;
            deleteable = !hasUserId;
        }

        Context ctx = context;
        ContentResolver resolver = ctx.getContentResolver();

        ProfileManager.ProfileInfo activeProfile = ProfileManager.getCurrentProfileInfo2(resolver);
        // An active profile id of 0 turns off every action on every row.
        if (activeProfile.getProfileId() == 0) {
            isEditable = deleteable = selectable = isOpenable = false;
            isChild = false;
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // False when the preference is unset; when it is true, the edit button stays usable even
        // with no other right.
        boolean usageStatsPref = sharedPrefs.getBoolean("pref_usage_stats", false);

        View actionProfileEdit = convertView.findViewById(ViewIds.action_profile_edit);
        // Any right, a child profile or the usage-stats preference keeps the edit button usable.
        // Otherwise, in EPD mode it is disabled and dimmed to 0.4; outside EPD mode it is hidden
        // but keeps its space.
        if (isEditable || isChild || deleteable || selectable || isOpenable || usageStatsPref) {
            actionProfileEdit.setTag(ViewIds.selected_profile_id, profileId);
            actionProfileEdit.setTag(ViewIds.selected_profile_position, position);
            actionProfileEdit.setTag(ViewIds.selected_profile_name, name);
            actionProfileEdit.setTag(ViewIds.selected_profile_view, convertView);

            // Copies that are effectively final for the lambda, because the originals are
            // reassigned above.
            boolean editable = isEditable;
            boolean childProfile = isChild;
            boolean canDelete = deleteable;
            boolean canSelect = selectable;
            boolean openable = isOpenable;
            actionProfileEdit.setOnClickListener( (View v) ->
                    onEditClick(editable, childProfile, canDelete, canSelect, openable, usageStatsPref, v));
            if (isEpd) {
                actionProfileEdit.setEnabled(true);
                actionProfileEdit.setAlpha(1f);
            } else {
                actionProfileEdit.setVisibility(View.VISIBLE);
            }

        } else {
            if (isEpd) {
                actionProfileEdit.setEnabled(false);
                actionProfileEdit.setAlpha(0.4f);
            } else {
                actionProfileEdit.setVisibility(View.INVISIBLE);
            }
        }
    }

    private ProfileManageCallbacks getListener() {
        return this.listener;
    }

    private void onAvatarClick(final Context ctx, ProfileManager pm, View v) {
        ProfileManager.ProfileInfo activeProfileInfo = ProfileManager.getCurrentProfileInfo2(ctx.getContentResolver());
        this.activeProfileInfo = activeProfileInfo;
        currentProfileId = Long.toString(this.activeProfileInfo.getProfileId());
        String id = Long.toString(pm.getProfileId());

        // In child mode, the avatars of child profiles and of the active profile get through; in
        // adult mode only the active profile's does; in other modes every avatar does. Example: in
        // adult mode with active id 4, tapping profile 7 returns without a callback.
        if (this.listener.isChildMode()) {
            if (!pm.isChild()) {
                if (!currentProfileId.equals(id)) {
                    return;
                }
            }
        } else if (this.listener.isAdultMode()) {
            if (!currentProfileId.equals(id)) {
                return;
            }
        }

        ProfileManageCallbacks listener = this.getListener();
        listener.onProfileAvatarClicked(pm);
    }

    private void onEditClick(boolean isEditable,
                             boolean isChild,
                             boolean deleteable,
                             boolean selectable,
                             boolean isOpenable,
                             boolean usageEditable,
                             View v) {

        // These tags are set in bindProfile; the casts unbox them, so a view without them would
        // throw.
        long profileId = (long) v.getTag(ViewIds.selected_profile_id);
        int position = (int) v.getTag(ViewIds.selected_profile_position);
        String name = (String) v.getTag(ViewIds.selected_profile_name);
        View profileView = (View) v.getTag(ViewIds.selected_profile_view);

        ProfileManageCallbacks listener = this.getListener();
        listener.onProfileEditClicked(isEditable, isChild, deleteable, selectable, isOpenable, usageEditable,
                profileId, position, name, profileView);
    }

    private static void refreshAdapter(ProfileManageAdapter adapter) {
        adapter.notifyDataSetChanged();
    }

    private void onProfileClick(View view) {
        long profileId = (long) view.getTag(ViewIds.selected_profile_id);

        ProfileManageCallbacks listener = this.getListener();
        listener.onProfileSelected(profileId);
    }

    private void bindSelectionClick(final Context ctx, View convertView, long profileId) {
        // A row gets a selection click listener only when the system allows switching profiles.
        boolean canSwitchProfile = NookSystemUtils.canSwitchProfile(ctx);
        if (canSwitchProfile) {
            convertView.setTag(ViewIds.selected_profile_id, profileId);
            convertView.setOnClickListener(v -> onProfileClick(v));
        }
    }

    public boolean isLastProfileChild() {
        // With a null or empty list, size - 1 is -1, getItem returns null, and the result is
        // false.
        int size = this.profiles == null ? 0 : this.profiles.size();
        boolean result = false;
        ProfileManager pm = (ProfileManager) this.getItem(size - 1);
        if (pm != null) {
            result = pm.isChild();
        }

        return result;
    }

    @Override
    public int getCount() {
        return this.profiles == null ? 0 : this.profiles.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions that are negative or out of range return null rather than throwing.
        return this.profiles != null && position >= 0 && this.profiles.size() > position ? this.profiles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow a profile when the list changes.
        return (long) position;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (this.previousCount != this.getCount()) {
            this.previousCount = this.getCount();
        }

        View result = convertView;
        if (result == null) {
            result = this.createItemView(parent);
        }

        // Every returned row is made visible again, whatever state a reused view was left in.
        result.setVisibility(View.VISIBLE);
        this.bindProfile(result, (ProfileManager) this.getItem(position), position);
        return result;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void initInflater(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public View createItemView(ViewGroup parent) {
        return this.inflater.inflate(LayoutRes2.profile_v5_manage_item, parent, false);
    }

    public void refreshItemCount(View view) {
        // Clears the pending id first, so the new task writes a real count; its callback then
        // refreshes the whole list. The view must carry the id and name tags set in bindProfile.
        this.pendingProfileId = -1L;
        long profileId = (long) view.getTag(ViewIds.selected_profile_id);
        String name = (String) view.getTag(ViewIds.selected_profile_name);
        TextView itemCountView = (TextView) view.findViewById(ViewIds.count);
        new ProfileCountTask(view.getContext(), profileId, name, itemCountView, this.pendingProfileId, () -> refreshAdapter(ProfileManageAdapter.this)).execute();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setPendingProfile(View view) {
        // Reads the id tag set in bindProfile; later binds of that profile show the processing
        // status instead of a count.
        this.pendingProfileId = (long) view.getTag(ViewIds.selected_profile_id);
    }

    protected void setListener(ProfileManageCallbacks listener) {
        this.listener = listener;
    }

    public void setProfiles(List<ProfileManager> profiles) {
        this.profiles = profiles;
        this.notifyDataSetChanged();
    }

    private static class ProfileCountTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Held weakly so a running task does not keep the context alive; if the context is gone,
         * the count is 0 and the UI update is skipped.
         */
        private WeakReference contextRef;
        private String profileName;
        private long profileId;
        private TextView countView;
        private CountUpdateCallback callback;
        private long selectedProfileId;

        public ProfileCountTask(Context context, long profileId, String profileName, TextView itemCountView, long selectedProfileId, CountUpdateCallback callback) {
            this.contextRef = new WeakReference(context);
            this.profileId = profileId;
            this.profileName = profileName;
            this.countView = itemCountView;
            this.selectedProfileId = selectedProfileId;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Context context = (Context) this.contextRef.get();
            // Stays 0 when the context is gone or the profile is not allowed.
            Integer itemCount = 0;
            if (context != null) {
                boolean profileAllowed = ProfileHelper.isProfileAllowed(context, this.profileId);
                if (profileAllowed) {
                    int entitlementCount = Entitlements.countEntitlementProducts(context.getContentResolver(), Long.toString(this.profileId));
                    itemCount = LibraryDao.countSideloadedItems(context.getContentResolver(), this.profileId, true);
                    Log.d("ProfileV5ManageAdapter", "ProfileName: " + this.profileName + " EntitlementCount: " + entitlementCount + " Sideloaded Count: " + itemCount);
                    // Example: 12 entitlements and 3 sideloaded items give 15.
                    itemCount = itemCount + entitlementCount;
                }
            }

            return itemCount;
        }

        @Override
        protected void onPostExecute(Integer itemCount) {
            super.onPostExecute(itemCount);
            Context context = (Context) this.contextRef.get();
            if (context != null) {
                // A recycled view may now show another profile; comparing the id tag keeps old
                // results off it.
                long pid = (long) this.countView.getTag(ViewIds.selected_profile_id);
                if (this.profileId == pid && this.selectedProfileId != this.profileId) {
                    // Zero and counts above one use the plural string; exactly 1 uses the
                    // single-item string.
                    if (itemCount > 1 || itemCount == 0) {
                        this.countView.setText(context.getString(StringResources.profile_visble_items_count,
                                itemCount));
                    } else {
                        this.countView.setText(context.getString(StringResources.profile_visble_items_count_for_single_item, itemCount));
                    }
                    if (this.callback != null) {
                        this.callback.onCountUpdated();
                    }
                }
                // For the pending profile, the processing status replaces the count.
                if (this.profileId == pid && this.selectedProfileId == this.profileId) {
                    this.countView.setText(context.getString(StringResources.profile_processing_status));
                    if (this.callback != null) {
                        this.callback.onCountUpdated();
                    }
                }
            }
        }
    }

    public interface CountUpdateCallback {
        void onCountUpdated();
    }

    public interface ProfileManageCallbacks {
        boolean isPrimary();

        boolean isAdultMode();

        boolean isChildMode();

        void onProfileAvatarClicked(ProfileManager profile);

        void onProfileEditClicked(boolean canEdit, boolean isChild, boolean canDelete, boolean canSelect, boolean canOpen, boolean usageStats, long profileId, int position, String name, View profileView);

        void onProfileSelected(long profileId);
    }
}
