/*
 * Turns a profile-creation cloud failure into either an OOBE fatal-error screen or a dialog that
 * cannot be cancelled. showCreationError chooses the message from whether the failure is
 * recoverable and whether its code is an error status. It then chooses the buttons from that and
 * from whether the activity is in OOBE. Each instance has a Handler on one HandlerThread, started
 * by the static block and shared by all instances, so posted tasks run one at a time on that
 * thread.
 */
package com.lorvoro.app.profiles;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import app.cloud.CloudUtils;
import app.cloud2.CloudErrorCode;
import app.resources4.StringResources;
import packages.AppPackages;

import com.lorvoro.app.BuilderDialogFragment;
import com.lorvoro.view.NookAlertDialog;

public class ProfileBehavior {

    private static final HandlerThread backgroundThread;
    private final Handler handler;

    static {
        // Started when the class loads; its looper backs the handler of every ProfileBehavior
        // instance.
        backgroundThread = new HandlerThread("ProfileBehavior-BG");
        backgroundThread.start();
    }

    public enum ProfileCreationStage {
        PROFILE_CREATION_A,
        PROFILE_CREATION_B,
        PROFILE_CREATION_C
    }

    public ProfileBehavior() {
        handler = new Handler(backgroundThread.getLooper());
    }

    public static void showCreationError(ProfileV5CreateBaseActivity activity,
                                  String errorMessage,
                                  CloudErrorCode cloudFailure) {
        // A recoverable failure is handled as a network problem.
        boolean isNetwork = cloudFailure.isRecoverable();
        String userMessage = errorMessage;
        boolean showOkButton = true;

        if (isNetwork) {
            // A recoverable failure with an error status gets the cloud network message and a
            // Close button only. Otherwise it gets the generic network message, OK and Manage
            // Wi-Fi.
            if (CloudUtils.isErrorStatus(cloudFailure.getErrorCode())) {
                userMessage = activity.getString(StringResources.dialog_error_nook_cloud_network_msg);
                showOkButton = false;
            } else {
                userMessage = activity.getString(StringResources.network_error_msg);
            }
        } else {
            // The error code is appended unless it is AD1162.
            if (!cloudFailure.getMessage().equalsIgnoreCase("AD1162")) {
                userMessage += "\n\nError Code: " + cloudFailure.getMessage();
            }
        }

        // A non-recoverable failure during OOBE skips the dialog and goes to the fatal-error
        // screen with stage A and the raw code.
        if (activity.isInOobe() && !isNetwork) {
            ProfileBehavior.startFatalErrorActivity(activity, ProfileCreationStage.PROFILE_CREATION_A.name(), cloudFailure.getMessage(), false);
        } else {
            final String message = userMessage;

            final NookAlertDialog.Builder builder = new NookAlertDialog.Builder(activity)
                    .setTitle5(StringResources.podcast_generic_error_title)
                    .setCancelable(false)
                    .setMessage2(message);

            boolean fromOobe = activity.isInOobe();
            final boolean isNetwrkFailure = isNetwork;
            final boolean showOK = showOkButton;
            //Display the Buttons depending on the failure reason.
            if (!fromOobe || !showOK) {
                DialogInterface.OnClickListener listener = (dlgInft, id) ->
                        finishActivity(activity, dlgInft, id);
                // The neutral button finishes the creation activity, whether it reads OK or Close.
                builder.setNeutralButton(showOkButton ? StringResources.ok : StringResources.close, listener);
            }

            if (isNetwrkFailure && showOK) {
                builder.setNegativeButton(StringResources.manage_wifi,
                        (dlg, id) -> openWifiSettings(activity, dlg, id));
            }

            // The builder is captured in the lambda, so the dialog is created by the fragment
            // under the tag "ProfileBehavior" and cannot be cancelled.
            BuilderDialogFragment.create(activity.getSupportFragmentManager(),
                    "ProfileBehavior",
                    buildDiag -> buildErrorDialog(builder, buildDiag))
                    .setCancelable(false);
        }
    }

    private static void finishActivity(ProfileV5CreateBaseActivity activity, DialogInterface dialogInterface, int id) {
        activity.finish();
    }

    private static void openWifiSettings(ProfileV5CreateBaseActivity activity, DialogInterface dialogInterface, int id) {
        dialogInterface.dismiss();
        // 50 is the request code that the activity receives in onActivityResult when it returns
        // from Wi-Fi settings.
        activity.startActivityForResult(new Intent(AppPackages.ACTION_WIFI_SETTINGS), 50);
    }

    private static Dialog buildErrorDialog(NookAlertDialog.Builder builder,
                                           BuilderDialogFragment buildDiag) {
        return builder.create();
    }

    public static void startFatalErrorActivity(Activity activity, String source, String errorCode, boolean hideFromUser) {
        // Started by implicit action, with source, code and hide flag passed as extras.
        Intent fatalError = new Intent("com.lorvoro.app.oobe.FATAL_ERROR")
                .putExtra("oobe_error_source", source)
                .putExtra("oobe_error_code", errorCode)
                .putExtra("oobe_error_hideFromUser", hideFromUser);
        activity.startActivity(fatalError);
    }

    public boolean postTaskDelayed(Runnable task, long delay) {
        // Runs on the shared background thread after delay milliseconds; false means the looper is
        // exiting and the task was not queued.
        return handler.postDelayed(task, delay);
    }

    public boolean postTask(Runnable task) {
        return handler.post(task);
    }

    public void cancelTask(Runnable task) {
        // Removes pending posts of this same Runnable instance; a task that is already running is
        // not stopped.
        handler.removeCallbacks(task);
    }
}
