/*
 * Tells which Android user the process runs as, mostly from its uid: the user id is the uid
 * divided by the per-user range, and the primary check asks UserManager when the service is there
 * and falls back to user id 0 when it is not. getUserId and supportsMultipleUsers do not use their
 * Context.
 */
package com.bn.nook.util;

import android.content.Context;
import android.os.Process;
import android.os.UserManager;

/**
 * Which Android user the app runs as: the primary user, a secondary one or a restricted profile.
 */
public final class UserUtils {

    /** Android gives each user a range of this many uids. */
    private static final int PER_USER_RANGE = 100000;

    private UserUtils() {
    }

    public static int getUserId(Context context) {
        // Integer division drops the app part of the uid: uid 1010123 gives user 10, and any uid
        // below 100000 gives user 0.
        return Process.myUid() / PER_USER_RANGE;
    }

    public static int getCurrentUserId(Context context) {
        return getUserId(context);
    }

    public static boolean isCurrentUser0(Context context) {
        return getUserId(context) == 0;
    }

    public static boolean isPrimaryUser(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager != null ? userManager.isSystemUser() : isCurrentUser0(context);
    }

    public static boolean isCurrentUserPrimary(Context context) {
        return isPrimaryUser(context);
    }

    public static boolean isCurrentUserRestricted(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // Restricted here means only that the user's restrictions forbid changing accounts; no
        // UserManager counts as not restricted.
        return userManager != null
                && userManager.getUserRestrictions().getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS, false);
    }

    public static boolean supportsMultipleUsers(Context context) {
        return UserManager.supportsMultipleUsers();
    }
}
