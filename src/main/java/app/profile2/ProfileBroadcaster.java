/*
 * Announces a profile switch. It logs the switch and leaves a crash breadcrumb with the name and
 * id, then sends two sticky broadcasts: first the profile-switched intent carrying id, name and
 * type, then a cache-clear action.
 */
package app.profile2;

import android.content.Context;
import android.content.Intent;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.IntentUtils;

public abstract class ProfileBroadcaster {
    public static void sendProfileSwitched(Context context, long profileUserId, int profileType, String fullName) {
        Log.d("NookProfile", "Sending profile switched sticky broadcast for id=" + profileUserId + ", fullName=" + fullName);
        CrashTracker.leaveBreadcrumb("Switch profile to " + fullName + " (" + profileUserId + ")");
        IntentUtils.sendStickyBroadcast(context, new Intent("com.bn.nook.intent.ACTION_PROFILE_SWITCHED").putExtra("profileId", profileUserId).putExtra("profileName", fullName).putExtra("profileType", profileType));
        // This broadcast carries no extras.
        IntentUtils.sendStickyBroadcast(context, new Intent("com.lorvoro.lib.shop.clear.cache"));
    }
}
