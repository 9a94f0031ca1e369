/*
 * A cloud failure classed as a possibly recoverable transport problem; its message is the given
 * code, or "IO" when the code is null.
 */
package app.cloud2;

public class TransportDownloadError extends CloudFailure {
    private String code;

    public TransportDownloadError(String code) {
        this.code = code;
    }

    @Override
    public FailureKind getKind() {
        return FailureKind.POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM;
    }

    @Override
    public String getMessage() {
        return this.code != null ? this.code : "IO";
    }
}
