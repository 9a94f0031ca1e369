/*
 * Adds entitlements for a profile, then creates the read positions and related values that go with
 * them, and announces the result. The entitlement list comes from the caller or, when a product
 * key is set, from a lookup by the entitlement adapter. The category adapters held by the
 * SyncManager do all of the database work. The shared cloud client is acquired first and released
 * last. Because the try catches every Throwable, the done broadcast and the release still run
 * after a failure inside it, with a count of zero.
 */
package com.bn.nook.cloud.sync;

import android.content.Intent;
import android.text.TextUtils;

import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import debug.DebugConfig;

import java.util.List;

import app.devicecontent.EntitlementSyncAdapter;
import app.devicecontent.ProfileSyncAdapter;
import app.devicecontent.ReadPositionSyncAdapter;

class AddEntitlementsTask extends SyncManager.RetryTask {
    final SyncManager syncManager;
    /**
     * removeExisting and forceUpdate are passed unchanged to createEntitlements.
     */
    boolean removeExisting;
    boolean forceUpdate;
    String productKey;
    List entitlements;
    long profileId;

    AddEntitlementsTask(SyncManager syncmanager, int priority, List entitlements, boolean removeExisting, long profileId,
            String productKey, boolean forceUpdate) {
        syncmanager.super(priority);
        syncManager = syncmanager;
        this.entitlements = entitlements;
        this.removeExisting = removeExisting;
        this.profileId = profileId;
        this.productKey = productKey;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public void execute() {
        if (DebugConfig.enabled) {
            Log.d(
                "SyncManager",
                (new StringBuilder())
                    .append("doAddEntitlements called: ")
                    .append("entitlements = ")
                    .append(entitlements)
                    .append(" removeExisting = ")
                    .append(removeExisting)
                    .append(" profileId = ")
                    .append(profileId)
                    .toString()
            );
        }
        syncManager.cloudClient.acquire();
        // insertedCount stays 0 if anything in the try throws, so the done broadcast then reports
        // zero inserted.
        int insertedCount = 0;
        try {
            boolean lookedUpByProductKey = false;
            // A default profile id of 0 is treated as unset and is filled from the manager's
            // current profile before any entitlement is written.
            if (SyncManager.getDefaultProfileId(syncManager) == 0L) {
                SyncManager.setDefaultProfileId(syncManager, syncManager.getProfileId());
            }
            EntitlementSyncAdapter entitlementSyncAdapter = (EntitlementSyncAdapter) syncManager.categoryAdapters
                .get(SyncGPB.SyncCategoryType.ENTITLEMENT.getNumber());
            List list = entitlements;
            // A non-empty productKey replaces the passed list with infos looked up for that key
            // and profile.
            if (!TextUtils.isEmpty(productKey)) {
                list = entitlementSyncAdapter.getEansForProfile(productKey, profileId);
                lookedUpByProductKey = true;
            }
            // Looked-up lists are inserted with profile 0 instead of the requested one. For
            // example, productKey P with profileId 5 fetches getEansForProfile(P, 5) and then
            // calls createEntitlements(list, 0, ...).
            long targetProfileId = lookedUpByProductKey ? 0L : profileId;
            insertedCount = entitlementSyncAdapter.createEntitlements(list, targetProfileId, removeExisting, forceUpdate);
            // Follow-up records are made only when at least one entitlement was inserted; a count
            // of 0 skips both branches.
            if (insertedCount > 0) {
                if (list != null) {
                    ReadPositionSyncAdapter readpositionsyncadapter = (ReadPositionSyncAdapter) syncManager.categoryAdapters
                        .get(SyncGPB.SyncCategoryType.READPOSITION.getNumber());
                    // Both results here are only logged. A false return does not change
                    // insertedCount or stop the next step.
                    boolean created = readpositionsyncadapter.createReadPositionsForList(list);
                    if (DebugConfig.enabled) {
                        Log.d(
                            "SyncManager",
                            (new StringBuilder()).append("doAddEntitlements rpsCreated returned = ").append(created).toString());
                    }
                    created = entitlementSyncAdapter.createVpsFromInfoList(list);
                    if (DebugConfig.enabled) {
                        Log.d(
                            "SyncManager",
                            (new StringBuilder()).append("doAddEntitlements vpsCreated returned = ").append(created).toString());
                    }
                } else if (targetProfileId != 0L) {
                    ReadPositionSyncAdapter readPositionSyncAdapter = (ReadPositionSyncAdapter) syncManager.categoryAdapters
                        .get(SyncGPB.SyncCategoryType.READPOSITION.getNumber());
                    readPositionSyncAdapter.createReadPositionsForNonPrimaryProfile(targetProfileId);
                    ProfileSyncAdapter profilesyncadapter = (ProfileSyncAdapter) syncManager.categoryAdapters
                        .get(SyncGPB.SyncCategoryType.USERPROFILES.getNumber());
                    profilesyncadapter.createVPValuesForProfile(targetProfileId);
                }
            }
        } catch (Throwable throwable) {
            Log.d("SyncManager", "doAddEntitlements caught throwable ", throwable);
        }
        if (DebugConfig.enabled) {
            Log.d(
                "SyncManager",
                (new StringBuilder()).append("doAddEntitlements: sending ACTION_BN_ADD_ENTITLEMENTS_DONE with inserted = ").append(
                    insertedCount).toString());
        }
        Intent intent = new Intent("com.bn.nook.intent.action.add.entitlements.done");
        intent.putExtra("com.bn.intent.extra.entitlement.added.count", insertedCount);
        // The broadcast is sent even when nothing was inserted, so listeners receive a count of 0
        // as well as positive counts.
        IntentUtils.sendBroadcast(syncManager.getContext(), intent);
        if (insertedCount > 0) {
            Log.d(
                "SyncManager",
                (new StringBuilder())
                    .append("doAddEntitlements: sending ACTION_BN_DO_SYNC to sync the modified entitlements inserterd ")
                    .append(insertedCount)
                    .toString()
            );
            // Only a positive count starts an app sync, and only for the entitlement category.
            CloudHandler.triggerAppSync(syncManager.getContext(), SyncGPB.SyncCategoryType.ENTITLEMENT.getNumber());
        }
        syncManager.cloudClient.release();
    }
}
