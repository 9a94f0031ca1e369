/*
 * Holds sampleEans, a profile id and a fromOobe flag until the task runs, then passes all three
 * unchanged to the SyncManager's callMakeAddSamplesToLockerRequest.
 */
package com.bn.nook.cloud.sync;

import com.bn.nook.cloud.iface.Log;
import debug.DebugConfig;

import java.util.List;

class AddSamplesToLockerTask extends SyncManager.RetryTask {
    final SyncManager syncManager;
    long profileId;
    boolean fromOobe;
    List sampleEans;

    AddSamplesToLockerTask(SyncManager syncmanager, int priority, List sampleEans, long profileId, boolean fromOobe) {
        syncmanager.super(priority);
        syncManager = syncmanager;
        this.sampleEans = sampleEans;
        this.profileId = profileId;
        this.fromOobe = fromOobe;
    }

    @Override
    public void execute() {
        // sampleEans must be non-null when debug logging is enabled, since its size is read for
        // this log line before the request is made.
        if (DebugConfig.enabled) {
            Log.d(
                "SyncManager",
                (new StringBuilder())
                    .append("doAddSamplesToLocker called: ")
                    .append("sampleEanList size = ")
                    .append(sampleEans.size())
                    .append(" for profileId = ")
                    .append(profileId)
                    .append(" fromOobe = ")
                    .append(fromOobe)
                    .toString()
            );
        }
        SyncManager.callMakeAddSamplesToLockerRequest(syncManager, sampleEans, profileId, fromOobe);
    }
}
