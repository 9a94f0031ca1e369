/*
 * Each test gets a cloud server started on this machine by ShopAccount.startCloud and stopped
 * afterwards. AuthenticationManager's calls answer through callbacks that fill an AtomicReference,
 * and await runs the main looper until that reference holds something. The endpoint is set before
 * register, and register comes before login or resetPassword, in the order the sign-in flow uses.
 * utcTime makes one real account request through the cloud request service to see whether the
 * device's session lets commands through, and leaves a successful answer in the shared answer
 * field.
 */
package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbAccount;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.app.DeviceManager;

import app.cloud.tasks.UtcTimeTask;
import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;
import cloudserver.CloudServer;

import java.time.Year;
import java.time.ZoneOffset;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Device registration, sign-up and sign-in as the sign-in flow starts them (AuthenticationManager's
 * setEndpoint and register, login, resetPassword), through the account requests, the cloud request
 * service and its HTTP request, to the cloud stand-in on this machine; then a command that needs
 * them both.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAuthManagerTest {

    /**
     * The server startCloud returned for this test, stopped in stop.
     */
    private CloudServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ShopAccount.startCloud(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the auth task's callback has its answer. */
    private AuthResponse await(AtomicReference<AuthResponse> answer) throws InterruptedException {
        // Polls every 20 ms for up to 30 seconds, idling the main looper on each pass so callbacks
        // posted there can run; on timeout the assert fails with no answer instead of returning
        // null.
        long end = System.currentTimeMillis() + 30000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    @Test
    public void aNewDeviceRegistersSignsUpAndThenItsCommandsAreAnswered() throws Exception {
        // Before the device registers, the time request comes back as a failure with executor
        // status FAIL_NOT_AUTHENTICATED.
        assertEquals(CloudRequestExecutor.ExecutorResultCode.FAIL_NOT_AUTHENTICATED, utcTime().getExecutorStatus());

        AuthenticationManager auth = AuthenticationManager.create(app);
        auth.setEndpoint("US");
        AtomicReference<AuthResponse> registered = new AtomicReference<>();
        auth.register(registered::set);
        AuthResponse r = await(registered);
        assertTrue(r.toString(), r.isSuccess());
        assertTrue(auth.getSession().isRegistered());
        // Registration stores the device id under the device-id key, and it must equal the
        // device's serial number.
        assertEquals(DeviceManager.getSerialNumber(app),
                DeviceManager.getValue(app, "com.bn.authentication.acctmgr.device.deviceid"));

        AtomicReference<AuthResponse> created = new AtomicReference<>();
        // First name, last name, email, password, security question number and its answer; this
        // login creates the account.
        auth.login(created::set, "Ann", "Lee", "ann@example.org", "secret", 1, "blue");
        AuthResponse c = await(created);
        assertTrue(c.toString(), c.isSuccess());
        assertEquals("ann@example.org", DeviceManager.getValue(app, "com.bn.authentication.acctmgr.user.email"));
        FailureResult failure = utcTime();
        // Once signed in, utcTime must return null, and the assert message shows the executor
        // status if it does not.
        assertNull(failure == null ? null : failure.getExecutorStatus().toString(), failure);
        // The cloud's time string must begin with the current year in UTC.
        assertTrue(answer.get(), answer.get().startsWith(String.valueOf(Year.now(ZoneOffset.UTC).getValue())));
    }

    @Test
    public void resetSignsOutAndTheSameAccountSignsInAgainButNotWithAWrongPassword() throws Exception {
        AuthenticationManager auth = AuthenticationManager.create(app);
        auth.setEndpoint("US");
        AtomicReference<AuthResponse> registered = new AtomicReference<>();
        auth.register(registered::set);
        assertTrue(await(registered).isSuccess());
        AtomicReference<AuthResponse> created = new AtomicReference<>();
        auth.login(created::set, "Ann", "Lee", "ann@example.org", "secret", 1, "blue");
        assertTrue(await(created).isSuccess());
        String accountId = DeviceManager.getValue(app, "com.bn.authentication.acctmgr.user.accountid");

        AtomicReference<AuthResponse> reset = new AtomicReference<>();
        // Deregistering as the logout settings do removes the user's auth token but leaves the
        // device registered.
        com.lorvoro.lib.settings.LogoutSettingsActivity.deregisterDevice(app, reset::set);
        AuthResponse r = await(reset);
        assertTrue(r.toString(), r.isSuccess());
        assertNull(DeviceManager.getUserAuthToken(app));
        assertTrue(auth.getSession().isRegistered());

        AtomicReference<AuthResponse> wrong = new AtomicReference<>();
        // resetPassword signs the account in with email and password; a wrong password fails and
        // still leaves no token.
        auth.resetPassword(wrong::set, "ann@example.org", "guess");
        assertFalse(await(wrong).isSuccess());
        assertNull(DeviceManager.getUserAuthToken(app));
        AtomicReference<AuthResponse> signedIn = new AtomicReference<>();
        auth.resetPassword(signedIn::set, "ann@example.org", "secret");
        assertTrue(await(signedIn).isSuccess());
        // the account created before, found again
        assertEquals(accountId, DeviceManager.getValue(app, "com.bn.authentication.acctmgr.user.accountid"));
        assertNotNull(DeviceManager.getUserAuthToken(app));
    }

    /**
     * Set by utcTime's success handler and cleared at the start of each call, so an earlier answer
     * cannot end its wait loop.
     */
    private final AtomicReference<String> answer = new AtomicReference<>();

    /** Asks the cloud's time as the about screen does: the failure, or null with the time in answer. */
    private FailureResult utcTime() throws Exception {
        AtomicReference<BnCloudRequestClient> client = new AtomicReference<>();
        BnCloudRequestClient.connect(app, new BnCloudRequestClient.ServiceListener() {
            @Override
            public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient connected) {
                client.set(connected);
            }

            @Override
            public void onServiceDisconnectedBnCloudRequestSvc() {
            }
        });
        // Idling delivers the service connection, so client holds the connected client before the
        // task is built from it.
        shadowOf(Looper.getMainLooper()).idle();
        AtomicReference<FailureResult> failure = new AtomicReference<>();
        answer.set(null);
        new UtcTimeTask(client.get()) {
            @Override
            protected void handleError(FailureResult result) {
                failure.set(result);
            }

            @Override
            protected void handleResponse(GpbAccount.GetUTCTimeResponseV1 response) {
                answer.set(response.getStrUtcTime());
            }
        }.execute5();
        // Waits up to 30 seconds for either handler; null is returned both on success and when
        // neither ran in time, and answer tells the two apart.
        long end = System.currentTimeMillis() + 30000;
        while (failure.get() == null && answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return failure.get();
    }
}
