package com.bn.nook.downloads.provider;

// Exception used to signal when a download has failed.
class DownloadException extends Exception {

    /**
     * Status reported for the failed download; callers pass an HTTP status such as 406 or a
     * non-HTTP value such as 492.
     */
    public int code;
    public String detail;

    /**
     * @param code The status code for the update.
     * @param message The error message.
     */
    public DownloadException(int code, String message) {
        super(message);
        this.code = code;
        // Stays null here; only the constructor taking a detail string sets it.
        this.detail = null;
    }

    /**
     * @param code The status code for the update.
     * @param message The error message.
     * @param cause An optional throwable cause.
     */
    public DownloadException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.detail = null;
    }

    /**
     * @param code The status code for the update.
     * @param message The error message.
     * @param detail An optional detail status message.
     */
    public DownloadException(int code, String message, String detail) {
        super(message);
        this.code = code;
        this.detail = detail;
    }
}
