/*
 * Base for cloud failures: subclasses give a message and a kind, and a failure counts as
 * recoverable only when its kind is POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM.
 */
package app.cloud2;

public abstract class CloudFailure {

    abstract public String getMessage();
    abstract public FailureKind getKind();

    public boolean isRecoverable() {
        return getKind().equals(FailureKind.POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM);
    }

    @Override
    public String toString() {
        return getMessage();
    }

    public enum FailureKind {
        POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM,
        SERVER_BUSY,
        UNRECOVERABLE
    }
}
