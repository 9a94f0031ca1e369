/*
 * Wraps an e-paper device's vendor services for app code. It detects the device model from Build
 * fields, reaches a display controller in a partner package through reflection to invalidate or
 * fully refresh views, and talks to a status bar service bound over IPC for progress, suspend,
 * front light and similar state. Static fields hold the shared state: the cached partner context,
 * the bound service and its binding flag, the last requested status bar visibility and name, and a
 * counter that decides when a plain refresh becomes a full one. bindStatusBarService must run once
 * with the Application before ensureStatusBarService can rebind on its own; service calls go
 * through ensureStatusBarService and skip the remote call when no service is connected.
 * installActivityCallbacks hooks the activity lifecycle so each newly shown activity notifies the
 * status bar service and gets refreshed.
 */
package com.lorvoro.lib.epdcommon;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.lib.epdcommon.view.PageFooter;

import app.display.DisplayDimens;
import app.display.PageKeyListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

 /**
  * Declared abstract and holding only static members, so it is used without instances.
  */
 public abstract class EpdUtils{
    /**
     * Set only by bindStatusBarService; ensureStatusBarService can rebind only once this is
     * non-null.
     */
    private static Application application;
    /**
     * Once set, getPartnerContext returns this cache whatever context it is given.
     */
    private static Context partnerContext;
    private static final String TAG = "EpdUtils";
    /**
     * Delayed refreshes, progress end and listener changes are all posted here, so they run on the
     * UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static IStatusBarService statusBarService = null;
    private static ServiceConnection statusBarConnection = null;
    /**
     * Once a bindService call has succeeded this stays true, because later binds OR the new result
     * with it; ensureStatusBarService then waits for the held binding instead of binding again.
     */
    private static boolean statusBarBound = false;
    /**
     * Last name given to registerStatusBarName, replayed with count 0 when the service connects.
     */
    private static String statusBarName = null;
    private static boolean enabled = false;
    /**
     * This flag and statusBarShown record the last request, so calls made before the service
     * connects are replayed by onServiceConnected.
     */
    private static boolean statusBarEnabled = true;
    private static boolean statusBarShown = false;
    /**
     * Consumed by handleShown, which clears it after doing the full refresh.
     */
    private static boolean needToFullRefresh = false;
    private static boolean fullRefreshEnabled = true;
    private static boolean lifecycleCallbacksRegistered = false;
    /**
     * A single runnable instance, so scheduleProgressEnd can cancel an earlier pending end before
     * posting a new one.
     */
    private static Runnable progressEndTask = () -> EpdUtils.onProgressEnd();

    /**
     * The first matching model check decides the letter; a device matching none gets an empty
     * string, used as the suffix in getBuildVersionString.
     */
    private static String getModelCode(){
        if(isModel510()){
            return "P";
        }
        if(isModel520()){
            return "J";
        }
        if(isModel700()){
            return "Q";
        }
        if(isModel1000()){
            return "A";
        }
        if(isModel1100()){
            return "G";
        }
        if(isModel1300()){
            return "E";
        }

        return "";
    }

    /**
     * Returns the partner package's context, whose class loader is used to load the display
     * controller. A null argument gives null. When the utilities are disabled or the model is not
     * in the checked family, the argument itself comes back. Otherwise the cached context wins,
     * and null is returned only while creating the package context keeps failing.
     */
    public static Context getPartnerContext(Context secondary){
        if (secondary == null){
            return null;
        }

        if(!isEnabled() || !isBnrvDevice()){
            return secondary;
        }

        if(partnerContext != null){
            return partnerContext;
        }

        // When the caller already runs in the partner package, its own context is cached instead
        // of creating one.
        if(secondary.getPackageName().equals(NOOK_PARTNER_PACKAGE)){
            partnerContext = secondary;
            return secondary;
        }

        try{
            // Including code is what lets getClassLoader() load the partner's display controller.
            // On failure the cache stays null and the next call tries again.
            partnerContext = secondary.createPackageContext(NOOK_PARTNER_PACKAGE, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            Log.d(TAG, "getPartnerContext: " + partnerContext);
        }
        catch (Exception ex){
            Log.e(TAG, "getPartnerContext", ex);
        }

        return partnerContext;
    }

    /**
     * Example: INCREMENTAL "123_abc" on a model matching isModel1100 gives "123(G)"; with no
     * underscore the whole string is kept, and an unknown model gives "123()".
     */
    public static String getBuildVersionString(){
        String version = Build.VERSION.INCREMENTAL;
        if(version.contains("_")){
            version = version.substring(0, version.indexOf("_"));
        }

        return version + "(" + getModelCode() + ")";
    }

    /**
     * The extras are added only for the setup flow; otherwise the plain picker action is sent.
     */
    public static Intent createWifiPickerIntent(boolean wifiSetup) {
        Intent wifiPickerIntent = new Intent("nook.net.wifi.PICK_WIFI_NETWORK");
        if (wifiSetup){
            wifiPickerIntent.putExtra("firstRun", true);
            wifiPickerIntent.putExtra("only_access_points", true);
            wifiPickerIntent.putExtra("wifi_enable_next_on_connect", true);
        }

        return wifiPickerIntent;
    }

     /**
      * Only down events turn pages, so a press moves one page and its release is ignored; each
      * auto-repeat down event turns another page.
      */
     public static void handleFooterKeyEvent(KeyEvent event, PageFooter footer){
         if(!isEnabled() || footer == null){
             return;
         }

         if (event.getAction() == KeyEvent.ACTION_DOWN) {
             int keyCode = event.getKeyCode();
             if (isNextPageKey(keyCode)) {
                 footer.nextPage();
             } else if (isPreviousPageKey(keyCode)) {
                 footer.previousPage();
             }
         }
     }

    /**
     * Unlike handleFooterKeyEvent, this does not filter by action: the listener gets both down and
     * up events and must tell them apart itself.
     */
    public static void dispatchPageKeyEvent(KeyEvent event, PageKeyListener listener){
        if (!isEnabled() || listener == null) {
            return;
        }

        int keyCode = event.getKeyCode();
        if (isNextPageKey(keyCode)) {
            listener.onNextPageKeyEvent(event);
        } else if (isPreviousPageKey(keyCode)) {
            listener.onPreviousPageKeyEvent(event);
        }
    }

    static boolean isStatusBarShown() {
        return statusBarShown;
    }

    public static void hideStatusBar() {
        // Recorded before the remote call, so hiding is still replayed on connect when the service
        // is not bound yet; a RemoteException is swallowed.
        statusBarShown = false;
        Log.d(TAG, "hide StatusBar");
        if (ensureStatusBarService()) {
            try {
                statusBarService.hide();
            } catch (RemoteException re) {
            }
        }
    }

    /**
     * Registers at most once per process, because the flag is set after registering. While
     * disabled, nothing is registered and the flag stays false, so a later call can still
     * register. The parameter shadows the static field and does not set it.
     */
    public static void installActivityCallbacks(Application application){
         if(lifecycleCallbacksRegistered || !isEnabled()){
             return;
         }

        // The anonymous callbacks follow the single most recently resumed activity and react when
        // its first frame is drawn or laid out.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Posted 1000 ms after a pause and cancelled by the next create, start or resume, so
            // it runs only when no activity comes up in that time.
            private Runnable shownRunnable = () -> {
                this.handleShown();
            };
            private Activity activity = null;
            // toString of the activity resumed before the current one, compared in handleShown to
            // spot the same instance coming back.
            private String previousActivity = "";
            private ViewTreeObserver.OnDrawListener drawListener = () -> {
                this.onDrawEvent();
            };

            private ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
                this.onLayoutEvent();
            };

            // One listener is reused for every activity; setActivity switches its target, and null
            // makes it ignore focus changes.
            private EpdUtils.WindowFocusListener focusListener = new EpdUtils.WindowFocusListener(this.activity);
            // Reset on each resume, so the notify-and-refresh part of handleShown runs once per
            // resume even though draw and layout fire many times.
            private boolean isShown = false;

            private void onDrawEvent() {
                Log.d("EpdUtils", "onDraw");
                this.handleShown();
            }

            private void onLayoutEvent() {
                Log.d("EpdUtils", "onLayout");
                this.handleShown();
            }

            // Re-attaches the focus listener to the current activity after the 300 ms that
            // handleShown waits.
            private void addListeners() {
                this.activity.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(this.focusListener);
                this.focusListener.setActivity(this.activity);
            }

            // Detaches the draw and layout listeners that onActivityResumed attached, so they stop
            // calling handleShown after the first show.
            private void removeListeners() {
                this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this.drawListener);
                this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
            }

            // First consumes a pending full-refresh request. Then, once per resume, it notifies
            // the service, refreshes and swaps listeners. That second part needs a connected
            // service; without one isShown stays false and the next draw or layout tries again.
            public void handleShown() {
                Log.d("EpdUtils", "onActivityShown: mIsShown? " + this.isShown + ", sNeedToFullRefresh? " + EpdUtils.needsFullRefresh() + ", current: " + this.activity + ", previous: " + this.previousActivity);
                if (EpdUtils.needsFullRefresh()) {
                    EpdUtils.invalidateView(this.activity.getWindow().getDecorView(), 1);
                    EpdUtils.fullRefresh(this.activity.getWindow().getDecorView(), true);
                    EpdUtils.setNeedToFullRefresh(false);
                }

                if (!this.isShown) {
                    if (EpdUtils.ensureStatusBarService()) {
                        try {
                            EpdUtils.getStatusBarService().notifyActivityShown();
                        } catch (RemoteException re) {
                            Log.e("EpdUtils", "onActivityShown: " + re, re);
                        }

                        // Activity keeps Object's toString of class name and identity hash, so
                        // equality means the same instance was resumed again; that case forces the
                        // full refresh, while another activity goes through the refresh counter.
                        boolean needWindowFocusFix = this.activity.toString().equals(this.previousActivity);
                        EpdUtils.fullRefresh(this.activity.getWindow().getDecorView(), needWindowFocusFix);
                        this.isShown = true;
                        // The focus listener is off for 300 ms after showing, so focus changes in
                        // that window queue no refresh on top of the one just scheduled.
                        EpdUtils.removeWindowFocusListener(this.activity, this.focusListener);
                        this.focusListener.setActivity(null);
                        EpdUtils.getMainHandler().postDelayed(() -> {
                            this.addListeners();
                        }, 300L);

                        if (this.activity != null){
                            // Posted rather than called directly, because ViewTreeObserver rejects
                            // removing an OnDrawListener while onDraw is being dispatched.
                            EpdUtils.getMainHandler().post(() -> {
                                this.removeListeners();
                            });
                        }

                        // The activity is now shown, so a delayed handleShown left from an earlier
                        // pause is no longer needed.
                        EpdUtils.getMainHandler().removeCallbacks(this.shownRunnable);
                    }

                    Log.d("EpdUtils", "onActivityShown: End");
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Log.d("EpdUtils", "onActivityCreated");
                EpdUtils.getMainHandler().removeCallbacks(this.shownRunnable);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d("EpdUtils", "onActivityStarted");
                EpdUtils.getMainHandler().removeCallbacks(this.shownRunnable);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Attaching the draw and layout listeners here makes the activity's first frame
                // trigger handleShown.
                Log.d("EpdUtils", "onActivityResumed");
                EpdUtils.getMainHandler().removeCallbacks(this.shownRunnable);
                if (this.activity != null) {
                    this.previousActivity = this.activity.toString();
                }

                this.activity = activity;
                this.activity.getWindow().getDecorView().getViewTreeObserver().addOnDrawListener(this.drawListener);
                this.activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
                this.isShown = false;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d("EpdUtils", "onActivityStopped");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d("EpdUtils", "onActivityPaused");
                // Detaches the focus listener from the tracked activity, then schedules
                // handleShown. If nothing resumes within 1000 ms and this activity was already
                // shown, only a pending full refresh is done.
                EpdUtils.removeWindowFocusListener(this.activity, this.focusListener);
                this.focusListener.setActivity(null);
                EpdUtils.getMainHandler().postDelayed(this.shownRunnable, 1000L);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d("EpdUtils", "onActivityDestroyed");
            }
        });
        lifecycleCallbacksRegistered = true;
    }

    static IStatusBarService getStatusBarService() {
        return statusBarService;
    }

    static void setStatusBarService(IStatusBarService service) {
        statusBarService = service;
    }

    public static void startProgress(String msg) {
        // progressActive becomes true only when the remote call returned; while it is set,
        // regaining window focus refreshes nothing.
        if(ensureStatusBarService()){
            try{
                statusBarService.startProgress(msg);
                progressActive = true;
            }catch (RemoteException re){

            }

        }
    }

    /**
     * The tokens tag posted runnables so that all pending full refreshes, or all pending plain
     * ones, can be cancelled as a group.
     */
    private static Object fullRefreshToken = new Object();
    private static Object refreshToken = new Object();
    /**
     * Plain refreshes counted since the last full refresh; shared by scheduleRefresh and
     * fullRefreshAfter.
     */
    private static int refreshCount = 0;

    /**
     * Two key codes count as next and two as previous; the getters below return one code from each
     * pair.
     */
    public static boolean isNextPageKey(int keyCode) {
        return keyCode == 139 || keyCode == 142;
    }

    public static int getNextPageKeyCode() {
        return 139;
    }

    public static boolean isPreviousPageKey(int keyCode) {
        return keyCode == 140 || keyCode == 141;
    }

    public static int getPreviousPageKeyCode() {
        return 141;
    }

    /**
     * Creates and attaches a listener; the caller keeps the result to remove it later. A null
     * activity attaches nothing and returns null.
     */
    public static WindowFocusListener createWindowFocusListener(Activity activity){
        if (activity != null){
            WindowFocusListener focusListener = new WindowFocusListener(activity);
            activity.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
            return focusListener;
        }
        return null;
    }

    /** Attaches the given listener, or a new one when it is null, to the activity's window. */
    public static void registerFocusListener(Activity activity, WindowFocusListener listener) {
        if (activity == null) {
            return;
        }
        activity.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(
                listener != null ? listener : new WindowFocusListener(activity));
    }

    /**
     * Does nothing when either argument is null.
     */
    public static void removeWindowFocusListener(Activity activity, WindowFocusListener listener){
        if (listener == null || activity == null){
            return;
        }

        activity.getWindow().getDecorView().getViewTreeObserver().removeOnWindowFocusChangeListener(listener);
    }

    /**
     * On regaining focus it schedules a plain refresh of the decor view, using
     * DisplayDimens.getPageWidthMedium() as the delay in milliseconds. It skips activities whose
     * toString contains the reader activity's name and skips while a progress is active.
     */
    public static class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
        private Activity focusedActivity;

        public WindowFocusListener(Activity activity) {
            this.focusedActivity = activity;
        }

        public void setActivity(Activity activity) {
            this.focusedActivity = activity;
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (hasFocus && this.focusedActivity != null && !this.focusedActivity.toString().contains("com.bn.nook.reader.activities.ReaderActivity")) {
                Log.d("EpdUtils", "window focus back");
                if (!progressActive) {
                    EpdUtils.refreshView(this.focusedActivity.getWindow().getDecorView(), DisplayDimens.getPageWidthMedium());
                }
            }
        }
    }

    public static boolean isFullRefreshEnabled() {
        return fullRefreshEnabled;
    }

    public static void setFullRefreshEnabled(boolean enabled) {
        fullRefreshEnabled = enabled;
    }

    public static void fillWhite(int page) {
        Log.d(TAG, "fillWhite: " + page);
        if (ensureStatusBarService()) {
            try {
                // Math.max raises small values: 300 becomes 750, while 1000 stays 1000.
                statusBarService.fillWhite(Math.max(page, 750));
            } catch (RemoteException re) {
                Log.e(TAG, "fillWhite: " + re, re);
            }
        }
    }

    public static boolean isModel520() {
        return Build.MODEL.equalsIgnoreCase("BNRV520");
    }

    /**
     * Repeated calls keep only the latest deadline: 500 then 200 ends the progress 200 ms after
     * the second call. Without a service no end is scheduled.
     */
    public static void scheduleProgressEnd(int duration) {
        if  (ensureStatusBarService()) {
            mainHandler.removeCallbacks(progressEndTask);
            mainHandler.postDelayed(progressEndTask, duration);
        }
    }

    public static boolean isEmulator() {
        // Both the product and the model prefix must match.
        return Build.PRODUCT.equals("vbox86p") && Build.MODEL.startsWith("BNRV");
    }

    private static void fullRefreshView(View view) {
        Log.d(TAG, "full refresh invalidateView");
        // Only the argument distinguishes this from invalidateViewNow, which passes 0.
        EpdUtils.invalidateView(view, 5);
    }

    public static void fullRefresh(View view) {
        fullRefresh(view, false);
    }

    public static void fullRefresh(View view, boolean force) {
        // DisplayDimens.getPageWidth() is used as the delay in milliseconds.
        fullRefreshAfter(view, force, DisplayDimens.getPageWidth());
    }

    // Unforced requests are skipped until ten have been counted.
    public static void fullRefreshAfter(View view, boolean force, int delay) {
        if (!fullRefreshEnabled) {
            Log.d(TAG, "fullRefresh skipped. sFullRefreshEnabled = " + fullRefreshEnabled);
        } else if (!force && refreshCount < 10) {
            Log.d(TAG, "fullRefresh skipped. sRefreshCount = " + refreshCount + " < 10");
            ++refreshCount;
        } else {
            // Resets the counter and cancels pending plain and full refreshes, so one full
            // refresh, delay ms from now, replaces them all.
            refreshCount = 0;
            mainHandler.removeCallbacksAndMessages(fullRefreshToken);
            mainHandler.removeCallbacksAndMessages(refreshToken);
            mainHandler.postAtTime(() -> {
                fullRefreshView(view);
            }, fullRefreshToken, SystemClock.uptimeMillis() + delay);
        }
    }

    /**
     * Package-private entry used by WindowFocusListener.
     */
    static void refreshView(View view, int delay) {
        scheduleRefresh(view, delay);
    }

    /**
     * Each plain refresh raises refreshCount. Once it reaches 10, the request becomes a forced
     * full refresh that resets it. A newer plain refresh cancels a pending one, so bursts collapse
     * into the last.
     */
    private static void scheduleRefresh(View view, int delay) {
        if (refreshCount >= 10) {
            fullRefreshAfter(view, true, DisplayDimens.getPageWidth());
        } else {
            ++refreshCount;
            mainHandler.removeCallbacksAndMessages(refreshToken);
            mainHandler.postAtTime(() -> {
                invalidateViewNow(view);
            }, refreshToken, SystemClock.uptimeMillis() + delay);
        }
    }

    private static void invalidateViewNow(View view) {
        invalidateView(view, 0);
    }

    public static boolean isValueInRange(float minInclusive, float maxInclusive) {
        // Without a connected service getFrontLight returns 0, so a range that includes 0 reports
        // true.
        float value = getFrontLight();
        return value >= minInclusive && value <= maxInclusive;
    }

    public static void reboot(String reason) {
        if (ensureStatusBarService()) {
            try {
                statusBarService.reboot(reason);
            } catch (RemoteException re) {
                Log.e(TAG, "reboot: " + re);
            }
        }
    }

    static Handler getMainHandler() {
        return mainHandler;
    }

    static String getStatusBarName() {
        return statusBarName;
    }

    /**
     * Unlike the name and visibility, a property is not remembered, so it is lost if the service
     * is not connected.
     */
    public static void setStatusBarProperty(String key, String value) {
        if (ensureStatusBarService()) {
            try {
                statusBarService.setProperty(key, value);
            } catch (RemoteException re) {
            }
        }
    }

    public static void resetWifiEnabledBeforeReaderResume() {
        android.util.Log.d(TAG, "resetWifiEnabledBeforeReaderResume: ");
        if (!ensureStatusBarService()) {
            return;
        }

        try {
            statusBarService.resetWifiEnabledBeforeReaderResume();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void setDirectSuspend(boolean enable, boolean resetMode, boolean deepSleep) {
        android.util.Log.d(TAG, "setDirectSuspend: " + enable);
        if (ensureStatusBarService()) {
            try {
                statusBarService.setDirectSuspend(enable, resetMode, deepSleep);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False when the service is unreachable or the call fails, which isDirectSuspendRequired then
     * reads as needing direct suspend.
     */
    public static boolean getDirectSuspend() {
        android.util.Log.d(TAG, "getDirectSuspend: ");
        if (ensureStatusBarService()) {
            try {
                return statusBarService.getDirectSuspend();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }



    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isModel1000Or1100() {
        return isModel1000() || isModel1100();
    }

    public static boolean isModel1000() {
        return Build.MODEL.equalsIgnoreCase("BNRV1000");
    }

    public static boolean isModel1300() {
        return Build.MODEL.equalsIgnoreCase("BNRV1300");
    }

    public static boolean isModel1100() {
        return Build.MODEL.equalsIgnoreCase("BNRV1100");
    }

    public static boolean isModel510() {
        return Build.MODEL.equalsIgnoreCase("BNRV510");
    }

    /**
     * The partner's display controller, which refreshes the surfaces laid over a page (its videos),
     * has been reached.
     */
    public static boolean allowsNavigation() {
        return partnerContext != null;
    }

    public static boolean isModel700() {
        return Build.MODEL.equalsIgnoreCase("BNRV700");
    }

    public static boolean isSupportedModel() {
        return isModel1000() || isModel1100() || isModel1300();
    }

    public static boolean isDirectSuspendRequired() {
        // True on any unsupported model regardless of the service; on a supported model it is true
        // unless the service reports direct suspend on.
        return !isSupportedModel() || !getDirectSuspend();
    }

    /** True when the device has the sparse disk, whose folder is /storage/spsd/. */
    public static boolean hasSparseDisk() {
        return new java.io.File("/storage/spsd/").isDirectory();
    }

    /**
     * The WebViews of Android 8 and later scroll the document element, whose horizontal offset
     * document.body.scrollLeft no longer reports; window.pageXOffset does.
     */
    public static boolean needsPageXOffset() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isBnrvDevice() {
        // Upper-cases first so the prefix test ignores case, like the equalsIgnoreCase model
        // checks.
        return Build.MODEL.toUpperCase().startsWith("BNRV");
    }

    public static boolean isMassStorageEnabled() throws IOException {
        // True when the first line of this sysfs file is missing or empty; a file that cannot be
        // opened throws IOException to the caller.
        return isSysFileEmpty("/sys/class/android_usb/f_mass_storage/lun/file");
    }

    private static boolean isSysFileEmpty(String filePath)
            throws IOException {
        File file = new File(filePath);
        InputStream inputStream = null;
        BufferedReader br = null;
        try {
            inputStream = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(inputStream));
            // Only the first line is read.
            String line = br.readLine();
            return line == null || line.isEmpty();
        } finally {
            // Closing the reader also closes the stream beneath it; the second close covers the
            // case where the reader was never built.
            if (br != null) {
                br.close();
            }

            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * handleShown reads this and clears it after the full refresh.
     */
    public static void setNeedToFullRefresh(boolean needToFullRefresh) {
        Log.d(TAG, "setNeedToFullRefresh: " + needToFullRefresh);
        EpdUtils.needToFullRefresh = needToFullRefresh;
    }

    static boolean needsFullRefresh() {
        return needToFullRefresh;
    }

    public static boolean isLockScreenLocked() {
        if (ensureStatusBarService()) {
            try {
                // False when the service is unreachable or the call fails; isPowerOffScreenOn
                // below behaves the same.
                return statusBarService.isLockScreenLocked();
            } catch (RemoteException re) {
                Log.e(TAG, "isLockScreenLocked: " + re, re);
            }
        }
        return false;
    }

    /**
     * Crashes while the device shows its power-off screen are only logged: the app is going down
     * with the device.
     */
    public static boolean shouldIgnoreUncaughtExceptions() {
        return isPowerOffScreenOn();
    }

    /** A playable pre-order's message is left out on the e-paper device, which plays none. */
    public static boolean showPreorderMessage() {
        return !isEnabled();
    }

    public static boolean isPowerOffScreenOn() {
        if (ensureStatusBarService()) {
            try {
                return statusBarService.isPowerOffScreenOn();
            } catch (RemoteException re) {
                Log.e(TAG, "isPowerOffScreenOn: " + re, re);
            }
        }
        return false;
    }

     public static float getFrontLight() {
        // Stays 0 when the service is unreachable or the call fails.
        float value = 0;
        if (ensureStatusBarService()) {
            try {
                value = statusBarService.getFrontLight();
            } catch (RemoteException ignored) {
            }
        }
        return value;
    }

     /**
      * Resolves the partner context from the application context, then calls the controller's
      * static method through reflection. Reflection failures are logged as warnings, and an
      * exception thrown by the controller arrives wrapped in InvocationTargetException.
      */
     public static void addEpdc(Context context, Surface surface, int invalidateFlags[]){
         if (context == null){
             return;
         }

         getPartnerContext(context.getApplicationContext());
         if(partnerContext == null){
             Log.e(TAG, "addEpdc: null partner Context");
             return;
         }

         ClassLoader cl = partnerContext.getClassLoader();
         try{
             Class epdClass = cl.loadClass(EPD_DISPLAY_CONTROLLER);
             // getDeclaredMethod finds only methods declared on that class itself, not inherited
             // ones; class and method are looked up again on every call.
             Method controllerMethod = epdClass.getDeclaredMethod("addEpdc", Surface.class, int[].class);
             controllerMethod.invoke(epdClass, surface, invalidateFlags);
         }
         catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ex){
             Log.w(TAG, "addEpdc: " + ex);
         }
     }

    /**
     * Set by startProgress and cleared by onProgressEnd; WindowFocusListener reads it.
     */
    public static boolean progressActive = false;
    public static String alarmManagerTimezone = "alarm_manager_timezone";

    private static void onProgressEnd() {
        try {
            Log.d(TAG, "sProgressEnd");
            // The flag is cleared when endProgress returns or no service exists; a RemoteException
            // leaves it true.
            if (statusBarService != null) {
                statusBarService.endProgress();
            }

            progressActive = false;
        } catch (RemoteException re) {
            Log.e(TAG, "sProgressEnd: " + re, re);
        }
    }

    /**
     * Same reflection path as addEpdc, keyed on the view's application context; the int goes to
     * the controller unchanged.
     */
    public static void invalidateView(View view, int delay){
        if (view == null){
            return;
        }

        getPartnerContext(view.getContext().getApplicationContext());
        if(partnerContext == null){
            Log.e(TAG, "invalidateView: null partner Context");
            return;
        }

        ClassLoader cl = partnerContext.getClassLoader();
        try{
            Class epdClass = cl.loadClass(EPD_DISPLAY_CONTROLLER);
            Method controllerMethod = epdClass.getDeclaredMethod("invalidateView", View.class, int.class);
            controllerMethod.invoke(epdClass, view, delay);
        }
        catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ex){
            Log.w(TAG, "invalidateView: " + ex);
        }
    }

    /**
     * Same reflection path as invalidateView, calling the controller's invalidateDelayed with a
     * long duration and a mode.
     */
    public static void invalidateViewDelayed(View view, long duration, int mode){
        if (view == null){
            return;
        }

        getPartnerContext(view.getContext().getApplicationContext());
        if(partnerContext == null){
            Log.e(TAG, "invalidateDelayed: null partner Context");
            return;
        }

        ClassLoader cl = partnerContext.getClassLoader();
        try{
            Class epdClass = cl.loadClass(EPD_DISPLAY_CONTROLLER);
            Method controllerMethod = epdClass.getDeclaredMethod("invalidateDelayed", View.class, long.class, int.class);
            controllerMethod.invoke(epdClass, view, duration, mode);
        }
        catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ex){
            Log.w(TAG, "invalidateDelayed: " + ex);
        }
    }

    /**
     * Same reflection path, passing only the view to the controller's setStaticView.
     */
    public static void setStaticView(View view){
        if (view == null){
            return;
        }

        getPartnerContext(view.getContext().getApplicationContext());
        if(partnerContext == null){
            Log.e(TAG, "setStaticView: null partner Context");
            return;
        }

        ClassLoader cl = partnerContext.getClassLoader();
        try{
            Class epdClass = cl.loadClass(EPD_DISPLAY_CONTROLLER);
            Method controllerMethod = epdClass.getDeclaredMethod("setStaticView", View.class);
            controllerMethod.invoke(epdClass, view);
        }
        catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ex){
            Log.w(TAG, "setStaticView: " + ex);
        }
    }

    private static final String EPD_DISPLAY_CONTROLLER = "com.lorvoro.partner.EpdDisplayController";
    private static final String NOOK_PARTNER_PACKAGE = "com.lorvoro.partner";
    private static final String INTENT_ACTION_STATUS_BAR = "com.lorvoro.intent.action.statusbar";

    /**
     * Binding is asynchronous, so the call that starts a bind still returns false; the service
     * arrives later through onServiceConnected. A rebind reuses the callback stored by the first
     * bindStatusBarService.
     */
    public static boolean ensureStatusBarService(){
         if(statusBarService != null){
             return true;
         }

         if(isEnabled() && application != null && !statusBarBound){
             bindStatusBarService(application, statusBarConnection);
         }

         return statusBarService != null;
    }

    public static void setStatusBarEnabled(boolean enabled) {
        // Recorded first so onServiceConnected can replay it.
        statusBarEnabled = enabled;
        if (ensureStatusBarService()) {
            try {
                statusBarService.setStatusBarEnabled(enabled);
            } catch (RemoteException re) {

            }
        }
    }

    static boolean isStatusBarEnabled() {
        return statusBarEnabled;
    }

    /**
     * Each call starts the service and binds again with a wrapper connection, storing the
     * application and callback for later rebinds. The wrapper stores the service, replays the
     * remembered name, enabled state and visibility, ends any leftover progress, then forwards to
     * the callback.
     */
    public static void bindStatusBarService(Application application, ServiceConnection callback) {
        if (isEnabled() && application != null){
            Intent statusBarIntent = new Intent(INTENT_ACTION_STATUS_BAR);
            statusBarIntent.setPackage(NOOK_PARTNER_PACKAGE);
            EpdUtils.application = application;
            // Started as well as bound, so the service keeps running after unbinding.
            application.startService(statusBarIntent);
            statusBarBound = application.bindService(statusBarIntent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    EpdUtils.setStatusBarService(IStatusBarService.Stub.asInterface(service));
                    if (EpdUtils.getStatusBarName() != null && !EpdUtils.getStatusBarName().isEmpty()) {
                        EpdUtils.registerStatusBarName(0, EpdUtils.getStatusBarName());
                    }

                    // A zero delay ends any progress left from before the connection on the next
                    // pass of the main loop.
                    EpdUtils.scheduleProgressEnd(0);
                    EpdUtils.setStatusBarEnabled(EpdUtils.isStatusBarEnabled());
                    if (EpdUtils.isStatusBarShown()) {
                        EpdUtils.showStatusBar();
                    } else {
                        EpdUtils.hideStatusBar();
                    }

                    if (callback != null) {
                        callback.onServiceConnected(name, service);
                    }

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clearing the reference makes calls wait until the held binding
                    // reconnects.
                    EpdUtils.setStatusBarService(null);
                    if (callback != null) {
                        callback.onServiceDisconnected(name);
                    }

                }
            }, Context.BIND_AUTO_CREATE) || statusBarBound;
            // Kept so ensureStatusBarService can rebind with the same callback.
            statusBarConnection = callback;
        }
    }

    public static void registerStatusBarName(int count, String name) {
        Log.i(TAG, "sStatusBarService = " + statusBarService + " count = " + count + " name = " + name);
        // Stored even when the service is unavailable, so it is sent once the service connects.
        statusBarName = name;
        if (ensureStatusBarService()) {
            try {
                statusBarService.setStatusBarName(count, name);
            } catch (RemoteException re) {
            }
        }
    }

    /** Tells the status bar service that the window of this decor view is shown, so it redraws. */
    public static void updateStatusBar(View decorView) {
        // The decor view only has to be non-null; it is not otherwise used.
        if (decorView != null && ensureStatusBarService()) {
            try {
                statusBarService.notifyActivityShown();
            } catch (RemoteException re) {
            }
        }
    }

    public static void showStatusBar() {
        // Recorded before the remote call so onServiceConnected can replay showing.
        statusBarShown = true;
        Log.d(TAG, "show StatusBar");
        if (ensureStatusBarService()) {
            try {
                statusBarService.show();
            } catch (RemoteException re) {
            }
        }
    }
}
