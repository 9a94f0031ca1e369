/*
 * Holds a strong static reference to the current reader activity, behind static methods of the
 * same names as those in ReaderApplication.
 */
package com.bn.nook.reader.lib.util;

import android.app.Activity;

public abstract class ReaderActivityHolder extends ReaderApplication {
   private static Activity activity;
   private static final Object activityLock;

   static {
      activityLock = new Object();
   }

   public static void clearReaderActivity(Activity readerActivity) {
      Object lock = activityLock;
      synchronized(lock) {
         // Clears only when the given activity is the one held, so a closing activity cannot wipe
         // out a newer one set after it.
         if(activity == readerActivity) {
            activity = null;
         }

      }
   }

   public static Activity getReaderActivity() {
      return activity;
   }

   public static void setReaderActivity(Activity readerActivity) {
      if(activity != null) {
         Object lock = activityLock;
         synchronized(lock) {
            activity = readerActivity;
         }
      } else {
         activity = readerActivity;
      }

   }
}
