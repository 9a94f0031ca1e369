/*
 * Keeps the main content of an AppCompat activity sized to the part of the window that is actually
 * visible. A global layout listener on the content frame's first child calls
 * possiblyResizeChildOfContent, which compares the window's visible height with the root view
 * height and sets the child's layout height to fit. Each resize also schedules adjustRunnable 100
 * ms later, which moves the child up by any vertical offset it has on screen. The listener, the
 * handler and the cached layout params share state across calls, and install must run after the
 * content view is set.
 */
package app.support;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;

/**
 * The instance keeps itself alive without a caller reference, because the anonymous layout
 * listener and adjustRunnable both hold it.
 */
public class AndroidBug5497Workaround {
    // To use this class, simply invoke install() on an Activity
    // that already has its content view set.

    private Activity activity;
    /**
     * This is the activity that install passes in; the base activity field is always null on that
     * path.
     */
    private AppCompatActivity appCompatActivity;
    /**
     * First child of android.R.id.content, and the view whose height and top margin are adjusted.
     */
    private View contentView;
    /**
     * Cached once so every resize edits the same params object, and requestLayout then applies
     * them.
     */
    private FrameLayout.LayoutParams contentLayoutParams;
    /**
     * Starts at 0, so the first layout pass with a non-zero visible height always runs a resize.
     */
    private int lastVisibleHeight;
    /**
     * Only created outside multi-window mode, and only used inside possiblyResizeChildOfContent.
     */
    private Handler handler;

    /**
     * In multi-window mode it returns before registering anything, so nothing gets resized and
     * handler, contentView and contentLayoutParams stay null.
     */
    private AndroidBug5497Workaround(Activity aBaseActivity,
            AppCompatActivity anAppCompatActivity) {
        this.activity = aBaseActivity;
        this.appCompatActivity = anAppCompatActivity;
        /*
         * Suppress the workaround if in split screen mode.
         */
        if (DeviceUtils.isInMultiWindow(aBaseActivity)
                || DeviceUtils.isInMultiWindow(anAppCompatActivity)) {
            return;
        }
        handler = new Handler();
        // Looks up the content frame on the base activity if one is given, otherwise on the
        // AppCompat activity.
        FrameLayout content = aBaseActivity != null
                ? aBaseActivity.findViewById(android.R.id.content)
                : anAppCompatActivity.findViewById(android.R.id.content);
        // Needs a child to exist already, which is why install has to come after setContentView.
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
        // The cast assumes the child's params are FrameLayout params, as its parent is the content
        // FrameLayout.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * Installs the workaround on the given activity.
     *
     * @param anAppCompatActivity
     */
    public static void install(AppCompatActivity anAppCompatActivity) {
        // The new instance is not stored; it registers its own listener in the constructor.
        new AndroidBug5497Workaround(null, anAppCompatActivity);
    }

    /**
     * Height of the window area left visible; for example, a frame with top 50 and bottom 1200
     * gives 1150.
     */
    private int computeVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    /**
     * Runs on every global layout pass but only acts when the visible height has changed. For
     * example, with a root height of 1920 and a visible height of 1100, diff is 820, which is more
     * than 480, so the height becomes 1100. With a visible height of 1800, diff is 120, so the
     * full 1920 is restored.
     */
    private void possiblyResizeChildOfContent() {
        int visibleHeight = computeVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int height = contentView.getRootView()
                    .getHeight();
            int diff = height - visibleHeight;
            if (diff > height / 4) {
                // keyboard probably just became visible
                contentLayoutParams.height = height - diff;
            } else {
                contentLayoutParams.height = height;
            }
            // For a ScrollView under an AppCompat activity, zeroes only the bottom padding and
            // keeps the other three sides.
            if (appCompatActivity != null && contentView instanceof ScrollView) {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                        contentView.getPaddingRight(), 0);
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
            // Removing the pending callback first means that a burst of height changes yields a
            // single margin correction, 100 ms after the last one.
            handler.removeCallbacks(adjustRunnable);
            handler.postDelayed(adjustRunnable, 100);
        }
    }

    private Runnable adjustRunnable = new Runnable() {

        @Override
        public void run() {

            // The correction is wrapped so that it runs through the activity's runOnUiThread.
            Runnable r = new Runnable() {
                @Override
                public void run() {

                    try {
                        // Skips the correction once either activity is finishing.
                        if (activity != null && activity.isFinishing()) {
                            return;
                        }

                        if (appCompatActivity != null && appCompatActivity.isFinishing()) {
                            return;
                        }

                        int[] location = {0, 0};
                        contentView.getLocationOnScreen(location);
                        // If the child's top is not at screen y 0, the offset is subtracted from
                        // topMargin. For example, a y of 75 lowers the margin by 75, and repeated
                        // corrections keep adding up.
                        if (location[1] != 0) {
                            Log.d("AndroidBug5497Workaround",
                                    "adjust top margin: " + location[1]);
                            contentLayoutParams.topMargin -= location[1];
                            contentView.requestLayout();
                        }
                    } catch (Exception e) {
                        // ignore any exceptions
                    }
                }
            };

            if (activity != null) {
                activity.runOnUiThread(r);
            } else if (appCompatActivity != null) {
                appCompatActivity.runOnUiThread(r);
            }
        }
    };

}
