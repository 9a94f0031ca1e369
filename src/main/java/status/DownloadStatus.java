package status;

/**
 * The status codes of the rows of the downloads table: 1xx waiting or running, 2xx done, 4xx and
 * 5xx failed.
 */
public final class DownloadStatus {
    private DownloadStatus() {
    }

    /** True once a download has ended, whether it succeeded or failed. */
    public static boolean isCompleted(int status) {
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }
}
