/*
 * Reads one account's home-screen content settings from a shared-preferences file named after the
 * account id and opened in multi-process mode. Boolean toggles and string filter values are read
 * straight from that file, and several getters also need a platform feature
 * (NookApplication.hasFeature), returning false or "0" when it is absent. parseFilterValue turns a
 * stored filter string into an index, mapping the last entry of the issue-settings array to -1.
 * isConfigured and hasNoCustomTypes combine the same getters into "everything shown" and "nothing
 * shown" checks. The default filter string is cached statically by the first constructor call.
 */
package app.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.bn.nook.app.NookApplication;

import app.resources4.ArrayRes2;
import app.resources4.StringResources;

/**
 *
 * Reads the per-account home filter settings from shared preferences.
 */
public class HomeSettings {
    /**
     * Shared by every instance and by readDownloadsSetting; it stays null until a HomeSettings has
     * been constructed once.
     */
    private static String defaultValue;
    private final String prefsName;

    private final SharedPreferences prefs;
    /**
     * Stays -1 when the entries array is null, and parseFilterValue then returns every parsed
     * value unchanged.
     */
    private int excludedIndex = -1;

    public HomeSettings(Context context, long accountId) {
        // The name must match the one built in readDownloadsSetting, or the two would read
        // different files.
        prefsName  = "home_settings-"+accountId;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);

        // Only the first construction loads the resource; later instances reuse the cached string.
        if (defaultValue == null) {
            defaultValue = context.getString(StringResources.settings_issues_default_value);
        }

        // The last entry of the issue settings list is the "excluded" value
        CharSequence[] entries = context.getResources().getTextArray(ArrayRes2.settings_issues_entries);
        if (entries != null) {
            // With a four-entry array, excludedIndex becomes 3, so a stored "3" is reported as -1.
            excludedIndex = entries.length-1;
        }
    }

    /**
     * Reads the downloads value without an instance and without the feature-62 check that
     * getDownloadsValue applies.
     */
    public static int readDownloadsSetting(Context context, long accountId) {
        String name = "home_settings-"+accountId;
        SharedPreferences p = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        try {
            // If no instance exists yet and the key is unset, the default is null, parseInt
            // throws, and the catch returns 0.
            return Integer.parseInt(p.getString("downloads", defaultValue));
        } catch (Exception e) {
            // Catch null pointer, numformat, or any exception if the value is wrong
            return 0;
        }
    }

    public int getDownloadsIndex() {
        // Unlike readDownloadsSetting, a non-numeric stored value makes parseFilterValue throw
        // NumberFormatException out of these index getters.
        return parseFilterValue( getDownloadsValue() );
    }

    public int getIssueCatsIndex() {
        return parseFilterValue( getIssueCatsValue() );
    }

    public int getMagazinesIndex() {
        return parseFilterValue( getMagazinesValue() );
    }

    public int getNewspapersIndex() {
        return parseFilterValue( getNewspapersValue() );
    }

    public String getDownloadsValue() {
        // Without feature 62, "0" is returned whatever the file holds.
        if (NookApplication.hasFeature(62))
            return prefs.getString("downloads", defaultValue);
        return "0";
    }

    public String getIssueCatsValue() {
        // Without feature 61, "0" is returned whatever the file holds.
        if (NookApplication.hasFeature(61))
            return  prefs.getString("issues_cats", defaultValue);
        return "0";
    }

    public String getMagazinesValue() {
        return  prefs.getString("issues_mags", defaultValue);
    }

    public String getNewspapersValue() {
        return  prefs.getString("issues_news", defaultValue);
    }

    /** Parse the setting and return its index in the issue settings list.
     *
     * @param value String value of the preference
     * @return the index of the value, or -1 for the last ("excluded") entry.
     */
    public int parseFilterValue(String value) {

        // With excludedIndex 3: "3" gives -1 and "2" gives 2; null or non-numeric input throws
        // NumberFormatException.
        int index = Integer.parseInt( value );
        if (excludedIndex >= 0 && index == excludedIndex)
            return -1;   // -1 means the excluded entry
        return index;
    }

    public String getPrefsName() {
        return prefsName;
    }

    /**
     * @return true if every content type available by feature is shown
     */
    public boolean isConfigured() {
        // A content type whose feature is off counts as satisfied, books and my files must always
        // be on, and each filter string only has to differ from "0"; audiobooks and
        // recommendations are not checked.
        return
                (!NookApplication.hasFeature(1) || isAppsEnabled())
                        && isBooksEnabled()
                        && (!NookApplication.hasFeature(3) || isComicsEnabled())
                        && isMyFilesEnabled()
                        && (!NookApplication.hasFeature(60) || isKidsEnabled())
                        && !getNewspapersValue().equals("0")
                        && (!NookApplication.hasFeature(61) || !getIssueCatsValue().equals("0"))
                        && ( !NookApplication.hasFeature(62) || !getDownloadsValue().equals("0"))
                        && !getMagazinesValue().equals("0");
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Listeners see changes to this account's preferences file only.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public boolean isAppsEnabled() {
        // The feature check comes first, so a stored true has no effect while feature 1 is off.
        return NookApplication.hasFeature(1) && prefs.getBoolean("custom_type_apps", true);
    }
    public boolean isAudiobooksEnabled() {
        return NookApplication.hasFeature(65)
                && prefs.getBoolean("custom_type_audiobooks", true);
    }
    public boolean isBooksEnabled() { return prefs.getBoolean("custom_type_books", true); }
    public boolean isComicsEnabled() {
        return NookApplication.hasFeature(3)
                && prefs.getBoolean("show_comics", true);
    }
    public boolean isMyFilesEnabled() { return prefs.getBoolean("custom_type_myfiles", true); }
    public boolean hasNoCustomTypes() {
        // Feature-gated getters return false or "0" when their feature is off, so those types
        // count as hidden here.
        return !isAppsEnabled() && !isBooksEnabled() && !isComicsEnabled() && !isMyFilesEnabled()
                && !isKidsEnabled()
                && getNewspapersValue().equals("0")
                && getIssueCatsValue().equals("0")
                && getDownloadsValue().equals("0")
                && getMagazinesValue().equals("0");
    }

    public boolean isKidsEnabled() {
        return NookApplication.hasFeature(60) && prefs.getBoolean("show_kids", true);
    }
    /**
     * Unlike the other toggles, this one defaults to false when unset.
     */
    public boolean isRecommendationsEnabled() { return prefs.getBoolean("show_recommendations", false); }
}
