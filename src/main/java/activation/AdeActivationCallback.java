package activation;

import com.bn.nook.reader.activities.ReaderActivity;

/**
 * The reader's handling of Adobe (ADE) activation: matching a loan's rejected user ids against
 * the stored accounts, and counting activation attempts.
 */
public interface AdeActivationCallback {

    boolean verifyLoan(ReaderActivity readerActivity, String rejectedUserIds);

    boolean isAttemptLimitReached(int eventType);

    void onActivationFailure();

    void resetAttempts();

    int incrementAttempts(int attempts);
}
