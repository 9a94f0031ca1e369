/*
 * A checked exception carrying a message, plus checks for two server error codes.
 */
package app.support;

public class ServiceException extends Exception {

    public ServiceException(final String message) {
        super(message);
    }

    /**
     * The match is exact and case-sensitive, and a null code gives false.
     */
    public static boolean isActNotReady(final String errorCode) {
        boolean result = "E_ACT_NOT_READY".equals(errorCode);
        return result;
    }

    public static boolean isLicenseAlreadyFulfilled(final String errorCode) {
        boolean result = "E_LIC_ALREADY_FULFILLED_BY_ANOTHER_USER".equals(errorCode);
        return result;
    }
}
