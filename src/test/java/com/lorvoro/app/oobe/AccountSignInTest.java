/*
 * Runs an account request through AuthenticationManager against a cloud server that
 * ShopAccount.startCloud starts before each test and stops after it. The response callback appends
 * to a queue. awaitResponse keeps running the main looper until an entry appears, because the
 * answer reaches the callback through posted work. The test expects the request for an unknown
 * e-mail to fail and leave the profile unregistered.
 */
package com.lorvoro.app.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import auth.AuthResponse;
import auth.AuthenticationManager;

import cloudserver.CloudServer;

import com.lorvoro.lib.shop.ShopAccount;

import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The sign-in screen's account request as it sends it (ORegisterUserLogin.isRegistrationPending), over the app's cloud request service to the cloud
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {

    private CloudServer server;
    private Application app;
    /**
     * The queue is a blocking one so that a callback on another thread can add to it while the
     * test thread polls.
     */
    private final LinkedBlockingQueue<AuthResponse> responses = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ShopAccount.startCloud(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Polls for up to 30 seconds, sleeping 50 ms and then draining the main looper each round. It
     * returns null if nothing arrived, so a timeout surfaces as a failure on the null response.
     */
    private AuthResponse awaitResponse() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; responses.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return responses.poll();
    }

    @Test
    public void signInToAnUnknownAccountIsRefused() throws Exception {
        AuthenticationManager.create(app).resetPassword(responses::add, "nobody@example.org", "secret1A");

        AuthResponse response = awaitResponse();
        assertFalse(response.isSuccess());
        assertEquals("AC0003", response.getErrorCode());
        // A fresh manager reads the stored profile, which confirms the refusal left no registered
        // account behind.
        assertFalse(AuthenticationManager.create(app).getProfile().isRegistered());
    }
}
