package com.bn.nook.util;

import android.content.Context;

import androidx.annotation.Nullable;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Reports breadcrumbs, custom keys and non-fatal exceptions to Firebase Crashlytics.
 */
public class CrashTracker {
    public static final String KEY_CUSTOMER_ID = "CustomerId";
    public static final String TAG = "CrashTracker";

    /**
     * Makes sure that CrashTracker is initialized.
     */
    public static void init() {
        CrashTrackerManager.init(NookApplication.getContext());
    }

    public static void setCrashlyticsCollectionEnabled(boolean isEnabled) {
        FirebaseCrashlytics crashlytics = getFirebaseCrashlytics();
        if (crashlytics != null) {
            crashlytics.setCrashlyticsCollectionEnabled(isEnabled);
        }
    }


    public static void beginUserflow(String flow) {
    }

    public static void endUserflow(String flow) {
    }

    public static void cancelUserflow(String flow) {
    }

    public static void failUserflow(String flow) {
    }


    /**
     * Sets a key/value pair used for custom logging.
     *
     * @param key   key
     * @param value value
     */
    public static void setKeyValue(String key, String value) {
        FirebaseCrashlytics crashlytics = getFirebaseCrashlytics();
        if (crashlytics != null) {
            crashlytics.setCustomKey(key, value);
        }
    }

    /**
     * Logs a non-fatal exception.
     *
     * @param tag     Log tag
     * @param message Message to be logged as an error
     * @param e       original exception
     */
    public static void logException(String tag, String message, Throwable e) {
        Log.e(tag, message);

        FirebaseCrashlytics crashlytics = getFirebaseCrashlytics();
        if (crashlytics != null) {
            crashlytics.recordException(e);
        }
    }

    public static void leaveBreadcrumb(String messsage) {
        FirebaseCrashlytics crashlytics = getFirebaseCrashlytics();
        if (crashlytics != null) {
            crashlytics.log(messsage);
        }
    }

    @Nullable
    private static FirebaseCrashlytics getFirebaseCrashlytics() {
        Context context = NookApplication.getContext();
        try {
            return FirebaseCrashlytics.getInstance();
        } catch (Exception e) {
            try {
                FirebaseApp.initializeApp(context);
            } catch (Exception initException) {
                Log.e(TAG, "Failed ot get FirebaseCrashlytics instance! "+e);
                return null;
            }

            try {
                return FirebaseCrashlytics.getInstance();
            }
            catch (Exception finalException) {
                Log.e(TAG, "Failed ot get FirebaseCrashlytics instance! "+finalException);
                return null;
            }
        }
    }

    /**
     * These are the base strings for tracking download steps. To differentiate download steps,
     * append your step identifier to this base DownloadStep with the help of toString method
     * specified below.
     *
     */
    public static enum DownloadStep {

        DOWNLOAD_OPERATION_START("download_operation_start"),
        DOWNLOAD_OPERATION_CHECK_HEADER("download_operation_check_header"),
        DOWNLOAD_OPERATION_CONTENT("download_operation_content"),

        DOWNLOAD_OPERATION_CHECK_LICENSE("download_operation_check_license"),
        DOWNLOAD_OPERATION_INJECT_LICENSE("download_operation_inject_license"),

        DOWNLOAD_OPERATION_POST_PROCESSOR("download_operation_postprocessor"),

        DOWNLOAD_OPERATION("download_operation"),

        PRODUCT_HAS_FORMAT_CODE("product_has_format_code");


        /**
         * @param step A name (or part of a name when used with toString())
         * for a tracked download step.
         */
        private DownloadStep(String step) {
            mValue = step;
        }

        @Override
        public String toString() {
            return mValue;
        }

        /**
         * @param n Used to designate a particular instance of a download step.
         * @return Download step name in the form <base>_n
         */
        public String toString(int n) {
            return mValue + "_" + n;
        }

        private String mValue;
    }
}
