/*
 * Shows the out-of-space dialog described by the extras that
 * DownloadFailureAttendant.showOutOfSpaceDialog puts in its intent, and finishes the activity once
 * that dialog is dismissed. processIntentExtras decides whether to ask about enabling the SD card
 * first, then showErrorDialog builds buttons that run the passed intents. A new intent delivered
 * to a running instance replaces the shown dialog without finishing the activity. On a device that
 * is not provisioned nothing is shown.
 */
package com.lorvoro.lib.library;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.downloads.provider.DownloadStore;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.view.NookAlertDialog;
import app.resources4.StringResources;
import app.resources4.StyleResources;
import style.NookStyle;

/**
 * Shows the dialog started by DownloadFailureAttendant.showOutOfSpaceDialog.
 */
public class DownloadFailureDialog extends AppCompatActivity {

    private static final String TAG = "DownloadFailureDialog";
    /**
     * Kept so the show listener can reach its message view and onNewIntent can dismiss it.
     */
    private NookAlertDialog alertDialog;

    /*
     * When an SD card is present and the product may go there, but neither external
     * storage nor the SD card download is enabled, offer to enable the SD card first.
     */
    private void processIntentExtras() {
        final Intent intent = getIntent();
        final Intent neutralIntent = intent.getParcelableExtra("neutralIntent");
        final Intent positiveIntent = intent.getParcelableExtra("positiveIntent");
        final String neutralButtonStr = intent.getStringExtra("neutralButtonStr");
        final String msg = intent.getStringExtra("msg");
        final String positiveButtonStr = intent.getStringExtra("positiveButtonStr");
        final boolean hideCancelButton = intent.getBooleanExtra("hideCancelButton", false);
        final boolean sdcard = intent.getBooleanExtra("sdCard", false);
        final boolean mExternalStorageEnable = intent.getBooleanExtra("externalStorageEnable", false);
        final boolean productEligibleForSdCard = intent.getBooleanExtra("productEligibleForSdCard", false);
        final boolean prodcutDownlaodToSdCard = intent.getBooleanExtra("prodcutDownlaodToSdCard", false);

        // sdcard means a usable SD card is present without a card failure.
        if(sdcard && productEligibleForSdCard){
            // When the card is enabled or the download already targets it, the out-of-space dialog
            // is shown directly.
            if (mExternalStorageEnable || prodcutDownlaodToSdCard){
                showErrorDialog(msg, positiveButtonStr, positiveIntent, neutralButtonStr, neutralIntent, hideCancelButton);

            } else {
                // Otherwise the SD card question comes first: the cancel-labelled button, set as
                // positive, goes on to the out-of-space dialog, while the ok-labelled one enables
                // SD card downloads with a toast string and closes the activity without showing
                // it.
                new NookAlertDialog.Builder(this).setMessageResource(StringResources.dfa_dialog_sd_card)
                        .setTitle5(StringResources.dfa_dialog_out_of_space_title).
                                setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        showErrorDialog(msg, positiveButtonStr, positiveIntent, neutralButtonStr, neutralIntent, hideCancelButton);

                                    }
                                })
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        LaunchUtils.setSdCardEnabled(DownloadFailureDialog.this, true, getString(StringResources.dfa_dialog_sd_card_enabled_toast));
                        setResult(RESULT_OK);
                        if (!isFinishing()) {
                            finish();
                        }
                        // Passing 0 for both animations closes the activity with no transition.
                        overridePendingTransition(0, 0);
                    }
                }).setCancelable(false).show3();
            }
        }else{
            // Without a usable card or an eligible product, the out-of-space dialog is shown right
            // away.
            showErrorDialog(msg, positiveButtonStr, positiveIntent, neutralButtonStr, neutralIntent, hideCancelButton);
        }
    }

    private void showErrorDialog(final String msg,
                                 final String positiveButtonStr,
                                 final Intent positiveIntent,
                                 final String neutralButtonStr,
                                 final Intent neutralIntent,
                                 boolean hideCancelButton) {
        // Not cancelable, so it closes only through a button, and each button dismisses it, which
        // finishes the activity.
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(this, StyleResources.Theme_Nook_V5_Dialog_DownloadFailure)
                .setCancelable(false)
                .setTitle5(StringResources.dfa_dialog_out_of_space_title)
                .setMessage2(Html.fromHtml(msg));
        // Cancel sits in the positive slot and only dismisses; it is hidden for child profiles and
        // SD card failures.
        if (!hideCancelButton) {
            builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }
        if (positiveButtonStr != null) {
            // The caller's action button sits in the negative slot.
            builder.setNegativeButton(positiveButtonStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (positiveIntent != null) {
                        // Queue clearing runs here directly, the audiobook action is sent as a
                        // broadcast, and any other intent starts an activity.
                        if (positiveIntent.getAction().equals("com.lorvoro.downloads.CLEAR_DOWNLOAD_QUEUE")) {
                            DownloadStore.clearDownloadQueue(getApplicationContext());
                        } else if (positiveIntent.getAction().equals("com.lorvoro.bnaudiobooksdk.intent.turn.on.download.by.parts")) {
                            sendBroadcast(positiveIntent);
                        } else {
                            startActivity(positiveIntent);
                        }
                    }
                    dialog.dismiss();
                }
            });
        }
        if (neutralButtonStr != null) {
            builder.setNeutralButton(neutralButtonStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (neutralIntent != null) {
                        startActivity(neutralIntent);
                    }
                    dialog.dismiss();
                }
            });
        }
        alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                final TextView customMessageText = (TextView) alertDialog.findViewById(android.R.id.message);
                // Makes links in the HTML message tappable; the message view exists only once the
                // dialog is shown, hence the show listener.
                customMessageText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal ends the activity with RESULT_OK, whichever button was pressed.
                setResult(RESULT_OK);
                if (!isFinishing()) {
                    finish();
                }
                overridePendingTransition(0, 0);
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);
        // An unprovisioned device finishes before any extras are read.
        if (!NookSystemUtils.isDeviceProvisioned(this)) {
            Log.i(TAG, "onCreate: cannot show error dialog because device is not provisioned");
            finish();
            return;
        }
        processIntentExtras();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (alertDialog != null) {
            // The listener is cleared first; otherwise dismissing the old dialog would finish the
            // activity before the new intent is shown.
            alertDialog.setOnDismissListener(null);
            alertDialog.dismiss();
        }
        // processIntentExtras reads getIntent, so the new intent must be stored first.
        setIntent(intent);
        processIntentExtras();
    }
}
