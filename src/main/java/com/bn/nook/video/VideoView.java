/*
 * A SurfaceView that plays one video URI through an Android MediaPlayer and exposes play, pause,
 * seek, position and buffering to a BNMediaController. openVideo builds a player only once both a
 * URI and a live surface exist, so setVideoURI and surfaceCreated both call it, and
 * surfaceDestroyed tears the player down. Preparation is asynchronous: start and seekTo calls made
 * before the prepared callback are recorded in startOnPrepare and seekOnPrepare. The prepared
 * listener or surfaceChanged applies them once the surface size matches the video size. Errors
 * hide the controller and go first to the client error listener; if it does not handle them, a
 * dialog is shown whose button reports completion.
 */
package com.bn.nook.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.resources2.StringIds;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.view.NookAlertDialog;

import debug.DebugConfig;

import java.io.IOException;

public class VideoView extends SurfaceView implements BNMediaController.PlayerControl 
{
    private Uri videoUri;
    /**
     * surfaceWidth and surfaceHeight come from surfaceChanged; videoWidth and videoHeight come
     * from the player after preparation and stay 0 until then, which onMeasure treats as an
     * unknown size.
     */
    private int surfaceWidth, surfaceHeight, videoWidth, videoHeight;
    private int bufferPercentage;
    private SurfaceHolder surfaceHolder = null;
    private MediaPlayer mediaPlayer = null;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    /**
     * Set false by openVideo and true in onPrepared; every query and control method checks it,
     * because MediaPlayer rejects those calls before preparation completes.
     */
    private boolean prepared;
    /**
     * startOnPrepare records a start requested before preparation; setVideoURI, pause and a start
     * on a prepared player clear it. wasPlaying is captured by stopPlayback.
     */
    private boolean startOnPrepare, wasPlaying;
    /**
     * Position in milliseconds to seek to once prepared; 0 means no pending seek, so a deferred
     * seek to 0 is not replayed.
     */
    private int seekOnPrepare;
    private BNMediaController mediaController;
    /**
     * Set by the error listener for any error except MEDIA_ERROR_SERVER_DIED, so releasePlayer
     * resets the player before release; releasePlayer clears it again.
     */
    private boolean reuseMediaPlayer = false;
    /**
     * Last position read by getCurrentPosition or stopPlayback; it survives release of the player
     * and is what getCurrentPostionForReader returns.
     */
    private int savedPosition = 0;

    public VideoView( Context context, AttributeSet attrs ) {
        this( context, attrs, 0 );
        initVideoView();
    }

    public VideoView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        initVideoView();
    }
    

    /**
     * Does nothing until both a player and a controller exist, which is why openVideo and
     * setMediaController both call it: whichever runs last does the wiring. The controller stays
     * disabled until onPrepared enables it.
     */
    private void attachMediaController() {
        if ( mediaPlayer != null && mediaController != null ) {
            mediaController.setMediaPlayer( this );
            View anchorView = getParent() instanceof View ? (View) getParent() : this;
            mediaController.setAnchorView( anchorView );
            mediaController.setEnabled( prepared );
            mediaController.show();
        }
    }

    private void initVideoView() {
        videoWidth = 0;
        videoHeight = 0;
        // The surface callback drives the player's life: creation opens the video and destruction
        // releases it.
        getHolder().addCallback( surfaceCallback );
        // The push-buffers type is what older Android versions require for a surface that
        // MediaPlayer draws into.
        getHolder().setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
        setFocusable( true );
        setFocusableInTouchMode( true );
        // Focus is needed for onKeyDown to receive the headset key.
        requestFocus();
    }

    private void openVideo() {
        // Without a URI or a surface there is nothing to play or nowhere to draw; the other of
        // setVideoURI and surfaceCreated retries later.
        if ( videoUri == null || surfaceHolder == null ) {
            return;
        }
        Context myContext = getContext();
        // Broadcasts a pause command to the music service so its audio does not play over the
        // video.
        Intent musicServiceCommandIntent = new Intent("com.android.music.musicservicecommand");
        musicServiceCommandIntent.putExtra("command", "pause");
        IntentUtils.send(myContext, musicServiceCommandIntent);
        // A previous player is reset and released first, so only one player holds the decoder and
        // surface.
        if ( mediaPlayer != null ) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener( internalPreparedListener );
            // The new player is unprepared, so state left over from the old one is cleared before
            // any callback can fire.
            prepared = false;
            wasPlaying = false;
            mediaPlayer.setOnCompletionListener( internalCompletionListener );
            mediaPlayer.setOnErrorListener( internalErrorListener );
            mediaPlayer.setOnBufferingUpdateListener( internalBufferingListener );
            bufferPercentage = 0;
            mediaPlayer.setDataSource( getContext(), videoUri );
            mediaPlayer.setDisplay( surfaceHolder );
            mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
            mediaPlayer.setScreenOnWhilePlaying( true );
            // Returns at once; internalPreparedListener finishes the setup when preparation
            // completes.
            mediaPlayer.prepareAsync();
            attachMediaController();
        }
        catch( IOException ex ) {
            Log.w( VideoView.class.getSimpleName(), "Unable to open content: " + videoUri, ex );
            // Open failures take the same path as runtime errors, with MEDIA_ERROR_UNKNOWN, so the
            // client listener or the dialog reports them.
            internalErrorListener.onError( mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0 );
        }
        catch( IllegalArgumentException ex ) {
            Log.w( VideoView.class.getSimpleName(), "Unable to open content: " + videoUri, ex );
            internalErrorListener.onError( mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0 );
        }
    }

    MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared( MediaPlayer mp ) {
            prepared = true;
            if ( preparedListener != null ) {
                // The client listener receives the view's current player, not the argument mp.
                preparedListener.onPrepared( mediaPlayer );
            }
            if ( mediaController != null ) {
                mediaController.setEnabled( true );
            }
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            int seek = seekOnPrepare;
            if ( seek != 0 ) {
                // prepared is already true here, so seekTo goes straight to the player instead of
                // being deferred again.
                seekTo( seek );
            }
            if ( videoWidth != 0 && videoHeight != 0 ) {
                // Asks the surface to match the video size. If the size differs, starting waits
                // for surfaceChanged: for example, with a 640x480 video on an 800x600 surface,
                // nothing starts here, and the later surfaceChanged(640, 480) starts playback.
                getHolder().setFixedSize( videoWidth, videoHeight );
                if ( surfaceWidth == videoWidth && surfaceHeight == videoHeight ) {
                    // We didn't actually change the size (it was already at the size
                    // we need), so we won't get a "surface changed" callback, so
                    // start the video here instead of in the callback.
                    if ( startOnPrepare ) {
                        mediaPlayer.start();
                        if ( mediaController != null ) {
                            mediaController.show();
                        }
                    }
                    else if ( !isPlaying() && (seek != 0 || getCurrentPosition() > 0) ) {
                        if ( mediaController != null ) {
                            // Show the media controls when we're paused into a video and make 'em stick.
                            mediaController.show( 0 );
                        }
                    }
                }
            }
            else {
                // We don't know the video size yet, but should start anyway.
                // The video size might be reported to us later.
                Log.d( VideoView.class.getSimpleName(), "Couldn't get video size after prepare(): " + videoWidth + "/" + videoHeight );
                if ( startOnPrepare ) {
                    // Without a known video size, surfaceChanged's size match can never hold, so
                    // starting has to happen here.
                    mediaPlayer.start();
                }
            }
        }
    };

    private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion( MediaPlayer mp ) {
            // The controller is hidden before the client learns that playback has ended.
            if ( mediaController != null ) {
                mediaController.hide();
            }
            if ( completionListener != null ) {
                completionListener.onCompletion( mediaPlayer );
            }
        }
    };

    private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError( MediaPlayer mp, int what, int extra ) {
            // All errors, including those raised from openVideo, pass through here.
            Log.d( VideoView.class.getSimpleName(), "Error: " + what + "," + extra );
            if ( mediaController != null ) {
                mediaController.hide();
            }
            if ( errorListener != null ) {
                // A client listener that returns true handles the error itself, so no dialog is
                // shown and the reset flag is not set.
                if ( errorListener.onError( mediaPlayer, what, extra ) ) {
                    return true;
                }
            }
            // The dialog is shown only while the view is attached to a window, since a dialog
            // needs a window token.
            if ( getWindowToken() != null ) {
                new NookAlertDialog.Builder( getContext() ).setTitle5( StringIds.VideoView_error_title ).setMessageResource( StringIds.VideoView_error_text_unknown ).setNegativeButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int whichButton ) {
                        onDialogDismissed( dialog, whichButton );
                    }
                } ).setCancelable( false ).show3();
            }
            // Any error code other than MEDIA_ERROR_SERVER_DIED marks the player so the next
            // releasePlayer() resets it before release().
            if ( MediaPlayer.MEDIA_ERROR_SERVER_DIED != what ) {
                // Reset the player before releasing it on the next release
                reuseMediaPlayer = true;
            }

            // Returning true marks the error as handled, which stops MediaPlayer from also calling
            // its completion listener; completion is instead reported when the dialog is
            // dismissed.
            return true;
        }

        private void onDialogDismissed( DialogInterface dialog, int button ) {
            // Dismissing the error dialog is reported to the client as completion, so a single
            // completion path ends playback.
            if ( completionListener != null ) {
                completionListener.onCompletion( mediaPlayer );
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener internalBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate( MediaPlayer mp, int percent ) {
            // The percent value runs from 0 to 100 and is served by getBufferPercentage.
            bufferPercentage = percent;
        }
    };

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged( SurfaceHolder holder, int format, int width, int height ) {
            // The size is recorded on every change so onPrepared can tell whether a later change
            // is still coming.
            surfaceWidth = width;
            surfaceHeight = height;
            // Playback starts only once prepared and the surface has reached the video's fixed
            // size; any earlier change is ignored.
            if ( prepared && videoWidth == width && videoHeight == height ) {
                if ( mediaPlayer != null && startOnPrepare ) {
                    mediaPlayer.start();
                }
                if (DebugConfig.enabled) Log.d( VideoView.class.getSimpleName(), "$$$### surfaceChanged mMediaController " + mediaController);
                if ( mediaController != null ) {
                    if (DebugConfig.enabled) Log.d( VideoView.class.getSimpleName(), "$$$### surfaceChanged mMediaController.isShowing() " + mediaController.isShowing());
                    if(mediaController.isShowing()){
                        mediaController.hide();
                    }
                    mediaController.show();
                }
            }
        }

        @Override
        public void surfaceCreated( SurfaceHolder holder ) {
            // The holder is stored before openVideo, which returns early while it is null.
            surfaceHolder = holder;
            openVideo();
        }

        @Override
        public void surfaceDestroyed( SurfaceHolder holder ) {
            // The holder is cleared so openVideo will not use a dead surface. The player is
            // dropped, so a later surfaceCreated opens the video again from the start.
            surfaceHolder = null;
            if ( mediaController != null ) {
                mediaController.hide();
            }
            if ( mediaPlayer != null ) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    };

    public void releasePlayer() {
        if ( mediaPlayer != null ) {
            // stop is called before release; after a flagged error the player is also reset first.
            mediaPlayer.stop();
            if (!reuseMediaPlayer) {
                mediaPlayer.release();
            } else {
                //reset the media player after bad error
                mediaPlayer.reset();
                mediaPlayer.release();
            }
            mediaPlayer = null;
            reuseMediaPlayer = false;
        }
    }

    @Override
    public void stopPlayback() {
        if ( mediaPlayer != null ) {
            // Position and playing state are read before releasePlayer, because once the player is
            // gone getCurrentPosition returns 0 and isPlaying returns false.
            savedPosition = mediaPlayer.getCurrentPosition();
            wasPlaying = this.isPlaying();
            releasePlayer();
            if ( completionListener != null ) {
                // Completion is reported with a null player, since the player has already been
                // released.
                completionListener.onCompletion(null);
            }    
        }
    }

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
    public int getBufferPercentage() {
        if ( mediaPlayer != null ) {
            return bufferPercentage;
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // Besides returning the position, this refreshes savedPosition; it returns 0 before
        // preparation.
        if ( mediaPlayer != null && prepared ) {
            savedPosition = mediaPlayer.getCurrentPosition();
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }
    
    public int getCurrentPostionForReader() {
        return savedPosition;
    }

    @Override
    public int getDuration() {
        if ( mediaPlayer != null && prepared ) {
            return mediaPlayer.getDuration();
        }
        // -1 stands for an unknown duration while there is no prepared player.
        return -1;
    }

    @Override
    public boolean isPlaying() {
        if ( mediaPlayer != null && prepared ) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Back, volume, menu and call keys always go to the superclass. Of the rest, only the
        // headset hook is consumed here, toggling playback: pausing shows the controller and
        // starting hides it.
        if ( prepared && keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_ENDCALL ) {
            if ( mediaPlayer != null && mediaController != null && keyCode == KeyEvent.KEYCODE_HEADSETHOOK ) {
                if ( mediaPlayer.isPlaying() ) {
                    pause();
                    mediaController.show();
                }
                else {
                    start();
                    mediaController.hide();
                }
                return true;
            }
        }
        return super.onKeyDown( keyCode, event );
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        // getDefaultSize starts from the video size, then one side shrinks to keep the aspect
        // ratio. For a 640x480 video measured at 800x800: 640*800 is greater than 800*480, so
        // height becomes 800*480/640 = 600, giving 800x600.
        int width = getDefaultSize( videoWidth, widthMeasureSpec );
        int height = getDefaultSize( videoHeight, heightMeasureSpec );
        if ( videoWidth > 0 && videoHeight > 0 ) {
            if ( videoWidth * height > width * videoHeight ) {
                height = width * videoHeight / videoWidth;
            }
            else if ( videoWidth * height < width * videoHeight ) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension( width, height );
    }

    @Override
    public void pause() {
        if ( mediaPlayer != null && prepared ) {
            if ( mediaPlayer.isPlaying() ) {
                mediaPlayer.pause();
            }
        }
        // This also cancels a start that is still pending, even when no prepared player exists
        // yet.
        startOnPrepare = false;
    }

    @Override
    public void seekTo( int msec ) {
        if ( mediaPlayer != null && prepared ) {
            mediaPlayer.seekTo( msec );
        }
        else {
            // Before preparation the seek is stored and replayed in onPrepared.
            seekOnPrepare = msec;
        }
    }

    public void setMediaController( BNMediaController mediaController ) {
        if ( this.mediaController != null ) {
            // The old controller is hidden before it is replaced, so it does not stay on screen.
            this.mediaController.hide();
        }
        this.mediaController = mediaController;
        attachMediaController();
    }

    public void setOnCompletionListener( MediaPlayer.OnCompletionListener onCompletionListener ) {
        completionListener = onCompletionListener;
    }

    public void setOnErrorListener( MediaPlayer.OnErrorListener onErrorListener ) {
        errorListener = onErrorListener;
    }

    public void setOnPreparedListener( MediaPlayer.OnPreparedListener onPreparedListener ) {
        preparedListener = onPreparedListener;
    }

    public void setVideoURI( Uri uri ) {
        videoUri = uri;
        // A new URI drops any pending start or seek from the previous one.
        startOnPrepare = false;
        seekOnPrepare = 0;
        openVideo();
        // A layout pass is requested because the video size, and so onMeasure's result, will
        // change.
        requestLayout();
        invalidate();
    }

    @Override
    public void start() {
        if ( mediaPlayer != null && prepared ) {
            mediaPlayer.start();
            startOnPrepare = false;
        }
        else {
            // Before preparation the start is recorded and carried out in onPrepared or
            // surfaceChanged.
            startOnPrepare = true;
        }
    }
}
