/*
 * Splash screen that shows the intro layout for at least 1.5 seconds, then starts
 * WelcomeIntroActivity and finishes every activity in the task below it. Back presses are ignored
 * while it is showing. onDestroy removes any pending launch so that no welcome screen opens after
 * this activity is gone.
 */
package com.lorvoro.app.oobe.recovery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bn.nook.util.IntentUtils;
import com.lorvoro.app.oobe.OobeManager;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;
import style.NookStyle;

import hooks.ActivityHooks;

public class OIntroLoader extends Activity {


    ImageView logoView ;
    private long startTime;
    /**
     * Created on the thread that builds the activity, so the posted launch runs on that thread's
     * looper.
     */
    private final Handler introHandler = new Handler();

    /**
     * Records the start time first, because scheduleWelcomeIntro measures elapsed time from it.
     */
    private void startIntroTimer(){ //starting time
        startTime = SystemClock.uptimeMillis();
        scheduleWelcomeIntro();
    }
    private void scheduleWelcomeIntro(){ //intro timer
        // The delay is whatever remains of 1500 ms. Scheduling 200 ms after the start waits 1300
        // ms, while 2000 ms after the start gives 1500 - 2000 < 0, which is clamped to 0 and
        // launches at once.
        int initialDisplayTime = 1500;
        int displayTime = (int)(SystemClock.uptimeMillis() - startTime);

        if(displayTime > initialDisplayTime)
            displayTime = 0;
        else
            displayTime = initialDisplayTime - displayTime;

        introHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                 logoView = findViewById(ViewIds.nook_bn_logo);
                 Intent intent = new Intent(OIntroLoader.this, WelcomeIntroActivity.class);
                 startActivity(intent);
                 // finishAffinity also closes the activities below this one in the task, so
                 // pressing back in the welcome screen cannot return here.
                 finishAffinity();
            }
        }, displayTime);
    }
    /**
     * Left empty so back cannot interrupt the splash before the timed launch.
     */
    @Override
    public void onBackPressed() {
        //override back button
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NookStyle.applyOobeStyle(this);
        super.onCreate(savedInstanceState);

        // Make the system status bar transparent
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Up to Android 14, the layout extends under a transparent status bar.
            getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        if (OobeManager.isPortraitOnly(this)) {
            IntentUtils.setThemeForScreen(this, 7);
        }

        setContentView(LayoutRes2.o_intro_loader);
        startIntroTimer();

        ActivityHooks.registerHooks(this);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending launch, so no welcome screen starts after this activity is destroyed.
        introHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }



}
