package com.bn.cloud;

import com.bn.gpb.notification.Notification;

/**
 * Types shared by the cloud request client (BnCloudRequestClient) and the code that sends
 * requests through it: the response status, the listeners and the service exception.
 */
public final class CloudApi {
    private CloudApi() {
    }

    /** Thrown when the cloud request service cannot be bound or called. */
    public static class BnCloudServiceException extends Exception {
        public BnCloudServiceException(String message) {
            super(message);
        }
    }

    /**
     * Status of one finished request: the command it answers, the request id that the service
     * gave it, the identifier the caller gave it, and an error code (0 when it succeeded).
     */
    public abstract static class CloudResponse {
        public final String command;

        protected CloudResponse(String command) {
            this.command = command;
        }

        public abstract int getErrorCode();

        public abstract long getId();

        public String getErrorMessage() {
            return null;
        }

        public String getIdentifier() {
            return null;
        }

        public boolean isSuccess() {
            return getErrorCode() == 0;
        }

        @Override
        public String toString() {
            return "CloudResponse{command=" + command + ", id=" + getId() + ", identifier=" + getIdentifier()
                    + ", errorCode=" + getErrorCode() + "}";
        }
    }

    /** Receives the response body (and the error body, when the server sent one) of a request. */
    public interface CloudRequestListener {
        void onResponse(CloudResponse response, byte[] body, byte[] errorBody);
    }

    /** Receives the progress stages of a request. */
    public interface CloudErrorListener {
        void onProgress(BnCloudRequestProgress progress);
    }

    /** A raw reply: status code and body. */
    public static class CloudReply {
        private final int code;
        private final byte[] body;

        public CloudReply(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }

        public int getCode() {
            return code;
        }

        public byte[] getBody() {
            return body;
        }
    }

    /** Broadcast actions under which cloud notifications are handed to the app. */
    public static final class IntentActions {
        private IntentActions() {
        }

        public static String actionFor(Notification.NotificationCategory category) {
            return "com.bn.cloud.notification." + category.name();
        }
    }
}
