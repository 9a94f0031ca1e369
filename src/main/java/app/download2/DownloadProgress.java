/*
 * Holds the mutable status of one download: a numeric state, message, result code, progress value
 * and byte counts from which a percent is derived. reset clears the per-run fields but leaves
 * state, error, finished and paused as they are. fail and markIdle both reset first and then set
 * their state. addBytes is called for each chunk read.
 */
package app.download2;

public class DownloadProgress {
    private int state;
    private String message;
    private int resultCode;
    private int progress;
    private boolean finished;
    private Throwable error;
    private boolean paused;
    private long total;
    private long downloadedBytes;
    private int percent;


    public DownloadProgress() {
        reset();
        percent = 0;
    }

    public void fail(Throwable ex) {
        reset();
        state = 2;
        // reset does not touch error, so it stays set after a later markIdle.
        error = ex;
    }

    public void markIdle() {
        reset();
        state = 0;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isFinished() {
        return finished;
    }

    public void reset() {
        resultCode = -1;
        progress = 0;
        message = null;
        total = 0;
        downloadedBytes = 0;
        percent = 0;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void addBytes(long bytesRead) {
        downloadedBytes += bytesRead;
        // Percent is updated only once total is positive. For example, 500 of 2000 bytes gives
        // 50000/2000 = 25, and a count past total clamps to 100.
        if (total > 0 && (percent = (int) (downloadedBytes * 100 / total)) > 100) {
            percent = 100;
        }
        // Holds the calling thread in 150 ms sleeps while paused is true, so the caller reads no
        // further chunk until it clears.
        while (paused) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
