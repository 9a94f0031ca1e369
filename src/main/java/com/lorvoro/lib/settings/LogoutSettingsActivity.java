/*
 * Drives a sign-out flow as a chain of modal dialogs, each described by a ResetStep constant that
 * supplies its title, message, buttons and an optional delayed action. Every step change is posted
 * to messageHandler as a message carrying the step ordinal and optional override text, and the
 * callback then builds or reuses the dialog and schedules the step's action. From a confirmation,
 * the flow either finishes a local sign-out for a secondary user or checks the network, asks the
 * user to connect through Wi-Fi settings, and calls the authentication logout. The logout result
 * picks a follow-up dialog and, on success or when the device is already unregistered, dispatches
 * a factory reset intent. onStart and onStop keep a paused flag that suppresses dialogs while the
 * activity is stopped.
 */
package com.lorvoro.lib.settings;

import auth.AuthCallback;
import auth.AuthResponse;
import auth.AuthenticationManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.library.model.AudiobooksManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.UserUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.view.NookAlertDialog;

import debug.DebugConfig;

import app.async.CallbackHandler;

import app.entitlements.ProfileManager;

import app.resources4.StringResources;

public class LogoutSettingsActivity  extends AppCompatActivity {

    private static final String TAG = "LogoutSettingsActivity";
    private static final boolean DEBUG = DebugConfig.DEBUG;

    /**
     * Static, so these values are shared by every instance in the process and survive the activity
     * being recreated; they steer the scripted sequence in startDeregistration.
     */
    private static boolean useTestSequence = false;
    private static boolean alreadyDeregistered = false;
    /**
     * Counts scripted test rounds: 0 shows a failure, 1 asks to connect, 2 shows completion, and
     * later values do nothing but keep counting.
     */
    private static int stepCounter = 0;

    /**
     * Created in onCreate before the first step is posted; all step changes and delayed step
     * actions go through it.
     */
    private Handler messageHandler;
    /**
     * The dialog currently on screen, or null after onStop; showDialog either updates it in place
     * or replaces it.
     */
    private NookAlertDialog dialog;
    /**
     * True between onStop and the next onStart; while set, showDialog shows nothing but still
     * schedules executable steps.
     */
    private boolean paused = false;
    /**
     * Set from the launching intent's action in onStart and read only by finishWithResult; neither
     * flag is cleared once set.
     */
    private boolean restartOobe = false;
    private boolean eraseDevice = false;

    /**
     * Receives every message posted to messageHandler: MESSAGE_DIALOG shows the step in arg1 with
     * obj as optional replacement text, and MESSAGE_EXECUTE_STEP runs that step's action.
     */
    private final CallbackHandler.HandlerCallback callback = new CallbackHandler.HandlerCallback() {
        private void showDialog(ResetStep resetStep, String messageId) {
            // While stopped, no dialog is shown, but an executable step is still scheduled so the
            // flow keeps going; a step without an action that arrives now is dropped and is not
            // replayed by onStart.
            if (paused) {
                if (resetStep.isExecutable()) {
                    messageHandler.sendMessageDelayed(
                            messageHandler.obtainMessage(MESSAGE_EXECUTE_STEP, resetStep.ordinal(), 0, null),
                            resetStep.getDelayBeforeExecution());
                }
                return;
            }

            final int title = resetStep.getTitleStringId();
            final int message = resetStep.getMessageStringId(LogoutSettingsActivity.this);
            // Override text wins over the step's own message; getString is called only when no
            // override is given, so steps whose message id is 0 (the failure and error steps) must
            // always be sent with text through sendStep.
            final String alternateMessage = (null == messageId) ? getString(message) : messageId;
            final int positiveButton = resetStep.getPositiveButtonStringId(LogoutSettingsActivity.this);
            final OnClickListener positiveOnClickListener =
                    resetStep.getPositiveOnClickListener(LogoutSettingsActivity.this);
            final int negativeButton = resetStep.getNegativeButtonStringId(LogoutSettingsActivity.this);

            // In-place update is used only when a dialog is showing and the step asks for reuse,
            // as SHOW_DEREGISTER_COMPLETED does; the deregistering progress dialog then just
            // changes its text, and its other buttons are left as they were.
            if ((null != dialog) && dialog.isShowing()
                    && resetStep.attemptReusePreviousDialog()) {
                if (0 != title) {
                    dialog.setTitle(title);
                }
                dialog.setMessage(alternateMessage);
                //Set the click listeners
                if (0 != positiveButton) {
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(positiveButton),
                            positiveOnClickListener);
                }
            } else {
                // A dialog from an earlier step is dismissed before a new one is built, so at most
                // one step dialog is on screen.
                if (null != dialog) {
                    dialog.dismiss();
                }

                NookAlertDialog.Builder builder = new NookAlertDialog.Builder(LogoutSettingsActivity.this);

                builder.setMessage2(alternateMessage);
                if (0 != title) {
                    builder.setTitle5(title);
                }

                // The step's confirm label and listener are placed in the builder's negative slot
                // and the cancel label in its positive slot.
                if (0 != positiveButton) {
                    builder.setNegativeButton(positiveButton, positiveOnClickListener);
                }
                if (0 != negativeButton) {
                    builder.setPositiveButton(negativeButton, null);
                    // The cancel button dismisses the dialog and finishes the activity without
                    // calling setResult.
                    builder.setPositiveButton(negativeButton, (dialog, which) -> onNegativeClick(dialog, which));
                }

                dialog = builder.create();
                // With these two settings the dialog cannot be closed by touching outside or by
                // back, so it leaves only through its buttons or a step action.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            // The action runs after the step's delay, e.g. INVOKE_REMOTE_DEREGISTER starts the
            // logout 500 ms after its progress dialog is posted.
            if (resetStep.isExecutable()) {
                messageHandler.sendMessageDelayed(
                        messageHandler.obtainMessage(MESSAGE_EXECUTE_STEP, resetStep.ordinal(), 0, null),
                        resetStep.getDelayBeforeExecution());
            }
        }
        private void onNegativeClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }

        @Override
        public void handleMessage(@NonNull final Message msg) {
            // arg1 holds the step ordinal written by sendStep or showDialog, and values()[arg1]
            // turns it back into the constant.
            if (MESSAGE_DIALOG == msg.what) {
                showDialog(ResetStep.values()[msg.arg1], (String) msg.obj);
            } else if (MESSAGE_EXECUTE_STEP == msg.what) {
                ResetStep.values()[msg.arg1].execute(LogoutSettingsActivity.this);
            }
        }
    };

    private void startDeregistration() {
        // The scripted path waits 3 s on a new thread, then posts one dialog based on stepCounter
        // and advances the counter; the notify calls only post messages, so dialog work still
        // happens in the handler callback.
        if (LogoutSettingsActivity.useTestSequence) {
            Thread t = new Thread() {
                public void run() {
                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        // An interrupted sleep is logged and the scripted step still runs.
                        e.printStackTrace();
                    }
                    if (LogoutSettingsActivity.stepCounter == 0) {
                        LogoutSettingsActivity.notifyDeregisterFailed(
                                LogoutSettingsActivity.this, "999");
                    } else if (stepCounter == 1) {
                        LogoutSettingsActivity.notifyAskUserToConnect(LogoutSettingsActivity.this);
                    } else if (stepCounter == 2) {
                        if (LogoutSettingsActivity.alreadyDeregistered) {
                            LogoutSettingsActivity.notifyAlreadyNotRegistered(
                                    LogoutSettingsActivity.this);
                        } else {
                            LogoutSettingsActivity.notifyDeauthorization(LogoutSettingsActivity.this);
                        }
                    }
                    // Incremented after every round, so successive runs walk through failure,
                    // connect prompt and completion.
                    LogoutSettingsActivity.setStepCounter(LogoutSettingsActivity.getStepCounter() + 1);
                }
            };
            t.start();
        } else {
            // The real path hands the logout to the authentication manager and maps its response
            // to the next step in onComplete.
            deregisterDevice(this, new AuthCallback() {

                @Override
                public void onComplete(final AuthResponse res) {
                    if (res.isSuccess()) {
                        // If the activity is stopped when logout succeeds, application data is
                        // cleared here; the completion step is still scheduled even though its
                        // dialog is skipped.
                        if (paused) {
                            NookApplication.clearApplicationData();
                        }
                        // Shows the completion step, which finishes with RESULT_OK after 500 ms,
                        // and dispatches the factory reset intent right away.
                        notifyDeauthorization(LogoutSettingsActivity.this);
                        LogoutSettingsActivity.startFactoryResetStatic(LogoutSettingsActivity.this);
                    } else {
                        // Error codes arrive as strings, so numeric codes are matched by their
                        // decimal text, e.g. Integer.toString(-205) is "-205"; a code in none of
                        // the lists below falls through to the generic failure dialog showing the
                        // raw code.
                        if (res.getErrorCode().equals(Integer.toString(-205))) {
                            LogoutSettingsActivity.notifyInternetNotAvailable(LogoutSettingsActivity.this);
                        } else if (res.getErrorCode().equals(Integer.toString(-204))
                                || res.getErrorCode().equals(Integer.toString(-202))
                                || res.getErrorCode().equals(Integer.toString(-203))) {
                            LogoutSettingsActivity.notifyAskUserToConnect(LogoutSettingsActivity.this);
                        } else if (res.getErrorCode().equals("E_NOT_REGISTERED")
                                || res.getErrorCode().equals("AD1010")
                                || res.getErrorCode().equals("AD1007")) {
                            // An already-unregistered device is treated like success: the
                            // completion step is shown with replacement text and the factory reset
                            // still starts.
                            LogoutSettingsActivity.notifyAlreadyNotRegistered(LogoutSettingsActivity.this);
                            LogoutSettingsActivity.startFactoryResetStatic(LogoutSettingsActivity.this);
                        } else if (res.getErrorCode().equals(Integer.toString(-1))
                                || res.getErrorCode().equals(Integer.toString(-131))
                                || res.getErrorCode().equals(Integer.toString(-119))
                                || res.getErrorCode().equals(Integer.toString(-111))
                                || res.getErrorCode().equals(Integer.toString(-201))
                                || res.getErrorCode().equals(Integer.toString(-117))
                                || res.getErrorCode().equals(Integer.toString(-113))
                                || res.getErrorCode().equals(Integer.toString(-132))
                                || res.getErrorCode().equals(Integer.toString(-101))
                                || res.getErrorCode().equals(Integer.toString(-114))
                                || res.getErrorCode().equals(Integer.toString(-122))) {
                            LogoutSettingsActivity.notifyCloudNetworkFailed(LogoutSettingsActivity.this);
                        } else {
                            LogoutSettingsActivity.notifyDeregisterFailed(
                                    LogoutSettingsActivity.this, res.getErrorCode());
                        }
                    }
                }
            });
        }
    }

    /**
     * Does not wait for the logout; the outcome arrives later through the callback's onComplete.
     */
    public static void deregisterDevice(Context context, AuthCallback callback) {
        Log.d(TAG, "deregisterDeviceNonBlocking");
        AuthenticationManager.create(context).logout(callback);
    }


    /**
     * Static bridges that the ResetStep constants and the logout callbacks call with the activity
     * passed in.
     */
    static void finishWithResultStatic(LogoutSettingsActivity activity, boolean result) {
        activity.finishWithResult(result);
    }

    static void startFactoryResetStatic(LogoutSettingsActivity activity) {
        activity.startFactoryReset();
    }

    static boolean isDebugLogging() {
        return DEBUG;
    }

    static boolean isAlreadyDeregistered() {
        return LogoutSettingsActivity.alreadyDeregistered;
    }

    static int getStepCounter() {
        return LogoutSettingsActivity.stepCounter;
    }

    static void setStepCounter(final int counter) {
        LogoutSettingsActivity.stepCounter = counter;
    }

    static void clearAllCaches() {
        clearImageCaches();
    }

    /**
     * Glide requires clearMemory on the main thread and clearDiskCache off it, so the memory cache
     * is cleared on the calling thread and the disk cache on a new thread named clearGlideCache.
     */
    private static void clearImageCaches() {
        // clear the glide cache
        NookApplication.getGlide().clearMemory();

        // and clear the glide disk cache
        Thread t = new Thread(LogoutSettingsActivity::clearGlideDiskCache, "clearGlideCache");
        t.start();
    }

    /**
     * Primary users always get false; for another user the stored preference decides, defaulting
     * to false when it was never written.
     */
    private boolean shouldLogoutLocally() {
        Log.d(TAG, "deregisterLocally");
        if (!UserUtils.isPrimaryUser(NookApplication.getContext())) {
            Log.d(TAG, "Getting pref whether to logout locally for Secondary user");
            return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sing_out_locally_for_avatar_2014", false);
        }
        return false;
    }

    private void showAlreadyNotRegistered() {
        // Reuses the completion step but replaces its message, so it still finishes with success
        // after its delay.
        sendStep(ResetStep.SHOW_DEREGISTER_COMPLETED, getString(StringResources.reset_deregister_already_not_registered));
    }

    private void showCloudNetworkFailed() {
        sendStep(ResetStep.SHOW_CLOUD_NETWORK_FAILED, getString(StringResources.dialog_error_nook_cloud_network_msg));
    }

    private void askUserToGetConnected() {
        showStep(ResetStep.ASK_USER_GET_CONNECTED);
    }

    private void showDeregisterFailed(final String errorCode) {
        // The failure text is formatted with the error code and the literal "unknown" as its two
        // arguments.
        sendStep(ResetStep.SHOW_DEREGISTER_FAILED, getString(StringResources.reset_deregister_failed,
                errorCode, "unknown"));
    }

    private void completeDeauthorization() {
        // The deauthorization intent is dispatched before the completion dialog is posted.
        IntentUtils.dispatchIntent(this, new Intent("com.bn.nook.intent.action.ACTION_APP_DEAUTHORIZATION"));
        showStep(ResetStep.SHOW_DEREGISTER_COMPLETED);
    }

    private void deregisterWithPrompt() {
        if (DEBUG) {
            Log.d(TAG, "deregisterWithOptionalConnectionPrompt.");
        }

        // The receiver is enabled before either branch, so it is on whether or not the device is
        // online now.
        NookSystemUtils.setImportDeferredSampleReceiverEnabled(this, true);

        // Online goes straight to the deregistering step; offline shows the connect prompt, whose
        // Wi-Fi button returns here through onActivityResult.
        if (NookSystemUtils.isNetworkConnectedSafe()) {
            showStep(ResetStep.INVOKE_REMOTE_DEREGISTER);
        } else {
            showStep(ResetStep.ASK_USER_GET_CONNECTED);
        }
    }

    private void showInternetNotAvailable() {
        sendStep(ResetStep.SHOW_INTERNET_NOT_AVAILABLE, getString(StringResources.dialog_error_connect_msg));
    }

    private void finishDeregisterLocally() {
        Log.d(TAG, "doneWithDeregisterLocally");
        // Only a non-primary user has the local sign-out preference reset to false; commit writes
        // it synchronously before the method continues.
        if (!UserUtils.isPrimaryUser(NookApplication.getContext())) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("sing_out_locally_for_avatar_2014",false);
            editor.commit();
        }
        // Passes the current profile's id, read through the content resolver, to
        // AudiobooksManager.seekTo.
        AudiobooksManager.seekTo(ProfileManager.getCurrentProfileInfo2(getContentResolver()).profileId);
    }

    static NookAlertDialog getDialog(LogoutSettingsActivity activity) {
        return activity.dialog;
    }

    static Handler getMessageHandler(LogoutSettingsActivity activity) {
        return activity.messageHandler;
    }
    static boolean isPaused(LogoutSettingsActivity activity) {
        return activity.paused;
    }
    static void setDialog(LogoutSettingsActivity activity, NookAlertDialog dialog) {
        activity.dialog = dialog;
    }
    static void invokeRemoteDeregister(LogoutSettingsActivity activity) {
         activity.startDeregistration();
    }
    static boolean isLocalLogoutPending(LogoutSettingsActivity activity) {
        return activity.shouldLogoutLocally();
    }
    static void notifyAlreadyNotRegistered(LogoutSettingsActivity activity) {
        activity.showAlreadyNotRegistered();
    }
    static void notifyCloudNetworkFailed(LogoutSettingsActivity activity) {
        activity.showCloudNetworkFailed();
    }
    static void notifyAskUserToConnect(LogoutSettingsActivity activity) {
        activity.askUserToGetConnected();
    }
    static void notifyDeregisterFailed(LogoutSettingsActivity activity, String errorCode) {
        activity.showDeregisterFailed(errorCode);
    }
    static void notifyDeauthorization(LogoutSettingsActivity activity) {
        activity.completeDeauthorization();
    }
    static void notifyDeregisterWithPrompt(LogoutSettingsActivity activity) {
        activity.deregisterWithPrompt();
    }

    static void notifyInternetNotAvailable(LogoutSettingsActivity activity) {
        activity.showInternetNotAvailable();
    }

    static void notifyFinishLocally(LogoutSettingsActivity activity) {
        activity.finishDeregisterLocally();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request code and result, including a cancelled Wi-Fi settings screen, so
        // the network is checked again and the connect prompt reappears while still offline.
        deregisterWithPrompt();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before showStep, since sendStep posts through this handler.
        messageHandler = new CallbackHandler(callback);

        // Every launch starts at the confirmation dialog.
        showStep(ResetStep.CONFIRM);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared on each start so later steps show dialogs again.
        paused = false;
        Intent i = getIntent();
        if (null != i) {
            // The action is read on every start; only one of the two flags can be set per intent,
            // and any other action leaves both unchanged.
            if ("com.lorvoro.app.action.SIGNOUT_WITH_RESTART_OOBE".equals(i.getAction())) {
                restartOobe = true;
            } else if ("com.lorvoro.app.action.ERASE_DEVICE".equals(i.getAction())) {
                eraseDevice = true;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed and forgotten so that a later step builds a fresh one instead of
        // reusing a stale reference.
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        paused = true;
    }

    private void finishWithResult(boolean result) {
        setResult((result) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);

        // For the erase action the result is set but the activity stays open.
        if (eraseDevice) {
            //if erase device, don't finish
            return;
        }

        // Only a successful result with restartOobe clears application data and launches OOBE; the
        // activity finishes in either case.
        if (result && restartOobe) {
            NookApplication.clearApplicationDataAndLaunchOobe(this);
        }
        finish();
    }

    private void showStep(final ResetStep step) {
        sendStep(step, null);
    }

    private void sendStep(final ResetStep step, final String override) {
        // A null override means showDialog uses the step's own message id.
        messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_DIALOG, step.ordinal(), 0, override));
    }

    /**
     * Runs on the clearGlideCache thread started by clearImageCaches.
     */
    private static void clearGlideDiskCache() {
        NookApplication.getGlide().clearDiskCache();

        Log.d(TAG, "clearGlideCache: disk cache cleared");
    }

    private void startFactoryReset() {
        IntentUtils.dispatchIntent(this, new Intent("com.lorvoro.action.FACTORY_RESET"));
    }

    private static final int MESSAGE_DIALOG = 0;
    private static final int MESSAGE_EXECUTE_STEP = 1;

    /**
     * Each constant describes one dialog; the base methods below are defaults, so a constant
     * overrides only what it needs. An id of 0 means no title or button, and isExecutable with
     * getDelayBeforeExecution schedules execute after the dialog is posted.
     */
    private enum ResetStep {
        // modal: cancel, reset
        CONFIRM {
            @Override
            public int getTitleStringId() {
                return StringResources.reset_confirm_dialog_title;
            }
            @Override
            public int getMessageStringId(LogoutSettingsActivity activity) {
                // The database extra is checked first, so when both extras are true the fatal text
                // is shown.
                if (activity.getIntent().getBooleanExtra("IS_SIGNOUT_FOR_DB", false)) {
                    return StringResources.reset_confirm_dialog_fatal_text;
                }
                if (activity
                        .getIntent()
                        .getBooleanExtra("IS_SIGNOUT_FOR_BAD_TOKENS", false)) {
                    return StringResources.reset_confirm_dialog_bad_tokens;
                }
                return StringResources.reset_confirm_dialog_text;
            }
            @Override
            public int getNegativeButtonStringId(LogoutSettingsActivity activity) {
                if (activity
                        .getIntent()
                        .getBooleanExtra("IS_SIGNOUT_FOR_BAD_TOKENS", false)) {
                    // With bad tokens the dialog has no cancel button, so the user can only
                    // proceed with the reset.
                    return 0; // No Cancel button
                }
                return android.R.string.cancel;
            }
            @Override
            public int getPositiveButtonStringId(LogoutSettingsActivity activity) {
                return StringResources.reset_confirm_dialog_reset;
            }
            @Override
            public OnClickListener getPositiveOnClickListener(LogoutSettingsActivity activity) {
                return new OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Caches are cleared before either branch, including the local sign-out
                        // path.
                        clearAllCaches();

                        //if signing out from secondary profile on a 2014 device
                        //dont deregister from Cloud. Just delete all the secondary profile records
                        if (DeviceUtils.getNookDeviceYear() == 2014
                                && isLocalLogoutPending(activity)) {
                            notifyFinishLocally(activity);
                            finishWithResultStatic(activity, true);
                            return;
                        }

                        // Otherwise the network check decides between deregistering now and asking
                        // to connect.
                        notifyDeregisterWithPrompt(activity);
                    }
                };
            }
        },
        // modal: cancel, connect
        ASK_USER_GET_CONNECTED {
            @Override
            public int getTitleStringId() {
                return StringResources.reset_network_dialog_title;
            }

            @Override
            public int getMessageStringId(LogoutSettingsActivity activity) {
                return StringResources.reset_network_dialog_text;
            }

            @Override
            public int getNegativeButtonStringId(LogoutSettingsActivity activity) {
                return android.R.string.cancel;
            }
            @Override
            public int getPositiveButtonStringId(LogoutSettingsActivity activity) {
                return StringResources.reset_network_dialog_help_connect_button;
            }
            @Override
            public OnClickListener getPositiveOnClickListener(LogoutSettingsActivity activity) {
                return new OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (isDebugLogging()) {
                            Log.d(TAG, "starting WIFI_DIALOG. activity=" + activity);
                        }
                        final Intent intent = CommonLaunchUtils.getWifiSettingsIntent();
                        // 56 is the request code; onActivityResult does not check it and reruns
                        // the network check.
                        activity.startActivityForResult(intent, 56);
                    }
                };
            }
        },
        // progress message, then runs the remote deregistration
        INVOKE_REMOTE_DEREGISTER {
            @Override
            public int getTitleStringId() {
                return StringResources.reset_deregistering_device_title;
            }
            @Override
            public int getMessageStringId(LogoutSettingsActivity activity) {
                return StringResources.reset_deregistering_device;
            }
            @Override
            public boolean isExecutable() {
                return true;
            }
            @Override
            public long getDelayBeforeExecution() {
                // 500 ms lets the progress dialog show before the logout starts.
                return 500;
            }
            @Override
            public void execute(LogoutSettingsActivity activity) {
                invokeRemoteDeregister(activity);
            }
        },
        // message, finishes with success after a short delay
        SHOW_DEREGISTER_COMPLETED {
            @Override
            public int getTitleStringId() {
                return StringResources.reset_deregistering_device_title;
            }
            @Override
            public int getMessageStringId(LogoutSettingsActivity activity) {
                return StringResources.reset_deregister_completed;
            }
            @Override
            public boolean attemptReusePreviousDialog() {
                return true;
            }
            @Override
            public boolean isExecutable() {
                return true;
            }
            @Override
            public long getDelayBeforeExecution() {
                return 500;
            }
            @Override
            public void execute(LogoutSettingsActivity activity) {
                // After 500 ms the activity finishes with RESULT_OK, which also launches OOBE when
                // restartOobe is set, unless the erase flag keeps it open.
                finishWithResultStatic(activity, true);
            }
        },
        // message with ok button, closes after a delay
        SHOW_DEREGISTER_FAILED {
            @Override
            public int getTitleStringId() {
                return StringResources.reset_deregistering_device_title;
            }
            // The failure dialog closes itself 5000 ms after being posted; its OK button has no
            // listener of its own.
            @Override
            public boolean isExecutable() {
                return true;
            }
            @Override
            public long getDelayBeforeExecution() {
                return 5000;
            }
            @Override
            public void execute(LogoutSettingsActivity activity) {
                // With EPD enabled the activity finishes without setting a result; otherwise
                // finishWithResult records RESULT_CANCELED and still honors the erase flag.
                if (EpdUtils.isEnabled()) {
                    activity.finish();
                } else {
                    finishWithResultStatic(activity, false);
                }
            }
            @Override
            public int getPositiveButtonStringId(LogoutSettingsActivity activity) {
                return android.R.string.ok;
            }
        },
        // message with ok button
        SHOW_CLOUD_NETWORK_FAILED {
            @Override
            public int getTitleStringId() {
                return StringResources.reset_deregistering_device_title;
            }
            @Override
            public int getPositiveButtonStringId(LogoutSettingsActivity activity) {
                return android.R.string.ok;
            }
            @Override
            public OnClickListener getPositiveOnClickListener(LogoutSettingsActivity activity) {
                return new OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Same ending as the failure step, but only when the user presses OK.
                        if (EpdUtils.isEnabled()) {
                            activity.finish();
                        } else {
                            finishWithResultStatic(activity, false);
                        }
                    }
                };
            }
        },
        // message with ok button
        SHOW_INTERNET_NOT_AVAILABLE {
            @Override
            public int getTitleStringId() {
                return StringResources.dialog_error_connect_title;
            }
            @Override
            public int getPositiveButtonStringId(LogoutSettingsActivity activity) {
                return android.R.string.ok;
            }
            @Override
            public OnClickListener getPositiveOnClickListener(LogoutSettingsActivity activity) {
                return new OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Same ending on OK as the cloud network failure step.
                        if (EpdUtils.isEnabled()) {
                            activity.finish();
                        } else {
                            finishWithResultStatic(activity, false);
                        }
                    }
                };
            }
        };

        /**
         * @return a string resource Id for the dialog title, or 0 if no title should be displayed.
         */
        public int getTitleStringId() {
            return 0;
        }

        /**
         * @return a string resource Id for the dialog message.
         */
        public int getMessageStringId(LogoutSettingsActivity activity) {
            // Steps that keep this 0 must be sent with override text, since showDialog would
            // otherwise look up resource 0.
            return 0;
        }

        public int getNegativeButtonStringId(LogoutSettingsActivity activity) {
            return 0;
        }

        public int getPositiveButtonStringId(LogoutSettingsActivity activity) {
            return 0;
        }

        /**
         * Null means the button just closes the dialog with no extra action.
         */
        public OnClickListener getPositiveOnClickListener(LogoutSettingsActivity activity) {
            return null;
        }

        public boolean isExecutable() {
            return false;
        }

        /**
         * Runs only for steps whose isExecutable is true, after getDelayBeforeExecution
         * milliseconds.
         */
        public void execute(LogoutSettingsActivity activity) {
            // no implementation necessary
        }

        public long getDelayBeforeExecution() {
            return 0;
        }

        public boolean attemptReusePreviousDialog() {
            return false;
        }
    }

}
