/*
 * Starts the cloud server for the app, registers the device and signs up an account through
 * AuthenticationManager, awaiting each callback before the next step. It then marks the device
 * provisioned and builds the sync manager with LibrarySyncTest's helper. An initial sync of the
 * user-profiles category must then write the primary profile to the device, with the sign-up's
 * first name and type 0. The sync executor is drained before the server stops.
 */
package com.bn.nook.cloud.sync;

import static com.lorvoro.lib.shop.ShopAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.cloud.SyncHost;
import app.entitlements.ProfileManager;
import auth.AuthResponse;
import auth.AuthenticationManager;
import cloudserver.CloudServer;
import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.shop.ShopAccount;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-up puts the account's primary profile on the device through the app's own profile sync. */
@RunWith(RobolectricTestRunner.class)
public class SignUpProfileSyncTest {

    @Test
    public void signUpBringsThePrimaryProfileThroughTheProfileSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer server = ShopAccount.startCloud(app);
        AuthenticationManager auth = AuthenticationManager.create(app);
        auth.setEndpoint("US");
        AtomicReference<AuthResponse> registered = new AtomicReference<>();
        // register and login report through callbacks; each result is captured in an atomic
        // reference and awaited.
        auth.register(registered::set);
        await(() -> registered.get() != null);
        assertTrue(registered.get().toString(), registered.get().isSuccess());
        AtomicReference<AuthResponse> created = new AtomicReference<>();
        // The first name "Ann" given here is what the synced primary profile must carry.
        auth.login(created::set, "Ann", "Lee", "ann@example.org", "secret", 1, "blue");
        await(() -> created.get() != null);
        assertTrue(created.get().isSuccess());
        NookSystemUtils.setDeviceProvisioned(app, true);

        SyncManager manager = LibrarySyncTest.startSyncManager(app);
        // As after a first sign-in (DeviceUtils.sendUpgradeSyncAllCategories): the profiles resync.
        manager.doSync(SyncHost.userProfilesType, SyncGPB.SyncType.INITIAL.getNumber());

        // A profile id of 0 means no primary profile has been written yet, so the await polls
        // until the sync has stored one.
        await(() -> ProfileManager.getPrimaryProfileInfo(app.getContentResolver()).getProfileId() != 0);
        ProfileManager.ProfileInfo primary = ProfileManager.getPrimaryProfileInfo(app.getContentResolver());
        assertEquals("Ann", primary.getFirstName());
        assertEquals(0, primary.getType());
        ThreadPoolExecutor sync = (ThreadPoolExecutor) manager.executor;
        // Drained before server.stop, so no queued sync request reaches a stopped server.
        await(() -> sync.getActiveCount() == 0 && sync.getQueue().isEmpty());
        server.stop();
    }
}
