package app.auth;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/**
 * Listener handed to an account request (d0.BaseAccountRequest and its kind). The request answers
 * later, on another thread; getBundle() waits for that answer and gives the result Bundle, or
 * throws when the request reported an error.
 */
public class RegistrationResult {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile Bundle bundle;
    private volatile String errorKey;
    private volatile int errorCode;

    public void onSuccess(Bundle result) {
        bundle = result;
        done.countDown();
    }

    public void onError(int code, String key) {
        errorCode = code;
        errorKey = key;
        done.countDown();
    }

    public Bundle getBundle() throws ExecutionException {
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ExecutionException(e);
        }
        if (errorKey != null) {
            throw new ExecutionException(new Exception(errorCode + ":" + errorKey));
        }
        return bundle;
    }
}
