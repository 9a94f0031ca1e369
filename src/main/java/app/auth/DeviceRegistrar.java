/*
 * The caller's thread posts the work to the main thread, where a Registration request is built and
 * started. Answer parses the payload, and then onResult or onServiceUnavailable ends the
 * registration. Both ends go through finish, which broadcasts the result code and tells the
 * listener, and then each counts down the latch that start() waits on when not in the background.
 */
package app.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.cloud.account.CloudRequest;
import app.cloud.account.DeviceInfo;
import app.cloud.account.GpbMessageUtil;

import com.bn.gpb.endpoint.GpbEndpoint;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.lorvoro.app.DeviceManager;

import java.util.concurrent.CountDownLatch;

/**
 * Registers this device with the cloud (EndpointRegister) for the country the auth manager was
 * given (setEndpoint), stores the device id and token it answers where the auth manager reads them
 * (DeviceManager.getAuthToken and com.bn.authentication.acctmgr.device.deviceid), announces the
 * outcome as the device registration response, and reports it to the listener. With inBackground
 * false, start() returns once the listener holds the outcome.
 */
public class DeviceRegistrar {
    private final Context context;
    private final RegistrationResult listener;
    private final String country;
    private final boolean inBackground;

    public DeviceRegistrar(Context context, RegistrationResult listener, String country, boolean inBackground) {
        this.context = context;
        this.listener = listener;
        this.country = country;
        this.inBackground = inBackground;
    }

    public void start() {
        // One count: whichever callback ends the registration opens it.
        final CountDownLatch done = new CountDownLatch(1);
        // The request's handler belongs to the thread that builds it: the main thread.
        new Handler(Looper.getMainLooper()).post(() -> new Registration(done).start());
        // In the background start() returns at once and only the listener hears the outcome.
        if (!inBackground) {
            try {
                done.await();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, possibly before the listener holds the
                // outcome; the flag is set again so the caller can see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    private void finish(int result, String code, String message) {
        // The broadcast carries 0 for success and 1 for failure, and is sent before the listener
        // is told.
        Intent intent = new Intent("com.bn.userauthenticator.DEVICE_REGISTRATION_RESPONSE");
        intent.putExtra("result", result);
        IntentUtils.sendBroadcast(context, intent);
        // Success hands on an empty bundle. On failure, code "-1000" and its message give the key
        // "-1000-:-Cloud Service Not Available".
        if (result == 0) {
            listener.onSuccess(new Bundle());
        } else {
            // the key is "code-:-description", as the account requests report theirs
            listener.onError(result, code + "-:-" + message);
        }
    }

    private class Registration extends CloudRequest {
        private final CountDownLatch done;
        /**
         * Created with the request, so onResult can read what the response handler parsed.
         */
        private final Answer answer = new Answer();

        Registration(CountDownLatch done) {
            super(context);
            this.done = done;
        }

        private class Answer extends ResponseCallback {
            GpbEndpoint.DeviceAuthResponseV1 device;

            @Override
            protected boolean handleResponse(byte[] payload) {
                try {
                    // A null payload, or one that doesn't parse, leaves device null.
                    device = payload != null ? GpbEndpoint.DeviceAuthResponseV1.parseFrom(payload) : null;
                } catch (InvalidProtocolBufferException e) {
                    device = null;
                }
                // Returns true only when the answer carries both a token and a device id.
                return device != null && device.hasToken() && device.hasDeviceId();
            }
        }

        @Override
        protected void onResult(String code, String message) {
            // Success needs a null code and a parsed answer holding a token. The token and the
            // device id are stored before the listener hears of success, so readers of
            // DeviceManager find them at once.
            if (code == null && answer.device != null && answer.device.hasToken()) {
                DeviceManager.setAuthToken(getContext(), answer.device.getToken());
                DeviceManager.setValue(getContext(), "com.bn.authentication.acctmgr.device.deviceid",
                        answer.device.getDeviceId());
                finish(0, null, null);
            } else {
                // With a cloud error code, that code and its message pass through. Without one,
                // the failure is reported as "-3" with its own message.
                finish(1, code != null ? code : "-3", code != null ? message : "No device token in the answer");
            }
            done.countDown();
        }

        @Override
        protected void onServiceUnavailable() {
            // An unreachable cloud is reported as code "-1000".
            finish(1, "-1000", "Cloud Service Not Available");
            done.countDown();
        }

        @Override
        protected ResponseCallback createResponseHandler() {
            return answer;
        }

        @Override
        protected MessageLite buildRequestMessage() {
            // Describes the device from its serial number, model, source id and the manifest's
            // two-digit software version and version name.
            DeviceInfo device = new DeviceInfo(DeviceManager.getSerialNumber(context), DeviceManager.getModel(context),
                    DeviceManager.getSourceId(context), DeviceUtils.getTwoDigitSoftwareVersionFromManifest(context),
                    DeviceUtils.getVersionNameFromManifest(context));
            GpbEndpoint.DeviceAuthRequestV1.Builder request = GpbEndpoint.DeviceAuthRequestV1.newBuilder()
                    .setDevice(GpbMessageUtil.buildDeviceV1(device));
            // The country goes into the request only when one was given.
            if (country != null) {
                request.setCountry(country);
            }
            return request.build();
        }

        /**
         * Version "1" of the EndpointRegister endpoint is asked for.
         */
        @Override
        protected String getVersion() {
            return "1";
        }

        @Override
        protected String getEndpoint() {
            return "EndpointRegister";
        }
    }
}
