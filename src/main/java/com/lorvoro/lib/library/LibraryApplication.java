/*
 * Runs the library's app-wide setup inside a host application and provides one background thread
 * for tasks. onCreate must run before any other static method here. It records the calling
 * thread's id, starts the worker thread, creates the shared DAO and preferences, binds the
 * download-failure service and cancels an activity's tasks when that activity is destroyed. The
 * static execute variants post tasks to the worker handler and can record each task under an
 * owner, so that cancelTasks can later drop that owner's queued tasks. All of them lock on the
 * class, which guards the owner map. onDestroy releases the DAO, stops the worker looper and
 * unbinds the service.
 */
package com.lorvoro.lib.library;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.bn.nook.app.ActivityLifecycleAdapter;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.lorvoro.library.common.dao.LibraryDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;


public class LibraryApplication implements NookApplication.SubApp {
   private static final boolean TRACE = false;
   private static final String TAG = "LibraryApplication";
   private static int uiThreadId;
   private static Handler uiHandler;
   private static Handler bgHandler;
   private static ConditionVariable taskScheduler;
   private static LibraryDao dao;
   private static LibraryPreferences preferences;
   /**
    * Weak keys let a garbage-collected owner drop out without a cancel call. Weak task references
    * let finished tasks be collected while they are still listed.
    */
   private static Map<Object, List<WeakReference<LibraryApplication.BackgroundTask>>> executedTasks;
   private DownloadFailureConnection mDownloadFailureAttendantConnection;
   private Application mApp;

   public LibraryApplication() {
   }

   public static synchronized void execute(LibraryApplication.BackgroundTask task) {
      execute((BackgroundTask)task, (Object)null);
   }

   public static synchronized void executeFirst(LibraryApplication.BackgroundTask task) {
      executeFirst(task, (Object)null);
   }

   public static synchronized void execute(LibraryApplication.BackgroundTask task, Object owner) {
      execute(task, owner, false);
   }

   public static synchronized void executeFirst(LibraryApplication.BackgroundTask task, Object owner) {
      execute(task, owner, true);
   }

   /**
    * Callbacks are removed first, so a task instance that is already queued is moved rather than
    * run twice. For example, posting task T while T is waiting leaves one copy. Executing the same
    * task again under the same owner still appends another reference to that owner's list, and
    * cancelTasks handles the extra entry.
    */
   private static synchronized void execute(LibraryApplication.BackgroundTask task, Object owner, boolean first) {
      bgHandler.removeCallbacks(task);
      List refs;
      if(owner != null) {
         refs = (List)executedTasks.get(owner);
         if(refs == null) {
            refs = new ArrayList();
            executedTasks.put(owner, refs);
         }

         ((List)refs).add(new WeakReference(task));
      }

      if(first) {
         bgHandler.postAtFrontOfQueue(task);
      } else {
         bgHandler.post(task);
      }

   }

   /**
    * Only tasks still in the queue are removed; a task that is already running keeps going. The
    * owner's entry is dropped either way, so a second call with the same owner does nothing.
    */
   public static synchronized void cancelTasks(Object owner) {
      List refs = (List)executedTasks.remove(owner);
      if(refs != null) {
         Log.d("LibraryApplication", "Canceling " + refs.size() + " tasks");
         Iterator iterator = refs.iterator();

         while(iterator.hasNext()) {
            WeakReference ref = (WeakReference)iterator.next();
            Runnable task = (Runnable)ref.get();
            if(task != null) {
               bgHandler.removeCallbacks(task);
            } else {
               Log.d("LibraryApplication", "Task has been cleared so no need to cancel.");
            }
         }
      }

   }

   public static int currentThreadId() {
      return Process.myTid();
   }

   public static LibraryDao getDao() {
      return dao;
   }

   public static LibraryPreferences getPreferences() {
      return preferences;
   }

   private static boolean isUiThread() {
      return currentThreadId() == uiThreadId;
   }

   public void onCreate(Application application) {
      this.mApp = application;
      // Handler() below binds to this same thread's looper, so uiThreadId and uiHandler both refer
      // to the thread that calls onCreate.
      uiThreadId = currentThreadId();
      Log.d("LibraryApplication", "UI Thread Id: " + uiThreadId);
      uiHandler = new Handler();
      HandlerThread ht = new HandlerThread("LibraryApplication - BG");
      ht.start();
      bgHandler = new Handler(ht.getLooper());
      Log.d("LibraryApplication", "BG Thread Id: " + ht.getThreadId());
      taskScheduler = new ConditionVariable(true);
      dao = new LibraryDao(application, true);
      preferences = new DefaultLibraryPreferences(application, dao);
      executedTasks = new WeakHashMap();

      // Bind to the DownloadFailureAttendant service
      this.mDownloadFailureAttendantConnection = new DownloadFailureConnection();
      // BIND_AUTO_CREATE creates the service if needed and keeps it alive while this binding
      // lasts.
      application.bindService(new Intent(application, DownloadFailureAttendant.class), this.mDownloadFailureAttendantConnection, Context.BIND_AUTO_CREATE);
	  // Activities serve as task owners, so destroying one cancels its tasks.
	  application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
		@Override
		public void onActivityDestroyed(Activity activity) {
			Log.d(TAG, activity.getLocalClassName()+" destroyed.");
		   cancelTasks(activity);
		}
	});
  
      // The DAO is opened last, after every static field has been set.
      dao.open();
   }

   public void onDestroy() {
      dao.release();
      // Quitting the looper discards any tasks still queued, without running them.
      bgHandler.getLooper().quit();
      // Unbind from the DownloadFailureAttendant service
      this.mApp.unbindService(this.mDownloadFailureAttendantConnection);
   }

   /**
    * Neither callback does anything; the connection object is kept so onDestroy can pass it to
    * unbindService.
    */
   private class DownloadFailureConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
   }
   /**
    * Subclasses supply run(). execute posts the instance itself, and cancelTasks removes it by
    * that same identity.
    */
   public abstract static class BackgroundTask<I, R> implements Runnable {
   }
}
