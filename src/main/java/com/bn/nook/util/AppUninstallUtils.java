/*
 * Requests uninstallation of a package by broadcasting an action intent that carries the package
 * name and a flag telling whether its data is kept.
 */
package com.bn.nook.util;

import android.content.Context;
import android.content.Intent;

public abstract class AppUninstallUtils {
    public static void requestUninstall(Context context, String pkg, boolean keepContent) {
        Intent i = new Intent("com.bn.action.REQUEST.BNUNINSTALL");
        i.putExtra("pkg.uninstallation.name", pkg);
        i.putExtra("com.bn.nook.app.KEEP_DATA", keepContent);
        IntentUtils.sendBroadcast(context, i);
    }
}
