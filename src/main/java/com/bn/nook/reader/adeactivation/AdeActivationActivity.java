/*
 * Collects an ADE user name and password and asks the reader settings to activate the account.
 * Button1 activates, or sends the user to Wi-Fi settings if offline. Button2 cancels and resets
 * the retry attempts. Every exit goes through sendFinishReader, which broadcasts FINISH_READER
 * with a relaunch flag and then finishes this activity. onPause triggers that too unless it is
 * already finishing, so leaving the screen in any way closes it. The relaunch flag is true only
 * after a successful activation, and only when the launching intent requested it.
 */
package com.bn.nook.reader.adeactivation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.ui.AdeActivationView;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NetworkMonitor;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.view.SafeToast;

import app.resources3.DrawableIds;
import app.resources3.StringResources2;
import style.NookStyle;

public class AdeActivationActivity extends AppCompatActivity {

    private String userName;

    private String password;

    private AdeActivationView activationView;
    private NetworkMonitor connectivityWatcher;
    /**
     * Set by sendFinishReader so that the onPause which follows finish() does not broadcast a
     * second time; onResume clears it.
     */
    private boolean finishing = false;
    /**
     * Read from the launching intent; it defaults to false when the extra is absent.
     */
    private boolean relaunchReader;

    @Override
    public void onBackPressed() {
        // After the default back handling, sendFinishReader(false) broadcasts without relaunch.
        super.onBackPressed();
        sendFinishReader(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);

        // On EPD devices give the window a solid dialog background.
        if (EpdUtils.isEnabled()) {
            getWindow().setBackgroundDrawableResource(DrawableIds.dialog_full_holo_light);
        }

        activationView = new AdeActivationView(this);
        connectivityWatcher = new NetworkMonitor(this);
        setContentView(activationView);
        Intent intent = getIntent();
        relaunchReader = intent.getBooleanExtra(
                "com.lorvoro.intent.extra.LAUNCH_ADE_LAUNCH_READER", false);

        activationView.setButtonOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Becomes true only on a successful activation; that alone leads to a relaunching
                // finish below.
                boolean doFinish = false;
                switch (view.getId()) {
                    case android.R.id.button1:
                        // Offline: shows a toast, opens Wi-Fi settings and returns before the
                        // keyboard is hidden. Opening settings pauses this activity, so onPause
                        // then calls sendFinishReader(false).
                        if (connectivityWatcher.isOffline()) {
                            Log.d("AdeActivationActivity", "Internet is unreachable, showing wifi dialog");

                            SafeToast.makeText(getApplicationContext(), StringResources2.error_conn_message, Toast.LENGTH_LONG).show();

                            startActivity(CommonLaunchUtils.getWifiSettingsIntent());
                            return;
                        } else {
                            userName = activationView.getUserName();
                            password = activationView.getPassword();

                            // On success the error is hidden, RESULT_OK is set and the attempt
                            // counter call is made. On failure the settings' error message is
                            // shown and the form stays open for another try.
                            if (ReaderActivity.getSettings().activateAdeAccount(userName, password)) {
                                activationView.hideError();
                                setResult(RESULT_OK);
                                doFinish = true;
                                AdeActivationManager.getInstance().incrementAttempts(0);
                            } else {
                                String err = ReaderActivity.getSettings().getAdeErrorMessage();
                                doFinish = false;
                                Log.d("AdeActivationActivity", "Activation FAILED: " + err);
                                activationView.showError(err);
                            }
                        }
                        break;
                    // Cancel: clears the retry attempts and finishes without relaunching the
                    // reader.
                    case android.R.id.button2:
                        //Clear out the list of retry attempts
                        AdeActivationManager.getInstance().resetAttempts();
                        sendFinishReader(false);
                        break;
                } // switch()
                // Finishes with the relaunch flag from the intent only after a successful
                // activation.
                if (doFinish)
                    sendFinishReader(relaunchReader);
                activationView.hideSoftKeyboard();
            } // onClick()
        });//OnClickListener()
        // The form starts empty with the keyboard shown.
        activationView.clearInputs();
        activationView.showSoftKeyboard();
        setTitle(StringResources2.ade_activation_new_user_lbl_text);
    }

    /* 
     * When the activity pauses, hide the keyboard and, if we aren't already
     * finishing, ask the reader to finish and finish ourselves.
     */
    @Override
    public void onPause() {
        super.onPause();
        activationView.hideSoftKeyboard();
        if (!finishing) {
            sendFinishReader(false);
        }
    }

    @Override
    public void onResume() {
        // Make sure our "finishing" flag is false
        super.onResume();
        finishing = false;
    }

    /*
     * Finish ourselves, sending an intent that asks the reader to finish.
     */
    private void sendFinishReader(boolean launchReaderFlag) {
        // finishing is set before finish() so that the onPause which follows skips a repeat
        // broadcast.
        Intent intent = new Intent("com.bn.intent.action.FINISH_READER");
        intent.putExtra("com.bn.intent.extra.FINISH_READER_RELAUNCH", launchReaderFlag);
        IntentUtils.sendBroadcast(this, intent);
        finishing = true;
        finish();
    }
}
