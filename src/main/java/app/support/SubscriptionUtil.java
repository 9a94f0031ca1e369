/*
 * Keeps SubscriptionDetails as a JSON string under one DeviceManager key. Reads parse it back with
 * a shared Gson instance, and writes serialise it under the same key.
 */
package app.support;

import android.content.Context;

import com.bn.nook.cloud.iface.Log;
import com.google.gson.Gson;

/**
 * Handles operations relating to subscription state, persistence and such.
 *
 */
public abstract class SubscriptionUtil {

    private static final String TAG = "SubscriptionUtil";

    /**
     * One Gson instance is shared by all three methods.
     */
    private static Gson gson = new Gson();

    /**
     * If no value is stored, it returns a new empty object, where every field has its default.
     */
    public static SubscriptionDetails getSubscriptionDetails(Context context) {

        String subString = com.lorvoro.app.DeviceManager.getValue(context,
                "com.bn.authentication.acctmgr.user.audiobook_sub");
        Log.d(TAG, "getSubscriptionDetails: Getting local subscription details: " + subString);

        SubscriptionDetails subscriptionDetails;
        if (subString != null) {
            subscriptionDetails = gson.fromJson(subString, SubscriptionDetails.class);
        } else {
            subscriptionDetails = new SubscriptionDetails();
        }

        return subscriptionDetails;
    }

    public static void setSubscriptionDetails(Context context, SubscriptionDetails sub) {

        String subString = gson.toJson(sub);

        // The value is stored and logged only when serialisation gives a non-null string.
        if (subString != null) {
            Log.d(TAG, "setSubscriptionDetails: Setting local subscription details: " + subString);
            com.lorvoro.app.DeviceManager.setValue(context,
                    "com.bn.authentication.acctmgr.user.audiobook_sub", subString);
        }
    }

    /**
     * Returns true only when a value is stored and its status is exactly ACTIVE, which
     * applyResponse always sets. It parses the stored JSON itself rather than calling
     * getSubscriptionDetails.
     */
    public static boolean isSubscriptionActive(Context context) {

        final String subscriptionPref = com.lorvoro.app.DeviceManager.getValue(context,
                "com.bn.authentication.acctmgr.user.audiobook_sub");

        SubscriptionDetails subscriptionDetails = null;
        if (subscriptionPref != null) {
            subscriptionDetails = gson.fromJson(subscriptionPref, SubscriptionDetails.class);
        }

        return (subscriptionDetails != null)
                && "ACTIVE".equals(subscriptionDetails.getStatus());
    }
}
