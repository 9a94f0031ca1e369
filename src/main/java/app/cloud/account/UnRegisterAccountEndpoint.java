/*
 * Unregisters the device from the cloud service with an empty request and reports the result to a
 * listener. unregister stores the listener and calls the inherited start. A single response
 * handler, created with the endpoint, records the status from a parsed reply. onResult or
 * onServiceUnavailable then calls the listener with the transport outcome and whether the server
 * reported the device unregistered.
 */
package app.cloud.account;

import android.content.Context;

import com.bn.gpb.account.GpbAccount;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

public class UnRegisterAccountEndpoint extends CloudRequest {
    private UnRegisterListener listener;
    /**
     * There is one handler per endpoint, and createResponseHandler returns it, so the status it
     * parsed can still be read in onResult.
     */
    private UnRegisterResponseHandler responseHandler = new UnRegisterResponseHandler();

    public interface UnRegisterListener {
        void onUnregisterResult(boolean success, String errorCode, String errorMessage, boolean unregistered);
    }

    private class UnRegisterResponseHandler extends CloudRequest.ResponseCallback {
        private final int defaultStatus;
        private int status;

        private UnRegisterResponseHandler() {
            super();
            this.defaultStatus = 0;
        }

        private GpbAccount.UnRegisterAccountDeviceResponseV1 parseResponse(byte[] result) {
            GpbAccount.UnRegisterAccountDeviceResponseV1 response = null;
            if (result != null) {
                try {
                    response = GpbAccount.UnRegisterAccountDeviceResponseV1.parseFrom(result);
                } catch (InvalidProtocolBufferException ipbe) {
                    Log.e("Nook", "Error processing response", ipbe);
                }
            }
            return response;
        }

        @Override
        protected boolean handleResponse(byte[] result) {
            GpbAccount.UnRegisterAccountDeviceResponseV1 response = parseResponse(result);
            if (response == null) {
                return false;
            }
            this.status = response.getStatus();
            return true;
        }

        /**
         * Any nonzero status counts as unregistered. Status starts at 0, so a reply that never
         * parsed reports false.
         */
        boolean isSuccessful() {
            return this.status != 0;
        }
    }

    public UnRegisterAccountEndpoint(Context context) {
        super(context);
    }

    @Override
    protected void onResult(String errorCode, String errorText) {
        // A null error code is the only success signal. On success the unregistered flag comes
        // from the handler; on failure it is always false.
        boolean status = errorCode == null;
        if (status) {
            this.listener.onUnregisterResult(status, null, null, this.responseHandler.isSuccessful());
        } else {
            this.listener.onUnregisterResult(status, errorCode, errorText, false);
        }
    }

    @Override
    protected void onServiceUnavailable() {
        // Falls back to -301 as text when the handler holds no error; otherwise it uses the
        // numeric code of the handler's error.
        String errorCode = Integer.toString(-301);
        if (this.responseHandler.getError() != null) {
            errorCode = Integer.toString(this.responseHandler.getError().getCode());
        }
        this.listener.onUnregisterResult(false, errorCode, "Cloud Service Not Available", false);
    }

    public void unregister(UnRegisterListener listener) {
        this.listener = listener;
        start();
    }

    @Override
    protected CloudRequest.ResponseCallback createResponseHandler() {
        return this.responseHandler;
    }

    @Override
    protected String getEndpoint() {
        return "UnRegisterAccountDevice";
    }

    @Override
    protected String getVersion() {
        return "1";
    }

    @Override
    protected MessageLite buildRequestMessage() {
        return GpbAccount.UnRegisterAccountDeviceRequestV1.newBuilder().build();
    }
}
