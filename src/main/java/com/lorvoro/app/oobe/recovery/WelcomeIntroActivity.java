/*
 * Runs the welcome screen that starts account setup. It plays a looping intro video, or shows a
 * still logo when the video is not used or fails. When the first frame renders or the logo shows,
 * the screen reveals the sign-up, sign-in and skip buttons, slides the logo up and starts a
 * five-page pager whose indicator dots follow a Timer that turns the page every six seconds.
 * Button choices and activity results go to OobeManager, and signInChosen picks between sign-in
 * and account creation. onCreate and multi-window changes set a layout and then call init, which
 * rebuilds the screen for the new views.
 */
package com.lorvoro.app.oobe.recovery;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LegalTerm;
import com.bn.nook.util.LoginAgain;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.app.util.DiagnosticActivity;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import app.resources4.DimensionIds;
import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.RawIds;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import app.cloud2.DialogHelper;
import app.input.KeyStateTracker;
import app.input.MultiTapDetector;
import com.lorvoro.view.NookAlertDialog;
import style.NookStyle;
import hooks.ActivityHooks;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeIntroActivity extends BaseAppCompatActivity {

    private static final String TAG = "WelcomeIntroActivity";
    private final int NUM_PAGES = 5;
    /**
     * Milliseconds before the first automatic page turn; the period reuses this value, so later
     * turns are also six seconds apart.
     */
    private final int SLIDE_TIMER_DELAY = 6000;
    private final int SLIDE_TIMER_PERIOD = SLIDE_TIMER_DELAY;

    private KeyStateTracker keyHandler;
    private MultiTapDetector diagnosticTrigger = new MultiTapDetector(3);
    private Button skipButton;
    private ImageView logoView;

    private Button signupButton;
    private Button signinButton;
    private ImageView[] dotImages;
    private LinearLayout dotsLayout;
    private FrameLayout videoViewLayout;
    private WelcomeVideoView videoView;
    /**
     * Video position in milliseconds, saved by onPause and sought back to by onResume.
     */
    private int savedPosition;
    /**
     * Null until setupPager first runs. onPause cancels the timer but keeps the reference, and
     * onResume checks that reference to decide whether to restart sliding.
     */
    private Timer timer = null;
    /**
     * Page that the next timer tick moves to, kept one past the selected page; it starts at 1
     * because page 0 shows first.
     */
    private int currentPage = 1;
    /**
     * Set by the sign-in and sign-up buttons so that onActivityResult continues down the path
     * chosen last.
     */
    private boolean signInChosen = false;

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform defines no such dimension, and the height then
        // counts as 0. getStatusBarHeight below works the same way.
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Distance the logo slides up: half the height left after the status and navigation bars,
     * minus the top padding in pixels. Example: a 2000 px screen with 60 px and 120 px
     * bars gives 910; a 20 px padding leaves 890.
     */
    private float computeVideoOffset() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float sH = (float) displayMetrics.heightPixels;
        float sB = getStatusBarHeight(this);
        float nB = getNavigationBarHeight(this);
        float usableHeight = (sH - (sB + nB)) / 2;
        float dimen = getResources().getDimension(DimensionIds.welcome_screen_top_padding);
        return usableHeight - dimen;
    }

    private void onStorageWarningDismissed(DialogInterface dlg) {
        // Dismissing the low-storage warning from onStart leaves the setup flow instead of staying
        // on this screen.
        OobeManager.getInstance().exitOobe(this);
    }

    private void onSignupClicked(View view) {
        signInChosen = false;
        OobeManager.getInstance().routeToCreateAccount(this);
    }

    private void onSigninClicked(View view) {
        signInChosen = true;
        OobeManager.getInstance().resumeLogin(this);
        AnalyticsManager.getWelcomeViewedData().action = "SIGNIN";
    }

    private void onSkipClicked(View view) {
        OobeManager.getInstance().skipOobeFlow(this);
        AnalyticsManager.getWelcomeViewedData().action = "DEFER";
    }

    // currentPage already points at the next page; onPageSelected keeps it updated
    private void advancePager(ViewPager viewPager) {
        // Wraps after the last page: on page 4, currentPage is 5, becomes 0, and the tick returns
        // to the first page.
        if (currentPage == NUM_PAGES) {
            currentPage = 0;
        }

        viewPager.setCurrentItem(currentPage, true);
    }

    private boolean onVideoError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and the still logo takes over.
        showFallbackLogo();
        return true;
    }

    private static WindowInsetsCompat applyBottomInset(View view, WindowInsetsCompat insets) {
        view.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
        // Returning CONSUMED stops the insets from being passed on to child views.
        return WindowInsetsCompat.CONSUMED;
    }

    private static void onDatabaseErrorOk(DialogInterface dlg, int which) {
        dlg.dismiss();
        // Clearing the flag keeps showDatabaseErrorDialog from showing this dialog again.
        LoginAgain.setLoginAgain(false);
    }

    /**
     * Adds one unselected dot per page to dotsLayout with 4 px side margins, then lights the first
     * dot to match page 0.
     */
    private void createDots() {
        dotImages = new ImageView[NUM_PAGES];
        for (int i = 0; i < NUM_PAGES; i++) {
            dotImages[i] = new ImageView(this);
            dotImages[i].setImageDrawable(getResources().getDrawable(DrawableRes2.non_selected_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);
            dotsLayout.addView(dotImages[i], params);
        }
        dotImages[0].setImageDrawable(getResources().getDrawable(DrawableRes2.selected_dot));
    }

    /**
     * Runs from both the video path and the logo path, and again on each rebuild.
     * setOnClickListener replaces any earlier listener, so a click is not handled twice.
     */
    private void setupButtons() {
        signupButton = (Button) findViewById(ViewIds.btnSignup);
        signupButton.setVisibility(View.VISIBLE);
        signupButton.setOnClickListener(v -> onSignupClicked(v));
        signinButton = (Button) findViewById(ViewIds.btnSignin);
        signinButton.setVisibility(View.VISIBLE);
        signinButton.setOnClickListener((v) -> onSigninClicked(v));
        skipButton = (Button) findViewById(ViewIds.btnSkip);
        if (skipButton != null) {
            // When hasFeature(16) is true, the skip button keeps its space in the layout but is
            // hidden and gets no listener.
            if (NookApplication.hasFeature(16)) {
                skipButton.setVisibility(View.INVISIBLE);
            } else {
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setOnClickListener((v) -> onSkipClicked(v));
            }
        }
        LegalTerm.configureTextViewWithLinks(this,
                (TextView) findViewById(ViewIds.legal_link_text_view),
                StringResources.legal_blurb_template_login,
                OobeManager.getTermsList());
        ActivityHooks.install(this);
    }

    /**
     * Dots are created on the first call and whenever the dot container has changed, and reused
     * otherwise. Each call creates a new adapter and Timer and stores the timer in the field that
     * onPause cancels.
     */
    private void setupPager() {
        // After init loads a new layout, the old dots belong to a different container, so they are
        // rebuilt inside the current dotsLayout.
        if (dotImages == null || dotImages[0].getParent() != dotsLayout) {
            createDots();
            dotImages[0].setImageDrawable(getResources().getDrawable(DrawableRes2.selected_dot));
        }
        final ViewPager viewPager = (ViewPager) findViewById(ViewIds.viewpager);
        IntroPagerAdapter introPagerAdapter = new IntroPagerAdapter(getFragmentManager(), this);
        viewPager.setAdapter(introPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting page 2 sets currentPage to 3, so the next tick moves on from wherever
                // a swipe left the pager.
                currentPage = position + 1;
                // Every dot is reset before the selected one is lit, so exactly one dot shows as
                // selected.
                for (int i = 0; i < NUM_PAGES; i++) {
                    dotImages[i].setImageDrawable(getResources().getDrawable(DrawableRes2.non_selected_dot));
                }

                dotImages[position].setImageDrawable(getResources().getDrawable(DrawableRes2.selected_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        startSlideTimer(viewPager);
    }

    private void startSlideTimer(final ViewPager viewPager) {
        // Any running timer is cancelled first, so a second call does not add a second stream of
        // page turns.
        if (timer != null) {
            timer.cancel();
        }
        // Timer ticks arrive on a background thread, so each one is posted to a Handler bound to
        // the calling main thread, where the ViewPager may be touched.
        final Handler handler = new Handler();
        final Runnable timerRunnable = () -> advancePager(viewPager);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(timerRunnable);
            }
        }, SLIDE_TIMER_DELAY, SLIDE_TIMER_PERIOD);
    }

    private void setupVideo() {
        videoView = (WelcomeVideoView) findViewById(ViewIds.videoView);
        videoViewLayout = (FrameLayout) findViewById(ViewIds.video_view_layout);
        videoView.setOnErrorListener((mp, what, extra) -> onVideoError(mp, what, extra));
        // Nothing loads until the surface exists: surfaceCreated sets the URI, and playback starts
        // once the player reports that it is prepared.
        videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            private void startPlayback(MediaPlayer mp) {
                mp.setLooping(true);
                mp.start();

                mp.setOnInfoListener((mp1, what, extra) -> {
                    // Controls appear only at the first rendered frame, so they never sit over a
                    // blank video. Other info events return false and get default handling.
                    if (what != MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                        return false;

                    videoViewLayout.setVisibility(View.VISIBLE);
                    setupButtons();
                    dotsLayout = (LinearLayout) findViewById(ViewIds.viewPagerCountDots);
                    if (dotsLayout != null) {
                        setupPager();
                        // The negative offset slides the logo up by computeVideoOffset pixels over
                        // 500 ms.
                        logoView.animate().translationY(computeVideoOffset() * -1).setDuration(500);
                    }
                    return true;
                });
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d(TAG, "surfaceCreated");
                // An android.resource URI that names the raw clip by its resource id within this
                // package.
                Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + RawIds.intro_video);
                try {
                    videoView.setVideoURI(videoUri);
                    videoView.setOnPreparedListener(mp -> startPlayback(mp));
                } catch (Exception e) {
                    Log.d(TAG, "surfaceCreated failed. " + e.getMessage());
                    showFallbackLogo();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d(TAG, "surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d(TAG, "surfaceDestroyed");
            }
        });
    }

    private void showFallbackLogo() {
        // This local hides the logoView field. The welcome image is the view that appears, while
        // the field set in init is the view that slides up.
        ImageView logoView = (ImageView) findViewById(ViewIds.welcomeImageView);
        logoView.setVisibility(View.VISIBLE);
        setupButtons();
        dotsLayout = (LinearLayout) findViewById(ViewIds.viewPagerCountDots);
        if (dotsLayout != null) {
            setupPager();
            this.logoView.animate().translationY(computeVideoOffset() * -1).setDuration(500);
        }
    }

    private void showDatabaseErrorDialog() {
        // Shown only while the LoginAgain flag is set; the dialog cannot be cancelled, and its OK
        // button clears the flag.
        if (!LoginAgain.isLoginAgain())
            return;

        new NookAlertDialog.Builder(this).setTitle5(StringResources.database_corrupted_title)
                .setMessageResource(StringResources.database_corrupted_message)
                .setCancelable(false)
                .setNegativeButton(getString(StringResources.ok), (dlg, which) -> onDatabaseErrorOk(dlg, which))
                .show3();
    }

    /**
     * Runs after every setContentView, so all view references are looked up again, and dotsLayout
     * stays null until the video or logo path finds it in the new layout.
     */
    private void init() {
        if (OobeManager.isPortraitOnly(this))
            IntentUtils.lockOrientation(this, 7);

        // Up to API level 34 the content is laid out behind the system bars with a transparent
        // status bar; setupWindowInsets handles level 35 and above.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            getWindow().getDecorView().setSystemUiVisibility(1280);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        dotsLayout = null;
        keyHandler = new KeyStateTracker();
        logoView = (ImageView) findViewById(ViewIds.nookLogo);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The still logo is used only when the device reports low RAM and
        // isHardwareLcd2018OrGreater is false; otherwise the video plays.
        if (DeviceUtils.isHardwareLcd2018OrGreater() || !am.isLowRamDevice()) {
            setupVideo();
        } else {
            showFallbackLogo();
        }

        showDatabaseErrorDialog();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each key event is recorded before normal dispatch so that dispatchTouchEvent can tell
        // which keys are held.
        keyHandler.recordKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Holding volume-up while tapping repeatedly opens the diagnostic screen
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only finger-down events are checked, and every touch is still passed on for normal
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && keyHandler.isKeyDown(KeyEvent.KEYCODE_VOLUME_UP)
                && diagnosticTrigger.registerTap()) {

            startActivity(new Intent().setComponent(new ComponentName(this, DiagnosticActivity.class)));
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected boolean shouldApplyWindowInsets() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // With RESULT_OK, request 970 goes to account creation, and 1010 or 1040 resumes sign-in
        // or sign-up as signInChosen says. Other results are ignored.
        if (requestCode == 970 && resultCode == Activity.RESULT_OK) {
            OobeManager.getInstance().routeToCreateAccount(this);
        } else if ((requestCode == 1010 || requestCode == 1040) && resultCode == Activity.RESULT_OK) {
            if (signInChosen) {
                OobeManager.getInstance().resumeLogin(this);
            } else {
                OobeManager.getInstance().routeToCreateAccount(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing unless hasFeature(4) is false or provisioning is pending. In that case
        // this activity and those below it with the same affinity are finished, and the visit is
        // logged as abandoned.
        if (!NookApplication.hasFeature(4) || NookSystemUtils.isDeviceProvisioningPending(this)) {
            finishAffinity();
            AnalyticsManager.getWelcomeViewedData().action = "ABANDONED";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);
        // In multi-window mode a portrait window gets the multi-window layout, and anything else
        // gets the normal one. Each switch calls init to bind the new views.
        addStateChangeListener(new SMultiWindowActivity.StateChangeListener() {
            @Override
            public void onModeChanged(boolean isMultiMode) {
                Log.d(TAG, "StateChangeListener: onModeChanged: " + isMultiMode);
                if (isMultiMode && DeviceUtils.isOrientationPortrait(WelcomeIntroActivity.this)) {
                    setContentView(LayoutRes2.welcome_intro_multi_window_layout);
                    init();
                } else {
                    setContentView(LayoutRes2.welcome_intro_layout);
                    init();
                }

            }

            @Override
            public void onZoneChanged(int zone) {
                Log.d(TAG, "StateChangeListener: onZoneChanged: " + zone);
            }

            @Override
            public void onSizeChanged(Rect rect) {
                Log.d(TAG, "StateChangeListener: onSizeChanged: " + rect);
                // Size changes swap layouts only in portrait; otherwise the current layout stays.
                if (DeviceUtils.isOrientationPortrait(WelcomeIntroActivity.this)) {
                    setContentView(LayoutRes2.welcome_intro_multi_window_layout);
                    init();
                }
            }
        });
        setContentView(LayoutRes2.welcome_intro_layout);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping playback and clearing the listeners leaves the player holding no callbacks into
        // this activity.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setMediaController(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnErrorListener(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            // The position is read before pausing so that onResume can seek back to it.
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }

        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
        // A timer kept from before the pause restarts sliding on the current pager; with no timer,
        // the pager was never set up.
        if (timer != null) {
            startSlideTimer((ViewPager) findViewById(ViewIds.viewpager));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsManager.getInstance().tagScreen(this, AnalyticsTypes.ScreenType.OOBE);
        // Each start resets the welcome analytics record and its start time, but the start event
        // is reported only while the static flag is still false.
        AnalyticsManager.getWelcomeViewedData().clear();
        AnalyticsManager.getWelcomeViewedData().setStartTime();
        if (!AnalyticsManager.sIsWelcomeStartEventReported) {
            AnalyticsManager.reportWelcomeStart();
            AnalyticsManager.sIsWelcomeStartEventReported = true;
        }

        final long MINIMUM_NEEDED_DATA_SIZE = 10000000;
        if (DeviceUtils.isAvailableStorageNotEnough()) {
            // The minimum size and the free space, both formatted, are the two format arguments of
            // the warning text.
            String[] mfmtArgs = {DeviceUtils.humanReadableByteCount(MINIMUM_NEEDED_DATA_SIZE, true),
                    DeviceUtils.humanReadableByteCount(DeviceUtils.getAvailableStorageDataDirectory(), true)
            };
            DialogHelper.showGenericError(this, getString(StringResources.not_enough_storage, mfmtArgs), dlg -> onStorageWarningDismissed(dlg));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The buttons and back overwrite the action. If it is still "NA", no choice was made and
        // the visit is reported as abandoned.
        if (AnalyticsManager.getWelcomeViewedData().action.equals("NA")) {
            AnalyticsManager.getWelcomeViewedData().action = "ABANDONED";
        }

        AnalyticsManager.reportWelcomeViewed();
    }

    @Override
    public void setupWindowInsets() {
        // From API level 35 the content view is padded by the bottom system-bar inset through
        // applyBottomInset; lower levels use the window setup in init.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(
                    findViewById(android.R.id.content),
                    (v, insets) -> applyBottomInset(v, insets)
            );
        }
    }
}
