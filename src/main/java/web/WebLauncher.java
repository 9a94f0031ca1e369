/*
 * Opens the purchase confirmation screen for an EAN with the given arguments; deviceId and
 * screenName are accepted but not passed on.
 */
package web;

import android.content.Context;
import android.os.Bundle;

import com.bn.nook.util.CommonLaunchUtils;

public abstract class WebLauncher {

    public static void openUrl(Context context, String ean, String deviceId, String screenName, Bundle args) {
        CommonLaunchUtils.startPurchaseConfirm(context, ean, null, args);
    }

}
