/*
 * Adds network recovery to the web viewer. A load error with code -6, or a load timeout, opens the
 * Wi-Fi settings screen, and on return the page is reloaded five seconds later unless the activity
 * is finishing. Other error codes go to the subclass's onGenericLoadError.
 */
package com.lorvoro.webviewer;

import android.content.Intent;
import android.os.Handler;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;

public abstract class NetworkResolvingWebViewer extends WebViewer {

    private void openNetworkSettings() {
        // Puts the viewer into its loading state before the settings screen opens.
        this.startLoading();
        // Request code 100 ties this launch to the retry branch in onActivityResult.
        this.startActivityForResult(CommonLaunchUtils.getWifiSettingsIntent(), 100);
    }

    private void scheduleRetry() {
        Log.v("WebViewer", "possiblyResolvedNetworkConnectivityProblem() invoked");
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked inside the delayed task because the activity may begin finishing during
                // the five-second wait.
                if (!NetworkResolvingWebViewer.this.isFinishing()) {
                    Log.v("WebViewer", "retrying begin 5000ms after possiblyResolvedNetworkConnectivityProblem()");
                    NetworkResolvingWebViewer.this.reloadPage();
                }

            }
        }, 5000L);
    }

    @Override
    protected void onLoadFailed(int errorCode, String description, String failingUrl) {
        if (!this.isFinishing()) {
            switch(errorCode) {
                case -6:
                    this.openNetworkSettings();
                    break;
                default:
                    this.onGenericLoadError();
            }

        }
    }

    @Override
    protected void onLoadTimeout() {
        if (!this.isFinishing()) {
            this.openNetworkSettings();
        }

    }

    protected abstract void reloadPage();

    protected abstract void onGenericLoadError();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 100:
                this.scheduleRetry();
                break;
        }

    }
}
