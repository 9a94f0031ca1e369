package app.webviewer;

import android.content.Intent;
import android.os.Handler;
import android.webkit.WebViewClient;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;

public abstract class NetworkRetryFragment extends WebViewFragment {
    // Called for load errors other than a failed host lookup
    protected abstract void onLoadError();

    // Invoked some time after returning from the network settings screen
    protected abstract void retryLoad();

    private void openNetworkSettings() {
        showLoading();
        startActivityForResult(CommonLaunchUtils.getWifiSettingsIntent(), 100);
    }

    private void scheduleRetry() {
        Log.v("WebViewer", "possiblyResolvedNetworkConnectivityProblem() invoked");
        // Give the network some time to come back on line before retrying.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity finished, don't do work.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                Log.v("WebViewer", "retrying begin 5000ms after possiblyResolvedNetworkConnectivityProblem()");
                retryLoad();
            }
        }, 5 * 1000);
    }

    @Override
    protected void onPageError(int errorCode, String description, String failingUrl) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            openNetworkSettings();
        } else {
            onLoadError();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the wifi settings screen is started for a result
        if (requestCode == 100) {
            scheduleRetry();
        }
    }

    @Override
    protected void onTimeout() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        openNetworkSettings();
    }

}
