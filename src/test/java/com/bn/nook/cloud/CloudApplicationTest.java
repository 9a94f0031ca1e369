/*
 * Checks that an intent sent through CloudHandler before CloudApplication has bound the cloud
 * service is held and delivered once the binding completes. Robolectric's shadow binds the
 * service's component name to a local stub that puts each intent it receives into a queue, which
 * the test then waits on.
 */
package com.bn.nook.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudApplicationTest {

    @Test
    public void intentsQueuedBeforeTheCloudServiceIsBoundReachItOnceBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final LinkedBlockingQueue<Intent> received = new LinkedBlockingQueue<>();
        ICloudIntentSender.Stub service = new ICloudIntentSender.Stub() {
            @Override
            public void sendIntent(Intent intent) {
                received.add(intent);
            }
        };
        // The shadow hands this stub back when bindService is called for that component, so no
        // real service runs.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, "com.bn.nook.cloud.service.CloudService"), service);

        // This is called before onCreate, so at this point no service is bound yet.
        CloudHandler.checkForUpdates(app);
        CloudApplication cloud = new CloudApplication();
        cloud.onCreate(app);
        // Robolectric posts the service-connected callback to the main looper, so nothing is
        // delivered until it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // poll returns null after 30 seconds without an intent, which then fails the null check.
        Intent sent = received.poll(30, TimeUnit.SECONDS);
        assertNotNull(sent);
        assertEquals("com.bn.nook.intent.action.do_check_forupdates", sent.getAction());
        cloud.onDestroy();
    }
}
