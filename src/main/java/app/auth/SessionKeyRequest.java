/*
 * Supplies the executor base with the request to send and the parser for its answer. The outcome
 * reaches the callback through handleResponse or handleError. On success the key is stored before
 * the callback gets it, so any reader of DeviceManager sees the new key by then.
 */
package app.auth;

import android.content.Context;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.reporting.ReportingProtos;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.app.DeviceManager;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;

/**
 * Fetches the account's listening-session key from the cloud (GetSessionKey), stores it and its
 * expiry where DeviceManager.getSessionKey and getSessionExpiry read them, and hands it to the
 * callback.
 */
public class SessionKeyRequest extends CloudRequestExecutor<ReportingProtos.SessionKeyResponseV1> {

    public interface Callback {
        void onSessionKey(String key);

        void onError(FailureResult failure);
    }

    private final Context context;
    private final Callback callback;

    public SessionKeyRequest(Context context, BnCloudRequestClient client, Callback callback) {
        super(client);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected BnCloudRequest createRequest() {
        // The body is the default, empty SessionKeyRequestV1, sent as GPB, version 1, at high
        // priority.
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "GetSessionKey", 1,
                ReportingProtos.SessionKeyRequestV1.getDefaultInstance().toByteArray(), 60L,
                BnCloudRequest.RequestPriority.HIGH);
    }

    @Override
    protected ReportingProtos.SessionKeyResponseV1 parseResponse(byte[] payload) throws InvalidProtocolBufferException {
        // A malformed payload throws InvalidProtocolBufferException back to the executor.
        return ReportingProtos.SessionKeyResponseV1.parseFrom(payload);
    }

    @Override
    protected void handleError(FailureResult failure) {
        // Failures pass on unchanged, and nothing is stored.
        callback.onError(failure);
    }

    @Override
    protected void handleResponse(ReportingProtos.SessionKeyResponseV1 response) {
        // The expiry is stored as the decimal text of its number, beside the key.
        DeviceManager.setValue(context, "com.bn.authentication.acctmgr.device.sessionkey", response.getSessionKey());
        DeviceManager.setValue(context, "com.bn.authentication.acctmgr.device.session.expiry", String.valueOf(response.getExpiry()));
        callback.onSessionKey(response.getSessionKey());
    }
}
