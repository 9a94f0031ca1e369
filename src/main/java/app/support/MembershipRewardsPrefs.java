/*
 * Keeps membership rewards data in one private SharedPreferences file: an enabled flag, title,
 * banner, details, and the time of the last fetch. Each setter opens its own editor and commits
 * with apply, and the bulk methods call the setters in turn. Every getter has a default for
 * missing keys: false, an empty string, or 0.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores Membership Rewards in SharedPreferences
 *
 */
public abstract class MembershipRewardsPrefs {

    /**
     * These strings are the stored key names, so renaming one loses the value already saved under
     * it.
     */
    private static final String KEY_REWARDS_ENABLED = "membershipRewardsEnabled";
    private static final String KEY_REWARDS_TITLE = "membershipRewardsTitle";
    private static final String KEY_REWARDS_BANNER = "membershipRewardsBanner";
    private static final String KEY_REWARDS_DETAILS = "membershipRewardsDetails";
    private static final String KEY_LAST_FETCHED = "membershipLastFetchedTime";

    /**
     * Resets the values to their defaults but stamps the fetch time as now, so a cleared state
     * still reads as freshly fetched.
     */
    public static void clearRewards(Context context) {
        setRewardsEnabled(context, false);
        setRewardsTitle(context, "");
        setRewardsBanner(context, "");
        setRewardsDetails(context, "");
        setLastFetchedTime(context);
    }

    /**
     * Returns 0 when no fetch or clear has ever been recorded.
     */
    public static long getLastFetchedTime(Context context) {
        return getPrefs(context).getLong(KEY_LAST_FETCHED, 0);
    }

    public static String getRewardsBanner(Context context) {
        return getPrefs(context).getString(KEY_REWARDS_BANNER, "");
    }

    public static String getRewardsDetails(Context context) {
        return getPrefs(context).getString(KEY_REWARDS_DETAILS, "");
    }

    public static String getRewardsTitle(Context context) {
        return getPrefs(context).getString(KEY_REWARDS_TITLE, "");
    }

    /**
     * Every accessor goes through this method, so all of them share the same file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("BNMembershipRewardsPrefs", Context.MODE_PRIVATE);
    }

    public static boolean isRewardsEnabled(Context context) {
        return getPrefs(context).getBoolean(KEY_REWARDS_ENABLED, false);
    }

    /**
     * Always records the current wall-clock time in milliseconds; no value can be passed in.
     */
    public static void setLastFetchedTime(Context context) {
        getPrefs(context).edit().putLong(KEY_LAST_FETCHED, System.currentTimeMillis()).apply();
    }

    public static void setRewardsBanner(Context context, String rewardsBanner) {
        getPrefs(context).edit().putString(KEY_REWARDS_BANNER, rewardsBanner).apply();
    }

    public static void setRewardsDetails(Context context, String rewardsDetails) {
        getPrefs(context).edit().putString(KEY_REWARDS_DETAILS, rewardsDetails).apply();
    }

    public static void setRewardsEnabled(Context context, boolean rewardsEnabled) {
        getPrefs(context).edit().putBoolean(KEY_REWARDS_ENABLED, rewardsEnabled).apply();
    }

    public static void setRewardsTitle(Context context, String rewardsTitle) {
        getPrefs(context).edit().putString(KEY_REWARDS_TITLE, rewardsTitle).apply();
    }

    /**
     * Writes four values and then the fetch time, each with its own apply, so they are stored as
     * separate commits rather than one.
     */
    public static void setRewards(Context context, boolean enabled, String title, String banner,
            String details) {
        setRewardsEnabled(context, enabled);
        setRewardsTitle(context, title);
        setRewardsBanner(context, banner);
        setRewardsDetails(context, details);
        setLastFetchedTime(context);
    }

}
