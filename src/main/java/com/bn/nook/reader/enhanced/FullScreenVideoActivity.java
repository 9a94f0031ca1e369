/*
 * Plays a video file from a path in the intent extras on a full-screen SurfaceView through
 * ExoMediaPlayer, and hands the stop position and playing state back as the activity result.
 * onCreate and onNewIntent run initFromIntent, which builds the views, registers for surface
 * callbacks and creates the player, then seek to any start position. surfaceCreated attaches the
 * display, sizes the surface and starts playback, and onPrepared binds the MediaController, which
 * uses the activity itself as its player control. A single tap shows the controls for three
 * seconds; back, Up and end of playback all go through onCompletion, which stores the result and
 * finishes.
 */
package com.bn.nook.reader.enhanced;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;

import com.bn.nook.cloud.iface.Log;

import app.resources3.ResourceIds;
import app.resources3.LayoutRes2;

import mediaplayer.ExoMediaPlayer;

/**
 * Full-screen activity for playing a video.
 */
public class FullScreenVideoActivity extends Activity implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        MediaController.MediaPlayerControl {

    private final static String TAG = "FullScreenVideoActivity";

    SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    /**
     * Milliseconds from the "current_video_position" extra; only values above 0 cause a seek.
     */
    private int startPosition;
    private String videoPath;
    /**
     * Cleared for each new player and set in onPrepared; savePosition reports 0 until then.
     */
    private boolean prepared;

    ExoMediaPlayer player;
    private MediaController mediaController;

    Handler handler;
    View rootView;

    /**
     * Position reported to the controller while nothing is playing; updated by pause, seekTo and
     * onStop.
     */
    int lastPosition = 0;

    ActionBar actionBar;
    private GestureDetector gestureDetector;
    private Intent resultIntent;

    private int savedPosition = 0;

    /**
     * Sticky immersive full screen: status and navigation bars hidden, content laid out beneath
     * them.
     */
    int visibilityFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returning false leaves the tap unconsumed by this listener.
            showOnScreenControls();
            return false;
        }
    }

    /**
     * Pause and both seek directions are always offered to the controller.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
      // A fixed 0: no audio session id or buffer progress is reported.
      return 0;
    }

    @Override
    public int getBufferPercentage() {
      return 0;
    }

    @Override
    public int getCurrentPosition() {
        // While playing, the live position is used; otherwise the stored one, so the seek bar
        // keeps its place after a pause or stop.
        if (player != null && player.isPlaying()) {
            return player.getCurrentPosition();
        }

        return lastPosition;
    }

    @Override
    public int getDuration() {
        if (player != null) {
            return player.getDuration();
        }

        return 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private void initFromIntent(Intent intent) {
        // Also run from onNewIntent, so the layout, views and player are rebuilt for each intent;
        // expects the intent to carry extras.
        setContentView(LayoutRes2.movie_view);

        rootView = findViewById(ResourceIds.root);
        applySystemUiFlags(rootView);

        resultIntent = new Intent();

        setupTouchListener(rootView);

        surfaceView = (SurfaceView) findViewById(ResourceIds.surface_view);

        startPosition = intent.getExtras().getInt("current_video_position");
        videoPath = intent.getExtras().getString("current_video_filepath");

        handler = new Handler();

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // The player is created before the surface exists; playback starts later, in
        // surfaceCreated.
        startPlayer();
    }

    private void startPlayer() {
        try {

            // A new controller per player; it is bound to this activity only when onPrepared
            // fires.
            mediaController = new MediaController(this);

            prepared = false;
            // Releases a player left from an earlier intent before replacing it.
            if (player != null) {
                player.release();
            }
            player = ExoMediaPlayer.create(this, Uri.parse(videoPath));
            player.setOnBufferingUpdateListener(this);
            player.setOnCompletionListener(this);
            player.setOnPreparedListener(this);
            player.setScreenOnWhilePlaying(true);
            player.setOnVideoSizeChangedListener(this);
            player.setAudioStreamType2(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
          // Errors while creating or configuring the player are only printed.
          e.printStackTrace();
        }
    }

    private int savePosition() {
        // Stores and returns the live position once the player is prepared; 0 otherwise.
        if(player != null && prepared == true)
            return savedPosition = player.getCurrentPosition();
        return 0;
    }

    private void saveResult() {
        if (surfaceView != null) {
            // Result extras hold the position in ms (0 if not prepared) and whether playback was
            // running; the result is always RESULT_OK.
            resultIntent.putExtra("current_video_position", savePosition());
        }

        boolean isWasPlaying = (player != null) && player.isPlaying();
        resultIntent.putExtra("was_playing_video", isWasPlaying);
        setResult(RESULT_OK, resultIntent);
    }

    private void applySystemUiFlags(View view) {
        // Reapplies the immersive flags on the root view, since the system clears them when the
        // bars are revealed.
        rootView.setSystemUiVisibility(visibilityFlags);
    }

    private void setupTouchListener(View rootView) {
        gestureDetector = new GestureDetector(this, new TapListener());
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch goes to the detector and is consumed here.
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
    }

    private void showOnScreenControls() {
        Log.d(TAG, "showOnScreenControls");
        mediaController.show();
        actionBar.show();
        // Removing the pending hide first restarts the three-second timer on each tap instead of
        // stacking hides.
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 3000);
    }

    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            // Hides only the action bar and restores immersive mode; the MediaController hides
            // itself on its own timeout.
            actionBar.hide();

            applySystemUiFlags(rootView);
        }
    };

    private void updateVideoSize() {
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();

        // The surface spans the display width, with height from the video's aspect ratio. Example:
        // 1280x720 on a 1080-wide display gives 0.5625*1080 = 607.
        float scale = videoHeight / (float)videoWidth;
        int height = (int) (scale * width);

        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = width;
        lp.height = height;

        surfaceView.setLayoutParams(lp);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");

        if (mediaController != null && mediaController.isShowing()) {
            mediaController.hide();
        }

        // Passing null stores the result and finishes without releasing the player here; onStop
        // releases it because the activity is then finishing.
        this.onCompletion(null);
        super.onBackPressed();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        saveResult();

        // mp is null when reached from back; a real completion releases the player and clears the
        // field.
        if (mp != null) {
          player.stop();
          player.release();
          player = null;
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
        // After a configuration change the controls are hidden and the surface is resized for the
        // new width.
        if (mediaController != null) {
            mediaController.hide();
        }
        if (actionBar != null) {
            actionBar.hide();
        }

        updateVideoSize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);

        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.hide();
        }

        Log.d(TAG, "onCreate");

        initFromIntent(getIntent());
        // Seeks the freshly created player before playback starts.
        if (startPosition > 0) {
            player.seekTo(startPosition);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initFromIntent(intent);
        if (startPosition > 0) {
            player.seekTo(startPosition);
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Up behaves like back; every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;

        // Only now is the controller bound to this activity and anchored to the surface.
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(surfaceView);
        mediaController.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");

        if (player != null) {
            // When finishing, the player is stopped and released; otherwise a playing player is
            // paused and its position kept for the controller.
            if (isFinishing()) {
              if(player.isPlaying()) {
                player.reset();
              }
              player.stop();
              player.release();
            } else if (player.isPlaying()) {
              lastPosition = player.getCurrentPosition();
              player.pause();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        updateVideoSize();
    }

    @Override
    public void pause() {
      // Recorded before pausing, so getCurrentPosition has a value while paused.
      lastPosition = player.getCurrentPosition();
      player.pause();
    }

    @Override
    public void seekTo(int pos) {
      lastPosition = pos;
      player.seekTo(pos);
    }

    @Override
    public void start() {
      player.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // setDisplay needs the surface to exist; starting here means playback begins once the
        // surface appears. An IllegalStateException from start is printed, not raised.
        player.setDisplay(holder);
        updateVideoSize();
        try {
            player.start();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
