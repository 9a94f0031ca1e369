/*
 * Gathers process-wide reader helpers. It gives access to the application, context and file paths
 * through NookApplication, and holds the current reader activity weakly. It also keeps a lazily
 * created shared thread pool and a one-time initialization flag. Per-book first-run tip flags live
 * in SharedPreferences files named "VIRGIN_RUN_FILE" plus a book id. Each tip has a check and a
 * setter that work on the same key, and the check reports the tip as needed until the setter
 * stores the shown value.
 */
package com.bn.nook.reader.lib.util;

import nook.data.AppContext;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReaderApplication {
   private static final Object sActivityLock = new Object();
   private static final String TAG = "ReaderApplication";
   private static ExecutorService sExecutor = null;
   private static final Object sInitializedLock = new Object();
   /**
    * Held weakly so the registered activity can still be garbage collected, which means
    * getReaderActivity can return null.
    */
   private static WeakReference<Activity> sActivityRef;
   private static boolean sInitialized;
   public static int sActivityCount;

   static {
      sActivityRef = new WeakReference((Object)null);
      sInitialized = false;
      sActivityCount = 0;
   }

   public ReaderApplication() {
   }

   public static void clearReaderActivity(Activity activity) {
      Object lock = sActivityLock;
      synchronized(lock) {
         // Clears only when the caller is still the registered activity, so clearing an older
         // activity after a newer one was set has no effect.
         if(sActivityRef.get() == activity) {
            sActivityRef.clear();
         }

      }
   }

   private static String figureRawFingerprint() {
      return DeviceUtils.figureRawFingerprint(getContext());
   }

   private static String getAdobeDigitalPath() {
      return NookApplication.getAdobeDigitalPath();
   }

   public static Application getApplication() {
      return NookApplication.getApplication();
   }

   public static Context getContext() {
      return NookApplication.getContext();
   }

   public static AppContext getCoreContext() {
      return NookApplication.getNookCoreContext(getContext());
   }

   /**
    * Get EPUB tips shared preferences.
    */
   public static SharedPreferences getEpubTipsSharedPreference(Context context, long uniqueId) {
      // Builds the same file name as the auto page turn tip methods, so passing a book id as
      // uniqueId returns the preferences those methods read and write.
      return context.getSharedPreferences("VIRGIN_RUN_FILE" + uniqueId, Context.MODE_MULTI_PROCESS);
   }

   public static Executor getExecutor() {
      if(sExecutor == null) {
         // The pool is created on the first request and reused after that. A cached pool starts
         // threads on demand and lets idle ones expire.
         sExecutor = Executors.newCachedThreadPool();
      }

      return (Executor)sExecutor;
   }

   private static String getFulfilledBookPath() {
      return NookApplication.getFulfilledBookPath();
   }

   private static String getPackageName() {
      return getContext().getPackageName();
   }

   private static String getRMSDKSaltFilePath() {
      return NookApplication.getRMSDKSaltFilePath();
   }

   public static Activity getReaderActivity() {
      return (Activity)sActivityRef.get();
   }

   public static boolean isNeedShowEpub3AutoPageTurnTip(Context context, long bookId) {
      try {
         SharedPreferences prefs = context.getSharedPreferences("VIRGIN_RUN_FILE" + bookId, Context.MODE_MULTI_PROCESS);
         boolean isTipShown = prefs.getBoolean("AUTO_PAGE_TURN_VIRGIN_RUN_KEY", false);
         // A missing value reads as false, so a book never marked needs the tip. If reading fails,
         // the method returns false and the tip is skipped.
         return !isTipShown;
      } catch (Exception exception) {
         Log.e(TAG, "isNeedShowEpub3AutoPageTurnTip: " + exception);
         return false;
      }
   }

   public static boolean isNeedShowEpubRTLTip(SharedPreferences preferences, String key) {
      // The key is the prefix followed by the caller's key, for example "RTL_VIRGIN_RUN_KEY_" +
      // "abc", which gives one flag per key in the same preferences.
      return !preferences.getBoolean("RTL_VIRGIN_RUN_KEY_" + key, false);
   }
   public static boolean isNeedShowEpubTip(SharedPreferences preferences) {
      // The flag is stored as an int: 0 or absent means the tip is still needed, and
      // setEpubTipShow writes 1 once the tip has been shown.
      return preferences.getInt("VIRGIN_RUN_KEY", 0) == 0;
   }

   public static void setEpub3AutoPageTurnTipShow(Context context, long bookId, boolean isShownTip) {
      try {
         SharedPreferences prefs = context.getSharedPreferences("VIRGIN_RUN_FILE" + bookId, Context.MODE_MULTI_PROCESS);
         // commit writes synchronously, so the flag is saved before this method returns.
         prefs.edit().putBoolean("AUTO_PAGE_TURN_VIRGIN_RUN_KEY", isShownTip).commit();
      } catch (Exception exception) {
         Log.e(TAG, "setEpub3AutoPageTurnTipShow: " + exception);
      }
   }

   public static void setEpubRTLTipShow(SharedPreferences preferences, String key, boolean isShownTip) {
      preferences.edit().putBoolean("RTL_VIRGIN_RUN_KEY_" + key, isShownTip).commit();
   }

   public static void setEpubTipShow(SharedPreferences preferences, boolean isShownTip) {
      int value = 1;
      SharedPreferences.Editor editor = preferences.edit();
      if(!isShownTip) {
         value = 0;
      }

      editor.putInt("VIRGIN_RUN_KEY", value).commit();
   }

   public static void setReaderActivity(Activity activity) {
      if(sActivityRef.get() != null) {
         Object lock = sActivityLock;
         synchronized(lock) {
            sActivityRef = new WeakReference(activity);
         }
      } else {
         sActivityRef = new WeakReference(activity);
      }

   }

   public static void shutdownExecutor() {
      if(sExecutor != null) {
         sExecutor.shutdownNow();
         // Setting the field to null lets a later getExecutor call build a fresh pool instead of
         // handing out one that has been shut down.
         sExecutor = null;
      }

   }

   public static boolean testAndSetInitialized() {
      Object lock = sInitializedLock;
      synchronized(lock) {
         // Returns the value from before the call, so the first caller sees false and later
         // callers see true.
         boolean wasInitialized = sInitialized;
         if(!sInitialized) {
            sInitialized = true;
         }

         return wasInitialized;
      }
   }
}
