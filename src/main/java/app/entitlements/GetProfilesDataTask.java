/*
 * Loads on a background thread every profile row from the profiles provider, the permissions of
 * each profile, the profile ids entitled to one EAN, and the current profile, then bundles them
 * into a ProfilesData. Subclasses receive the bundle through onDataLoaded, still on the worker
 * thread, before AsyncTask hands the same object to onPostExecute on the UI thread. The profile
 * list and the permission list are filled in one loop, so index i of each refers to the same
 * profile.
 */
package app.entitlements;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class GetProfilesDataTask extends AsyncTask<Void, Void, GetProfilesDataTask.ProfilesData> {

    /**
     * Holder for one load result, and any of its lists may be null. The constructor stores the
     * given lists without copying, so clearLists empties them for every holder of a reference.
     */
    public static class ProfilesData {
        public ProfileManager.ProfileInfo currentProfile;
        public List<ProfileManager.ProfileInfo> profiles;
        public List<Long> entitlements;
        public List<ProfileManager.ProfilePermissions> profilePermissions;

        public ProfilesData(ProfileManager.ProfileInfo currentProfile, List<ProfileManager.ProfileInfo> profiles, List<Long> entitlements, List<ProfileManager.ProfilePermissions> profilePermissions) {
            this.currentProfile = currentProfile;
            this.profiles = profiles;
            this.entitlements = entitlements;
            this.profilePermissions = profilePermissions;
        }

        public void clearLists() {
            if (this.profiles != null) {
                this.profiles.clear();
            }
            if (this.entitlements != null) {
                this.entitlements.clear();
            }
            if (this.profilePermissions != null) {
                this.profilePermissions.clear();
            }
        }

        /**
         * A null profile list counts as zero, so a query that returned no cursor reads as no
         * profiles.
         */
        public int getProfileCount() {
            return this.profiles != null ? this.profiles.size() :0;
        }

        public boolean hasMultipleProfiles() {
            return this.profiles != null && this.profiles.size() > 1;
        }

        /**
         * Linear search by profile id that returns null when the list is null or nothing matches.
         * It requires currentProfile to be non-null whenever profilePermissions is non-null.
         */
        public ProfileManager.ProfilePermissions findCurrentPermissions() {
            ProfileManager.ProfilePermissions foundPermissions = null;
            if (this.profilePermissions != null) {
                for (ProfileManager.ProfilePermissions currPermission : this.profilePermissions) {
                    if (currPermission.getProfileId() == this.currentProfile.getProfileId()) {
                        foundPermissions = currPermission;
                        break;
                    }
                }
            }

            return foundPermissions;
        }
    }

    protected Context context;
    protected String ean;

    public GetProfilesDataTask(Context context, String ean) {
        this.context = context;
        this.ean = ean;
    }

    @Override
    protected final ProfilesData doInBackground(Void... voids) {
        Log.d("AbstractGetProfilesDataTask", getClass() + ", doInBackground+ ean=" + this.ean);
        List<ProfileManager.ProfileInfo> profiles = new ArrayList<ProfileManager.ProfileInfo>();
        List<ProfileManager.ProfilePermissions> profilePermissions = null;
        // Rows are sorted by type, then by first name, which fixes the order of both lists built
        // below.
        Cursor cursor = this.context.getContentResolver().query(ProfileUris.CLIENT_URI, ProfileUris.PROFILE_COLUMNS, null, null, "type ASC, firstName ASC");
        if (cursor != null) {
            // An empty result leaves profilePermissions null while profiles stays an empty list.
            if (cursor.moveToFirst()) {
                int profileId_col = cursor.getColumnIndex("profileId");
                int type_col = cursor.getColumnIndex("type");
                int firstName_col = cursor.getColumnIndex("firstName");

                // Sized to the row count because exactly one permissions entry is added per row.
                profilePermissions = new ArrayList<ProfileManager.ProfilePermissions>(cursor.getCount());
                do {
                    ProfileManager.ProfileInfo profileInfo = new ProfileManager.ProfileInfo();
                    profileInfo.profileId = cursor.getInt(profileId_col);
                    profileInfo.type = cursor.getInt(type_col);
                    profileInfo.firstName = cursor.getString(firstName_col);

                    profiles.add(profileInfo);
                    Log.d("AbstractGetProfilesDataTask", getClass() + ", doInBackground ean=" + this.ean + ", loading permissions for profile: " + profileInfo.profileId);
                    profilePermissions.add(ProfileManager.loadPermissionsAndPreferences(this.context, profileInfo.profileId));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        List<Long> entitlements = null;
        // Without an EAN, entitlements stays null rather than empty.
        if (!TextUtils.isEmpty(this.ean)) {
            entitlements = Entitlements.getProfileIdsForEan(this.context.getContentResolver(), this.ean);
        }
        ProfileManager.ProfileInfo currentProfile = ProfileManager.getCurrentProfileInfo2(this.context.getContentResolver());
        Log.d("AbstractGetProfilesDataTask", getClass() + ", doInBackground- ean=" + this.ean);

        ProfilesData data = new ProfilesData(currentProfile, profiles, entitlements, profilePermissions);
        // The hook runs here on the worker thread, so overrides must not touch views.
        this.onDataLoaded(data);
        return data;
    }

    protected void onDataLoaded(ProfilesData data) {
        //override
    }
}
