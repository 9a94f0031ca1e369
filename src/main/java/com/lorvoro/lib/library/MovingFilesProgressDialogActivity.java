/*
 * Shows a non-cancelable horizontal progress dialog while the shared MoveFilesManager moves files,
 * and closes itself once no move is running. A status receiver takes the manager's update action
 * plus the move progress, complete and error actions and routes them into updateDialog.
 * updateDialog attaches a close area to the dialog once through MovingProgressDialogFragment and
 * then rewrites the dialog's max, progress and message. A second receiver clears the moving flag
 * and closes the activity on storage mount or removal events. Both receivers are registered in
 * onCreate and onResume and removed in onPause.
 */
package com.lorvoro.lib.library;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.cursor.MoveFilesManager;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.RefreshUtils;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.app.LoadingDialog;
import com.lorvoro.lib.settings.AudiobookErrorDialogActivity;

public class MovingFilesProgressDialogActivity extends AppCompatActivity {

    private final static String TAG = "MovingFilesProgressDialogActivity";
    /**
     * Set by showProgressDialog and null until the first dialog is shown; updateDialog
     * dereferences it, so the receiver shows a dialog before updating.
     */
    private DialogFragment dialogFragment;
    /**
     * Each receiver is built once and reused across register calls, so onPause unregisters the
     * same instance that was registered.
     */
    private BroadcastReceiver progressReceiver;
    private BroadcastReceiver mediaReceiver;

    // Linear estimate from the average time spent per moved file
    private long estimateRemainingTime(int moved, int remaining, long elapsed) {
        // With no files moved there is no per-file average yet, so this returns 0 instead of
        // dividing by zero; nothing left to move also gives 0.
        if (moved == 0 || remaining <= 0) {
            return 0;
        }

        // The per-file average is truncated before multiplying: 10,000 ms over 3 files gives 3,333
        // ms each, and with 4 files left the estimate is 13,332 ms.
        return (elapsed / moved) * remaining;
    }

    private String buildProgressMessage(MoveFilesManager moveManager) {
        long currentDownloadStartTime = moveManager.getBatchStartTime();
        // Elapsed time runs from the batch start, so the estimate averages over every file moved
        // in the batch.
        long passedTime = System.currentTimeMillis() - currentDownloadStartTime;
        long remainingTime = estimateRemainingTime(moveManager.getMovedFiles(), moveManager.getTotalFiles() - moveManager.getMovedFiles(), passedTime);
        Log.d(TAG, "current time = " + System.currentTimeMillis() + ", start time = "
                + currentDownloadStartTime + ", passedTime = " + passedTime
                + ", remainingTime = " + remainingTime
                + ", moved count = " + moveManager.getMovedFiles()
                + ", remaining count = " + (moveManager.getTotalFiles() - moveManager.getMovedFiles()));

        // For five or fewer moved files the message shows only moved and total book counts; from
        // the sixth file on it also shows the time estimate.
        if (moveManager.getMovedFiles() <= 5) {
            return getString(StringResources.move_content_progress_calculating_message, moveManager.getMovedBookCount(), moveManager.getTotalBooks());
        } else {
            // The estimate is split into whole minutes and leftover seconds: 13,332 ms gives 13 s,
            // shown as 0 and 13, while 125,000 ms gives 2 and 5.
            return getString(StringResources.move_content_progress_message, moveManager.getMovedBookCount(), moveManager.getTotalBooks(), (remainingTime / 1000) / 60, (remainingTime / 1000) % 60);
        }
    }

    /**
     * Last whole-percent value shown, so progress broadcasts refresh the dialog only when the
     * integer part grows; complete and error reset it to 0.
     */
    private int lastProgress = 0;

    private void registerStatusReceiver() {
        // One filter covers the manager's own status action and the move progress, complete and
        // error actions handled in the switch below.
        IntentFilter filter = new IntentFilter("MoveFilesManager.StatusUpdate");
        filter.addAction("com.lorvoro.bnaudiobooksdk.intent.move.progress");
        filter.addAction("com.lorvoro.bnaudiobooksdk.intent.move.complete");
        filter.addAction("com.lorvoro.bnaudiobooksdk.intent.move.error");

        if (progressReceiver == null) {
            progressReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    MoveFilesManager moveManager = MoveFilesManager.getInstance();
                    // A broadcast that arrives after the move has ended closes the activity before
                    // any dialog work.
                    if (!moveManager.isMoving()) {
                        finish();
                        return;
                    }
                    // Recreates the dialog when it is missing, so updateDialog never sees a null
                    // fragment.
                    if(dialogFragment == null) {
                        showProgressDialog();
                    }

                    switch (action) {
                        case "MoveFilesManager.StatusUpdate":
                            Log.d(TAG, "onReceive action = MOVING_STATUS_UPDATE");
                            updateDialog(moveManager);
                            break;
                        case "com.lorvoro.bnaudiobooksdk.intent.move.progress": {
                            int progress = intent.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.download.progress", 0);
                            progress /= 100;    //UI progress only need to take care of integer part, so ignore decimal part.
                            // Drops repeated or backward values: with lastProgress at 42, a raw
                            // 4299 (42 after division) returns early, while 4300 (43) refreshes
                            // the dialog.
                            if (progress <= lastProgress){
                                return;
                            }
                            Log.d(TAG, "onReceive action = INTENT_ACTION_MOVE_AUDIOBOOK_PROGRESS");
                            updateDialog(moveManager);
                            lastProgress = progress;
                            break;
                        }
                        case "com.lorvoro.bnaudiobooksdk.intent.move.complete":
                            Log.d(TAG, "onReceive action = INTENT_ACTION_MOVE_AUDIOBOOK_COMPLETE");
                            lastProgress = 0;
                            // Completion leaves the dialog open and only resets the progress
                            // tracking and sends the refresh broadcast.
                            RefreshUtils.sendRefreshBroadcast(MovingFilesProgressDialogActivity.this);
                            break;
                        case "com.lorvoro.bnaudiobooksdk.intent.move.error":
                            Log.d(TAG, "onReceive action = INTENT_ACTION_MOVE_AUDIOBOOK_ERROR");
                            lastProgress = 0;
                            // An error opens a separate dialog activity with the move error title
                            // and message; this activity is not finished here.
                            Intent errorIntent = new Intent(MovingFilesProgressDialogActivity.this, AudiobookErrorDialogActivity.class);
                            errorIntent.putExtra("title", getString(StringResources.move_content_error_title))
                                       .putExtra("message", getString(StringResources.move_content_error_msg));
                            startActivity(errorIntent);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        IntentUtils.registerReceiver(this, progressReceiver, filter);
    }

    private void registerMediaReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media mount and removal broadcasts carry file: data URIs, and a filter without this
        // scheme would match none of them.
        filter.addDataScheme("file");

        if (mediaReceiver == null) {
            mediaReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    MoveFilesManager moveManager = MoveFilesManager.getInstance();
                    // Any mount, removal or bad-removal event clears the moving flag before
                    // closing, so a later status broadcast also finds no move running.
                    moveManager.setMoving(false);
                    MovingFilesProgressDialogActivity.this.finish();
                }

            };
        }
        registerReceiver(mediaReceiver, filter);
    }

    private boolean isMoveStopped() {
        MoveFilesManager moveManager = MoveFilesManager.getInstance();
        return !moveManager.isMoving();
    }

    private void updateDialog(MoveFilesManager moveManager) {
        // Only a LoadingDialog is updated; any other dialog type makes this method do nothing.
        Dialog dialog = dialogFragment.getDialog();
        if (dialog instanceof LoadingDialog) {
            LoadingDialog ld = (LoadingDialog)dialog;
            if(this.dialogFragment instanceof MovingProgressDialogFragment) {
                MovingProgressDialogFragment progressDialog = (MovingProgressDialogFragment) this.dialogFragment;
                // attachProgressView returns early once its layout exists, so calling it on every
                // update inflates the close area only once.
                progressDialog.attachProgressView(ld, moveManager);
                progressDialog.updateCloseArea(moveManager);
            }
            // Once a stop is requested the bar is left as it is and only the stopping message is
            // shown.
            if(moveManager.isStopMovingFiles()) {
                ld.setMessage(getString(StringResources.move_content_stopping_message));
            } else {
                ld.setMax(moveManager.getTotalFiles());
                ld.setProgress(moveManager.getMovedFiles());
                ld.setMessage(buildProgressMessage(moveManager));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The field is null on a fresh instance, so the dialog is shown before the receivers are
        // registered.
        if(dialogFragment == null) {
            showProgressDialog();
        }

        registerStatusReceiver();
        registerMediaReceiver();

        // With no move running, the receivers just registered are removed here because finishing
        // from onCreate goes straight to onDestroy without the onPause that would otherwise
        // unregister them.
        if (isMoveStopped()) {
            unregisterReceiver(progressReceiver);
            unregisterReceiver(mediaReceiver);
            finish();
            return;
        }
    }

    @Override
    protected void onPause() {
        // Receivers are removed here and added again in onResume, so broadcasts are handled only
        // while the activity is in the foreground.
        if (progressReceiver != null) {
            unregisterReceiver(progressReceiver);
        }

        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerStatusReceiver();
        registerMediaReceiver();
        // Catches a move that ended while the activity was paused, whose broadcasts were not
        // received.
        if (isMoveStopped()) {
            finish();
            return;
        }
    }

    void showProgressDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // A fragment already tagged "dialog" is removed in the same transaction that adds the new
        // one, so the two are never shown together.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        dialogFragment = new MovingProgressDialogFragment();
        dialogFragment.setCancelable(false);
        dialogFragment.show(ft, "dialog");
    }
    /**
     * Builds the LoadingDialog and owns the optional close area that lets the user request a stop
     * of the move.
     */
    public static class MovingProgressDialogFragment extends DialogFragment {

        private RelativeLayout contentLayout;

        private FrameLayout closeButtonArea;

        /**
         * Requests a stop through the manager instead of dismissing the dialog, shows the stopping
         * text, and hides the close area so it cannot be pressed again.
         */
        private void onCloseClicked(MoveFilesManager moveManager, LoadingDialog ld, View v) {
            moveManager.setStopMovingFiles(true);
            ld.setMessage(getString(StringResources.move_content_stopping_message));
            setCloseAreaVisibility(View.GONE);
        }

        public void attachProgressView(LoadingDialog ld, final MoveFilesManager moveManager){
            // A non-null layout means the view is already attached, which keeps repeated updates
            // from adding it to the dialog again.
            if(contentLayout != null){
                return;
            }
            // Without an attached activity there is no inflater, so attachment is skipped and
            // tried again on the next update.
            if (getActivity() == null || !isAdded()) {
                return;
            }
            contentLayout = (RelativeLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(LayoutRes2.dialog_moving_file_progress_layout, null);

            FrameLayout clickCloseArea = (FrameLayout) contentLayout.findViewById(ViewIds.close_button_click_area);
            closeButtonArea = clickCloseArea;
            clickCloseArea.setOnClickListener(view -> onCloseClicked(moveManager, ld, view));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            ld.addContentView(contentLayout,params);

            updateCloseArea(moveManager);
        }

        public boolean shouldShowCloseArea(MoveFilesManager moveManager){
            // Hidden when the batch has one book, when at most one book is left, or after a stop
            // was requested. With 5 books and 4 moved, 1 is left, so the area is hidden.
            if(1 == moveManager.getTotalBooks()
                    || (moveManager.getTotalBooks() - moveManager.getMovedBookCount()) <= 1
                    || moveManager.isStopMovingFiles()){
                return false;
            } else {
                return true;
            }
        }

        public void updateCloseArea(MoveFilesManager moveManager){
            if(shouldShowCloseArea(moveManager)){
                setCloseAreaVisibility(View.VISIBLE);
            } else {
                setCloseAreaVisibility(View.GONE);
            }
        }

        public void setCloseAreaVisibility(int visibility){
            // Before attachProgressView inflates the layout there is no view to change, so the
            // call does nothing.
            if(closeButtonArea == null){
                return;
            }
            closeButtonArea.setVisibility(visibility);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Sets non-cancelable again so that an instance the framework recreates, which does
            // not pass through showProgressDialog, also stays non-cancelable.
            setCancelable(false);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            MoveFilesManager moveManager = MoveFilesManager.getInstance();
            LoadingDialog ld = new LoadingDialog(getActivity());
            ld.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The title depends on the move's destination, internal storage or SD card.
            if (moveManager.isMovingToSdCard()) {
                ld.setTitle(StringResources.moving_contents_to_sdcard);
            } else {
                ld.setTitle(StringResources.moving_contents_to_internal);
            }
            ld.setIndeterminate(false);
            ld.setMax(moveManager.getTotalFiles());
            ld.setProgress(moveManager.getMovedFiles());

            // The first message is the calculating text with book counts; estimates appear only
            // after broadcasts reach updateDialog.
            ld.setMessage(getString(StringResources.move_content_progress_calculating_message, moveManager.getMovedBookCount(), moveManager.getTotalBooks()));

            return ld;
        }
    }
}
