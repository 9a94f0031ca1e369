package com.bn.nook.app;

import com.bn.nook.cloud.CloudHandler;

import java.lang.reflect.Field;

/**
 * The app as the tests start it (robolectric.properties): NookApplication, after dropping the cloud
 * handler that an earlier test's start threads (NookApplication.onCreate fetches the purchase type
 * and rewards on threads of its own) may have made once that test's Application was gone. Tests
 * share one JVM, so that handler would otherwise be the next app's, registered on a dead context.
 */
public class TestNookApplication extends NookApplication {
    @Override
    public void onCreate() {
        try {
            Field instance = CloudHandler.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
