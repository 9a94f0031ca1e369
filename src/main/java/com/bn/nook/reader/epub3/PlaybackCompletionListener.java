/*
 * When media playback completes, stops the activity's page navigator, refreshes the reader view,
 * then refreshes the record buttons.
 */
package com.bn.nook.reader.epub3;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final EPub3ReaderActivity activity;

    PlaybackCompletionListener(EPub3ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        EPub3ReaderActivity.getPageNavigator(activity).stop();
        activity.refreshReader();
        EPub3ReaderActivity.invokeRefreshRecordButtons(activity);
    }
}
