/*
 * Tracks the current reader activity through a static weak reference, so this holder alone does
 * not keep a finished activity alive. getReaderActivity returns null once the reference is cleared
 * or collected.
 */
package com.bn.nook.reader.lib.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class ReaderActivityRef extends ReaderApplication {
   private static final Object activityLock = new Object();
   private static WeakReference activityRef = new WeakReference((Activity)null);

   public static void clearReaderActivity(Activity activity) {
      Object lock = activityLock;
      synchronized(lock) {
         // The check compares identity, so an older activity being cleared leaves a newer
         // registration in place.
         if(activityRef.get() == activity) {
            activityRef.clear();
         }

      }
   }

   public static Activity getReaderActivity() {
      return (Activity)activityRef.get();
   }

   public static void setReaderActivity(Activity activity) {
      if(activityRef.get() != null) {
         Object lock = activityLock;
         synchronized(lock) {
            activityRef = new WeakReference(activity);
         }
      } else {
         activityRef = new WeakReference(activity);
      }

   }
}
