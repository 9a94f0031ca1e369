/*
 * A failure reported by CloudRequestExecutor: it carries the ExecutorResultCode that produced it,
 * plus an error code from one of three sources. These are the parsed GPB error, the HTTP response,
 * or a short code built from the status name. Only GPB errors with a non-empty description have
 * detail text. getErrorDetail and getDetailOr check hasDetail before calling getErrorDesc, because
 * the other subclasses throw there.
 */
package app.cloud2;

import android.text.TextUtils;

import com.bn.gpb.GpbCommons;

import com.bn.cloud.CloudApi.CloudResponse;

public abstract class FailureResult extends CloudErrorCode {
    private CloudRequestExecutor.ExecutorResultCode executorStatus;

    public FailureResult(CloudRequestExecutor.ExecutorResultCode executorStatus) {
        this.executorStatus = executorStatus;
    }

    abstract public String getErrorDesc();
    abstract public boolean hasDetail();

    /**
     * Callers should use this or getDetailOr rather than getErrorDesc, which throws when there is
     * no detail.
     */
    public String getErrorDetail() {
        return hasDetail() ? getErrorDesc() : "";
    }

    /**
     * A PlainFailure, or a GPB error with an empty description, returns the fallback.
     */
    public String getDetailOr(String fallback) {
        String detail = getErrorDetail();
        return !TextUtils.isEmpty(detail) ? detail : fallback;
    }

    /** True when the error code is a number: such errors have an error screen of their own. */
    public boolean isNavigable() {
        // An HTTP failure's numeric code returns true, while a PlainFailure code such as "NA", or
        // a null code (parseInt(null) also throws NumberFormatException), returns false.
        try {
            Integer.parseInt(getErrorCode());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public CloudRequestExecutor.ExecutorResultCode getExecutorStatus() {
        return executorStatus;
    }

    public static class HttpStatusFailure extends FailureResult {
        private CloudResponse response;

        public HttpStatusFailure(CloudRequestExecutor.ExecutorResultCode resultCode, CloudResponse response) {
            super(resultCode);
            this.response = response;
        }

        @Override
        public String getErrorCode() {
            // String.valueOf turns the response's code into text, so the inherited lookup can
            // parse it against the recoverable-code table.
            return String.valueOf(response.getErrorCode());
        }

        @Override
        public String getErrorDesc() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean hasDetail() {
            return false;
        }
    }

    public static class GpbErrorFailure extends FailureResult {
        private GpbCommons.Error gpbError;

        public GpbErrorFailure(CloudRequestExecutor.ExecutorResultCode resultCode, GpbCommons.Error gpbError) {
            super(resultCode);
            this.gpbError = gpbError;
        }

        @Override
        public String getErrorCode() {
            return gpbError.getErrorCode();
        }

        @Override
        public String getErrorDesc() {
            // Checking hasDetail first means an empty description throws rather than returning an
            // empty string.
            if(hasDetail()) {
                return gpbError.getErrorDesc();
            }
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean hasDetail() {
            return !TextUtils.isEmpty(gpbError.getErrorDesc());
        }
    }

    public static class PlainFailure extends FailureResult {
        public PlainFailure(CloudRequestExecutor.ExecutorResultCode resultCode) {
            super(resultCode);
        }

        @Override
        public String getErrorCode() {
            // FAIL_RESPONSE_BUFFER_NULL gives "RBN"; none of these codes are numeric, so a
            // PlainFailure is always UNRECOVERABLE and never navigable.
            return getExecutorStatus().getNameAsCode();
        }

        @Override
        public String getErrorDesc() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean hasDetail() {
            return false;
        }
    }
}
