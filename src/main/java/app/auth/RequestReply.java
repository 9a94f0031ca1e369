package app.auth;

/**
 * A reply to one request: the id the request was given, an error code (null when it succeeded)
 * and the text that goes with the code.
 */
public class RequestReply {
    private final long requestId;
    private final String errorCode;
    private final String message;

    public RequestReply(long requestId, String errorCode, String message) {
        this.requestId = requestId;
        this.errorCode = errorCode;
        this.message = message;
    }

    public long getRequestId() {
        return requestId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return errorCode == null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + requestId + ", code=" + errorCode + ", message=" + message + "}";
    }
}
