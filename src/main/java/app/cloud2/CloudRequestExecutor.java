/*
 * Runs one cloud request and delivers its outcome once, on the main thread. execute5 must be
 * called on the main looper's thread; it builds the request through createRequest and passes it to
 * the client, with this object as both listeners. Failures at launch, and the later onProgress and
 * onResponse callbacks, post a message whose what is an ExecutorResultCode ordinal to a
 * main-looper handler. That handler calls handleResponse or handleError and then onFinished, and
 * it acts only on the first message it gets. An instance can be executed once only.
 */
package app.cloud2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.cloud2.FailureResult.GpbErrorFailure;
import app.cloud2.FailureResult.HttpStatusFailure;
import app.cloud2.FailureResult.PlainFailure;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.cloud.BnCloudRequestProgress;
import com.bn.gpb.GpbCommons;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.InvalidProtocolBufferException;

import com.bn.cloud.CloudApi.BnCloudServiceException;
import com.bn.cloud.CloudApi.CloudErrorListener;
import com.bn.cloud.CloudApi.CloudRequestListener;
import com.bn.cloud.CloudApi.CloudResponse;

public abstract class CloudRequestExecutor<R> implements CloudRequestListener, CloudErrorListener {
    /**
     * Bound to the main looper in the constructor, so results are always handled on the main
     * thread, whichever thread posts them.
     */
    private Handler handler;
    private BnCloudRequestClient requestHandler;
    /**
     * Set by the first execute5 call, even one that fails the thread check, so any later call
     * throws.
     */
    private boolean started;
    /**
     * When true, the client's release is called as soon as a result is handled, before the
     * subclass callbacks run.
     */
    private boolean useLock;
    /**
     * When true, a successful response with a null body still reaches parseResponse, with null as
     * its argument.
     */
    private boolean allowNullBuffer;

    public enum ExecutorResultCode {
        SUCCESS,
        FAIL_EXECUTE_CALLED_FROM_NON_MAIN_THREAD,
        FAIL_EXECUTE_REQUEST_CREATION_ERROR,
        FAIL_EXECUTE_REQUEST_NULL,
        FAIL_EXECUTE_SERVICE_UNAVAILABLE,
        FAIL_NOT_AUTHENTICATED,
        FAIL_RESPONSE_CONTAINED_ERROR,
        FAIL_RESPONSE_CONTAINED_ERROR_UNPARSABLE,
        FAIL_RESPONSE_STATUS_NOT_OK,
        FAIL_PARSE_RESPONSE_GPB,
        FAIL_RESPONSE_BUFFER_NULL,
        FAIL_PARSE_RESPONSE_OTHER,
        FAIL_EXECUTE_REQUEST_CREATION_INSUFFICIENT_RIGHTS,
        FAIL_EXECUTE_REQUEST_CREATION_INSUFFICIENT_RESOURCES;

        /**
         * Builds a short code from the letter that follows each underscore: FAIL_NOT_AUTHENTICATED
         * gives "NA", FAIL_EXECUTE_REQUEST_CREATION_INSUFFICIENT_RIGHTS gives "ERCIR", and SUCCESS
         * gives "".
         */
        public String getNameAsCode() {
            StringBuilder code = new StringBuilder();
            String name = name();
            for (int i = 1; i < name.length(); i++) {
                if (name.charAt(i - 1) == '_') {
                    code.append(name.charAt(i));
                }
            }
            return code.toString();
        }
    }

    private class ResultHandler extends Handler {
        private boolean handled;

        private ResultHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public final void handleMessage(Message resultMessage) {
            // Only the first message counts: if a not-authenticated progress failure is posted and
            // a response arrives later, the response is dropped.
            if (!handled) {
                handled = true;
                if (usesLock(CloudRequestExecutor.this)) {
                    getRequestHandler(CloudRequestExecutor.this).release();
                }
                // Works because sendSuccess and sendFailure both post the ordinal as what, so
                // values()[what] maps it back to the same constant.
                ExecutorResultCode resultCode = ExecutorResultCode.values()[resultMessage.what];
                if (resultCode == ExecutorResultCode.SUCCESS) {
                    Log.d("CloudRequestExecutor", "succeeded");
                    // The unchecked cast holds because a SUCCESS message only ever carries the
                    // value that parseResponse returned.
                    handleResponse((R) resultMessage.obj);
                } else {
                    Log.d("CloudRequestExecutor", "failed " + resultCode);
                    handleError((FailureResult) resultMessage.obj);
                }
                onFinished();
            }
        }
    }

    static BnCloudRequestClient getRequestHandler(CloudRequestExecutor cloudRequestExecutor) {
        return cloudRequestExecutor.requestHandler;
    }

    static boolean usesLock(CloudRequestExecutor cloudRequestExecutor) {
        return cloudRequestExecutor.useLock;
    }

    protected void onFinished() {
    }

    protected void onStarted() {
    }

    protected abstract BnCloudRequest createRequest();

    protected abstract R parseResponse(byte[] payload) throws InvalidProtocolBufferException;

    protected abstract void handleError(FailureResult result);

    protected abstract void handleResponse(R response);

    public CloudRequestExecutor(BnCloudRequestClient requestHandler) {
        this(requestHandler, false);
    }

    public CloudRequestExecutor(BnCloudRequestClient requestHandler, boolean useLock) {
        // A null client is rejected here rather than failing later inside execute5.
        if (requestHandler == null) {
            throw new IllegalArgumentException("null IBnCloudRequestHandler not allowed");
        }
        this.requestHandler = requestHandler;
        this.handler = new ResultHandler();
        this.useLock = useLock;
    }

    private void sendFailure(FailureResult result) {
        handler.obtainMessage(result.getExecutorStatus().ordinal(), result).sendToTarget();
    }

    private void sendSuccess(R response) {
        handler.obtainMessage(ExecutorResultCode.SUCCESS.ordinal(), response).sendToTarget();
    }

    @Override
    public void onProgress(BnCloudRequestProgress progress) {
        // Only the waiting-for-authentication stage is acted on, and it ends the request as a
        // FAIL_NOT_AUTHENTICATED failure; every other stage is ignored.
        if (progress.getStage() == BnCloudRequestProgress.ProgressStage.WAITING_FOR_AUTHENTICATION) {
            sendFailure(new PlainFailure(ExecutorResultCode.FAIL_NOT_AUTHENTICATED));
        }
    }

    @Override
    public void onResponse(CloudResponse response, byte[] buffer, byte[] errorBuffer) {
        // The error buffer is checked first, so it wins even over a successful status; then the
        // status is checked, then the body.
        if (errorBuffer != null) {
            try {
                GpbCommons.Error error = GpbCommons.Error.parseFrom(errorBuffer);
                Log.d(TAG, "error response for " + response.command + " - { code=" + error.getErrorCode() + " text=" + error.getErrorText() + " desc=" + error.getErrorDesc() + "}");
                sendFailure(new GpbErrorFailure(ExecutorResultCode.FAIL_RESPONSE_CONTAINED_ERROR, error));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                sendFailure(new PlainFailure(ExecutorResultCode.FAIL_RESPONSE_CONTAINED_ERROR_UNPARSABLE));
            }
        } else if (!response.isSuccess()) {
            sendFailure(new HttpStatusFailure(ExecutorResultCode.FAIL_RESPONSE_STATUS_NOT_OK, response));
        } else if (buffer != null || allowNullBuffer) {
            try {
                sendSuccess(parseResponse(buffer));
            } catch (InvalidProtocolBufferException e2) {
                e2.printStackTrace();
                sendFailure(new PlainFailure(ExecutorResultCode.FAIL_PARSE_RESPONSE_GPB));
            } catch (Exception e3) {
                e3.printStackTrace();
                sendFailure(new PlainFailure(ExecutorResultCode.FAIL_PARSE_RESPONSE_OTHER));
            }
        } else {
            sendFailure(new PlainFailure(ExecutorResultCode.FAIL_RESPONSE_BUFFER_NULL));
        }
    }

    public void execute5() {
        if (started) {
            throw new IllegalStateException("You may not reuse CloudRequestExecutor");
        }
        started = true;
        // Execution stops here. The failure posted here is the only result the handler receives.
        if (Thread.currentThread() != handler.getLooper().getThread()) {
            sendFailure(new PlainFailure(ExecutorResultCode.FAIL_EXECUTE_CALLED_FROM_NON_MAIN_THREAD));
            return;
        }
        // Runs only once the thread check has passed, so a rejected call never triggers onStarted.
        onStarted();
        try {
            BnCloudRequest request = createRequest();
            if (request != null) {
                try {
                    Log.d(TAG, "executing request " + request.getCommand());
                    // Only the two sentinel return values count as launch failures; any other
                    // value means the request is under way, and its result comes later through
                    // onProgress or onResponse.
                    long result = requestHandler.execute2(request, this, this);
                    if (result == BnCloudRequestClient.errorUnavailable) {
                        sendFailure(new PlainFailure(ExecutorResultCode.FAIL_EXECUTE_REQUEST_CREATION_INSUFFICIENT_RIGHTS));
                    } else if (result == BnCloudRequestClient.errorRemote) {
                        sendFailure(new PlainFailure(ExecutorResultCode.FAIL_EXECUTE_REQUEST_CREATION_INSUFFICIENT_RESOURCES));
                    }
                } catch (BnCloudServiceException ex) {
                    sendFailure(new PlainFailure(ExecutorResultCode.FAIL_EXECUTE_SERVICE_UNAVAILABLE));
                }
            } else {
                sendFailure(new PlainFailure(ExecutorResultCode.FAIL_EXECUTE_REQUEST_NULL));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendFailure(new PlainFailure(ExecutorResultCode.FAIL_EXECUTE_REQUEST_CREATION_ERROR));
        }
    }

    /**
     * Must be set before the response arrives, because onResponse reads the flag when the callback
     * runs.
     */
    public void setAllowNullBuffer(boolean allowNullBuffer) {
        this.allowNullBuffer = allowNullBuffer;
    }

    private static final String TAG = "CloudRequestExecutor";
}
