/*
 * Holds the current navigation target in a static field shared across the app. For top-level
 * targets only, it also stores that target as the current profile's default. saveDefaultTarget
 * updates both the field and the stored setting, while setCurrentTarget changes only the in-memory
 * value.
 */
package app.home2;

import app.entitlements.ProfileManager;

import com.bn.nook.app.NookApplication;

import app.settings.SettingsAccessor;

public abstract class DefaultTarget {
    private static NavTarget currentTarget;

    public enum NavTarget {
        HOMEHUB_HOME, HOMEHUB_SHOP, LIBRARY, CURRENTLY_READING, ACCOUNT, MESSAGES,
        SETTINGS, QUICKREADS, LAST_KNOWN, UNKNOWN, SEARCH, SIGN_IN, PROFILE, AUDIOBOOKS;
    }

    /**
     * Seven targets count as top-level. All others, such as SETTINGS, SEARCH or UNKNOWN, and null
     * return false and so are never saved.
     */
    public static final boolean isTopLevelTarget(NavTarget target) {
        return target == NavTarget.LIBRARY || target == NavTarget.CURRENTLY_READING || target == NavTarget.HOMEHUB_HOME ||
                target == NavTarget.HOMEHUB_SHOP || target == NavTarget.QUICKREADS || target == NavTarget.PROFILE
                || target == NavTarget.AUDIOBOOKS;
    }

    /**
     * Returns null until some target has been set.
     */
    public static NavTarget getCurrentTarget() {
        return currentTarget;
    }

    public static void saveDefaultTarget(NavTarget target) {
        if (isTopLevelTarget(target)) {
            setCurrentTarget(target);
            // The enum ordinal is what gets stored, so reordering or inserting constants changes
            // which target a saved value maps back to.
            SettingsAccessor.setIntSettingForProfile(NookApplication.getContext(), "defaultTarget", target.ordinal(),
                    ProfileManager.getCurrentProfileIdOrDefault(NookApplication.getContext()), null);
        }
    }

    public static void setCurrentTarget(NavTarget target) {
        currentTarget = target;
    }
}
