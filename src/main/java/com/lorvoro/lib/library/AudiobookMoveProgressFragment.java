/*
 * Shows a non-cancelable horizontal progress dialog while audiobook files move to the SD card or
 * to internal storage, with the title taken from the fragment arguments. onStart registers two
 * receivers and onStop unregisters them. One follows move progress, completion and error
 * broadcasts, and the other reacts to storage being mounted or removed. Progress broadcasts become
 * counts stored in the MoveFilesManager singleton, and those counts drive the dialog's bar and a
 * message with an estimated remaining time. Completion triggers a library sync and refresh, and an
 * error opens an error activity; both then dismiss the dialog, as do media events and onResume's
 * engine check.
 */
package com.lorvoro.lib.library;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.RefreshUtils;
import com.lorvoro.app.LoadingDialog;
import com.lorvoro.bnaudiobooksdk.AudioEngineManager;
import com.lorvoro.lib.settings.AudiobookErrorDialogActivity;

import app.cursor.MoveFilesManager;
import app.resources4.StringResources;
import app.cloud.SyncHost;

public class AudiobookMoveProgressFragment extends DialogFragment {
    private static final String TAG = "AudiobookMoveProgressFragment";
    /**
     * Created in onCreateDialog. updateProgressMessage writes to it without a check, so messages
     * can only be set once the dialog exists.
     */
    LoadingDialog progressDialog;
    String title;
    /**
     * Chooses between the two title strings. It defaults to true when the argument key is absent
     * and stays false when there are no arguments at all.
     */
    boolean moveToSdcard;

    private BroadcastReceiver progressReceiver;
    private BroadcastReceiver mediaReceiver;

    /**
     * Last percent value applied to the dialog. Starting at -1 lets the first broadcast through
     * even when it carries 0.
     */
    private int previousProgress = -1;

    /**
     * Averages the elapsed time over the files moved and multiplies by the files left. For
     * example, 4 moved in 20000 ms with 6 left gives 5000 × 6 = 30000 ms. It returns 0 when
     * nothing has moved yet, which also avoids dividing by zero, or when nothing remains.
     */
    private long estimateRemainingTime(int movedCount, int remainingCount, long passedDeltaTime) {
        long remainingTime = 0;

        if (movedCount != 0 && remainingCount > 0) {
            long averageTime = passedDeltaTime / movedCount;
            remainingTime = averageTime * remainingCount;
        }

        return remainingTime;
    }

    /**
     * Title and direction go into the arguments so they survive recreation of the fragment.
     * setCancelable(false) keeps back presses and outside taps from closing the dialog.
     */
    public static AudiobookMoveProgressFragment newInstance(String title, boolean moveToSdcard) {
        AudiobookMoveProgressFragment frag = new AudiobookMoveProgressFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("com.lorvoro.bnaudiobooksdk.extra.audiobook.move.to.sdcard", moveToSdcard);
        frag.setArguments(args);
        frag.setCancelable(false);
        return frag;
    }

    /**
     * The null check covers calls made before the dialog is created or after it is gone.
     */
    private void dismissDialog() {
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    /**
     * Integer division by 100 truncates, so a raw value of 4250 becomes 42.
     */
    private int toPercentValue(int value) {
        return value / 100;
    }

    private void registerMoveReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.lorvoro.bnaudiobooksdk.intent.move.progress");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.move.complete");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.move.error");

        // The receiver is built once and reused, so each onStart registers the same instance again
        // after onStop unregistered it.
        if (progressReceiver == null) {
            progressReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    MoveFilesManager moveFilesManager = MoveFilesManager.getInstance();
                    if (action.equals("com.lorvoro.bnaudiobooksdk.intent.move.progress")) {
                        int progressValue = intent.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.download.progress", 0);
                        // A status of -1 means no baseline yet, so the first progress broadcast
                        // stores its percent as the starting point for later counts.
                        if (moveFilesManager.getStatus() == -1) {
                            moveFilesManager.setStatus(toPercentValue(progressValue));
                        }
                        intent.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.chapter.count", 0);

                        final int MOVE_AUDIOBOOK_UI_UPDATE_DELAY = 1;
                        // Broadcasts that don't raise the percent past the last one shown are
                        // dropped. This way repeated or out-of-order values never move the bar
                        // backwards.
                        if (toPercentValue(progressValue) <= previousProgress) {
                            return;
                        }
                        // These counts are read before setMovedFiles changes them, so the bar and
                        // the time estimate use the value stored by the previous broadcast.
                        int totalFiles = moveFilesManager.getTotalFiles();
                        int totalMovedCount = moveFilesManager.getMovedFiles();
                        Log.e(TAG, "mPreviousProgress =  " + previousProgress + " totalMovedCount = " + totalMovedCount);
                        // The moved count is the percent minus the baseline plus 1. A baseline of
                        // 10 and a percent of 13 give 4, and the baseline broadcast itself gives
                        // 1.
                        moveFilesManager.setMovedFiles(
                                toPercentValue(progressValue) - moveFilesManager.getStatus() + MOVE_AUDIOBOOK_UI_UPDATE_DELAY);

                        Dialog dialog = getDialog();
                        // instanceof is also false for null, so a broadcast that arrives with no
                        // dialog skips the bar update.
                        if (dialog instanceof LoadingDialog) {
                            LoadingDialog progressDialog = ((LoadingDialog) dialog);
                            progressDialog.setProgress(totalMovedCount);
                            progressDialog.setMax(totalFiles);
                        }

                        logRemainingTime(totalFiles, totalMovedCount);
                        // Stored only after an accepted update, so it marks the threshold the next
                        // broadcast has to pass.
                        previousProgress = toPercentValue(progressValue);
                    } else if (action.equals("com.lorvoro.bnaudiobooksdk.intent.move.complete")) {
                        // Requests a library sync and sends a refresh broadcast before closing the
                        // dialog.
                        CloudHandler.triggerAppSync(NookApplication.getContext(), SyncHost.libraryObjectType);

                        RefreshUtils.sendRefreshBroadcast(NookApplication.getContext());
                        getDialog().dismiss();
                    } else if (action.equals("com.lorvoro.bnaudiobooksdk.intent.move.error")) {
                        // Opens AudiobookErrorDialogActivity with a title and message from string
                        // resources, then closes this dialog.
                        Intent i = new Intent(getActivity(), AudiobookErrorDialogActivity.class);
                        i.putExtra("title",
                                   getString(StringResources.move_content_error_title))
                         .putExtra("message",
                                   getString(StringResources.move_content_error_msg));
                        startActivity(i);
                        dismissDialog();
                    }
                }

            };
        }
        // Registered on the activity, so onStop has to unregister it from that same activity.
        IntentUtils.registerReceiver(requireActivity(), progressReceiver, intentFilter);
    }

    private void registerMediaReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addDataScheme("file");  // must include this or receivers won't get it

        if (mediaReceiver == null) {
            mediaReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any mount, removal or bad-removal event clears the engine's moving flag and
                    // closes the dialog, without checking which volume changed.
                    AudioEngineManager.getInstance().setMoving(false);
                    dismissDialog();
                }
            };
        }
        IntentUtils.registerReceiver(requireActivity(), mediaReceiver, intentFilter);
    }

    /**
     * Returns true when no move is in progress; onResume then dismisses the dialog.
     */
    private boolean isMoveInProgress() {
        return !AudioEngineManager.getInstance().isMoving();
    }

    /**
     * The time elapsed since MoveFilesManager's single start time is spread over the moved files
     * to get the estimate, which is then passed on with the counts.
     */
    private void logRemainingTime(int totalCount, int totalMovedCount) {
        MoveFilesManager moveFilesManager = MoveFilesManager.getInstance();
        long startTime = moveFilesManager.getSingleStartTime();
        long passedTime = System.currentTimeMillis() - startTime;
        int remainingCount = totalCount - totalMovedCount;
        long remainingTime = estimateRemainingTime(totalMovedCount
                , remainingCount, passedTime);
        Log.d(TAG, "current time = " + System.currentTimeMillis() + ", start time = " + startTime + ""
            + ", passedTime = " + passedTime + ", remainingTime = " + remainingTime + ""
            + ", moved count = " + totalMovedCount + ", remaining count = " + remainingCount);
        
        /**
         * Show calculating until more than 5 files have moved,
         * then show the remaining time:
         * remaining_files * average_moving_time
         */
        updateProgressMessage(totalMovedCount, totalCount
                , remainingTime);
    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds, so 125000 ms becomes 125 s,
     * which is 2 min 5 s. Up to 5 moved files, the calculating message shows only the counts. From
     * the sixth file on, the time is included.
     */
    public void updateProgressMessage(int totalMovedCount, int totalCount, long remainingTimeMillisecond) {
        final int TOTAL_FILES_CALCULATING = 5;
        long remainingTimeSecond = remainingTimeMillisecond / 1000;
        int remainingTimeMinute = (int)(remainingTimeSecond / 60);
        remainingTimeSecond = remainingTimeSecond % 60;

        String message;
        if (totalMovedCount <= TOTAL_FILES_CALCULATING) {
            message = getString(StringResources.move_chapter_progress_calculating_message,
                    totalMovedCount, totalCount);
        } else {
            message = getString(StringResources.move_chapter_progress_message,
                    totalMovedCount, totalCount, remainingTimeMinute, (int) remainingTimeSecond);
        }
        progressDialog.setMessage(message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new LoadingDialog(getActivity());
        // The horizontal, determinate style lets the receiver's setProgress and setMax calls show
        // as a filling bar.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        if (getArguments() != null) {
            moveToSdcard = getArguments().getBoolean("com.lorvoro.bnaudiobooksdk.extra.audiobook.move.to.sdcard", true);
            title = getArguments().getString("title");
        }
        if (moveToSdcard) {
            progressDialog.setTitle(getString(StringResources.moving_audiobook_to_sdcard, title));
        } else {
            progressDialog.setTitle(getString(StringResources.moving_audiobook_to_internal, title));
        }
        progressDialog.setIndeterminate(false);

        // All four values start at zero until the first progress broadcast replaces the message.
        String message = getString(StringResources.move_content_progress_message,
                    0, 0, 0, 0);
        progressDialog.setMessage(message);

        return progressDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a move that ended while no receiver was registered still closes
        // the dialog.
        if (isMoveInProgress()) {
            dismissDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Receivers exist only between onStart and onStop, so broadcasts sent while the fragment
        // is stopped are missed.
        registerMoveReceiver();
        registerMediaReceiver();
    }

    @Override
    public void onStop() {
        // The null checks skip any receiver that was never created.
        if (progressReceiver != null) {
            requireActivity().unregisterReceiver(progressReceiver);
        }
        if (mediaReceiver != null)
            requireActivity().unregisterReceiver(mediaReceiver);

        super.onStop();
    }
}
