/*
 * Runs one protobuf request against a bound cloud service as a small state machine driven through
 * an Android Handler. start posts kStart, which binds the service; the bind callback posts
 * kServiceConnected with the client, which sends the subclass's request together with its response
 * handler. The handler's onResponse checks the reply, lets the subclass parse the payload and
 * posts kFinish, which releases the service and maps the outcome to a code and message for
 * onResult. A failed bind, a disconnect or a failed send calls onServiceUnavailable instead. Each
 * step runs on the thread whose Looper the Handler is bound to.
 */
package app.cloud.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.GpbCommons;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import com.bn.cloud.CloudApi.BnCloudServiceException;
import com.bn.cloud.CloudApi.CloudRequestListener;
import com.bn.cloud.CloudApi.CloudResponse;

public abstract class CloudRequest {
    private Context context;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * object, so that thread must have a Looper, and every posted step runs on it.
     */
    private MessageHandler handler = new MessageHandler();
    /**
     * Becomes true only after cancel2 succeeds; once set, deliverResult skips onResult and
     * checkResponse rejects any response that still arrives.
     */
    private boolean finished = false;

    private BnCloudRequestClient service = null;
    /**
     * Replaced by a new ServiceCallback on each connect attempt.
     */
    ServiceCallback connection = null;

    /**
     * Counted before the connect call, so a bind that throws still uses up an attempt; canRetry
     * then allows one bind per request object and any later tryConnect fails.
     */
    private int attempts = 0;
    /**
     * Id returned by execute3, needed by cancel2 to cancel the request in flight.
     */
    private long requestId = 0;
    /**
     * Passed unchanged as the request timeout to BnCloudRequest.
     */
    private long timeout = 60;

    private static final String LOGTAG  = "Nook";

    // Maximum number of attempts to connect to the service
    private static final int NUM_RETRIES = 1;

    /**
     * Message ids for MessageHandler; they only need to be distinct from one another.
     */
    private static final int kServiceConnected = 2;
    private static final int kStart            = 1;
    private static final int kCancel           = 4;
    private static final int kFinish           = 3;

    /**
     * Status codes read from CloudResponse.getErrorCode(). fromErrorCode turns them into text,
     * and any other value falls to its default case.
     */
    private static final int kRequestTimeout                          = -1;
    private static final int kRequestServiceCanceled                  = -2;
    private static final int kCloudResponseFormat                     = -3;
    private static final int kCloudRequestError                       = -100;
    private static final int kRequestTransportError                   = -101;
    private static final int kRequestServiceUnknownException          = -110;
    private static final int kRequestServiceHttpRetryException        = -111;
    private static final int kRequestServiceMalformedURLException     = -112;
    private static final int kRequestServiceSocketException           = -113;
    private static final int kRequestServiceUnknownHostException      = -114;
    private static final int kRequestServiceClientProtocolException   = -115;
    private static final int kRequestServiceClosedChannelException    = -116;
    private static final int kRequestServicenohttpresponseException   = -117;
    private static final int kRequestServiceProtocolException         = -118;
    private static final int kRequestServiceConnectionClosedException = -119;
    private static final int kRequestServiceMalformedChunkException   = -120;
    private static final int kRequestServiceIOException               = -122;
    private static final int kRequestServiceInterruptedException      = -130;
    private static final int kRequestServiceConnectTimeoutException   = -131;
    private static final int kRequestServiceSocketTimeoutException    = -132;
    private static final int kRequestServiceNetworkError              = -201;
    private static final int kCloudResponseTransportError             = -202;
    private static final int kRequestServiceIOError                   = -301;
    private static final int kResponseError                           = -302;
    private static final int kClientPidError                          = -303;
    private static final int kCloudRegistrationError                  = -401;
    private static final int kRequestServiceGeneralError              = -1000;

    /**
     * Endpoint name that CreateAccountRequest returns from getEndpoint and that sendCloudRequest
     * places in the BnCloudRequest.
     */
    protected static final String kEndpointCreateAccount          = "EndpointCreateAccount";


    /**
     * A null code means success; deliverResult passes both fields straight to onResult.
     */
    private class ErrorResult {
        public String code;
        public String message;
        
        ErrorResult(String code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Forwards both bind events to the handler thread; a disconnect posts a null client, so
     * whenever it arrives it takes the same path as a failed bind and reports the service
     * unavailable.
     */
    public class ServiceCallback implements BnCloudRequestClient.ServiceListener {
        @Override
        public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient service) {
            postServiceConnected(service);
        }

        @Override
        public void onServiceDisconnectedBnCloudRequestSvc() {
            postServiceConnected(null);
        }
    }

    /**
     * Receives the service's reply; the subclass supplies handleResponse(byte[]) to parse the
     * payload, which runs only after the cancel, transport and server-error checks pass.
     */
    protected abstract class ResponseCallback implements CloudRequestListener {
        protected abstract boolean handleResponse(byte[] payload);

        protected CloudResponse response;
        protected GpbCommons.Error error;

        /**
         * A canceled request is rejected first, whatever its status; then a transport failure;
         * then a parsed server error. Only a successful response with no readable error buffer
         * passes.
         */
        private boolean checkResponse(CloudResponse response, byte[] errorBuffer) {
            if (isCanceled()) {
                if (response.getErrorCode() != kRequestServiceCanceled) {
                    Log.e(LOGTAG, "Request had been canceled, but its received status does not say so");
                }
                return false;
            }

            if (!response.isSuccess()) {
                Log.e(LOGTAG, "Request failed with error code= " + response.getErrorCode());
                return false;
            }

            // Stored on the handler so deliverResult can read it later through getError.
            error = parseError(errorBuffer);

            return (error == null);
        }

        /** 
         * Error (if any) returned by this request.
         *
         */
        public GpbCommons.Error getError() {
            return error;
        }

        /** 
         * Response returned by this request.
         *
         */        
        public CloudResponse getResponse() {
            return response;
        }

        /**
         * A null buffer, or one that is not a valid Error message, yields null, so an unreadable
         * error buffer counts as no server error.
         */
        private GpbCommons.Error parseError(byte[] buffer) {
            GpbCommons.Error result = null;
            if (buffer != null) {
                try {
                    result = GpbCommons.Error.parseFrom(buffer);
                }
                catch(InvalidProtocolBufferException e) {
                    Log.e(LOGTAG, "extractErrorFromBuffer(): Error processing response", e);
                    result = null;
                }
            }

            if (result != null) {
                Log.i(LOGTAG,
                        "extractErrorFromBuffer(): " +
                        "code[" + result.getErrorCode() + "]; " +
                        "text[" + result.getErrorText() + "]; " +
                        "desc[" + result.getErrorDesc() + "]");
            }

            return result;
        }

        private boolean extractResult(byte[] payload) {
            return handleResponse(payload);
        }

        private boolean handleResponse(CloudResponse response, byte[] payload, byte[] errorBuffer) {
            if (!checkResponse(response, errorBuffer)) {
                return false;
            }

            if (!extractResult(payload)) {
                return false;
            }

            return true;
        }

        @Override
        public void onResponse(CloudResponse response, byte[] payload, byte[] errorBuffer) {
            // Stored before anything else because deliverResult reads it through getResponse after
            // kFinish.
            this.response = response;
            // Runs the checks and the subclass parse; the fields the subclass fills are read later
            // in onResult.
            handleResponse(response, payload, errorBuffer);
            // Posting kFinish makes release and delivery run on the handler's thread like every
            // other step.
            postFinish();
        }
    }

    /**
     * Routes each message id to its step; any id outside the four is logged and dropped.
     */
    private class MessageHandler extends Handler {

        public MessageHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case kStart:
                dispatchConnect(CloudRequest.this);
                break;

            case kServiceConnected:
                dispatchServiceConnected(CloudRequest.this, msg);
                break;

            case kFinish:
                dispatchFinish(CloudRequest.this);
                break;

            case kCancel:
                dispatchCancel(CloudRequest.this);
                break;

            default:
                Log.e(LOGTAG, "Unknown message ID [" + msg.what + "]");
                break;
            }
        }
    }

    private void notifyUnavailable() {
        onServiceUnavailable();
    }

    /**
     * Runs on kStart: a refused call or a used-up attempt reports unavailable at once, while an
     * accepted call waits for ServiceCallback.
     */
    private void connectOrFail()
    {
        if (!tryConnect()) {
            notifyUnavailable();
        }
    }

    /**
     * With no client bound it falls back to a bind attempt; with a client, a failed send releases
     * it before reporting unavailable, so the client is not held after the failure.
     */
    private void sendOrFinish()
    {
        if (getService() == null) {
            connectOrFail();
        } else {
            if (!sendCloudRequest()) {
                releaseService();
                notifyUnavailable();
            }
        }
    }

    private void onServiceConnected(Message msg) {
        // msg.obj is the client from postServiceConnected, or null after a disconnect.
        service = (BnCloudRequestClient) msg.obj;

        if (service == null) {
            notifyUnavailable();
            return;
        }

        sendOrFinish();
    }

    /**
     * The service is released before the result is delivered, so onResult runs with no client
     * held.
     */
    private void finishRequest() {
        releaseService();
        deliverResult();
    }

    /**
     * Does nothing if already canceled or if no client is bound, since cancel2 needs the client
     * and the request id.
     */
    private void onCancelRequested() {
        if (isCanceled()) {
            return;
        }
        if (getService() == null) {
            return;
        }
        cancelCloudRequest();
    }

    /**
     * A second call finds service null and returns, so both the finish and the failure paths can
     * call it.
     */
    private void releaseService() {
        if (service == null) {
            return;
        }
        service.release();
        service = null;
    }

    public CloudRequest(Context context) {
        this.context = context;
    }

    /**
     * Only posts kStart; the bind happens later, when the handler thread processes it.
     */
    public void start() {
        postStart();
    }

    /**
     * Static entry points that MessageHandler uses to reach the outer request's private steps.
     */
    static void dispatchServiceConnected(CloudRequest request, Message msg) {
        request.onServiceConnected(msg);
    }

    static void dispatchFinish(CloudRequest request) {
        request.finishRequest();
    }

    static void dispatchCancel(CloudRequest request) {
        request.onCancelRequested();
    }

    static void dispatchConnect(CloudRequest request) {
        request.connectOrFail();
    }

    private boolean connectToService() {
        attempts++;
        try {
            connection = new ServiceCallback();
            BnCloudRequestClient.connect(context, connection);
        } catch (BnCloudServiceException e) {
            Log.e(LOGTAG, "Cloud request failed", e);
            return false;
        }

        return true;
    }

    /**
     * finished is set only when cancel2 does not throw; a failed cancel leaves the request live.
     */
    private boolean cancelCloudRequest() {
        try {
            getService().cancel2(requestId);
            finished = true;
        } catch (BnCloudServiceException e) {
            Log.e(LOGTAG, "Cloud request failed", e);
            return false;
        }

        return true;
    }

    /**
     * Returns false when the subclass builds no message or execute3 throws; both lead sendOrFinish
     * to release the client and report unavailable.
     */
    private boolean sendCloudRequest() {
        MessageLite msg = buildRequest();
        if (msg == null) {
            Log.e(LOGTAG, "Failed to build request");
            return false;
        }

        // Sends the payload as GPB with the subclass's endpoint and version, the timeout field and
        // high priority.
        BnCloudRequest request = new BnCloudRequest(
            BnCloudRequest.PayloadFormat.GPB,
            getServiceName(),
            getServiceVersion(),
            msg.toByteArray(),
            timeout,
            BnCloudRequest.RequestPriority.HIGH);

        try {
            // getResponseHandler is asked here for the listener and again in deliverResult, so the
            // subclass must return the same instance both times.
            requestId = getService().execute3(request, getResponseHandler());
        } catch (BnCloudServiceException e) {
            Log.e(LOGTAG, "Cloud request failed", e);
            return false;
        }

        return true;
    }

    /**
     * Fails without connecting once the single allowed attempt is used; otherwise reports whether
     * the bind call was accepted, not whether the service connected, which arrives later through
     * ServiceCallback.
     */
    private boolean tryConnect() {
        if (!canRetry()) {
            return false;
        }

        if (!connectToService())
            return false;

        return true;
    }

    /**
     * A transport failure takes precedence over a server error. When both are absent, the result
     * is (null, null), which onResult treats as success, even if handleResponse returned false.
     */
    private ErrorResult toErrorResult(CloudResponse response, GpbCommons.Error error) {
        ErrorResult result;

        if (!response.isSuccess()) {
            result = fromErrorCode(response.getErrorCode());
        }
        else if (error != null) {
            result = fromError(error);
        }
        else {
            result = new ErrorResult(null, null);
        }

        return result;
    }

    /**
     * Uses the server's error code string and its description; the error text field is only logged
     * in parseError.
     */
    private ErrorResult fromError(GpbCommons.Error error) {
        return new ErrorResult(error.getErrorCode(), error.getErrorDesc());
    }

    /**
     * For example -1 gives code "-1" and message "GPB(-1) Request timed out", while -999 falls to
     * the default and gives "GPB(-999) Unknown infrastructure error".
     */
    private ErrorResult fromErrorCode(int errorCode) {
        String message;
        String code = Integer.toString(errorCode);

        switch (errorCode) {
            case kCloudRequestError:
                message = formatError(code, "General request error (Cloud error)");
                break;

            case kCloudRegistrationError:
                message = formatError(code, "General request error (Registration error)");
                break;

            case kRequestTransportError:
                message = formatError(code, "General request error (Transport error)");
                break;

            case kCloudResponseFormat:
                message = formatError(code, "General request error (Invalid response format)");
                break;

            // Shares its text with kRequestTransportError; only the code tells the two apart.
            case kCloudResponseTransportError:
                message = formatError(code, "General request error (Transport error)");
                break;

            case kRequestServiceIOError:
                message = formatError(code, "General request error (Service error)");
                break;

            case kResponseError:
                message = formatError(code, "General request error (Error in obtainig response)");
                break;

            case kClientPidError:
                message = formatError(code, "General request error (Client process exited)");
                break;

            case kRequestTimeout:
                message = formatError(code, "Request timed out");
                break;

            case kRequestServiceNetworkError:
                message = formatError(code, "Network error");
                break;

            case kRequestServiceGeneralError:
                message = formatError(code, "General request error (Unknown error)");
                break;

            case kRequestServiceCanceled:
                message = formatError(code, "Request canceled");
                break;

            case kRequestServiceSocketException:
                message = formatError(code, "Socket exception");
                break;

            case kRequestServiceInterruptedException:
                message = formatError(code, "Interrupted exception");
                break;

            case kRequestServiceMalformedURLException:
                message = formatError(code, "Malformed URL exception");
                break;

            case kRequestServiceUnknownException:
                message = formatError(code, "Unknown service exception");
                break;

            case kRequestServiceIOException:
                message = formatError(code, "Generic IO exception");
                break;

            case kRequestServiceHttpRetryException:
                message = formatError(code, "HTTP retry exception");
                break;

            case kRequestServicenohttpresponseException:
                message = formatError(code, "No HTTP response exception");
                break;

            case kRequestServiceClientProtocolException:
                message = formatError(code, "Client protocol exception");
                break;

            case kRequestServiceUnknownHostException:
                message = formatError(code, "Unknown host exception");
                break;

            case kRequestServiceSocketTimeoutException:
                message = formatError(code, "Socket timeout exception");
                break;

            case kRequestServiceConnectTimeoutException:
                message = formatError(code, "Connect timeout exception");
                break;

            case kRequestServiceClosedChannelException:
                message = formatError(code, "Closed channel exception");
                break;

            case kRequestServiceProtocolException:
                message = formatError(code, "Protocol exception");
                break;

            case kRequestServiceConnectionClosedException:
                message = formatError(code, "Connection closed exception");
                break;

            case kRequestServiceMalformedChunkException:
                message = formatError(code, "Malformed chunk exception");
                break;

            default:
                message = formatError(code, "Unknown infrastructure error");
                break;
        }

        return new ErrorResult(code, message);
    }

    /**
     * Carries the client, or null on disconnect, to the handler thread in msg.obj.
     */
    protected void postServiceConnected(BnCloudRequestClient service) {
        Message msg = handler.obtainMessage(kServiceConnected);
        msg.obj = service;
        handler.sendMessage(msg);
    }

    protected void postFinish() {
        handler.sendMessage(handler.obtainMessage(kFinish));
    }

    protected void postStart() {
        handler.sendMessage(handler.obtainMessage(kStart));
    }

    /**
     * Called with code and message both null on success, or with a code and formatted message on
     * failure.
     */
    protected abstract void onResult(String code, String message);

    /**
     * Called on a refused or failed bind, a disconnect or a failed send.
     */
    protected abstract void onServiceUnavailable();

    /**
     * The returned listener is passed to execute3 and later read for the response and error, so it
     * must be the same object on each call.
     */
    protected abstract ResponseCallback createResponseHandler();

    /**
     * Returning null aborts the send and reports the service unavailable.
     */
    protected abstract MessageLite buildRequestMessage();

    protected abstract String getVersion();

    protected abstract String getEndpoint();

    private BnCloudRequestClient getService() {
        return service;
    }

    protected Context getContext() {
        return this.context;
    }

    protected boolean isCanceled() {
        return finished;
    }

    /**
     * With NUM_RETRIES at 1, only the first call, when attempts is 0, returns true.
     */
    private boolean canRetry() {
        return attempts < NUM_RETRIES;
    }

    /**
     * For example code "-2" and "Request canceled" give "GPB(-2) Request canceled".
     */
    private String formatError(String code, String description) {
        return new String("GPB(" + code + ") " + description);
    }

    private MessageLite buildRequest() {
        return buildRequestMessage();
    }

    private ResponseCallback getResponseHandler() {
        return createResponseHandler();
    }

    private String getServiceName() {
        return getEndpoint();
    }

    private String getServiceVersion() {
        return getVersion();
    }

    /**
     * Nothing is delivered after a successful cancel; otherwise the stored response and error are
     * mapped and passed to onResult.
     */
    private void deliverResult() {
        if (!isCanceled()) {
            ResponseCallback handler = getResponseHandler();
            ErrorResult errorResult = toErrorResult(handler.getResponse(), handler.getError());
            onResult(errorResult.code, errorResult.message);
        }
    }
}
