/*
 * Sorts a failure as possibly recoverable or unrecoverable by matching its error code against a
 * fixed table of negative numbers. Subclasses supply the code as text; getKind parses it and looks
 * it up, and getMessage returns the code, or an empty string when it is null. fromErrorCode does
 * the same lookup for an int that is already parsed.
 */
package app.cloud2;

public abstract class CloudErrorCode extends CloudFailure {

    public abstract String getErrorCode();

    /** The error code under the name the error screens read it by. */
    public String getCode() {
        return getErrorCode();
    }
    private static final int[] RECOVERABLE_CODES = {
            -1,
            -110, -111, -112, -113, -114, -115,
            -116, -117, -118,
            -119, -120, -122,
            -130, -131, -132,
            -101,
            -201, -202, -203, -204, -205
    };

    /**
     * A code such as "-110" gives POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM, while "110", null or
     * text such as "NA" give UNRECOVERABLE.
     */
    public static FailureKind fromErrorString(final String errorCode) {
        return containsCode(errorCode, RECOVERABLE_CODES)
                ? FailureKind.POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM
                : FailureKind.UNRECOVERABLE;
    }

    public static FailureKind fromErrorCode(final int errorCode) {
        for(int recoverableCode: RECOVERABLE_CODES) {
            if (recoverableCode == errorCode) {
                return FailureKind.POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM;
            }
        }
        return FailureKind.UNRECOVERABLE;
    }

    /**
     * A null or non-numeric code returns false: the NumberFormatException from the first parse is
     * swallowed, so the lookup ends without a match.
     */
    private static boolean containsCode(String code, final int[] codes) {
        if (code != null) {
            try {
                for (int available : codes) {
                    if (available == Integer.parseInt(code))
                        return true;
                }
            } catch (NumberFormatException e) {/* noop */}
        }
        return false;
    }

    @Override
    public FailureKind getKind() {
        return fromErrorString(getErrorCode());
    }

    @Override
    public String getMessage() {
        String errorCode = getErrorCode();
        return errorCode == null ? "" : errorCode;
    }
}
