package app.auth;

import android.content.Context;

import com.lorvoro.app.DeviceManager;

import d0.AuthenticateRequest;

/**
 * Registers this device to the account accountName with the user auth token stored on the device,
 * through the account registration request, and reports the outcome to the listener. With
 * inBackground false, start() returns once the listener holds the outcome.
 */
public class DeviceRegistrar {
    private final Context context;
    private final RegistrationResult listener;
    private final String accountName;
    private final boolean inBackground;

    public DeviceRegistrar(Context context, RegistrationResult listener, String accountName, boolean inBackground) {
        this.context = context;
        this.listener = listener;
        this.accountName = accountName;
        this.inBackground = inBackground;
    }

    public void start() {
        String userToken = DeviceManager.getUserAuthToken(context);
        if (accountName == null || userToken == null) {
            listener.onError(1, "No user account to register the device to");
            return;
        }
        AuthenticateRequest request = new AuthenticateRequest(context, listener, accountName, userToken);
        if (inBackground) {
            new Thread(request, "DeviceRegistrar").start();
        } else {
            request.run();
        }
    }
}
