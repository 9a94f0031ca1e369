package com.telsator.downloads.managers;

import com.telsator.reader.FlipViewer;

/** Errors codes that can be returned by a DownloadManager */
public enum DownloadErrorCode {
    /** Returned for codes outside the known ranges. */
    UNKNOWN(-1),

    // ************ Recoverable error codes
    /** Undocumented code in the recoverable range. */
    RECOVERABLE_UNDOCUMENTED(2000),
    /** The server returned an error response. */
    RECOVERABLE_SERVER_ERROR(2001, "Server returned a error response."),
    /** The end of the download stream was reached. */
    RECOVERABLE_END_OF_STREAM(2002, "End of the download stream was reached."),
    /** A connection to the server cannot be established. */
    RECOVERABLE_UNABLE_TO_CONNECT(2003, "A connection to the server cannot be established."),
    /** A connection error occurred. */
    RECOVERABLE_CONNECTION_ERROR(2004, "A connection error occurred."),

    // ************ Irrecoverable error codes
    /** Undocumented code in the fatal range. */
    FATAL_UNDOCUMENTED(2500),
    /** The internet connection has been lost. */
    FATAL_NO_INTERNET_CONNECTION(2501, "Internet connection has been lost."),
    /** The server did not specify the file length. */
    FATAL_SERVER_NO_CONTENT_LENGTH(2502, "Server did not specify the file length."),
    /** The URL is malformed. */
    FATAL_MALFORMED_URL(2503, "URL is malformed.");


    public final int code;
    /**
     * Null for constants built from a code only, such as UNKNOWN and the two UNDOCUMENTED ones.
     */
    public final String message;

    DownloadErrorCode(final int newCode) {
        this.code = newCode;
        this.message = null;
    }

    DownloadErrorCode(final int newCode, final String newMessage) {
        this.code = newCode;
        this.message = newMessage;
    }

    /** Get the error constant based on an error code. Use this to convert a returned error code to an error constant.
     * @param errorCode the error code
     * @return the error */
    public static DownloadErrorCode fromCode(final int errorCode) {
        DownloadErrorCode returnCode = null;

        // Exact codes win over the range checks below, so 2503 gives FATAL_MALFORMED_URL and -1
        // gives UNKNOWN without logging.
        for (final DownloadErrorCode error : DownloadErrorCode.values()) {
            if (error.code == errorCode) {
                returnCode = error;
                break;
            }
        }

        if (returnCode == null) {
            // Unlisted codes fall into 500-wide bands: 2000 to 2499 is recoverable and 2500 to
            // 2999 fatal. For example, 2042 gives RECOVERABLE_UNDOCUMENTED and 2999 gives
            // FATAL_UNDOCUMENTED.
            if (errorCode >= RECOVERABLE_UNDOCUMENTED.code && errorCode <= RECOVERABLE_UNDOCUMENTED.code + 499) {
                returnCode = RECOVERABLE_UNDOCUMENTED;
            } else if (errorCode >= FATAL_UNDOCUMENTED.code && errorCode <= FATAL_UNDOCUMENTED.code + 499) {
                returnCode = FATAL_UNDOCUMENTED;
            } else {
                returnCode = UNKNOWN;
                FlipViewer.logDebug("DownloadManagerError", "Invalid error code.");
            }
        }

        return returnCode;
    }

    /** Whether this error is fatal.
     * @return true if fatal, false if not*/
    public final boolean isFatal() {
        // Decided by the constant's name, so a new constant is fatal only if its name starts with
        // FATAL; UNKNOWN is not fatal.
        return this.name().startsWith("FATAL");
    }
}
