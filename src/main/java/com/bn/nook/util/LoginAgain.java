package com.bn.nook.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bn.nook.app.NookApplication;

import java.io.File;

/**
 * The flag that asks the user to sign in again after the app cleared its data (a corrupt
 * database). It lives in a preference file of its own, which clearing the others keeps.
 */
public final class LoginAgain {

    private static final String PREFS_NAME = "login_again";
    private static final String KEY_LOGIN_AGAIN = "login_again";

    private LoginAgain() {
    }

    private static SharedPreferences prefs() {
        return NookApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setLoginAgain(boolean loginAgain) {
        prefs().edit().putBoolean(KEY_LOGIN_AGAIN, loginAgain).commit();
    }

    public static boolean isLoginAgain() {
        return prefs().getBoolean(KEY_LOGIN_AGAIN, false);
    }

    /** Deletes every preference file of the app but the one that holds this flag. */
    public static void clearPreferenceFiles() {
        File dir = new File(NookApplication.getContext().getApplicationInfo().dataDir, "shared_prefs");
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.getName().equals(PREFS_NAME + ".xml")) {
                file.delete();
            }
        }
    }
}
