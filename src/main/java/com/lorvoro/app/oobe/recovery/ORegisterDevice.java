/*
 * Registers the device during setup and reports the outcome to OobeManager. onCreate fails early
 * through handleError when the current session is not successful. Otherwise startRegistration
 * shows a non-cancelable progress dialog and calls register against the endpoint for the stored
 * country. RegistrationCallback handles the reply: success marks the device registered, and a
 * first recoverable failure opens an error dialog and retries when it returns. A later recoverable
 * failure, or any other failure, ends the step.
 */
package com.lorvoro.app.oobe.recovery;

import auth.AuthCallback;
import auth.AuthResponse;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.lorvoro.app.BuilderDialogFragment;
import com.lorvoro.app.oobe.CloudSourceAdapter;
import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.app.oobe.OobeUtils;
import com.lorvoro.app.oobe.RegistrationError;

import app.resources4.StringResources;
import app.cloud2.DialogHelper;
import app.settings.SettingsAccessor;
import auth.AuthenticationManager;
import style.NookStyle;
import hooks.ActivityHooks;

public class ORegisterDevice extends AppCompatActivity {
    /**
     * Held so the callback can dismiss it; it is set to null afterwards so it is dismissed at most
     * once per attempt.
     */
    private BuilderDialogFragment progressDialog;
    /**
     * Set on the first recoverable failure and never reset, so the network error dialog is shown
     * at most once per activity instance.
     */
    private boolean wifiPickerStarted;
    private AuthenticationManager authenticationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NookStyle.applyOobeStyle(this);
        super.onCreate(savedInstanceState);
        if (OobeManager.isPortraitOnly(this)) IntentUtils.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // start registration
        authenticationManager = AuthenticationManager.create(this);
        if (!authenticationManager.getSession().isSuccess()) {
            OobeManager.getInstance()
                    .handleError(this, new RegistrationError(RegistrationError.RegistrationErrorCode.DEVICE_REGISTRATION__LOCAL_STATUS_NOT_OK));
        } else {
            Log.d("Oobe", "device reg status: not registered. calling invokeRegisterDeviceOnMainThread()");
            startRegistration();
        }

        ActivityHooks.attach(this);
        OobeUtils.applyEpdRefresh(this, getString(StringResources.title_credit_card_A), null);
    }

    private void startRegistration() {
        OobeUtils.applyEpdRefresh(this, getString(StringResources.title_credit_card_A), null);
        progressDialog = BuilderDialogFragment.create(getSupportFragmentManager(), "ORegisterDevice", this::buildDialog);
        progressDialog.setCancelable(false);

        // Falls back to US when no countryCode setting is stored; the endpoint is set before
        // register is called.
        final String countryCode = SettingsAccessor.getStringSetting(this, "countryCode", "US");
        authenticationManager.setEndpoint(countryCode);
        authenticationManager.register(new RegistrationCallback());
    }

    private Dialog buildDialog(BuilderDialogFragment buildDialogFragment) {
        return DialogHelper.createCancelableWorkingDialog(this, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code used when the error dialog is started below. Its result code is
        // ignored, and registration simply runs again.
        if (requestCode == 1000) {
            startRegistration();
        }
    }

    private class RegistrationCallback implements AuthCallback {
        @Override
        public void onComplete(AuthResponse response) {
            // The dialog is dismissed first on every outcome, including when the activity is
            // finishing.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            Log.d("Oobe", "ORegisterDevice: rpc completed");
            if (response.isSuccess()) {
                // A finishing activity drops the result, so OobeManager is not advanced from a
                // screen that is going away.
                if (!isFinishing()) {
                    Log.d("Oobe", "ORegisterDevice: Device registration succeeded");
                    OobeManager.getInstance().setDeviceRegistered(ORegisterDevice.this);
                } else {
                    Log.d("Oobe", "ORegisterDevice: Activity isFinishing() true, so do nothing (reg succeeded)");
                }

            } else {
                if (!isFinishing()) {
                    RegistrationError error = new RegistrationError(
                            RegistrationError.RegistrationErrorCode.DEVICE_REGISTRATION__REMOTE_PROBLEM, new CloudSourceAdapter(response));
                    if (error.isRecoverable()) {
                        Log.d("Oobe", "ORegisterDevice: Device registration failed due to network problem");
                        if (!wifiPickerStarted) {
                            wifiPickerStarted = true;
                            Log.d("Oobe", "ORegisterDevice: start wifi picker");
                            // The error code string also serves as the dialog type; parseInt
                            // throws NumberFormatException if it is not a decimal integer.
                            int type = Integer.parseInt(response.getErrorCode());
                            Intent wifiIntent = LaunchUtils.createErrorDialogIntent(null, null, type,
                                    response.getErrorCode(), null);
                            // Trace: the first network failure sets the flag and opens this
                            // dialog, and when it returns onActivityResult retries. A second
                            // recoverable failure takes the else branch and finishes the step
                            // without another retry.
                            OobeUtils.startIntentActivityForResult(ORegisterDevice.this, false, wifiIntent, 1000);
                        } else {
                            Log.d("Oobe", "ORegisterDevice: networkFailureAlreadyOccurredAndStartedWifiPicker." +
                                    " Do not retry.");
                            OobeManager.getInstance().finishRegisterDevice(ORegisterDevice.this);
                        }
                    } else {
                        OobeManager.getInstance().handleError(ORegisterDevice.this, error);
                    }
                } else {
                    Log.d("Oobe", "ORegisterDevice: Activity isFinishing() true, so do nothing (error occurred)");
                }
            }
        }
    }
}
