/*
 * Handles a broadcast by calling create on the shared AnalyticsManager with the receiving context,
 * then reporting the intent's "errorCode" and "errorDetail" string extras as FOTA error events.
 */
package com.lorvoro.usage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

public class ReportReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BaseBundle extras = intent.getExtras();
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        analyticsManager.create(context);

        String errorCode = extras.getString("errorCode");
        String errorMessage = extras.getString("errorDetail");
        AnalyticsManager.reportFOTAErrorOccurredEvents(errorCode, errorMessage);
    }
}
