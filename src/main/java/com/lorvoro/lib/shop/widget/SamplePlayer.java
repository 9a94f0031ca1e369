/*
 * Holds a single shared audio-sample player, created through obtain and cleared by release. It
 * wraps one MediaPlayer at a time and tracks its state with the four int constants. Each state
 * change calls back into the bound button's refreshSampleButton. When EpdUtils.isEnabled(), a
 * receiver for headset and Bluetooth changes is registered while a player exists, and it asks the
 * button to handle audio device loss.
 */
package com.lorvoro.lib.shop.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;

import java.io.IOException;

public class SamplePlayer {
    /**
     * Shared across buttons; it stays bound to the button and product it was first created with
     * until release clears it.
     */
    private static SamplePlayer instance;
    private MediaPlayer mediaPlayer;
    private SampleFlowButton button;
    private ProductModel product;
    public static final int NO_PLAYER = 1;
    public static final int PREPARING_TO_PLAY = 2;
    public static final int PLAYING = 3;
    public static final int PAUSED = 4;
    private int state = NO_PLAYER;
    private HeadsetReceiver headsetReceiver;

    private SamplePlayer(SampleFlowButton button, ProductModel product) {
        this.button = button;
        this.product = product;

    }

    /**
     * The arguments are ignored when an instance already exists.
     */
    public static SamplePlayer obtain(SampleFlowButton button, ProductModel product) {
        if (instance == null) {
            instance = new SamplePlayer(button, product);
        }
        return instance;
    }

    public static SamplePlayer getInstance() {
        return instance;
    }

    /**
     * Any earlier player is released first, so only one MediaPlayer exists at a time. The data
     * source is the product's audio sample URL.
     */
    private void prepareAndPlay() {
        // The receiver is registered after releasePlayer, because releasePlayer unregisters any
        // current receiver.
        releasePlayer();
        registerHeadsetReceiver();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnErrorListener((mp, what, extra) -> onPlayerError(mp, what, extra));
        mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted(mp));
        mediaPlayer.setOnPreparedListener(mp -> onPrepared(mp));

        try {
            mediaPlayer.setDataSource(product.getAudioSampleUrl());
            mediaPlayer.prepareAsync();
            // The state becomes PREPARING_TO_PLAY only after prepareAsync is accepted. If setting
            // the data source throws, the player is released and the state stays NO_PLAYER.
            state = PREPARING_TO_PLAY;
            button.refreshSampleButton();
        } catch (IOException e) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    private boolean onPlayerError(MediaPlayer player, int what, int extra) {
        releasePlayer();
        // Returning false makes MediaPlayer also call the completion listener; the second
        // releasePlayer finds a null player and just refreshes the button again.
        return false;
    }

    private void onPlaybackCompleted(MediaPlayer player) {
        releasePlayer();
    }

    private void onPrepared(MediaPlayer player) {
        // Runs once async preparation finishes. It starts playback and the button's progress loop.
        player.start();
        state = PLAYING;
        button.refreshSampleButton();
        button.startProgressUpdates();
    }

    private void registerHeadsetReceiver() {
        if (!EpdUtils.isEnabled()) return;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
        headsetReceiver = new HeadsetReceiver();
        IntentUtils.registerReceiver(button.getContext(), headsetReceiver, filter);
    }

    /**
     * The button refresh and receiver removal run even when no player exists, so the UI returns to
     * its NO_PLAYER look.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            state = NO_PLAYER;
        }

        button.refreshSampleButton();
        unregisterHeadsetReceiver();
    }

    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            button.getContext().unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getState() {
        return state;
    }

    /**
     * pause and resume change state only when a player exists, but they always refresh the button.
     */
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            state = PAUSED;
        }
        button.refreshSampleButton();
    }

    public void play() {
        prepareAndPlay();
    }

    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            state = PLAYING;
        }
        button.refreshSampleButton();
    }

    /**
     * Clearing the instance lets the next obtain bind a new button and product.
     */
    public void release() {
        releasePlayer();
        instance = null;
    }

    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            button.handleAudioDeviceLoss();
        }
    }

}
