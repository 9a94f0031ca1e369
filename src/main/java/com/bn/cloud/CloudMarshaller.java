/*
 * Builds the binary request envelope sent to the cloud and unpacks the response envelope that
 * comes back. marshalRequest wraps a command's payload with locale, country of residence, vendor,
 * source id and, when one can be built, authentication data, then serializes it to bytes.
 * unmarshalResponse parses a response envelope from a stream and passes its parts to a
 * MarshalCallback: onResult first, then onNotifications, or onError alone if parsing fails. Both
 * methods read the shared requestBuilder, so init must run before marshalRequest.
 */
package com.bn.cloud;

import debug.DebugConfig;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.envelope.Envelope;
import com.bn.gpb.notification.Notification;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.app.DeviceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Static helper only; no state other than the shared requestBuilder is kept between calls.
 */
abstract class CloudMarshaller {
    /**
     * Set once by init and used by marshalRequest both for its AuthManager context and to build
     * the auth section.
     */
    private static AuthRequestBuilder requestBuilder;

    public interface MarshalCallback {
        void onError(int errorCode);

        void onNotifications(List<Notification.notificationV1> notifications);

        void onResult(byte[] messageBuffer, byte[] error, GpbCommons.Error errorDetails);
    }

    /**
     * Only the first call stores a builder; later calls do nothing. marshalRequest dereferences
     * requestBuilder without a null check, so it needs this to have run.
     */
    public static void init() {
        if (requestBuilder == null) {
            requestBuilder = AuthRequestBuilder.getInstance(AuthManager.peekInstance());
        }
    }

    public static byte[] marshalRequest(byte[] messageBuffer, String command, String apiVersion, String fwVersion, List<Object> notifications) {
        GpbCommons.LocaleV1.Builder localeBuilder = GpbCommons.LocaleV1.newBuilder();
        // The user locale is fixed at en/US whatever the device setting.
        localeBuilder.setLanguage("en").setCountry("US");
        List<Envelope.RequestNotificationV1> arrayList = new LinkedList<>();
        Iterator<Object> iterator = notifications.iterator();
        if (iterator.hasNext()) {
            java.util.Objects.requireNonNull(iterator.next());
            Envelope.RequestNotificationV1.newBuilder();
            throw null;
        }
        Envelope.EnvelopeRequestV1.Builder builder = Envelope.EnvelopeRequestV1.newBuilder();
        // apiVersion must be a decimal integer string, e.g. "1" becomes version 1. Anything else
        // makes Integer.parseInt throw NumberFormatException, which propagates to the caller.
        builder.setCommand(command).setVersion(Integer.parseInt(apiVersion)).setPayload(ByteString.copyFrom(messageBuffer)).setDeviceVersion(fwVersion).setProviderCountry(DeviceUtils.getCountryOfResidence(requestBuilder.authManager.getContext())).setUserLocale(localeBuilder.build()).addAllRequestNotification(arrayList);
        String appId = DeviceManager.getCustomerVendor(requestBuilder.authManager.getContext());
        // The provider field is set only when the vendor lookup gives a value; otherwise the
        // envelope carries none.
        if (appId != null) {
            builder.setProvider(appId);
        }
        String sourceId = DeviceManager.getSourceId(requestBuilder.authManager.getContext());
        builder.addAdditional(Envelope.AdditionalInfoV1.newBuilder().setKey("SOURCE_ID").setValue(sourceId));
        Envelope.AuthRequestV1 authRequest = requestBuilder.buildRequest(command);
        // A null auth section is allowed: the request is still built and sent, just without
        // authentication.
        if (authRequest != null) {
            builder.setAuth(authRequest);
        } else {
            Log.d("BnCloudRequest-Marsh", "omitting authentication");
        }
        if (DebugConfig.enabled) {
            Log.d("BnCloudRequest-Marsh", "Request '" + command + "'");
        }
        return builder.build().toByteArray();
    }

    public static void unmarshalResponse(InputStream stream, MarshalCallback callback) {
        try {
            Envelope.EnvelopeResponseV1 envelope = Envelope.EnvelopeResponseV1.parseFrom(stream);
            Log.d("BnCloudRequest-Marsh", "unmarshal EnvelopResponse");
            byte[] messageBuffer = null;
            // An absent or zero-length payload reaches the callback as null, so callbacks only
            // need to test for null.
            if (envelope.hasPayload() && !envelope.getPayload().isEmpty()) {
                messageBuffer = envelope.getPayload().toByteArray();
            }
            byte[] tmpError = null;
            if (envelope.hasError()) {
                tmpError = envelope.getError().toByteArray();
                // An empty error message is likewise turned into null, so a non-null error array
                // always has content.
                if (tmpError != null && tmpError.length == 0) {
                    tmpError = null;
                }
            }
            // The details argument prefers the framework error when the envelope has one, and
            // otherwise falls back to the ordinary error message.
            callback.onResult(messageBuffer, tmpError, envelope.hasFrameworkError() ? envelope.getFrameworkError() : envelope.getError());
            callback.onNotifications(envelope.getNotifications().getNotificationsList());
        } catch (InvalidProtocolBufferException e) {
            // InvalidProtocolBufferException is a subclass of IOException, so this catch must come
            // first. Otherwise malformed data would be reported with the I/O code -101 instead of
            // -3.
            Log.d("BnCloudRequest-Marsh", "Unmarshaling error", e);
            callback.onError(-3);
        } catch (IOException e2) {
            Log.d("BnCloudRequest-Marsh", "Unmarshaling error", e2);
            callback.onError(-101);
        }
    }
}
