/*
 * On receiving its broadcast, deletes the book cache directory recursively and starts a background
 * thread that reports a status update to the cloud. The thread starts a connection to the cloud
 * request service and polls until the connection callback supplies a client. It then builds a
 * protobuf UpdateStatus request with the software versions and executes it. If no client arrives
 * in time or execution throws, it only logs.
 */
package com.lorvoro.lib.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bn.cloud.CloudApi.BnCloudServiceException;
import proto.StatusProtos;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.BookDirectories;
import com.bn.nook.util.DeviceUtils;
import com.google.protobuf.AbstractMessageLite;

import java.io.File;

import kotlin.io.FilesKt;

public class UpgradeNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("UpgradeNotificationReceiver", "" + intent.getAction());

        // delete all book cache after NOOK is upgraded.
        FilesKt.deleteRecursively(new File(BookDirectories.getBookDirectory(context)));

        // The application context is passed so the thread does not keep the receiver's short-lived
        // context after onReceive returns.
        StatusUpdateThread statusUpdateThread = new StatusUpdateThread(context.getApplicationContext());

        // onReceive returns right away, and all cloud work runs on this thread.
        statusUpdateThread.start();

    }

    public class StatusUpdateThread extends Thread implements BnCloudRequestClient.ServiceListener {
        private Context context;
        /**
         * Volatile because the connection callback writes it while run() reads it in its polling
         * loop.
         */
        private volatile BnCloudRequestClient cloudService;

        public StatusUpdateThread(Context context) {
            this.context = context;
        }

        private BnCloudRequest buildStatusRequest(Context context) {
            // message to nook cloud
            String softwareVersion = DeviceUtils.getTwoDigitSoftwareVersionFromManifest(context);
            String versionName = DeviceUtils.getVersionNameFromManifest(context);
            // The status message carries the two-digit version, and the full version name goes in
            // its own field.
            String message = "Software version: " + softwareVersion;
            Log.d("UpgradeNotificationReceiver", "Message about to be sent is: " + message);

            StatusProtos.UpdateStatusRequest.Builder builder = StatusProtos.UpdateStatusRequest.newBuilder();
            builder.setStatusCode(300);
            builder.setStatusMessage(message);
            builder.setSoftwareVersion(versionName);
            AbstractMessageLite msg = builder.build();

            // The built message is serialized into a GPB payload for the UpdateStatus call.
            return new BnCloudRequest(
                    BnCloudRequest.PayloadFormat.GPB,
                    "UpdateStatus",
                    "1",
                    msg.toByteArray(),
                    60L,
                    BnCloudRequest.RequestPriority.DEFAULT
            );
        }

        private void logHandlerUnavailable() {
            Log.d("UpgradeNotificationReceiver", "Not able to get cloud request handler.  Will not do status update!");
        }

        @Override
        public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient bnCloudRequestClient) {
            cloudService = bnCloudRequestClient;
        }

        @Override
        public void onServiceDisconnectedBnCloudRequestSvc() {
            // A disconnect only logs; cloudService keeps whatever value it had.
            logHandlerUnavailable();
        }

        @Override
        public void run() {
            // Connect to cloud request service
            try {
                // A failed connect is only printed, after which the loop below runs until it times
                // out.
                BnCloudRequestClient.connect(context, this);
            } catch (BnCloudServiceException e) {
                e.printStackTrace();
            }
            int count=0;
            // Polls at most 11 times at 300 ms, about 3.3 s, for the callback to set cloudService.
            while (cloudService == null && count <= 10) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    // An interrupt is printed and polling continues with the next count.
                    e.printStackTrace();
                }
                count++;
            }

            if (cloudService != null) {
                // Build Status Req Message and execute
                try {
                    BnCloudRequest request = buildStatusRequest(context);
                    // Executed only when a client arrived; a service exception here is logged as
                    // an unavailable handler.
                    cloudService.execute4(request);
                } catch (BnCloudServiceException e) {
                    logHandlerUnavailable();
                }

            } else {
                logHandlerUnavailable();
            }
        }
    }
}
